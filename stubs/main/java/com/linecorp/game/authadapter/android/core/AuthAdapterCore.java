/*
 * Stand-in for the LINE game SDK's AuthAdapterCore: keeps the signed-in account in the app's
 * preferences. State: 0 nothing stored, 1 a LINE account, 2 a guest account.
 */
package com.linecorp.game.authadapter.android.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.linecorp.game.authadapter.android.domain.AuthInfo;

import java.security.MessageDigest;
import java.util.Date;

public class AuthAdapterCore {

    private static AuthAdapterCore sInstance;

    private final SharedPreferences mPref;

    private AuthAdapterCore(Context context) {
        mPref = context.getApplicationContext().getSharedPreferences("auth_adapter", Context.MODE_PRIVATE);
    }

    public static void createInstance(Context context, String appId, String countryCode, String languageCode, String logLevel) {
        sInstance = new AuthAdapterCore(context);
    }

    public static AuthAdapterCore getInstance() {
        return sInstance;
    }

    /** A guest account. */
    public void setAuthInfo(AuthInfo info) {
        store(2, info.getMid(), info.getAccessToken(), info.getRefreshToken(), info.getExpiresDate());
    }

    /** A LINE account. */
    public void setAuthInfo(String mid, String accessToken, String refreshToken, Date expires) {
        store(1, mid, accessToken, refreshToken, expires);
    }

    private void store(int state, String mid, String accessToken, String refreshToken, Date expires) {
        mPref.edit().putInt("state", state).putString("mid", mid).putString("accessToken", accessToken)
                .putString("refreshToken", refreshToken).putLong("expires", expires.getTime()).commit();
    }

    public int getAuthorizationState() {
        return mPref.getInt("state", 0);
    }

    public String getMID() {
        return mPref.getString("mid", null);
    }

    public String getAccessToken() {
        return mPref.getString("accessToken", null);
    }

    /** True once the stored token has expired. */
    public boolean checkExpiresDate() {
        return System.currentTimeMillis() >= mPref.getLong("expires", 0);
    }

    public void resetStoredAuthInfo() {
        mPref.edit().clear().commit();
    }

    /** The account's verify info for an app: hex SHA-256 of app id, mid and token. */
    public String getEncryptVerifyInfo(String appId) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((appId + ":" + getMID() + ":" + getAccessToken()).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** This stand-in has nothing to tell a listener. */
    public void setAuthAdapterCoreListener(AuthAdapterCoreListener listener) {
    }
}
