/*
 * Treats the user as logged in only when a userid is stored and the stored actime is at most 3600
 * seconds old.
 */
package com.gartezo.android.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class LoginUtil {

	public static boolean validteLogin(Context context) {
		boolean valid = false;
		String userid = ContextUtil.getValue(context, "userid");
		if (!TextUtils.isEmpty(userid)) {
			long actime = ContextUtil.getLongValue(context, "actime");
			// A missing actime reads as -1, which gives a huge age and fails; an actime 600000 ms
			// old gives 600 seconds, which passes.
			long seconds = (System.currentTimeMillis() - actime) / 1000;
			Log.e("validteLogin", userid + "," + seconds);
			if (seconds <= 3600) {
				valid = true;
			}
		}
		return valid;
	}
}
