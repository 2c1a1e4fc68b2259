/*
 * Stand-in for the NAVER billing SDK's SkuDetailResult: the store's answer to a product query.
 */
package jp.naver.common.android.billing.google.iab3;

import java.util.ArrayList;

public class SkuDetailResult {
    private final boolean success;
    private final ArrayList<SkuDetails> skuDetailList;

    public SkuDetailResult(boolean success, ArrayList<SkuDetails> skuDetailList) {
        this.success = success;
        this.skuDetailList = skuDetailList;
    }

    public boolean isSuccess() {
        return success;
    }

    public ArrayList<SkuDetails> getSkuDetailList() {
        return skuDetailList;
    }
}
