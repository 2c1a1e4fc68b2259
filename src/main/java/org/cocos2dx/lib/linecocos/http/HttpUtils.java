/*
 * Static HTTP helpers that do four jobs. They hold a shared CommonHttpClient built once with the
 * cached user agent for this app id. They turn a response entity into text and parse a raw cookie
 * string into a CookieList. They also report the current connection as WIFI, a mobile generation
 * label or NO SIGNAL. The connection helpers query Android system services from the given Context,
 * and getNetType is the only public entry to them.
 */
package org.cocos2dx.lib.linecocos.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import jp.naver.android.commons.lang.StringUtils;
import jp.naver.android.commons.net.HttpClientHelper;

import org.apache.http.HttpEntity;
import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.line.LineAuthAPI;
import org.cocos2dx.lib.linecocos.utils.CommonHttpClient;
import org.cocos2dx.lib.linecocos.utils.CookieList;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

public class HttpUtils {

    /**
     * Built during class initialisation, so LineCocosApplication must already hold a context and
     * LineAuthAPI must supply the app id when HttpUtils is first used; every getCommonHttpClient
     * call returns this same instance.
     */
    private static CommonHttpClient httpClient = createCommonHttpClient();

    public static CommonHttpClient createCommonHttpClient() {
        String userAgent = HttpClientHelper.getCachedUserAgent(LineCocosApplication.getContext(), LineAuthAPI.getInstance().getAppId());
        return new CommonHttpClient(userAgent);
    }

    public static CommonHttpClient getCommonHttpClient() {
        return httpClient;
    }

    /**
     * HttpEntityからStringへ変換
     * @param httpEntity
     * @return
     * @throws Exception
     */
    public static String entityToString(HttpEntity httpEntity) throws Exception {
        InputStream inputStream;
        try {
            inputStream = httpEntity.getContent();
        } catch (Exception e) {
            throw e;
        }
        // Decodes with the platform default charset and reads line by line, adding a trailing "\n"
        // to each line; a body "a\r\nb" becomes "a\nb\n", so even an unterminated last line ends
        // with a newline.
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuilder sb = new StringBuilder();
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            throw e;
        } finally {
            // The stream is closed whether reading succeeded or not; any read or close IOException
            // propagates to the caller.
            try {
                inputStream.close();
            } catch (IOException e) {
                throw e;
            }
        }
        return sb.toString();
    }

    public static CookieList parseRawCookie(String rawCookie) {
        CookieList cookielist = new CookieList();
        // Empty input returns an empty list without any splitting.
        if (StringUtils.isEmpty(rawCookie)) {
            return cookielist;
        }
        String[] cookiePartData = rawCookie.split(";");
        for (int i = 0; i < cookiePartData.length; i++) {
            String cookieName = null;
            String cookieValue = "";
            // Each part is trimmed and split at its first "="; for example "LF_AC=a=b; HttpOnly"
            // gives LF_AC with value "a=b" and HttpOnly with value "". Attributes such as Path are
            // added like any other cookie.
            if (cookiePartData[i].trim().indexOf("=") > -1) {
                cookieName = cookiePartData[i].trim().substring(0,cookiePartData[i].trim().indexOf("="));
                cookieValue = cookiePartData[i].trim().substring(cookiePartData[i].trim().indexOf("=") + 1);
            }else{
                cookieName = cookiePartData[i].trim();
            }
            LogObjects.HTTP_LOG.debug("Cookie : " + cookieName);
            cookielist.addCookieData(cookieName, cookieValue);
        }
        return cookielist;
    }

    /**
     * WiFiがONになっているかどうかの状態を取得する
     *
     * @param context
     * @return trueの場合WiFiが接続されているとする
     */
    private static boolean getWifiState(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // A missing Wi-Fi NetworkInfo is treated as not connected.
        if (wifiInfo == null) {
            return false;
        }
        return wifiInfo.isConnected();
    }

    /**
     * 3GがONになっているかどうかの状態を取得します
     *
     * @param context
     * @return trueの場合3Gが接続されているとする
     */
    private static boolean get3GState(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (mobileNetInfo == null) {
            return false;
        }
        return mobileNetInfo.isConnected();
    }

    /**
     * 通信種別を取得
     *
     * @param context
     * @return 通信種別
     */
    private static String getNetworkClass(Context context) {
        TelephonyManager teleMan = (TelephonyManager) context
            .getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = teleMan.getNetworkType();
        // Groups radio types into EDGE, 3G or LTE labels; any type not listed here returns
        // "Unknown".
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B: // 12
            case TelephonyManager.NETWORK_TYPE_EHRPD: // 14
            case TelephonyManager.NETWORK_TYPE_HSPAP: // 15
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE: // 13

                return "LTE";
        }
        return "Unknown";
    }

    /**
     * ネットワーク種別を取得(未接続の考慮あり)
     *
     * @param context
     * @return ネットワーク種別
     */
    public static String getNetType(Context context) {
        String networkType = "NO SIGNAL";
        // Wi-Fi wins when both are connected; the radio type is read only when mobile data is
        // connected, and with neither the result stays "NO SIGNAL".
        if (HttpUtils.getWifiState(context) == true) {
            networkType = "WIFI";
        } else if (HttpUtils.get3GState(context) == true) {
            networkType = HttpUtils.getNetworkClass(context);
        }
        return networkType;
    }

    /**
     * 200-299の場合はtrueを返す
     *
     * @param responseCode
     * @return 成否
     */
    public static boolean isNormalResponse(int responseCode) {
        // HTTP_OK is 200, so 204 passes while 199 and 300 fail.
        return (HttpURLConnection.HTTP_OK <= responseCode) && (responseCode < 300);
    }

}
