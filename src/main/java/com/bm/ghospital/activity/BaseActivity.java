/*
 * Removes the system title bar for every subclass, requesting it before super.onCreate so it comes
 * before any setContentView call.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * 不带系统标题栏的页面（页面自己的布局里有标题栏）。
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
}
