/*
 * AES decryption helpers plus a holder for common request parameters. decryptBase64 Base64-decodes
 * the text with default flags and passes the bytes to decrypt. decrypt runs AES/ECB/PKCS7Padding
 * with a key made from the secret's bytes in the platform default charset and returns the
 * plaintext as a String. Any failure, such as a key that is not 16, 24 or 32 bytes or bad padding,
 * gives null instead of an exception.
 */
package com.lorvevia.ergedd.util;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public abstract class AesCrypto {

    /**
     * The constructor sets timestamp in whole seconds (milliseconds / 1000), a 16-character random
     * nonce and version "1"; the other fields start null, and sign is not computed here.
     */
    public static class CommonParams {
        public long timestamp;
        public String nonce;
        public String version;
        public String deviceId;
        public String packageName;
        public String channel;
        public String token;
        public String model;
        public String osVersion;
        public String sign;

        public CommonParams() {
            timestamp = System.currentTimeMillis() / 1000;
            nonce = RandomUtils.randomString(16);
            version = "1";
        }
    }

    public static String decrypt(byte[] body, String secret) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            Key key = new SecretKeySpec(secret.getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, key);

            String bodyString = new String(body);
            byte[] decryptedBytes = cipher.doFinal(body);
            return new String(decryptedBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decryptBase64(String encryptBody) {
        try {
            // Invalid Base64 throws IllegalArgumentException, which is caught silently and also
            // ends in null.
            byte[] body = Base64.decode(encryptBody, 0);
            return decrypt(body, "YOUR_AES_KEY_PLACEHOLDER_32BYTES");
        } catch (Exception e) {
        }
        return null;
    }
}
