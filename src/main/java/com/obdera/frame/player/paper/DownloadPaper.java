/*
 * Paper variant that saves fetched papers and time lists under a local directory. A new-format
 * response is parsed by NewPaperParser and written to paper.xml with the key and to timepoint.xml;
 * when parsing fails it falls back to requestOldPaper. An old-format response is rewritten by
 * PaperUtil, its images are downloaded, and it is saved to paper.xml before
 * requestOldpaperTimelist is started with that path. Both formats use the same two file names, so
 * a later save replaces an earlier one.
 */
package com.obdera.frame.player.paper;

import android.content.Context;

import com.obdera.R;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.ImageUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.utils.XmlUtil;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadPaper extends Paper {

    /**
     * Directory that receives paper.xml and timepoint.xml.
     */
    protected String path;
    protected String key;

    //旧讲义需要的参数为：
    //cwareID课件编号，coursewareurl课件地址，
    public DownloadPaper(Context context, String cwareID, String cwareUrl, String videoid, String path, String key) {
        this.context = context;
        this.videoid = videoid;
        this.cwareID = cwareID;
        this.cwareUrl = cwareUrl;
        this.path = path;
        this.key = key;
    }

    @Override
    public void getOldPaperResponseSuccess(InputStream response) {
        if (response != null) {
            new Thread() {
                @Override
                public void run() {

                    // 为旧版讲义中的图片添加apikey和父路径
                    String imageapi = property.getProperty("imageapi");
                    String result = XmlUtil.parseInputStream(response);
                    // The result map holds the rewritten HTML under "html" and, under "map",
                    // string pairs that are each passed to ImageUtil.download as its two
                    // arguments.
                    HashMap<String, Object> m = PaperUtil.replaceWithDownload(result, cwareUrl, path, imageapi);

                    // A null result ends the worker thread quietly, with nothing saved and no time
                    // list requested.
                    if (m == null) {
                        return;
                    }
                    String paper = (String) m.get("html");
                    // 下载所有的图片
                    @SuppressWarnings("unchecked")
                    HashMap<String, String> map = (HashMap<String, String>) m
                            .get("map");
                    Iterator<Map.Entry<String, String>> iterator = map.entrySet()
                            .iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> m1 = iterator.next();
                        ImageUtil.download(m1.getKey(), m1.getValue());
                    }
                    // 将下载下来的讲义保存到本地
                    String file = path + File.separator + "paper.xml";
                    boolean isSuccess = FileUtil.writeFile(file, paper, key);
                    if (isSuccess) {
                        Logger.i("Paper", "成功下载并保存讲义成功，目录=" + file);
                        // The time list is requested only after the paper file is saved, and it
                        // receives the saved file's path.
                        requestOldpaperTimelist(file);
                    }
                }
            }.start();
        } else {
            Logger.e("Paper", context.getString(R.string.player_error_old_paper));
        }
    }

    @Override
    protected void getNewPaperResponseSuccess(InputStream response) {
        // Runs on the calling thread, unlike the two old-paper handlers; a null response is
        // ignored without a log.
        if (response != null) {
            Map<String, Object> m = NewPaperParser.parsePaperTimelist(response);

            if (m == null) {
                Logger.e("Paper", context.getString(R.string.player_error_new_paper));
                requestOldPaper();
            } else {
                String returnCode = (String) m.get("code");
                if (!"1".equals(returnCode)) {
                    Logger.e("Paper", context.getString(R.string.player_error_new_paper));
                    requestOldPaper();
                } else {
                    // The ready and new-format flags are set before the HTML is checked, so they
                    // stay set even if the paper text is empty.
                    isReady = true;
                    isNewPaper = true;
                    Logger.i("Paper", "请求新讲义成功并显示");
                    html = (String) m.get("paper");
                    //保存新讲义
                    if (StringUtil.isNotNull(html)) {
                        String paper_path = path + File.separator + "paper.xml";
                        boolean isSuccess = FileUtil.writeFile(paper_path, html, key);
                        if (isSuccess) {
                            Logger.i("Paper", "成功下载并保存讲义成功，目录=" + paper_path);
                            if (paperSuccessListener != null) {
                                // This listener receives the saved file path, not the HTML, and
                                // only after the write succeeded.
                                paperSuccessListener.onSuccess(paper_path);
                            }
                        }
                        //保存时间点
                        List<TimePoint> timelist = (List<TimePoint>) m.get("timelist");
                        String timelist_path = path + File.separator + "timepoint.xml";
                        File file = new File(timelist_path);
                        NewPaperParser.serializeTimelist(timelist, file);
                        if (timelistSuccessListener != null) {
                            timelistSuccessListener.onSuccess(m.get("timelist"));
                        }
                    } else {
                        Logger.e("Paper", context.getString(R.string.player_error_new_paper));
                    }
                }
            }
        }
    }

    @Override
    protected void getOldPaperTimeListResponseSuccess(
            final InputStream response, final String contentFile) {

        // The raw response text is saved unchanged on a new thread; contentFile is forwarded only
        // after the write succeeds, and that callback runs on this worker thread.
        if (response != null) {
            new Thread() {
                @Override
                public void run() {
                    String result = XmlUtil.parseInputStream(response);
                    String file = path + File.separator + "timepoint.xml";
                    boolean isSuccess = FileUtil.writeFile(file, result, "");
                    if (isSuccess) {
                        Logger.i("Paper", "成功下载并保存讲义时间点成功，目录=" + file);
                        if (oldPaperSuccessListener != null) {
                            oldPaperSuccessListener.onSuccess(contentFile);
                        }
                    }
                }
            }.start();
        } else {
            Logger.e("Paper", context.getString(R.string.player_error_old_paper));
        }
    }

}
