/*
 * Makes the server calls used by billing. reserveCharge sends a blocking JSON POST that reserves
 * an order and returns the parsed reply, while getBalance passes a balance request to the shared
 * HttpManager and reports the result only through the given listener.
 */
package org.cocos2dx.lib.linecocos.billing;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.cocos2dx.lib.linecocos.HostUrl;
import org.cocos2dx.lib.linecocos.billing.model.BillingReserveResult;
import org.cocos2dx.lib.linecocos.cocos2dx.model.HttpRequestModel;
import org.cocos2dx.lib.linecocos.http.HttpLoadExecutor;
import org.cocos2dx.lib.linecocos.http.HttpManager;
import org.cocos2dx.lib.linecocos.http.HttpRequestFactory;
import org.cocos2dx.lib.linecocos.http.listener.HttpListener;
import org.cocos2dx.lib.linecocos.utils.GsonInstance;

public class LCBillingAPI {
    /**
     * -------------------------------------
     * Reserving Charge
     * -------------------------------------
     *
     * @throws Exception
     */
    public static BillingReserveResult reserveCharge(
            String productID, String location,
            String currency, String price,
            String originalCurrency, String originalPrice,
            String language, String version, String popupSeq) throws Exception {
        BillingReserveResult result;

        //Parameter 값을 담을 HashMap 생성
        Map<String, String> postParams = new HashMap<String, String>();
        Gson gson = GsonInstance.getInstance().getGson();

        postParams.put("productId", productID);
        postParams.put("location", location);
        postParams.put("currency", currency);
        postParams.put("price", price);
        postParams.put("originalCurrency", originalCurrency);
        postParams.put("originalPrice", originalPrice);
        postParams.put("language", language);
        postParams.put("version", version);
        postParams.put("popupSeq", popupSeq);

        ArrayList<Header> headers = new ArrayList<>();
        headers.add(new BasicHeader("Content-Type", "application/json"));
        String jsonOfPostParams = gson.toJson(postParams);
        // The body is encoded as UTF-8, although the Content-Type header names no charset.
        StringEntity params = new StringEntity(jsonOfPostParams, "UTF-8");
        HttpRequestBase requestBase = HttpRequestFactory.createHttpPost(HostUrl.getBillingChargeUrl(), headers, params);
        HttpParams httpParams = requestBase.getParams();
        // Timeouts in milliseconds: 10 s to connect and 20 s waiting for data, set on this
        // request's own parameters.
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpConnectionParams.setSoTimeout(httpParams, 20000);

        // Blocks the calling thread; network and parsing exceptions propagate to the caller, and
        // the billing reservation handler catches them.
        String resultString = new HttpLoadExecutor().execute(requestBase, false).getResponseToString();
        // Gson returns null for an empty body, and the reservation handler treats a null result as
        // a server error.
        result = gson.fromJson(resultString, BillingReserveResult.class);

        return result;
    }

    /**
     * -------------------------------------
     * Get Balance
     * -------------------------------------
     *
     * @param listener
     */
    public static void getBalance(HttpListener listener) throws Exception {
        HttpRequestModel requestModel = new HttpRequestModel();
        requestModel.setUrl(HostUrl.getBillingBalance());
        requestModel.setHttpType(0);
        requestModel.setMethodType(0);
        // Skips the cache so each call fetches a fresh balance, with a 20 s timeout.
        requestModel.setUseCache(false);
        requestModel.setUseServer(true);
        requestModel.setTimeout(20000L);
        HttpManager httpManager = HttpManager.getInstance();
        // The method returns nothing; the outcome reaches the caller only through listener.
        httpManager.execute(requestModel, listener);
    }
}
