/*
 * Wraps Android Base64 with default flags and encrypts bytes with RSA/ECB/PKCS1Padding under the
 * public key held in HttpsUtil.key, returning the ciphertext as Base64.
 */
package com.drasato.pocket.utils;

import android.util.Base64;

import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * 加密工具
 *
 */
public class SecurityUtils {

    /**
     * BASE64 解密
     */
    public static byte[] decryptBASE64(String key) {
        return Base64.decode(key, Base64.DEFAULT);
    }

    /**
     * BASE64 加密
     */
    public static String encryptBASE64(byte[] key) {
        return Base64.encodeToString(key, Base64.DEFAULT);
    }

    /**
     * 公钥加密，失败时返回空字符串
     */
    public static String encryptByPublicKey(byte[] data) {
        String result = "";
        try {
            // 取得公钥
            PublicKey publicKey = HttpsUtil.key;
            // 对数据加密
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // Any failure, such as a null or unusable key, is swallowed and the empty string is
            // returned.
            result = encryptBASE64(cipher.doFinal(data));
        } catch (Exception e) {
        }

        return result;

    }
}
