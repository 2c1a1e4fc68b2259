/*
 * Bridges login requests from the cocos2dx side to the login SDK and the auth server, and answers
 * each one through AppToCocos2dx.nativeResponse. initWithActivity must run first, because the
 * CALLER_ methods rely on loginConfigure and showTermsOfUse needs mActivity. Signup and guest
 * requests go through TermsOfUseActivity, whose result comes back through termsOfUseSuccess or
 * termsOfUseCancel; cookie and logout requests call the SDK directly. The SDK result arrives in
 * loginConfigureListener, which builds the auth URL and cookie and calls getAccessToken;
 * postLoadSuccessProcess then turns the server reply into resCode JSON and starts services. The
 * static fields mReturnKey and mIsCookieLogin carry one pending request between these calls.
 */
package org.cocos2dx.lib.linecocos.cocos2dx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.nhncorp.nelo2.android.NeloLog;

import java.util.ArrayList;

import jp.line.android.sdk.LineSdkContext;
import jp.line.android.sdk.LineSdkContextManager;
import jp.naver.android.commons.lang.StringUtils;
import jp.naver.android.commons.net.HttpClientHelper;
import jp.naver.common.android.notice.LineNoticeConfig;
import jp.naver.common.android.notice.model.CSFormData;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicHeader;
import org.cocos2dx.lib.linecocos.HostUrl;
import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.VungleListener;
import org.cocos2dx.lib.linecocos.activity.LineCocos2dxActivity;
import org.cocos2dx.lib.linecocos.activity.modules.GrowthyModule;
import org.cocos2dx.lib.linecocos.cocos2dx.handler.ForceExitListener;
import org.cocos2dx.lib.linecocos.cocos2dx.model.Cocos2dxRequestData;
import org.cocos2dx.lib.linecocos.cocos2dx.model.UserData;
import org.cocos2dx.lib.linecocos.http.HttpLoaderAsync;
import org.cocos2dx.lib.linecocos.http.HttpRequestFactory;
import org.cocos2dx.lib.linecocos.http.LineCocosCookie;
import org.cocos2dx.lib.linecocos.http.exception.NetworkDisableException;
import org.cocos2dx.lib.linecocos.http.listener.HttpListener;
import org.cocos2dx.lib.linecocos.http.model.HttpResultModel;
import org.cocos2dx.lib.linecocos.line.LineAuthAPI;
import org.cocos2dx.lib.linecocos.line.login.LoginConfigure;
import org.cocos2dx.lib.linecocos.line.login.LoginConfigureListener;
import org.cocos2dx.lib.linecocos.push.OfflinePushManager;
import org.cocos2dx.lib.linecocos.push.PushController;
import org.cocos2dx.lib.linecocos.utils.DeviceUUIDUtil;
import org.cocos2dx.lib.linecocos.utils.LCPrefUtil;
import org.cocos2dx.lib.linecocos.utils.LanguageUtil;
import org.cocos2dx.lib.linecocos.utils.LogObjects;
import org.cocos2dx.lib.linecocos.utils.NationUtil;
import org.cocos2dx.lib.linecocos.utils.SimpleCrypto;
import org.cocos2dx.lib.linecocos.view.TermsOfUseActivity;

public class LoginCocos2dxToApp {
    private static final String GUEST_LOGIN_PARAM = "guestLogin";

    private static final String LOGIN_PARAM = "login";

    private static final String USER_NATION_CODE = "userNationCode";

    private static final String RES_CODE = "resCode";

    private static final String LOGIN_LINE_ID_NAME = "mid";

    /**
     * Null until initWithActivity runs; getAuthStatus checks for this and returns -1.
     */
    private static LoginConfigure loginConfigure;

    private static LineSdkContext lineSdkContext;

    private static Activity mActivity;

    /**
     * Return key of the request in flight. A new call overwrites it, and it is reset to empty at
     * the end of the listener callback, in termsOfUseCancel and after a failed cookie login.
     */
    private static String mReturnKey = "";

    private static ForceExitListener mForceExitListener;

    /**
     * Set only by CALLER_LOGIN_COOKIE. The listener reads it to choose the cookie-login URLs and
     * clears it after each callback.
     */
    private static boolean mIsCookieLogin = false;

    /**
     * Stores the activity and exit listener, builds and initializes LoginConfigure on the SDK
     * context, and registers loginConfigureListener so that later login results reach this class.
     */
    public static void initWithActivity(Activity activity, ForceExitListener forceExitListener) {
        mActivity = activity;
        mForceExitListener = forceExitListener;

        lineSdkContext = LineSdkContextManager.getSdkContext() ;
        loginConfigure = new LoginConfigure(mActivity, lineSdkContext, "NONE") ;
        loginConfigure.initializeLogin() ;

        loginConfigure.setLoginConfigureListener(loginConfigureListener);
    }

    public static void CALLER_LOGIN_SIGNUP(String returnKey, String jsonObject){
        mReturnKey = returnKey;
        showTermsOfUse(new Cocos2dxRequestData(returnKey, LOGIN_PARAM));
    }

    public static void CALLER_LOGIN_COOKIE(String returnKey, String jsonObject) {
        mReturnKey = returnKey;
        mIsCookieLogin = true;
        // A false return from login() means no attempt started, so the caller gets 401 at once and
        // the pending state is cleared. On true, the answer comes later through
        // loginConfigureListener.
        if (!loginConfigure.login()) {
            JsonObject returnObj = new JsonObject();
            returnObj.addProperty(RES_CODE, 401);

            AppToCocos2dx.nativeResponse(mReturnKey, returnObj.toString(), AppToCocos2dx.LC_API_RESPONSE);
            mReturnKey = "";
            mIsCookieLogin = false;
        }
    }

    public static void CALLER_LOGIN_GUEST(String returnKey, String jsonObject) {
        mReturnKey =  returnKey;
        showTermsOfUse(new Cocos2dxRequestData(returnKey, GUEST_LOGIN_PARAM));
    }

    /**
     * No answer is sent here; it is sent from loginConfigureListener when the SDK reports the
     * result.
     */
    public static void CALLER_LOGIN_LOGOUT(String returnKey, String jsonObject) {
        mReturnKey = returnKey;
        loginConfigure.logout();
    }

    /**
     * Logs out first without firing loginConfigureListener, so no logout answer is sent. It then
     * opens TermsOfUseActivity with the request key and value as extras, and the activity result
     * carries them back to termsOfUseSuccess or termsOfUseCancel. Nothing happens if no activity
     * was set.
     */
    private static void showTermsOfUse(Cocos2dxRequestData requestData) {
        if (mActivity != null) {
            loginConfigure.logoutWithoutCallback() ;
            Intent intent = new Intent(mActivity, TermsOfUseActivity.class);
            intent.putExtra(LineCocos2dxActivity.INTENT_COCOS2DX_KEY,  requestData.getKey());
            intent.putExtra(LineCocos2dxActivity.INTENT_COCOS2DX_VALUE,  requestData.getValue());
            mActivity.startActivityForResult(intent, LineCocos2dxActivity.RESULT_CODE_TERMS_OF_USE);
            // Passing 0 and 0 turns off the transition animation.
            mActivity.overridePendingTransition(0, 0);
        }
    }

    /**
     * The value set by the CALLER_ method chooses the SDK flow: "guestLogin" starts guest login,
     * and any other value starts the line login. Either result returns through
     * loginConfigureListener.
     */
    public static void termsOfUseSuccess(Cocos2dxRequestData requestData) {
        if (requestData.getValue().equals(GUEST_LOGIN_PARAM)) {
            loginConfigure.guestLogin();
        } else {
            loginConfigure.lineLogin();
        }
    }

    public static void termsOfUseCancel(Cocos2dxRequestData requestData) {
        String errJsonStr ;
        // Gives code 10010 ("a2a canceled") when both key and value are blank, and 20001 ("terms
        // failed") otherwise.
        if (StringUtils.isBlank(requestData.getKey()) && StringUtils.isBlank(requestData.getValue())) {
            errJsonStr = NativeJsonResponseGenerator.getErrJsonString("a2a canceled", 10010);
        } else {
            errJsonStr = NativeJsonResponseGenerator.getErrJsonString("terms failed", 20001);
        }

        // Answers under mReturnKey rather than under the request's own key.
        AppToCocos2dx.nativeResponse(mReturnKey, errJsonStr, AppToCocos2dx.LC_API_RESPONSE);
        mReturnKey = "";
    }

    /**
     * Handles the login SDK result.
     *
     * errorCode 0, isLogin = true  : log in to the auth server (guest or LINE account).
     * errorCode 0, isLogin = false : logged out, stop services and answer 200.
     * errorCode -1                 : answer 401.
     * errorCode -2                 : answer 20001.
     */
    private static LoginConfigureListener loginConfigureListener = new LoginConfigureListener() {
        @Override
        public void onLoginAsyncComplete(int errorCode, String errorMsg, boolean isLineFlow,
                                         boolean isLogin, String cookieSeed) {

            // deviceUUID is the key passed to every SimpleCrypto encrypt and decrypt call in this
            // callback.
            String deviceUUID = DeviceUUIDUtil.getInstance().getDeviceUUID();

            if (errorCode == 0 && isLogin == true) {
                if (isLineFlow == false) {
                    // guest login with the stored encrypted access cookie, if any
                    String lineEncCookie = LCPrefUtil.getInstance().getString("_ENC_LF_AC_KEY", "");
                    // If decryption fails, lineEncCookie keeps the stored text and the failure is
                    // only printed.
                    try {
                        lineEncCookie = SimpleCrypto.decrypt(deviceUUID, lineEncCookie);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String authUrl = "";
                    // Uses the guest cookie-login URL when this is a cookie login or the stored
                    // cookie is not blank, and the plain guest auth URL otherwise.
                    if (mIsCookieLogin || !StringUtils.isBlank(lineEncCookie)) {
                        authUrl = HostUrl.getGuestCookieLoginUrl();
                    } else {
                        authUrl = HostUrl.getGuestAuthUrl();
                    }

                    String headerCookie = LineCocosCookie.getInstance().getGuestCookieStr(
                            loginConfigure.getAuthAdapterCore().getAccessToken(), cookieSeed, lineEncCookie);

                    // the guest mid is stored encrypted with the device UUID
                    String guestMid = loginConfigure.getAuthAdapterCore().getMID();
                    // If encryption throws, the unencrypted mid is what gets stored below.
                    try {
                        guestMid = SimpleCrypto.encrypt(deviceUUID, guestMid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Stored here so that a later line-flow login can send it in the signup
                    // cookie.
                    LCPrefUtil.getInstance().putString("_ENC_GUEST_MID_KEY", guestMid);
                    // The request data captures mReturnKey now, because the field is cleared at
                    // the end of this callback while the HTTP call is still pending.
                    Cocos2dxRequestData requestData = new Cocos2dxRequestData(mReturnKey, GUEST_LOGIN_PARAM);
                    getAccessToken(authUrl, headerCookie, requestData);

                } else {
                    String guestMid = LCPrefUtil.getInstance().getString("_ENC_GUEST_MID_KEY", "");
                    String lineEncCookie = LCPrefUtil.getInstance().getString("_ENC_LF_AC_KEY", "");
                    // Both values are decrypted in one try, and the mid is replaced only after
                    // both calls return.
                    try {
                        String decryptedMid = SimpleCrypto.decrypt(deviceUUID, guestMid);
                        lineEncCookie = SimpleCrypto.decrypt(deviceUUID, lineEncCookie);
                        guestMid = decryptedMid;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String authUrl = "";
                    // The line cookie-login URL is used only when no guest mid is stored and this
                    // is a cookie login. Every other case uses the line auth URL; for example, a
                    // stored guest mid with a cookie login still goes to the auth URL.
                    if (StringUtils.isBlank(guestMid)) {
                        authUrl = HostUrl.getLineAuthUrl();
                        if (mIsCookieLogin) {
                            authUrl = HostUrl.getLineCookieLoginUrl();
                        }
                    } else {
                        authUrl = HostUrl.getLineAuthUrl();
                    }

                    // The signup cookie carries the guest mid and the stored cookie, if any,
                    // alongside the SDK access token.
                    String headerCookie = LineCocosCookie.getInstance().getSignupCookieStr(
                            loginConfigure.getAuthAdapterCore().getAccessToken(), guestMid, lineEncCookie);

                    Cocos2dxRequestData requestData = new Cocos2dxRequestData(mReturnKey, LOGIN_PARAM);
                    getAccessToken(authUrl, headerCookie, requestData);
                }

            } else if (errorCode == 0 && isLogin == false) {

                // Failures while stopping services are logged so that the 200 answer is still
                // sent.
                try {
                    stopServicesAfterLogout();
                } catch (Exception e) {
                    LogObjects.MAIN_LOG.error(e);
                }

                JsonObject returnObj = new JsonObject();
                returnObj.addProperty(RES_CODE, 200);
                AppToCocos2dx.nativeResponse(mReturnKey, returnObj.toString(), AppToCocos2dx.LC_API_RESPONSE);
            }

            // Checked apart from the branches above, so a code other than 0, -1 or -2 sends no
            // answer.
            if (errorCode == -1) {
                JsonObject returnObj = new JsonObject();
                returnObj.addProperty(RES_CODE, 401);
                AppToCocos2dx.nativeResponse(mReturnKey, returnObj.toString(), AppToCocos2dx.LC_API_RESPONSE);
            } else if (errorCode == -2) {
                JsonObject returnObj = new JsonObject();
                returnObj.addProperty(RES_CODE, 20001);
                AppToCocos2dx.nativeResponse(mReturnKey, returnObj.toString(), AppToCocos2dx.LC_API_RESPONSE);
            }

            // Reached on every path, so each SDK callback ends the pending request even when no
            // answer was sent.
            mReturnKey = "";
            mIsCookieLogin = false;
        }
    };

    /**
     * Requests the auth URL with the login cookie, started from the main thread.
     ***********************************************************************************************/
    private static void getAccessToken(final String authUrl, final String cookieStr, final Cocos2dxRequestData requestData) {
        // Builds the request on the main looper with five headers: the cookie, the SIM nation
        // code, the saved language, the cached user agent and the market id. It hands the request
        // to HttpLoaderAsync, which passes success and failure to postLoadSuccessProcess and
        // postLoadFailureProcess with the same requestData.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<Header> headers = new ArrayList<Header>();
                headers.add(new BasicHeader("Cookie", cookieStr));
                headers.add(new BasicHeader("Nation-Code", NationUtil.getSimNationCodeOrEmptyString()));
                headers.add(new BasicHeader("Accept-Language", LanguageUtil.getLanguageUseSavedLang(LineCocosApplication.getContext())));
                headers.add(new BasicHeader("User-Agent", HttpClientHelper.getCachedUserAgent(LineCocosApplication.getContext(), LineAuthAPI.getInstance().getAppId())));
                headers.add(new BasicHeader("marketId", LineCocosApplication.getInstance().getMarketId()));

                HttpGet httpGet = HttpRequestFactory.createHttpGet(authUrl, headers);
                HttpLoaderAsync httpLoaderAsync = new HttpLoaderAsync(httpGet, new HttpListener() {
                    @Override
                    public void onHttpLoadSuccess(HttpResultModel result) {
                        postLoadSuccessProcess(result, requestData);
                    }

                    @Override
                    public void onHttpLoadFailure(Exception e) {
                        postLoadFailureProcess(e, requestData);
                    }
                }, false);
                httpLoaderAsync.execute();
            }
        });
    }

    /**
     * Turns the auth reply into the JSON sent to cocos2dx under the request's key, and on success
     * stores the user and starts services.
     */
    private static void postLoadSuccessProcess(HttpResultModel result, Cocos2dxRequestData requestData) {
        // A request that needs no response is dropped here with no answer and no state change.
        if (!requestData.isRequireResponse()) {
            return;
        }

        JsonParser parser = new JsonParser();
        JsonObject returnObj = new JsonObject();
        JsonObject allJsonObject = null;
        boolean isGuestLogin = requestData.getValue().equals(GUEST_LOGIN_PARAM);

        String jsonStr = result.getResponseToString();
        if (!StringUtils.isEmpty(jsonStr)) {
            try {
                JsonElement allJsonElement = parser.parse(jsonStr);
                if (allJsonElement != null && allJsonElement.isJsonObject()) {
                    allJsonObject = allJsonElement.getAsJsonObject();
                }
            } catch (JsonParseException e) {
                // not JSON, such as an error page: answered as below
            }
        }

        // An empty body, or one that is not a JSON object, gives 401.
        if (allJsonObject == null) {
            returnObj.addProperty(RES_CODE, 401);
            AppToCocos2dx.nativeResponse(requestData.getKey(), returnObj.toString(), AppToCocos2dx.LC_API_RESPONSE);
            return;
        }

        // The HTTP status is read here but only checked once the body has parsed as an object.
        int authResult = result.getResCode();
        int errorCode = 0;
        if (allJsonObject.has("errorCode")) {
            errorCode = allJsonObject.get("errorCode").getAsInt();
        }

        // For 400, 407 and 512, the server's whole body is passed through with the status added as
        // resCode, before any check for result.
        if (authResult == 400 || authResult == 407 || authResult == 512) {
            allJsonObject.addProperty(RES_CODE, authResult);
            AppToCocos2dx.nativeResponse(requestData.getKey(), allJsonObject.toString(), AppToCocos2dx.LC_API_RESPONSE);
            return;
        }

        // A body without result gives 401, plus the server's errorCode as errCode when it is
        // non-zero; for example, {"errorCode":3} gives {"resCode":401,"errCode":3}.
        if (!allJsonObject.has("result")) {
            returnObj.addProperty(RES_CODE, 401);
            if (errorCode  != 0) {
                returnObj.addProperty("errCode", errorCode);
            }
            AppToCocos2dx.nativeResponse(requestData.getKey(), returnObj.toString(), AppToCocos2dx.LC_API_RESPONSE);
            return;
        }

        boolean forCheckSuccess = false;
        String userId = "";
        String userMid = "";
        try {
            JsonObject resultObject = allJsonObject.getAsJsonObject("result");
            // A blocked account fires the force-exit listener (only when an activity is set) and
            // answers 401 with "Block User!". It neither stores the user nor starts services.
            if (resultObject.has("block") && resultObject.get("block").getAsBoolean()) {
                // error : block and exit.
                if (mForceExitListener != null && mActivity != null) {
                    mForceExitListener.onForceExit();
                }

                userId = resultObject.get("id").getAsString();
                LineNoticeConfig.setUserId(userId);
                String errJsonStr = NativeJsonResponseGenerator.getErrJsonString("Block User!", 401);
                AppToCocos2dx.nativeResponse(requestData.getKey(), errJsonStr, AppToCocos2dx.LC_API_RESPONSE);
                return;
            }

            // A missing mid or id throws here and lands in the catch, which answers
            // {"resCode":401}.
            userMid = resultObject.get(LOGIN_LINE_ID_NAME).getAsString();
            userId = resultObject.get("id").getAsString();

            // From here returnObj is the server's result object itself, so the catch below
            // overwrites its resCode with 401 but keeps its other fields.
            returnObj = allJsonObject.getAsJsonObject("result");
            returnObj.addProperty(RES_CODE, authResult);

            Header[] headers = result.getResHeaders();
            String nationCode = LineCocosCookie.getInstance().getHeaderByName(headers, "Nation-Code");
            if (!StringUtils.isBlank(nationCode)) {
                returnObj.addProperty(USER_NATION_CODE, nationCode);
            }

            // The access cookie from the response headers is sent to cocos2dx as LF_AC and is also
            // passed to UserData.
            String encryptAccessToken = LineCocosCookie.getInstance().getAccessCookie(result.getResHeaders());
            returnObj.addProperty("LF_AC", encryptAccessToken);

            //------------初始化当前用户------------------------------------------------
            UserData.getInstance().init(userMid, userId, isGuestLogin, encryptAccessToken);

            // A line-flow login removes the stored guest mid and cookie. A guest login stores the
            // new cookie, encrypted with the device UUID, which makes the next guest login take
            // the cookie-login URL.
            if (!isGuestLogin) {
                LCPrefUtil.getInstance().remove("_ENC_GUEST_MID_KEY");
                LCPrefUtil.getInstance().remove("_ENC_LF_AC_KEY");
            } else {
                String lineEncCookie = SimpleCrypto.encrypt(DeviceUUIDUtil.getInstance().getDeviceUUID(), encryptAccessToken);
                LCPrefUtil.getInstance().putString("_ENC_LF_AC_KEY", lineEncCookie);
            }
            forCheckSuccess = true;
        } catch (Exception e) {
            returnObj.addProperty(RES_CODE, 401);
        }

        // Failures while starting services are only logged, and the answer is sent either way.
        if (forCheckSuccess) {
            try {
                startServicesAfterLoginSuccess(userId, userMid, isGuestLogin);
            } catch (Exception e) {
                LogObjects.MAIN_LOG.debug("startServicesAfterLoginSuccess exception : " + e.getMessage());
            }
        }
        AppToCocos2dx.nativeResponse(requestData.getKey(), returnObj.toString(), AppToCocos2dx.LC_API_RESPONSE);
    }

    private static void postLoadFailureProcess(Exception e, Cocos2dxRequestData requestData) {
        // A NetworkDisableException gives 10000, and any other failure gives 401.
        if (requestData.isRequireResponse()) {
            JsonObject returnObj = new JsonObject();
            if (e instanceof NetworkDisableException) {
                returnObj.addProperty(RES_CODE, 10000);
            } else {
                returnObj.addProperty(RES_CODE,  401);
            }
            AppToCocos2dx.nativeResponse(requestData.getKey(), returnObj.toString(), AppToCocos2dx.LC_API_RESPONSE);
        }
    }

    /**
             * 统一登陆后的逻辑处理。
     */
    private static void startServicesAfterLoginSuccess(String id, String mid, boolean isGuestLogin) {
        // Sets the user id for the notice config, NeloLog and the native side, and passes the mid
        // to GrowthyModule. It then registers or unregisters offline push according to the push
        // setting, starts VungleCocos2dxToApp with the mid, and enables the CS form with the mid.
        Context context = LineCocosApplication.getContext();

        /** notice user id */
        LineNoticeConfig.setUserId(id);
        /** nelo user id */
        NeloLog.setUserID(id);
        AppToCocos2dx.nativeNeloSetUserId(id);

        /** growthy user id*/
        GrowthyModule.getInstance().setUserId(context, mid, isGuestLogin);

        if (PushController.isPushAllow()) {
            OfflinePushManager.getInstance().register(context);
        } else {
            OfflinePushManager.getInstance().unregister(context);
        }

        /** vungle*/
        VungleCocos2dxToApp.getInstance().initializeVungleSDK(mActivity, mid, new VungleListener());

        /** notice's  enableCSForm*/
        LineNoticeConfig.enableCSForm(new CSFormData(mid, null, null, null, null));
    }

    /**
     * Stops GrowthyModule and unregisters offline push only when push is allowed; unlike the login
     * path, nothing is unregistered when push is off.
     */
    private static void stopServicesAfterLogout(){
        GrowthyModule.getInstance().stopService();

        if (PushController.isPushAllow()) {
            OfflinePushManager.getInstance().unregister(LineCocosApplication.getContext());
        }
    }

    /**
     * Returns -1 before initWithActivity or when there is no auth adapter, and the adapter's
     * authorization state otherwise.
     */
    public static int getAuthStatus() {
        if (loginConfigure == null || loginConfigure.getAuthAdapterCore() == null)
            return -1;

        return loginConfigure.getAuthAdapterCore().getAuthorizationState();
    }
}
