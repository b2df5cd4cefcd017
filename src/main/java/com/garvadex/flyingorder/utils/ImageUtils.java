/*
 * Helpers for the photo flow: decode a file to a Bitmap, rotate it by its EXIF orientation, save
 * it as JPEG, launch the system crop screen, and turn a Uri into a file path.
 */
package com.garvadex.flyingorder.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.garvadex.flyingorder.MyConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/** 读取本地图片，失败返回 null */
	public static Bitmap getLoacalBitmap(Context context, String path) {
		// decodeFile returns null when the file is missing or can't be decoded.
		return BitmapFactory.decodeFile(path);
	}

	/** 按 EXIF 方向旋转图片，不需要旋转时返回原图 */
	public static Bitmap getTotateBitmap(Bitmap bitmap, int orientation) {
		int degree;
		// Only the three plain rotations are handled, and normal, undefined or mirrored
		// orientations return the same Bitmap object.
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degree = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degree = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degree = 270;
			break;
		default:
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// A 90 or 270 turn swaps the sides, so 4000x3000 becomes 3000x4000, and filtering smooths
		// the result while the source bitmap is left as it was.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 图片为 null（读不出来）时不写文件 */
	public static void saveMyBitmap(File file, Bitmap bitmap) throws IOException {
		if (bitmap == null) {
			return;
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			// Quality 100 keeps the most detail at the largest size, and the finally block closes
			// the stream even if compress or flush throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/** 调用系统裁剪，结果以 return-data 的 Bitmap 返回 */
	public static void cropPhoto(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// An aspect ratio of 1:1 with a 300 by 300 output gives a square result.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, MyConstants.INTENT_FOR_RESULT_TO_CROP);
	}

	/** Uri 对应的文件路径：file: 直接取路径，content: 查询媒体库 */
	public static String getRealFilePath(Context context, Uri uri) {
		String scheme = uri.getScheme();
		// A Uri with no scheme is taken as a plain path.
		if (scheme == null || "file".equals(scheme)) {
			return uri.getPath();
		}
		String path = null;
		if ("content".equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					// getColumnIndex gives -1 when the column is missing, leaving path null, and
					// any scheme other than file or content also returns null.
					if (index > -1) {
						path = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return path;
	}
}
