/*
 * Stand-in for the NAVER billing SDK's PurchaseInfo: what is bought, by whom, through which gateway.
 */
package jp.naver.common.android.billing;

import java.util.Locale;

public class PurchaseInfo {
    public String productId;
    public String userHash;
    public Locale locale;
    public PG pg;

    @Override
    public String toString() {
        return "PurchaseInfo{productId=" + productId + ", userHash=" + userHash + ", locale=" + locale + ", pg=" + pg + "}";
    }
}
