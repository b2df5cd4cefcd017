/*
 * Returns the path of an "icon" folder under the app's external files directory, or under internal
 * files when external storage is unavailable, creating it if needed.
 */
package com.garvadex.flyingorder.utils;

import android.content.Context;

import com.garvadex.flyingorder.base.BaseApplication;

import java.io.File;

public class FileUtils {

	/** 存放拍照、裁剪图片的目录（应用专属外部目录，没有时用内部目录），以 "/" 结尾 */
	public static String getIconDir() {
		Context context = BaseApplication.getContext();
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, "icon");
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}
}
