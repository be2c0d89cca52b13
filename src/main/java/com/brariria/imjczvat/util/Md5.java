/*
 * Hashes a string with MD5 and returns the 16-byte digest as lowercase hex.
 */
package com.brariria.imjczvat.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密，结果为32位小写十六进制字符串（也用作缓存文件名）
 */
public class Md5 {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String encrypt(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5.
            throw new IllegalStateException(e);
        }
        // Encoding as UTF-8 means the same text gives the same digest whatever the device's
        // default charset is. A null input throws NullPointerException.
        byte[] bytes = digest.digest(s.getBytes(Charset.forName("UTF-8")));
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Writes the high nibble, then the low nibble, each masked to 0..15 so negative bytes
            // work. Byte -1 (0xff) gives "ff", and byte 10 gives "0a", so 16 bytes give 32
            // characters.
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }
}
