/*
 * Controls book downloads by keeping three things in step: the static DownloadQueueManager queue,
 * the inherited downloadings list of book ids, and the load state saved through
 * DownloadBaseService. Start and continue mark a book as state 2, queue it and start
 * BookDownloadService. Pause broadcasts a stop command only for the book now running, then
 * dequeues it and saves state 4 and its size. Delete removes the downloaded and unpacked files and
 * resets the state to 0. Building a Downloader empties the shared queue and list.
 */
package com.obdera.chinaacc.ebook.pad.download;

import android.content.Context;
import android.content.Intent;

import com.obdera.chinaacc.ebook.pad.app.uitl.AppUtil;
import com.obdera.chinaacc.ebook.pad.app.uitl.PathUtil;
import com.obdera.chinaacc.ebook.pad.shopping.entity.DownLoadBook;
import com.obdera.frame.download1.BaseDownloader;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyToast;

import java.io.File;
import java.util.List;

/**
 * 下载图书
 * 
 */
public class Downloader extends BaseDownloader<String, DownLoadBook> {
	/**
	 * Holds the database store that records load states. The constructor also registers it with
	 * DownloadQueueManager.
	 */
	private DownloadBaseService downloadDBService;

	public Downloader(Context context, DownloadBaseService downloadService) {
		this.context = context;
		this.downloadDBService = downloadService;
		// The queue is static, so a new Downloader drops any books still queued by an earlier one.
		DownloadQueueManager.clearDownloadQueue();
		clearDownlonding();
		DownloadQueueManager.setBaseService(downloadService);
	}
		
	/**
	 * 广播发送下载信息
	 * 
	 * @param index
	 * @param book
	 */
	@Override
	protected void broadcastDownload(int index, DownLoadBook book) {
		// The book is queued and its id recorded before the service starts. Calling startService
		// on a service that is already running delivers another start request instead of creating
		// a second instance.
		DownloadQueueManager.addQueue(book);
		addDownloadings(book.getBookId());
		Intent i = new Intent(context, BookDownloadService.class);
		context.startService(i);
	}

	/**
	 * 开始下载
	 */

	@Override
	public void startDownload(int index, DownLoadBook book, int mediaType) {
		// Starting writes state 2 first and queues second. continueDownload does these two steps
		// in the opposite order.
		book.setLoadState(2);
		downloadDBService.updateLoadState(book.getBookId(), book.getLoadState());
		broadcastDownload(0, book);
	}

	/**
	 * 停止下载
	 */

	@Override
	public void pauseDownload(int index, DownLoadBook book) {
		DownLoadBook currentBook = DownloadQueueManager.getCurrentQueue();
		// 暂停当前下载
		if (currentBook != null
				&& currentBook.getBookId().equals(book.getBookId())) {
			Logger.e("main", "暂停当前下载");
			Intent pauseIntent = new Intent();
			pauseIntent.putExtra("cmd", 4);
			pauseIntent.putExtra("bookid", book.getBookId());
			pauseIntent.setAction("com.obdera.frame.downloadUpdate");
			context.sendBroadcast(pauseIntent);
		}
		// The book leaves the queue and the downloading list whether or not it was the one
		// running.
		DownloadQueueManager.removeQueue(book.getBookId());
		removeDownloadings(book.getBookId());
		book.setLoadState(4);
		downloadDBService.updatePause(book.getBookId(), book.getLoadState(),
				book.getDownLoadSize());
	}

	/**
	 * 继续下载
	 */

	@Override
	public void continueDownload(int index, final DownLoadBook book,
			int mediaType) {
		final String path = book.getDownLoadPath();
		// With an empty download path the user sees a toast, and nothing is queued or saved.
		if (StringUtil.isEmpty(path)) {
			MyToast.showAtCenter(context, "下载地址是空的，请与客服联系");
		} else {
			broadcastDownload(0, book);
			book.setLoadState(2);
			downloadDBService.updateLoadState(book.getBookId(),
					book.getLoadState());
		}
	}

	/**
	 * 删除下载文件
	 */
	@Override
	public void deleteDownloadFile(DownLoadBook book) {
		if (book != null) {
			String filePath = book.getDownLoadPath();
			// The file name is the text after the last '/'. For example, ".../x/abc.zip" gives
			// "abc.zip", which is looked up in the book-download folder. The unpacked copy is the
			// folder named by the book id.
			String fileName = filePath.substring(
					filePath.lastIndexOf("/") + 1, filePath.length());
			// 压缩包下载的路径
			String compressedFilePath = AppUtil.getSDPath()
					+ File.separator
					+ PathUtil.getPathBookDownload()
					+ File.separator + fileName;
			// 解压下载的路径
			String decompressionFilePath = AppUtil.getSDPath()
					+ File.separator + PathUtil.getPathBook() + File.separator
					+ book.getBookId();
			if (StringUtil.isNotNull(compressedFilePath)) {
				FileUtil.delete(compressedFilePath);
			}
			if (StringUtil.isNotNull(decompressionFilePath)) {
				FileUtil.delete(decompressionFilePath);
			}
			// State 0 is saved once both paths have been deleted.
			book.setLoadState(0);
			downloadDBService.updateLoadState(book.getBookId(),
					book.getLoadState());
		}
	}

	/**
	 * 清除正在下载列表
	 */
	private void clearDownlonding() {
		if (downloadings != null && !downloadings.isEmpty()) {
			downloadings.clear();
		}
	}

	/**
	 * 当前图书是否正在下载
	 * 
	 * @param resId
	 * @return
	 */
	public boolean findDownlonding(String resId) {
		boolean isDownloading = false;
		if (downloadings != null && !downloadings.isEmpty()) {
			// The loop does not stop at a match, and the result is true if any entry equals resId.
			for (String resId1 : downloadings) {
				if (resId1.equals(resId)) {
					isDownloading = true;
				}
			}
		}
		return isDownloading;
	}

	/**
	 * 下载管理点击的时候，取消和暂停所有的图书的下载，
	 */
	public void cancelAllDownload() {
		List<DownLoadBook> listbooks = DownloadQueueManager.getDownloadQueue();
		if (listbooks != null && listbooks.size() > 0) {
			// Each queued book is saved as state 4 first. Then the running book is paused, which
			// also sends its broadcast, and finally the whole queue is cleared.
			for (DownLoadBook book : listbooks) {
				Logger.e("main", "取消和暂停所有课件下载队列---数据库更改");
				downloadDBService.updateLoadState(book.getBookId(), 4);
			}
			pauseDownload(0, DownloadQueueManager.getCurrentQueue());
			DownloadQueueManager.clearDownloadQueue();
		}
	}
}
