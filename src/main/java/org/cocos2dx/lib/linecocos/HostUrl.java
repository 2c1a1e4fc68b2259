/*
 * Builds the game server URLs by joining the base URL string resource with fixed paths. API URLs
 * also get the version segment set through setBaseUrlVersion. Every getter reads the resource
 * again through the application context, so none may be called before the application's onCreate
 * has run.
 */
package org.cocos2dx.lib.linecocos;

import android.net.Uri;

import com.linecorp.LGRGS.R;

/**
 * Every game server URL, built from the base URL setting (R.string.game_server_url) and the API
 * version the game sets.
 */
public class HostUrl {

    private static final String NELO_APP_ID = "LGRGS";
    private static final int NELO_NDK_SERVER_PORT = 10006;

    /**
     * Static and process-wide: the value set last is used by every API URL built after it, for all
     * callers.
     */
    private static String sBaseUrlVersion = "v1";

    private static String getBaseUrl() {
        return LineCocosApplication.getContext().getString(R.string.game_server_url);
    }

    private static String getApiUrl(String path) {
        return getBaseUrl() + "/" + sBaseUrlVersion + "/" + path;
    }

    public static void setBaseUrlVersion(String baseUrlVersion) {
        sBaseUrlVersion = baseUrlVersion;
    }

    /** The game server's host: cookies are sent to it and to its sub-domains. */
    public static String getCookieUrl() {
        // getHost drops the scheme, port and path and keeps only the host name. It returns null
        // when the base URL has no authority.
        return Uri.parse(getBaseUrl()).getHost();
    }

    /**
     * The terms and guest key URLs sit directly under the base URL, outside the versioned API
     * path.
     */
    public static String getTermsUrl() {
        return getBaseUrl() + "/terms";
    }

    public static String getGuestLoginKeygenServerUrl() {
        return getBaseUrl() + "/guest";
    }

    public static String getGuestAuthUrl() {
        return getApiUrl("auth/guest");
    }

    public static String getGuestCookieLoginUrl() {
        return getApiUrl("auth/guest/cookie");
    }

    public static String getLineAuthUrl() {
        return getApiUrl("auth/line");
    }

    public static String getLineCookieLoginUrl() {
        return getApiUrl("auth/line/cookie");
    }

    public static String getBillingChargeUrl() {
        return getApiUrl("billing/charge");
    }

    public static String getBillingBalance() {
        return getApiUrl("billing/balance");
    }

    public static String getPushUrl() {
        return getApiUrl("push");
    }

    public static String getNeloAppId() {
        return NELO_APP_ID;
    }

    public static String getNeloServerUrl() {
        // Returns the same host name as getCookieUrl, not a full URL.
        return getCookieUrl();
    }

    public static int getNeloNdkServerPort() {
        return NELO_NDK_SERVER_PORT;
    }
}
