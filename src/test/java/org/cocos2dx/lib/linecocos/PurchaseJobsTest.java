/*
 * Drives the PURCHASE bridge with ShadowPayingStore shadowing the store, whose static prices map
 * and paid flag individual tests set. request sends one bridge call, waits through awaitReplies
 * until ShadowAppToCocos2dx holds a new reply, and requires exactly one new reply with flag 1
 * before parsing its JSON. The tests compare that JSON, and the /v1/billing/ requests
 * StandInServer recorded, against the expected charge, confirm and balance flow. ResourceJobsTest
 * also calls awaitReplies.
 */
package org.cocos2dx.lib.linecocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.linecocos.cocos2dx.model.UserData;
import org.cocos2dx.lib.linecocos.utils.LCPrefUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Device;
import standin.ShadowAppToCocos2dx;
import standin.ShadowAppToCocos2dx.Reply;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPayingStore.class)
public class PurchaseJobsTest {

    @Before
    public void setUp() {
        // Reset before each test because tests change the static paid flag and prices map on this
        // shadow.
        ShadowPayingStore.reset();
        Device.start();
    }

    /** Settles until the replies number count; a loaded machine may need more than one settle. */
    static List<Reply> awaitReplies(int count) {
        // Settles for at most 20 s; the list comes back whether or not count was reached, so
        // callers must check its size themselves.
        long deadline = System.currentTimeMillis() + 20000;
        while (ShadowAppToCocos2dx.replies().size() < count && System.currentTimeMillis() < deadline) {
            Device.settle();
        }
        return ShadowAppToCocos2dx.replies();
    }

    private static JsonObject request(String method, String json) {
        int before = ShadowAppToCocos2dx.replies().size();
        Device.request("PURCHASE", method, json);
        List<Reply> replies = awaitReplies(before + 1);
        // Keeps only the replies that arrived after this call, which must be exactly one.
        replies = replies.subList(before, replies.size());
        assertEquals(1, replies.size());
        assertEquals(1, replies.get(0).flag);
        return JsonParser.parseString(replies.get(0).json).getAsJsonObject();
    }

    private static void guestLogin() {
        // Language is set before login, as the app reads it while logging in.
        LCPrefUtil.getInstance().putString("LANGUAGE_TYPE_SETTING_KEY", "en");
        Device.request("LOGIN", "CALLER_LOGIN_GUEST", "{}");
        int before = ShadowAppToCocos2dx.replies().size();
        Device.tap("Agree");
        // Waits for the login reply so that user data exists before any purchase is attempted.
        awaitReplies(before + 1);
    }

    private static String purchase(String price, String location) {
        // purchase("0.99", "shop") gives productId coin_0.99, originalCurrency USD, originalPrice
        // 0.99, location shop and version 1.0.
        return "{\"productId\":\"coin_" + price + "\",\"originalCurrency\":\"USD\",\"originalPrice\":\"" + price
                + "\",\"location\":\"" + location + "\",\"version\":\"1.0\"}";
    }

    @Test
    public void itemListStoreAddsTheStorePrices() {
        // Only product a has a store price, so only a gains displayPrice; its other fields, such
        // as n, pass through, and b is returned as sent.
        ShadowPayingStore.prices.put("a", "$0.99");
        assertEquals("{\"response\":{\"result\":{\"items\":[{\"productId\":\"a\",\"n\":1,\"displayPrice\":\"$0.99\"},"
                        + "{\"productId\":\"b\"}]}},\"resCode\":200}",
                request("itemListStore", "[{\"productId\":\"a\",\"n\":1},{\"productId\":\"b\"}]").toString());
        // An empty request body yields an empty items list rather than an error.
        assertEquals("{\"response\":{\"result\":{\"items\":[]}},\"resCode\":200}", request("itemListStore", "").toString());
    }

    @Test
    public void purchaseReservesTheChargeThenTheStoreAnswersUnpaid() {
        guestLogin();
        // Marks where this purchase's server requests begin, so order calls made by it can be
        // found.
        int before = StandInServer.requests().size();
        // The store does not report payment here, so the purchase fails with errCode 301 after the
        // charge has been reserved.
        assertEquals("{\"result\":false,\"error\":\"The purchase was not completed.\",\"errCode\":301,\"resCode\":10001}",
                request("purchase", purchase("0.99", "shop")).toString());

        StandInServer.Request charge = StandInServer.lastRequest("/v1/billing/charge");
        assertEquals("POST", charge.method);
        assertEquals("application/json", charge.headers.getFirst("Content-Type"));
        JsonObject sent = JsonParser.parseString(charge.body).getAsJsonObject();
        JsonObject expected = JsonParser.parseString("{\"productId\":\"coin_0.99\",\"location\":\"shop\",\"currency\":\"USD\","
                + "\"price\":\"0.99\",\"originalCurrency\":\"USD\",\"originalPrice\":\"0.99\",\"version\":\"1.0\",\"popupSeq\":\"\"}")
                .getAsJsonObject();
        // The sent language follows the JVM's default locale, so the expected body takes it at run
        // time.
        expected.addProperty("language", Locale.getDefault().getLanguage());
        assertEquals(expected, sent);
        // An unpaid purchase must never reach the order endpoints.
        for (StandInServer.Request request : StandInServer.requests().subList(before, StandInServer.requests().size())) {
            assertFalse(request.path, request.path.startsWith("/v1/billing/order/"));
        }
    }

    @Test
    public void paidPurchaseAnswersTheBalanceWithTheReward() {
        guestLogin();
        ShadowPayingStore.paid = true;
        // A first paid purchase supplies the starting coin balance that the next reward is
        // measured against.
        int coin = request("purchase", purchase("1", "shop")).getAsJsonObject("response").getAsJsonObject("result")
                .get("coin").getAsInt();
        int before = StandInServer.requests().size();
        JsonObject reply = request("purchase", purchase("2.5", "shop"));

        assertEquals(200, reply.get("resCode").getAsInt());
        JsonObject result = reply.getAsJsonObject("response").getAsJsonObject("result");
        assertEquals("3 coins added", result.get("popupMessage").getAsString());
        assertEquals(3, result.get("amt").getAsInt());
        assertEquals("coin", result.get("rewardType").getAsString());
        // A price of 2.5 rewards 3 coins, so a balance of 10 from the first purchase must read 13
        // here.
        assertEquals(coin + 3, result.get("coin").getAsInt());
        List<String> billing = new ArrayList<String>();
        for (StandInServer.Request made : StandInServer.requests().subList(before, StandInServer.requests().size())) {
            if (made.path.startsWith("/v1/billing/")) {
                billing.add(made.toString());
            }
        }
        // A paid purchase makes exactly three billing calls in this order: charge, confirm of the
        // new order, then balance.
        assertEquals(3, billing.size());
        assertEquals("POST /v1/billing/charge", billing.get(0));
        assertTrue(billing.get(1), billing.get(1).matches("POST /v1/billing/order/\\d+/confirm"));
        assertEquals("GET /v1/billing/balance", billing.get(2));
    }

    @Test
    public void purchaseFailuresAnswerTheirErrors() throws Exception {
        Field model = UserData.class.getDeclaredField("userDataModel");
        model.setAccessible(true);
        // Nulls the static userDataModel, so the purchase fails before login for lack of a user
        // id.
        model.set(null, null);
        assertEquals("{\"result\":false,\"error\":\"UserData has no user id info\",\"resCode\":10001}",
                request("purchase", purchase("1", "shop")).toString());

        guestLogin();
        // A body with only productId fails JSON parsing with errCode 499.
        JsonObject missing = request("purchase", "{\"productId\":\"a\"}");
        assertTrue(missing.toString(), missing.get("error").getAsString().startsWith("purchase json error : "));
        assertEquals(499, missing.get("errCode").getAsInt());
        assertEquals(10001, missing.get("resCode").getAsInt());

        ShadowPayingStore.paid = true;
        // Even with a paid store, a price of 0 fails with errCode 1.
        assertEquals("{\"result\":false,\"error\":\"The purchase was not completed.\",\"errCode\":1,\"resCode\":10001}",
                request("purchase", purchase("0", "shop")).toString());
        // This location yields result false with resType ERROR while resCode stays 200.
        assertEquals("{\"result\":false,\"resType\":\"ERROR\",\"resCode\":200}",
                request("purchase", purchase("1", "x-balance-down")).toString());
    }
}
