/*
 * Stand-in for the NAVER npush SDK's GcmBaseIntentService: an IntentService that hands the push
 * service's intents to onRegistered, onUnregistered, onError and onMessage.
 */
package com.navercorp.npush;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class GcmBaseIntentService extends IntentService {

    public static final String ACTION_REGISTRATION = "com.navercorp.npush.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.navercorp.npush.intent.RECEIVE";

    public GcmBaseIntentService() {
        super("GcmBaseIntentService");
    }

    /** Registration intents carry "registration_id" and "unregistered", or "error"; messages "gcm_bundle". */
    @Override
    protected void onHandleIntent(Intent intent) {
        GcmLogger.debug("onHandleIntent " + intent.getAction());
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String error = intent.getStringExtra("error");
            String registrationId = intent.getStringExtra("registration_id");
            if (error != null) {
                onError(this, error);
            } else if (intent.getBooleanExtra("unregistered", false)) {
                onUnregistered(this, registrationId);
            } else {
                onRegistered(this, registrationId);
            }
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            Bundle bundle = intent.getBundleExtra("gcm_bundle");
            onMessage(this, intent, bundle == null ? null : bundle.getString("content"));
        }
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent, String msg);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onError(Context context, String error);
}
