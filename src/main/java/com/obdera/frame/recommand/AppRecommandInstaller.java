/*
 * Shows a prompt for a recommended app. If a data directory for its package exists, the user is
 * asked whether to launch the app; otherwise, whether to download it from its link. installerApp
 * stores the item before choosing a dialog, and the dialog listeners read that item field when
 * clicked, so they act on the latest item. Each dialog is built once and cached, and later calls
 * only show it again if it is hidden.
 */
package com.obdera.frame.recommand;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 
 * @功能： 安装应用推荐
 * 
 */
public class AppRecommandInstaller {

	private Context context;
	private MoreAppInfo item;
	private AlertDialog downloadApp;
	private AlertDialog startApp;
	
	public AppRecommandInstaller(Context context){
		this.context = context;
	}
	
	public AppRecommandInstaller(Context context, MoreAppInfo item) {
		this.context = context;
		this.item = item;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public MoreAppInfo getItem() {
		return item;
	}

	public void setItem(MoreAppInfo item) {
		this.item = item;
	}

	public void installerApp() {
		installerApp(item);
	}

	public void installerApp(MoreAppInfo item) {
		// A null item is ignored and leaves the stored item unchanged.
		if (item == null) {
			return;
		} else {
			setItem(item);
		}
		// 判断是否下载
		if (isInstallByread(item.getPackageName())) {// 安装过了
			showStartAppAlrt();
		} else {
			showInstallAppAlert();
		}
	}

	/**
	 * 
	 * 
	 * @功能： 根据包名去查找手机中是否安装上该软件
	 * @param packageName
	 * @return
	 */
	private boolean isInstallByread(String packageName) {
		// Treats the package as installed exactly when a directory or file exists at
		// /data/data/<packageName>.
		return new File("/data/data/" + packageName).exists();
	}

	private void showStartAppAlrt() {
		// Built and shown on first use only; the message and listeners stay fixed, but the
		// positive listener reads the current item at click time.
		if (startApp == null) {
			startApp = new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage("检测到您已安装此应用，是否启动 ？")
					.setPositiveButton("是", new onClickListener())
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
		// Reopens the cached dialog on later calls, and is skipped when it is already visible so
		// show is not repeated.
		if (!startApp.isShowing()) {
			startApp.show();
		}
	}

	private void showInstallAppAlert() {
		if (downloadApp == null) {
			downloadApp = new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage("是否下载此应用 ？")
					.setPositiveButton("是", new onInstallListener())
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
		if (!downloadApp.isShowing()) {
			downloadApp.show();
		}
	}

	private class onClickListener implements DialogInterface.OnClickListener {
		/** 启动应用 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(item.getPackageName());
			context.startActivity(intent);
		}
	}

	private class onInstallListener implements DialogInterface.OnClickListener {
		/** 安装应用 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Opens the download link in whatever app handles ACTION_VIEW for that URI, typically
			// a browser.
			Uri uri = Uri.parse(item.getDownloadlink());
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(it);
		}
	}
	
	
}
