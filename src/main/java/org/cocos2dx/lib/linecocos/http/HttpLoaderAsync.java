/*
 * Wraps one prepared request. doInBackground runs HttpLoadExecutor on a pool thread, turns any
 * exception into a null result and keeps the exception. onPostExecute, on the main thread, chooses
 * success or failure by whether the result is null.
 */
package org.cocos2dx.lib.linecocos.http;

import org.apache.http.client.methods.HttpRequestBase;
import org.cocos2dx.lib.linecocos.http.listener.HttpListener;
import org.cocos2dx.lib.linecocos.http.model.HttpResultModel;

/**
 * Runs one request in the background and reports to the listener on the main thread.
 */
public class HttpLoaderAsync extends AsyncTaskEx<Void, Void, HttpResultModel> {

    private final HttpRequestBase mRequest;
    private final HttpListener mListener;
    private final boolean mIsFileDownload;
    /**
     * Set only when doInBackground catches an exception. The failure branch passes it on.
     */
    private Exception mException;

    public HttpLoaderAsync(HttpRequestBase request, HttpListener listener, boolean isFileDownload) {
        mRequest = request;
        mListener = listener;
        mIsFileDownload = isFileDownload;
    }

    @Override
    protected HttpResultModel doInBackground(Void... params) {
        try {
            // Any HTTP status, including 4xx and 5xx, comes back as a result. Only a thrown
            // exception, such as no network, leads to failure.
            return new HttpLoadExecutor().execute(mRequest, mIsFileDownload);
        } catch (Exception e) {
            mException = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(HttpResultModel result) {
        if (result != null) {
            mListener.onHttpLoadSuccess(result);
        } else {
            mListener.onHttpLoadFailure(mException);
        }
    }
}
