/*
 * Shows a short toast from any thread, directly on the main thread or else by posting the same
 * toast to the main Handler, always with the application context.
 */
package com.garvadex.flyingorder.utils;

import android.widget.Toast;

import com.garvadex.flyingorder.base.BaseApplication;

public class UIUtils {

	/** 任意线程都可以调用的 toast，非主线程时转到主线程显示 */
	public static void showToastSafe(final String text) {
		if (Thread.currentThread() == BaseApplication.getMainThread()) {
			Toast.makeText(BaseApplication.getContext(), text, Toast.LENGTH_SHORT).show();
		} else {
			BaseApplication.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(BaseApplication.getContext(), text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
