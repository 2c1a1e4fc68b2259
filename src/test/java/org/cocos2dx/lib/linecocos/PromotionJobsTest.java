/*
 * Exercises the promotion SDK inside a Robolectric app by resetting its singleton, starting the
 * app, logging in as a guest and sending triggerChannel calls through the PROMOTION bridge. Each
 * test then checks what followed: the requests StandInServer recorded, the activity on top with
 * its intent extras, the URL its WebView loaded, and the per-trigger row that DBManager stores.
 * sSeenRequests marks where the current test's requests begin, so requestsTo counts only those
 * made after setUp.
 */
package org.cocos2dx.lib.linecocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linecorp.pion.promotion.PromotionManager;
import com.linecorp.pion.promotion.channel.PromotionWebView;
import com.linecorp.pion.promotion.database.DBManager;
import com.linecorp.pion.promotion.model.Trigger;

import java.util.List;

import org.cocos2dx.lib.linecocos.utils.LCPrefUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import standin.Device;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionJobsTest {

    /**
     * Size of StandInServer.requests() when the current test began; setUp overwrites it and
     * requestsTo skips everything before it.
     */
    private static int sSeenRequests;

    /** A fresh process: the promotion SDK not yet initialised; then the app starts. */
    @Before
    public void setUp() throws Exception {
        // Puts a new PromotionManager into the holder's INSTANCE field by reflection, so the
        // manager the tests query starts uninitialised rather than carrying over an earlier test's
        // state.
        ReflectionHelpers.setStaticField(Class.forName("com.linecorp.pion.promotion.PromotionManager$InstanceHolder"),
                "INSTANCE", new PromotionManager());
        Device.start();
        // Taken after Device.start, so requests the app makes while starting are not counted
        // against the test.
        sSeenRequests = StandInServer.requests().size();
        // The defaultLanguage extra checked in the tests expects this "en" setting.
        LCPrefUtil.getInstance().putString("LANGUAGE_TYPE_SETTING_KEY", "en");
    }

    private static void guestLogin() {
        Device.request("LOGIN", "CALLER_LOGIN_GUEST", "{}");
        // The guest login completes only once Agree is tapped on the screen it opens.
        Device.tap("Agree");
    }

    private static List<?> trigger(String triggerId) {
        // Returns the bridge replies; a successful trigger answers with none and opens a
        // PromotionWebView activity instead.
        return Device.request("PROMOTION", "triggerChannel", "{\"triggerId\":\"" + triggerId + "\",\"language\":\"en\"}");
    }

    /** Requests of this test to paths ending so. */
    private static int requestsTo(String suffix) {
        int n = 0;
        List<StandInServer.Request> requests = StandInServer.requests();
        // Scans only this test's tail of the log: with 5 requests at setUp and 8 now, only the
        // last 3 are checked.
        for (StandInServer.Request request : requests.subList(sSeenRequests, requests.size())) {
            n += request.path.endsWith(suffix) ? 1 : 0;
        }
        return n;
    }

    private static Trigger row(String trigger, String promotionId) {
        // Row the SDK keeps for this trigger and promotion; the tests read its hide flag and
        // last-access timestamp.
        return DBManager.createInstance(Device.top()).selectWebViewTimestampHide(trigger, promotionId);
    }

    @Test
    public void loginInitialisesThenTriggerOpensPromotionPage() {
        guestLogin();
        assertTrue(PromotionManager.sharedInstance().isInitialized());
        // Guest login initialises the SDK and fetches the selector exactly once.
        assertEquals(1, requestsTo("/promotion/selector"));

        assertTrue(trigger("stage").isEmpty());
        StandInServer.Request inspect = StandInServer.lastRequest("/promotion/");
        // Passing the path as the message shows the real path if the pattern fails.
        assertTrue(inspect.path, inspect.path.matches("/promotion/[a-z]+/inspect"));
        JsonObject asked = JsonParser.parseString(inspect.body).getAsJsonObject();
        assertEquals("stage", asked.get("trigger").getAsString());
        assertTrue(Device.top() instanceof PromotionWebView);
        Intent intent = Device.top().getIntent();
        assertEquals("stage", intent.getStringExtra("trigger"));
        assertEquals("stage-1", intent.getStringExtra("promotionId"));
        assertEquals("image", intent.getStringExtra("templateType"));
        assertEquals("full", intent.getStringExtra("frameType"));
        assertEquals("en", intent.getStringExtra("defaultLanguage"));
        assertTrue(intent.getIntExtra("callback_key", 0) > 0);
        assertEquals(0, row("stage", "stage-1").getHide());

        ViewGroup page = (ViewGroup) ((ViewGroup) Device.top().findViewById(android.R.id.content)).getChildAt(0);
        Uri url = Uri.parse(shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl());
        // The userKey sent in the inspect body must reach the page's URL unchanged.
        assertEquals(asked.get("userKey").getAsString(), url.getQueryParameter("userKey"));
        assertEquals("stage-1", url.getQueryParameter("promotionId"));
        assertEquals("1.0.0", url.getQueryParameter("appVersion"));

        Device.tap("Close");
        assertFalse(Device.top() instanceof PromotionWebView);
        // Closing the page records a last-access timestamp in the row.
        assertFalse(row("stage", "stage-1").getLastAccessTimestamp().isEmpty());
    }

    @Test
    public void triggerWaitsForInitialisationWhichAFreshSelectorCacheKeeps() {
        // Before any login, a trigger neither reaches inspect nor initialises the SDK.
        assertTrue(trigger("stage").isEmpty());
        assertEquals(0, requestsTo("/inspect"));
        assertFalse(PromotionManager.sharedInstance().isInitialized());

        guestLogin();
        // A second login by cookie leaves the selector count at one, so it is not fetched again.
        Device.request("LOGIN", "CALLER_LOGIN_COOKIE", "{}");
        assertEquals(1, requestsTo("/promotion/selector"));
        assertTrue(PromotionManager.sharedInstance().isInitialized());
        trigger("stage");
        assertTrue(Device.top() instanceof PromotionWebView);
    }

    @Test
    public void hiddenTodayAndEmptyListShowNothing() throws Exception {
        guestLogin();
        trigger("stage");
        // Choosing this option and then closing sets the row's hide flag to 1.
        Device.tap("Don't show again today");
        Device.tap("Close");
        assertEquals(1, row("stage", "stage-1").getHide());
        trigger("stage");
        // The second trigger still calls inspect, which makes two in total, but no page opens
        // while the hide holds.
        assertEquals(2, requestsTo("/inspect"));
        assertFalse(Device.top() instanceof PromotionWebView);

        // One day earlier: 24*60*60*1000 = 86,400,000 ms before now.
        String yesterday = String.valueOf(System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        // Dating the hidden row to yesterday while keeping hide at 1 lets the next trigger show
        // the page again.
        DBManager.createInstance(Device.top()).updateWebViewTimestampHide("stage", "stage-1", yesterday, 1);
        trigger("stage");
        assertTrue(Device.top() instanceof PromotionWebView);
        Device.back();

        // Cleared so that get(0) is the first log line caused by the unknown trigger.
        ShadowLog.clear();
        trigger("stage0");
        assertFalse(Device.top() instanceof PromotionWebView);
        assertEquals("onTriggerMessage code : 1 message : Promotion not found for given trigger.",
                ShadowLog.getLogsForTag("PromotionSDK").get(0).msg);
    }
}
