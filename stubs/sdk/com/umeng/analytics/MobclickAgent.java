/*
 * Stand-in for the Umeng analytics SDK (a usage-statistics service): screens report when they show
 * and hide; the stand-in records nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
