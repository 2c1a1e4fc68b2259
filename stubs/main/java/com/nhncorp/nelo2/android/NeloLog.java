/*
 * Stand-in for the Nelo2 log service client: logs locally what it would send.
 */
package com.nhncorp.nelo2.android;

import android.util.Log;

/**
 * Only writes each entry to logcat; the real Nelo2 client sends logs to its server.
 */
public class NeloLog {

    private static final String TAG = "Nelo2";

    public static void setUserID(String userId) {
        Log.i(TAG, "user " + userId);
    }

    public static void info(String code, String message, String location) {
        Log.i(TAG, code + " " + message + " @" + location);
    }

    public static void warn(String code, String message, String location) {
        Log.w(TAG, code + " " + message + " @" + location);
    }

    public static void error(String code, String message, String location) {
        Log.e(TAG, code + " " + message + " @" + location);
    }
}
