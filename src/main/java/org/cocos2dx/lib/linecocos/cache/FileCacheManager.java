/*
 * Keeps a disk cache of files under one directory chosen at construction, with each file named by
 * a key appended to that directory's path. The constructor asks FileUtils for an external "cache"
 * folder with 10 MB free. If that folder does not exist yet, it is created along with a .nomedia
 * marker. Every lookup and write then builds its path from the stored directory. putCache streams
 * input into the keyed file and deletes it if the copy fails; allClear empties the directory and
 * re-creates the marker, while clear deletes whatever directory the caller names.
 */
package org.cocos2dx.lib.linecocos.cache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.linecocos.utils.FileUtils;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

/**
 * 외부 저장소의 cache 폴더에 파일을 저장하는 디스크 캐시.
 *
 */
public class FileCacheManager {
    /**
     * Bytes of free space required when FileUtils picks the external folder: 10 × 1024 × 1024 =
     * 10,485,760.
     */
    private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;
    /**
     * Absolute path set once by the constructor; getFilePath prefixes every key with it.
     */
    private String mDefaultCacheDir;

    public FileCacheManager(Context context) {
        setCacheDir(context);
    }

    private void setCacheDir(Context context) {
        File cacheDir = FileUtils.getExternalFolderWithEnoughStorage(context, "cache", true, DISK_CACHE_SIZE);
        mDefaultCacheDir = cacheDir.getAbsolutePath();

        // The .nomedia marker is only made when the directory itself is newly created; an existing
        // directory without one keeps lacking it until allClear runs.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
            createNoMediaFile(cacheDir);
        }
    }

    private void createNoMediaFile(final File aCacheDir) {
        final File noMediaFile = new File(aCacheDir, ".nomedia");

        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
                LogObjects.CACHE_LOG.debug("creating nomedia file is failed");
            }
        }
    }

    public String getFilePath(final String aFileKey) {
        StringBuilder sb = new StringBuilder(50);
        // The key is joined with "/" as given, so a key such as "img/a.png" yields
        // "<cacheDir>/img/a.png" and can name subdirectories.
        sb.append(mDefaultCacheDir).append("/").append(aFileKey);

        return sb.toString();
    }

    public boolean isExist(final String aFileKey) {
        final File file = new File(getFilePath(aFileKey));

        return file.exists();
    }

    public long getFileSize(final String aFileKey) {
        final File file = new File(getFilePath(aFileKey));
        // -1 separates a missing file from an existing empty one, which returns 0.
        return (file.exists()) ? file.length() : -1;
    }

    public String getAbsoluteFilePath(final String aFileKey) {
        final File file = new File(getFilePath(aFileKey));

        // A missing file gives an empty string here, whereas getCachePath gives null.
        return (file.exists()) ? file.getAbsolutePath() : "";
    }

    public String putCache(final String aFileKey, final InputStream aInputStream) throws Exception {
        FileOutputStream fos = null;
        String cachePath = null;
        try {
            cachePath = getFilePath(aFileKey);

            File cacheFile = new File(cachePath);
            // Creates subdirectories named inside the key, which may not exist yet.
            cacheFile.getParentFile().mkdirs();
            LogObjects.CACHE_LOG.debug("put into disk cache ::::::::: " + cachePath);
            fos = new FileOutputStream(cacheFile);
            try {
                FileUtils.copy(aInputStream, fos);
            } catch (Exception e) {
                // a copy that fails partway leaves no truncated entry behind
                cacheFile.delete();
                throw e;
            }
        } finally {
            // A failure while closing is swallowed, so the exception rethrown from the copy is the
            // one the caller sees.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e2) {
            }
        }

        return cachePath;
    }

    public void allClear() {
        LogObjects.CACHE_LOG.warn("kick out of disk cache ::::::::: ");
        final File cacheDir = new File(mDefaultCacheDir);

        FileUtils.deleteSubFile(cacheDir);
        // 하위 파일 삭제로 nomedia file도 지워졌을 수 있으므로 다시 만든다
        createNoMediaFile(cacheDir);
    }

    public void clear(final String aDirPath) {
        LogObjects.CACHE_LOG.warn("kick out of disk cache ::::::::: ");
        final File cacheDir = new File(aDirPath);

        // Removes the given directory itself, at any path, unlike allClear, which keeps the cache
        // directory and removes only its contents.
        FileUtils.deleteDir(cacheDir);
    }

    public String getCachePath(final String aFileKey) {
        if (isExist(aFileKey)) {
            return getFilePath(aFileKey);
        }

        return null;
    }

}
