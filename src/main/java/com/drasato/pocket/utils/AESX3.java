package com.drasato.pocket.utils;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding of the UTF-8 text, Base64 (standard alphabet, no line breaks).
 * The key is the key string's UTF-8 bytes cut or zero-padded to 16 bytes.
 */
public class AESX3 {

    public static String Encode(String plain, String key) {
        try {
            // Arrays.copyOf keeps the first 16 bytes of a longer key and pads a shorter one with
            // zeros, so every key string gives a 16-byte key.
            byte[] k = Arrays.copyOf(key.getBytes("UTF-8"), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
            byte[] out = cipher.doFinal(plain.getBytes("UTF-8"));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Trace.e("AESX3.Encode: " + e);
            return null;
        }
    }
}
