/*
 * Holds one GrowthyManager in a static singleton. createInstance must run before getInstance
 * returns anything but null, and it reads the app id from LineAuthAPI at that moment. The mStarted
 * flag lets repeated start or stop calls reach the manager only once per change of state. The
 * event and user id methods log and pass their arguments straight through.
 */
package org.cocos2dx.lib.linecocos.activity.modules;

import android.content.Context;

import com.linecorp.common.android.growthy.GrowthyManager;

import java.util.Map;

import org.cocos2dx.lib.linecocos.line.LineAuthAPI;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

/**
 * The app's Growthy session: started while the game is on screen, stopped when it leaves or the
 * user logs out. Events go through the manager made by createInstance.
 */
public class GrowthyModule {

    /**
     * Null until createInstance runs. Calling createInstance again replaces it with a new module
     * whose flag is not started.
     */
    private static GrowthyModule mInstance;

    private final GrowthyManager mGrowthyManager;

    /**
     * Records whether start was passed on, so a stop without an earlier start never reaches the
     * manager.
     */
    private boolean mStarted = false;

    private GrowthyModule(GrowthyManager growthyManager) {
        mGrowthyManager = growthyManager;
    }

    public static void createInstance(Context context) {
        mInstance = new GrowthyModule(GrowthyManager.initialize(context, LineAuthAPI.getInstance().getAppId()));
    }

    public static GrowthyModule getInstance() {
        return mInstance;
    }

    public GrowthyManager getGrowthyManager() {
        return mGrowthyManager;
    }

    public void startService() {
        // Example: two start calls in a row start the manager once, and a later stop followed by a
        // start starts it again.
        if (!mStarted) {
            mStarted = true;
            mGrowthyManager.start();
            LogObjects.GROWTHY_LOG.debug("Growthy start!");
        }
    }

    public void stopService() {
        if (mStarted) {
            mStarted = false;
            mGrowthyManager.stop();
            LogObjects.GROWTHY_LOG.debug("Growthy stop!");
        }
    }

    public void sendSequentialEvent(String eventValue, Map<String, String> params) {
        LogObjects.GROWTHY_LOG.debug("sendSequentialEvent : " + eventValue + " " + params);
        mGrowthyManager.sendEvent(eventValue, params);
    }

    public void sendCustomEvent(String eventName, String jsonValue) {
        LogObjects.GROWTHY_LOG.debug("sendCustomEvent : " + eventName + " " + jsonValue);
        mGrowthyManager.sendCustomEvent(eventName, jsonValue);
    }

    public void setUserId(Context context, String mid, boolean isGuest) {
        mGrowthyManager.setUserId(mid, isGuest);
    }
}
