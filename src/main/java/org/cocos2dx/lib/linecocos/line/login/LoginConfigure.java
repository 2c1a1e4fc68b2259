/*
 * Coordinates LINE and guest login on top of the shared AuthAdapterCore. Construction creates that
 * core with the app id and the default locale's country and language. initializeLogin must then
 * run once to create the guest and LINE configurators that login, logout and the per-type methods
 * delegate to. login and logout branch on the core's authorization state (1 LINE, 2 guest), and
 * every result, including asynchronous ones from the SDK listeners, is reported through
 * onLoginAsyncComplete with a RETURN_ code.
 */
package org.cocos2dx.lib.linecocos.line.login;

import android.app.Activity;
import android.content.Context;

import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.authadapter.android.core.AuthAdapterCoreListener;
import com.linecorp.game.guestlogin.android.core.GuestLoginAuthListener;
import com.linecorp.game.guestlogin.android.domain.GuestAuth;

import java.util.Date;
import java.util.Locale;

import jp.line.android.sdk.LineSdkContext;
import jp.line.android.sdk.login.LineLoginFuture;
import jp.line.android.sdk.login.LineLoginFutureListener;
import jp.naver.common.android.notice.util.LanguageUtil;

import org.cocos2dx.lib.linecocos.line.LineAuthAPI;
import org.cocos2dx.lib.linecocos.line.login.guest.GuestConfigure;
import org.cocos2dx.lib.linecocos.line.login.line.LineConfigure;

public class LoginConfigure {
    public static final String TAG = "LoginConfigure";

    /**
     * ログイン成功
     */
    public static final int RETURN_SUCCESS = 0;

    /**
     * ログイン失敗
     */
    public static final int RETURN_FAIL = -1;

    /**
     * ログインキャンセル
     */
    public static final int RETURN_CANCEL = -2;

    /**
     * Guards initializeLogin so the configurators and their listeners are created only once per
     * instance.
     */
    private boolean isInitializedLogin = false;
    private final LineSdkContext lineSdkContext;
    private final String logLevel;
    private final Context context;
    /**
     * Null after the three-argument constructor and used without a null check, so it has to be set
     * before any login or logout reports a result.
     */
    private LoginConfigureListener loginConfigureListener;
    private GuestConfigure guestConfigure;
    private LineConfigure lineConfigure;
    private AuthAdapterCore authAdapterCore;

    public LoginConfigure(final Context context, final LineSdkContext lineSdkContext, final String logLevel){
        this.context = context;
        this.lineSdkContext = lineSdkContext;
        this.logLevel = logLevel;
        initAuthAdapterCore(logLevel);
    }

    public LoginConfigure(final Context context, final LineSdkContext lineSdkContext,
                          final String logLevel, final LoginConfigureListener loginConfigureListener){
        this.context = context;
        this.lineSdkContext = lineSdkContext;
        this.logLevel = logLevel;
        this.loginConfigureListener = loginConfigureListener;
        initAuthAdapterCore(logLevel);
    }

    public void setLoginConfigureListener(final LoginConfigureListener loginConfigureListener) {
        this.loginConfigureListener = loginConfigureListener;
    }

    public void initializeLogin() {
        // Until this runs, guestConfigure and lineConfigure are null, so login, logout and the
        // per-type calls all depend on it having run first.
        if (!isInitializedLogin) {
            initGuestLogin(authAdapterCore);
            initLineSDK(authAdapterCore);
            isInitializedLogin = true;
        }
    }

    /**
     * Country and language codes are both read from Locale.getDefault when the configurator is
     * constructed.
     */
    private void initAuthAdapterCore(String logLevel){
        //	ユーザステータスを含めたユーザ情報を管理するクラスを生成
        AuthAdapterCore.createInstance(context,
                LineAuthAPI.getInstance().getAppId(), LanguageUtil.getCountryCode(Locale.getDefault()), LanguageUtil.getLanguageCode(Locale.getDefault()), logLevel);

        //	AuthAdapterCore インスタンスを保持
        authAdapterCore = AuthAdapterCore.getInstance();
    }

    private void initGuestLogin(final AuthAdapterCore authAdapterCore) {
        //	ゲストログインの初期化(ログの表示レベル、ログイン結果のリスナーを指定)
        guestConfigure = new GuestConfigure(context, logLevel, new GuestLoginAuthListener() {
            @Override
            public void onAuthAsyncComplete(int resultCode, String message, GuestAuth guestInfo) {
                // Any non-zero result code counts as failure; the SDK message is appended to the
                // text and no verify info is passed.
                if (resultCode != 0) {
                    // In every callback, the third argument is true for LINE and false for guest.
                    // The fourth is true for login results and false for logout results. The fifth
                    // carries verify info only on a successful login.
                    loginConfigureListener.onLoginAsyncComplete(RETURN_FAIL, "Guest Login Fail." + message, false, true, "");
                } else {
                    // The guest auth is stored first, because the verify info and the mid read
                    // next come from the core's stored state.
                    authAdapterCore.setAuthInfo(GuestConfigure.parseLineAuthInfo(guestInfo));
                    // The guest path encrypts with a fixed literal key, while the LINE paths use
                    // the app id.
                    String verifyInfo
                            = authAdapterCore.getEncryptVerifyInfo("lgrangers");
                    String text="Guest Login Success. mid:"+ authAdapterCore.getMID();
                    loginConfigureListener.onLoginAsyncComplete(RETURN_SUCCESS, text, false, true, verifyInfo);
                }

            }
        });
    }

    private void initLineSDK(final AuthAdapterCore authAdapterCore) {
        //	LINEログインの初期化
        lineConfigure = new LineConfigure(lineSdkContext.getAuthManager(), new LineLoginFutureListener() {
            @Override
            public void loginComplete(LineLoginFuture future) {
                // SUCCESS stores the LINE token and reports verify info, and CANCELED reports
                // RETURN_CANCEL; every other progress value is a failure carrying the cause's
                // message.
                switch (future.getProgress()) {
                    case SUCCESS:
                        // The expire value goes to Date(long), which reads it as milliseconds
                        // since the epoch.
                        authAdapterCore.setAuthInfo(
                                future.getAccessToken().mid,
                                future.getAccessToken().accessToken,
                                future.getAccessToken().refreshToken,
                                new Date(future.getAccessToken().expire));

                        String verifyInfo
                                = authAdapterCore.getEncryptVerifyInfo(LineAuthAPI.getInstance().getAppId());
                        String text="Line Login Success. mid:"+ authAdapterCore.getMID();
                        loginConfigureListener.onLoginAsyncComplete(RETURN_SUCCESS, text, true, true, verifyInfo);

                        break;
                    case CANCELED:
                        loginConfigureListener.onLoginAsyncComplete(RETURN_CANCEL, "Line Login cancel.", true, true, "");
                        break;
                    default:
                        String errorMessage = future.getCause().getMessage();
                        loginConfigureListener.onLoginAsyncComplete(RETURN_FAIL, "Line Login fail. errorMessage" + errorMessage, true, true, "");
                        break;
                }
            }
        });
    }

    public boolean login() {
        boolean isCalledLoginMethod = true;

        // Only states 1 and 2 start or confirm a login; any other state returns false and fires no
        // callback.
        final int state = authAdapterCore.getAuthorizationState();
        switch (state) {
            // When checkExpiresDate is true, a new LINE login starts, which needs context to be an
            // Activity; otherwise the stored token is reused and success is reported at once.
            case 1: // LINE
                //	トークンの有効期限を確認して処理
                if (authAdapterCore.checkExpiresDate()) {
                    //	アクセストークンの再取得を試みる
                    lineConfigure.login((Activity) context);
                } else {
                    String verifyInfo
                            = authAdapterCore.getEncryptVerifyInfo( LineAuthAPI.getInstance().getAppId());
                    loginConfigureListener.onLoginAsyncComplete(RETURN_SUCCESS, "Line Login Success", true, true, verifyInfo);
                }
                break;
            case 2: // guest
                //	ゲストログインを試みる
                guestConfigure.login();
                break;

            default:
                isCalledLoginMethod = false;
                break;
        }
        return isCalledLoginMethod;
    }

    /**
     * Reports the outcome for the current login type, then clears stored auth info in every case,
     * even after a failed guest logout.
     */
    public void logout() {
        int currentState = authAdapterCore.getAuthorizationState();
        switch (currentState) {
            case 1: // LINE
                lineConfigure.logout();
                loginConfigureListener.onLoginAsyncComplete(RETURN_SUCCESS, "Line Logout success.", true, false, "");
                break;
            case 2: // guest
                boolean result = guestConfigure.logout();
                if (result) {
                    loginConfigureListener.onLoginAsyncComplete(RETURN_SUCCESS, "Guest Logout success.", false, false, "");
                } else {
                    loginConfigureListener.onLoginAsyncComplete(RETURN_FAIL, "Guest Logout fail.", false, false, "");
                }
                break;

            default:
                loginConfigureListener.onLoginAsyncComplete(RETURN_SUCCESS, "Unknown Logout success.", false, false, "");
                break;
        }

        //	認証情報を削除
        authAdapterCore.resetStoredAuthInfo();
    }
    /**
     * Same branching as logout but with no callbacks; the guest logout result is ignored, and
     * stored auth info is always cleared.
     */
    public void logoutWithoutCallback() {
        int currentState = authAdapterCore.getAuthorizationState();
        switch (currentState) {
            case 1: // LINE
                lineConfigure.logout();
                break;
            case 2: // guest
                guestConfigure.logout();
                break;
            default:
                break;
        }

        //	認証情報を削除
        authAdapterCore.resetStoredAuthInfo();
    }

    public void lineLogin() {
        // A guest session is logged out first, which fires the guest logout callback and clears
        // stored auth before the LINE login starts.
        if (authAdapterCore.getAuthorizationState() == 2) {
            guestLogout();
        }
        lineConfigure.login((Activity) context);
    }

    public void guestLogin() {
        guestConfigure.login();
    }

    /**
     * Does not check the current state; it always reports LINE logout success and clears stored
     * auth.
     */
    public void lineLogout() {
        lineConfigure.logout();
        loginConfigureListener.onLoginAsyncComplete(RETURN_SUCCESS, "Line Logout success.", true, false, "");
        //	認証情報を削除
        authAdapterCore.resetStoredAuthInfo();
    }

    /**
     * Reports the boolean result of guestConfigure.logout and clears stored auth either way.
     */
    public void guestLogout() {
        boolean result = guestConfigure.logout();
        if (result) {
            loginConfigureListener.onLoginAsyncComplete(RETURN_SUCCESS, "Guest Logout success.", false, false, "");
        } else {
            loginConfigureListener.onLoginAsyncComplete(RETURN_FAIL, "Guest Logout fail.", false, false, "");
        }

        //	認証情報を削除
        authAdapterCore.resetStoredAuthInfo();
    }

    /**
     * True only when the authorization state is 0.
     */
    @Deprecated
    public boolean isNeedShowWelcomeView() {
        boolean isNeed = false;
        int currentState = authAdapterCore.getAuthorizationState();
        if (currentState == 0) {
            isNeed = true;
        }
        return isNeed;
    }

    public int getLoginState() {
        return authAdapterCore.getAuthorizationState();
    }

    /**
     * Returns the encrypted verify info keyed by the app id, the same kind of value a successful
     * LINE login reports.
     */
    public String getEncryptedInfo() {
        return authAdapterCore.getEncryptVerifyInfo(LineAuthAPI.getInstance().getAppId());
    }

    public AuthAdapterCore getAuthAdapterCore() {
        return authAdapterCore;
    }

    public void setAuthAdapterCoreListener(AuthAdapterCoreListener l) {
        authAdapterCore.setAuthAdapterCoreListener(l);
    }
}
