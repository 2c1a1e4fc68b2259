/*
 * Serves native resource requests. API_RESOURCE_USE_RESOURCE answers from the file cache when
 * useCache is set and the entry exists. Otherwise it downloads the url, and saveFileInThread
 * writes the body to a file on a new thread before replying. API_RESOURCE_DELETE_REPOSITORY clears
 * the whole cache. Every reply goes through nativeResponse with RETURN_TYPE. Successes are built
 * by generateSuccessJsonString, and errors use code 10004.
 */
package org.cocos2dx.lib.linecocos.cocos2dx;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

import jp.naver.android.commons.lang.StringUtils;

import org.apache.http.HttpEntity;
import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.cache.FileCacheHelper;
import org.cocos2dx.lib.linecocos.cache.FileCacheManager;
import org.cocos2dx.lib.linecocos.http.HttpManager;
import org.cocos2dx.lib.linecocos.http.listener.HttpListener;
import org.cocos2dx.lib.linecocos.http.model.HttpResultModel;
import org.cocos2dx.lib.linecocos.utils.FileUtils;

public class ResourceCocos2dxToApp {

    /**
     * A single parser instance is shared by all requests.
     */
    private static JsonParser mJsonParser = new JsonParser();

    //Cocos2dxへ返す時の返答エラーコード
    private static final String RES_CODE = "resCode";
    /**
     * Written as resCode in every success reply from this class.
     */
    private static final int SUCCESS_RES_CODE = 200;

    //コールバックを返す回数
    private static final int RETURN_TYPE = 1;

    //キャッシュを使っているかどうかのキー
    private static final String API_RESOURCE_USE_CACHE = "useCache";

    //URL指定のキー
    private static final String API_RESOURCE_URL = "url";

    /**
     * リソースを取得してファイルとして保存
     *
     * @param cb   コールバックキー
     * @param request リクエストJSON(url, useCache)
     */
    public static void API_RESOURCE_USE_IMAGE(final String cb, final String request) {
        // Takes exactly the same path as a general resource request.
        API_RESOURCE_USE_RESOURCE(cb, request);
    }

    /**
     * リソースを取得
     *
     * @param cb   コールバックキー
     * @param request リクエストJSON(url, useCache)
     */
    public static void API_RESOURCE_USE_RESOURCE(final String cb, final String request) {
        try {

            // Both "url" and "useCache" must be present. A missing key makes get return null, and
            // the call on it throws. A non-object request fails the cast. Either way the catch
            // replies "request json format error".
            JsonObject json = (JsonObject) mJsonParser.parse(request);

            final String url = json.get(API_RESOURCE_URL).getAsString();

            //キャッシュ利用が指定されている場合は、キャッシュを利用する
            if (json.get(API_RESOURCE_USE_CACHE).getAsBoolean()) {
                final FileCacheManager cacheManager = LineCocosApplication.getInstance().getCacheManager();
                // The cache key is derived from the url. On a hit the reply has useCache true, the
                // cached path and size, and no download happens.
                final String key = FileCacheHelper.getCacheNameFromKey(url);
                if (cacheManager != null && cacheManager.isExist(key)) {

                    final String message = generateSuccessJsonString(true, url, cacheManager.getCachePath(key), cacheManager.getFileSize(key));
                    AppToCocos2dx.nativeResponse(cb, message, RETURN_TYPE);
                    return;
                }
            }

            //キャッシュの指定がない、あるいはキャッシュがない場合はダウンロード
            HttpManager.getInstance().executeFileDownload(url,
                    20000L, new HttpListener() {
                        @Override
                        public void onHttpLoadSuccess(HttpResultModel httpData) {

                            // Only 2xx statuses are saved. A 304, for example, replies with error
                            // 10004 and "errCode = 304". A missing cacheManager also falls through
                            // to this download.
                            if (httpData.getResCode() >= 200 && httpData.getResCode() < 300) {
                                saveFileInThread(httpData, url, cb);
                            } else {
                                AppToCocos2dx.nativeResponse(cb, NativeJsonResponseGenerator.getErrJsonString("http load success, errCode = " + httpData.getResCode(), 10004), RETURN_TYPE);
                            }
                        }

                        @Override
                        public void onHttpLoadFailure(Exception e) {
                            e.printStackTrace();
                            AppToCocos2dx.nativeResponse(cb, NativeJsonResponseGenerator.getErrJsonString("http load failure : " + e.getMessage(), 10004), RETURN_TYPE);
                        }
                    });

        } catch (final Exception e) {
            AppToCocos2dx.nativeResponse(cb, NativeJsonResponseGenerator.getErrJsonString("request json format error", 10004), RETURN_TYPE);
        }

    }

    protected static void saveFileInThread(final HttpResultModel httpData, final String url, final String cb) {
        // The file is written off the listener's thread, so the reply is sent from this new
        // thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // getData is expected to hold the HttpEntity, and getResponse the file name to
                // save under.
                final HttpEntity entity = (HttpEntity) httpData.getData();
                final String saveFileName = (String) httpData.getResponse();

                // An empty name or a null entity replies "wrong http response" without writing
                // anything.
                if (StringUtils.isNotEmpty(saveFileName) && entity != null) {
                    try {
                        final File file = FileUtils.saveFileAndGetFile(entity.getContent(), saveFileName);      //ここでInputStream型をFileに戻してしまう
                        final long size = file.length();
                        final String fullPath = file.getAbsolutePath();
                        // useCache is false here, and path and length come from the file just
                        // written.
                        final String message = generateSuccessJsonString(false, url, fullPath, size);
                        AppToCocos2dx.nativeResponse(cb, message, RETURN_TYPE);

                    } catch (Exception e) {
                        e.printStackTrace();
                        AppToCocos2dx.nativeResponse(cb, NativeJsonResponseGenerator.getErrJsonString("http load success, save file error", 10004), RETURN_TYPE);
                    }
                } else {
                    AppToCocos2dx.nativeResponse(cb, NativeJsonResponseGenerator.getErrJsonString("http load success, wrong http response", 10004), RETURN_TYPE);
                }
            }
        }).start();
    }

    /**
     * キャッシュを全て削除
     *
     * @param cb   コールバックキー
     * @param request 未使用
     */
    public static void API_RESOURCE_DELETE_REPOSITORY(final String cb, final String request) {
        // request is ignored. The whole cache is cleared, and the reply carries resCode 200 only.
        FileCacheManager cacheManager = LineCocosApplication.getInstance().getCacheManager();
        // Without a cache manager nothing is cleared, and the reply is error 10004.
        if (cacheManager != null) {
            cacheManager.allClear();
            AppToCocos2dx.nativeResponse(cb, NativeJsonResponseGenerator.getSuccessJsonString(SUCCESS_RES_CODE), RETURN_TYPE);
        } else {
            AppToCocos2dx.nativeResponse(cb, NativeJsonResponseGenerator.getErrJsonString("get FileCacheManager failed.", 10004), RETURN_TYPE);
        }
    }

    /**
     * 取得したリソースの情報を成功レスポンスのJSON文字列にする
     */
    private static String generateSuccessJsonString(boolean useCache, String url, String fullPath, long size) {
        // The shape is
        // {"result":true,"response":{"useCache","url","path","length"},"resCode":200}. length is
        // the size reported for the file.
        JsonObject json = new JsonObject();
        json.addProperty("useCache", useCache);
        json.addProperty("url", url);
        json.addProperty("path", fullPath);
        json.addProperty("length", size);
        JsonObject resultJson = new JsonObject();
        resultJson.addProperty("result", true);
        resultJson.add("response", json);
        resultJson.addProperty(RES_CODE, SUCCESS_RES_CODE);
        return resultJson.toString();
    }
}
