/*
 * Checks how the web page screen opened by the NATIVE showWebView request loads pages, routes
 * links and reports its closing. setUp logs in as a guest to get the LF_AC token, then opens a
 * page under the game server address. Each test then drives the WebView through its Robolectric
 * shadow or through Device, and reads the answers from ShadowAppToCocos2dx. Replies pile up over a
 * whole test, so each check counts them before acting and looks only at the ones added after.
 */
package org.cocos2dx.lib.linecocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonParser;
import com.linecorp.LGRGS.R;

import java.util.List;

import org.cocos2dx.lib.linecocos.utils.LCPrefUtil;
import org.cocos2dx.lib.linecocos.webview.WebViewActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.Device;
import standin.ShadowAppToCocos2dx;
import standin.ShadowAppToCocos2dx.Reply;

@RunWith(RobolectricTestRunner.class)
public class WebViewJobsTest {

    /**
     * Game server address read from a string resource; pages under it are the ones that get the
     * token added.
     */
    private String mBase;
    /**
     * LF_AC token taken from the first reply after tapping Agree; later checks expect it in
     * acToken and in the cookie.
     */
    private String mLfac;

    /** Starts the app (permissions allowed), logs in as a guest and opens a game server page. */
    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppSetting.PERMISSION_LIST);
        Device.start();
        mBase = Device.top().getString(R.string.game_server_url);
        // The saved language is what the page request later sends as Accept-Language, as the first
        // test checks.
        LCPrefUtil.getInstance().putString("LANGUAGE_TYPE_SETTING_KEY", "en");
        Device.request("LOGIN", "CALLER_LOGIN_GUEST", "{}");
        // Counting the replies first lets the LF_AC reply be picked out as the first one the tap
        // produces.
        int before = ShadowAppToCocos2dx.replies().size();
        Device.tap("Agree");
        mLfac = JsonParser.parseString(ShadowAppToCocos2dx.replies().get(before).json)
                .getAsJsonObject().get("LF_AC").getAsString();

        // showWebView answers at once with result true and flag 0, and WebViewActivity must then
        // be on top.
        List<Reply> replies = Device.request("NATIVE", "showWebView",
                "{\"url\":\"" + mBase + "/event?id=3\",\"title\":\"Event\",\"type\":\"notice\"}");
        assertEquals("{\"result\":true}", replies.get(0).json);
        assertEquals(0, replies.get(0).flag);
        assertTrue(Device.top() instanceof WebViewActivity);
    }

    private static WebView webView() {
        return (WebView) Device.top().findViewById(R.id.webview);
    }

    /**
     * True if any reply at index from or later has key WebviewClosed and flag 2. Callers pass the
     * reply count taken just before the closing action, so earlier replies don't count.
     */
    private static boolean closedReplied(int from) {
        List<Reply> replies = ShadowAppToCocos2dx.replies();
        for (Reply reply : replies.subList(from, replies.size())) {
            if (reply.key.equals("WebviewClosed") && reply.flag == 2) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showWebViewLoadsThePageWithCookieAndTokenAndCloseReports() {
        assertTrue(Device.screen().contains("Event"));
        ShadowWebView page = shadowOf(webView());
        // This url already has a query, so the token is joined with &. The link test shows
        // ?acToken on a url without one.
        assertEquals(mBase + "/event?id=3&acToken=" + mLfac, page.getLastLoadedUrl());
        assertEquals("en", page.getLastAdditionalHttpHeaders().get("Accept-Language"));
        assertEquals("LF_AC=" + mLfac, CookieManager.getInstance().getCookie(mBase + "/event"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView().getSettings().getMixedContentMode());

        int before = ShadowAppToCocos2dx.replies().size();
        Device.tap("navi_closed");
        assertFalse(Device.top() instanceof WebViewActivity);
        assertTrue(closedReplied(before));
    }

    @Test
    public void backGoesBackThroughHistoryThenCloses() {
        WebView view = webView();
        // With history, back calls goBack once and the screen stays open. Without history, back
        // loads about:blank, closes the screen and reports it.
        shadowOf(view).setCanGoBack(true);
        Device.back();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertTrue(Device.top() instanceof WebViewActivity);

        shadowOf(view).setCanGoBack(false);
        int before = ShadowAppToCocos2dx.replies().size();
        Device.back();
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
        assertFalse(Device.top() instanceof WebViewActivity);
        assertTrue(closedReplied(before));
    }

    @Test
    public void linksAreRoutedByHostAndScheme() {
        WebView view = webView();
        WebViewClient client = shadowOf(view).getWebViewClient();

        // A link under the game server is taken over (true) and reloaded with the token and an
        // App-Version header containing ";android/".
        assertTrue(client.shouldOverrideUrlLoading(view, mBase + "/next"));
        assertEquals(mBase + "/next?acToken=" + mLfac, shadowOf(view).getLastLoadedUrl());
        assertTrue(shadowOf(view).getLastAdditionalHttpHeaders().get("App-Version").contains(";android/"));

        client.shouldOverrideUrlLoading(view, "http://example.com/page");
        assertEquals("http://example.com/page", shadowOf(view).getLastLoadedUrl());
        // After loading another host, the game server's cookie reads LF_AC=''.
        assertEquals("LF_AC=''", CookieManager.getInstance().getCookie(mBase));

        client.shouldOverrideUrlLoading(view, "lc://userinfo?" + mBase + "/me");
        assertEquals(mBase + "/me?acToken=" + mLfac, shadowOf(view).getLastLoadedUrl());

        client.shouldOverrideUrlLoading(view, "line://msg/text/hello");
        assertEquals("LINE is not installed.", ShadowToast.getTextOfLatestToast());

        client.shouldOverrideUrlLoading(view, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end");
        Device.settle();
        List<Intent> sent = Device.otherAppIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals("zxing://scan/", scan.getDataString());
        assertTrue(scan.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(scan.getComponent());

        int before = ShadowAppToCocos2dx.replies().size();
        // The appconnect reply comes first: its json is the query, stage=5, and its flag is 3. The
        // screen then closes and sends WebviewClosed.
        client.shouldOverrideUrlLoading(view, "appconnect://rangers?stage=5");
        Device.settle();
        List<Reply> replies = ShadowAppToCocos2dx.replies();
        Reply connect = replies.get(before);
        assertEquals("NOTI_WEB_CONNECT_TO_APP stage=5 3", connect.key + " " + connect.json + " " + connect.flag);
        assertFalse(Device.top() instanceof WebViewActivity);
        assertTrue(closedReplied(before));
    }
}
