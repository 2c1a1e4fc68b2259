/*
 * Encrypts and decrypts short strings with AES in CBC mode under a key derived from a seed.
 * encrypt draws a fresh 16-byte IV, puts it in front of the cipher text and hex-encodes the whole;
 * decrypt decodes the hex, takes the first 16 bytes as the IV and deciphers the rest. Both build
 * the key through getKey, so decrypting needs the same seed that encrypted the value.
 */
package org.cocos2dx.lib.linecocos.utils;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of short strings with a key derived from a seed (the device UUID). The result is
 * hex: a random IV followed by the cipher text.
 */
public class SimpleCrypto {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public static String encrypt(String seed, String cleartext) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(seed), new IvParameterSpec(iv));
        // PKCS5 padding rounds up to whole 16-byte blocks: a 5-byte text gives 16 cipher bytes, so
        // with the IV the result is 32 bytes, or 64 hex digits.
        byte[] encrypted = cipher.doFinal(cleartext.getBytes("UTF-8"));
        byte[] result = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return toHex(result);
    }

    public static String decrypt(String seed, String encrypted) throws Exception {
        byte[] data = toByte(encrypted);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The IV is the first 16 bytes; if the input is shorter than that, the copy on the next
        // line throws.
        cipher.init(Cipher.DECRYPT_MODE, getKey(seed), new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
        return new String(cipher.doFinal(Arrays.copyOfRange(data, IV_LENGTH, data.length)), "UTF-8");
    }

    private static SecretKeySpec getKey(String seed) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
        // The SHA-256 digest is cut to its first 16 bytes, which gives an AES-128 key.
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    private static String toHex(byte[] buf) {
        StringBuilder sb = new StringBuilder(buf.length * 2);
        for (byte b : buf) {
            // %02x keeps the leading zero, so each byte takes exactly two digits, the pairing that
            // toByte relies on.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static byte[] toByte(String hex) {
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            // Two hex digits make each byte; halving the length drops an odd trailing digit.
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }
}
