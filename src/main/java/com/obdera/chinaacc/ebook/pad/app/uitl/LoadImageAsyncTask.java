package com.obdera.chinaacc.ebook.pad.app.uitl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步加载网络图片
 */
public class LoadImageAsyncTask extends AsyncTask<String, Void, Bitmap> {

	private LoadImageAsynTaskCallBack callBack;

	public LoadImageAsyncTask(LoadImageAsynTaskCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected void onPreExecute() {
		callBack.beforeImageLoad();
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		callBack.onImageLoaded(result);
	}

	/**
	 * 图片加载回调
	 */
	public interface LoadImageAsynTaskCallBack {
		/** 加载前 */
		void beforeImageLoad();

		/** 加载完成，失败时为null */
		void onImageLoaded(Bitmap bitmap);
	}
}
