/*
 * Holds download state in static fields shared across the app: a lazily created list of queued
 * books, a separately tracked current book, and a DownloadBaseService registered from outside.
 * Callers add and remove books by object or by book id, and can clear the list.
 */
package com.obdera.chinaacc.ebook.pad.download;

import com.obdera.chinaacc.ebook.pad.shopping.entity.DownLoadBook;
import com.obdera.frame.log.Logger;

import java.util.ArrayList;

public class DownloadQueueManager {

    /**
     * Stays null until first accessed through getDownloadQueue or addQueue.
     */
    private static ArrayList<DownLoadBook> downloadQueue;

    /**
     * Kept apart from the list, so setting it neither adds it to nor removes it from
     * downloadQueue.
     */
    private static DownLoadBook queue;

    public static DownLoadBook getCurrentQueue() {
        return queue;
    }

    public static ArrayList<DownLoadBook> getDownloadQueue() {
        if (downloadQueue == null) {
            downloadQueue = new ArrayList<DownLoadBook>();
        }
        return downloadQueue;
    }

    public static void setCurrentQueue(DownLoadBook book) {
        queue = book;
    }

    public static void addQueue(DownLoadBook queue) {
        // Called only to create the list if needed, so the null check below always passes.
        getDownloadQueue();
        if (downloadQueue != null) {
            downloadQueue.add(queue);
        }
    }

    public static void removeQueue(DownLoadBook queue) {
        // If the list was never created, there is nothing to remove and it stays uncreated.
        if (downloadQueue != null) {
            downloadQueue.remove(queue);
        }
    }

    public static void removeQueue(String Bookid) {
        for (DownLoadBook q : getDownloadQueue()) {
            if (q.getBookId().equals(Bookid)) {
                Logger.e("main", "移除下载队列中的某个");
                getDownloadQueue().remove(q);
                // Only the first book with a matching id is removed, and leaving the loop at once
                // keeps the for-each from touching the list after the change, which would throw
                // ConcurrentModificationException.
                break;
            }
        }
    }

    public static void clearDownloadQueue() {
        Logger.e("main", "清除下载队列");
        getDownloadQueue().clear();
    }

    private static DownloadBaseService baseService;

    /**
     * Returns null until setBaseService has been called.
     */
    public static DownloadBaseService getBaseService() {
        return baseService;
    }

    public static void setBaseService(DownloadBaseService baseService) {
        DownloadQueueManager.baseService = baseService;
    }

}
