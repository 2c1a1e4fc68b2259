/*
 * Stand-in for the LINE Growthy analytics SDK's GrowthyManager. There is no analytics server
 * here: it logs and records what the app sends (session start/stop, user, events).
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GrowthyManager {

    private static final String TAG = "Growthy";
    private static Uri sLaunchUri;

    private final String appId;
    private final List<String> sent = new ArrayList<String>();

    private GrowthyManager(String appId) {
        this.appId = appId;
    }

    /** Keeps the uri the app was launched with; it goes with the next session start. */
    public static void saveLaunchUri(Context context, Uri uri) {
        sLaunchUri = uri;
    }

    public static GrowthyManager initialize(Context context, String appId) {
        Log.d(TAG, "initialize " + appId);
        return new GrowthyManager(appId);
    }

    public void start() {
        send("start" + (sLaunchUri == null ? "" : " " + sLaunchUri));
        sLaunchUri = null;
    }

    public void stop() {
        send("stop");
    }

    public void setUserId(String userId, boolean isGuest) {
        send("user " + userId + (isGuest ? " guest" : ""));
    }

    public void sendEvent(String name, Map<String, String> params) {
        send("event " + name + " " + params);
    }

    public void sendCustomEvent(String name, String jsonValue) {
        send("custom " + name + " " + jsonValue);
    }

    /** What was sent, oldest first. */
    public synchronized List<String> getSent() {
        return new ArrayList<String>(sent);
    }

    private synchronized void send(String what) {
        sent.add(what);
        Log.d(TAG, appId + " " + what);
    }
}
