package org.cocos2dx.lib.linecocos.cache;

import android.net.Uri;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Cache file names for URLs.
 */
public class FileCacheHelper {

    /**
     * The MD5 of the URL in hex, followed by the extension of the URL's file name if it has one,
     * so one URL always maps to one cache file of the same type.
     */
    public static String getCacheNameFromKey(String url) {
        String name;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            name = String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        String fileName = Uri.parse(url).getLastPathSegment();
        if (fileName != null && fileName.lastIndexOf('.') > 0) {
            name += fileName.substring(fileName.lastIndexOf('.'));
        }
        return name;
    }
}
