package org.cocos2dx.lib.linecocos.http;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.cache.FileCacheHelper;
import org.cocos2dx.lib.linecocos.cache.FileCacheManager;
import org.cocos2dx.lib.linecocos.cocos2dx.model.HttpRequestModel;
import org.cocos2dx.lib.linecocos.http.listener.HttpListener;
import org.cocos2dx.lib.linecocos.http.model.HttpResultModel;

/**
 * Starts GET requests in the background; the listener hears back on the main thread.
 */
public class HttpManager {

    private static HttpManager mInstance;

    public static synchronized HttpManager getInstance() {
        if (mInstance == null) {
            mInstance = new HttpManager();
        }
        return mInstance;
    }

    /**
     * The answer's body comes back as text.
     */
    public void execute(HttpRequestModel requestModel, HttpListener listener) {
        new HttpLoaderAsync(createGet(requestModel.getUrl(), requestModel.getTimeout()), listener, false).execute();
    }

    /**
     * On a 2xx answer the result's data is the unread body and its response is the file cache path
     * for the URL (none when there is no cache), so that the saved file is found in the cache later.
     */
    public void executeFileDownload(final String url, long timeout, final HttpListener listener) {
        new HttpLoaderAsync(createGet(url, timeout), new HttpListener() {
            @Override
            public void onHttpLoadSuccess(HttpResultModel httpData) {
                FileCacheManager cacheManager = LineCocosApplication.getInstance().getCacheManager();
                if (httpData.getData() != null && cacheManager != null) {
                    httpData.setResponse(cacheManager.getFilePath(FileCacheHelper.getCacheNameFromKey(url)));
                }
                listener.onHttpLoadSuccess(httpData);
            }

            @Override
            public void onHttpLoadFailure(Exception ex) {
                listener.onHttpLoadFailure(ex);
            }
        }, true).execute();
    }

    private static HttpGet createGet(String url, long timeout) {
        HttpGet get = new HttpGet(url);
        HttpParams params = get.getParams();
        HttpConnectionParams.setConnectionTimeout(params, (int) timeout);
        HttpConnectionParams.setSoTimeout(params, (int) timeout);
        return get;
    }
}
