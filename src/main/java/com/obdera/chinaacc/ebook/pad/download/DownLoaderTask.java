package com.obdera.chinaacc.ebook.pad.download;

import com.obdera.chinaacc.ebook.pad.shopping.entity.DownLoadBook;
import com.obdera.frame.log.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 单本图书zip的下载任务(在调用线程中执行)，支持暂停和断点续传
 */
public class DownLoaderTask {
	private static final String TAG = "DownLoaderTask";

	private DownLoadBook downLoadBook;
	private DownLoadFileManager fileManager;
	private DownLoadListener listener;
	private volatile boolean pause = false;

	public DownLoaderTask(DownLoadBook downLoadBook) {
		this.downLoadBook = downLoadBook;
	}

	public void setDownLoadListener(DownLoadListener listener) {
		this.listener = listener;
	}

	/**
	 * 开始下载，从已下载的位置续传，下载完、暂停或出错后返回
	 */
	public void down() {
		pause = false;
		HttpURLConnection conn = null;
		try {
			String url = downLoadBook.getDownLoadPath();
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			long start = downLoadBook.getDownLoadSize();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_PARTIAL) {
				if (code != HttpURLConnection.HTTP_OK) {
					throw new Exception("response code " + code);
				}
				start = 0;// 服务器不支持续传，从头下载
			}
			long totalSize = start + conn.getContentLength();
			fileManager = new DownLoadFileManager(fileName, totalSize);
			fileManager.getRandomFile().seek(start);
			fileManager.setDownLoadSize(start);
			if (listener != null) {
				listener.onDownLoadStart();
			}
			InputStream is = conn.getInputStream();
			byte[] buf = new byte[8 * 1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				if (pause) {
					is.close();
					fileManager.release();
					if (listener != null) {
						listener.onDownLoadPause();
					}
					return;
				}
				fileManager.write(buf, len);
				if (listener != null) {
					listener.onBookDownloading(fileManager.getDownLoadSize(), totalSize);
				}
			}
			is.close();
			if (listener != null) {
				listener.onDownLoadEnd();
			}
		} catch (Exception e) {
			Logger.e(TAG, "下载出错：" + e.getMessage());
			// 出错按暂停处理，不再解压
			pause = true;
			if (fileManager != null && fileManager.getRandomFile() != null) {
				fileManager.release();
			}
			if (listener != null) {
				listener.onDownLoadError();
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public void pause() {
		pause = true;
	}

	public boolean isPause() {
		return pause;
	}

	/**
	 * 释放下载文件
	 */
	public void release() {
		if (fileManager != null && fileManager.getRandomFile() != null) {
			fileManager.release();
		}
	}

	public DownLoadBook getDownLoadBook() {
		return downLoadBook;
	}

	public DownLoadFileManager getFileManager() {
		return fileManager;
	}

	/**
	 * 下载状态监听
	 */
	public interface DownLoadListener {
		void onDownLoadStart();

		void onBookDownloading(long downLoadSize, long totalSize);

		void onDownLoadPause();

		void onDownLoadEnd();

		void onDownLoadError();
	}
}
