/*
 * Exercises several app features from one screen: it runs a location client for the activity's
 * lifetime, opens share and photo dialogs, posts test requests and handles photo results. Picking
 * a photo is a chain. choosePic fixes a target file path in imgPath, the camera or album result is
 * passed to a crop step, and the crop result is saved back to that same path and shown in
 * ivHeader. imgPath is therefore shared state that each later step of the chain reads.
 */
package com.garvadex.flyingorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.garvadex.flyingorder.dialog.DialogCallback;
import com.garvadex.flyingorder.dialog.PhotoDialog;
import com.garvadex.flyingorder.dialog.ShareDialog;
import com.garvadex.flyingorder.http.OkHttpClientManager;
import com.garvadex.flyingorder.location.MyLocationListener;
import com.garvadex.flyingorder.utils.FileUtils;
import com.garvadex.flyingorder.utils.ImageLoaderRoundManager;
import com.garvadex.flyingorder.utils.ImageUtils;
import com.garvadex.flyingorder.utils.JsonValidator;
import com.garvadex.flyingorder.utils.LogUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class TestActivity extends Activity {

	/**
	 * Cropped bitmap taken from the crop result's "data" extra and written to imgPath.
	 */
	private Bitmap head;

	/**
	 * Target file for the current photo. It is set in choosePic before either dialog option can
	 * run, so the camera, crop and display steps all use the same path.
	 */
	private String imgPath;

	private ImageView ivHeader;

	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		ivHeader = (ImageView) findViewById(R.id.ivHeader);

		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		
		// The listener is registered before start(), and stop() in onDestroy pairs with this call,
		// so the client runs only while this activity exists.
		mLocationClient.start();
	}

	@Override
	protected void onDestroy() {
		mLocationClient.stop();
		super.onDestroy();
	}

	private void shareTest() {
		ShareDialog shareDialog = new ShareDialog(this, "title", "content",
				"imgurl", "shareurl");
		shareDialog.show();
	}

	/**
	 * Posts version 1.0 as a form map, logs the raw reply and then checks it with JsonValidator.
	 */
	private void startRequestForGetSyncConfig(int type) {
		String url = "url";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("version", "1.0");
		OkHttpClientManager.postAsyn(url, paramsMap,
				new OkHttpClientManager.StringCallback() {

					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(String response) {
						LogUtil.i("dev", "配置同步接口:" + response);
						JsonValidator validator = new JsonValidator();
						validator.validate(response);
					}

				});

	}

	@SuppressLint("SdCardPath")
	private void startRequestForUploadPic() throws IOException {
		String url = "url";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("version", "1.0");
		// Multipart upload: the file at /sdcard/test.jpg goes under the part name fileKey,
		// alongside the same version field.
		OkHttpClientManager.postAsyn(url,
				new OkHttpClientManager.StringCallback() {

					@Override
					public void onResponse(String response) {
						
					}

					@Override
					public void onError(Request request, Exception e) {
						
					}
				}, new File("/sdcard/test.jpg"), "fileKey", paramsMap);

	}

	private void choosePic() {
		// A millisecond timestamp gives each pick its own file name in the icon directory, so
		// repeated picks don't overwrite each other.
		imgPath = FileUtils.getIconDir() + System.currentTimeMillis()
				+ "_icon.jpg";
		PhotoDialog dialog = new PhotoDialog(this);
		dialog.setCameraCall(new DialogCallback() {
			@Override
			public void Click() {
				Intent intentCamera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intentCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				File out = new File(imgPath);
				Uri uri = Uri.fromFile(out);
				// EXTRA_OUTPUT makes the camera write the full image to imgPath instead of
				// returning it in the result, which is why the camera branch reads the file.
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);

				startActivityForResult(intentCamera,
						MyConstants.INTENT_FOR_RESULT_MAIN_TO_CAMERA);

			}
		});
		dialog.setAlbumCall(new DialogCallback() {
			@Override
			public void Click() {

				// ACTION_PICK on external image content returns the chosen image's content URI in
				// the result data, which the album branch passes on.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent,
						MyConstants.INTENT_FOR_RESULT_TO_ALBUM);
			}

		});

		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			if (requestCode == MyConstants.INTENT_FOR_RESULT_MAIN_TO_CAMERA) {
				
				
				
				// The camera's result intent is not read; the photo is loaded from imgPath, where
				// EXTRA_OUTPUT placed it.
				Bitmap bitmap = ImageUtils.getLoacalBitmap(this, imgPath);
				
				try {
					// 照片的原始资源地址 
					ExifInterface exifInterface = new ExifInterface(imgPath);
					// 查询
					int orientation = exifInterface.getAttributeInt(
					      ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED); 
					
					// Orientation falls back to ORIENTATION_UNDEFINED when the tag is missing. The
					// rotated copy then overwrites the original file, so the crop step starts from
					// the rotated image.
					Bitmap newBitmap = ImageUtils.getTotateBitmap(bitmap, orientation);
					File out = new File(imgPath);
					ImageUtils.saveMyBitmap(out, newBitmap);
					// Both bitmaps are recycled only after saveMyBitmap has written the pixels.
					if (bitmap != null) {
						bitmap.recycle();
					}
					if (newBitmap != null) {
						newBitmap.recycle();
					}
				} catch(IOException e){
					e.printStackTrace();
				}
		
				// Cropping starts even if the rotation step threw, using whatever file is at
				// imgPath.
				File temp = new File(imgPath);
				ImageUtils.cropPhoto(this, Uri.fromFile(temp));
			} else if (requestCode == MyConstants.INTENT_FOR_RESULT_TO_ALBUM) {
				// The album result carries the picked image's URI. imgPath, set in choosePic,
				// stays the save target for the later crop result.
				ImageUtils.cropPhoto(this, data.getData());
			} else if (requestCode == MyConstants.INTENT_FOR_RESULT_TO_CROP) {
				if (data != null) {
					// The cropped bitmap arrives as the "data" parcelable extra. It is saved to
					// imgPath so the loader can read it from disk.
					head = data.getExtras().getParcelable("data");
					if (head != null) {
						File out = new File(imgPath);
						try {
							ImageUtils.saveMyBitmap(out, head);

						} catch (IOException e) {
							e.printStackTrace();
						}
				
						ImageLoaderRoundManager.getImageLoader().displayImage("file://"+imgPath, ivHeader); 

					}
				}
			}

		}
	}

	private void testTimier() {
		CountDownTimer mCountDownTimer = new CountDownTimer(0, 0) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
			}
		};
	}

}
