/*
 * Robolectric tests of the ad and analytics bridge jobs. Each test sends requests through
 * Device.request with a caller type (VUNGLE, MAT, GROWTHY, LAN, NELO). It checks the JSON replies
 * together with what the SDK classes recorded: Tune's measured events, Growthy's sent list and the
 * Air API call log. setUp installs a new VungleCocos2dxToApp singleton before the app starts, so
 * no Vungle state carries over from another test.
 */
package org.cocos2dx.lib.linecocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;

import com.linecorp.air.sdk.Api;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.vungle.publisher.VideoFullScreenAdActivity;
import com.vungle.warren.Vungle;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.linecocos.activity.modules.GrowthyModule;
import org.cocos2dx.lib.linecocos.cocos2dx.VungleCocos2dxToApp;
import org.cocos2dx.lib.linecocos.utils.LCPrefUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.Device;
import standin.ShadowAppToCocos2dx.Reply;

@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {

    /** A fresh process (no login has set up Vungle yet); then the app starts. */
    @Before
    public void setUp() {
        // The singleton is a private static field, so it is set by reflection.
        ReflectionHelpers.setStaticField(VungleCocos2dxToApp.class, "instance", new VungleCocos2dxToApp());
        Device.start();
    }

    private static Reply only(String callerType, String method, String json) {
        List<Reply> replies = Device.request(callerType, method, json);
        // The reply list is the assertion message, so a failure shows every reply that came back.
        assertEquals(replies.toString(), 1, replies.size());
        return replies.get(0);
    }

    private static TuneEvent lastTuneEvent() {
        List<TuneEvent> events = Tune.getInstance().getMeasuredEvents();
        // Both helpers take the newest entry and throw if nothing was recorded.
        return events.get(events.size() - 1);
    }

    private static String lastGrowthySent() {
        List<String> sent = GrowthyModule.getInstance().getGrowthyManager().getSent();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void vungleVideoNeedsLoginThenPlaysToTheEnd() {
        // Without a login the request is refused at once with flag 0.
        Reply refused = only("VUNGLE", "requestAdsVideo", "{\"actionName\":\"x\"}");
        assertEquals("{\"result\":false,\"error\":\"Action request failed\"}", refused.json);
        assertEquals(0, refused.flag);

        // English is saved so the terms button reads "Agree"; agreeing completes the guest login
        // that the video request needs.
        LCPrefUtil.getInstance().putString("LANGUAGE_TYPE_SETTING_KEY", "en");
        Device.request("LOGIN", "CALLER_LOGIN_GUEST", "{}");
        Device.tap("Agree");
        List<Reply> replies = Device.request("VUNGLE", "requestAdsVideo", "{\"actionName\":\"x\"}");
        // A successful request gives two replies: the immediate result with flag 0, then the
        // play-result notification under its key with flag 2.
        assertEquals(2, replies.size());
        assertEquals("{\"result\":true}", replies.get(0).json);
        assertEquals(0, replies.get(0).flag);
        assertEquals("NOTI_VUNGLE_MOVIE_PLAY_RESULT", replies.get(1).key);
        assertEquals("watched", replies.get(1).json);
        assertEquals(2, replies.get(1).flag);

        // Clearing Vungle's initialized flag makes the same request fail again, so it depends on
        // Vungle being initialized and not only on the login.
        ReflectionHelpers.setStaticField(Vungle.class, "sInitialized", false);
        assertEquals("{\"result\":false,\"error\":\"Action request failed\"}", only("VUNGLE", "requestAdsVideo", "{\"actionName\":\"x\"}").json);
    }

    @Test
    public void matEventIsMeasured() {
        assertEquals("{\"result\":true}", only("MAT", "MAT_METHOD_EVENT", "{\"MAT_CUSTOM_EVENT_NAME\":\"tutorial\"}").json);
        assertEquals("tutorial", lastTuneEvent().getEventName());
    }

    @Test
    public void matPurchaseIsMeasuredWithItsRevenue() {
        assertEquals("{\"result\":true}", only("MAT", "MAT_METHOD_PURCHASE", "{\"currency\":\"USD\",\"price\":\"0.99\"}").json);
        TuneEvent purchase = lastTuneEvent();
        assertEquals("purchase", purchase.getEventName());
        assertEquals("USD", purchase.getCurrencyCode());
        // The price string is parsed into a double revenue of 0.99.
        assertEquals(0.99, purchase.getRevenue(), 1e-6);
    }

    @Test
    public void matMissingOrBadFieldsAnswerErrors() {
        // Counting events first shows that none of the failing calls measured anything.
        int measured = Tune.getInstance().getMeasuredEvents().size();
        assertEquals("{\"result\":false,\"error\":\"MAT MAT_CUSTOM_EVENT_NAME missing\"}",
                only("MAT", "MAT_METHOD_EVENT", "{}").json);
        assertEquals("{\"result\":false,\"error\":\"MAT MAT_CUSTOM_PURCHASE_CURRENCY or MAT_CUSTOM_PURCHASE_PRICE missing\"}",
                only("MAT", "MAT_METHOD_PURCHASE", "{\"currency\":\"USD\"}").json);
        // A non-numeric price passes the number parser's message through as the error.
        assertEquals("{\"result\":false,\"error\":\"For input string: \\\"abc\\\"\"}",
                only("MAT", "MAT_METHOD_PURCHASE", "{\"currency\":\"USD\",\"price\":\"abc\"}").json);
        assertEquals(measured, Tune.getInstance().getMeasuredEvents().size());
    }

    @Test
    public void growthySequentialEventIsSent() {
        // init answers nothing.
        assertTrue(Device.request("GROWTHY", "init", "{}").isEmpty());
        assertEquals("{\"result\":true}", only("GROWTHY", "sequentialEvent", "{\"eventValue\":\"stage_clear\",\"runtime\":\"12\"}").json);
        // The sent record is the event value followed by the remaining fields as a map.
        assertEquals("event stage_clear {runtime=12}", lastGrowthySent());
    }

    @Test
    public void growthyCustomEventIsSentButANestedValueIsRefused() {
        // jsonValue must be a string that holds JSON; an object value fails to read, and the sent
        // list still ends with the earlier event.
        assertEquals("{\"result\":true}", only("GROWTHY", "customEvent", "{\"eventName\":\"shop\",\"jsonValue\":\"{\\\"item\\\":3}\"}").json);
        assertEquals("custom shop {\"item\":3}", lastGrowthySent());

        Reply refused = only("GROWTHY", "customEvent", "{\"eventName\":\"shop\",\"jsonValue\":{\"item\":4}}");
        assertTrue(refused.json, refused.json.startsWith("{\"result\":false,\"error\":\"json get exception : "));
        assertEquals("custom shop {\"item\":3}", lastGrowthySent());
    }

    @Test
    public void lanAndNeloRouteToTheirClasses() {
        // Caller types map by name to classes in the cocos2dx package, looked up with a (String,
        // String) signature; LAN replies carry flag 0 and NELO replies flag 1.
        Reply lan = only("LAN", "nope", "{}");
        assertEquals("{\"result\":false,\"error\":\"NoSuchMethodException : org.cocos2dx.lib.linecocos.cocos2dx."
                + "LANCocos2dxToApp.nope(java.lang.String,java.lang.String)\"}", lan.json);
        assertEquals(0, lan.flag);
        Reply nelo = only("NELO", "nope", "{}");
        assertEquals("{\"result\":false,\"error\":\"NoSuchMethodException : org.cocos2dx.lib.linecocos.cocos2dx."
                + "NeloCocos2dxToApp.nope(java.lang.String,java.lang.String)\"}", nelo.json);
        assertEquals(1, nelo.flag);
    }

    @Test
    public void adActivityIsDeclaredAndReportsItsLifecycleToAir() throws Exception {
        // getActivityInfo throws if the ad activity is not declared in the manifest, and that
        // fails the test.
        RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), VideoFullScreenAdActivity.class), 0);
        // Only calls made after this point are compared, so earlier entries in the log don't
        // matter.
        int before = Api.calls().size();
        Robolectric.buildActivity(VideoFullScreenAdActivity.class).setup().pause().stop();
        List<String> calls = Api.calls();
        assertEquals(Arrays.asList("AirForeground", "AirActive", "AirInactive", "AirBackground"),
                calls.subList(before, calls.size()));
    }
}
