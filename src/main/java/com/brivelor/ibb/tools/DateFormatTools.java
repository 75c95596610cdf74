/*
 * Formats Unix seconds as local date and minute; 0 gives 1970-01-01 00:00 in a UTC time zone.
 */
package com.brivelor.ibb.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatTools {

	/** 秒 -> "yyyy-MM-dd HH:mm" */
	public static String toDateString(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(seconds * 1000));
	}
}
