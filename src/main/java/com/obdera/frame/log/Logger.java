package com.obdera.frame.log;

import android.util.Log;

/**
 * 日志工具类：静态方法，委托给ILogger实现（默认输出到logcat）
 */
public class Logger {

	private static ILogger logger = new LogcatLogger();

	public static void d(String TAG, String msg) {
		logger.d(TAG, msg);
	}

	public static void e(String TAG, String msg) {
		logger.e(TAG, msg);
	}

	public static void w(String TAG, String msg) {
		logger.w(TAG, msg);
	}

	public static void i(String TAG, String msg) {
		logger.i(TAG, msg);
	}

	public static void w(String TAG, String msg, Object... args) {
		logger.w(TAG, msg, args);
	}

	public static void i(String TAG, String msg, Object... args) {
		logger.i(TAG, msg, args);
	}

	/**
	 * 基于android.util.Log的ILogger实现
	 */
	static class LogcatLogger implements ILogger {

		@Override
		public void open() {}

		@Override
		public void close() {}

		@Override
		public void println(int level, String TAG, String msg) {
			Log.println(level, String.valueOf(TAG), String.valueOf(msg));
		}

		@Override
		public void d(String TAG, String msg) {
			println(Log.DEBUG, TAG, msg);
		}

		@Override
		public void e(String TAG, String msg) {
			println(Log.ERROR, TAG, msg);
		}

		@Override
		public void w(String TAG, String msg) {
			println(Log.WARN, TAG, msg);
		}

		@Override
		public void i(String TAG, String msg) {
			println(Log.INFO, TAG, msg);
		}

		@Override
		public void v(String TAG, String msg) {
			println(Log.VERBOSE, TAG, msg);
		}

		@Override
		public void d(String TAG, String msg, Object... args) {
			println(Log.DEBUG, TAG, join(msg, args));
		}

		@Override
		public void e(String TAG, String msg, Object... args) {
			println(Log.ERROR, TAG, join(msg, args));
		}

		@Override
		public void w(String TAG, String msg, Object... args) {
			println(Log.WARN, TAG, join(msg, args));
		}

		@Override
		public void i(String TAG, String msg, Object... args) {
			println(Log.INFO, TAG, join(msg, args));
		}

		@Override
		public void v(String TAG, String msg, Object... args) {
			println(Log.VERBOSE, TAG, join(msg, args));
		}

		// 参数依次附加在消息后
		private static String join(String msg, Object... args) {
			StringBuilder sb = new StringBuilder(String.valueOf(msg));
			if (args != null) {
				for (Object arg : args) {
					sb.append(' ').append(arg);
				}
			}
			return sb.toString();
		}
	}
}
