/*
 * Shows one image full screen. The Uri in the "photo" extra is handed as a string to the shared
 * ImageLoader, and the progress bar stays visible until loading completes or fails.
 */
package com.garvadex.flyingorder.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garvadex.flyingorder.R;
import com.garvadex.flyingorder.utils.ImageLoaderRoundManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 查看大图（预约单、小票），图片地址由 extra "photo" 的 Uri 传入
 */
public class PhotoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		ImageView photoView = (ImageView) findViewById(R.id.photoView_big);
		final View progressBar = findViewById(R.id.progressBar1);
		// The caller must put a Uri under "photo", because the next line calls toString on it with
		// no null check.
		Uri uri = getIntent().getParcelableExtra("photo");
		ImageLoaderRoundManager.getImageLoader().displayImage(uri.toString(), photoView,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// Success and failure both hide the bar, so an image that won't load still
						// clears the spinner.
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						progressBar.setVisibility(View.GONE);
					}
				});
	}
}
