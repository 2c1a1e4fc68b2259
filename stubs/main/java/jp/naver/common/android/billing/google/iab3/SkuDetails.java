/*
 * Stand-in for the NAVER billing SDK's SkuDetails: a product id and its display price.
 */
package jp.naver.common.android.billing.google.iab3;

public class SkuDetails {
    private final String sku;
    private final String price;

    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
