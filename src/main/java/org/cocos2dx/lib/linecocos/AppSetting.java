package org.cocos2dx.lib.linecocos;

import android.Manifest;

import com.linecorp.LGRGS.push.view.OffScreenPushShowingActivity;
import com.linecorp.LGRGS.push.view.OfflinePushShowingActivity;

/**
 * App-wide settings: the runtime permissions the game asks for at start, and the push popup
 * screens.
 */
public class AppSetting {

    /** Location for getLocationInfo, phone state for the network type, storage for the game files. */
    public static String[] PERMISSION_LIST = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static Class<?> OFFLINE_PUSH_SHOWING_ACTIVITY = OfflinePushShowingActivity.class;
    public static Class<?> OFFSCREEN_PUSH_SHOWING_ACTIVITY = OffScreenPushShowingActivity.class;
}
