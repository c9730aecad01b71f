package com.obdera.frame.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obdera.frame.activity.IRelease;
import com.obdera.frame.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 单文件下载：在后台线程下载url到savePath/fileName，完成或失败时在主线程回调
 */
public class FileDownloader implements ICallbackListener, IRelease {

	private static final String TAG = "FileDownloader";
	private static final int TIMEOUT = 10000;

	private String url;
	private String savePath;
	private String fileName;
	private ISuccessListener successListener;
	private IErrorListener errorListener;
	private volatile boolean released = false;
	private Handler handler = new Handler(Looper.getMainLooper());

	public FileDownloader(Context context, String url, String savePath, String fileName) {
		this.url = url;
		this.savePath = savePath;
		this.fileName = fileName;
	}

	@Override
	public void setOnSucess(ISuccessListener successListener) {
		this.successListener = successListener;
	}

	@Override
	public void setOnError(IErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	/**
	 * 开始下载
	 */
	public void startDownlaod() {
		new Thread() {
			public void run() {
				download();
			}
		}.start();
	}

	private void download() {
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			File dir = new File(savePath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, fileName);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("http " + conn.getResponseCode());
			}
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int len;
			while (!released && (len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
			if (!released) {
				final String path = file.getAbsolutePath();
				handler.post(new Runnable() {
					public void run() {
						if (successListener != null) {
							successListener.onSucess(path);
						}
					}
				});
			}
		} catch (final Exception e) {
			Logger.e(TAG, "下载失败" + url + e.toString());
			handler.post(new Runnable() {
				public void run() {
					if (errorListener != null) {
						errorListener.onError(e.toString());
					}
				}
			});
		} finally {
			try {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
			if (conn != null)
				conn.disconnect();
		}
	}

	@Override
	public void release() {
		released = true;
		successListener = null;
		errorListener = null;
	}
}
