package org.cocos2dx.lib.linecocos.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.cocos2dx.lib.linecocos.utils.LogObjects;

/**
 * Receives what PushController broadcasts to running activities (added through
 * PushController.addPushReceiver): a registered push token or a pushed message.
 */
public class OnlinePushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PushController.INTENT_ACTION_DEVICE_REGISTERED.equals(intent.getAction())) {
            LogObjects.PUSH_LOG.debug("push registered. token : "
                    + intent.getStringExtra(PushController.INTENT_PARAM_PUSH_TOKEN));
        } else if (PushController.INTENT_ACTION_PUSH_RECEIVE.equals(intent.getAction())) {
            LogObjects.PUSH_LOG.debug("push received : "
                    + intent.getStringExtra(PushController.INTENT_PARAM_PUSH_DATA));
        }
    }
}
