/*
 * Stand-in for the LINE promotion SDK's ActivityRunnableHolder: queues webview launches and starts
 * them, in order, on the main thread.
 */
package com.linecorp.pion.promotion.data;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class ActivityRunnableHolder {

    private static final ActivityRunnableHolder INSTANCE = new ActivityRunnableHolder();

    private final List<Runnable> queued = new ArrayList<Runnable>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static ActivityRunnableHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void addRunnable(Runnable launch) {
        queued.add(launch);
    }

    public synchronized void postActivity(int callbackKey) {
        Log.d("PION_RunnableHolder", "starting " + queued.size() + " webview(s) for callback " + callbackKey);
        for (Runnable launch : queued) {
            main.post(launch);
        }
        queued.clear();
    }
}
