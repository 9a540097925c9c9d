/*
 * Formats millisecond timestamps in the device's default time zone, building a new
 * SimpleDateFormat on each call so no formatter is shared between threads.
 */
package com.bm.ghospital.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 把服务器给的毫秒时间戳格式化成显示用的日期。
 */
public class StringUtil {

	/** 例如 2015-06-01 08:30 */
	public static String getStringDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/** 例如 2015-06-01 */
	public static String getDateFormLong(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}
}
