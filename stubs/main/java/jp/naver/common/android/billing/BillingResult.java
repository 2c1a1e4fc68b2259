/*
 * Stand-in for the NAVER billing SDK's BillingResult: paid or not, the error, and the shop
 * server's answer to the purchase confirmation.
 */
package jp.naver.common.android.billing;

public class BillingResult {
    public boolean result;
    public BillingError error;
    public String returnParam;
}
