/*
 * Opens a SQLCipher database file with a key, applies cipher settings while it opens, and wraps
 * transaction calls so they are ignored when they do not apply. DBManager creates one helper per
 * operation, uses getDatabase inside begin, setTransactionSuccessful and end calls, and then calls
 * close.
 */
package org.cocos2dx.lib.linecocos.cocos2dx.db;

import jp.naver.android.commons.lang.StringUtils;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteException;

import org.cocos2dx.lib.linecocos.utils.LogObjects;

public class DBHelper {

    /**
     * Assigned twice, once by the postKey hook during openDatabase and then by the openDatabase
     * return value, so setDBInfo can run against it before openDatabase returns.
     */
    private SQLiteDatabase mDB = null;


    public DBHelper(String dbPath, String key) {
        initDB(dbPath, key, new DBInfoModel());
    }

    public DBHelper(String dbPath, String key, DBInfoModel dbInfoModel) {
        initDB(dbPath, key, dbInfoModel);
    }

    /**
     * CREATE_IF_NECESSARY makes a missing file at dbPath a new empty database encrypted with key
     * rather than an error.
     */
    private void initDB(String dbPath, String key, final DBInfoModel dbInfoModel) {
        LogObjects.DB_LOG.debug("initDB start : " + dbPath);

        mDB = SQLiteDatabase.openDatabase(
                dbPath,
                key,
                null,
                SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY |
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS,
                new SQLiteDatabaseHook() {
                    @Override
                    public void preKey(SQLiteDatabase sqLiteDatabase) {

                    }

                    @Override
                    public void postKey(SQLiteDatabase sqLiteDatabase) {
                        sqLiteDatabase.rawExecSQL("PRAGMA cipher = 'aes-128-cbc'");
                        // the caller's cipher and page size apply before the database is read
                        mDB = sqLiteDatabase;
                        setDBInfo(dbInfoModel);
                    }
                });

        LogObjects.DB_LOG.debug("initDB end : " + dbPath);
    }

    private void setDBInfo(DBInfoModel dbInfoModel) {
        if (dbInfoModel == null) {
            return;
        }

        if (!StringUtils.isBlank(dbInfoModel.getCipher())) {
            String cipherQuery = "PRAGMA cipher='" + dbInfoModel.getCipher()+ "'";

            Cursor cipherCursor =  mDB.rawQuery(cipherQuery, null);
            cipherCursor.close();
        }

        int pageSize = dbInfoModel.getPageSize();
        if (pageSize != DBInfoModel.DEFAULT_PAGE_SIZE) {
            String pageQuery = "PRAGMA cipher_page_size = " + String.valueOf(pageSize);
            Cursor pageCursor = mDB.rawQuery(pageQuery,null);
            pageCursor.close();
        }
    }

    /**
     * Skips when a transaction is already open, so nested begins do not stack; any failure is
     * rethrown as a SQLiteException that names the database path.
     */
    public void beginTransaction() throws SQLiteException {
        try {
            if (mDB != null && !mDB.inTransaction()) {
                mDB.beginTransaction();
            }
        } catch (Exception e) {
            LogObjects.DB_LOG.debug(e);
            throw new SQLiteException("Exception in beginTransaction : " + mDB.getPath());
        }
    }

    /**
     * Only marks the open transaction for commit; the commit itself happens in endTransaction.
     */
    public void setTransactionSuccessful() throws SQLiteException {
        try {
            if (mDB != null && mDB.inTransaction()) {
                mDB.setTransactionSuccessful();
            }
        } catch (Exception e) {
            LogObjects.DB_LOG.debug(e);
            throw new SQLiteException("Exception in setTransactionSuccessful : " + mDB.getPath());
        }
    }

    /**
     * Safe to call when no transaction is open, which is why DBManager's finally block and close
     * can both call it. If setTransactionSuccessful was not called first, the open transaction
     * rolls back.
     */
    public void endTransaction() throws SQLiteException {
        try {
            if (mDB != null && mDB.inTransaction()) {
                mDB.endTransaction();
            }
        } catch (Exception e) {
            LogObjects.DB_LOG.debug(e);
            throw new SQLiteException("Exception in endTransaction : " + mDB.getPath());
        }
    }

    public SQLiteDatabase getDatabase() {
        return mDB;
    }

    /**
     * Ends any open transaction before closing, so the close never leaves a transaction pending.
     */
    public void close() {
        if (mDB != null) {
            endTransaction();

            if(mDB.isOpen()){
                mDB.close();
            }
        }
    }
}
