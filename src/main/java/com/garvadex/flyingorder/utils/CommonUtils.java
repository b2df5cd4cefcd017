/*
 * Small helpers: short toasts from text or a resource id, the installed versionCode, and a
 * mainland mobile-number check.
 */
package com.garvadex.flyingorder.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class CommonUtils {

	public static void toast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, int messageResId) {
		Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show();
	}

	/** 当前安装包的 versionCode，取不到时为 0 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** 大陆手机号：1 开头，第二位 3-9，共 11 位 */
	public static boolean isMobileNO(String mobile) {
		// matches needs the whole string to fit, so "13812345678" passes, while "12812345678" or
		// any 10- or 12-digit number fails.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}
}
