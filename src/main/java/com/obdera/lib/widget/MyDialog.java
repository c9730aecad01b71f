package com.obdera.lib.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class MyDialog {

	/**
	 * 创建加载中的对话框(调用者自己show)
	 */
	public static ProgressDialog createLoadingDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setIndeterminate(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
