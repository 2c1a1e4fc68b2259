/*
 * Stand-in for the Vungle 6 SDK's Vungle entry point. There is no ad network here: init succeeds,
 * a load makes the placement playable, and a play runs a stand-in ad to its end. Every callback
 * arrives on the main thread, as the SDK's do.
 */
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public final class Vungle {

    private static final String TAG = "VungleStandIn";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> LOADED = new HashSet<String>();
    private static volatile boolean sInitialized;

    private Vungle() {
    }

    public static void init(final String appId, Context context, final InitCallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                sInitialized = true;
                Log.d(TAG, "init " + appId);
                callback.onSuccess();
            }
        });
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                synchronized (LOADED) {
                    LOADED.add(placementId);
                }
                callback.onAdLoad(placementId);
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        synchronized (LOADED) {
            return sInitialized && LOADED.contains(placementId);
        }
    }

    public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        synchronized (LOADED) {
            LOADED.remove(placementId);
        }
        Log.d(TAG, "play " + placementId + " " + config);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onAdStart(placementId);
                callback.onAdEnd(placementId, true, false);
            }
        });
    }
}
