/*
 * Gives access to the shared ImageLoader, which ImageLoaderConfig must have set up, plus a helper
 * that shows a URL in an ImageView and caches it in memory and on disk.
 */
package com.garvadex.flyingorder.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLoaderRoundManager {

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	/** 加载网络图片，加载中、地址为空或失败时显示默认图 */
	public static void Load(String url, ImageView imageView, int defaultResId) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		getImageLoader().displayImage(url, imageView, options);
	}
}
