/*
 * Static Android helpers for the reader that save a bitmap as PNG, set window brightness, read and
 * write the system screen-off timeout, hold one screen-bright wake lock, and load whole files or
 * assets into memory. The wake lock lives in a static field shared by acquireWakeLock and
 * releaseLock, so a new lock can only be created after the held one is released. readHTML turns a
 * file into a UTF-8 string, optionally decrypting it, and returns null on any failure, while
 * readFileByBytesInAsset lets IOException reach its caller.
 */
package com.obdera.chinaacc.ebook.pad.read.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.WindowManager;

import com.obdera.chinaacc.ebook.pad.app.config.Constants;
import com.obdera.frame.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReadUtil {
	private static PowerManager.WakeLock wakeLock;

	/**
	 * 存储bitmap
	 * 
	 * @param mBitmap
	 * @param bitName
	 * @throws IOException
	 */
	public static void saveMyBitmap(Bitmap mBitmap, String bitName)
			throws IOException {
		File f = new File(bitName);
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// PNG is lossless, so the quality argument 100 does not change the output.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void setScreenBrightness(Activity context, int birght) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		// Maps a percentage of 0 to 1 so the brightness never becomes 0.0; for example, 50 gives
		// 0.5 and 0 gives 0.01.
		float temp = birght == 0 ? 1 : birght;
		lp.screenBrightness = (float) temp / 100;

		context.getWindow().setAttributes(lp);
	}

	public static void saveTimeout(Activity activity, int Timeout) {

		ContentResolver resolver = activity.getContentResolver();
		Uri uri = android.provider.Settings.System
				.getUriFor(android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
		// Writes the system-wide value in milliseconds, then the URI is notified so observers
		// reread it.
		Settings.System.putInt(resolver,
				android.provider.Settings.System.SCREEN_OFF_TIMEOUT, Timeout);
		// data变化，刷新屏幕重启时间
		resolver.notifyChange(uri, null);
	}

	public static int getScreenTimeout(Activity activity) {
		int nowTimeout = 0;
		ContentResolver contentResolver = activity.getContentResolver();
		try {
			// Stays 0 when the setting is missing or cannot be read.
			nowTimeout = Settings.System.getInt(contentResolver,
					android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowTimeout;

	}

	public static void acquireWakeLock(Context context) {
		// Only creates and acquires a lock when none is held, so repeated calls keep a single
		// lock.
		if (null == wakeLock) {
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE, "SettingActivity");
			wakeLock.acquire();
		}
	}

	public static void releaseLock() {
		if (wakeLock != null) {
			wakeLock.release();
			// Clearing the field lets the next acquireWakeLock create a fresh lock.
			wakeLock = null;
		}
	}

	public static String readHTML(String filename, boolean decrypt) {
		String result = null;
		InputStream is = null;
		ByteArrayOutputStream bos = null;
		Logger.d("readHTML", "readHTML...start fileName = " + filename);
		File file = new File(filename);

		try {
			Logger.d("readHTML", "try...");
			is = new FileInputStream(file);
			Logger.d("readHTML", "readHTML...new FileInputStream");
			bos = new ByteArrayOutputStream();
			int len = 0;
			byte[] buf = new byte[40 * 1024];
			// Copies the file in 40 KB chunks until read returns -1 at the end of the stream.
			while ((len = is.read(buf)) > 0) {
				bos.write(buf, 0, len);
			}
			byte[] buffer = bos.toByteArray();
			String date = new String(buffer, "UTF-8");
			if (decrypt) {
				// DesUtil.decrypt receives the whole UTF-8 text with Constants.ANDROID_ID.
				result = DesUtil.decrypt(date, Constants.ANDROID_ID);
			} else {
				result = date;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d("readHTML", "ex = " + e.getMessage());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {

				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	public static byte[] readFileByBytesInAsset(Context context, String fileName)
			throws IOException {
		AssetManager assetManager = context.getAssets();
		InputStream is = null;
		ByteArrayOutputStream bos = null;
		try {
			is = assetManager.open(fileName);
			bos = new ByteArrayOutputStream();
			int len = 0;
			byte[] buf = new byte[40 * 1024];
			while ((len = is.read(buf)) > 0) {
				bos.write(buf, 0, len);
			}
			byte[] buffer = bos.toByteArray();
			return buffer;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
