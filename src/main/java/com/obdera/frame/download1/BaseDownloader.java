/*
 * Abstract base for downloaders, where subclasses supply start, pause, continue, delete and
 * broadcast for a file of type K tagged by an int code. The base keeps a list of in-progress
 * entries of type T, created lazily on first get or add. It also finds and stores the download
 * directory through DownloadUtil using the shared context, so context should be set before that
 * check runs.
 */
package com.obdera.frame.download1;

import android.content.Context;

import com.obdera.frame.cwarepackage.download.DownloadUtil;
import com.obdera.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDownloader<T, K> {
    protected Context context;
    protected List<T> downloadings;
    protected String downloadPath;
    protected String sid;

    protected abstract void broadcastDownload(int what, K downloadFile);

    public abstract void continueDownload(int what, K downloadfile, int threadCount);

    public abstract void deleteDownloadFile(K downloadFile);

    public abstract void pauseDownload(int what, K downloadFile);

    public abstract void startDownload(int what, K downloadFile, int threadCount);

    /**
     * Lazily creates an empty list, so this getter never returns null.
     */
    public List<T> getDownloadings() {
        if (downloadings == null) {
            downloadings = new ArrayList<T>();
        }
        return downloadings;
    }

    /**
     * Stores the given list by reference; if null is passed, the next get or add creates a fresh
     * list.
     */
    public void setDownloadings(List<T> downloadingIds) {
        this.downloadings = downloadingIds;
    }

    public void addDownloadings(T downloadingId) {
        if (downloadings == null) {
            downloadings = new ArrayList<T>();
        }
        downloadings.add(downloadingId);
    }

    /**
     * Removes the first equal element; a null list or an absent element changes nothing.
     */
    public void removeDownloadings(T downloadingId) {
        try {
            if (downloadings != null) {
                downloadings.remove(downloadingId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initDownloadings() {
        if (downloadings == null) {
            downloadings = new ArrayList<T>();
        }
    }

    /**
     * 检测储存空间是否正常以及获取下载路径
     */
    public boolean canDownloadAndGetDownloadPath() {
        // Each call replaces downloadPath with the new result, so a failed check leaves no earlier
        // path behind.
        downloadPath = DownloadUtil.checkAvalilableDownloadPath(context);
        if (StringUtil.isNotNull(downloadPath)) {
            return true;
        }
        return false;
    }
}
