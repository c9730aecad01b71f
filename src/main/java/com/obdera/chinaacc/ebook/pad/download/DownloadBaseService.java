/*
 * Declares the database operations a concrete subclass must supply for per-book download records:
 * creating a record, storing file size and downloaded size, changing load state, pausing, marking
 * finished and deleting.
 */
package com.obdera.chinaacc.ebook.pad.download;

import android.content.Context;

import com.obdera.frame.db.BaseDBService;

public abstract class DownloadBaseService extends BaseDBService {

    /**
     * The context goes straight to BaseDBService; this class keeps no state of its own.
     */
    public DownloadBaseService(Context context) {
        super(context);
    }

    /** 插入一条数据 **/
    public abstract void insert(String bookId);

    /** 更新文件大小 **/
    public abstract void updateSize(String bookId, int downSize);

    /** 更新下载大小 **/
    public abstract void updateDownloadedSize(String bookId, int downSize);

    /** 更新下载状态 **/
    public abstract void updateLoadState(String bookId, int state);

    /** 删除 **/
    public abstract void delete(String bookId);

    /** 暂停 **/
    public abstract void updatePause(String username, int downSize, int size);

    /** 下载完成 **/
    public abstract void updateDownloadFinished(String bookId);
}
