/*
 * Checks network state, the Wi-Fi-only preference and storage before a download, showing a
 * centered toast for the reason it refuses. The checks run in a fixed order: no network, then
 * mobile data while the Wi-Fi check preference is on, then the storage test, so only the first
 * failing reason is shown. The download directory is the saved preference, whose default is the
 * configured downloadpath under external storage. When that directory is not usable, any directory
 * SDCardUtil reports is taken instead.
 */
package com.obdera.frame.cwarepackage.download;

import android.content.Context;
import android.os.Environment;

import com.obdera.R;
import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.cwarepackage.download.model.DownloadPreference;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.SDCardUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyToast;

import java.io.File;

/**
 * 检测sd卡是否存在和检测可用空间
 */
public class DownloadUtil {

    /**
     * 检测网络，获取文件下载路径
     *
     * @param context
     * @return
     */
    public static String checkAvalilableDownloadPath(Context context) {
        // Returns null after showing a toast when downloading is refused; a non-null result is a
        // directory that getAvalilableDownloadPath accepted.
        String downloadPath = null;
        if (!NetUtil.detectAvailable(context)) {
            MyToast.showAtCenter(context, R.string.no_internet);
        } else {
            // readDownLoadCheck returning true means downloads over a non-Wi-Fi network are
            // refused.
            if (!NetUtil.detectWifi(context) && DownloadPreference.getInstance().readDownLoadCheck()) {
                MyToast.showAtCenter(context, R.string.global_please_use_wifi);
            } else {
                downloadPath = getAvalilableDownloadPath(context);
                if (downloadPath == null) {
                    MyToast.showAtCenter(context, R.string.global_no_space);
                }
            }
        }
        return downloadPath;
    }


    /**
     * 获取文件下载路径
     *
     * @param context
     * @return
     */
    public static String getAvalilableDownloadPath(Context context) {
        String path = null;
        // Stays empty when external storage is not mounted, so the saved preference is then read
        // with an empty default.
        String nomedia = "";
        String sdpath;
        if (SDCardUtil.detectEXTSDMounted()) {
            nomedia = BaseConfig.getInstance().getConfig().getProperty("downloadpath");
            sdpath = Environment.getExternalStorageDirectory().getPath();
            // Example: a downloadpath of course under /sdcard gives /sdcard/course.
            nomedia = sdpath + File.separator + nomedia;
        }
        String savePath = DownloadPreference.getInstance().readDownloadPath(
                nomedia);
        // The saved path is used only if SDCardUtil accepts it; otherwise another available
        // directory is looked up.
        if (SDCardUtil.detectAvailableDirectory(savePath))
            path = savePath;
        else {
            path = SDCardUtil.getAvailableDirectory();
            // An empty lookup result becomes null, so callers only need to test for null.
            if (!StringUtil.isNotNull(path)) {
                path = null;
            }
        }
        return path;
    }

    /**
     * 检测网络和下载路径是否可用
     *
     * @param context
     * @return
     */
    public static boolean checkAvalilableDownload(Context context, String path) {
        // Takes the directory from the caller and, unlike checkAvalilableDownloadPath, shows no
        // toast when that directory fails the storage test.
        boolean isAvailable = false;
        if (!NetUtil.detectAvailable(context)) {
            MyToast.showAtCenter(context, R.string.no_internet);
        } else {
            if (NetUtil.detectWifi(context)) {
                isAvailable = SDCardUtil.detectAvailableDirectory(path);
            } else {
                if (DownloadPreference.getInstance().readDownLoadCheck()) {
                    MyToast.showAtCenter(context, R.string.global_please_use_wifi);
                } else {
                    isAvailable = SDCardUtil.detectAvailableDirectory(path);
                }
            }
        }
        return isAvailable;
    }

    /**
     * 检测网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean checkAvalilableDownloadByNetwork(Context context) {
        // Applies the same network and Wi-Fi rules as checkAvalilableDownload, without any storage
        // test.
        boolean isAvailable = false;
        if (!NetUtil.detectAvailable(context)) {
            MyToast.showAtCenter(context, R.string.no_internet);
        } else {
            if (NetUtil.detectWifi(context)) {
                isAvailable = true;
            } else {
                if (DownloadPreference.getInstance().readDownLoadCheck()) {
                    MyToast.showAtCenter(context,
                            R.string.global_please_use_wifi);
                } else {
                    isAvailable = true;
                }
            }
        }
        return isAvailable;
    }
}
