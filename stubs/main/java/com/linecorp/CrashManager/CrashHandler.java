/*
 * Stand-in for LINE's crash report library: it logs the lifecycle events it is sent.
 */
package com.linecorp.CrashManager;

import android.content.Context;
import android.util.Log;

public class CrashHandler {

    private static final String TAG = "CrashHandler";

    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static void sendEventOnResume() {
        Log.d(TAG, "resume");
    }

    public static void sendEventOnStop() {
        Log.d(TAG, "stop");
    }

    public static void sendEventOnFocusChanged(boolean hasFocus) {
        Log.d(TAG, "focus " + hasFocus);
    }
}
