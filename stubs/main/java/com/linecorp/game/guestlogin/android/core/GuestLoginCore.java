/*
 * Stand-in for the LINE game SDK's GuestLoginCore. No network sign-in: the first login issues
 * this device a guest account (a mid kept in the app's preferences), each login a new token,
 * valid for 30 days, told to the listener on the main looper. A token names its account
 * ("<mid>.<random>") so the stand-in server can tell the mid.
 */
package com.linecorp.game.guestlogin.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.linecorp.game.guestlogin.android.domain.GuestAuth;

import java.util.Date;
import java.util.UUID;

public class GuestLoginCore {

    private static final long TOKEN_LIFETIME = 30L * 24 * 60 * 60 * 1000;

    private static GuestLoginCore sInstance;

    private final SharedPreferences mPref;
    private GuestLoginAuthListener mListener;

    private GuestLoginCore(Context context) {
        mPref = context.getApplicationContext().getSharedPreferences("guest_login", Context.MODE_PRIVATE);
    }

    /** The fifth argument is the log level. */
    public static void createInstance(Context context, String appId, String serverUrl, int timeout, String logLevel) {
        sInstance = new GuestLoginCore(context);
    }

    public static GuestLoginCore getInstance() {
        return sInstance;
    }

    public void setGuestLoginAuthListenerInstance(GuestLoginAuthListener listener) {
        mListener = listener;
    }

    public void executeGuestLoginAuth() {
        String mid = mPref.getString("mid", null);
        if (mid == null) {
            mid = "g" + random();
            mPref.edit().putString("mid", mid).commit();
        }
        final GuestAuth auth = new GuestAuth(mid, mid + "." + random(), random(),
                new Date(System.currentTimeMillis() + TOKEN_LIFETIME));
        final GuestLoginAuthListener listener = mListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthAsyncComplete(0, "success", auth);
            }
        });
    }

    /** Forgets the guest account. */
    public boolean resetStoredData() {
        return mPref.edit().clear().commit();
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
