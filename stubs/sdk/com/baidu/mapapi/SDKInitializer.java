/*
 * Stand-in for the Baidu map SDK (a renderer): the one-time set-up the application makes at start;
 * the stand-in needs none.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
