/*
 * Application that, when the process starts, stores its context, itself and the main thread's
 * handler, looper, thread id and thread in static fields for lookup from anywhere. It then sets up
 * the image loader with the base cache.
 */
package com.garvadex.flyingorder.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garvadex.flyingorder.utils.ImageLoaderConfig;

public class BaseApplication extends Application {
	/**
	 * Like the other statics, this is null or zero until onCreate has run.
	 */
	public static Context context;
	private static BaseApplication mMainContext;
	private static Handler mMainThreadHandler;
	private static Looper mMainThreadLooper;
	private static int mMainThreadId;
	private static Thread mMainThead;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		mMainContext = this;
		// Created on the main thread here, so the no-argument Handler binds to the main looper.
		mMainThreadHandler = new Handler();
		mMainThreadLooper = getMainLooper();
		mMainThreadId = android.os.Process.myTid();
		mMainThead = Thread.currentThread();

		// 初始化imageLoader
		ImageLoaderConfig.initImageLoader(context,
				ImageLoaderConfig.BASE_IMAGE_CACHE);
	}

	public static Context getContext() {
		return context;
	}

	public static BaseApplication getApplication() {
		return mMainContext;
	}

	public static Handler getMainHandler() {
		return mMainThreadHandler;
	}

	public static Looper getMainThreadLooper() {
		return mMainThreadLooper;
	}

	public static int getMainThreadId() {
		return mMainThreadId;
	}

	public static Thread getMainThread() {
		return mMainThead;
	}
}
