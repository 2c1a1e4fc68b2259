package org.cocos2dx.lib.linecocos.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.http.exception.NetworkDisableException;
import org.cocos2dx.lib.linecocos.http.model.HttpResultModel;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

/**
 * Sends one request through the common client and waits for the answer, on the calling thread.
 */
public class HttpLoadExecutor {

    /**
     * Any HTTP status is a result. With isFileDownload the body is left unread as the result's
     * data (only for a 2xx answer); otherwise it is read as the result's text response.
     */
    public HttpResultModel execute(HttpRequestBase request, boolean isFileDownload) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) LineCocosApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            throw new NetworkDisableException();
        }

        HttpResponse response = HttpUtils.getCommonHttpClient().request(request);
        HttpResultModel result = new HttpResultModel();
        result.setResCode(response.getStatusLine().getStatusCode());
        result.setResHeaders(response.getAllHeaders());
        HttpEntity entity = response.getEntity();
        LogObjects.HTTP_LOG.debug(request.getMethod() + " " + request.getURI() + " : " + result.getResCode());

        if (isFileDownload && HttpUtils.isNormalResponse(result.getResCode())) {
            result.setData(entity);
        } else if (isFileDownload) {
            EntityUtils.consume(entity);
        } else {
            result.setResponse(entity == null ? "" : HttpUtils.entityToString(entity));
        }
        return result;
    }
}
