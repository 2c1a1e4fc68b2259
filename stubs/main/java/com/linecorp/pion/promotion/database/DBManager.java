/*
 * Stand-in for the LINE promotion SDK's DBManager: one SQLite row per (trigger, promotion) with
 * the last time it was shown (milliseconds) and whether the user hid it.
 */
package com.linecorp.pion.promotion.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.linecorp.pion.promotion.exception.DBException;
import com.linecorp.pion.promotion.model.Template;
import com.linecorp.pion.promotion.model.Trigger;

public final class DBManager extends SQLiteOpenHelper {

    private static final String TABLE = "webview";
    private static final String WHERE_ROW = "trigger_id = ? AND promotion_id = ?";
    private static DBManager sInstance;
    private final Context context;

    private DBManager(Context context) {
        super(context, "pion_promotion.db", null, 1);
        this.context = context;
    }

    /** One instance per application context. */
    public static synchronized DBManager createInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.context != app) {
            sInstance = new DBManager(app);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (trigger_id TEXT NOT NULL, promotion_id TEXT NOT NULL,"
                + " last_access_timestamp TEXT NOT NULL DEFAULT '', hide INTEGER NOT NULL DEFAULT 0,"
                + " PRIMARY KEY (trigger_id, promotion_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void truncateWebViewTables() throws DBException {
        try {
            getWritableDatabase().delete(TABLE, null, null);
        } catch (SQLiteException e) {
            throw new DBException("truncate failed : " + e.getMessage());
        }
    }

    public boolean isWebViewExist(String trigger, String promotionId) {
        return selectWebViewTimestampHide(trigger, promotionId) != null;
    }

    /** The row, or null when there is none. */
    public Trigger selectWebViewTimestampHide(String trigger, String promotionId) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"last_access_timestamp", "hide"},
                WHERE_ROW, new String[]{trigger, promotionId}, null, null, null);
        try {
            return cursor.moveToFirst() ? new Trigger(cursor.getString(0), cursor.getInt(1)) : null;
        } finally {
            cursor.close();
        }
    }

    /** A new row: never shown, not hidden. */
    public void insertWebView(String trigger, Template template) throws DBException {
        ContentValues values = new ContentValues();
        values.put("trigger_id", trigger);
        values.put("promotion_id", template.getPromotionId());
        try {
            getWritableDatabase().insertOrThrow(TABLE, null, values);
        } catch (SQLiteException e) {
            throw new DBException("insert failed : " + e.getMessage());
        }
    }

    public void updateWebViewTimestampHide(String trigger, String promotionId, String timestamp, int hide) throws DBException {
        ContentValues values = new ContentValues();
        values.put("last_access_timestamp", timestamp);
        values.put("hide", hide);
        try {
            getWritableDatabase().update(TABLE, values, WHERE_ROW, new String[]{trigger, promotionId});
        } catch (SQLiteException e) {
            throw new DBException("update failed : " + e.getMessage());
        }
    }
}
