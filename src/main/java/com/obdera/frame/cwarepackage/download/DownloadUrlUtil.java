/*
 * Rewrites course media addresses between the download host, the mobile HTTP host and the rtsp
 * streaming host, and picks which stored address of a BaseVideo to download. Each rewrite method
 * matches a known prefix and swaps it with replaceFirst. A path with no scheme gets the target
 * host header put in front, with a slash added when the path lacks one. The BaseVideo helpers
 * prefer the zip address and fall back to the plain address, which goes through getDownloadResUrl
 * to gain a sid parameter. getDownloadUrl and getDownloadMp4Url choose audio, HD video or normal
 * video from the media type and the saved video type preference.
 */
package com.obdera.frame.cwarepackage.download;

import com.obdera.frame.cwarepackage.BaseVideo;
import com.obdera.frame.cwarepackage.download.model.DownloadPreference;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.StringUtil;

/**
 * 在线播放和下载拼接url工具类
 */
public class DownloadUrlUtil {

    /**
     * Accepts only addresses beginning with http or rtsp; https also passes because it begins with
     * http. A null url returns false before any method is called on it.
     */
    public static boolean detectUrl(String url) {
        if (url == null || url == ""
                || !(url.startsWith("http") || url.startsWith("rtsp"))) {
            return false;
        } else {
            return true;
        }

    }

    // 下载相关
    public static final String DOWNLOAD_HEADER = "http://res.coursehost.example";// 下载地址

    /**
     * Prefix only, without the domain, so swapping it for another prefix keeps the rest of the
     * host name.
     */
    public static final String HTTP_MOBILE = "http://mobile";// 替换Mobile地址的前缀

    public static final String MOBILE_HEADER = "http://mobile.coursehost.example";// mobile地址

    // 在线相关
    public static final String RTSP_REAL = "rtsp://real";// 替换rtsp地址的前缀

    public static final String ONLINE_HEADER = "rtsp://real.coursehost.example";// rtsp地址

    public static final String HTTP_RES = "http://res";// download地址

    public static final String HTTP_8080 = "http://v.coursehost.example:8080";

    public static final String DOWNLAOD_ZIP_HEADER = "http://zip.coursehost.example";// 固定头地址

    /**
     * rtsp地址
     *
     * @param url
     * @return
     */
    public static String getRtsp(String url) {
        String playurl = url.replaceAll("http", "rtsp");
        playurl = playurl.replaceAll(":8080", "");
        return playurl;
    }

    /**
     * 在线播放url
     *
     * @param url
     * @return
     */
    public static String getOnlineUrl(String url) {
        // An address already starting with rtsp is returned as given; url must not be null.
        String playurl = url;
        if (!url.startsWith("rtsp")) {
            if (url.startsWith(HTTP_RES)) {
                playurl = url.replaceFirst(HTTP_RES, RTSP_REAL);
            } else if (url.startsWith(HTTP_MOBILE)) {
                playurl = url.replaceFirst(HTTP_MOBILE, RTSP_REAL);
            } else if (url.startsWith("http://v")) {
                playurl = url
                        .replaceFirst(HTTP_8080, ONLINE_HEADER);
            } else if (url.startsWith("/")) {
                // Example: /c/a.mp4 becomes ONLINE_HEADER/c/a.mp4, and c/a.mp4 gets the same
                // result through the next branch.
                playurl = ONLINE_HEADER + url;
            } else {
                playurl = ONLINE_HEADER + "/" + url;
            }
        }
        return playurl;
    }


    /**
     * 手机在线播放
     *
     * @param url
     * @param sid
     * @return
     */
    public static String getOnlineMobileUrl(String url, String sid) {
        // Stays empty when StringUtil.isNotNull rejects url, so callers receive an empty string
        // rather than null.
        String playurl = "";
        if (StringUtil.isNotNull(url)) {
            if (url.startsWith(RTSP_REAL)) {
                playurl = url.replaceFirst(RTSP_REAL, HTTP_MOBILE);
            } else if (url.startsWith(HTTP_RES)) {
                playurl = url.replaceFirst(HTTP_RES, HTTP_MOBILE);
            } else if (url.startsWith("http://v")) {
                playurl = url.replaceFirst(HTTP_8080, MOBILE_HEADER);
            } else if (url.startsWith("http")) {
                // Any other http address is kept as it is; this branch must come after the res and
                // v checks, since those addresses also begin with http.
                playurl = url;
            } else if (url.startsWith("/")) {
                playurl = MOBILE_HEADER + url;
            } else {
                playurl = MOBILE_HEADER + "/" + url;
            }
            if (StringUtil.isNotNull(sid)) {
                // sid is joined with & when the address already has a query, else with ?. Example:
                // .../a.mp4?k=1 with sid 9 gives .../a.mp4?k=1&sid=9.
                if (playurl.contains("?")) {
                    playurl += "&sid=" + sid;
                } else {
                    playurl += "?sid=" + sid;
                }
            }
        }
        return playurl;
    }

    /**
     * 手机下载
     *
     * @param url
     * @return
     */
    public static String getDownloadUrl(String url) {
        String downloadurl = url;
        if (url.startsWith("http")) {
            if (url.startsWith("http://v")) {
                downloadurl = url.replaceFirst(HTTP_8080, DOWNLOAD_HEADER);
            }
        } else {
            if (url.startsWith(RTSP_REAL)) {
                downloadurl = url.replaceFirst(RTSP_REAL, HTTP_RES);
            } else {
                if (url.startsWith("/")) {
                    downloadurl = DOWNLOAD_HEADER + url;
                } else {
                    downloadurl = DOWNLOAD_HEADER + "/" + url;
                }
            }
        }

        return downloadurl;
    }

    /**
     * 手机下载
     *
     * @param url
     * @param sid
     * @return
     */
    public static String getDownloadResUrl(String url, String sid) {
        // Same host mapping as getDownloadUrl(String), except the result starts empty; url must
        // not be null.
        String downloadurl = "";
        if (url.startsWith("http")) {
            if (url.startsWith("http://v")) {
                downloadurl = url.replaceFirst(HTTP_8080, DOWNLOAD_HEADER);
            } else {
                downloadurl = url;
            }
        } else {
            if (url.startsWith(RTSP_REAL)) {
                downloadurl = url.replaceFirst(RTSP_REAL, HTTP_RES);
            } else {
                if (url.startsWith("/")) {
                    downloadurl = DOWNLOAD_HEADER + url;
                } else {
                    downloadurl = DOWNLOAD_HEADER + "/" + url;
                }
            }
        }
        // The sid is added only when present, using ? or & as the address already needs.
        if (StringUtil.isNotNull(sid)) {
            if (downloadurl.contains("?")) {
                downloadurl += "&sid=" + sid;
            } else {
                downloadurl += "?sid=" + sid;
            }
        }
        return downloadurl;
    }

    /**
     * 获取手机播放链接
     *
     * @param url
     * @param sid
     * @param msg
     * @param time
     * @return
     */
    public static String getOnlineMobileChainUrl(String url, String sid,
                                                 String msg, String time) {
        // Maps hosts as getOnlineMobileUrl does, but appends sid, time and msg without checking
        // them, so a null value is written as the text null.
        String playurl = "";
        if (StringUtil.isNotNull(url)) {
            if (url.startsWith(RTSP_REAL)) {
                playurl = url.replaceFirst(RTSP_REAL, HTTP_MOBILE);
            } else if (url.startsWith(HTTP_RES)) {
                playurl = url.replaceFirst(HTTP_RES, HTTP_MOBILE);
            } else if (url.startsWith("http://v")) {
                playurl = url.replaceFirst(HTTP_8080, MOBILE_HEADER);
            } else if (url.startsWith("http")) {
                playurl = url;
            } else if (url.startsWith("/")) {
                playurl = MOBILE_HEADER + url;
            } else {
                playurl = MOBILE_HEADER + "/" + url;
            }
            if (playurl.contains("?")) {
                playurl += "&sid=" + sid + "&time=" + time + "&msg=" + msg;
            } else {
                playurl += "?sid=" + sid + "&time=" + time + "&msg=" + msg;
            }
            Logger.i("PlayUrlUtil", "url=" + playurl);

        }
        return playurl;
    }

    /**
     * 获取音频下载地址
     *
     * @param video
     * @param sid
     * @return
     */
    protected static String getAudioUrl(BaseVideo video, String sid) {
        // The zip address, when present, is returned as stored with no sid added; only the plain
        // fallback goes through getDownloadResUrl.
        String downloadUrl = video.getZipaudiourl();// 音频加密地址
        if (StringUtil.isEmpty(downloadUrl)) {
            downloadUrl = video.getAudiourl();
            // If both addresses are empty, the result is whatever getAudiourl returned.
            if (StringUtil.isNotNull(downloadUrl)) {
                downloadUrl = getDownloadResUrl(downloadUrl, sid);
            }
        }
        return downloadUrl;
    }

    /**
     * 获取音频下载地址
     *
     * @param video
     * @param sid
     * @return
     */
    protected static String getAudioMp4Url(BaseVideo video, String sid) {
        // Ignores the zip address and uses only the plain audio address.
        String downloadUrl = video.getAudiourl();
        if (StringUtil.isNotNull(downloadUrl)) {
            downloadUrl = getDownloadResUrl(downloadUrl, sid);
        }
        return downloadUrl;
    }

    /**
     * 获取视频下载地址
     *
     * @param video
     * @return
     */
    protected static String getVideoUrl(BaseVideo video, String sid) {
        String downloadUrl = video.getZipvideourl();
        if (StringUtil.isEmpty(downloadUrl)) {
            downloadUrl = video.getVideourl();
            if (StringUtil.isNotNull(downloadUrl)) {
                downloadUrl = getDownloadResUrl(downloadUrl, sid);
            }
        }
        return downloadUrl;
    }

    /**
     * 获取视频下载地址
     *
     * @param video
     * @return
     */
    protected static String getVideoMp4Url(BaseVideo video, String sid) {
        String downloadUrl = video.getVideourl();
        if (StringUtil.isNotNull(downloadUrl)) {
            downloadUrl = getDownloadResUrl(downloadUrl, sid);
        }
        return downloadUrl;
    }

    /**
     * 获取视频高清下载地址
     *
     * @param video
     * @return
     */
    protected static String getVideoHDUrl(BaseVideo video, String sid) {
        // Falls back in order: zip HD, plain HD with sid, then getVideoUrl, which tries zip normal
        // and then plain normal with sid.
        String downloadUrl = video.getZipvideoHDurl();// HD加密地址
        if (StringUtil.isEmpty(downloadUrl)) {
            downloadUrl = video.getVideoHDurl();
            if (StringUtil.isNotNull(downloadUrl)) {
                downloadUrl = getDownloadResUrl(downloadUrl, sid);
            } else {
                downloadUrl = getVideoUrl(video, sid);
            }
        }
        return downloadUrl;
    }


    /**
     * 获取视频高清下载地址
     *
     * @param video
     * @return
     */
    protected static String getVideoHDMp4Url(BaseVideo video, String sid) {
        // Skips the zip HD address, but the getVideoUrl fallback can still return the zip normal
        // address.
        String downloadUrl = video.getVideoHDurl();
        if (StringUtil.isNotNull(downloadUrl)) {
            downloadUrl = getDownloadResUrl(downloadUrl, sid);
        } else {
            downloadUrl = getVideoUrl(video, sid);
        }
        return downloadUrl;
    }

    /**
     * 获取下载URl
     *
     * @param video
     * @param mediaType
     * @param sid
     * @return
     */
    public static String getDownloadUrl(BaseVideo video, int mediaType,
                                        String sid) {
        String downloadUrl = null;
        // mediaType 1 selects audio and any other value selects video. The preference value "1"
        // picks HD; anything else, null included, picks normal quality.
        if (mediaType == 1) {
            downloadUrl = getAudioUrl(video, sid);
        } else {
            if ("1".equals(DownloadPreference.getInstance()
                    .readDownloadVideoType())) {
                downloadUrl = getVideoHDUrl(video, sid);
            } else {
                downloadUrl = getVideoUrl(video, sid);
            }
        }
        return downloadUrl;
    }


    /**
     * 获取下载URl
     *
     * @param video
     * @param mediaType
     * @param sid
     * @return
     */
    public static String getDownloadMp4Url(BaseVideo video, int mediaType,
                                           String sid) {
        String downloadUrl = null;
        // Same choice as getDownloadUrl(BaseVideo, int, String), but through the Mp4 helpers,
        // which skip the zip audio and zip HD addresses.
        if (mediaType == 1) {
            downloadUrl = getAudioMp4Url(video, sid);
        } else {
            if ("1".equals(DownloadPreference.getInstance()
                    .readDownloadVideoType())) {
                downloadUrl = getVideoHDMp4Url(video, sid);
            } else {
                downloadUrl = getVideoMp4Url(video, sid);
            }
        }
        return downloadUrl;
    }

}
