/*
 * Stand-in for the NAVER billing SDK's BillingError: a status code and its message.
 */
package jp.naver.common.android.billing;

public class BillingError {
    public int status;
    public String statusMessage;

    BillingError(int status, String statusMessage) {
        this.status = status;
        this.statusMessage = statusMessage;
    }
}
