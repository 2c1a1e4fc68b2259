/*
 * Checks the NATIVE requests the game makes through Device.request: device and app info, user
 * defaults, location, server urls, outside links, dialogs, clipboard, asset copying, video, and a
 * small web view laid over the game. Each test starts the app with Device.start and sets Android
 * state through Robolectric shadows around the request. Direct answers are read with answer, which
 * asserts a single reply with flag 0. Replies that come later, from a tap or the end of playback,
 * are collected with replyTo, which keeps only those added while its action runs.
 */
package org.cocos2dx.lib.linecocos.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.List;

import org.cocos2dx.lib.linecocos.HostUrl;
import org.cocos2dx.lib.linecocos.utils.DeviceUUIDUtil;
import org.cocos2dx.lib.linecocos.utils.LCPrefUtil;
import org.cocos2dx.lib.linecocos.view.ClickableVideoView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import standin.Device;
import standin.ShadowAppToCocos2dx.Reply;

@RunWith(RobolectricTestRunner.class)
public class NativeJobsTest {

    private Activity game;

    @Before
    public void start() {
        game = Device.start();
    }

    /**
     * Failures also arrive as one flag-0 reply, so they show only as result false in the JSON.
     */
    private static String answer(String method, String json) {
        List<Reply> replies = Device.request("NATIVE", method, json);
        assertEquals(1, replies.size());
        assertEquals(0, replies.get(0).flag);
        return replies.get(0).json;
    }

    /**
     * Only for calls expected to succeed: asserts result is true and returns the whole reply
     * object.
     */
    private static JsonObject response(String method, String json) {
        JsonObject reply = JsonParser.parseString(answer(method, json)).getAsJsonObject();
        assertTrue(reply.get("result").getAsBoolean());
        return reply;
    }

    /**
     * Builds the expected success reply for a string response, e.g. ok("en") gives
     * {"result":true,"response":"en"}.
     */
    private static String ok(String value) {
        return "{\"result\":true,\"response\":\"" + value + "\"}";
    }

    /**
     * Looks only at the direct children of group and returns the first one of the type, or null if
     * there is none.
     */
    private <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
        }
        return null;
    }

    @Test
    public void deviceAndAppInfo() {
        JsonObject all = response("getAllNativeInfo", "").getAsJsonObject("response");
        assertEquals(DeviceUUIDUtil.getInstance().getDeviceUUID(), all.get("uuid").getAsString());
        assertFalse(all.get("isInstalledLine").getAsBoolean());
        assertEquals("YOUR_APP_ID", all.getAsJsonObject("appInfo").get("appId").getAsString());
        // cpuCore is a JSON number here, while getCpuCoreCount below answers with a string.
        assertTrue(all.get("cpuCore").getAsJsonPrimitive().isNumber());
        assertTrue(all.getAsJsonObject("nativeNetworkInfo").has("ConnectStatus"));
        assertEquals("GOOGLE", all.get("marketId").getAsString());
        assertTrue(all.get("externalDir").getAsString().endsWith("/Android/data/com.linecorp.LGRGS/"));

        assertEquals(ok("1.0.0"), answer("appVersion", ""));
        assertEquals(ok("release"), answer("getPhase", ""));
        assertEquals(ok("GOOGLE"), answer("getMarketId", ""));
        assertTrue(response("getCpuCoreCount", "").get("response").getAsJsonPrimitive().isString());
        assertTrue(response("getUserAgent", "").get("response").getAsString().startsWith("YOUR_APP_ID/"));
        // Registers 1000 blocks, 500 free and 250 available. The answer is available blocks times
        // the shadow's 4096-byte block size: 250 × 4096 = 1,024,000.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 250);
        assertEquals(250L * 4096, response("getAvailableSpace", "{\"isExternal\":true}").get("response").getAsLong());
    }

    @Test
    public void appVersionWithoutAVersionNameIsAnError() {
        // With versionName set to null, appVersion answers with an error instead of a version.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).versionName = null;

        assertEquals("{\"result\":false,\"error\":\"getting app version error\"}", answer("appVersion", ""));
    }

    @Test
    public void lineIsInstalledOnceItsPackageIs() {
        assertEquals("{\"result\":true,\"response\":false}", answer("isInstalledLine", ""));

        // The answer turns true only once this package name is known to the package manager.
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(game.getPackageManager()).installPackage(line);

        assertEquals("{\"result\":true,\"response\":true}", answer("isInstalledLine", ""));
    }

    @Test
    public void aSavedLanguageWinsOverTheDevices() {
        // With nothing saved, the answer is en, the language of Robolectric's default locale.
        assertEquals(ok("en"), answer("getAcceptLanguage", ""));

        // Saving LANGUAGE_TYPE_SETTING_KEY then overrides the device language.
        assertEquals("{\"result\":true}", answer("setNativeUserDefault", "{\"key\":\"LANGUAGE_TYPE_SETTING_KEY\",\"value\":\"ja\"}"));

        assertEquals(ok("ja"), answer("getAcceptLanguage", ""));
    }

    @Test
    public void userDefaultsKeepTheirJsonType() {
        // A JSON boolean is stored as a boolean and a JSON number as an int, as the reads below
        // show.
        assertEquals("{\"result\":true}", answer("setNativeUserDefault", "{\"key\":\"flag\",\"value\":true}"));
        assertEquals("{\"result\":true}", answer("setNativeUserDefault", "{\"key\":\"count\",\"value\":7}"));

        assertTrue(LCPrefUtil.getInstance().getBoolean("flag", false));
        assertEquals(7, game.getSharedPreferences("LineCocosPref", Context.MODE_PRIVATE).getInt("count", 0));
        // A JSON object value is refused with a json parsing error.
        assertTrue(answer("setNativeUserDefault", "{\"key\":\"obj\",\"value\":{}}").startsWith("{\"result\":false,\"error\":\"json parsing error : "));
    }

    @Test
    public void locationIsTheLastKnownFix() {
        // With no known fix, Gps is "-1.0,-1.0".
        assertEquals("-1.0,-1.0", response("getLocationInfo", "").getAsJsonObject("response").get("Gps").getAsString());

        LocationManager locationManager = (LocationManager) game.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.5);
        fix.setLongitude(139.25);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // Gps is latitude and longitude joined by a comma, taken from the GPS provider's last
        // known location.
        assertEquals("35.5,139.25", response("getLocationInfo", "").getAsJsonObject("response").get("Gps").getAsString());

        // Location listeners are registered while the game runs and are all gone once it finishes
        // and Device.settle() has run.
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        game.finish();
        Device.settle();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void setBaseUrlVersionChangesTheServerUrls() {
        assertEquals("{\"result\":true}", answer("setBaseUrlVersion", "{\"baseUrlVersion\":\"v7\"}"));

        assertTrue(HostUrl.getGuestAuthUrl().endsWith("/v7/auth/guest"));
        // HostUrl is called statically, so the version would outlive this test; it is set back to
        // v1.
        HostUrl.setBaseUrlVersion("v1");
    }

    @Test
    public void linkExternalOpensTheUrlInAnotherApp() {
        assertEquals("{\"result\":true}", answer("linkExternal", "{\"url\":\"https://example.com/news\"}"));

        // linkExternal sends an ACTION_VIEW intent for the url to another app.
        Intent view = Device.otherAppIntents().get(0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
    }

    @Test
    public void dialogsAnswerWithTheButtonTapped() {
        Device.request("NATIVE", "alertDialog", "{\"title\":\"T\",\"msg\":\"M\"}");
        assertTrue(Device.screen().contains("text [message]: M"));
        // The dialog answers only when a button is tapped, not when it is requested; OK gives
        // resCode 0.
        List<Reply> alert = replyTo(() -> Device.tap("OK"));
        assertEquals("{\"result\":true,\"resCode\":0}", alert.get(0).json);

        Device.request("NATIVE", "confirmDialog", "{\"title\":\"T\",\"msg\":\"Sure?\"}");
        // In a confirm dialog, Cancel gives resCode 1 and OK gives resCode 0.
        assertEquals("{\"result\":true,\"resCode\":1}", replyTo(() -> Device.tap("Cancel")).get(0).json);
        Device.request("NATIVE", "confirmDialog", "{\"title\":\"T\",\"msg\":\"Sure?\"}");
        assertEquals("{\"result\":true,\"resCode\":0}", replyTo(() -> Device.tap("OK")).get(0).json);
    }

    /**
     * Returns a subList view over the shared reply list, covering only the replies added while
     * userAction ran.
     */
    private static List<Reply> replyTo(Runnable userAction) {
        int before = standin.ShadowAppToCocos2dx.replies().size();
        userAction.run();
        List<Reply> all = standin.ShadowAppToCocos2dx.replies();
        return all.subList(before, all.size());
    }

    @Test
    public void copyStringToClipboard() {
        assertEquals("{\"result\":true,\"response\":{}}", answer("copyStringToClipboard", "{\"value\":\"invite-42\"}"));

        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void copyDefaultFileCopiesTheListedAssets() {
        File sd = new File(game.getFilesDir(), ".res/base_res/res_base_sd.txt");
        File hd = new File(game.getFilesDir(), ".res/base_res/res_base_hd.txt");
        // Both files exist after start, as the successful deletes show. Listing only the sd file
        // then brings both back.
        assertTrue(sd.delete() && hd.delete());

        assertEquals("{\"result\":true}", answer("copyDefaultFile", "{\"fileListToCopy\":[\"base_res/res_base_sd.txt\"]}"));

        assertTrue(sd.exists() && hd.exists());
        // A request without fileListToCopy is a json parsing error.
        assertTrue(answer("copyDefaultFile", "{}").startsWith("{\"result\":false,\"error\":\"json parsing error : "));
    }

    @Test
    public void playVideoPlaysAFileAndReportsItsEnd() throws Exception {
        File video = new File(game.getFilesDir(), "intro.mp4");
        assertTrue(video.createNewFile());
        // The filename is passed without an extension; the file checked is filename + "." +
        // extension.
        String path = game.getFilesDir() + "/intro";

        // The layout asserted below is each given value times 2: a 100×50 box at (10,20) becomes
        // 200×100 with margins 20 and 40.
        assertEquals("{\"result\":true}", answer("playVideo", "{\"filename\":\"" + path + "\",\"extension\":\"mp4\",\"x\":10,\"y\":20,\"width\":100,\"height\":50}"));

        FrameLayout content = game.findViewById(android.R.id.content);
        ClickableVideoView videoView = find(content, ClickableVideoView.class);
        assertEquals(View.VISIBLE, videoView.getVisibility());
        assertEquals(video.getPath(), shadowOf(videoView).getVideoPath());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        assertEquals(200, params.width);
        assertEquals(100, params.height);
        assertEquals(20, params.leftMargin);
        assertEquals(40, params.topMargin);

        List<Reply> finished = replyTo(() -> {
            // Completion hides the view and sends VideoPlaybackFinished with flag 2.
            shadowOf(videoView).getOnCompletionListener().onCompletion(null);
            Device.settle();
        });
        assertEquals(View.GONE, videoView.getVisibility());
        assertEquals("VideoPlaybackFinished", finished.get(0).key);
        assertEquals(2, finished.get(0).flag);

        // The second call reuses the view found earlier. With no geometry given, it fills the
        // parent's width.
        answer("playVideo", "{\"filename\":\"" + path + "\",\"extension\":\"mp4\"}");
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, videoView.getLayoutParams().width);
        long now = SystemClock.uptimeMillis();
        List<Reply> tapped = replyTo(() -> {
            // An ACTION_UP touch on the playing video also ends it and sends
            // VideoPlaybackFinished.
            videoView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
            Device.settle();
        });
        assertEquals(View.GONE, videoView.getVisibility());
        assertEquals("VideoPlaybackFinished", tapped.get(0).key);
    }

    @Test
    public void playVideoOfAMissingFileIsAnError() {
        String path = game.getFilesDir() + "/none";

        // The error names the full path with the extension appended.
        assertEquals("{\"result\":false,\"error\":\"no video file : " + path + ".mp4\"}",
                answer("playVideo", "{\"filename\":\"" + path + "\",\"extension\":\"mp4\"}"));
    }

    @Test
    public void miniWebviewShowsHidesAndGoes() {
        String add = "{\"html\":\"<p>notice</p>\",\"x\":0,\"y\":0,\"width\":200,\"height\":100,\"isHD\":true}";
        assertEquals("{\"result\":true}", answer("addMiniWebview", add));
        FrameLayout content = game.findViewById(android.R.id.content);
        WebView webView = find(content, WebView.class);
        assertEquals(View.VISIBLE, webView.getVisibility());
        // The page is passed to loadData base64-encoded; decoding with flags 0 (Base64.DEFAULT)
        // gives back the html.
        assertEquals("<p>notice</p>", new String(android.util.Base64.decode(shadowOf(webView).getLastLoadData().data, 0)));

        assertEquals("{\"result\":true}", answer("hideMiniWebview", ""));
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals("{\"result\":true}", answer("showMiniWebview", ""));
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals("{\"result\":true}", answer("removeMiniWebview", ""));
        // After removal there is no WebView left among the content's children.
        assertEquals(null, find(content, WebView.class));

        // Adding while one is already shown succeeds again.
        assertEquals("{\"result\":true}", answer("addMiniWebview", add));
        assertEquals("{\"result\":true}", answer("addMiniWebview", add));
        // Missing fields give an error prefixed with the method name.
        assertTrue(answer("addMiniWebview", "{\"x\":0}").startsWith("{\"result\":false,\"error\":\"addMiniWebview : json parsing error : "));
    }
}
