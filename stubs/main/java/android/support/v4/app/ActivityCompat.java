/*
 * Stand-in for the Android support library's ActivityCompat (an AAR Maven cannot put on a class
 * path): hands on to the framework calls it wraps.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
