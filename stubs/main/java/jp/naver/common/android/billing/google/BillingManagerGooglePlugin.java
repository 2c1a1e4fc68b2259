/*
 * Stand-in for the NAVER billing SDK's Google Play plugin. The stand-in store shows no purchase
 * screen and takes no payment; it knows no prices. Only tests may make it take payment or give it
 * prices (setTestStore).
 */
package jp.naver.common.android.billing.google;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.naver.common.android.billing.PG;
import jp.naver.common.android.billing.PurchaseInfo;
import jp.naver.common.android.billing.google.iab3.IabHelper;
import jp.naver.common.android.billing.google.iab3.IabResult;
import jp.naver.common.android.billing.google.iab3.SkuDetailResult;
import jp.naver.common.android.billing.google.iab3.SkuDetails;

public class BillingManagerGooglePlugin {

    private static boolean sPaid;
    private static Map<String, String> sPrices = new HashMap<String, String>();

    private boolean mSetUp;

    public static BillingManagerGooglePlugin create() {
        BillingManagerGooglePlugin plugin = new BillingManagerGooglePlugin();
        PG.GOOGLE.setPlugin(plugin);
        return plugin;
    }

    /** For tests only: whether purchases get paid, and the display price of each product id. */
    public static void setTestStore(boolean paid, Map<String, String> prices) {
        sPaid = paid;
        sPrices = new HashMap<String, String>(prices);
    }

    public void setupIAB(Context context, IabHelper.OnIabSetupFinishedListener listener) {
        mSetUp = true;
        listener.onIabSetupFinished(new IabResult(true));
    }

    public void disposeIab() {
        mSetUp = false;
    }

    /** Fails before setup; then lists the asked products the store has a price for. */
    public SkuDetailResult getSkuDetails(ArrayList<String> skus) {
        ArrayList<SkuDetails> details = new ArrayList<SkuDetails>();
        for (String sku : skus) {
            if (sPrices.containsKey(sku)) {
                details.add(new SkuDetails(sku, sPrices.get(sku)));
            }
        }
        return new SkuDetailResult(mSetUp, details);
    }

    /** The stand-in opens no purchase screen, so no result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Whether the user pays for the reserved purchase. */
    public boolean pay(PurchaseInfo info) {
        return sPaid;
    }
}
