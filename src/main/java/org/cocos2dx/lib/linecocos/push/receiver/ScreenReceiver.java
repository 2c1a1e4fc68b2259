/*
 * Forwards only ACTION_USER_PRESENT, which the platform sends once the keyguard is dismissed, to
 * the listener fixed at construction. Any other action is ignored.
 */
package org.cocos2dx.lib.linecocos.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener when the user unlocks the screen.
 */
public class ScreenReceiver extends BroadcastReceiver {

    public interface ScreenListener {
        void onScreen();
    }

    private final ScreenListener mListener;

    public ScreenReceiver(ScreenListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            mListener.onScreen();
        }
    }
}
