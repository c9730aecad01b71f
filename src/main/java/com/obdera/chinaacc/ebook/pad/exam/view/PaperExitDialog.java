/*
 * Confirmation shown when leaving an unsubmitted paper: the positive button only closes the dialog
 * and the exam continues, while the negative button finishes the host activity.
 */
package com.obdera.chinaacc.ebook.pad.exam.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 文件名 : PaperExitDialog.java 
 * 类 名 : 试卷退出对话框
 */
public class PaperExitDialog extends AlertDialog implements
		DialogInterface.OnClickListener {
	private Context context;
	
	public PaperExitDialog(Context context) {
		super(context);
		this.context = context;
		setMessage("您还没有交卷，请确认是否退出?");
		// 继续做题
		setButton(BUTTON_POSITIVE, "继续做题", this);
		// 退出
		setButton(BUTTON_NEGATIVE, "退出", this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case BUTTON_POSITIVE:
			dismiss();
			break;
		case BUTTON_NEGATIVE:
			((Activity) context).finish();
			break;
		default:
			break;
		}
	}
}
