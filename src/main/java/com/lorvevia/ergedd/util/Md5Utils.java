/*
 * Computes MD5 digests of strings, byte arrays and streams, and formats digests as lowercase hex.
 * md5Hex does the whole string-to-hex step itself, while md5OfString, md5Bytes and md5Stream
 * return raw bytes that toHex can format. md5Stream builds on getMessageDigest and updateDigest.
 * Strings are encoded with the platform default charset.
 */
package com.lorvevia.ergedd.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Md5Utils {


    /**
     * Returns 32 lowercase hex digits, or an empty string if MD5 is unavailable; a null message
     * throws NullPointerException.
     */
    public static String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            StringBuffer stringBuffer = new StringBuffer();
            byte[] digest = md.digest();
            for (int i = 0; i < digest.length; i++) {
                int v = digest[i] & 0xff;
                if (v < 0) {
                    v += 256;
                }

                // Integer.toHexString drops leading zeros, so values below 16 get a padding zero:
                // 10 becomes "0a".
                if (v < 16) {
                    stringBuffer.append("0");
                }

                stringBuffer.append(Integer.toHexString(v));
            }
            return stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Lowercase hex, two digits per byte.
     */
    public static String toHex(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    public static byte[] md5OfString(String string) {
        return md5Bytes(string.getBytes());
    }

    public static MessageDigest getMessageDigest(String algorithm) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm);
    }

    /**
     * Reads the stream in 1024-byte chunks until read returns -1 and returns the same digest it
     * was given; the stream is not closed.
     */
    public static MessageDigest updateDigest(MessageDigest digest, InputStream data) throws IOException {
        byte[] buffer = new byte[1024];
        int read = data.read(buffer, 0, 1024);
        while (read > -1) {
            digest.update(buffer, 0, read);
            read = data.read(buffer, 0, 1024);
        }

        return digest;
    }

    public static byte[] md5Bytes(byte[] data) {
        try {
            MessageDigest digest = getMessageDigest("MD5");
            digest.update(data);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Returns null, not an empty array, when MD5 is unavailable; md5OfString passes this
            // on.
            return null;
        }
    }

    public static byte[] md5Stream(InputStream data) throws IOException, NoSuchAlgorithmException {
        return updateDigest(getMessageDigest("MD5"), data).digest();
    }
}
