/*
 * Creates one instance on first use. Each call fetches the named SharedPreferences again through
 * the application context, and the platform returns its cached copy. Every write calls commit,
 * which blocks until the change is on disk; its success flag is ignored here.
 */
package org.cocos2dx.lib.linecocos.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.cocos2dx.lib.linecocos.LineCocosApplication;

/**
 * The app's one preference store, shared by the Java side and the game (setNativeUserDefault).
 */
public class LCPrefUtil {

    private static final String PREF_NAME = "LineCocosPref";

    private static LCPrefUtil mInstance;

    public static synchronized LCPrefUtil getInstance() {
        if (mInstance == null) {
            mInstance = new LCPrefUtil();
        }
        return mInstance;
    }

    private SharedPreferences pref() {
        // MODE_PRIVATE keeps the file readable only by this app.
        return LineCocosApplication.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return pref().getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return pref().getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        // commit writes to disk before returning, so the value survives if the process dies right
        // after. The cost is blocking the calling thread.
        pref().edit().putString(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        pref().edit().putBoolean(key, value).commit();
    }

    public void putInt(String key, int value) {
        pref().edit().putInt(key, value).commit();
    }

    public void remove(String key) {
        pref().edit().remove(key).commit();
    }
}
