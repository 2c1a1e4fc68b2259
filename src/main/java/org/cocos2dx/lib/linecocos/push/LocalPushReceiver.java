/*
 * Turns a fired local push alarm into a message for PushController's listeners. It copies the JSON
 * "content" into a Bundle stored on the intent under "gcm_bundle".
 */
package org.cocos2dx.lib.linecocos.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.naver.android.commons.lang.StringUtils;

import org.cocos2dx.lib.linecocos.utils.LogObjects;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, a missing or empty data extra, or JSON without "content" ends here
        // without broadcasting anything.
        if (intent.getAction().equals(PushController.INTENT_ACTION_PUSH_RECEIVE_LOCAL)) {
            String pushMessage = intent.getStringExtra(PushController.INTENT_PARAM_PUSH_DATA);
            if (StringUtils.isNotEmpty(pushMessage)) {
                LogObjects.PUSH_LOG.info("pushMessage : " + pushMessage);
                try {
                    JSONObject pushJSON = new JSONObject(pushMessage);
                    Bundle msgBundle = new Bundle();
                    intent.putExtra("gcm_bundle", msgBundle);
                    msgBundle.putString("content", pushJSON.getString("content"));
                    // Listeners get this same received intent, now carrying the bundle.
                    PushController.broadcastPushMessageToListeners(context, intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
