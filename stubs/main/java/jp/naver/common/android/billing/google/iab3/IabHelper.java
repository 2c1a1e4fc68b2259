/*
 * Stand-in for the NAVER billing SDK's IabHelper: only its setup listener.
 */
package jp.naver.common.android.billing.google.iab3;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }
}
