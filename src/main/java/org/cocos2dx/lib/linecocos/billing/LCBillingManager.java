/*
 * Wraps the in-app billing library for Google Play purchases made through the "SHOP_COIN" shop.
 * initShop registers the shop and its reservation handler, and setupPlugin and disposePlugin open
 * and close the Google plugin's IAB session. purchase parses the purchase JSON into static fields
 * and then starts the library's purchase on the main thread. The library calls
 * CoinBillingShopAPIHandler.reservePurchase, which reads those static fields to reserve an order
 * on the server, so purchase must set them first, and purchases that overlap share one set of
 * values. Results return through PurchaseListener.
 */
package org.cocos2dx.lib.linecocos.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nhncorp.nelo2.android.NeloLog;

import java.util.ArrayList;
import java.util.Locale;

import jp.naver.android.commons.lang.StringUtils;
import jp.naver.common.android.billing.BillingError;
import jp.naver.common.android.billing.BillingListener;
import jp.naver.common.android.billing.BillingResult;
import jp.naver.common.android.billing.BillingShopApiHandler;
import jp.naver.common.android.billing.InAppBilling;
import jp.naver.common.android.billing.PG;
import jp.naver.common.android.billing.PurchaseInfo;
import jp.naver.common.android.billing.ReservationResult;
import jp.naver.common.android.billing.api.util.HttpUtil;
import jp.naver.common.android.billing.google.BillingManagerGooglePlugin;
import jp.naver.common.android.billing.google.iab3.IabHelper;
import jp.naver.common.android.billing.google.iab3.IabResult;
import jp.naver.common.android.billing.google.iab3.SkuDetailResult;
import jp.naver.common.android.billing.language.ErrorMsgHandler;

import org.cocos2dx.lib.linecocos.billing.model.BillingReserveResult;
import org.cocos2dx.lib.linecocos.utils.LogObjects;
import org.cocos2dx.lib.linecocos.utils.NationUtil;

public class LCBillingManager {
	/**
	 * Reported to the listener for local input problems, such as malformed purchase JSON or an
	 * empty userId, before the library is involved.
	 */
	private static final int UNEXPECTED_ERROR = 499;
	/**
	 * These two codes are passed to ErrorMsgHandler to pick the localized message for a failed
	 * reservation.
	 */
	public static final int PURCHASE_FAIL_SERVER_ERROR = 292;
	public static final int PURCHASE_FAIL_PURCHASE = 301;

	/**
	 * onErrorResult receives either UNEXPECTED_ERROR with a local message or the library's own
	 * error status and message.
	 */
	public interface PurchaseListener {
		void onPurchaseResult(final BillingResult result);
		void onErrorResult(final int statusCode, final String msg);
	}

	/**
	 * Written by purchase and read later by reservePurchase on the library's call; nothing else
	 * sets them.
	 */
	private static String sPopupSeq;
	private static String sLocation;
	private static String sCurrency;
	private static String sPrice;
	private static String sOriginalCurrency;
	private static String sOriginalPrice;
	private static String sVersion;


	/**
	 * Must run before purchase: it creates the Google plugin, initializes the library and
	 * registers the reservation handler under the same shop key that purchase passes.
	 */
	public static void initShop(Context context) {
		// 1. "BillingManagerGooglePlugin"를 생성합니다.
		BillingManagerGooglePlugin.create();
		// 2. "InAppBilling.initBilling"으로 결제 모듈을 초기화합니다.
		InAppBilling.initBilling(context);
		// 3. Shop을 등록합니다.
		InAppBilling.setShopServer(
				"SHOP_COIN",        // App에서 정의해야 합니다.
				new CoinBillingShopAPIHandler());

		// Registers the endpoint where the library sends purchase-failure logs.
		InAppBilling.setFailLog(context,
				"https://log.example/register/log");
	}

	/**
	 * Casts the GOOGLE plugin to BillingManagerGooglePlugin, the type that initShop creates, so
	 * this relies on initShop having run first.
	 */
	public static void setupPlugin(final Context context) {
		((BillingManagerGooglePlugin) PG.GOOGLE.getPlugin())
				.setupIAB(
						context,
						new IabHelper.OnIabSetupFinishedListener() {
							@Override
							public void onIabSetupFinished(IabResult result) {
								result.isSuccess();
							}
						});
	}

	/**
	 * Releases the library's context before disposing of the plugin's IAB session.
	 */
	public static void disposePlugin() {
		InAppBilling.onDestroyContext();
		((BillingManagerGooglePlugin) PG.GOOGLE.getPlugin())
				.disposeIab();
	}

	/**
	 * Returns the store's SKU details for the given product IDs exactly as the plugin reports
	 * them.
	 */
	public static SkuDetailResult getItemLisStore(final ArrayList<String> itemLists) {
		SkuDetailResult listResult =
				((BillingManagerGooglePlugin) PG.GOOGLE
						.getPlugin()).getSkuDetails(itemLists);

		return listResult;
	}

	public static void purchase(final Activity activity, final String userId,
								final String purchaseString, final PurchaseListener listener) {
		final PurchaseInfo info = new PurchaseInfo();
		JsonObject purchaseData = (JsonObject) new JsonParser().parse(purchaseString);

		LogObjects.MAIN_LOG.debug("purchaseString = " + purchaseString);

		try {

			// JsonObject.get returns null for a missing key, so a missing required field throws
			// here; the catch below reports it as UNEXPECTED_ERROR. Only popupSeq is optional, and
			// it defaults to "".
			sOriginalCurrency = purchaseData.get("originalCurrency").getAsString();
			sOriginalPrice = purchaseData.get("originalPrice").getAsString();
			// The reservation sends the original currency and price as both the current and the
			// original values.
			sCurrency = sOriginalCurrency;
			sPrice = sOriginalPrice;

			sLocation = purchaseData.get("location").getAsString();
			sVersion = purchaseData.get("version").getAsString();
			if(purchaseData.get("popupSeq") != null) {
				sPopupSeq = purchaseData.get("popupSeq").getAsString();
			} else {
				sPopupSeq = "";
			}

			info.productId = purchaseData.get("productId").getAsString();

		} catch(Exception e) {
			LogObjects.MAIN_LOG.debug("purchase json error : " + e.getMessage());

			if(listener != null) {
				listener.onErrorResult(UNEXPECTED_ERROR,"purchase json error : " + e.getMessage());
			}

			return;
		}

		// 결제 실패 로그에도 사용되는 사용자 해시
		if (StringUtils.isNotEmpty(userId)) {
			info.userHash = userId;
		} else {

			if(listener != null) {
				listener.onErrorResult(UNEXPECTED_ERROR, "purchase userId is empty");
			}

			return;
		}
		// Device language combined with the SIM country code, or an empty country when there is
		// none.
		info.locale = new Locale(Locale.getDefault().getLanguage(), NationUtil.getSimNationCodeOrEmptyString());
		info.pg = PG.GOOGLE;

		// The library purchase is always started from the main thread, so purchase returns before
		// any result arrives.
		Handler mainLooperHandler = new Handler(Looper.getMainLooper());
		mainLooperHandler.post(new Runnable() {
			@Override
			public void run() {
				InAppBilling.purchaseItem(activity, // 액티비티
						new BillingListener() {       // 리스너

							/**
							 * 아이템 구매 후 처리되는 리스너 입니다.
							 */
							@Override
							public void onPurchaseResult(BillingResult result) {
								if (result.result) {
									/* 성공 */
									LogObjects.HTTP_LOG.debug("Purchase Item result call Success!!!");

									if(listener != null) {
										listener.onPurchaseResult(result);
									}
								} else {
									BillingError error = result.error;
									/* 실패 */
									LogObjects.HTTP_LOG.debug("Purchase Item result call failed!!! " + error.statusMessage);
									if(listener != null) {
										listener.onErrorResult(error.status, error.statusMessage);
									}

									// Each failure is also logged remotely with its status and the
									// user hash.
									NeloLog.error(String.valueOf(error.status),
											"Billing failed : " + error.statusMessage + " : " + info.userHash,
											"LCBillingManager.purchase");
								}
							}
						},
						"SHOP_COIN",
						info);
			}
		});
	}

	/**
	 * Reservation callback the library runs before showing the payment screen; its result decides
	 * whether the purchase continues.
	 */
	private static class CoinBillingShopAPIHandler implements BillingShopApiHandler {

		/** 구매 예약 함수, 결제창이 뜨기 전에 호출되어 진다. */
		@Override
		public ReservationResult reservePurchase(PurchaseInfo info) {

			HttpUtil.checkApiDelay();

			LogObjects.MAIN_LOG.debug("PurchaseInfo : " + info.toString());

			ReservationResult result = new ReservationResult();
			try {
				// Blocking server call that uses the fields purchase stored earlier plus the
				// product ID from the library's PurchaseInfo.
				BillingReserveResult billingReserveResult = LCBillingAPI.reserveCharge(
						info.productId,
						sLocation,
						sCurrency,
						sPrice,
						sOriginalCurrency,
						sOriginalPrice,
						Locale.getDefault().getLanguage(),
						sVersion,
						sPopupSeq);
				// Three outcomes: a null reply maps to status 92 with the server-error message;
				// server status 0 is passed through with the order ID and confirm URL; any other
				// status maps to 1 with the purchase-failed message.
				if (billingReserveResult == null) {
					result.status = 92;
					result.message = ErrorMsgHandler.getMessage(
							Locale.getDefault(), PURCHASE_FAIL_SERVER_ERROR);
				} else if (billingReserveResult.getResult().getStatus() == 0) {
					LogObjects.MAIN_LOG.debug("purchase status ok");
					result.status = billingReserveResult.getResult().getStatus();
					result.nhnOrderId = billingReserveResult.getResult().getOrderId();
					// The confirm URL is confirmAddr + orderId + "/confirm", so "a/" and "7" give
					// "a/7/confirm".
					result.confirmUrl = billingReserveResult.getResult().getConfirmAddr()
							+ billingReserveResult.getResult().getOrderId() + "/confirm";
				} else {
					LogObjects.MAIN_LOG.debug("purchase status failed : " + billingReserveResult.getResult().getStatus());
					result.status = 1;
					result.message = ErrorMsgHandler.getMessage(
							Locale.getDefault(), PURCHASE_FAIL_PURCHASE);
				}
			} catch (Exception e) {
				LogObjects.HTTP_LOG.error(e);
				result.status = 92;
				result.message = ErrorMsgHandler.getMessage(
						Locale.getDefault(), PURCHASE_FAIL_SERVER_ERROR);
			}

			LogObjects.HTTP_LOG.debug("ReserveResult : " + result.status);
			LogObjects.HTTP_LOG.debug("nhn Order ID : " + result.nhnOrderId);
			LogObjects.HTTP_LOG.debug("confirm URL : " +result.confirmUrl);

			return result;
		}
	}
}
