/*
 * Computes MD5 digests and writes them as lowercase hexadecimal, two characters per byte, so a
 * digest yields 32 characters.
 */
package com.lorvevia.track.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7' ,'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	public static String hex(byte[] array) {
		if (array == null) {
			return "";
		}
		final char[] result = new char[array.length * 2];
		int offset = 0;
		for (byte b : array) {
			// Masking with 0x0f drops the sign extension of negative bytes. Byte -1 shifts to -1
			// and masks to 15, and with its low nibble it prints as "ff".
			int left = (b >> 4) & 0x0f;
			result[offset++] = HEX_DIGITS[left];

			int right = (b >> 0) & 0x0f;
			result[offset++] = HEX_DIGITS[right];
		}
		return new String(result);
	}

	public static String md5Hex(String src) {
		String md5 = null;
		try {
			// Returns null if UTF-8 encoding is unavailable. The byte overload instead returns ""
			// when MD5 is unavailable.
			md5 = md5Hex(src.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return md5;
	}

	public static String md5Hex(byte[] src) {
		String encodeHexStr = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(src);
			encodeHexStr = hex(digest);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return encodeHexStr;
	}

	public static void main(String[] args) {
		String md5 = MD5Util.md5Hex("a=abcdef&k=video.play&e={\"a\":\"b\"}");
		System.out.println(md5);
	}
}
