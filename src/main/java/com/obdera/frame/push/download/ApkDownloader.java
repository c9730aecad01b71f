/*
 * Downloads a file over HTTP on a background thread into a temp file under the given folder. While
 * it runs, it shows progress in an ongoing notification. On success it opens the package installer
 * and finishes the calling activity. The constructor builds the notification and a main-looper
 * handler. startDownload shows the notification, prepares the file and starts DownloadThread,
 * which reaches the UI only by posting progress, success or fault messages to that handler.
 */
package com.obdera.frame.push.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.obdera.R;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class ApkDownloader {

	/**
	 * Message codes posted by DownloadThread; a progress message carries a whole percentage as an
	 * Integer in obj.
	 */
	public static final int DOWNLOAD_PROGRESS = 0x4001;
	public static final int DOWNLOAD_SUCCESS = 0x4002;
	public static final int DOWNLOAD_FAULT = 0x40013;
	/**
	 * Appended both to the download folder and to the cache directory to form the file path; being
	 * a mutable static, a change affects every instance.
	 */
	public static String TEMPAPK = "/temp.apk";
	private static final String TAG = "ApkDownloader";
	private Handler handler;
	private File file;
	private String url, path, title;
	private Activity context;
	private Notification notification = null;
	private NotificationManager manager = null;
	private static final int NOTIFICATION_ID = 20;

	public ApkDownloader(Activity context, String url, String path,
			String title) {
		this.context = context;
		this.url = url;
		this.path = path;
		this.title = title;
		initNotify();
	}

	/**
	 * The notification icon and the image in the custom layout both come from the
	 * NOTIFICATION_ICON preference, falling back to the launcher icon. The handler uses the main
	 * looper, so its callbacks run on the UI thread even though the messages come from
	 * DownloadThread.
	 */
	@SuppressLint("HandlerLeak")
	private void initNotify() {
		SharedPreferences prefps = context.getSharedPreferences(
				"client_preferences", Context.MODE_PRIVATE);
		notification = new Notification(prefps.getInt("NOTIFICATION_ICON",
				R.drawable.ic_launcher), title, System.currentTimeMillis());
		notification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.notifi_layout);
		notification.contentView.setImageViewResource(
				R.id.notify_imageView,
				prefps.getInt("NOTIFICATION_ICON",
						R.drawable.ic_launcher));
		notification.contentView.setProgressBar(R.id.notify_progressBar, 100, 0,
				false);
		notification.contentView.setTextViewText(R.id.notify_textView, "0%");
		notification.contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
		// The user cannot clear the notification; only the handler's cancel on success or fault
		// removes it.
		notification.flags = Notification.FLAG_NO_CLEAR;
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case DOWNLOAD_PROGRESS:
					Logger.i(TAG, String.valueOf(msg.obj));
					notification.contentView.setProgressBar(
							R.id.notify_progressBar, 100, (Integer) msg.obj,
							false);
					notification.contentView.setTextViewText(
							R.id.notify_textView, msg.obj + "%");
					System.out.println((Integer) msg.obj);
					// RemoteViews changes show only when the notification is posted again under
					// the same id, replacing the earlier one.
					manager.notify(NOTIFICATION_ID, notification);
					break;
				case DOWNLOAD_SUCCESS:
					manager.cancel(NOTIFICATION_ID);
					startUpdate();
					break;
				case DOWNLOAD_FAULT:
					manager.cancel(NOTIFICATION_ID);
					break;
				}
			}
		};
	}

	/**
	 * 开始下载
	 * */
	public void startDownload() {
		manager.notify(NOTIFICATION_ID, notification);
		if (!StringUtil.isEmpty(url) && !StringUtil.isEmpty(path)) {
			FileUtil.createFolder(path);
			file = new File(path + TEMPAPK);
			System.out.println(path + TEMPAPK);
			// An existing file is reused; DownloadThread opens it without append, so old contents
			// are overwritten.
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
			new DownloadThread().start();
		}
	}

	/**
	 * 启动更新程序
	 * */
	private void startUpdate() {
		try {
			File temp = context.getCacheDir();
			// Points at temp.apk in the app cache directory and sets mode 777 so the installer,
			// running as another app, can read it.
			String absPath = temp.getAbsolutePath() + TEMPAPK;
			FileUtil.chmod("777", absPath);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + absPath),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
			// The activity is finished whether or not the installer starts.
			context.finish();
		} catch (Exception ex) {
			ex.printStackTrace();
			context.finish();
		}
	}

	/**
	 * 下载线程
	 * */
	class DownloadThread extends Thread {

		public void run() {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// Five-second limits both for connecting and for each wait on incoming data.
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 5000);
			try {
				HttpGet get = new HttpGet(url);
				HttpResponse response = httpClient.execute(get);
				int statusCode = response.getStatusLine().getStatusCode();
				// Any status outside 200–299 is reported as a fault without writing to the file.
				if (statusCode < 200 || statusCode >= 300) {
					Logger.e(TAG, "download status " + statusCode);
					handler.sendEmptyMessage(DOWNLOAD_FAULT);
					return;
				}
				HttpEntity entity = response.getEntity();
				long fileSize = entity.getContentLength();
				InputStream is = entity.getContent();
				if (is != null) {
					FileOutputStream fileOutputStream = new FileOutputStream(
							file);
					byte[] buf = new byte[1024];
					int ch = -1;
					int downFileSize = 0;
					int oldProgress = 0;
					while ((ch = is.read(buf)) != -1) {
						downFileSize += ch;
						// Uses long arithmetic so downFileSize * 100 cannot overflow int; for
						// example, 512000 of 1024000 bytes gives 50.
						int progress = (int) (downFileSize * 100L / fileSize);
						fileOutputStream.write(buf, 0, ch);
						// Only multiples of 10 that differ from the last posted value are sent, so
						// there are at most ten updates. 0% is never posted because oldProgress
						// starts at 0. A jump over a multiple, such as 48 to 52, posts nothing.
						if (progress % 10 == 0 && oldProgress != progress) {
							oldProgress = progress;
							Message msg = handler.obtainMessage(
									DOWNLOAD_PROGRESS, progress);
							handler.sendMessage(msg);
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					if (file.exists()) {
						handler.sendMessage(handler.obtainMessage(DOWNLOAD_SUCCESS));
					} else {
						handler.sendEmptyMessage(DOWNLOAD_FAULT);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Logger.e(TAG,ex.toString());
				handler.sendEmptyMessage(DOWNLOAD_FAULT);
			} finally {
				// Releases the client's connections on every path, including the early return for
				// a bad status.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
}
