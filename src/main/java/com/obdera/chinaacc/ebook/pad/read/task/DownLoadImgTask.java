/*
 * Queues image downloads keyed by label and runs them one at a time on a single background worker
 * thread, reporting each result to one listener. addTask and the worker share the tasks list under
 * this instance's lock. The worker takes tasks from the head and exits once the list is empty,
 * clearing the running flag inside that same lock, so a later addTask starts a fresh thread.
 */
package com.obdera.chinaacc.ebook.pad.read.task;

import android.util.Log;

import com.obdera.lib.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class DownLoadImgTask {
	private static DownLoadImgTask mDownLoadImgTask;

	private List<ImgTask> tasks;

	DownLoadThread downLoadThread;
	/**
	 * True while a worker is draining the queue; startDownLoad sets it and only the worker clears
	 * it, under the lock, when it finds no tasks.
	 */
	boolean threadIsRunning = false;

	// 下载完成的回调
	DownLoadReadyListener mDownLoadReadyListener;

	public interface DownLoadReadyListener {
		public void downLoadReady(boolean isSuccess, String labelId);
	}

	/**
	 * 
	 * Description: 单例对象 <br>
	 * 
	 * @return
	 */
	public static DownLoadImgTask getInstanc() {
		if (mDownLoadImgTask == null) {
			mDownLoadImgTask = new DownLoadImgTask();
		}
		return mDownLoadImgTask;
	}

	private DownLoadImgTask() {
		tasks = new ArrayList<ImgTask>();
	}

	/**
	 * 
	 * Description: 添加下载任务<br>
	 * 
	 * @param downloadPath
	 * @param filePath
	 */
	public synchronized void addTask(String labelId, String downloadPath, String filePath) {

		// A label already waiting in the list is not queued twice, but one the worker has already
		// taken can be added again.
		boolean hasexi = false;

		if (tasks != null) {
			for (ImgTask task : tasks) {
				if (task.labelId.equals(labelId)) {
					hasexi = true;
					break;
				}
			}
		} else {
			tasks = new ArrayList<DownLoadImgTask.ImgTask>();
		}

		if (!hasexi) {
			tasks.add(new ImgTask(labelId, downloadPath, filePath));
			startDownLoad();
		}
	}

	/**
	 * 
	 * Description: 开始下载<br>
	 * 
	 */
	private void startDownLoad() {
		// Only called from synchronized addTask, so this check and set cannot interleave with the
		// worker's final empty check.
		if (!threadIsRunning) {
			threadIsRunning = true;
			downLoadThread = new DownLoadThread();
			downLoadThread.start();

		}
	}

	/**
	 * 
	 * Description: 清除数据<br>
	 * 
	 */
	public synchronized void clear() {
		// Pending labels are dropped; a download the worker already took still runs and is
		// reported only if a listener is set again by then.
		tasks.clear();
		mDownLoadReadyListener = null;
	}

	/**
	 * 
	 * Description: 设置下载完成的回调工具<br>
	 * 
	 * @param mDownLoadReadyLister
	 */
	public void setDownLoadReadyListener(
			DownLoadReadyListener mDownLoadReadyLister) {
		this.mDownLoadReadyListener = mDownLoadReadyLister;
	}

	public class ImgTask {
		String labelId = "";
		String downloadPath;
		String filePath;

		public ImgTask(String labelId, String downloadPath, String filePath) {
			this.labelId = labelId;
			this.downloadPath = downloadPath;
			this.filePath = filePath;
		}

	}

	class DownLoadThread extends Thread {
		@Override
		public void run() {
			

			Log.e("scc", "DownLoadThread start");

			boolean isSuccess;
			while (true) {
				ImgTask task;
				// The take-from-head and the exit decision share the lock with addTask, so a task
				// added at the moment the worker exits is never left without a thread.
				synchronized (DownLoadImgTask.this) {
					if (tasks == null || tasks.size() == 0) {
						threadIsRunning = false;
						break;
					}
					task = tasks.get(0);
					tasks.remove(task);
				}

				try {
					isSuccess = ImageUtil
							.download(task.downloadPath, task.filePath);

					// Runs on the worker thread. If download throws, the exception is dropped and
					// no callback is made for that label.
					if (mDownLoadReadyListener != null)
						mDownLoadReadyListener.downLoadReady(isSuccess,
								task.labelId);

				} catch (Exception e) {
				}

			}

			Log.e("scc", "DownLoadThread end");
		}

	}

}
