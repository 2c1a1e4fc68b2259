package org.cocos2dx.lib.linecocos.http;

import android.os.Build;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;

import jp.naver.android.commons.lang.StringUtils;

import org.apache.http.Header;
import org.cocos2dx.lib.linecocos.cocos2dx.model.UserData;
import org.cocos2dx.lib.linecocos.line.LineAuthAPI;
import org.cocos2dx.lib.linecocos.utils.AppVersionProvider;
import org.cocos2dx.lib.linecocos.utils.CookieList;
import org.cocos2dx.lib.linecocos.utils.DeviceUUIDUtil;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

/**
 * The Cookie handle class.
 */
public class LineCocosCookie {

    private LineCocosCookie() {}

    private static LineCocosCookie mInstance;
    /**
     * Shared by all callers. Replaced by every getAccessCookie call that finds a Set-Cookie
     * header, and sent as LF_AC by getDefaultCookieStr.
     */
    private static String SAVED_COOKIE_AC = "";

    public static LineCocosCookie getInstance() {
        if (mInstance == null) {
            mInstance = new LineCocosCookie();
        }
        return mInstance;
    }

    /**
     * Get LF_AC cookie from the first Set-Cookie header and save it.
     *
     * @param headers Header values.
     * @return LF_AC value, or null if there is no Set-Cookie header
     */
    public String getAccessCookie(Header[] headers) {
        String rawCookieVal = null;
        for (int i = 0; headers.length > i; i++) {
            if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {
                CookieList cookieList = HttpUtils.parseRawCookie(headers[i].getValue());
                rawCookieVal = cookieList.getCookieValue("LF_AC");
                SAVED_COOKIE_AC = rawCookieVal;
                break;
            }
        }
        return rawCookieVal;
    }

    /**
     * Get header value of specific name
     *
     * @param headers Header values.
     * @param name Header name.
     * @return header value, or empty string if not found
     */
    public String getHeaderByName(Header[] headers, String name) {
        String headerVal = "";
        for (int i = 0; headers.length > i; i++) {
            if (headers[i].getName().equalsIgnoreCase(name)) {
                headerVal = headers[i].getValue();
                break;
            }
        }
        return headerVal;
    }

    /**
     * Sign up cookie string.
     *
     * @return String of cookie
     */
    public String getSignupCookieStr(String cc, String mid, String guestCookie) {
        CookieList cookieList = new CookieList();

        if (!StringUtils.isBlank(mid)) {
            cookieList.addCookieData("guestMid", mid);
        }
        if (!StringUtils.isBlank(guestCookie)) {
            cookieList.addCookieData("guestCookie", guestCookie);
        }
        cookieList.addCookieData("cc", cc);
        cookieList.addCookieData("udid", DeviceUUIDUtil.getInstance().getDeviceUUID());
        return cookieList.toString();
    }

    /**
     * Guest cookie string
     *
     * @return String of cookie
     */
    public String getGuestCookieStr(String nc, String encrypted, String guestCookie) {
        CookieList cookieList = new CookieList();
        cookieList.addCookieData("cc", nc);
        cookieList.addCookieData("encrypted", encrypted);
        cookieList.addCookieData("udid", DeviceUUIDUtil.getInstance().getDeviceUUID());
        if (!StringUtils.isBlank(guestCookie)) {
            cookieList.addCookieData("guestCookie", guestCookie);
        }
        return cookieList.toString();
    }

    /**
     * Default cookie string list
     *
     * @return CookieList
     */
    private CookieList getDefaultCookieList() {
        CookieList cookieList = new CookieList();
        cookieList.addCookieData("LF_AC", SAVED_COOKIE_AC);
        cookieList.addCookieData("udid", DeviceUUIDUtil.getInstance().getDeviceUUID());
        return cookieList;
    }

    /**
     * Default cookie string
     *
     * @return String of cookie
     */
    public String getDefaultCookieStr() {
        return getDefaultCookieList().toString();
    }

    /**
     * Get cookie from json string.
     *
     * @param jsonString JSON string
     * @return string of cookie
     */
    public String getCookieFromJsonString(String jsonString) {
        String ckVal;
        try {
            JsonObject jo = (JsonObject) new JsonParser().parse(jsonString);
            ckVal = jo.get("LF_AC").getAsString();
            return ckVal;
        } catch (Exception e) {
            e.printStackTrace();
            ckVal = "";
        }
        return ckVal;
    }

    /**
     * Get app version string.
     *
     * @return app version string.
     */
    public String getAppVersionString() {
        // Produces "<appId>/<appVersion>;android/<release>", for example "app/1.2.0;android/9".
        StringBuilder sb = new StringBuilder(100);
        sb.append(LineAuthAPI.getInstance().getAppId()).append("/");
        sb.append(AppVersionProvider.getInstance().getAppVersion()).append(";");
        sb.append("android/").append(Build.VERSION.RELEASE);
        return sb.toString();
    }

    /**
     * Get national code
     *
     * @param headers Header array
     * @return nation code
     */
    public String getNationCode(Header[] headers) {
        String nationCode = "";
        for (int i = 0; headers.length > i; i++) {
            if (headers[i].getName().equalsIgnoreCase("Nation-Code")) {
                nationCode = headers[i].getValue();
                break;
            }
        }
        return nationCode;
    }

    /**
     * Get cookie string
     * @return String of Cookie
     */
    public String getCookieString(){
        String cookieString = "";
        try {
            cookieString = "LF_AC=" + UserData.getInstance().getModel().getAcToken();
        } catch (Exception e) {
            LogObjects.WEBVIEW_LOG.debug("Getting accessToken has failed. : " + e.getMessage());
        }
        return cookieString;
    }

    /**
     * Add token to request url
     * @param originalUrl original url
     * @return url which added token to
     */
    public String getTokenAddedUrl(String originalUrl){
        // URLs that already carry an acToken parameter are left alone, so calling this twice does
        // not add it twice.
        if (!originalUrl.contains("&acToken=") && !originalUrl.contains("?acToken=")) {
            // If UserData has not been initialised or the token is null, the exception is
            // swallowed and the URL is returned unchanged.
            try {
                String token = UserData.getInstance().getModel().getAcToken();
                // Surrounding double quotes are stripped before encoding, so "\"ab+c\"" becomes
                // ab+c and then ab%2Bc.
                if (token.length() >= 2 && token.startsWith("\"") && token.endsWith("\"") ){
                    token = token.substring(1,token.length()-1);
                }
                // The one-argument encode uses the platform default charset and turns spaces into
                // "+".
                token = URLEncoder.encode(token);
                if (originalUrl.contains("?")) {
                    return (originalUrl + "&acToken=" + token);
                } else {
                    return (originalUrl + "?acToken=" + token);
                }
            } catch (Exception e) {
                // fall back to the original url
            }
        }
        return originalUrl;
    }

}
