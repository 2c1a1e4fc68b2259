/*
 * Stand-in for SQLCipher's Cursor (SQLCipher's native library does not load on the JVM): the
 * framework cursor.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
