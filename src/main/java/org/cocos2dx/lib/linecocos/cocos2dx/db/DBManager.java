/*
 * Serves JSON-described database requests for the Cocos2d-x side and returns JSON result strings.
 * Every request names a path, which getDBPath may resolve into the app's files directory by
 * copying a bundled asset. execute and select read key, cipher and pagesize, open a fresh
 * DBHelper, work inside one transaction and close the helper in a finally block, so no connection
 * outlives a call. removeDBFile deletes a database file, and both purge methods only return an
 * error string.
 */
package org.cocos2dx.lib.linecocos.cocos2dx.db;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.cocos2dx.NativeJsonResponseGenerator;
import org.cocos2dx.lib.linecocos.utils.GsonInstance;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

public class DBManager {

    private static DBManager mInstance = null;
    /**
     * Error code passed to NeloLog with the failure reports from select.
     */
    private final String ERROR_DB_LOADING = "310000";

    /**
     * Lazily created without synchronization; the shared instance holds no per-database state,
     * since each request opens its own DBHelper.
     */
    public static DBManager getInstance() {
        if (mInstance == null) {
            mInstance = new DBManager();
        }

        return mInstance;
    }

    private DBManager() {

    }

    /**
     * The query may be one SQL string or a JSON array of strings. All of them run in a single
     * transaction. If any one throws, setTransactionSuccessful is skipped and the endTransaction
     * in finally rolls everything back. For example, ["CREATE TABLE t(a)", "INSERT INTO x
     * VALUES(1)"] with no table x leaves no table t behind.
     */
    public String execute(String jsonParam) {
        JsonObject paramJson = (JsonObject) new JsonParser().parse(jsonParam);

        DBHelper dbHelper = null;
        String response;
        try {
            String key = "";
            if (paramJson.has("key")) {
                key = paramJson.get("key").getAsString();
            }

            String cipher = "";
            if (paramJson.has("cipher")) {
                cipher = paramJson.get("cipher").getAsString();
            }

            int pageSize = DBInfoModel.DEFAULT_PAGE_SIZE;
            if (paramJson.has("pagesize")) {
                pageSize = paramJson.get("pagesize").getAsInt();
            }

            // path and query are required; a missing one throws inside the try and comes back as
            // an error JSON.
            String dbPath = paramJson.get("path").getAsString();
            dbPath = getDBPath(dbPath);

            dbHelper = getInstance().get(dbPath, key, new DBInfoModel(cipher, pageSize));
            SQLiteDatabase db = dbHelper.getDatabase();

            dbHelper.beginTransaction();

            if (paramJson.get("query").isJsonArray()) {
                JsonArray queryJsonArray = paramJson.get("query").getAsJsonArray();

                for (int i = 0 ; i < queryJsonArray.size(); i++) {
                    db.execSQL(queryJsonArray.get(i).getAsString());
                }

            } else {
                db.execSQL(paramJson.get("query").getAsString());
            }

            dbHelper.setTransactionSuccessful();

            response = NativeJsonResponseGenerator.getSuccessJsonString();
        } catch (Exception e) {
            LogObjects.DB_LOG.error(e.getMessage(), e);
            response = NativeJsonResponseGenerator.getErrJsonString(e.getMessage());
        } finally {
            if (dbHelper != null) {
                dbHelper.endTransaction();
                dbHelper.close();
            }
        }

        return response;
    }
    
    /**
     * Returns {"result": bool, "response": [rows]}, with one JSON object per row keyed by column
     * name. The query must accept an appended " limit offset, count" clause, so it cannot carry
     * its own LIMIT. On failure, result is false and response still holds any rows read before the
     * error.
     */
    public String select(String jsonParam) {
        JsonObject paramJson = (JsonObject) new JsonParser().parse(jsonParam);
        JsonArray rows = new JsonArray();

        DBHelper dbHelper = null;
        boolean isSuccess = false;
        JsonObject responseJson;
        String response;
        try {
            String key = "";
            if (paramJson.has("key")) {
                key = paramJson.get("key").getAsString();
            }

            String cipher = "";
            if (paramJson.has("cipher")) {
                cipher = paramJson.get("cipher").getAsString();
            }

            int pageSize = DBInfoModel.DEFAULT_PAGE_SIZE;
            if (paramJson.has("pagesize")) {
                pageSize = paramJson.get("pagesize").getAsInt();
            }

            String dbPath = paramJson.get("path").getAsString();
            dbPath = getDBPath(dbPath);

            dbHelper = getInstance().get(dbPath, key, new DBInfoModel(cipher, pageSize));
            SQLiteDatabase db = dbHelper.getDatabase();

            dbHelper.beginTransaction();

            int pagingNumber = 0;
            int limit = 300;

            boolean usePaging = true;
            String execQuery = paramJson.get("query").getAsString();

            // Reads 300 rows at a time and stops after the first page shorter than 300. For
            // example, 650 rows take pages of 300, 300 and 50, which is three queries. Exactly 600
            // rows need a fourth query, which returns 0 rows and ends the loop.
            while (usePaging) {
                String selectQuery = execQuery + " limit " + pagingNumber + ", " + limit;
                LogObjects.DB_LOG.debug(selectQuery);
                Cursor c = db.rawQuery(selectQuery, null);
                int resultCount = c.getCount();
                pagingNumber += limit;

                if (usePaging && resultCount != limit) {
                    usePaging = false;
                }

                if (c.moveToFirst()) {
                    do {
                        if (c.getCount() > 0) {
                            JsonObject rowJson = new JsonObject();
                            for (int i = 0; i < c.getColumnCount(); i++) {
                                String columnName = c.getColumnName(i);

                                if (Cursor.FIELD_TYPE_BLOB == c.getType(i)) {
                                    byte[] data = c.getBlob(i);
                                    // Blob bytes are turned into a String with the platform
                                    // default charset, not encoded.
                                    rowJson.addProperty(columnName, new String(data));
                                } else if (Cursor.FIELD_TYPE_FLOAT == c.getType(i)) {
                                    double value = c.getDouble(i);
                                    // A double is written as a float only when it lies between
                                    // Float.MIN_VALUE and Float.MAX_VALUE and a float cast keeps
                                    // it exact. For example, 0.5 becomes a float, while 0.1 is
                                    // written as a double.
                                    if (value >= Float.MIN_VALUE && value <= Float.MAX_VALUE && value == (float)value) {
                                        rowJson.addProperty(columnName, (float)value);
                                    } else {
                                        rowJson.addProperty(columnName, value);
                                    }
                                } else if (Cursor.FIELD_TYPE_INTEGER == c.getType(i)) {
                                    long value = c.getLong(i);
                                    // Integers that fit in 32 bits are written as int and larger
                                    // ones as long, so 5000000000 stays a long.
                                    if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                                        rowJson.addProperty(columnName, (int)value);
                                    } else {
                                        rowJson.addProperty(columnName, value);
                                    }
                                } else if (Cursor.FIELD_TYPE_STRING == c.getType(i)) {
                                    rowJson.addProperty(columnName, c.getString(i));
                                } else if (Cursor.FIELD_TYPE_NULL == c.getType(i)) {
                                    // NULL columns are left out of the row
                                }
                            }

                            rows.add(rowJson);
                        }
                    } while (c.moveToNext());
                }
                c.close();
            }
            dbHelper.setTransactionSuccessful();
            isSuccess = true;
        } catch (Exception e) {
            LogObjects.DB_LOG.error(e.getMessage(), e);
            NeloLog.error(ERROR_DB_LOADING, e.getMessage() + "\n" + "query : " + paramJson.get("query"), "DBManager::select()");
        } finally {
            if (dbHelper != null) {
                dbHelper.endTransaction();
                dbHelper.close();
            }
        }

        responseJson = new JsonObject();
        responseJson.addProperty("result", isSuccess);
        responseJson.add("response", rows);

        try {
            response = GsonInstance.getInstance().getGson().toJson(responseJson);
            // An empty serialization of a successful result is replaced with an empty success
            // response, so the caller never gets an empty string. A serialization exception
            // becomes {"result": false, "response": []}.
            if (isSuccess && response.isEmpty()) {
                responseJson = new JsonObject();
                responseJson.addProperty("result", true);
                responseJson.add("response", new JsonArray());

                response = GsonInstance.getInstance().getGson().toJson(responseJson);
            }
        } catch (Exception e) {
            responseJson = new JsonObject();
            responseJson.addProperty("result", false);
            responseJson.add("response", new JsonArray());

            response = GsonInstance.getInstance().getGson().toJson(responseJson);
            NeloLog.error(ERROR_DB_LOADING, e.getMessage(), "DBManager::select() toJson()\nquery : " + paramJson.get("query"));
        }

        return response;
    }

    /**
     * Always builds a new helper, which opens the file again; no connection is cached between
     * calls.
     */
    private DBHelper get(String dbPath, String key, DBInfoModel dbInfoModel) {
        return new DBHelper(dbPath, key, dbInfoModel);
    }

    public String purgeDatabase(String jsonParam) {
        return NativeJsonResponseGenerator.getErrJsonString("DO NOT USE PURGE ANYMORE");
    }

    public String purgeAllDatabase() {

        return NativeJsonResponseGenerator.getErrJsonString("DO NOT USE PURGE ANYMORE");
    }

    /**
     * Relative paths and "assets/" paths resolve the same way as for execute and select. A file
     * that is already missing counts as success, because an error is raised only when delete fails
     * and the file still exists.
     */
    public String removeDBFile(String jsonParam) {
        JsonObject paramJson = (JsonObject) new JsonParser().parse(jsonParam);

        String response;
        try {
            String dbPath = paramJson.get("path").getAsString();
            String path = getDBPath(dbPath);
            File dbFile = new File(path);
            if (!dbFile.delete() && dbFile.exists()) {
                throw new IOException("cannot delete " + path);
            }

            response = NativeJsonResponseGenerator.getSuccessJsonString();
        } catch (Exception e) {
            LogObjects.DB_LOG.error(e.getMessage(), e);
            response = NativeJsonResponseGenerator.getErrJsonString(e.getMessage());
        }
        return response;
    }

    /*
     assets/ 로 시작시 androidApplication files directory 위치로 변경
     */
    public String getDBPath(String dbPath) {

        // Strips the 7-character "assets/" prefix and places the rest under the files directory.
        // For example, "assets/db/game.db" maps to filesDir + "/db/game.db". The bundled asset is
        // copied there once and reused on later calls. Paths without the prefix are returned
        // unchanged.
        if(dbPath.startsWith("assets/")){
            final String path = dbPath.substring(7);
            final String fullPath = LineCocosApplication.getContext().getFilesDir().getAbsolutePath() + "/" +
                    path;

                File checkFile =new File(fullPath);
                if(checkFile.exists()) {
                    return fullPath;
                }else {
                    try {
                        InputStream inputStream = LineCocosApplication.getContext().getAssets().open(path);
                        // Creates the missing parent directories first, because FileOutputStream
                        // does not create them for nested asset paths like "db/game.db".
                        checkFile.getParentFile().mkdirs();
                        OutputStream outputStream = new FileOutputStream(fullPath);
                        int length = 0;
                        byte[] buffer = new byte[1024];

                        while ((length = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, length);
                        }

                        inputStream.close();

                        outputStream.flush();
                        outputStream.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                        // a partial copy is not left to pass for the database
                        checkFile.delete();
                        // When the copy fails, the caller gets back the original "assets/..."
                        // string, not the files-directory path.
                        return dbPath;
                    }

                    return fullPath;
                }
        } else {
            return dbPath;
        }
    }
}
