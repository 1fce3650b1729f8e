/*
 * Checks the shape of an ID-card number and of an e-mail address with anchored regular
 * expressions; only the format is tested, not check digits or whether the mailbox exists.
 */
package com.gartezo.android.util;

import java.util.regex.Pattern;

public class AppUtils {

	/**
	 * 身份证号码：15位数字，或17位数字加一位数字或X
	 */
	public static boolean isIdCard(String idcard) {
		return Pattern.matches("^(\\d{15}|\\d{17}[\\dXx])$", idcard);
	}

	/**
	 * 电子邮箱格式
	 */
	public static boolean isEmail(String email) {
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}
}
