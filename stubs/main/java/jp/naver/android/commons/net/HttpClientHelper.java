/*
 * Stand-in for the LINE commons library's HttpClientHelper: the app's user agent, built once per
 * app id from the app version and the device.
 */
package jp.naver.android.commons.net;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class HttpClientHelper {

    private static final Map<String, String> USER_AGENTS = new HashMap<String, String>();

    public static synchronized String getCachedUserAgent(Context context, String appId) {
        String userAgent = USER_AGENTS.get(appId);
        if (userAgent == null) {
            String version;
            try {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                version = "0";
            }
            userAgent = appId + "/" + version + " Android OS/" + Build.VERSION.RELEASE + " (" + Build.MODEL + ")";
            USER_AGENTS.put(appId, userAgent);
        }
        return userAgent;
    }
}
