/*
 * Binds one course ware, given by cwareID, its URL and the user uid, to the shared download queue
 * and the download database. startDownload resolves the address, inserts a database row for a
 * video without a path and queues a Queue entry in DownloadQueueManager, then starts
 * DownloadService. pauseDownload sends a broadcast when the item is the current queue entry and
 * removes it from the queue, while continueDownload queues a paused item again. Status values set
 * on BaseVideo are 0 after delete, 3 waiting and 4 paused. The URL helpers follow DownloadUrlUtil
 * but read sid rather than taking it as a parameter.
 */
package com.obdera.frame.cwarepackage.download;

import android.content.Context;
import android.content.Intent;

import com.obdera.frame.cwarepackage.BaseVideo;
import com.obdera.frame.cwarepackage.download.db.DownloadBaseService;
import com.obdera.frame.cwarepackage.download.model.DownloadPreference;
import com.obdera.frame.cwarepackage.download.model.Queue;
import com.obdera.frame.download1.BaseDownloader;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyToast;

import java.io.File;

public class Downloader extends BaseDownloader<Integer, BaseVideo> {

    private String uid;
    private String cwareID;
    private String cwareUrl;
    private DownloadBaseService downloadDBService;

    /**
     * Hands the database service and this cwareID's current downloadings to the static
     * DownloadQueueManager, so that state is shared with every other Downloader.
     */
    public Downloader(Context context, String uid, String cwareID,
                      String cwareUrl, DownloadBaseService downloadDBService) {
        this.context = context;
        this.uid = uid;
        this.cwareID = cwareID;
        this.cwareUrl = cwareUrl;
        this.downloadDBService = downloadDBService;
        DownloadQueueManager.setBaseService(downloadDBService);
        DownloadQueueManager.updateDownloadings(getDownloadings(), cwareID);
    }

    @Override
    protected void broadcastDownload(int position, BaseVideo video) {
        Queue queue = new Queue();
        queue.setCwareUrl(cwareUrl);
        queue.setCwareID(cwareID);
        queue.setIndex(position);
        queue.setMediaType(video.getMediaType());
        queue.setVID(video.getVID());
        queue.setName(video.getTitle());
        queue.setDownloadUrl(video.getDownloadUrl());
        DownloadQueueManager.addQueue(queue); // 添加至下载队列
        addDownloadings(position);
        Intent intent = new Intent(context, DownloadService.class);
        context.startService(intent); // 开启服务
    }

    @Override
    public void deleteDownloadFile(BaseVideo video) {
        if (video != null) {
            String path = video.getPath();
            if (StringUtil.isNotNull(path)) {
                FileUtil.delete(path);
            }
            downloadDBService.delete(cwareID, video.getVID());
            video.setDownloadStatus(0);
        }
    }

    @Override
    public void startDownload(int position, BaseVideo video, int mediaType) {
        String downloadUrl = getDownloadUrl(video, mediaType);
        // When no address resolves, nothing is stored or queued and the status stays unchanged.
        if (StringUtil.isEmpty(downloadUrl)) {
            MyToast.showAtCenter(context, "下载地址是空的，请与客服联系");
        } else {
            video.setDownloadUrl(downloadUrl);
            video.setMediaType(mediaType);
            String videoId = video.getVID();
            // A row is inserted only for a video with no saved path yet. The save directory is
            // downloadPath/cwareID/formatted vid, e.g. /sdcard/course/12/formatted id.
            if (StringUtil.isEmpty(video.getPath())) {
                String saveDir = downloadPath + File.separator
                        + cwareID + File.separator + StringUtil.formatVid(videoId);
                downloadDBService.insert(cwareID, videoId,
                        mediaType, uid, saveDir);
            }
            broadcastDownload(position, video);
            video.setDownloadStatus(3); //  等待下载
        }
    }

    @Override
    public void pauseDownload(int position, BaseVideo video) {
        // Only the entry the queue manager reports as current, for this cwareID and position, is
        // stopped by a cmd 4 broadcast and has its downloaded size saved. Any other entry is just
        // removed from the queue.
        Queue queue = DownloadQueueManager.getCurrentQueue();
        if (null != queue && queue.getCwareID().equals(cwareID)) {
            if (queue.getIndex() == position) {
                Intent serviceIntent = new Intent();
                serviceIntent.putExtra("cmd", 4);
                serviceIntent.putExtra("cwareID", cwareID);
                serviceIntent.putExtra("index", position);
                serviceIntent.setAction("com.obdera.frame.downloadUpdate");
                context.sendBroadcast(serviceIntent);
                downloadDBService.updateDownloadedSize(cwareID, video.getVID(), video.getDownloadSize());
            }
        }
        DownloadQueueManager.removeQueue(cwareID, position); // 从下载队列中删除
        removeDownloadings(position);
        video.setDownloadStatus(4); // 已暂停
    }

    @Override
    public void continueDownload(int position, BaseVideo video, int mediaType) {
        // Only a paused item (status 4) is resolved and queued again; in any other state only the
        // status becomes 3. An empty address returns early and leaves status 4.
        if (video.getDownloadStatus() == 4) {
            String downloadUrl = getDownloadUrl(video, mediaType);
            if (StringUtil.isEmpty(downloadUrl)) {
                MyToast.showAtCenter(context, "下载地址是空的，请与客服联系");
                return;
            }
            video.setDownloadUrl(downloadUrl);
            broadcastDownload(position, video);
        }
        video.setDownloadStatus(3); // 等待下载
    }

    /**
     * Same fallback as DownloadUrlUtil.getAudioUrl: the zip address is returned as stored, and
     * only the plain address gets sid.
     */
    protected String getAudioUrl(BaseVideo video) {
        String downloadUrl = video.getZipaudiourl();// 音频加密地址
        if (StringUtil.isEmpty(downloadUrl)) {
            downloadUrl = video.getAudiourl();
            if (StringUtil.isNotNull(downloadUrl)) {
                downloadUrl = DownloadUrlUtil.getDownloadResUrl(downloadUrl, sid);
            }
        }
        return downloadUrl;
    }

    protected String getVideoUrl(BaseVideo video) {
        String downloadUrl = video.getZipvideourl();
        if (StringUtil.isEmpty(downloadUrl)) {
            downloadUrl = video.getVideourl();
            if (StringUtil.isNotNull(downloadUrl)) {
                downloadUrl = DownloadUrlUtil.getDownloadResUrl(downloadUrl, sid);
            }
        }
        return downloadUrl;
    }

    /**
     * Tries zip HD, then plain HD with sid, then getVideoUrl.
     */
    protected String getVideoHDUrl(BaseVideo video) {
        String downloadUrl = video.getZipvideoHDurl();
        if (StringUtil.isEmpty(downloadUrl)) {
            downloadUrl = video.getVideoHDurl();
            if (StringUtil.isNotNull(downloadUrl)) {
                downloadUrl = DownloadUrlUtil.getDownloadResUrl(downloadUrl, sid);
            } else {
                downloadUrl = getVideoUrl(video);
            }
        }
        return downloadUrl;
    }

    /**
     * mediaType 1 selects audio; otherwise the saved video type "1" selects HD and any other value
     * normal video.
     */
    protected String getDownloadUrl(BaseVideo video, int mediaType) {
        String downloadUrl = null;
        if (mediaType == 1) {
            downloadUrl = getAudioUrl(video);
        } else {
            if ("1".equals(DownloadPreference.getInstance()
                    .readDownloadVideoType())) {
                downloadUrl = getVideoHDUrl(video);
            } else {
                downloadUrl = getVideoUrl(video);
            }
        }
        return downloadUrl;
    }

}
