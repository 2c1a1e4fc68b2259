/*
 * Stand-in for the NAVER billing SDK's IabResult: whether a store call succeeded.
 */
package jp.naver.common.android.billing.google.iab3;

public class IabResult {
    private final boolean success;

    public IabResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
