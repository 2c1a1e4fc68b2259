/*
 * Stand-in for the NAVER billing SDK's BillingShopApiHandler: the app's shop server reserves an
 * order before the store takes payment.
 */
package jp.naver.common.android.billing;

public interface BillingShopApiHandler {
    ReservationResult reservePurchase(PurchaseInfo info);
}
