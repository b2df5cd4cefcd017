/*
 * Sets up the global Universal Image Loader with an unbounded disk cache in the named subfolder of
 * the app cache directory, naming cached files by the MD5 of the image URI.
 */
package com.garvadex.flyingorder.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class ImageLoaderConfig {
	/** 图片缓存目录名，位于应用缓存目录下 */
	public static final String BASE_IMAGE_CACHE = "images";

	public static void initImageLoader(Context context, String cacheDir) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.diskCache(new UnlimitedDiskCache(new File(context.getCacheDir(), cacheDir)))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.build();
		// 宿主（如测试中的 Robolectric）可能多次创建 Application，重新初始化以用上新的目录
		if (ImageLoader.getInstance().isInited()) {
			// init on an ImageLoader that is already set up keeps its old configuration, so it is
			// destroyed first.
			ImageLoader.getInstance().destroy();
		}
		ImageLoader.getInstance().init(config);
	}
}
