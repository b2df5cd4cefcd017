/*
 * Reads and writes string values in one private SharedPreferences file named NAME, fetched again
 * from the application context on each call.
 */
package com.garvadex.flyingorder.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvadex.flyingorder.base.BaseApplication;

/**
 * 本地保存的登录信息（手机号、车牌号、密码）
 */
public class CommonPreference {
	private static final String NAME = "flying_order";

	private static SharedPreferences getPreferences() {
		return BaseApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getStringValue(String key, String defaultValue) {
		return getPreferences().getString(key, defaultValue);
	}

	public static void setStringValue(String key, String value) {
		// commit writes to disk before it returns, so it blocks the calling thread until the value
		// is stored.
		getPreferences().edit().putString(key, value).commit();
	}
}
