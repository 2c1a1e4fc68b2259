/*
 * Stand-in for the LINE SDK's LineAuthManager. No network sign-in: login signs in this device's
 * LINE user (a mid kept in the app's preferences) at once and issues a new token, valid for 30
 * days. A token names its account ("<mid>.<random>") so the stand-in server can tell the mid.
 */
package jp.line.android.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import jp.line.android.sdk.model.AccessToken;

public class LineAuthManager {

    private static final long TOKEN_LIFETIME = 30L * 24 * 60 * 60 * 1000;

    public LineLoginFuture login(Activity activity) {
        SharedPreferences pref = activity.getApplicationContext().getSharedPreferences("line_sdk", Context.MODE_PRIVATE);
        String mid = pref.getString("mid", null);
        if (mid == null) {
            mid = "u" + random();
            pref.edit().putString("mid", mid).commit();
        }
        final AccessToken token = new AccessToken(mid, mid + "." + random(), random(),
                System.currentTimeMillis() + TOKEN_LIFETIME);
        final LineLoginFuture future = new LineLoginFuture();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                future.complete(LineLoginFuture.ProgressOfLogin.SUCCESS, token, null);
            }
        });
        return future;
    }

    /** Nothing to forget: the tokens are kept by the app's auth adapter, not here. */
    public void logout() {
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
