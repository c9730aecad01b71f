/*
 * Runs as a started Android service that puts a native library file into a download cache
 * directory and then copies it into an install directory named in the start intent. onStartCommand
 * copies straight away if the cached file exists; otherwise a background thread runs
 * AddonDownloader, which reports back through EventHandler. Message 5 relays progress, 6 renames
 * the temporary file and starts the copy, and -1 pauses the downloader and stops the service.
 * Results go out as broadcasts carrying a "cmd" extra, and isDownloading makes later start
 * commands do nothing until a failure or the copy clears it.
 */
package com.obdera.frame.player.addon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obdera.frame.cwarepackage.download.DownloadUtil;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.KeyUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * 下载服务类,调用获取libarm.so的url，文件保存路径夹，下载线程类
 */
public class AddonDownloadService extends Service {
	private static final String FILENAME = "libarm.so";
	/**
	 * The downloader writes to FILENAME plus TP under fileCachePath, and only a finished download
	 * is renamed to FILENAME.
	 */
	private static final String DOWNLOADURL = "http://files.example/android/libarm.so";
	private static final int THREADNUMS = 3;
	/** 下载的缓存文件后缀 */
	private static final String TP = ".tp";
	/** 下载状态广播的Action */
	public static final String BROADCAST_DOWNLOAD_ACTION = "com.obdera.libarm.downlaod";
	/** Addon模块的安装目录 */
	private String addonSetupPath;
	/** 用来存放下载的文件的路径 */
	private String fileCachePath;
	/** 下载对象 */
	private AddonDownloader addonDownloader;

	private EventHandler handler;
	private Context mContext;
	/** 是否正在下载 */
	private boolean isDownloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		handler = new EventHandler();
		// The cache directory is resolved once here and reused by the download, rename and copy
		// steps.
		fileCachePath = DownloadUtil.getAvalilableDownloadPath(mContext);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// While the flag is set, further start commands are ignored, including any new setup path
		// they carry.
		if (!isDownloading && intent != null) {
			isDownloading = true;
			addonSetupPath = intent.getStringExtra("vitamioLibARMPath");
			File addonFile = new File(fileCachePath, FILENAME);
			if (!addonFile.exists()) {
				startDownloadFile();
			} else {
				startCopy();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 开始下载文件
	 */
	private void startDownloadFile() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String android_id = KeyUtil.getKeyAndroidId(mContext);
				// The handler is passed in so the downloader's messages reach EventHandler, and
				// the field keeps the downloader so case -1 can pause it.
				addonDownloader = new AddonDownloader(DOWNLOADURL,
						fileCachePath, android_id, FILENAME + TP, THREADNUMS,
						handler, mContext);
				try {
					addonDownloader.download();
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					// Exceptions become the same -1 message the handler already treats as failure,
					// so cleanup stays in one place.
					msg.what = -1;
					handler.sendMessage(msg);
				}
			}

		}).start();
	}

	/**
	 * 复制文件
	 */
	private void startCopy() {
		new Thread() {
			@Override
			public void run() {
				FileUtil.createFolder(addonSetupPath);
				File copyToFile = new File(addonSetupPath, FILENAME);
				try {
					copyToFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				File copyFromFile = new File(fileCachePath, FILENAME);
				// A failed createNewFile is only printed; this check then routes to the failure
				// broadcast, while cmd 8 reports a successful copy.
				if (copyToFile.exists()
						&& FileUtil.copyFile(copyFromFile, copyToFile)) {
					Intent intent2 = new Intent();
					intent2.setAction(BROADCAST_DOWNLOAD_ACTION);
					intent2.putExtra("cmd", 8);
					sendBroadcast(intent2);
				} else {
					// 复制失败
					Intent intent2 = new Intent();
					intent2.setAction(BROADCAST_DOWNLOAD_ACTION);
					intent2.putExtra("cmd", -1);
					sendBroadcast(intent2);
				}
				// Clearing the flag lets a later start command run again.
				isDownloading = false;
				stopSelf();
			};
		}.start();
	}

	private class EventHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			switch (msg.what) {
			case -1:
				if (null != addonDownloader) {
					addonDownloader.setPause(true);
				}
				intent.setAction(BROADCAST_DOWNLOAD_ACTION);
				intent.putExtra("cmd", -1);
				sendBroadcast(intent);
				isDownloading = false;
				stopSelf();
				break;
			case 5:
				String percent = String.valueOf(map.get("percent"));
				intent.setAction(BROADCAST_DOWNLOAD_ACTION);
				intent.putExtra("cmd", 5);
				intent.putExtra("percent", percent);
				Logger.i("Addon", percent);
				sendBroadcast(intent);
				break;
			case 6:
				intent.setAction(BROADCAST_DOWNLOAD_ACTION);
				intent.putExtra("cmd", 6);
				sendBroadcast(intent);
				String realFile = fileCachePath + File.separator + FILENAME;
				String tpFile = realFile + TP;
				// After the rename, a later start finds the finished file in the cache and goes
				// straight to startCopy.
				if (FileUtil.renameFile(tpFile, realFile)) {
					// 重命名文件成功，要复制到制定的安装目录下
					startCopy();
				}
				break;
			}
		}
	}
}
