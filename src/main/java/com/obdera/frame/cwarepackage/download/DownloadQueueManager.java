/*
 * Keeps process-wide static download state: a lazily created list of pending Queue entries, the
 * entry now being worked on, and a shared DownloadBaseService. Callers add entries, collect the
 * indexes queued for a cware ID, and remove entries by object or by cware ID plus index.
 * setBaseService must be called before anything reads the service.
 */
package com.obdera.frame.cwarepackage.download;

import com.obdera.frame.cwarepackage.download.db.DownloadBaseService;
import com.obdera.frame.cwarepackage.download.model.Queue;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载队列管理器
 */
public class DownloadQueueManager {
	private static ArrayList<Queue> downloadQueue;
	private static Queue queue;
	private static DownloadBaseService baseService;

	public static Queue getCurrentQueue() {
		return queue;
	}

	/**
	 * Creates the list on first call, so this never returns null and later calls share one list.
	 */
	public static ArrayList<Queue> getDownloadQueue() {
		if (downloadQueue == null) {
			downloadQueue = new ArrayList<Queue>();
		}
		return downloadQueue;
	}

	public static void setCurrentQueue(Queue _queue) {
		queue = _queue;
	}

	public static void addQueue(Queue queue) {
		getDownloadQueue();
		if (downloadQueue != null) {
			downloadQueue.add(queue);
		}
	}

	public static void removeQueue(Queue queue) {
		if (downloadQueue != null) {
			downloadQueue.remove(queue);
		}
	}

	/**
	 * 获取正在下载的集数
	 * 
	 * @param downloadings
	 * @param cwareID
	 */
	public static void updateDownloadings(List<Integer> downloadings, String cwareID) {
		// Appends rather than replaces: the index of each queued entry with this cware ID is added
		// to the caller's list, so values already in it stay and repeats can appear.
		if (getDownloadQueue() != null) {
			for (Queue queue : getDownloadQueue()) {
				if (queue.getCwareID().equals(cwareID)) {
					downloadings.add(queue.getIndex());
				}
			}
		}
	}

	public static void removeQueue(String cwareID, int index) {
		for (Queue q : getDownloadQueue()) {
			// Only the first entry that matches both ID and index is removed; the break ends the
			// loop right after the removal.
			if (q.getCwareID().equals(cwareID) && q.getIndex() == index) {
				getDownloadQueue().remove(q);
				break;
			}
		}
	}

	public static void clearDownloadQueue() {
		getDownloadQueue().clear();
	}

	public static DownloadBaseService getBaseService() {
		return baseService;
	}

	public static void setBaseService(DownloadBaseService baseService) {
		DownloadQueueManager.baseService = baseService;
	}
}
