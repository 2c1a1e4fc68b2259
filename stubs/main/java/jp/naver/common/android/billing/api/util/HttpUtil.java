/*
 * Stand-in for the NAVER billing SDK's HttpUtil: the stand-in puts no delay between API calls.
 */
package jp.naver.common.android.billing.api.util;

public class HttpUtil {

    public static void checkApiDelay() {
    }
}
