/*
 * Formats the current time as a 14-digit yyyyMMddHHmmss string, used as the request actime.
 */
package com.gartezo.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
	
	public static String getCurrentTime(){
		return format.format(new Date());
	}
}
