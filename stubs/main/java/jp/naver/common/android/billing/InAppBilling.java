/*
 * Stand-in for the NAVER billing SDK's InAppBilling. A purchase asks the shop's handler to reserve
 * the order, then has the gateway's store take payment (the stand-in store does not, unless a test
 * says so), then confirms a paid order at the reservation's confirm URL. This runs on the shared
 * background pool; the listener hears the result on the main thread.
 */
package jp.naver.common.android.billing;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import jp.naver.common.android.billing.google.BillingManagerGooglePlugin;
import jp.naver.common.android.billing.language.ErrorMsgHandler;

public class InAppBilling {

    private static final int STATUS_SERVER_ERROR = 292;
    private static final int STATUS_NOT_PAID = 301;

    private static final Map<String, BillingShopApiHandler> SHOPS = new HashMap<String, BillingShopApiHandler>();

    public static void initBilling(Context context) {
    }

    public static void setShopServer(String shop, BillingShopApiHandler handler) {
        SHOPS.put(shop, handler);
    }

    /** The stand-in sends no failure logs. */
    public static void setFailLog(Context context, String url) {
    }

    public static void onDestroyContext() {
    }

    public static void purchaseItem(Activity activity, final BillingListener listener, String shop, final PurchaseInfo info) {
        final BillingShopApiHandler handler = SHOPS.get(shop);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final BillingResult result = new BillingResult();
                ReservationResult reservation = handler.reservePurchase(info);
                if (reservation.status != 0) {
                    result.error = new BillingError(reservation.status, reservation.message);
                } else if (!((BillingManagerGooglePlugin) info.pg.getPlugin()).pay(info)) {
                    result.error = new BillingError(STATUS_NOT_PAID, ErrorMsgHandler.getMessage(info.locale, STATUS_NOT_PAID));
                } else {
                    try {
                        result.returnParam = confirm(reservation.confirmUrl);
                        result.result = true;
                    } catch (Exception e) {
                        result.error = new BillingError(STATUS_SERVER_ERROR, ErrorMsgHandler.getMessage(info.locale, STATUS_SERVER_ERROR));
                    }
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchaseResult(result);
                    }
                });
            }
        });
    }

    /** POSTs the paid order to the shop's confirm URL and returns its answer. */
    private static String confirm(String confirmUrl) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(confirmUrl).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.getOutputStream().close();
            if (connection.getResponseCode() / 100 != 2) {
                throw new IllegalStateException("confirm answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
