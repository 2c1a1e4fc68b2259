/*
 * Receives push-messaging callbacks from the base intent service and relays them. A new
 * registration id is sent to the service server and then broadcast to the app, incoming messages
 * are forwarded to push listeners, unregistration is reported to the server, and errors are only
 * logged. Exceptions from the server calls are caught and logged at debug level rather than
 * propagated.
 */
package com.linecorp.LGRGS;

import android.content.Context;
import android.content.Intent;

import com.navercorp.npush.GcmBaseIntentService;

import org.cocos2dx.lib.linecocos.push.OfflinePushRegistrationManager;
import org.cocos2dx.lib.linecocos.push.PushController;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

public class GcmIntentService extends GcmBaseIntentService {

    @Override
    protected void onRegistered(final Context context, final String registrationId) {
        LogObjects.PUSH_LOG.debug("onRegistered(): " + registrationId);
        try {
            // The broadcast runs only after server registration returns normally, so if
            // registerToServiceServer throws, listeners never hear of the new id.
            OfflinePushRegistrationManager.registerToServiceServer(registrationId);

            // Broadcast push registered event
            PushController.broadcastRegisteredEvent(context, registrationId);
        } catch (final Exception e) {
            LogObjects.PUSH_LOG.debug("onRegistered() failed : " + e.getMessage());
        }
    }

    @Override
    protected void onMessage(final Context context, final Intent intent, String msg) {
        LogObjects.PUSH_LOG.debug("onMessage()");
        PushController.broadcastPushMessageToListeners(context, intent);
    }

    @Override
    protected void onUnregistered(final Context context, final String registrationId) {
        LogObjects.PUSH_LOG.debug("onUnregistered(): " + registrationId);
        try {
            OfflinePushRegistrationManager.unregisterFromServiceServer(registrationId);
        } catch (final Exception e) {
            LogObjects.PUSH_LOG.debug("onUnregistered() failed : " + e.getMessage());
        }
    }

    @Override
    protected void onError(final Context context, String error) {
        LogObjects.PUSH_LOG.error("onError(): " + error);
    }
}
