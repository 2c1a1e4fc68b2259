/*
 * Stand-in for the NAVER billing SDK's GoogleConfig: the request code of the store's purchase screen.
 */
package jp.naver.common.android.billing.google;

public class GoogleConfig {
    public static int requestCodePurchase = 10001;
}
