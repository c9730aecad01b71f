/*
 * Works through DownloadQueueManager's pending list in an Android service. A worker thread started
 * in onCreate makes the head entry current and calls startDownloadFile for it. It then drops that
 * entry and its CwareFileDownloader, waits a second, and repeats until the list is empty, when the
 * service stops itself. Downloaders report back as EventHandler messages, which update the
 * database and notification bar and rebroadcast progress, completion or errors as DOWNLOAD_UPDATE
 * intents carrying a cmd code. Network loss and the pause broadcast cancel everything; a cmd 4
 * broadcast pauses one item.
 */
package com.obdera.frame.cwarepackage.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obdera.R;
import com.obdera.frame.cwarepackage.download.db.DownloadBaseService;
import com.obdera.frame.cwarepackage.download.model.Queue;
import com.obdera.frame.player.paper.DownloadPaper;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.KeyUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.NotifyProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 下载服务
 */
public class DownloadService extends Service {

	/*************************************************************************
	 * 变量
	 */
	public static final String DOWNLOAD_UPDATE = "com.obdera.frame.downloadUpdate";

	// 广播接收器（命令）
	private CMDReceiver cmdReceiver;
	// 广播接收器（暂停下载）
	private PauseFileDownloaderReceiver pauseFileDownloaderReceiver;
	// 事件处理handler
	private EventHandler handler;
	private List<CwareFileDownloader> fileDownloaders;
	private NotifyProgressBar notifyProgressBar;
	private DownloadBaseService downloadDBService;
	private Context context;
	private String android_id;
	private String queueTitle;

	/**
	 * Starts at 4 so the first progress message writes to the database at once; after that every
	 * fifth one does (messages 1, 6, 11, ...).
	 */
	private int count = 4;

	/*************************************************************************
	 * 初始化
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		this.context = this;
		cmdReceiver = new CMDReceiver();
		pauseFileDownloaderReceiver = new PauseFileDownloaderReceiver();
		handler = new EventHandler();
		fileDownloaders = new ArrayList<CwareFileDownloader>();
		android_id = KeyUtil.getKeyAndroidId(context);
		// Read once here, so DownloadQueueManager.setBaseService must have run before the service
		// is created.
		downloadDBService = DownloadQueueManager.getBaseService();
		notifyProgressBar = NotifyProgressBar.getInstance(context, "下载", R.drawable.ic_launcher);
		registerReceiver();
		new Thread(new Runnable() {
			public void run() {
				// The size is re-read on each pass, so entries added meanwhile are picked up;
				// clearing the list in cancelAllDownload ends the loop.
				while (DownloadQueueManager.getDownloadQueue().size() > 0) {
					List<Queue> downloadQueue = DownloadQueueManager.getDownloadQueue();
					Queue queue = downloadQueue.get(0);
					DownloadQueueManager.setCurrentQueue(queue);
					// The entry is made current first because startDownloadFile and the progress
					// handler read it through getCurrentQueue.
					startDownloadFile();
					// 下载结束后从队列删除
					DownloadQueueManager.removeQueue(queue);
					// 从fileDownloaders删除对应的下载器
					if (fileDownloaders != null) {
						try {
							for (CwareFileDownloader fileDownloader : fileDownloaders) {
								// Matches on both cware ID and video ID; the break leaves the loop
								// right after the removal.
								if (fileDownloader.getCwareID().equals(queue.getCwareID())
										&& fileDownloader.videoId.equals(queue.getVID())) {
									fileDownloaders.remove(fileDownloader);
									break;
								}
							}
							// 删除队列间隔一秒
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Stopping leads to onDestroy, which cancels leftovers and unregisters all three
				// receivers.
				DownloadService.this.stopSelf();
			}
		}).start();
	}

	/*************************************************************************
	 * 销毁
	 */
	@Override
	public void onDestroy() {
		// Runs while the receivers are still registered; it does nothing if the queue is already
		// empty.
		cancelAllDownload();
		unregisterReceiver(cmdReceiver);
		unregisterReceiver(pauseFileDownloaderReceiver);
		unregisterReceiver(networkStateReceiver);
		cmdReceiver = null;
		networkStateReceiver = null;
		downloadDBService = null;
		super.onDestroy();
	}

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		// 下载管理广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DOWNLOAD_UPDATE);
		registerReceiver(cmdReceiver, intentFilter);
		// 网络状态广播
		IntentFilter networkReceiver = new IntentFilter();
		networkReceiver.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// networkStateReceiver is built at field initialisation, so it already exists when
		// onCreate gets here.
		registerReceiver(networkStateReceiver, networkReceiver);
		// 暂停广播
		IntentFilter pauseFileDownloaderIntentFilter = new IntentFilter();
		pauseFileDownloaderIntentFilter.addAction("pauseFileDownloader");
		registerReceiver(pauseFileDownloaderReceiver, pauseFileDownloaderIntentFilter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service is only started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 开始下载
	 */
	private void startDownloadFile() {
		Queue queue = DownloadQueueManager.getCurrentQueue();
		if (queue != null) {
			int index = queue.getIndex();
			String downloadUrl = queue.getDownloadUrl();
			queueTitle = queue.getName();
			// If the stored path names the videofile.dat file itself, it is cut back to its
			// folder, e.g. ".../abc/videofile.dat" becomes ".../abc".
			String downloadPath = downloadDBService.selectDownloadPath(queue.getCwareID(), queue.getVID());
			if (downloadPath.contains("videofile.dat")) {
				downloadPath = downloadPath.substring(0, downloadPath.lastIndexOf("/"));
			}
			// 创建一个文件夹
			FileUtil.createFolder(downloadPath);
			// With no path or URL, no downloader is made; a cmd -1 broadcast goes out and the
			// worker loop still removes the entry.
			if (StringUtil.isEmpty(downloadPath) || StringUtil.isEmpty(downloadUrl)) {
				downloadError(queue.getCwareID(), queue.getVID(), index);
			} else {
				// 检查是否可以下载
				boolean isDownl = DownloadUtil.checkAvalilableDownload(context, downloadPath);
				// A failed check cancels everything and clears the queue, so the worker loop ends
				// after this entry.
				if (!isDownl) {
					cancelAllDownload();
				} else {
					String filename = "";
					// download mp4
					if (downloadUrl.contains(".mp4")) {
						DownloadPaper paper = new DownloadPaper(context, queue.getCwareID(), queue.getCwareUrl(), queue.getVID(), downloadPath,
								android_id);
						paper.requestNewPaper();
						filename = "videofile.mp4";
					} else if (downloadUrl.contains(".zip")) {// download zip
						if (!downloadUrl.contains("http://")) {
							downloadUrl = "http://zip.courseware.example" + downloadUrl;
						}
						filename = "videofile.zip";
					}
					// The downloader is put in fileDownloaders before download() so the cancel,
					// pause and event paths can find it.
					CwareFileDownloader fileDownloader = new CwareFileDownloader(index, queue.getCwareID(), queue.getVID(), downloadUrl,
							downloadPath, filename, 4, handler, context, android_id, downloadDBService);
					// 加入下载文件切换管理器中
					fileDownloaders.add(fileDownloader);
					try {
						fileDownloader.download();
					} catch (Exception e) {
						// On a failed start the downloader's file service is closed and the item
						// is reported with cmd -1.
						e.printStackTrace();
						if (fileDownloader != null) {
							fileDownloader.closeFileService();
						}
						downloadError(queue.getCwareID(), queue.getVID(), index);
					}
				}
			}

		}
	}

	/**
	 * Acts only while entries are queued. It pauses every downloader when a current entry exists,
	 * empties the queue and broadcasts cmd 0.
	 */
	private void cancelAllDownload() {
		List<Queue> downloadQueue = DownloadQueueManager.getDownloadQueue();
		if (downloadQueue != null && downloadQueue.size() > 0) {
			if (DownloadQueueManager.getCurrentQueue() != null && fileDownloaders != null) {
				for (CwareFileDownloader fileDownloader : fileDownloaders) {
					fileDownloader.setPause(true);
				}
			}
			DownloadQueueManager.clearDownloadQueue();
			Intent intent = new Intent();
			intent.setAction(DownloadService.DOWNLOAD_UPDATE);
			intent.putExtra("cmd", 0);
			sendBroadcast(intent);
		}

	}

	/************************************************************************
	 * 下载错误
	 * 
	 * @param index
	 */
	private void downloadError(String cwareID, String vid, int index) {
		// 取消正在下载文件
		if (fileDownloaders != null) {
			// No break here: every downloader matching both cware ID and video ID is paused.
			for (CwareFileDownloader fileDownloader : fileDownloaders) {
				if (fileDownloader.getCwareID().equals(cwareID) && fileDownloader.videoId.equals(vid)) {
					fileDownloader.setPause(true);
				}
			}
		}
		// The notification is cleared before the cmd -1 broadcast, which carries cwareID and index
		// so listeners can mark that item.
		notifyProgressBar.cancelNotify();
		Intent serviceIntent = new Intent();
		serviceIntent.setAction(DOWNLOAD_UPDATE);
		serviceIntent.putExtra("cmd", -1);
		serviceIntent.putExtra("cwareID", cwareID);
		serviceIntent.putExtra("index", index);
		sendBroadcast(serviceIntent);
	}

	/************************************************************************
	 * 网络广播
	 */
	private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any connectivity change rechecks whether downloading is allowed and cancels
			// everything if not.
			boolean isavail = DownloadUtil.checkAvalilableDownloadByNetwork(context);
			if (!isavail) {
				cancelAllDownload();
			}
		}
	};

	/***************************************************************************
	 * 暂停全部下载广播
	 */
	class PauseFileDownloaderReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			cancelAllDownload();
		}
	}

	/***************************************************************************
	 * 指令广播
	 */
	final class CMDReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// A missing cmd defaults to -1, which reaches the default branch and is ignored.
			int cmd = intent.getIntExtra("cmd", -1);
			switch (cmd) {
			case 4:// 指定视频取消
				String cacelID = intent.getStringExtra("cwareID");
				int index = intent.getIntExtra("index", -1);
				if (fileDownloaders != null) {
					for (CwareFileDownloader fileDownloader : fileDownloaders) {
						// Only the first matching downloader that has not finished importing is
						// paused; finished ones are left alone.
						if (fileDownloader.getCwareID().equals(cacelID) && fileDownloader.getIndex() == index && !fileDownloader.isImportSuccess()) {
							fileDownloader.setPause(true);
							break;
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/***************************************************************************
	 * 事件处理handler
	 */
	private class EventHandler extends Handler {
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			String cwareID = (String) map.get("cwareID");
			int index = (Integer) map.get("index");
			String videoId = (String) map.get("videoId");
			switch (msg.what) {
			// Code 6 is passed on unchanged as a cmd 6 broadcast.
			case 6:
				intent.setAction(DOWNLOAD_UPDATE);
				intent.putExtra("cmd", 6);
				intent.putExtra("cwareID", cwareID);
				intent.putExtra("index", index);
				sendBroadcast(intent);
				break;
			case -1:
				downloadError(cwareID, videoId, index);
				break;
			// Code 7 drops the matching downloader from the list, then passes the event on as cmd
			// 7.
			case 7:
				if (fileDownloaders != null) {
					for (CwareFileDownloader fileDownloader : fileDownloaders) {
						if (fileDownloader.getCwareID().equals(cwareID) && fileDownloader.videoId.equals(videoId)) {
							fileDownloaders.remove(fileDownloader);
							break;
						}
					}
				}
				intent.setAction(DOWNLOAD_UPDATE);
				intent.putExtra("cmd", 7);
				intent.putExtra("cwareID", cwareID);
				intent.putExtra("index", index);
				sendBroadcast(intent);
				break;
			case 8:
				// Code 8 marks the video finished in the database and clears the notification
				// before broadcasting cmd 8.
				downloadDBService.updateDownloadFinished(cwareID, videoId);
				notifyProgressBar.cancelNotify();
				intent.setAction(DOWNLOAD_UPDATE);
				intent.putExtra("cmd", 8);
				intent.putExtra("cwareID", cwareID);
				intent.putExtra("index", index);
				sendBroadcast(intent);
				break;
			case 5:
				// Code 5 is progress; downloadSize, size and percent must also be Integers in the
				// map.
				int downloadSize = (Integer) map.get("downloadSize");
				int size = (Integer) map.get("size");
				int percent = (Integer) map.get("percent");
				notifyProgressBar.updateProgressBar(percent, queueTitle);
				// Reaching the full size counts as finished: the database row is marked done and
				// cmd 8 is broadcast instead of progress, but the notification is left as is.
				if (downloadSize >= size) {
					downloadDBService.updateDownloadFinished(cwareID, videoId);
					intent.setAction(DOWNLOAD_UPDATE);
					intent.putExtra("cmd", 8);
					intent.putExtra("cwareID", cwareID);
					intent.putExtra("index", index);
					sendBroadcast(intent);
				} else {
					// 更新队列完成度
					DownloadQueueManager.getCurrentQueue().setDownloadSize(downloadSize);
					// Throttles database writes to every fifth progress message, while the queue
					// entry is updated on every one.
					count++;
					if (count > 4) {
						// 更新数据库完成度
						downloadDBService.updateDownloadedSize(cwareID, videoId, downloadSize);
						count = 0;
					}
					// The cmd 5 broadcast also carries downloadSize, size and percent so listeners
					// can draw progress.
					intent.setAction(DOWNLOAD_UPDATE);
					intent.putExtra("cmd", 5);
					intent.putExtra("cwareID", cwareID);
					intent.putExtra("index", index);
					intent.putExtra("downloadSize", downloadSize);
					intent.putExtra("size", size);
					intent.putExtra("percent", percent);
					sendBroadcast(intent);
				}
				break;
			}
		}
	}
}
