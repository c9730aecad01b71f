/*
 * Opens a video label's lesson in a separate installed app, or offers to download that app.
 * launchOhterApp looks up APP_PACKAGENAME. If the app is missing or older than
 * REQUEST_VERSION_CODE, it shows a yes/no dialog whose yes button opens APP_DOWNLOAD. Otherwise,
 * when the network is available, it sends a custom-action intent carrying the label's ids.
 */
package com.obdera.chinaacc.ebook.pad.read.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.pad.read.label.VideoLabel;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.NetUtil;

/**
 * Description: 启动其他应用程序服务类
 */
public class LaunchOhterAppService {
	private static final String APP_PACKAGENAME = "com.obdera.chinaacc.mobileClass.pad";
	private static final String APP_DOWNLOAD = "http://downloads.example/android/mobile-class-pad.apk";
	private static final int REQUEST_VERSION_CODE = 4;
	/**
	 * Built on first need and then reused, so its message stays the text given when it was first
	 * created.
	 */
	private AlertDialog downloadApp;
	private Context mContext;
	
	private VideoLabel videoLabel;

	public LaunchOhterAppService(Context Context) {
		this.mContext = Context;
	}

	// 启动移动班听课
	public void launchOhterApp(VideoLabel videoLabel) {
		this.videoLabel = videoLabel;
		PackageInfo packageInfo = null;
		// NameNotFoundException leaves packageInfo null, which leads to the download prompt.
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(
					APP_PACKAGENAME, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo == null) {// 没安装
			Logger.d("LaunchOhterAppService", "packageInfo==null");
			showDownLoadAppAlert("您好，是否下载移动班听课 ？");// 确定是否下载
		} else {
			int versionCode = packageInfo.versionCode;
			Logger.d("versionCode", "-----versionCode:   " + versionCode);
			if (versionCode >= REQUEST_VERSION_CODE) {
				// 启动应用
				try {
					// 先判断网络
					if (NetUtil.detectAvailable(mContext)) {
						Intent intent = new Intent(
								"android.intent.action.chinaacc.ebook.pad");// 启动移动班应用程序
						// Order matters: the receiver gets cwid, videoId and pointId as indexes 0
						// to 2 under extra_string_array.
						String[] data =new String[3];
						data[0] = videoLabel.cwid; 
						data[1] = videoLabel.videoId;
						data[2] = videoLabel.pointId;   
						intent.putExtra("extra_string_array", data);
						mContext.startActivity(intent);
					} else {
						Toast.makeText(mContext, "连接网络失败，请检查是否已连接网络！",
								3000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "启动《移动班》应用失败！",
							3000).show();
				}
			} else {// 版本过低 要升级
				showDownLoadAppAlert("移动班版本过低，是否立即更新？");// 确定是否下载
			}
		}
	}

	/**
	 * 提示是否下载
	 * 
	 * @param mesage
	 */
	private void showDownLoadAppAlert(String mesage) {
		if (downloadApp == null) {
			downloadApp = new AlertDialog.Builder(mContext).setTitle("提示")
					.setMessage(mesage)// 设置内容
					.setPositiveButton("是", new onInstallListener())
					.setNegativeButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
		// Shows the dialog again after a previous dismissal.
		if (!downloadApp.isShowing()) {
			downloadApp.show();
		}
	}

	/**
	 *去下载移动班
	 * 
	 */
	private class onInstallListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// ACTION_VIEW on the download URL hands it to whatever app handles that scheme, such
			// as a browser.
			Uri uri = Uri.parse(APP_DOWNLOAD);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(intent);
		}
	}
}
