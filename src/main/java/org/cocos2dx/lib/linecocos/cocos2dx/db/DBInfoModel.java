/*
 * Mutable holder pairing a cipher string with a page size, starting at an empty cipher and a page
 * size of 1024 unless set otherwise.
 */
package org.cocos2dx.lib.linecocos.cocos2dx.db;

public class DBInfoModel {

    public static final int DEFAULT_PAGE_SIZE = 1024;

    private String mCipher = "";
    private int mPageSize = DEFAULT_PAGE_SIZE;

    public DBInfoModel() {
    }

    /**
     * Stores both arguments as given without checks, so a null cipher or a zero or negative page
     * size is kept.
     */
    public DBInfoModel(String cipher, int pageSize) {
        this.mCipher = cipher;
        this.mPageSize = pageSize;
    }

    public String getCipher() {
        return mCipher;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public void setCipher(String cipher) {
        this.mCipher = cipher;
    }

    public void setPageSize(int pageSize) {
        this.mPageSize = pageSize;
    }
}
