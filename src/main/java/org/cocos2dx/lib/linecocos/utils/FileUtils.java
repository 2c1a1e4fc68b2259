/*
 * Static helpers for app storage. They choose a folder on external storage under
 * Android/data/<package>, or fall back to the internal files directory when isForce is set. They
 * also check free space, read streams and files into bytes, chars or strings, and copy streams.
 * Other helpers save bitmaps, streams and assets to disk, and measure or delete directory trees.
 * The folder lookups chain: getExternalFolder checks the mount state and builds the path with
 * getBaseFolderPath, and the isForce variants fall back to getProgramDataFolderPath. The save
 * helpers and moveAsset return early when the target file already exists.
 */
package org.cocos2dx.lib.linecocos.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class FileUtils {

    /**
     * 4 KB chunk size used by both copy methods and by toString(File).
     */
    private static final int IO_BUFFER_SIZE = 4 * 1024;

    /**
     * Returns true only for MEDIA_MOUNTED. A read-only mount counts as unavailable because both
     * flags must be true.
     */
    public static boolean isAvailableExternalMemory() {
        String state = Environment.getExternalStorageState();

        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            // to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        return (mExternalStorageWriteable == true && mExternalStorageAvailable == true);
    }

    public static String getBaseFolderPath(Context context) {
        try {
            // Builds the app folder path under the external storage root, ending in a slash so a
            // key can be appended directly. Any exception yields null.
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/";
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates the folder when it is missing, without checking the result of mkdirs. Returns null
     * when external storage is not mounted writable.
     */
    public static File getExternalFolder(Context context, String key) {
        if (FileUtils.isAvailableExternalMemory()) {
            String apkPackageFilePath = FileUtils.getBaseFolderPath(context);

            if (apkPackageFilePath != null) {
                File path = new File(apkPackageFilePath + key);
                if (!path.exists()) {
                    path.mkdirs();
                }

                return path;
            }
        }
        return null;
    }

    /**
     * With isForce, a null external result is replaced by a File under internal storage. That
     * folder is not created here.
     */
    public static File getExternalFolder(Context context, String key, boolean isForce) {
        File path = getExternalFolder(context, key);

        if (path == null) {
            if (isForce) {
                path = new File(getProgramDataFolderPath(context, key));
            }
        }

        return path;
    }

    /**
     * The external folder is kept only when it exists and free space is at least memorySizeLimit
     * bytes. Otherwise isForce switches to internal storage; without isForce the result stays as
     * found, either the external folder or null.
     */
    public static File getExternalFolderWithEnoughStorage(Context context, String key, boolean isForce, long memorySizeLimit) {
        File path = getExternalFolder(context, key);

        if (path != null && isExternalStorageHasEnoughMemory(memorySizeLimit)) {
            //OK
        } else {
            if (isForce) {
                path = new File(getProgramDataFolderPath(context, key));
            }
        }

        return path;
    }

    public static String getProgramDataFolderPath(Context context, String key) {
        // With key "" the result ends in "/", which the moveAssetToInternal path relies on.
        return context.getFilesDir() + "/" + key;
    }

    /**
     * Reads the stream to its end into memory. It logs and returns null on failure, and does not
     * close the input stream.
     */
    public static byte[] toByteArray(InputStream is) {
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            copy(is, os);
            return os.toByteArray();
        } catch (Exception e) {
            LogObjects.CACHE_LOG.error(e);
        } finally {
            try {
                if (os != null) os.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Decodes UTF-8. Closing the reader in finally also closes the given stream.
     */
    public static char[] toCharArray(InputStream is) {
        InputStreamReader input = null;
        CharArrayWriter output = null;
        try {
            input = new InputStreamReader(is, "UTF-8");
            output = new CharArrayWriter();
            copy(input, output);
        } catch (IOException e) {
            LogObjects.CACHE_LOG.error(e);
            return null;
        } finally {
            try {
                input.close();
                output.close();
            } catch (Exception e) {

            }
        }
        // CharArrayWriter keeps its buffer after close, so reading it here still returns the
        // copied data.
        return output.toCharArray();
    }

    /**
     * A "\n" is appended after every line, including the last, so "a\r\nb" becomes "a\nb\n". The
     * input stream is closed. Returns null when reading fails.
     */
    public static String toString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = null;

            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                br.close();
                is.close();
            } catch (Exception e) {

            }
        }
        return sb.toString();
    }

    /**
     * Reads the whole file as UTF-8 in 4 KB chunks and keeps line endings, unlike
     * toString(InputStream). Any error, including a missing file, returns null.
     */
    public static String toString(File file) {
        Writer writer = new StringWriter();
        InputStream is = null;
        try {
            char[] buffer = new char[IO_BUFFER_SIZE];
            is = new FileInputStream(file);
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            return writer.toString();
        } catch (Exception e) {

        } finally {
            try {
                is.close();
                writer.close();
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * Copies until end of stream. Neither stream is closed or flushed here.
     */
    public static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[IO_BUFFER_SIZE];
        int read = 0;
        while (-1 != (read = input.read(buffer))) {
            output.write(buffer, 0, read);
        }
    }

    /**
     * The writer is wrapped in a BufferedWriter that is never closed, so the final flush is
     * needed; without it the last chunk would stay in its buffer.
     */
    public static void copy(Reader input, Writer output) throws IOException {
        BufferedReader bf = new BufferedReader(input);
        BufferedWriter bw = new BufferedWriter(output);
        char[] buffer = new char[IO_BUFFER_SIZE];
        while (true) {
            int readSize = bf.read(buffer);
            if (readSize == -1) {
                break;
            }
            bw.write(buffer, 0, readSize);
        }
        bw.flush();
    }

    /**
     * Returns whether external storage is almost full.
     *
     * @return True, if External Storage is less than 1M
     */
    public static boolean isExternalStorageAlmostFull() {
        boolean almostFull = false;
        if (isAvailableExternalMemory()) {
            try {
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
                // Free bytes are available blocks times block size. For example, 200 blocks of
                // 4096 bytes give 819,200 bytes, which is at or below 1,048,576, so the method
                // reports almost full.
                long availableCount = stat.getAvailableBlocks();
                long availableSize = availableCount * stat.getBlockSize();
                if (availableSize <= (1024 * 1024)) {
                    almostFull = true;
                }
            } catch (Exception e) {
                LogObjects.MAIN_LOG.error("isExternalStorageAlmostFull occured Exception.", e);
            }
        } else {
            almostFull = true; //No MEMORY;
        }
        return almostFull;
    }

    public static boolean isExternalStorageHasEnoughMemory(long memorySize) {
        // The mount state is not checked.
        boolean hasEnoughMemory = false;
        // Any StatFs failure is logged and reported as not enough space.
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            long availableCount = stat.getAvailableBlocks();
            long availableSize = availableCount * stat.getBlockSize();
            if (availableSize >= memorySize) {
                hasEnoughMemory = true;
            }
        } catch (Exception e) {
            LogObjects.MAIN_LOG.error("isExternalStorageHasEnoughMemory occured Exception.", e);
            return false;
        }

        return hasEnoughMemory;
    }

    public static long getAvailableSpace(boolean useExternalStorage) {
        String path = null;
        if (useExternalStorage) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            path = Environment.getDataDirectory().getAbsolutePath();
        }
        StatFs stat = new StatFs(path);
        // The cast to long comes before the multiplication, so the product is computed in long.
        // For example, 1,000,000 blocks of 4096 bytes would exceed the int range.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    /**
     * Sums file lengths recursively, and directories add nothing themselves. A directory that
     * cannot be listed counts as 0. A plain file passed in returns its own length.
     */
    public static long getDirSize(File dir) {
        long size = 0;
        if (dir.isFile()) {
            size = dir.length();
        } else {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        size += file.length();
                    } else {
                        size += getDirSize(file);
                    }
                }
            }
        }
        return size;
    }

    /**
     * Deletes children depth-first and then the directory, because File.delete only removes an
     * empty directory. Individual delete failures are ignored.
     */
    public static void deleteDir(File dir) {
        if (dir.isFile()) {
            dir.delete();
        } else {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        file.delete();
                    } else {
                        deleteDir(file);
                    }
                }
            }
        }
        dir.delete();
    }

    /**
     * Works like deleteDir but keeps the top directory. A plain file passed in is deleted.
     */
    public static void deleteSubFile(File dir) {
        if (dir.isFile()) {
            dir.delete();
        } else {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        file.delete();
                    } else {
                        deleteDir(file);
                    }
                }
            }
        }
    }

    /**
     * Lines are appended without separators, so line breaks are lost. The reader uses the platform
     * default charset.
     */
    public static String getStringFromAssets(Context c, String filename) throws Exception {
        StringBuffer buf = new StringBuffer();

        BufferedReader bf = new BufferedReader(new InputStreamReader(c.getAssets().open(filename)));
        String line = "";

        while ((line = bf.readLine()) != null)
            buf.append(line);
        bf.close();

        return buf.toString();
    }

    /**
     * If the target exists, its path is returned without writing and bm is left untouched.
     * Otherwise bm is written as PNG and then recycled, so the caller must not use it afterwards.
     */
    public static String saveImage(Bitmap bm, String filePath) throws Exception {
        File file = new File(filePath);
        if (file.exists()) {
            return file.getAbsolutePath();
        }

        file.getParentFile().mkdirs();

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 0 has no effect.
            bm.compress(Bitmap.CompressFormat.PNG, 0, out);
            out.flush();
        } finally {
            if (out != null) {
                out.close();
            }
        }
        // Recycling happens only after a successful write, because an exception skips this line.
        bm.recycle();

        return file.getAbsolutePath();
    }

    /**
     * An existing file is kept as is; a copy that fails is deleted. The input stream is left open.
     */
    public static String saveFile(InputStream is, String filePath) throws Exception {
        File file = new File(filePath);
        if (file.exists()) {
            return file.getAbsolutePath();
        }

        file.getParentFile().mkdirs();

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            copy(is, out);
            out.flush();
        } catch (Exception e) {
            file.delete();
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Same steps as saveFile but returns the File, including an existing file, which is returned
     * without checking its contents.
     */
    public static File saveFileAndGetFile(InputStream is, String filePath) throws Exception {
        File file = new File(filePath);
        if (file.exists()) {
            return file;
        }

        file.getParentFile().mkdirs();

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            copy(is, out);
            out.flush();
        } catch (Exception e) {
            file.delete();
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
        }
        return file;
    }

    /**
     * exfoliate set to true overwrites an existing copy; false keeps it. The target is
     * saveFileName directly inside the internal files directory.
     */
    public static String moveAssetToInternal(Context context, String assetFileName, String saveFileName, boolean exfoliate) {
        return moveAsset(context, assetFileName, getProgramDataFolderPath(context, "") + saveFileName, exfoliate);
    }

    /**
     * The target is saveFileName directly under the external Android/data/<package>/ folder, with
     * the same exfoliate rule.
     */
    public static String moveAssetToExternal(Context context, String assetFileName, String saveFileName, boolean exfoliate) {
        return moveAsset(context, assetFileName, getBaseFolderPath(context) + saveFileName, exfoliate);
    }

    /**
     * Returns savePath on success and "" on IOException, after closing the streams and deleting a
     * partial copy.
     */
    private static String moveAsset(Context context, String assetFileName, String savePath, boolean exfoliate) {

        File toFile = new File(savePath);

        // An existing target with exfoliate true falls through and is overwritten by
        // FileOutputStream.
        if (toFile.exists()) {
            if (exfoliate == false) {
                LogObjects.MAIN_LOG.debug("no need to move asset : " + savePath);
                return savePath;
            }
        }

        InputStream is = null;
        OutputStream os = null;
        try {
            // from
            is = context.getAssets().open(assetFileName);

            // to
            File dir = toFile.getParentFile();
            dir.mkdirs();

            os = new FileOutputStream(savePath);

            // 1K씩 끊어서 복사합니다.
            byte[] buffer = new byte[1024];
            int read;

            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }

            // 리소스 해제
            is.close();
            os.flush();
            os.close();

            LogObjects.MAIN_LOG.debug("moved asset to : " + savePath);
            return savePath;
        } catch (IOException e) {
            e.printStackTrace();
            LogObjects.MAIN_LOG.debug(e.getMessage());
            try {
                if (is != null) is.close();
            } catch (IOException e2) {
            }
            // The partial file is deleted only when the output stream was opened. A failure to
            // open the asset leaves any existing target in place.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e2) {
                }
                toFile.delete();
            }
            return "";
        }

    }

}
