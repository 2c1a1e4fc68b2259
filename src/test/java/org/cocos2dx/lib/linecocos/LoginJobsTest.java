/*
 * Robolectric tests of the LOGIN bridge jobs, checked against the requests that StandInServer
 * records. Guest and signup requests open the terms screen and give no reply until a button is
 * tapped; termsLogin drives that flow and cookieLogin the synchronous cookie login. The tests then
 * check the reply JSON, the request headers, the encrypted login kept in LCPrefUtil and the auth
 * status. The saved language is sent as Accept-Language, and its x- values steer the server's
 * answer.
 */
package org.cocos2dx.lib.linecocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linecorp.LGRGS.lan.LANCustomerCenter;

import java.util.List;

import jp.naver.common.android.notice.LineNoticeConfig;
import jp.naver.common.android.notice.board.NoticeBoardActivity;

import org.cocos2dx.lib.linecocos.cocos2dx.LoginCocos2dxToApp;
import org.cocos2dx.lib.linecocos.cocos2dx.model.UserData;
import org.cocos2dx.lib.linecocos.utils.DeviceUUIDUtil;
import org.cocos2dx.lib.linecocos.utils.LCPrefUtil;
import org.cocos2dx.lib.linecocos.utils.SimpleCrypto;
import org.cocos2dx.lib.linecocos.view.TermsOfUseActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Device;
import standin.ShadowAppToCocos2dx;
import standin.ShadowAppToCocos2dx.Reply;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /** Starts the app with its permissions allowed and no login stored by an earlier test. */
    @Before
    public void setUp() {
        // Granting every permission keeps the permission dialog out of the way, and removing both
        // encrypted keys leaves no stored login.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppSetting.PERMISSION_LIST);
        LCPrefUtil.getInstance().remove("_ENC_GUEST_MID_KEY");
        LCPrefUtil.getInstance().remove("_ENC_LF_AC_KEY");
        Device.start();
    }

    /** Opens the terms screen by the bridge, taps the button and returns the one reply. */
    private static JsonObject termsLogin(String method, String button) {
        // The bridge gives no reply at once; the single reply, with flag 1, arrives only after the
        // tap.
        assertTrue(Device.request("LOGIN", method, "{}").isEmpty());
        assertTrue(Device.top() instanceof TermsOfUseActivity);
        int before = ShadowAppToCocos2dx.replies().size();
        Device.tap(button);
        List<Reply> replies = ShadowAppToCocos2dx.replies();
        assertEquals(before + 1, replies.size());
        Reply reply = replies.get(before);
        assertEquals(1, reply.flag);
        return JsonParser.parseString(reply.json).getAsJsonObject();
    }

    private static JsonObject cookieLogin() {
        // Cookie login answers synchronously with exactly one reply.
        List<Reply> replies = Device.request("LOGIN", "CALLER_LOGIN_COOKIE", "{}");
        assertEquals(1, replies.size());
        return JsonParser.parseString(replies.get(0).json).getAsJsonObject();
    }

    private static void saveLanguage(String lang) {
        LCPrefUtil.getInstance().putString("LANGUAGE_TYPE_SETTING_KEY", lang);
    }

    @Test
    public void guestLoginShowsTermsThenLogsInAndStartsServices() throws Exception {
        // With Japanese saved, the terms screen shows Japanese labels and loads the terms URL in
        // its web view.
        saveLanguage("ja");
        assertTrue(Device.request("LOGIN", "CALLER_LOGIN_GUEST", "{}").isEmpty());
        String screen = Device.screen();
        assertTrue(screen, screen.contains("利用規約") && screen.contains("同意する") && screen.contains("キャンセル")
                && screen.contains("web: " + HostUrl.getTermsUrl() + "\n"));

        int before = ShadowAppToCocos2dx.replies().size();
        Device.tap("同意する");
        Reply reply = ShadowAppToCocos2dx.replies().get(before);
        JsonObject result = JsonParser.parseString(reply.json).getAsJsonObject();
        assertEquals(200, result.get("resCode").getAsInt());
        String id = result.get("id").getAsString();
        String lfac = result.get("LF_AC").getAsString();

        // The guest auth cookie carries cc, a 64-hex-digit encrypted value and the device UUID; cc
        // begins with the returned mid and a dot.
        StandInServer.Request auth = StandInServer.lastRequest("/v1/auth/guest");
        assertEquals("/v1/auth/guest", auth.path);
        String cookie = auth.headers.getFirst("Cookie");
        assertTrue(cookie, cookie.matches("cc=[^;]+; encrypted=[0-9a-f]{64}; udid=" + DeviceUUIDUtil.getInstance().getDeviceUUID()));
        assertTrue(cookie.startsWith("cc=" + result.get("mid").getAsString() + "."));
        // Accept-Language follows the saved language.
        assertEquals("ja", auth.headers.getFirst("Accept-Language"));
        assertEquals("GOOGLE", auth.headers.getFirst("marketId"));
        assertNotNull(auth.headers.getFirst("User-Agent"));
        assertTrue(auth.headers.containsKey("Nation-Code"));

        assertEquals(id, UserData.getInstance().getModel().getUserid());
        assertTrue(UserData.getInstance().getModel().isGuest());
        // The access cookie is stored encrypted, with the device UUID as the seed.
        String stored = LCPrefUtil.getInstance().getString("_ENC_LF_AC_KEY", "");
        assertEquals(lfac, SimpleCrypto.decrypt(DeviceUUIDUtil.getInstance().getDeviceUUID(), stored));
        // The user id reaches the notice library and Nelo; auth status 2 marks a guest login,
        // against 1 after a signup and 0 after logout.
        assertEquals(id, LineNoticeConfig.getUserId());
        assertEquals(id, ShadowAppToCocos2dx.neloUserId());
        assertEquals(2, LoginCocos2dxToApp.getAuthStatus());
    }

    @Test
    public void termsCancelOrBackAnswersTermsFailed() {
        saveLanguage("en");
        // Cancel on the guest screen and back on the signup screen give the same failure, and back
        // also closes the screen.
        String failed = "{\"result\":false,\"error\":\"terms failed\",\"resCode\":20001}";
        assertEquals(failed, termsLogin("CALLER_LOGIN_GUEST", "Cancel").toString());

        assertTrue(Device.request("LOGIN", "CALLER_LOGIN_SIGNUP", "{}").isEmpty());
        int before = ShadowAppToCocos2dx.replies().size();
        Device.back();
        assertEquals(failed, ShadowAppToCocos2dx.replies().get(before).json);
        assertFalse(Device.top() instanceof TermsOfUseActivity);
    }

    @Test
    public void lineSignupAfterGuestSendsGuestCookieAndDropsIt() throws Exception {
        saveLanguage("en");
        JsonObject guest = termsLogin("CALLER_LOGIN_GUEST", "Agree");

        JsonObject line = termsLogin("CALLER_LOGIN_SIGNUP", "Agree");
        assertEquals(200, line.get("resCode").getAsInt());
        // After a guest login, signup sends the guest mid and access cookie ahead of cc, then
        // clears both encrypted guest keys.
        String cookie = StandInServer.lastRequest("/v1/auth/line").headers.getFirst("Cookie");
        assertTrue(cookie, cookie.startsWith("guestMid=" + guest.get("mid").getAsString()
                + "; guestCookie=" + guest.get("LF_AC").getAsString() + "; cc=" + line.get("mid").getAsString() + "."));
        assertEquals("/v1/auth/line", StandInServer.lastRequest("/v1/auth/line").path);
        assertFalse(UserData.getInstance().getModel().isGuest());
        assertEquals("", LCPrefUtil.getInstance().getString("_ENC_GUEST_MID_KEY", ""));
        assertEquals("", LCPrefUtil.getInstance().getString("_ENC_LF_AC_KEY", ""));
        assertEquals(1, LoginCocos2dxToApp.getAuthStatus());
    }

    @Test
    public void cookieLoginUsesTheStoredLoginOrAnswers401() {
        saveLanguage("en");
        // With nothing stored, cookie login answers a bare 401.
        assertEquals("{\"resCode\":401}", cookieLogin().toString());

        String guestId = termsLogin("CALLER_LOGIN_GUEST", "Agree").get("id").getAsString();
        // Counting requests first picks out the one that this cookie login sent.
        int requests = StandInServer.requests().size();
        JsonObject again = cookieLogin();
        assertEquals(200, again.get("resCode").getAsInt());
        assertEquals(guestId, again.get("id").getAsString());
        assertEquals("/v1/auth/guest/cookie", StandInServer.requests().get(requests).path);

        termsLogin("CALLER_LOGIN_SIGNUP", "Agree");
        assertEquals(200, cookieLogin().get("resCode").getAsInt());
        // lastRequest matches by prefix here; after a signup, cookie login goes to the line path.
        assertEquals("/v1/auth/line/cookie", StandInServer.lastRequest("/v1/auth/").path);
    }

    @Test
    public void logoutAnswers200AndForgetsTheLogin() {
        saveLanguage("en");
        termsLogin("CALLER_LOGIN_GUEST", "Agree");
        List<Reply> replies = Device.request("LOGIN", "CALLER_LOGIN_LOGOUT", "{}");
        // Logout replies with flag 1, like the other login jobs.
        assertEquals("{\"resCode\":200}", replies.get(0).json);
        assertEquals(1, replies.get(0).flag);
        assertEquals(0, LoginCocos2dxToApp.getAuthStatus());
    }

    @Test
    public void blockedUserGetsTheBlockDialogAndCustomerCenter() {
        saveLanguage("en");
        termsLogin("CALLER_LOGIN_GUEST", "Agree");
        // x-block makes the server report a blocked user: login answers 401 with Block User!, and
        // a dialog with the block title appears.
        saveLanguage("x-block");
        assertEquals("{\"result\":false,\"error\":\"Block User!\",\"resCode\":401}", cookieLogin().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String title = Device.top().getString(LANCustomerCenter.getInstance().getBlockTitleId());
        assertTrue(Device.screen(), Device.screen().contains(title));

        // The dialog's customer-center button opens the notice board on the help category.
        Device.tap(Device.top().getString(LANCustomerCenter.getInstance().getBlockToCustomerCenterBtnTitleId()));
        assertEquals("help", Device.top().getIntent().getStringExtra(NoticeBoardActivity.EXTRA_CATEGORY));
    }

    @Test
    public void serverErrorsAndNetworkFailuresMapToResCodes() {
        saveLanguage("en");
        termsLogin("CALLER_LOGIN_GUEST", "Agree");
        // HTTP 400 is echoed as both errorCode and resCode; error 0, x-drop and x-page all give a
        // bare 401, error 7 adds errCode, and no active network gives 10000.
        saveLanguage("x-http-400");
        assertEquals("{\"errorCode\":400,\"resCode\":400}", cookieLogin().toString());
        saveLanguage("x-error-0");
        assertEquals("{\"resCode\":401}", cookieLogin().toString());
        saveLanguage("x-error-7");
        assertEquals("{\"resCode\":401,\"errCode\":7}", cookieLogin().toString());
        saveLanguage("x-drop");
        assertEquals("{\"resCode\":401}", cookieLogin().toString());
        saveLanguage("x-page");
        assertEquals("{\"resCode\":401}", cookieLogin().toString());
        ConnectivityManager cm = (ConnectivityManager) Device.top().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("{\"resCode\":10000}", cookieLogin().toString());
    }
}
