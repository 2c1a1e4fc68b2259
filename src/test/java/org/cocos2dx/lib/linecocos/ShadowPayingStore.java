package org.cocos2dx.lib.linecocos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.naver.common.android.billing.PurchaseInfo;
import jp.naver.common.android.billing.google.BillingManagerGooglePlugin;
import jp.naver.common.android.billing.google.iab3.SkuDetailResult;
import jp.naver.common.android.billing.google.iab3.SkuDetails;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * For tests only: a store that takes payment when a test says so, and knows the prices a test gives.
 * Unset, it answers as the stand-in store does: unpaid, no prices. Registered only on the tests that
 * use it, which reset it before each test.
 */
@Implements(BillingManagerGooglePlugin.class)
public class ShadowPayingStore {

    static boolean paid;
    static Map<String, String> prices = new HashMap<String, String>();

    static void reset() {
        paid = false;
        prices = new HashMap<String, String>();
    }

    @Implementation
    public boolean pay(PurchaseInfo info) {
        return paid;
    }

    @Implementation
    public SkuDetailResult getSkuDetails(ArrayList<String> skus) {
        ArrayList<SkuDetails> details = new ArrayList<SkuDetails>();
        for (String sku : skus) {
            if (prices.containsKey(sku)) {
                details.add(new SkuDetails(sku, prices.get(sku)));
            }
        }
        return new SkuDetailResult(true, details);
    }
}
