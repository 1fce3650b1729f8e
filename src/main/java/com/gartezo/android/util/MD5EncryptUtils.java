/*
 * Returns the MD5 digest of a string's UTF-8 bytes as lowercase hex.
 */
package com.gartezo.android.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5EncryptUtils {

	/**
	 * 文本(UTF-8)的MD5摘要，32位小写十六进制
	 */
	public static String getDigest(String src) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(src.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255, so a negative byte prints as two
				// hex digits and not as a sign-extended value; 16 bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are rethrown unchecked; every Java platform must provide MD5
			// and UTF-8, so neither branch is expected to run.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
