/*
 * Stand-in for the LINE promotion SDK's NetworkManager. It talks JSON over HTTP to the promotion
 * server named by the app's string resource "promotion_server_url" (the selector), and to the
 * promotion domain the selector gave (inspect, tracking). Results come back on the main thread.
 * There is no log server here: error reports are written to the log.
 */
package com.linecorp.pion.promotion.network;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.exception.ResourceNotFoundException;
import com.linecorp.pion.promotion.exception.ServerResponseErrorException;
import com.linecorp.pion.promotion.network.model.InspectResponse;
import com.linecorp.pion.promotion.network.model.NeloLog;
import com.linecorp.pion.promotion.network.model.TriggerReq;
import com.linecorp.pion.promotion.network.model.VipSelectorMsg;
import com.linecorp.pion.promotion.network.model.VipSelectorParameter;
import com.linecorp.pion.promotion.util.PromotionCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class NetworkManager {

    public interface OnNetworkResultListener<T> {
        void onResult(T result);

        void onFail(Exception e);
    }

    private static final String TAG = "PION_Network";
    private static final NetworkManager INSTANCE = new NetworkManager();

    private final Gson gson = new Gson();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    /** The promotion server's base URL, from the app's resource "promotion_server_url". */
    private static String getServerUrl(Context context) {
        int id = context.getResources().getIdentifier("promotion_server_url", "string", context.getPackageName());
        return context.getString(id);
    }

    public void getVipDomain(Context context, Promotion.Phase phase, VipSelectorParameter parameter,
                             OnNetworkResultListener<VipSelectorMsg> listener) {
        String url = getServerUrl(context) + "/selector?phase=" + phase.name().toLowerCase(Locale.ENGLISH);
        postAsync(url, gson.toJson(parameter), VipSelectorMsg.class, listener);
    }

    public void inspectTrigger(Context context, Promotion.Phase phase, TriggerReq request,
                               OnNetworkResultListener<InspectResponse> listener) {
        String domain = PromotionCache.getInstance().getPromotionDomain(context, phase);
        postAsync(domain + "/inspect", gson.toJson(request), InspectResponse.class, listener);
    }

    public void sendNeloLog(Context context, Promotion.Phase phase, NeloLog neloLog, String level, int code,
                            String message, OnNetworkResultListener<Void> listener) {
        Log.e(TAG, level + " [" + phase + "] " + code + " " + message + " / " + neloLog);
    }

    /** Blocking: call it off the main thread. */
    public void sendTrackingToken(Context context, Promotion.Phase phase, PromotionCache cache, String token,
                                  OnNetworkResultListener<Void> listener) throws Exception {
        JsonObject body = tracking(context, cache);
        body.addProperty("token", token);
        post(cache.getPromotionDomain(context, phase) + "/tracking/token", body.toString());
    }

    /** Blocking: call it off the main thread. */
    public void sendTrackingDeeplink(Context context, Promotion.Phase phase, PromotionCache cache, Uri link,
                                     OnNetworkResultListener<Void> listener) throws Exception {
        JsonObject body = tracking(context, cache);
        body.addProperty("trackingId", link.getQueryParameter("trackingId"));
        body.addProperty("trackingLinkId", link.getQueryParameter("trackingLinkId"));
        body.addProperty("link", link.toString());
        post(cache.getPromotionDomain(context, phase) + "/tracking/deeplink", body.toString());
    }

    private static JsonObject tracking(Context context, PromotionCache cache) {
        JsonObject body = new JsonObject();
        body.addProperty("appId", cache.getAppId(context));
        body.addProperty("appVersion", cache.getAppVersion(context));
        body.addProperty("userKey", cache.getUserKey());
        return body;
    }

    private <T> void postAsync(final String url, final String body, final Class<T> type,
                               final OnNetworkResultListener<T> listener) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception failure = null;
                try {
                    result = gson.fromJson(post(url, body), type);
                } catch (Exception e) {
                    failure = e;
                }
                final T finalResult = result;
                final Exception finalFailure = failure;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalFailure != null) {
                            listener.onFail(finalFailure);
                        } else {
                            listener.onResult(finalResult);
                        }
                    }
                });
            }
        });
    }

    /** 404 gives ResourceNotFoundException, any other error status ServerResponseErrorException. */
    private static String post(String url, String body) throws IOException, ResourceNotFoundException, ServerResponseErrorException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new ResourceNotFoundException(url + " not found");
            }
            if (status >= 300) {
                throw new ServerResponseErrorException(url + " answered " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                answer.write(buf, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
