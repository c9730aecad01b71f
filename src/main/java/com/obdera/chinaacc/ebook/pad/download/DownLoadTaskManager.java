/*
 * Runs queued book downloads one at a time on a worker thread and reports progress to a single
 * LoadListener. run() takes each DownLoadBook from a priority queue, downloads it through a
 * DownLoaderTask that calls back into this class, then requests a decryption key over Volley and
 * waits on this object's monitor until the response callback stores the key and calls notify. With
 * the key, it unzips the archive into the book directory while a timer reports progress, records
 * the final state through DownLoadBookService and deletes the zip. addTask, pause, pauseAll and
 * quit are called from other threads and change the queue, the current task and the state and
 * mQuit flags that the loop reads.
 */
package com.obdera.chinaacc.ebook.pad.download;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.pad.app.config.Preference;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppUtil;
import com.obdera.chinaacc.ebook.pad.app.uitl.PathUtil;
import com.obdera.chinaacc.ebook.pad.exam.task.ExamTask;
import com.obdera.chinaacc.ebook.pad.shopping.entity.DownLoadBook;
import com.obdera.chinaacc.ebook.pad.shopping.service.DownLoadBookService;
import com.obdera.chinaacc.ebook.pad.shopping.task.BookKeyRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;

import java.io.File;
import java.io.NotActiveException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.PriorityBlockingQueue;

import org.json.JSONObject;

/**
 * 类描述：图书列表下载方法
 */
public class DownLoadTaskManager implements DownLoaderTask.DownLoadListener,
		Runnable {
	private static final String TAG = "DownLoadTaskManager";

	/**
	 * 图书提取加载完毕占总进度的比例
	 */
	public static final float PROGRESS_ON_BOOK_LOADING_FACTOR = 0.9f;
	/**
	 * 图书提取完毕后的进度
	 */
	public static final int PROGRESS_ON_BOOK_EXTRACT_COMPLETE = 90;
	/**
	 * 题目加载完毕的进度
	 */
	private static final int PROGRESS_ON_QUESTION_LOAD_FINISH = 100;
	// 任务队列
	private PriorityBlockingQueue<DownLoadBook> queue = new PriorityBlockingQueue<DownLoadBook>();
	// 当前正在做的下载任务
	private DownLoaderTask currentTask;

	/**
	 * Created by the first getInstance call; the context passed to later calls is ignored.
	 */
	private static DownLoadTaskManager manager;
	/**
	 * Set only by quit; an InterruptedException ends the worker loop only when this is true.
	 */
	private boolean mQuit = false;
	/**
	 * Holds the progress value the extraction timer reports: startBookKey sets it to 91 and each
	 * timer tick adds one.
	 */
	private int NUM_LOAD_FINISH = 0;

	/**
	 * Keeps the run loop going; run sets it to true and quit sets it to false.
	 */
	private boolean state = false;
	/**
	 * Written by the key response callback under this object's monitor and read by the worker
	 * after wait() returns; null means no usable key arrived.
	 */
	private String key;
	private Thread worker;
	private Context context;
	DownLoadBookService downLoadBookService;

	private DownLoadTaskManager(Context context) {
		this.context = context;
		downLoadBookService = new DownLoadBookService(context);
	}

	public static DownLoadTaskManager getInstance(Context context) {
		if (manager == null) {
			manager = new DownLoadTaskManager(context);
		}
		return manager;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	@Override
	public void run() {
		state = true;
		worker = Thread.currentThread();
		while (state) {
			try {
				// The monitor is held so that the wait() below is legal and pairs with the
				// notify() in the key callbacks; wait() releases it while the request is in
				// flight.
				synchronized (this) {
					DownLoadBook book = queue.take();
					// 运行任务前判断是否退出
					if (book != null && state) {
						isRunning = true;
						int downSize = book.getDownLoadSize();
						int fileSize = book.getFileSize();
						Logger.i(TAG, "DownLoadBook,downSize:" + downSize
								+ ",fileSize:" + fileSize);
						// Example: a stored downSize of 5000 with a fileSize of 4000 cannot be
						// resumed, so the book is restarted from byte 0.
						if (downSize > fileSize) {
							book.setDownLoadSize(0);// 记录的已下载大小有误，从头下载
							downSize = 0;
						}
						if (downSize == 0 || downSize <= fileSize) {
							currentTask = new DownLoaderTask(book);
							currentTask.setDownLoadListener(this);
							currentTask.down();
						}
						// A paused download skips the key and extraction steps; the book stays off
						// the queue until addTask adds it again.
						if (currentTask.isPause()) {
							continue;
						}
						// 获取秘钥相应
						key = null;
						// startBookKey only enqueues the request, so the following wait() blocks
						// until either Volley callback calls notify().
						startBookKey(book.getBookId());
						// 等待秘钥响应通知
						wait();
						// Still null when the server answered with an error, a code other than
						// "1", an empty key or JSON that failed to parse.
						if (key == null) {
							onDownLoadError();
							isRunning = false;
							continue;
						}
						// 进行解压缩处理
						String filePath = AppUtil.getSDPath() + File.separator
								+ PathUtil.getPathBook() + File.separator
								+ currentTask.getDownLoadBook().getBookId();
						String zipPath = currentTask.getFileManager()
								.getZipFile().getAbsolutePath();
						Logger.i(TAG,
								Thread.currentThread().getName() + "获取--------"
										+ currentTask.getDownLoadBook().getBookName() + "秘钥成功!");
						extracting(filePath, zipPath, key);
						isRunning = false;
					}
				}
			} catch (InterruptedException e) {
				// An interrupt without mQuit, for example one sent while the worker is idle in
				// take(), just restarts the loop as long as state is true.
				if (mQuit) {
					break;
				}
			}
		}
	}

	/**
	 * 添加任务
	 * 
	 * @param downLoadBook
	 */
	public void addTask(DownLoadBook downLoadBook) {
		// 将任务加入队列
		queue.add(downLoadBook);
		Logger.i(TAG, "------------开始------------");
		DownLoadBookService service = new DownLoadBookService(context);
		// State 2 is written when a book is queued; it is saved at once so the stored list shows
		// the book as waiting.
		downLoadBook.setLoadState(2);
		service.updateDownLoad(PageExtra.getUid(), downLoadBook);
	}

	/**
	 * 取消所有
	 */
	public void pauseAll() {
		DownLoadBookService service = new DownLoadBookService(context);
		removeAllTask(service);
	}

	/**
	 * 暂停图书
	 * 
	 * @param book
	 */
	public void pause(DownLoadBook book) {
		if (currentTask != null) {
			// The current book is paused in place and onDownLoadPause records its sizes; a book
			// still waiting is taken off the queue instead.
			if (book.equals(currentTask.getDownLoadBook())) {
				currentTask.pause();
				Logger.i(TAG, "------------暂停------------");
			} else {
				boolean remove = queue.remove(book);
				Logger.i(TAG, "------------任务队列移除:" + remove + "------------");
				// The listener and the database are updated only when the book was actually in the
				// queue, and only if a listener is set.
				if (remove && loadListener != null) {
					book.setLoadState(4);
					loadListener.onLoadPause(book);
					DownLoadBookService service = new DownLoadBookService(
							context);
					service.updateDownLoad(PageExtra.getUid(), book);
				}
			}
		}
	}

	/**
	 * 退出下载
	 */
	public void quit() {
		// Does nothing when no book has been started since the instance was created.
		if (currentTask != null) {
			// 暂停正在下载的任务
			currentTask.pause();
			// 标识本reader退出，这个线程就不再接收任务
			mQuit = true;
			state = false;
			currentTask.pause();
			try {
				// The short sleep lets the paused task settle before the worker is interrupted out
				// of take() or wait().
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (worker != null && !worker.isInterrupted()) {
				worker.interrupt();
			}

			DownLoadBookService service = new DownLoadBookService(context);
			DownLoadBook book = currentTask.getDownLoadBook();
			// 更新状态
			book.setLoadState(4);
			DownLoadFileManager fileManager = currentTask.getFileManager();
			if (fileManager != null
					|| 1 != book.getLoadState()) {
				try {
					int fileSize = ((int) fileManager.getFileSize());
					int downLoadSize = (int) fileManager.getDownLoadSize();
					book.setFileSize(fileSize);
					book.setDownLoadSize(downLoadSize);
					Logger.i(TAG, "------暂停,已经下载:" + downLoadSize + ",总长度:"
							+ fileSize + "-------");
					service.updateDownLoad(PageExtra.getUid(), book);
					// 所有队列状态变成暂停状态
					if (this.queue.size() > 0) {
						for (DownLoadBook downLoadBook : queue) {
							downLoadBook.setLoadState(4);
							service.updateDownLoad(PageExtra.getUid(),
									downLoadBook);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * 从任务队列删除所有图书
	 * 
	 */
	private void removeAllTask(DownLoadBookService service) {
		String uid = PageExtra.getUid();
		// Every waiting book is saved as paused before the queue is cleared, so none is dropped
		// without its state being stored.
		if (this.queue.size() > 0) {
			for (DownLoadBook downLoadBook : queue) {
				downLoadBook.setLoadState(4);
				service.updateDownLoad(PageExtra.getUid(), downLoadBook);
			}
			queue.clear();
		}

		try {
			// isRunning is true only between taking a book and finishing its extraction, so an
			// idle worker's last task is not paused again.
			if (isRunning) {
				currentTask.pause();
				DownLoadBook currentBook = currentTask.getDownLoadBook();
				currentBook.setLoadState(4);
				service.updateDownLoad(uid, currentBook);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Saves the book with whatever load state it already has; nothing happens when the queue is
	 * empty.
	 */
	private void removeTask(DownLoadBook book, DownLoadBookService service) {
		if (queue.size() > 0) {
			// 移除任务
			queue.remove(book);
			// 更新状态
			service.updateDownLoad(PageExtra.getUid(), book);
		}
	}

	public DownLoadBook getCurrentTask() {
		return currentTask.getDownLoadBook();
	}

	@Override
	public void onBookDownloading(long downLoadSize, long totalSize) {
		// Example: 450 of 1000 bytes gives 45 percent, which is scaled below to 40 because the
		// download counts for 90 percent of the total.
		int progress = (int) ((float) downLoadSize / totalSize * 100);
		// 百分比有变化才通知,防止重复刷新UI操作
		if (lastProgress != progress) {
			Logger.i(TAG, "下载图书进度:" + downLoadSize + ",总长度:" + totalSize
					+ ",百分比:" + progress + "%");
			lastProgress = progress;
			// 更新下载文件和数据库下载尺寸的大小
			updateDownloadSize(downLoadSize, totalSize);
			if (loadListener != null) {
				int totalProgress = (int) (progress * PROGRESS_ON_BOOK_LOADING_FACTOR);
				// 通知UI
				loadListener.onLoadProgressChange(currentTask.getDownLoadBook(),
						totalProgress);
			}
		}
	}

	/**
	 * 下载出错
	 */
	@Override
	public void onDownLoadError() {
		Logger.i(TAG, currentTask.getDownLoadBook().getBookName() + "_下载错误");
		if (loadListener != null) {
			loadListener.onLoadError();
		}
	}

	/**
	 * 下载开始
	 */
	@Override
	public void onDownLoadStart() {
		Logger.i(TAG, Thread.currentThread().getName() + "," + currentTask.getDownLoadBook().getBookName() + "_下载开始");
		if (loadListener != null) {
			loadListener.onLoadStart(currentTask.getDownLoadBook());
		}
	}

	/**
	 * 下载中断
	 */
	@Override
	public void onDownLoadPause() {
		// Reads the sizes from the task's file manager rather than the book, so the saved resume
		// point matches the bytes on disk.
		DownLoadBookService service = new DownLoadBookService(context);
		DownLoadBook book = currentTask.getDownLoadBook();
		// 更新状态
		book.setLoadState(4);
		DownLoadFileManager fileManager = currentTask.getFileManager();
		int fileSize = ((int) fileManager.getFileSize());
		int downLoadSize = (int) fileManager.getDownLoadSize();
		book.setFileSize(fileSize);
		book.setDownLoadSize(downLoadSize);
		Logger.i(TAG, "------暂停,已经下载:" + downLoadSize + ",总长度:" + fileSize
				+ "-------");
		service.updateDownLoad(PageExtra.getUid(), book);
		if (loadListener != null) {
			loadListener.onLoadPause(book);
		}
	}

	/**
	 * 图书下载完成
	 */
	@Override
	public void onDownLoadEnd() {
		Logger.i(TAG, currentTask.getDownLoadBook().getBookName() + "_图书下载完成");
	}

	/**
	 * 获取秘钥
	 * 
	 * @param ebookid
	 */
	private void startBookKey(final String ebookid) {
		Logger.i(TAG, "开始获取--------" + currentTask.getDownLoadBook().getBookName()
				+ "秘钥-------");
		// The extraction timer counts up from this value, so progress moves past the download's 90
		// percent while the key is fetched and the zip unpacked.
		NUM_LOAD_FINISH = 91;
		String time = DateUtil.getString(new Date());
		// The signature is the MD5 of the book id, the current time string and the personal key;
		// the time is also sent so the server can check it.
		String pkey = MD5.getMD5(ebookid + time + PathUtil.getPersonkey());

		Map<String, String> map = new HashMap<String, String>();
		map.put("pkey", pkey);
		map.put("time", time);
		map.put("ebookid", ebookid);
		map.put("uid", PageExtra.getUid());
		String url = PathUtil.getMemberApi() + "/mobile/bookshop/getEbookKey.shtm";
		url = StringUtil.getRequestUrl(url, map);
		BookKeyRequest request = new BookKeyRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						synchronized (DownLoadTaskManager.this) {
							// notify() is called after this block whatever the outcome, so the
							// waiting worker wakes even for a response that holds no key.
							if (StringUtil.isNotNull(result) && result.contains("code")) {
								try {
									JSONObject jo = new JSONObject(result);
									String code = jo.getString("code");
									if ("1".equals(code)) {
										String info = jo.getString("key");
										if (info != null && !"".equals(info)) {
											// Only the first and last four characters form the
											// key; for "ABCDEFGHIJ" the result is "ABCDGHIJ", and
											// a key shorter than four characters throws and leaves
											// the key null.
											String prefix = info.substring(0, 4);
											String suffix = info.substring(info.length() - 4, info.length());
											key = prefix + suffix;
											Logger.i(TAG, "----获取密钥成功----");
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// 唤醒等待秘钥的下载线程
							DownLoadTaskManager.this.notify();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Failure is signalled only by waking the worker with the key still null;
						// run then treats the book as an error.
						Logger.i(TAG,
								"获取--------" + currentTask.getDownLoadBook().getBookName() + "秘钥--失败!!!-----");
						synchronized (DownLoadTaskManager.this) {
							// 唤醒等待秘钥的下载线程
							DownLoadTaskManager.this.notify();
						}
					}
				});
		BaseApplication.getInstance().getRequestQueue().add(request);
	}

	/**
	 * 解压缩
	 * 
	 * @param path
	 *            原zip文件路径
	 * @param desPath
	 *            解压缩后的目录，zip内容结构
	 * 
	 * 
	 */
	private void extracting(String desPath, String path, String key) {
		Logger.i(TAG, Thread.currentThread().getName() + "下载zip文件路径:"
				+ path + ", 解压文件到:" + desPath);
		// Each call creates its own timer; every exit path that stops it calls cancel on it.
		final Timer timer = new Timer();
		try {
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					NUM_LOAD_FINISH = NUM_LOAD_FINISH + 1;
					Logger.e(TAG, "定时任务执行::" + NUM_LOAD_FINISH);
					// Starting from 91, ticks report 92 through 98 and the task cancels itself on
					// reaching 99, so the bar never shows full before the unzip ends.
					if (NUM_LOAD_FINISH == 99) {
						cancel();
					} else if (loadListener != null) {
						loadListener.onLoadProgressChange(
								currentTask.getDownLoadBook(),
								NUM_LOAD_FINISH);
					}

				}
			};

			// First tick after two seconds, then one every three seconds for as long as the unzip
			// runs.
			timer.scheduleAtFixedRate(task, 2 * 1000, 3 * 1000);

			AppUtil.unZipFile(path, desPath, key);


			Logger.i(TAG,Thread.currentThread().getName()+ "----------解压完成----------");
			if (loadListener != null) {
				// The timer is cancelled before 100 is reported so a late tick cannot move the bar
				// back below 100.
				timer.cancel();
				loadListener.onLoadProgressChange(
						currentTask.getDownLoadBook(),
						PROGRESS_ON_QUESTION_LOAD_FINISH);
				DownLoadBook downLoadBook = currentTask.getDownLoadBook();
				// State 1 marks a finished book; the zip is deleted only after this state is
				// saved.
				downLoadBook.setLoadState(1);
				loadListener.onLoadEnd(downLoadBook);
				// 更新状态
				DownLoadBookService service = new DownLoadBookService(context);
				service.updateDownLoad(PageExtra.getUid(), downLoadBook);
				// 完成任务释放当前任务
				freeCurrentTask();
			}
		} catch (NotActiveException nae) {
			nae.printStackTrace();
			onExtractFailed(timer);
		} catch (Exception e) {
			e.printStackTrace();
			onExtractFailed(timer);
		}
	}

	/**
	 * 解压失败处理
	 */
	private void onExtractFailed(Timer timer) {
		timer.cancel();
		DownLoadBook book = currentTask.getDownLoadBook();
		// A failed unzip is stored as paused (4), the same state as a user pause, and the listener
		// then gets onLoadError.
		book.setLoadState(4);
		downLoadBookService.updateDownLoad(PageExtra.getUid(), book);
		onDownLoadError();
	}

	private int lastProgress;

	/**
	 * Fetches questions in pages of 100 starting from the index kept in Preference, so a paused
	 * fetch resumes where it stopped.
	 */
	private void startDownloadProblem(String bookid) {
		boolean isOnline = NetUtil.detectAvailable(context);
		if (isOnline) {
			Logger.i(TAG,
					Thread.currentThread().getName() + "开始下载题目-------"
							+ currentTask.getDownLoadBook().getBookName()
							+ "-------");
			// 获取题目信息
			HashMap<String, String> paramMap = new HashMap<String, String>();
			while (!currentTask.isPause()) {
				int startNum = Preference.getInstance().readExamCount();
				// 每次请求的题目数
				int endNum = startNum + 100;
				String time = DateUtil.getString(new Date());
				String pkey = MD5.getMD5(bookid + time + PathUtil.getPersonkey());
				paramMap.put("pkey", pkey);
				paramMap.put("time", time);
				paramMap.put("ebookid", bookid);
				paramMap.put("startIndex", String.valueOf(startNum));
				paramMap.put("endIndex", String.valueOf(endNum));
				// 下载数据
				String result = AppUtil.getWithString(PathUtil.getMemberApi()
						+ "/mobile/bookshop/getEbookQues.shtm", paramMap);
				List<String> list = new ExamTask(context, bookid, "", "")
						.parserJson(result);
				// 题目下载完毕
				if (list == null || list.isEmpty()) {
					Logger.i(TAG,
							"----题目下载完成---"
									+ currentTask.getDownLoadBook().getBookName()
									+ "-------");
					Preference.getInstance().writeExamCount(0);
					return;
				}
				Logger.i(TAG, "---下载题目数据---" + list.toString() + "------");
				// 记录开始条数
				Preference.getInstance().writeExamCount(endNum);
				paramMap.clear();
			}
			// Reached only when the task was paused between pages; going offline returns at once
			// without any callback.
			if (loadListener != null) {
				// 下载已经取消
				Logger.i(TAG, "下载题目暂停.....");
				loadListener.onLoadPause(currentTask.getDownLoadBook());
			}
		} else {
			return;
		}
	}

	/**
	 * 释放当前任务
	 */
	private void freeCurrentTask() {
		// The path is read before release() because the file manager may no longer be usable after
		// the task is released.
		File file = currentTask.getFileManager().getZipFile();
		String filePath = file.getAbsolutePath();
		currentTask.release();
		AppUtil.deleteFile(filePath);
	}

	/**
	 * All callbacks run on the thread that triggers them: the worker, the timer thread or the
	 * Volley response thread.
	 */
	public interface LoadListener {
		/** 开始下载 **/
		void onLoadStart(DownLoadBook downLoadBook);

		/** 下载中 **/
		void onLoadProgressChange(DownLoadBook downLoadBook, int progress);

		/** 下载完成,图数据完成 **/
		void onLoadEnd(DownLoadBook downLoadBook);

		/** 取消 **/
		void onLoadPause(DownLoadBook downLoadBook);

		/** 下载出错 **/
		void onLoadError();

	}

	private LoadListener loadListener;

	public LoadListener getLoadListener() {
		return loadListener;
	}

	public void setLoadListener(LoadListener loadListener) {
		this.loadListener = loadListener;
	}

	/**
	 * Written by the worker thread and read by removeAllTask and callers on other threads.
	 */
	private boolean isRunning;

	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * 更新下载文件大小
	 * 
	 * @param downLoadSize
	 *            已经下载大小
	 * @param fileSize
	 *            文件总大小
	 */
	private void updateDownloadSize(long downLoadSize, long fileSize) {
		DownLoadBook book = currentTask.getDownLoadBook();
		// The long sizes are cast to int to fit DownLoadBook's fields; only the size columns are
		// updated here, not the load state.
		book.setDownLoadSize((int) downLoadSize);
		book.setFileSize((int) fileSize);
		downLoadBookService.updateDownLoadSize(PageExtra.getUid(), book);
	}
}
