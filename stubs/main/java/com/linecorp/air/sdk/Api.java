/*
 * Stand-in for the LINE AIR SDK's Api: records the app's lifecycle reports in order.
 */
package com.linecorp.air.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Api {

    private static final List<String> CALLS = new ArrayList<String>();

    private Api() {
    }

    public static void AirActive() {
        record("AirActive");
    }

    public static void AirInactive() {
        record("AirInactive");
    }

    public static void AirForeground() {
        record("AirForeground");
    }

    public static void AirBackground() {
        record("AirBackground");
    }

    /** The reports so far, oldest first. */
    public static synchronized List<String> calls() {
        return new ArrayList<String>(CALLS);
    }

    private static synchronized void record(String call) {
        CALLS.add(call);
        Log.d("AirApi", call);
    }
}
