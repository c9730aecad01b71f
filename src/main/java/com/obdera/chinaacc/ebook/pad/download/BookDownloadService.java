/*
 * Runs a background service that works through the shared download queue one book at a time, hands
 * each book to a BookFileDownloader and turns the downloader's messages into notification progress
 * and broadcasts. onCreate starts a worker thread that marks the queue head as current, starts its
 * download, removes it, and loops until the queue is empty before stopping the service.
 * EventHandler maps download progress to 0–90 percent, then fakes extraction progress with a Timer
 * up to 99. Three receivers pause one book or cancel the whole queue.
 */
package com.obdera.chinaacc.ebook.pad.download;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppUtil;
import com.obdera.chinaacc.ebook.pad.app.uitl.PathUtil;
import com.obdera.chinaacc.ebook.pad.shopping.entity.DownLoadBook;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.KeyUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.NotifyProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述：图书下载和解压的后台服务
 * 注意事项：图书下载分为2个步骤，第一步是下载，第二步是解压，不需要实时显示解压进度，因此解压这块采用假进度的方式实现，即在解压之前启动一个timer，
 * 每2S把进度加1，直到99%，解压完成后取消timer
 */
@SuppressLint("HandlerLeak")
public class BookDownloadService extends Service {

	/**
	 * This action is used both for the service's own outgoing broadcasts and for cmdReceiver's
	 * filter, so the service also receives what it sends; only cmd 4 is acted on there.
	 */
	public static final String DOWNLOAD_UPDATE = "com.obdera.frame.downloadUpdate";

	private CMDReceiver cmdReceiver;

	private Context context;

	private DownloadBaseService downloadDBService;

	private List<BookFileDownloader> fileDownloaders;

	/**
	 * Built in onCreate on the main thread, so downloader messages are handled on the main looper,
	 * while the timer task runs on the Timer's own thread.
	 */
	private EventHandler handler;

	private NotifyProgressBar notifyProgressBar;

	private PauseFileDownloaderReceiver pauseFileDownloaderReceiver;

	private Timer timer;

	/**
	 * Overwritten each time startDownloadFile picks up a new book, and shown as the notification
	 * title.
	 */
	private String bookName;

	private String android_id;

	/**
	 * Throttles database writes in message 5: starting at 4 makes the first progress message write
	 * at once (count 5 > 4, reset to 0), then every fifth message after that writes again.
	 */
	private int count = 4;

	/**
	 * Overall percent: download maps 0–100 into 0–90, then each extraction timer tick adds 1 until
	 * 99.
	 */
	private int NUM_LOAD_FINISH = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		cmdReceiver = new CMDReceiver();
		pauseFileDownloaderReceiver = new PauseFileDownloaderReceiver();
		handler = new EventHandler();
		fileDownloaders = new ArrayList<BookFileDownloader>();
		android_id = KeyUtil.getKeyAndroidId(context);
		downloadDBService = DownloadQueueManager.getBaseService();
		notifyProgressBar = NotifyProgressBar.getInstance(context, "下载",
				R.drawable.ic_launcher);
		registerReceiver();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The final Looper.loop() blocks this thread on its message loop after stopSelf,
				// so the thread does not end when the queue empties.
				Looper.prepare();
				List<DownLoadBook> queueList = DownloadQueueManager
						.getDownloadQueue();
				// The queue is re-read after each book, so books queued meanwhile are picked up;
				// cancelAllDownload clears the queue, which ends the loop.
				while (queueList.size() > 0) {
					DownLoadBook queue = queueList.get(0);
					DownloadQueueManager.setCurrentQueue(queue);
					startDownloadFile();
					// Without removing the head, the next round would fetch the same book again.
					DownloadQueueManager.removeQueue(queue);
					if (fileDownloaders != null) {
						try {
							for (BookFileDownloader fileDownloader : fileDownloaders) {
								if (fileDownloader.getBookid().equals(
										queue.getBookId())) {
									// The break is required: removing from the list inside a
									// for-each and continuing would throw
									// ConcurrentModificationException.
									fileDownloaders.remove(fileDownloader);
									break;
								}
							}
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					queueList = DownloadQueueManager.getDownloadQueue();
				}
				stopSelf();
				Looper.loop();
			}
		}).start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Runs after stopSelf as well; on an already empty queue cancelAllDownload does nothing.
		// All three receivers registered in onCreate are unregistered here.
		cancelAllDownload();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		unregisterReceiver(cmdReceiver);
		unregisterReceiver(pauseFileDownloaderReceiver);
		unregisterReceiver(networkStateReceiver);
		cmdReceiver = null;
		networkStateReceiver = null;
		downloadDBService = null;
		super.onDestroy();
	}

	/**
	 * 开始下载文件
	 */
	private void startDownloadFile() {
		DownLoadBook queue = DownloadQueueManager.getCurrentQueue();
		if (queue != null) {
			bookName = queue.getBookName();
			String downloadUrl = queue.getDownLoadPath();
			// Takes the text after the last slash, e.g. "books/a.zip" gives "a.zip"; with no slash
			// lastIndexOf is -1 and the whole string is used.
			String filename = downloadUrl.substring(
					downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
			String path = AppUtil.getSDPath() + File.separator
					+ PathUtil.getPathBookDownload();
			if (StringUtil.isEmpty(path) || StringUtil.isEmpty(downloadUrl)) {
				downloadError(queue.getBookId());
			} else {
				FileUtil.createFolder(path);
				if (!AppUtil.checkAvalilableDownload(context, path)) {
					// A failed storage check cancels every queued book, not just this one.
					cancelAllDownload();
				} else {
					try {
						BookFileDownloader fileDownloader = new BookFileDownloader(
								queue.getBookId(), downloadUrl, path, filename,
								4, handler, context, android_id,
								downloadDBService);
						// Added before download() so the pause receivers and downloadError can
						// find it by book id.
						fileDownloaders.add(fileDownloader);
						fileDownloader.download();
					} catch (Exception e) {
						downloadError(queue.getBookId());
					}
				}

			}

		}
	}

	private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Checked on every connectivity change; downloads are only cancelled here, never
			// restarted when the network returns.
			boolean canUse = AppUtil.checkAvalilableDownloadByNetwork(context);
			if (!canUse) {
				cancelAllDownload();
			}
		}
	};

	private void registerReceiver() {
		IntentFilter cmdFilter = new IntentFilter();
		cmdFilter.addAction(DOWNLOAD_UPDATE);
		registerReceiver(cmdReceiver, cmdFilter);

		IntentFilter connectionChangeFilter = new IntentFilter();
		connectionChangeFilter
				.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkStateReceiver, connectionChangeFilter);

		IntentFilter pauseFileDownloaderFilter = new IntentFilter();
		pauseFileDownloaderFilter.addAction("pauseFileDownloader");
		registerReceiver(pauseFileDownloaderReceiver, pauseFileDownloaderFilter);
	}

	final class CMDReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int cmd = intent.getIntExtra("cmd", -1);
			// Pauses only the first downloader matching the book id; every other cmd, including
			// the ones this service broadcasts, is ignored.
			if (cmd == 4) {
				String bookid = intent.getStringExtra("bookid");
				if (fileDownloaders != null) {
					for (BookFileDownloader fileDownloader : fileDownloaders) {
						if (fileDownloader.getBookid().equals(bookid)) {
							fileDownloader.setPause(true);
							break;
						}
					}
				}
			}
		}

	}

	final class PauseFileDownloaderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with this action cancels everything; its extras are not read.
			cancelAllDownload();
		}

	}

	/**
	 * 取消全部下载
	 */
	private void cancelAllDownload() {
		List<DownLoadBook> queues = DownloadQueueManager.getDownloadQueue();
		// On a null or empty queue nothing is changed and no broadcast is sent.
		if (queues != null && queues.size() > 0) {
			for (DownLoadBook book : queues) {
				// Every queued book is stored with state 4 before the queue is cleared.
				downloadDBService.updateLoadState(book.getBookId(), 4);
			}
			if ((DownloadQueueManager.getCurrentQueue() != null)
					&& fileDownloaders != null) {
				for (BookFileDownloader downloader : fileDownloaders) {
					downloader.setPause(true);
				}
			}
			// Read before clearing; the cmd 0 broadcast carries only the first queued book's id.
			String bookid = queues.get(0).getBookId();
			DownloadQueueManager.clearDownloadQueue();
			Intent serviceIntent = new Intent();
			serviceIntent.setAction(DOWNLOAD_UPDATE);
			serviceIntent.putExtra("cmd", 0);
			serviceIntent.putExtra("bookid", bookid);
			sendBroadcast(serviceIntent);
		}
	}

	/**
	 * 出现下载异常的时候调用
	 */
	private void downloadError(String bookid) {
		if (fileDownloaders != null) {
			// Unlike the other loops there is no break, so every downloader with this id is
			// paused.
			for (BookFileDownloader fileDownloader : fileDownloaders) {
				if (fileDownloader.getBookid().equals(bookid)) {
					fileDownloader.setPause(true);
				}
			}
		}
		notifyProgressBar.cancelNotify();
		Intent serviceIntent = new Intent();
		serviceIntent.setAction(DOWNLOAD_UPDATE);
		serviceIntent.putExtra("cmd", -1);
		serviceIntent.putExtra("bookid", bookid);
		sendBroadcast(serviceIntent);
	}

	/**
	 * 处理下载器发来的进度和状态消息，并广播给界面
	 */
	private class EventHandler extends Handler {
		public void handleMessage(Message msg) {
			Intent serviceIntent = new Intent();
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			String bookid = (String) map.get("bookid");
			switch (msg.what) {
			case 5:
				int downloadSize = (Integer) map.get("downloadSize");
				int size = (Integer) map.get("size");
				int percent = (Integer) map.get("percent");
				// Truncates toward zero, e.g. percent 50 gives 45 and percent 100 gives 90.
				NUM_LOAD_FINISH = (int) (0.9f * percent);
				notifyProgressBar.updateProgressBar(NUM_LOAD_FINISH, bookName);
				// Once downloadSize reaches size, only the notification is updated; no size is
				// saved and nothing is broadcast.
				if (downloadSize < size) {
					DownloadQueueManager.getCurrentQueue().setDownLoadSize(
							downloadSize);
					count++;
					if (count > 4) {
						downloadDBService.updateDownloadedSize(bookid,
								downloadSize);
						count = 0;
					}
					serviceIntent.setAction(DOWNLOAD_UPDATE);
					serviceIntent.putExtra("cmd", 5);
					serviceIntent.putExtra("bookid", bookid);
					serviceIntent.putExtra("downloadSize", downloadSize);
					serviceIntent.putExtra("size", size);
					serviceIntent.putExtra("percent", NUM_LOAD_FINISH);
					sendBroadcast(serviceIntent);
				}
				break;
			case 6:
				// Extraction phase: first tick after 1 s, then every 2 s; starting from 90 it
				// takes 9 ticks, about 17 s, to reach 99.
				timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						NUM_LOAD_FINISH++;
						notifyProgressBar.updateProgressBar(NUM_LOAD_FINISH,
								bookName);
						Logger.e("main", "定时任务执行::" + NUM_LOAD_FINISH);
						if (NUM_LOAD_FINISH == 99) {
							// Cancels only this task, not the Timer; the value 99 itself is not
							// broadcast.
							this.cancel();
						} else {
							serviceIntent.setAction(DOWNLOAD_UPDATE);
							serviceIntent.putExtra("cmd", 5);
							serviceIntent.putExtra("bookid", bookid);
							serviceIntent.putExtra("percent", NUM_LOAD_FINISH);
							sendBroadcast(serviceIntent);
						}
					}
				};
				timer.scheduleAtFixedRate(task, 1000, 2000);// 2s执行一次
				Logger.e("BookDownloadService", "解压中");
				// Tells listeners immediately that extraction has started, before the first timer
				// tick.
				serviceIntent.setAction(DOWNLOAD_UPDATE);
				serviceIntent.putExtra("cmd", msg.what);
				serviceIntent.putExtra("bookid", bookid);
				sendBroadcast(serviceIntent);
				break;
			case -1:
				Logger.e("BookDownloadService", "下载出错");
				downloadError(bookid);
				break;
			case 7:
				Logger.e("BookDownloadService", "文件解压失败");
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				if (fileDownloaders != null) {
					for (BookFileDownloader fileDownloader : fileDownloaders) {
						if (fileDownloader.getBookid().equals(bookid)) {
							// Removes this book's downloader so later lookups by id skip it; break
							// avoids ConcurrentModificationException.
							fileDownloaders.remove(fileDownloader);
							break;
						}
					}
				}
				serviceIntent.setAction(DOWNLOAD_UPDATE);
				serviceIntent.putExtra("cmd", 7);
				serviceIntent.putExtra("bookid", bookid);
				sendBroadcast(serviceIntent);
				break;
			case 8:
				Logger.e("BookDownloadService", "下载并解压完成");
				// Marks the book finished in the database. The timer is cancelled below without a
				// null check, so this message is expected only after message 6.
				downloadDBService.updateDownloadFinished(bookid);
				notifyProgressBar.cancelNotify();
				serviceIntent.setAction(DOWNLOAD_UPDATE);
				serviceIntent.putExtra("cmd", 8);
				serviceIntent.putExtra("bookid", bookid);
				sendBroadcast(serviceIntent);
				timer.cancel();
				timer = null;
				break;
			default:
				break;
			}
		}
	}
}
