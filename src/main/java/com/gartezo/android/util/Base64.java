/*
 * Thin wrapper that Base64-encodes bytes with the platform encoder and puts no line breaks in the
 * output.
 */
package com.gartezo.android.util;

public class Base64 {

	/**
	 * 字节转为Base64文本(标准字母表，带填充，不换行)
	 */
	public static String byteArrayToBase64(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
