/*
 * Hashes a string with MD5 over its UTF-8 bytes and renders the 16-byte digest as hex; md5Encoding
 * simply delegates to MD5.
 */
package com.drasato.pocket.utils;

import java.security.MessageDigest;

/**
 * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
 */
public class Md5Utils {

    public static String MD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff maps a negative byte into 0..255 so %02x prints two digits,
                // e.g. byte -1 gives ff and 10 gives 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String md5Encoding(String text) {
        return MD5(text);
    }
}
