/*
 * Paper variant that keeps fetched papers in memory only. Responses are turned into HTML and
 * handed straight to the success listeners on the calling thread. A new-format response that
 * cannot be parsed, or whose code is not "1", falls back to requestOldPaper. The old paper's
 * response is then rewritten by PaperUtil.replaceWithOnline.
 */
package com.obdera.frame.player.paper;

import android.app.Activity;

import com.obdera.R;
import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.utils.XmlUtil;

import java.io.InputStream;
import java.util.Map;

public class OnlinePaper extends Paper {

    public OnlinePaper(Activity context, String cwareID, String cwareUrl, String videoid) {
        this.videoid = videoid;
        this.cwareID = cwareID;
        this.cwareUrl = cwareUrl;
        this.context = context;

        // The config supplies the "imageapi" value used when rewriting old papers.
        property = BaseConfig.getInstance().getConfig();

    }

    @Override
    protected void getOldPaperResponseSuccess(InputStream response) {
        if (response != null) {
            // 为旧版讲义中的图片添加apikey和父路径
            String imageapi = property.getProperty("imageapi");
            String result = XmlUtil.parseInputStream(response);
            html = PaperUtil.replaceWithOnline(result, cwareUrl, imageapi);
            if (StringUtil.isNotNull(html)) {
                isReady = true;
                Logger.i("Paper", "请求旧讲义成功并显示");
                isNewPaper = false;
                // Unlike in DownloadPaper, this listener receives the HTML itself rather than a
                // file path.
                if (oldPaperSuccessListener != null) {
                    oldPaperSuccessListener.onSuccess(html);
                }
            } else {
                Logger.e("Paper", context.getString(R.string.player_error_old_paper));
            }
        } else {
            Logger.e("Paper", context.getString(R.string.player_error_old_paper));
        }
    }

    @Override
    protected void getNewPaperResponseSuccess(InputStream response) {
        if (response == null)
            return;
        Map<String, Object> m = NewPaperParser.parsePaperTimelist(response);

        String returnCode = m == null ? null : (String) m.get("code");
        // A null map yields a null code, so a parse failure and a failed code share the same
        // fallback.
        if (!"1".equals(returnCode)) {
            Logger.e("Paper", context.getString(R.string.player_error_new_paper));
            requestOldPaper();
        } else {

            isReady = true;
            isNewPaper = true;
            Logger.i("Paper", "请求新讲义成功并显示");

            html = (String) m.get("paper");
            // The flags stay set even when the paper text is empty; only the listeners are
            // skipped.
            if (StringUtil.isNotNull(html)) {
                if (paperSuccessListener != null) {
                    paperSuccessListener.onSuccess(html);
                }

                if (timelistSuccessListener != null) {
                    timelistSuccessListener.onSuccess(m.get("timelist"));
                }
            } else {
                Logger.e("Paper", context.getString(R.string.player_error_new_paper));
            }
        }
    }


    /**
     * Does nothing here, so an old time-list response is dropped in online mode.
     */
    @Override
    protected void getOldPaperTimeListResponseSuccess(InputStream response, String contentFile) {

    }
}
