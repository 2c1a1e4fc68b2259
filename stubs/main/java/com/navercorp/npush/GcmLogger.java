/*
 * Stand-in for the NAVER npush SDK's GcmLogger: the SDK's log switch.
 */
package com.navercorp.npush;

import android.util.Log;

public class GcmLogger {

    public static boolean DEBUG_MODE = true;

    static void debug(String message) {
        if (DEBUG_MODE) {
            Log.d("npush", message);
        }
    }
}
