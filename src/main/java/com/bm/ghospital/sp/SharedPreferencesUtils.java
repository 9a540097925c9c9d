/*
 * Stores strings and booleans in the private preferences file "ghospital", opened through the
 * object GHApplication.getInstance() returns. Every save calls commit, which writes before
 * returning, so a value saved here can be read by any instance created afterwards.
 */
package com.bm.ghospital.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.bm.ghospital.ghospital.GHApplication;

/**
 * 保存简单的键值信息。用应用的Context，所以在Fragment挂到Activity之前也能创建。
 */
public class SharedPreferencesUtils {
	private static final String NAME = "ghospital";
	private SharedPreferences sp;

	public SharedPreferencesUtils() {
		sp = GHApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** 系统按名字缓存SharedPreferences，每次新建也读写同一份数据 */
	public static SharedPreferencesUtils getInstance() {
		return new SharedPreferencesUtils();
	}

	public void saveInfo(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	/** 没有保存过时返回"" */
	public String getInfo(String key) {
		return sp.getString(key, "");
	}

	public void saveBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/** 没有保存过时为false */
	public boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}
}
