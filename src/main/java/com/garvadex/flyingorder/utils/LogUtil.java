/*
 * Writes info-level logs only when MyConstants.printLog is set.
 */
package com.garvadex.flyingorder.utils;

import android.util.Log;

import com.garvadex.flyingorder.MyConstants;

public class LogUtil {

	public static void i(String tag, String msg) {
		if (MyConstants.printLog) {
			Log.i(tag, msg);
		}
	}
}
