/*
 * Runs queued downloads one at a time on a worker thread started in onCreate. Each pass takes the
 * head of DownloadQueue's pending list, marks it current, starts a FileDownloader for it through
 * downloadNext, then drops the task and its downloader and waits a second. The service stops
 * itself once the list is empty. Downloaders report back as Messages to ProgressHandler, which
 * updates the notification, the policy and the task manager. Every outcome is rebroadcast locally
 * on "com.obdera.frame.downloadUpdate" with a cmd extra. The same action carries pause requests,
 * and a connectivity change or the policy's shouldStop halts everything.
 */
package com.obdera.download.down;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.obdera.frame.g.Logger;
import com.obdera.frame.m.DirUtil;
import com.obdera.frame.m.FileUtil;
import com.obdera.frame.m.NetworkUtil;
import com.obdera.frame.m.UrlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadService extends Service {

	private ProgressHandler progressHandler;
	/**
	 * Starts at 4 so the first progress message already reaches the policy: 4 becomes 5, which is
	 * above 4, and it resets to 0. After that only every fifth message reaches the policy.
	 */
	private int updateCounter = 4;
	private List<FileDownloader> downloaders;
	private NotificationHelper notifier;
	private Context context;
	private PauseReceiver pauseReceiver;
	private String downloadFileName;
	private LocalBroadcastManager localBroadcast;
	/**
	 * The default is replaced in onCreate by DownloadQueue.getMaxThreads() and then passed to each
	 * FileDownloader.
	 */
	private int maxThreads = 4;
	private DownloadPolicy downloadPolicy;
	/**
	 * Runs on every connectivity broadcast and stops all downloads when the network is gone or the
	 * policy asks to stop.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean paused = false;
			if (downloadPolicy != null) paused = downloadPolicy.shouldStop();
			if (!NetworkUtil.isNetworkAvailable(context) || paused) {
				stopAllDownloads();
			}
		}

	};
	/**
	 * Set by the worker thread. handleError also reads it when it requeues on error type 12.
	 */
	private com.obdera.download.down.DownloadTask currentTask;

	private com.obdera.download.down.TaskManager taskManager;

	@Override
	public void onCreate() {
		super.onCreate();
		this.context = this;
		pauseReceiver = new PauseReceiver();
		progressHandler = new ProgressHandler();
		downloaders = new ArrayList<>();
		downloadPolicy = DownloadQueue.getDownloadPolicy();
		maxThreads = DownloadQueue.getMaxThreads();
		notifier = NotificationHelper.create(context,DownloadQueue.getNotifyTarget(),
				"下载", com.obdera.download.R.drawable.ic_launcher);
		localBroadcast = LocalBroadcastManager
				.getInstance(context);
		// Receivers are registered before the worker starts, so pause and network events can reach
		// the first download.
		registerReceivers();

		new Thread(new Runnable() {
			@Override
			public void run() {
				List<com.obdera.download.down.DownloadTask> pendingTasks = DownloadQueue
						.getPendingTasks();
				// The list is fetched again at the end of each pass, so tasks added while a
				// download runs are still picked up.
				while (pendingTasks.size() > 0) {
					currentTask = pendingTasks.get(0);
					DownloadQueue.setCurrentTask(currentTask);
					downloadNext();	
					DownloadQueue.removeTask(currentTask);
					if(downloaders!=null){    
					try {
						// The break is needed because removing from the list inside a for-each and
						// then going on would throw ConcurrentModificationException.
						for(FileDownloader fd:downloaders){
							if(fd.getIndex().equals(currentTask.getIndex())){
								downloaders.remove(fd);
								break;
							}
						}
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}	 
				}
					pendingTasks = DownloadQueue.getPendingTasks();
				}
				// Ends the service once no task is left, which leads to onDestroy.
				DownloadService.this.stopSelf();
			}
		}).start();

	}

	@Override
	public void onDestroy() {
		// Stops the downloads first, then unregisters both receivers and clears the notification.
		stopAllDownloads();
		localBroadcast.unregisterReceiver(pauseReceiver);
		unregisterReceiver(networkReceiver);
		pauseReceiver = null;
		networkReceiver = null;
		notifier.cancel();
		super.onDestroy();
	}

	final class PauseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing cmd reads as -1 and is ignored. Only cmd 4 acts, so this service's own
			// progress broadcasts on the same action pass through unused.
			int cmd = intent.getIntExtra("cmd", -1);
			// 4: 暂停指定下载
			if (cmd == 4) {
				// Only the first downloader with an equal index is stopped.
				DownloadIndex downloadIndex = (DownloadIndex) intent
						.getSerializableExtra("downloadIndex");
				if (DownloadService.this.downloaders != null) {
					for (FileDownloader fd : downloaders) {
						if (fd.getIndex().equals(downloadIndex)) {
							fd.stop(true);
							break;
						}
					}
				}
			}
		}
	}

	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obdera.frame.downloadUpdate");
		localBroadcast.registerReceiver(pauseReceiver, filter);
		IntentFilter networkFilter = new IntentFilter();
		networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Connectivity is a system broadcast, so it is registered on the service itself and not
		// through LocalBroadcastManager.
		registerReceiver(networkReceiver, networkFilter);
	}

	@SuppressWarnings("HandlerLeak")
	private class ProgressHandler extends Handler {
		@Override
		public void handleMessage(Message m) {
			Intent intent = new Intent();
			// Every message must carry a Map with a "downloadIndex" entry, or the casts here fail.
			Map map = (Map) m.obj;
			DownloadIndex downloadIndex = (DownloadIndex) map
					.get("downloadIndex");
			switch (m.what) {
			case 5: // 下载进度
				int downloadSize = (Integer) map.get("downloadSize");
				int fileSize = (Integer) map.get("size");
				int percent = (Integer) map.get("percent");
				notifier.updateProgress(percent, downloadFileName);

				// The check is strictly greater. With size 1000, a downloadSize of 1000 is a
				// normal progress update, while 1001 sends cmd 8 and skips the progress broadcast,
				// the policy and the task update.
				if (downloadSize>fileSize) {
					Logger.info("DownloadService", "下载中发现下载文件大小>=文件大小");
					intent.setAction("com.obdera.frame.downloadUpdate");
					intent.putExtra("cmd", 8);
					intent.putExtra("downloadIndex", downloadIndex);
					localBroadcast.sendBroadcast(intent);
					break;				
				} else {
					// Records the progress on the queue's current task.
					DownloadQueue.getCurrentTask().setDownloadSize(downloadSize);
					if (downloadPolicy != null) {
						updateCounter++;
						if (updateCounter > 4) {
							downloadPolicy.onProgress(downloadIndex,
									downloadSize);
							updateCounter = 0;
						}
					}
				}
				intent.setAction("com.obdera.frame.downloadUpdate");
				intent.putExtra("cmd", 5);
				intent.putExtra("downloadIndex", downloadIndex);
				intent.putExtra("downloadSize", downloadSize);
				intent.putExtra("size", fileSize);
				intent.putExtra("percent", percent);
				localBroadcast.sendBroadcast(intent);
				break;
			case 8: // 下载完成
				// On completion the policy is told, the index leaves the task manager, the
				// notification is cleared and cmd 8 is broadcast.
				if (downloadPolicy != null)
					downloadPolicy.onFinished(downloadIndex);
				taskManager = DownloadQueue.getTaskManager();
				taskManager.getTasks().remove(downloadIndex);
				notifier.cancel();
				intent.setAction("com.obdera.frame.downloadUpdate");
				intent.putExtra("cmd", 8);
				intent.putExtra("downloadIndex", downloadIndex);
				localBroadcast.sendBroadcast(intent);
				break;
				case -1: // 下载出错
				    // Errors are handed to handleError with the type the downloader reported.
				    int errorType = (Integer) map.get("errorType");
				    handleError(downloadIndex, errorType);
				    break;
			default:
				break;
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service start-only. Clients cannot bind to it.
		return null;
	}

	/**
	 * Service启动方法
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Work begins in onCreate, so a repeated start command does not start a second worker
		// loop.
		return super.onStartCommand(intent, flags, startId);
	}

	private void downloadNext() {
		// This task was set on DownloadQueue by the worker loop just before this call.
		DownloadTask downloadTask = DownloadQueue.getCurrentTask();
		if (downloadTask != null) {
			DownloadIndex downloadIndex = downloadTask.getIndex();
			String downloadUrl = downloadTask.getUrl();
			String path = downloadTask.getPath();
			DirUtil.createDir(path);
			FileDownloader fileDownloader = null;
			Logger.info("DownloadService", "开始下载文件时path=" + path);
			// An empty path or URL gives error type 14 without any network check.
			if (!(UrlUtil.isEmpty(path) || UrlUtil.isEmpty(downloadUrl))) {
				downloadFileName = downloadTask.getFileName();
				// Without a stored file name, the last segment of the URL is used.
				if (downloadFileName == null || "".equals(downloadFileName)) {
					downloadFileName = getFileName(downloadUrl);
				}
				boolean paused = false;
				if (downloadPolicy != null) paused = downloadPolicy.shouldStop();
				// With no network, or when the policy says stop, every download is paused rather
				// than reported as an error.
				if (NetworkUtil.isNetworkAvailable(context) && !paused) {
					// When FileUtil.checkFileSize(path, 300) fails, the task ends with error type
					// 15.
					if (FileUtil.checkFileSize(path, 300)) {
						fileDownloader = new FileDownloader(context,
								progressHandler, downloadUrl, path, maxThreads,
								downloadFileName, downloadIndex,
								downloadPolicy, downloadTask);
						// The downloader is listed before start, so pause and error handling can
						// find it. If start throws, it is released and error type 13 is reported.
						downloaders.add(fileDownloader);                     	
						try {
							fileDownloader.start();
						} catch (Exception e) {
							Logger.error("DownloadService", "fileDownloader.download()执行出现异常："
									+ e.toString());
							e.printStackTrace();
							if (fileDownloader != null) {
								fileDownloader.release();
							}
							handleError(downloadIndex,
									13);
						}
					} else {
						Logger.info("DownloadService", "下载出错并发送消息，path="
								+ path + ";downloadUrl=" + downloadUrl);
						handleError(downloadIndex,
								15);
					}
				} else {
					Logger.info("DownloadService", "判断网络不满足条件取消和暂停所有下载");
					stopAllDownloads();
				}
			} else {
				Logger.info("DownloadService", "下载出错并发送消息，path="
						+ path + ";downloadUrl=" + downloadUrl);
				handleError(downloadIndex, 14);
			}
		}
	}

	/**
	 * Does nothing when the pending list is empty or null. Otherwise it stops every downloader,
	 * pauses the queue, empties the task manager and broadcasts cmd 0 without an index.
	 */
	private void stopAllDownloads() {
		List<com.obdera.download.down.DownloadTask> pendingTasks = DownloadQueue
				.getPendingTasks();
		if (pendingTasks != null && pendingTasks.size() > 0) {
			DownloadTask downloadTask = DownloadQueue.getCurrentTask();
			if ((downloadTask != null) && (downloaders != null)) {
				for (FileDownloader fd : downloaders) {
					fd.stop(true);
				}
			}
			DownloadQueue.pauseAll();
			taskManager = DownloadQueue.getTaskManager();
			taskManager.getTasks().clear();
			Intent intent = new Intent();
			intent.setAction("com.obdera.frame.downloadUpdate");
			intent.putExtra("cmd", 0);
			localBroadcast.sendBroadcast(intent);
		}
	}

	/**
	 * Stops every downloader with a matching index and removes the index from the task manager. It
	 * then clears the notification and broadcasts cmd -1 with the error type and index.
	 */
	private void handleError(DownloadIndex downloadIndex, int errorType) {
		if (downloaders != null) {
			for (FileDownloader fd : downloaders) {
				if (fd.getIndex().equals(downloadIndex)) {
					fd.stop(true);
				}
			}
		}
		taskManager = DownloadQueue.getTaskManager();
		taskManager.getTasks().remove(downloadIndex);
		notifier.cancel();    
		// 12: 重新排队当前任务
		if (errorType == 12){
			// Requeues the worker's currentTask field and puts the index back into the task
			// manager.
			DownloadQueue.requeue(currentTask);
			taskManager.add(downloadIndex);
		}
		Intent intent = new Intent();
		intent.setAction("com.obdera.frame.downloadUpdate");
		intent.putExtra("cmd", -1);
		intent.putExtra("errorType", errorType);
		intent.putExtra("downloadIndex", downloadIndex);
		localBroadcast.sendBroadcast(intent);
	}

	private String getFileName(String fileUrl) {
		String fileName = fileUrl.substring(fileUrl.lastIndexOf('/') + 1);
		if (fileName.contains("?")) {
			int endIndex = fileName.indexOf("?");
			fileName = fileName.substring(0, endIndex);
		}
		return fileName;
	}
}
