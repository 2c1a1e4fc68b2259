/*
 * Stand-in for the NAVER billing SDK's Google Play plugin. The stand-in store shows no purchase
 * screen, never takes payment and knows no prices.
 */
package jp.naver.common.android.billing.google;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import jp.naver.common.android.billing.PG;
import jp.naver.common.android.billing.PurchaseInfo;
import jp.naver.common.android.billing.google.iab3.IabHelper;
import jp.naver.common.android.billing.google.iab3.IabResult;
import jp.naver.common.android.billing.google.iab3.SkuDetailResult;
import jp.naver.common.android.billing.google.iab3.SkuDetails;

public class BillingManagerGooglePlugin {

    private boolean mSetUp;

    public static BillingManagerGooglePlugin create() {
        BillingManagerGooglePlugin plugin = new BillingManagerGooglePlugin();
        PG.GOOGLE.setPlugin(plugin);
        return plugin;
    }

    public void setupIAB(Context context, IabHelper.OnIabSetupFinishedListener listener) {
        mSetUp = true;
        listener.onIabSetupFinished(new IabResult(true));
    }

    public void disposeIab() {
        mSetUp = false;
    }

    /** Fails before setup; then answers that the store has a price for none of the products. */
    public SkuDetailResult getSkuDetails(ArrayList<String> skus) {
        return new SkuDetailResult(mSetUp, new ArrayList<SkuDetails>());
    }

    /** The stand-in opens no purchase screen, so no result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Whether the user pays for the reserved purchase: never, at the stand-in store. */
    public boolean pay(PurchaseInfo info) {
        return false;
    }
}
