package com.obdera.chinaacc.ebook.pad.app.uitl;

import android.content.Context;
import android.os.Environment;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.pad.app.config.Constants;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.Book;
import com.obdera.chinaacc.ebook.pad.read.util.DesUtil;
import com.obdera.chinaacc.ebook.pad.read.util.ReadUtil;
import com.obdera.chinaacc.ebook.pad.read.util.ZipImportUtil;
import com.obdera.frame.cwarepackage.download.DownloadUtil;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Map;

/**
 * 应用常用方法
 */
public class AppUtil {

	/** 两次点击的最小间隔，毫秒 */
	private static final long CLICK_INTERVAL = 1000;
	private static long lastClickTime;

	/**
	 * 带图标的提示
	 * 
	 * @param iconRes
	 *            图标
	 * @param textRes
	 *            提示文字
	 */
	public static void showToast(Context context, int iconRes, int textRes) {
		showToast(context, iconRes, textRes, 0);
	}

	/**
	 * 带图标和背景的提示
	 * 
	 * @param bgRes
	 *            背景，0为无背景
	 */
	public static void showToast(Context context, int iconRes, int textRes, int bgRes) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(20, 20, 20, 20);
		if (bgRes != 0) {
			layout.setBackgroundResource(bgRes);
		}
		ImageView icon = new ImageView(context);
		icon.setImageResource(iconRes);
		layout.addView(icon);
		TextView text = new TextView(context);
		text.setText(textRes);
		text.setPadding(10, 0, 0, 0);
		layout.addView(text);

		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 是否频繁点击(距上次有效点击不足1秒)
	 */
	public static synchronized boolean isFrequentClick() {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	/**
	 * sd卡根目录
	 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 检测网络和下载路径是否可用
	 */
	public static boolean checkAvalilableDownload(Context context, String path) {
		return DownloadUtil.checkAvalilableDownload(context, path);
	}

	/**
	 * 检测网络是否可用于下载
	 */
	public static boolean checkAvalilableDownloadByNetwork(Context context) {
		return DownloadUtil.checkAvalilableDownloadByNetwork(context);
	}

	/**
	 * 计算两个日期(yyyy-MM-dd)相差的天数
	 * 
	 * @return endDate - startDate 的天数，日期无法解析时为0
	 */
	public static long countDay(String startDate, String endDate) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			long start = format.parse(startDate).getTime();
			long end = format.parse(endDate).getTime();
			return (end - start) / (24L * 60 * 60 * 1000);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 删除文件或文件夹
	 */
	public static void deleteFile(String path) {
		if (path != null) {
			FileUtil.delete(path);
		}
	}

	/**
	 * 删除图书的解压目录和下载的压缩包
	 */
	public static void delFolder(Book book) {
		deleteFile(getSDPath() + File.separator + PathUtil.getPathBook() + File.separator + book.getBookId());
		if (book.getDownLoadBook() != null && StringUtil.isNotNull(book.getDownLoadBook().getDownLoadPath())) {
			String url = book.getDownLoadBook().getDownLoadPath();
			deleteFile(getSDPath() + File.separator + PathUtil.getPathBookDownload() + File.separator
					+ url.substring(url.lastIndexOf("/") + 1));
		}
	}

	/**
	 * 同步GET请求，参数拼在url后
	 * 
	 * @return 返回内容，请求失败为null
	 */
	public static String getWithString(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(StringUtil.getRequestUrl(url, params)).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 解压图书包：解压后把htm目录下用图书密钥加密的内容改用本机密钥(Constants.ANDROID_ID)加密保存
	 * 
	 * @param zipPath
	 *            zip文件
	 * @param desPath
	 *            解压目录
	 * @param key
	 *            图书密钥
	 * @return 是否成功
	 */
	public static boolean unZipFile(String zipPath, String desPath, String key) throws IOException {
		if (!new File(zipPath).exists()) {
			throw new FileNotFoundException(zipPath);
		}
		ZipImportUtil.Decompress(zipPath, desPath, key);
		String[] names = new File(desPath).list();
		if (names == null || names.length == 0) {
			return false;
		}
		File[] htms = new File(desPath, "htm").listFiles();
		if (htms == null) {
			return true;
		}
		for (File htm : htms) {
			String text = ReadUtil.readHTML(htm.getAbsolutePath(), false);
			if (text == null) {
				return false;
			}
			try {
				text = DesUtil.encrypt(DesUtil.decrypt(text, key), Constants.ANDROID_ID);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			FileOutputStream fos = new FileOutputStream(htm);
			try {
				fos.write(text.getBytes("UTF-8"));
			} finally {
				fos.close();
			}
		}
		return true;
	}
}
