/*
 * Downloads queued books one at a time as a started service. It turns progress messages from
 * download tasks into notification updates, database writes and "com.obdera.frame.downloadUpdate"
 * broadcasts. A worker thread started in onCreate takes each book from DownloadQueue and runs
 * startNextDownload until it returns. It then drops that book and its tasks and repeats until the
 * queue is empty. Tasks report through DownloadHandler with codes -1 (error), 5 (progress), 6
 * (unpacking), 7 (unpack failed) and 8 (finished). Two-part books keep per-part counters in shared
 * fields that the handler sums and resetProgress clears.
 */
package com.obdera.chinaacc.ebook.pad.bookshelf.download;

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
import com.obdera.chinaacc.ebook.pad.app.ui.SplashActivity;
import com.obdera.chinaacc.ebook.pad.app.util.ApiUtil;
import com.obdera.chinaacc.ebook.pad.app.util.ToastUtil;
import com.obdera.chinaacc.ebook.pad.bookshelf.model.BookItem;
import com.obdera.download.down.NotificationHelper;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StorageUtil;
import com.obdera.frame.util.UrlUtil;
import com.obdera.frame.widget.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 书籍下载服务类
 */
@SuppressLint("HandlerLeak")
public class BookDownloadService extends Service {
	private UpdateReceiver updateReceiver;
	private PauseReceiver pauseReceiver;
	private CleanReceiver cleanReceiver;
	private DownloadHandler downloadHandler;
	private DownloadDao bookDao;
	private Context context;
	private NotificationHelper downloadNotifier;
	/**
	 * Tasks of the book now downloading, not the DownloadQueue class of pending books. Entries are
	 * removed by book id after each book and on unpack failure, and the cancel and clean loops
	 * walk it.
	 */
	private List<DownloadTask> downloadQueue;
	private String cachePath;
	private Timer progressTimer;
	/**
	 * Starts at 4 so the very first progress message already exceeds 4 and writes the size to the
	 * database; after that only every fifth message writes.
	 */
	private int updateCounter = 4;
	/**
	 * Per-part byte counts and totals of a two-part book, summed by the handler. The resume path
	 * in startNextDownload seeds a finished part's pair with its stored size so the sum includes
	 * it.
	 */
	private int firstDownloaded;
	private int secondDownloaded;
	private int firstTotal;
	private int secondTotal;
	/**
	 * Shown percent: 90% of the real download percent, then raised by the unpacking timer. It is
	 * written both by the handler and by the timer thread.
	 */
	private int progressPercent = 0;
	private String currentTitle;
	/**
	 * Case 8 finishes a two-part book only when both flags are true.
	 */
	private boolean firstPartDone = false;
	private boolean secondPartDone = false;
	/**
	 * Set by either part's runnable on an exception to end the polling wait early; cleared before
	 * each two-part download.
	 */
	private boolean downloadFailed = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		updateReceiver = new UpdateReceiver();
		pauseReceiver = new PauseReceiver();
		cleanReceiver = new CleanReceiver();
		downloadHandler = new DownloadHandler();
		downloadQueue = new ArrayList<DownloadTask>();
		cachePath = StorageUtil.getCachePath(context);
		downloadNotifier = NotificationHelper.create(context, SplashActivity.class,
				"下载", R.drawable.ic_launcher);
		// Must follow the receiver constructions above; networkReceiver is a field initializer and
		// already exists here.
		registerReceivers();
		bookDao = DownloadQueue.getDao();
		// startNextDownload blocks until its tasks end, so this loop downloads exactly one book at
		// a time.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				List<BookItem> list = DownloadQueue.getBooks();
				// The list is re-read at the end of each pass, so books added during a download
				// are picked up; the loop ends when none remain.
				while (list.size() > 0) {
					BookItem downloadBook = list.get(0);
					DownloadQueue.setCurrent(downloadBook);
					startNextDownload();
					DownloadQueue.remove(downloadBook);
					if (downloadQueue != null) {
						try {
							for (int i = 0; i < downloadQueue.size(); i++) {
								if (downloadQueue.get(i).getBookId()
										.equals(downloadBook.getBookId())) {
									downloadQueue.remove(i);
									// Steps back so the element shifted into slot i after removal
									// is not skipped.
									i--;
								}
							}
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					list = DownloadQueue.getBooks();
				}
				// Stopping here leads to onDestroy, which cancels and unregisters everything.
				stopSelf();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Acts only on loss of connectivity; a regained connection does not restart anything.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!ToastUtil.isNetworkAvailable(context)) {
				stopAllDownloads();
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Logger.info("BookDownloadService", "onDestroy");
		stopAllDownloads();
		unregisterReceiver(updateReceiver);
		unregisterReceiver(pauseReceiver);
		// networkReceiver is unregistered before being set to null below; bookDao is also nulled,
		// and the handler rebuilds a DownloadDbHelper if a late message arrives.
		unregisterReceiver(networkReceiver);
		unregisterReceiver(cleanReceiver);
		updateReceiver = null;
		networkReceiver = null;
		bookDao = null;
		super.onDestroy();
	}

	/**
	 * Marks each pending book with state 4 in the database. Tasks are cancelled only if a current
	 * book is set, the pending queue is emptied and cmd 0 is broadcast once. The notification is
	 * cancelled even when nothing was pending; the local list shadows the task-list field, reached
	 * through this.
	 */
	private void stopAllDownloads() {
		List<BookItem> downloadQueue = DownloadQueue.getBooks();
		if (downloadQueue != null && downloadQueue.size() > 0) {
			for (BookItem entity : downloadQueue) {
				bookDao.updateState(entity.getBookId(), 4);
			}
			if (DownloadQueue.getCurrent() != null) {
				if (this.downloadQueue != null) {
					for (DownloadTask task : this.downloadQueue) {
						task.setCancel(true);
					}
				}
			}
			DownloadQueue.clear();
			Intent intent = new Intent();
			intent.setAction("com.obdera.frame.downloadUpdate");
			intent.putExtra("cmd", 0);
			sendBroadcast(intent);
		}
		downloadNotifier.cancel();
	}

	private void startNextDownload() {
		BookItem downloadBook = DownloadQueue.getCurrent();
		if (downloadBook != null) {
			currentTitle = downloadBook.getTitle();
			String downloadUrl = downloadBook.getDownloadUrl();
			String filename = downloadUrl.substring(
					downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
			String path = ToastUtil.getSdCardPath() + File.separator
					+ ApiUtil.getBookDir();
			Logger.info("startDownloadFile", "path = " + path + " downloadUrl = "
					+ downloadUrl);
			// A missing path or URL fails only this book; the worker loop then moves to the next
			// one.
			if (UrlUtil.isEmpty(path) || UrlUtil.isEmpty(downloadUrl)) {
				Logger.info("startDownloadFile", "queue downloadBook = "
						+ downloadBook.toString());
				handleDownloadError(downloadBook.getBookId());
				return;
			}
			FileUtil.createDir(path);
			// No network, like too little space below, stops the whole queue, not just this book.
			if (!NetworkUtil.isConnected(context)) {
				stopAllDownloads();
				ToastHelper.show(context, R.string.no_internet);
				return;
			}
			Logger.info("startDownloadFile", "storage/sdcard0/ checkspace = "
					+ ToastUtil.hasEnoughSpace(context, ToastUtil.getSdCardPath()));
			// Despite the name, this is a free-space check on the book directory.
			boolean isSDcardExist = ToastUtil.hasEnoughSpace(context, path);
			if (!isSDcardExist) {
				stopAllDownloads();
				ToastUtil.showToast(context, R.drawable.tips_error,
						R.string.need_bigger_sd);
				Logger.info("startDownloadFile", "手机存储卡剩余空间不够,无法下载");
				return;
			}
			DownloadTask task = null;
			try {
				if (UrlUtil.isNotEmpty(downloadBook.getType())
						&& downloadBook.getType().equals(BookItem.TYPE_FIRST)) {
					// A stored record is taken to mean one part already finished; comparing its
					// type with this book's type tells which one.
					BookItem item = bookDao.findBook(downloadBook.getBookId());
					if (item != null) {
						int downloadSize = item.getDownloadSize();
						if (item.getType().equals(downloadBook.getType())) {
							// Seeding the first part's pair lets case 5 count it. With 4000 bytes
							// stored and the other part at 1000 of 6000, that gives 5000 of 10000,
							// i.e. 50%.
							firstTotal = firstDownloaded = downloadSize;
							firstPartDone = true;
							BookItem sibling = downloadBook.getSibling();
							downloadUrl = sibling.getDownloadUrl();
							filename = downloadUrl.substring(downloadUrl
									.lastIndexOf("/") + 1, downloadUrl.length());
							task = new DownloadTask(downloadBook.getBookId(),
									downloadBook.getSibling().getDownloadUrl(), path,
									filename, 4,
									downloadHandler, context, cachePath,
									bookDao, downloadBook.getSibling().getType());
							downloadQueue.add(task);
							task.download();
							task.finish();
						} else {
							// Here the stored part is treated as the second, so this book's own
							// URL is fetched.
							secondTotal = secondDownloaded = downloadSize;
							secondPartDone = true;
							task = new DownloadTask(downloadBook.getBookId(),
									downloadUrl, path, filename,
									4,
									downloadHandler, context, cachePath,
									bookDao, downloadBook.getType());
							downloadQueue.add(task);
							task.download();
							task.finish();
						}
					} else {
						// 分册书籍：两部分同时下载
						DownloadTask taskOne = new DownloadTask(
								downloadBook.getBookId(), downloadUrl, path, filename,
								4, downloadHandler,
								context, cachePath, bookDao,
								downloadBook.getType());
						BookItem sibling = downloadBook.getSibling();
						String downloadUrlOther = sibling.getDownloadUrl();
						String filenameOther = downloadUrlOther.substring(
								downloadUrlOther.lastIndexOf("/") + 1,
								downloadUrlOther.length());
						DownloadTask taskTwo = new DownloadTask(downloadBook
								.getBookId(), downloadBook.getSibling().getDownloadUrl(), path,
								filenameOther, 4,
								downloadHandler, context, cachePath, bookDao,
								downloadBook.getSibling().getType());
						// Each part runs on its own thread while this thread polls every second
						// until one fails or neither isRunning.
						downloadQueue.add(taskOne);
						downloadQueue.add(taskTwo);
						downloadFailed = false;
						Thread tOne = new Thread(new DownloadRunnable(taskOne));
						Thread tTwo = new Thread(new DownloadRunnable(taskTwo));
						tOne.start();
						tTwo.start();
						while (!downloadFailed
								&& (taskOne.isRunning() || taskTwo.isRunning())) {
							Thread.sleep(1000);
						}
						// Both tasks are finished whichever condition ended the wait.
						taskOne.finish();
						taskTwo.finish();
					}
				} else {
					// Whole book: a single task without a part type.
					task = new DownloadTask(downloadBook.getBookId(), downloadUrl, path,
							filename, 4,
							downloadHandler, context, cachePath, bookDao);
					downloadQueue.add(task);
					task.download();
					task.finish();
				}
			} catch (Exception e) {
				if (task != null)
					task.finish();
				handleDownloadError(downloadBook.getBookId());
			}
		}
	}

	/**
	 * Cancels every task with this id but leaves it in the list, cancels the notification and
	 * broadcasts cmd -1 with the book id.
	 */
	private void handleDownloadError(String bookId) {
		Logger.info("BookDownloadService", "downloadError bookId = " + bookId);
		if (downloadQueue != null) {
			for (int i = 0; i < downloadQueue.size(); i++) {
				if (downloadQueue.get(i).getBookId().equals(bookId)) {
					downloadQueue.get(i).setCancel(true);
				}
			}
		}
		downloadNotifier.cancel();
		Intent intent = new Intent();
		intent.setAction("com.obdera.frame.downloadUpdate");
		intent.putExtra("cmd", -1);
		intent.putExtra("bookid", bookId);
		sendBroadcast(intent);
	}

	/**
	 * Called after an error, an unpack failure or completion so the next two-part book starts from
	 * zero; progressPercent and updateCounter are not reset.
	 */
	private void resetProgress() {
		firstDownloaded = 0;
		secondDownloaded = 0;
		firstTotal = 0;
		secondTotal = 0;
		firstPartDone = false;
		secondPartDone = false;
	}

	private class DownloadRunnable implements Runnable {
		private DownloadTask task;

		public DownloadRunnable(DownloadTask task) {
			this.task = task;
		}

		@Override
		public void run() {
			try {
				task.download();
			} catch (Exception e) {
				// Clearing running lets the isRunning poll see the stop; downloadFailed ends the
				// wait at once even if the other part is still going.
				task.setRunning(false);
				task.stop();
				downloadFailed = true;
				handleDownloadError(task.getBookId());
				Logger.debug(getClass().getSimpleName(), e.toString());
			}
		}
	}

	/**
	 * updateReceiver also hears this service's own broadcasts on the same action, but it reacts
	 * only to cmd 4.
	 */
	private void registerReceivers() {
		IntentFilter updateIntentFilter = new IntentFilter();
		updateIntentFilter.addAction("com.obdera.frame.downloadUpdate");
		this.registerReceiver(updateReceiver, updateIntentFilter);
		IntentFilter netWorkIntentFilter = new IntentFilter();
		netWorkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(networkReceiver, netWorkIntentFilter);
		IntentFilter pauseReceiverFilter = new IntentFilter();
		pauseReceiverFilter.addAction("pauseFileDownloader");
		this.registerReceiver(pauseReceiver, pauseReceiverFilter);
		IntentFilter cleanIntentFilter = new IntentFilter();
		cleanIntentFilter.addAction("cleanFileDownloader");
		this.registerReceiver(cleanReceiver, cleanIntentFilter);
	}

	/**
	 * 接收下载更新广播，取消指定书籍的下载任务
	 */
	final class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing cmd defaults to -1, which is ignored.
			int cmd = intent.getIntExtra("cmd", -1);
			if (cmd == 4) {
				String bookId = intent.getStringExtra("bookid");
				if (downloadQueue != null) {
					for (int i = 0; i < downloadQueue.size(); i++) {
						if (downloadQueue.get(i).getBookId().equals(bookId)) {
							downloadQueue.get(i).setCancel(true);
						}
					}
				}
			}

		}

	}

	/**
	 * 暂停下载的广播接收器
	 */
	final class PauseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			stopAllDownloads();
		}
	}

	/**
	 * 清除下载的广播接收器
	 */
	final class CleanReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs only while a book is current; each task is cleaned and the unpacking timer is
			// stopped.
			if (DownloadQueue.getCurrent() != null && downloadQueue != null) {
				for (DownloadTask task : downloadQueue) {
					task.clean();
					if (progressTimer != null) {
						progressTimer.cancel();
					}
					progressTimer = null;
				}
			}
		}

	}

	/**
	 * Created in onCreate on the main thread, so messages are handled there. msg.obj must be a Map
	 * holding "bookid" and "bookType".
	 */
	private class DownloadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			String downloadBookId = (String) map.get("bookid");
			String currentPartTag = (String) map.get("bookType");
			// bookDao is null after onDestroy.
			if (bookDao == null) {
				bookDao = new DownloadDbHelper(context);
			}
			switch (msg.what) {
			case -1:
				Logger.debug("BookDownloadService", "下载出错");
				handleDownloadError(downloadBookId);
				if (progressTimer != null) {
					progressTimer.cancel();
					progressTimer = null;
				}
				resetProgress();

				break;
			case 5:
				Logger.info(BookDownloadService.class.getSimpleName(),
						"DOWNLOADING...");
				// These values must be Integers in the map; a missing one fails on unboxing.
				int downloadSize = (Integer) map.get("downloadSize");
				int sizeFile = (Integer) map.get("size");
				int percent = (Integer) map.get("percent");
				// For a part, the combined figures replace the single-part ones. With first 30 of
				// 100 and second 20 of 50, that gives 50 of 150, i.e. 33%.
				if (UrlUtil.isNotEmpty(currentPartTag)
						&& !BookItem.TYPE_WHOLE.equals(currentPartTag)) {
					if (BookItem.TYPE_FIRST.equals(currentPartTag)) {
						firstDownloaded = downloadSize;
						firstTotal = sizeFile;
					} else if (BookItem.TYPE_SECOND.equals(currentPartTag)) {
						secondDownloaded = downloadSize;
						secondTotal = sizeFile;
					}
					downloadSize = firstDownloaded + secondDownloaded;
					sizeFile = firstTotal + secondTotal;
					percent = (int) ((float) downloadSize / sizeFile * 100);
					// Until both parts have reported a total, nothing is shown, so a percent from
					// one part alone never appears.
					if (firstTotal == 0 || secondTotal == 0) {
						Logger.debug(getClass().getSimpleName(), "sizeFile "
								+ firstTotal);
						break;
					}
					Logger.debug(getClass().getSimpleName(), "文件总大小：：" + sizeFile);
					Logger.debug(getClass().getSimpleName(), "下载总大小：："
							+ downloadSize);
				}
				Logger.debug(getClass().getSimpleName(), "下载进度：：" + percent);
				// Scaling by 0.9 leaves room for the unpacking timer: 33 becomes 29.
				progressPercent = (int) (0.9f * percent);
				downloadNotifier.update(progressPercent, currentTitle);
				// Once everything is downloaded, no more progress broadcasts are sent.
				if (downloadSize < sizeFile) {
					DownloadQueue.getCurrent().setDownloadSize(downloadSize);
					updateCounter++;
					if (updateCounter > 4) {
						bookDao.updateDownloadSize(downloadBookId, downloadSize);
						updateCounter = 0;
					}
					intent.setAction("com.obdera.frame.downloadUpdate");
					intent.putExtra("cmd", 5);
					intent.putExtra("bookid", downloadBookId);
					intent.putExtra("downloadSize", downloadSize);
					intent.putExtra("size", sizeFile);
					intent.putExtra("percent", progressPercent);
					sendBroadcast(intent);
				}
				break;
			case 6:
				// A two-part book starts unpacking only when both parts have downloaded bytes
				// equal to a nonzero total; any other combination leaves the case. A whole book
				// starts at once.
				boolean isFirstPart = false;
				boolean isSecondPart = false;
				if (UrlUtil.isNotEmpty(currentPartTag)
						&& !BookItem.TYPE_WHOLE.equals(currentPartTag)) {
					if (firstTotal != 0 && firstDownloaded == firstTotal) {
						isFirstPart = true;
					}
					if (secondTotal != 0 && secondDownloaded == secondTotal) {
						isSecondPart = true;
					}
					if (isFirstPart && !isSecondPart) {
						break;
					}
					if (!isFirstPart && isSecondPart) {
						break;
					}
					if (!isFirstPart && !isSecondPart) {
						break;
					}
				}
				// 解压期间定时推进进度，最高停在98
				progressTimer = new Timer();
				// The timer reuses this message's intent from its own thread. From 98, a tick
				// notifies 99 and then drops back to 98, so broadcasts never carry more than 98.
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						progressPercent = progressPercent + 1;
						downloadNotifier.update(progressPercent, currentTitle);
						Logger.debug("main", "定时任务执行::" + progressPercent);
						if (progressPercent >= 99) {
							progressPercent = 98;
						}
						intent.setAction("com.obdera.frame.downloadUpdate");
						intent.putExtra("cmd", 5);
						intent.putExtra("bookid", downloadBookId);
						intent.putExtra("percent", progressPercent);
						sendBroadcast(intent);
					}
				};
				progressTimer.scheduleAtFixedRate(task, 1000l, 2000l);
				Logger.debug("BookDownloadService", "解压中");
				intent.setAction("com.obdera.frame.downloadUpdate");
				intent.putExtra("cmd", 6);
				intent.putExtra("bookid", downloadBookId);
				sendBroadcast(intent);
				break;
			case 7:
				Logger.debug("BookDownloadService", "文件解压失败");
				// Unlike an error, unpack failure removes this book's tasks from the list rather
				// than cancelling them.
				if (downloadQueue != null) {
					for (int i = 0; i < downloadQueue.size(); i++) {
						if (downloadQueue.get(i).getBookId().equals(downloadBookId)) {
							downloadQueue.remove(i);
							i--;
						}
					}
				}
				intent.setAction("com.obdera.frame.downloadUpdate");
				intent.putExtra("cmd", 7);
				intent.putExtra("bookid", downloadBookId);
				sendBroadcast(intent);
				if (progressTimer != null) {
					progressTimer.cancel();
					progressTimer = null;
				}
				resetProgress();
				break;
			case 8:
				boolean isFirstComplted = false;
				boolean isSecondCompleted = false;
				// A part's completion is recorded via updatePartFinished; the book is marked
				// finished and broadcast as cmd 8 only after both parts are done, while a whole
				// book finishes straight away.
				if (UrlUtil.isNotEmpty(currentPartTag)
						&& !BookItem.TYPE_WHOLE.equals(currentPartTag)) {
					if (BookItem.TYPE_FIRST.equals(currentPartTag)) {
						firstPartDone = true;
					} else {
						secondPartDone = true;
					}
					bookDao.updatePartFinished(downloadBookId, currentPartTag);
					isFirstComplted = firstPartDone;
					isSecondCompleted = secondPartDone;
					if (isFirstComplted && isSecondCompleted) {
					} else {
						break;
					}
				}
				Logger.debug("BookDownloadService", "下载并解压完成");
				bookDao.setFinished(downloadBookId);
				downloadNotifier.cancel();
				intent.setAction("com.obdera.frame.downloadUpdate");
				intent.putExtra("cmd", 8);
				intent.putExtra("bookid", downloadBookId);
				sendBroadcast(intent);
				if (progressTimer != null) {
					progressTimer.cancel();
					progressTimer = null;
				}
				resetProgress();
				break;
			default:
				break;
			}
		}
	}
}
