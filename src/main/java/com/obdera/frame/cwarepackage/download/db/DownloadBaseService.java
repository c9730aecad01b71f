package com.obdera.frame.cwarepackage.download.db;

import android.content.Context;

import com.obdera.frame.db.BaseDBService;

/**
 * 下载的数据库基类
 */
public abstract class DownloadBaseService extends BaseDBService {

    public DownloadBaseService(Context context) {
        super(context);
    }

    /**
     * 插入数据
     *
     * @param cwId         课件ID
     * @param vid          视频ID
     * @param downloadSize 下载大小
     * @param downloadPath 下载路径
     * @param cwareUrl     课件播放地址
     */
    public abstract void insert(String cwId, String vid, int downloadSize, String downloadPath, String cwareUrl);

    /**
     * 删除
     *
     * @param cwId
     * @param vid
     */
    public abstract void delete(String cwId, String vid);

    /**
     * 更新下载大小
     *
     * @param cwId           课件ID
     * @param vid            视频ID
     * @param downloadedSize 已下载大小
     */
    public abstract void updateDownloadedSize(String cwId, String vid,
                                              int downloadedSize);

    /**
     * 更新总大小
     *
     * @param cwId 课件ID
     * @param vid  视频ID
     * @param size 总大小
     */
    public abstract void updateSize(String cwId, String vid, int size);


    /**
     * 查询下载路径
     *
     * @param cwId
     * @param vid
     * @return
     */
    public abstract String selectDownloadPath(String cwId, String vid);

    /**
     * 下载是否完成
     *
     * @param cwId
     * @param vid
     * @return
     */
    public abstract int selectDownloadOpen(String cwId, String vid);

    /**
     * 更新下载完成
     *
     * @param cwId
     * @param vid
     */
    public abstract void updateDownloadFinished(String cwId, String vid);

}
