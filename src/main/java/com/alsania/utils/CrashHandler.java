/*
 * Installed as the process-wide default handler, it logs any uncaught throwable to logcat, appends
 * its stack trace and a minute-stamped separator to errorlog.txt on external storage only while
 * DebugLog.enabled is true, and then ends the process with exit status 0. install has to be called
 * on the instance from getInstance before any of this takes effect.
 */
package com.alsania.utils;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 程序全局异常捕捉处理类，调试开关打开时把错误信息追加到外部存储的errorlog.txt中，
 * 然后退出进程
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;

	private CrashHandler() {
	}

	/**
	 * 获取CrashHandler实例 ,单例模式
	 */
	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void install(){
		// Replaces whatever default handler was set before; that earlier handler is not kept or
		// called.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	/**
	 * 记录错误信息后退出进程
	 *
	 * @param ex
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		ByteArrayOutputStream baos = null;
		PrintWriter printWriter = null;
		FileWriter fw = null;
		try {
			ex.printStackTrace();
			String s = ex.toString();
			Log.e("Exception", s.toString());
			baos = new ByteArrayOutputStream();
			printWriter = new PrintWriter(baos);
			ex.printStackTrace(printWriter);
			// Closing flushes the PrintWriter into baos, so the trace text is complete before
			// baos.toString reads it.
			printWriter.close();
			if(DebugLog.enabled){
				StringBuilder log = new StringBuilder(baos.toString());
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				log.append("===========================" + sdf.format(date)
						+ "============================");
				log.append("\n\n");
				File file = new File(Environment.getExternalStorageDirectory(), "errorlog.txt");

				if (!file.exists()){
					file.createNewFile();
				}


				// Opened in append mode, so each crash is added after the earlier entries.
				fw = new FileWriter(file,true);

				fw.write(log.toString());
				fw.flush();
				Log.d("uncaughtException", log.toString());
			}
		} catch (Exception ex2) {
			ex2.printStackTrace();
		} finally {
			if (baos != null)
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (fw != null)
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			// This sits in finally, so the process exits here even when building or writing the
			// log failed.
			System.exit(0);
		}
	}
}
