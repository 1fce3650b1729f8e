/*
 * Helpers for form rows: building a FormItem, setting row values by key in a FormItemAdapter, and
 * key listeners that limit what can be typed. A single factory builds every listener, pairing a
 * set of accepted characters with the keyboard type to ask for.
 */
package com.gartezo.android.util;

import android.text.InputType;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;

import com.gartezo.android.activity.adpater.FormItemAdapter;
import com.gartezo.android.entity.FormItem;

public class FormUtil {

	/**
	 * 生成表单项，hintResId为-1时无提示
	 */
	public static FormItem getItem(int labelResId, int hintResId, String value) {
		// The chain relies on each FormItem setter returning the item itself.
		return new FormItem().setLabelResId(labelResId)
				.setHintResId(hintResId).setValue(value);
	}

	/**
	 * 设置adapter中字段为key的表单项的值并刷新显示
	 */
	public static void setItem(String key, String value, FormItemAdapter adapter) {
		// Every row whose key matches is updated, not just the first. With no match nothing
		// changes, but the refresh still runs. key is the receiver of equals, so it must not be
		// null, while row keys may be null.
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			FormItem item = (FormItem) adapter.getItem(i);
			if (key.equals(item.getKey())) {
				item.setValue(value);
			}
		}
		adapter.notifyDataSetChanged();
	}

	public static boolean isEmail(String email) {
		return AppUtils.isEmail(email);
	}

	/**
	 * 只能输入数字
	 */
	public static KeyListener getNumberOnlyKeyListener() {
		return getKeyListener("0123456789", InputType.TYPE_CLASS_NUMBER);
	}

	/**
	 * 能输入数字和小数点
	 */
	public static KeyListener getNumberKeyListener() {
		return getKeyListener("0123456789.", InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	/**
	 * 身份证号码：数字和X(用文本键盘，才能输入X)
	 */
	public static KeyListener getIdCardKeyListener() {
		return getKeyListener("0123456789Xx", InputType.TYPE_CLASS_TEXT);
	}

	private static KeyListener getKeyListener(final String accepted,
			final int inputType) {
		// NumberKeyListener drops any character not in getAcceptedChars, and getInputType picks
		// the keyboard; each call builds a new listener around the given pair.
		return new NumberKeyListener() {

			@Override
			public int getInputType() {
				return inputType;
			}

			@Override
			protected char[] getAcceptedChars() {
				return accepted.toCharArray();
			}
		};
	}
}
