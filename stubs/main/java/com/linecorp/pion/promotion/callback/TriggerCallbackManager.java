/*
 * Stand-in for the LINE promotion SDK's TriggerCallbackManager: keeps trigger callbacks under int
 * keys so that a webview started by an intent can find its callback.
 */
package com.linecorp.pion.promotion.callback;

import android.util.SparseArray;

public final class TriggerCallbackManager {

    private static final TriggerCallbackManager INSTANCE = new TriggerCallbackManager();

    private final SparseArray<TriggerCallback> callbacks = new SparseArray<TriggerCallback>();
    private int nextKey = 1;

    public static TriggerCallbackManager getInstance() {
        return INSTANCE;
    }

    public synchronized int put(TriggerCallback callback) {
        int key = nextKey++;
        callbacks.put(key, callback);
        return key;
    }

    public synchronized TriggerCallback get(int key) {
        return callbacks.get(key);
    }
}
