/*
 * Stand-in for the NAVER npush SDK's GcmMessaging, playing the push service on this device:
 * register issues a registration id (kept until unregistered) and unregister withdraws it; each
 * result goes to the app's GcmIntentService, started as the push service would start it.
 */
package com.navercorp.npush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class GcmMessaging {

    private static final String PREF_NAME = "com.navercorp.npush";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    public static synchronized void register(Context context, String senderId) {
        Intent intent = serviceIntent(context);
        if (senderId == null || senderId.length() == 0) {
            context.startService(intent.putExtra("error", "INVALID_SENDER"));
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String registrationId = pref.getString(KEY_REGISTRATION_ID, null);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString();
            pref.edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
        }
        context.startService(intent.putExtra("registration_id", registrationId));
    }

    public static synchronized void unregister(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String registrationId = pref.getString(KEY_REGISTRATION_ID, null);
        if (registrationId == null) {
            GcmLogger.debug("unregister: not registered");
            return;
        }
        pref.edit().remove(KEY_REGISTRATION_ID).commit();
        context.startService(serviceIntent(context).putExtra("registration_id", registrationId)
                .putExtra("unregistered", true));
    }

    private static Intent serviceIntent(Context context) {
        Intent intent = new Intent(GcmBaseIntentService.ACTION_REGISTRATION);
        intent.setClassName(context, context.getPackageName() + ".GcmIntentService");
        return intent;
    }
}
