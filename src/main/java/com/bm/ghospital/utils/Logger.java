package com.bm.ghospital.utils;

import android.util.Log;

public class Logger {

	public static void e(String tag, String e) {
			Log.e(tag, e);
	}

	public static void v(String tag, String v) {
			Log.v(tag, v);
	}

	public static void d(String tag, String d) {
			Log.d(tag, d);
	}

	public static void i(String tag, String i) {
			Log.i(tag, i);
	}

	public static void w(String tag, String w) {
			Log.w(tag, w);
	}

}
