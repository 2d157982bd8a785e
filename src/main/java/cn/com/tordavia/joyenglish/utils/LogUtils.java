/*
 * Wraps android.util.Log so that nothing is logged while isDebug is false. The string methods drop
 * empty messages. The error and warning string methods put the calling class, line and method
 * found by getLogPointInfo in front of the message. The Throwable variant logs the stack trace and
 * also writes it to a text file in AppConfig.FILE_LOG_DIR, on a background task run through
 * AppContext.executeThread.
 */
package cn.com.tordavia.joyenglish.utils;

import android.text.TextUtils;
import android.util.Log;

import cn.com.tordavia.joyenglish.AppConfig;
import cn.com.tordavia.joyenglish.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 日志工具类
 * 
 */
public class LogUtils {

	/**
	 * Public and mutable; setting it to false silences every method here, including the error
	 * files.
	 */
	public static boolean isDebug = true;

	public static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyyMMddHHmmss");

	private LogUtils() {
	}

	/**
	 * 响应系统异常
	 * 
	 * @param e
	 */
	public static void e(final String tag, Throwable e) {
		// A null Throwable logs nothing and writes no file.
		if (e != null && isDebug) {
			String errorLog;
			{
				errorLog = Log.getStackTraceString(e);
			}
			Log.e(tag, errorLog);
			if (!TextUtils.isEmpty(errorLog)) {
				final String finalErrorLog = errorLog;
				// writes the stack trace to a log file in the background
				AppContext.executeThread(new Runnable() {

					@Override
					public void run() {
						FileOutputStream fos = null;
						try {
							// The name joins tag, time to the second and the high 64 bits of a
							// random UUID, so two errors with the same tag in the same second get
							// different files; the random part can be negative.
							File logFile = new File(AppConfig.FILE_LOG_DIR, tag
									+ "_" + sdf.format(new Date()) + "_"
									+ UUID.randomUUID().getMostSignificantBits()
									+ ".txt");
							logFile.createNewFile();
							fos = new FileOutputStream(logFile);
							fos.write(finalErrorLog.getBytes("utf8"));
							fos.flush();
							fos.close();
						} catch (Exception e) {
						} finally {
							// Closes the stream when the write threw before fos.close ran; write
							// failures, such as a missing log directory, are otherwise dropped
							// silently.
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException e) {
								}
							}
						}
					}
				});
			}
		}
	}

	/**
	 * verbose
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void v(String tag, String msg) {
		if (!TextUtils.isEmpty(msg)) {

			if (isDebug) {
				Log.v(tag, msg);
			}
		}
	}

	/**
	 * debug
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void d(String tag, String msg) {
		if (!TextUtils.isEmpty(msg)) {

			if (isDebug) {
				Log.d(tag, msg);
			}
		}
	}

	/**
	 * error
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void e(String tag, String msg) {
		if (!TextUtils.isEmpty(msg)) {

			if (isDebug) {
				Log.e(tag, getLogPointInfo() + "\n" + msg);
			}
		}
	}

	/**
	 * warning
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void w(String tag, String msg) {
		if (!TextUtils.isEmpty(msg)) {

			if (isDebug) {
				Log.w(tag, getLogPointInfo() + "\n" + msg);
			}
		}
	}

	/**
	 * info
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void i(String tag, String msg) {
		if (!TextUtils.isEmpty(msg)) {

			if (isDebug) {
				Log.i(tag, msg);
			}
		}
	}

	/**
	 * get log information
	 * 
	 * @return the first caller outside Thread and LogUtils, or an empty string
	 */
	private static String getLogPointInfo() {

		// Walks frames from the top and skips native frames, Thread frames such as getStackTrace,
		// and LogUtils frames. The first frame left is the code that called e or w, rendered like
		// com.example.Foo[ 42 : bar ].
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();

		if (sts != null) {

			for (StackTraceElement st : sts) {
				if (st.isNativeMethod()) {
					continue;
				}
				String mClassName = st.getClassName();
				if (mClassName.equals(Thread.class.getName())) {
					continue;
				}
				if (mClassName.equals(LogUtils.class.getName())) {
					continue;
				}

				return mClassName + "[ " + st.getLineNumber() + " : "
						+ st.getMethodName() + " ]";
			}

			return "";
		}

		return "";
	}

}
