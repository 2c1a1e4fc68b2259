/*
 * Stand-in for SQLCipher's SQLiteDatabase. SQLCipher's native library does not load on the JVM, so
 * this hands on to the framework's android.database.sqlite (real SQLite under Robolectric).
 * The key is NOT applied: databases are stored unencrypted, and cipher pragmas have no effect.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.CursorWrapper;

public class SQLiteDatabase {

    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
    public static final int CREATE_IF_NECESSARY = android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;
    public static final int NO_LOCALIZED_COLLATORS = android.database.sqlite.SQLiteDatabase.NO_LOCALIZED_COLLATORS;

    public interface CursorFactory {
    }

    private static class SQLCipherCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        SQLCipherCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }

    private final android.database.sqlite.SQLiteDatabase mDatabase;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        mDatabase = database;
    }

    /** SQLCipher loads its native libraries here; the framework's SQLite needs none. */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags,
                                              SQLiteDatabaseHook hook) {
        SQLiteDatabase database = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
        if (hook != null) {
            hook.preKey(database);
            hook.postKey(database);
        }
        return database;
    }

    public void rawExecSQL(String sql) {
        android.database.Cursor cursor = mDatabase.rawQuery(sql, null);
        cursor.moveToFirst();
        cursor.close();
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        return new SQLCipherCursor(mDatabase.rawQuery(sql, selectionArgs));
    }

    public void execSQL(String sql) {
        mDatabase.execSQL(sql);
    }

    public boolean inTransaction() {
        return mDatabase.inTransaction();
    }

    public void beginTransaction() {
        mDatabase.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDatabase.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDatabase.endTransaction();
    }

    public String getPath() {
        return mDatabase.getPath();
    }

    public boolean isOpen() {
        return mDatabase.isOpen();
    }

    public void close() {
        mDatabase.close();
    }
}
