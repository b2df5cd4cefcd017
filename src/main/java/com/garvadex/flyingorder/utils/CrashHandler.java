/*
 * One shared instance is installed as the default uncaught-exception handler. Each crash is
 * written to a timestamped log file and then passed on to the handler that was the default before
 * init. init must have run before any crash, because saveLog uses the context it stores.
 */
package com.garvadex.flyingorder.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 未捕获异常记录：写入日志文件后交给原来的处理器。
 * 日志放在应用私有目录 getFilesDir()/crash/crash-时间.log（不需要存储权限）。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/** 每个界面创建时都会调用，只在第一次接管默认处理器 */
	public void init(Context context, Activity activity) {
		this.context = context;
		// The identity check keeps repeated init calls from recording this instance as its own
		// earlier handler, which would make uncaughtException call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveLog(thread, ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveLog(Thread thread, Throwable ex) {
		long now = System.currentTimeMillis();
		File dir = new File(context.getFilesDir(), "crash");
		// The result of mkdirs is ignored, and if the folder can't be made, opening the writer
		// fails and is only logged.
		dir.mkdirs();
		// Millisecond precision in the name keeps two crashes in the same second from sharing one
		// file.
		String time = DateUtil.getDateStr(now, "yyyyMMdd-HHmmss-SSS");
		try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")))) {
			writer.println(DateUtil.getDateStr(now, DateUtil.PATTERN) + " thread " + thread.getName());
			ex.printStackTrace(writer);
		} catch (IOException e) {
			Log.e("CrashHandler", "crash log not written", e);
		}
	}
}
