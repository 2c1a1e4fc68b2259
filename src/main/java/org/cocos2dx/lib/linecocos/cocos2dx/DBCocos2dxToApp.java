/*
 * Carries out database requests sent through the bridge. Each public method starts a DBAsyncTask
 * for one DBMethod with the given query and answers the caller's key through
 * AppToCocos2dx.nativeResponse on LC_NATIVE_RESPONSE. On success the task's result string is
 * passed on unchanged; on failure the exception is logged and error JSON built from its message is
 * sent instead. BridgeCocos2dxToApp finds these methods by reflection, so their exact names and
 * (String, String) signatures are what the Cocos2d-x side calls.
 */
package org.cocos2dx.lib.linecocos.cocos2dx;

import org.cocos2dx.lib.linecocos.cocos2dx.db.DBAsyncTask;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

public class DBCocos2dxToApp {
    /**
     * The bridge looks this method up by the exact name "excute", so renaming it breaks callers
     * that send that name.
     */
    public static void excute(final String key, final String query){
        // A new task is built per call and started by execute(), so this method returns before the
        // query completes and the reply arrives later through the listener.
        new DBAsyncTask(DBAsyncTask.DBMethod.EXECUTE, query, new DBAsyncTask.DBListener(){
            @Override
            public void onDBLoadSuccess(String result) {
                // The key is echoed back so the Cocos2d-x side can match this reply to its
                // request.
                AppToCocos2dx.nativeResponse(key, result, AppToCocos2dx.LC_NATIVE_RESPONSE);
            }

            @Override
            public void onDBLoadFailure(Exception e) {
                // A failure is logged and answered as an error for this key. The other methods in
                // this class handle failure the same way.
                LogObjects.DB_LOG.error(e);
                AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getErrJsonString(e.getMessage()), AppToCocos2dx.LC_NATIVE_RESPONSE);
            }
        }).execute();
    }

    public static void select(final String key, final String query){
        // Same flow as excute, differing only in DBMethod.SELECT; the reply carries whatever
        // string DBAsyncTask produces for it.
        new DBAsyncTask(DBAsyncTask.DBMethod.SELECT, query, new DBAsyncTask.DBListener(){
            @Override
            public void onDBLoadSuccess(String result) {
                AppToCocos2dx.nativeResponse(key, result, AppToCocos2dx.LC_NATIVE_RESPONSE);
            }

            @Override
            public void onDBLoadFailure(Exception e) {
                LogObjects.DB_LOG.error(e);
                AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getErrJsonString(e.getMessage()), AppToCocos2dx.LC_NATIVE_RESPONSE);
            }
        }).execute();
    }


    public static void purgeDatabase(final String key, final String query){
        // The query string is handed to the task as is; how PURGE_DATABASE uses it is up to
        // DBAsyncTask.
        new DBAsyncTask(DBAsyncTask.DBMethod.PURGE_DATABASE, query, new DBAsyncTask.DBListener(){
            @Override
            public void onDBLoadSuccess(String result) {
                AppToCocos2dx.nativeResponse(key, result, AppToCocos2dx.LC_NATIVE_RESPONSE);
            }

            @Override
            public void onDBLoadFailure(Exception e) {
                LogObjects.DB_LOG.error(e);
                AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getErrJsonString(e.getMessage()), AppToCocos2dx.LC_NATIVE_RESPONSE);

            }
        }).execute();
    }


    public static void purgeAllDatabase(final String key, final String query){
        // Same reply handling as the other methods, using PURGE_ALL_DATABASE.
        new DBAsyncTask(DBAsyncTask.DBMethod.PURGE_ALL_DATABASE, query, new DBAsyncTask.DBListener(){
            @Override
            public void onDBLoadSuccess(String result) {
                AppToCocos2dx.nativeResponse(key, result, AppToCocos2dx.LC_NATIVE_RESPONSE);
            }

            @Override
            public void onDBLoadFailure(Exception e) {
                LogObjects.DB_LOG.error(e);
                AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getErrJsonString(e.getMessage()), AppToCocos2dx.LC_NATIVE_RESPONSE);
            }
        }).execute();
    }

    public static void removeDBFile(final String key, final String query){
        // Same reply handling, using REMOVE_DB_FILE; only the DBMethod differs.
        new DBAsyncTask(DBAsyncTask.DBMethod.REMOVE_DB_FILE, query, new DBAsyncTask.DBListener(){
            @Override
            public void onDBLoadSuccess(String result) {
                AppToCocos2dx.nativeResponse(key, result, AppToCocos2dx.LC_NATIVE_RESPONSE);
            }

            @Override
            public void onDBLoadFailure(Exception e) {
                LogObjects.DB_LOG.error(e);
                AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator.getErrJsonString(e.getMessage()), AppToCocos2dx.LC_NATIVE_RESPONSE);
            }
        }).execute();
    }
}
