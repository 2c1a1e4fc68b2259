package org.cocos2dx.lib.linecocos.http.listener;

import org.cocos2dx.lib.linecocos.http.model.HttpResultModel;

/**
 * Called on the main thread: with the result for any HTTP status, or with the exception when no
 * answer came.
 */
public interface HttpListener {
    void onHttpLoadSuccess(HttpResultModel httpData);

    void onHttpLoadFailure(Exception ex);
}
