/*
 * Runs one DBManager operation off the caller's thread and reports the outcome to a DBListener.
 * doInBackground selects the DBManager call from the DBMethod given at construction and passes the
 * JSON parameter through. Its String result goes to onPostExecute, which picks success or failure
 * by whether that string is null.
 */
package org.cocos2dx.lib.linecocos.cocos2dx.db;

import org.cocos2dx.lib.linecocos.cocos2dx.NativeJsonResponseGenerator;
import org.cocos2dx.lib.linecocos.http.AsyncTaskEx;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

public class DBAsyncTask extends AsyncTaskEx<Void, Void, String> {

    private Exception exception;
    private DBMethod method;
    private String jsonParam;
    private DBListener listener;

    public DBAsyncTask(DBMethod method, String jsonParam, DBListener listener) {
        super();
        this.method = method;
        this.jsonParam = jsonParam;
        this.listener = listener;
    }

    /**
     * A non-null result, including an error JSON string from DBManager, counts as success here.
     * Only a thrown exception leaves result null. For example, execute, select and removeDBFile
     * parse their JSON before their own try blocks, so a malformed parameter is thrown, caught
     * here and kept in exception.
     */
    @Override
    protected String doInBackground(Void... params) {

        String result = null;
        try {
            switch (this.method) {
                case EXECUTE:
                    result = DBManager.getInstance().execute(jsonParam);
                    break;
                case SELECT:
                    result = DBManager.getInstance().select(jsonParam);
                    break;
                case PURGE_DATABASE:
                    result = DBManager.getInstance().purgeDatabase(jsonParam);
                    break;
                case PURGE_ALL_DATABASE:
                    result = DBManager.getInstance().purgeAllDatabase();
                    break;
                case REMOVE_DB_FILE:
                    result = DBManager.getInstance().removeDBFile(jsonParam);
                    break;
                default:
                    result = NativeJsonResponseGenerator.getErrJsonString("Not found db method!!!!");
                    break;
            }
        } catch (Exception e) {
            LogObjects.DB_LOG.error(e);
            this.exception = e;
        }

        return result;
    }

    /**
     * Failure is signalled by a null result. The listener receives the exception saved in
     * doInBackground, which is null if the null result came without an exception.
     */
    @Override
    protected void onPostExecute(String result) {

        if (result != null) {
            this.listener.onDBLoadSuccess(result);
        } else {
            this.listener.onDBLoadFailure(this.exception);
        }
    }


    public enum DBMethod {
        EXECUTE,
        SELECT,
        PURGE_DATABASE,
        PURGE_ALL_DATABASE,
        REMOVE_DB_FILE
    }

    public interface DBListener {
        void onDBLoadSuccess(String result);
        void onDBLoadFailure(Exception e);
    }

}
