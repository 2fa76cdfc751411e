package com.solmedex.omsdk.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Triple-DES (CBC, PKCS5 padding) as the station server reads its query values.
 */
public class Des3Utils {
    private static final String IV = "01234567";

    /**
     * The text encrypted with the key, in Base64. The key's bytes are repeated or cut to the 24
     * bytes that Triple-DES takes.
     */
    public static String encode(String plainText, String secretKey) throws Exception {
        byte[] given = secretKey.getBytes("UTF-8");
        byte[] key = new byte[24];
        for (int i = 0; i < key.length; i++) {
            key[i] = given[i % given.length];
        }
        DESedeKeySpec spec = new DESedeKeySpec(key);
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(spec),
                new IvParameterSpec(IV.getBytes("UTF-8")));
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
