/*
 * Stand-in for the NAVER billing SDK's BillingListener: hears the end of a purchase.
 */
package jp.naver.common.android.billing;

public interface BillingListener {
    void onPurchaseResult(BillingResult result);
}
