/*
 * Base IntentService that receives push registration and message intents and dispatches them to
 * subclass callbacks. runIntentInService is the entry point: it caches the sender id, creates one
 * shared partial wake lock, holds it briefly while the screen is off and starts the named service.
 * onHandleIntent then routes by action and releases that lock in its finally block. The wake lock,
 * PowerManager, sender id and name counter are static and shared by every instance, with lock
 * creation and release guarded by the class object.
 */
package com.navercorp.npush;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.navercorp.npush.fcm.FcmConstants;
import com.navercorp.npush.fcm.FcmInstanceHelper;

public abstract class FcmBaseIntentService
        extends IntentService {

    private static final int WAKELOCK_TIMEOUT = 200;
    private static final String WAKELOCK_KEY = "NPUSH_BASE";
    private static final Object LOCK = FcmBaseIntentService.class;
    private static PowerManager.WakeLock sWakeLock;
    private static PowerManager pm;

    private static int sCounter = 0;

    public static final String DEFAULT_INTENT_SERVICE_CLASS_NAME = ".FcmIntentService";

    protected FcmBaseIntentService() {
        this(getName("DynamicSenderIds"));
    }

    protected FcmBaseIntentService(String name) {
        super(name);
    }

    /**
     * The name joins the cached sender id (or the given fallback) with a process-wide counter;
     * with nothing cached, the first default instance is "IntentService-DynamicSenderIds-1".
     */
    private static String getName(String sendId) {
        String name = "IntentService-" + (mSenderId != null ? mSenderId : sendId) + "-" + (++sCounter);
        FcmLogger.verbose("[FcmBaseIntentService] Intent service name: " + name);
        return name;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Context context = getApplicationContext();
            String action = intent.getAction();
            // A null intent or action throws here and is caught below, so no callback runs but the
            // wake lock is still released.
            if (action.equals("com.navercorp.npush.fcm.intent.REGISTRATION")) {
                boolean isFail = intent.getBooleanExtra("fail", false);
                if (isFail == false) {
                    String registrationId = intent.getStringExtra("registration_id");
                    boolean unRegistered = intent.getBooleanExtra("unregistered", false);
                    if (unRegistered) {
                        onUnregistered(context, registrationId);
                    } else {
                        onRegistered(context, registrationId);
                    }
                } else {
                    // A failed registration reports the exception text and the type extra, falling
                    // back to the DEFAULT fail type when the extra is absent.
                    int failType = intent.getIntExtra("type", FcmConstants.FailType.DEFAULT.getValue());
                    onError(context, intent.getStringExtra("exception"), failType);
                }
            } else if (action.equals("com.navercorp.npush.fcm.intent.RECEIVE")) {
                Bundle bundle = intent.getBundleExtra("fcm_bundle");
                // A missing fcm_bundle extra throws and is logged instead of reaching onMessage.
                onMessage(context, intent, bundle.getString("content"));
            }
        } catch (Exception e) {
            FcmLogger.error("[FcmBaseIntentService] ", e);
        } finally {
            synchronized (LOCK) {
                if (sWakeLock != null) {
                    try {
                        if (sWakeLock.isHeld()) {
                            FcmLogger.warn("[FcmBaseIntentService] WakeLock : Releasing wakelock");
                            sWakeLock.release();
                        }
                    } catch (Exception e) {
                        FcmLogger.error("[FcmBaseIntentService] ", e);
                    }
                } else {
                    FcmLogger.error("[FcmBaseIntentService] Wakelock reference is null");
                }
            }
        }
    }

    protected abstract void onError(Context context, String errorId, int failType);
    /**
     * onEvent and onDeletedMessages are optional hooks with empty defaults; the abstract callbacks
     * must be implemented.
     */
    protected void onEvent(Context context, Intent intent) {
    }
    protected abstract void onMessage(Context context, Intent intent, String message);
    protected void onDeletedMessages(Context context, int total) {
    }
    protected abstract void onRegistered(Context context, String registrationId);
    protected abstract void onUnregistered(Context context, String registrationId);

    private static String mSenderId;

    static {
        sCounter = 0;
    }

    public static void runIntentInService(Context context, Intent intent, String className) {
        try {
            // The sender id is looked up once and reused for every later service name.
            if (mSenderId == null) {
                mSenderId = FcmInstanceHelper.getFcmSenderId(context);
            }
            synchronized (LOCK) {
                if (sWakeLock == null) {
                    pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
                }
            }
            // The lock is taken only with the screen off, and the 200 ms timeout lets it lapse on
            // its own if onHandleIntent never releases it.
            if (sWakeLock != null && pm != null && !pm.isScreenOn()) {
                FcmLogger.warn("[FcmBaseIntentService] WakeLock : Acquiring wakelock");
                sWakeLock.acquire(WAKELOCK_TIMEOUT);
            }
            // className is paired with the caller's package name to form the explicit target
            // component.
            intent.setClassName(context, className);
            context.startService(intent);
        } catch (Exception e) {
            FcmLogger.error("[FcmBaseIntentService] ", e);
            // If starting the service fails, a lock just acquired is released here, since
            // onHandleIntent will not run to release it.
            PowerManager.WakeLock wakeLock = sWakeLock;
            if (wakeLock != null &&
                    wakeLock.isHeld()) {
                FcmLogger.warn("[FcmBaseIntentService WakeLock : Releasing wakelock");
                sWakeLock.release();
            }
        }
    }

    /**
     * Returns the first non-null string extra among message, payload, msg and content, in that
     * order; a null intent or no match gives null.
     */
    static String getPayloadMessage(Intent intent)
    {
        String message = null;
        if (intent != null)
        {
            message = intent.getStringExtra("message");
            if (message == null) {
                message = intent.getStringExtra("payload");
            }
            if (message == null) {
                message = intent.getStringExtra("msg");
            }
            if (message == null) {
                message = intent.getStringExtra("content");
            }
        }
        return message;
    }
}
