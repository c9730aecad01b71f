/*
 * Collects a study card number through an Android dialog and passes it, with the user id and name
 * stored by pay, to a caller-supplied StudyCardRequst along with a Handler bound to a Looper. The
 * request implementation reports back by sending that handler a message. For GET_CARD_PAY_SUC,
 * Parser turns the response string into a map whose "status" and "msg" entries select a success or
 * failure dialog and the matching StudyCardPayerCallBack method. The continue buttons on both
 * result dialogs reopen the input dialog, so one pay call can run several top-ups.
 */
package com.obdera.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.pay.parse.Parser;

import java.lang.reflect.Field;
import java.util.HashMap;

public class StudyCardPayer {

	/**
	 * These are the message what codes for the request implementation: 1 must carry the response
	 * string in obj, while 0 is handled without reading obj.
	 */
	public static final int GET_CARD_PAY_SUC = 0x01, GET_CARD_PAY_FAL = 0x00;
	private AlertDialog  mDialogInputCardNum;
	private EditText mEditTextCardNum;
	private StudyCardRequst studyCardRequst;
	private String uId, userName;
	private Activity activity;
	private EventHandler mEventHandler;
	private StudyCardPayerCallBack payerCallBack;
	public void setPayerCallBack(StudyCardPayerCallBack payerCallBack) {
		this.payerCallBack = payerCallBack;
	}

	/**
	 * The handler binds to the calling thread's looper when it has one, and otherwise to the main
	 * looper, so handleMessage and the dialogs it opens run on a looper thread.
	 */
	public StudyCardPayer(Activity activity,StudyCardRequst studyCardRequst) {
		super();
		this.studyCardRequst = studyCardRequst;
		this.activity=activity;
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(looper);
		} else {
			mEventHandler = null;
		}
	}

	public void pay(String uId, String userName) {
		// Only userName is trimmed before the empty check, so an id made of spaces passes while a
		// name made of spaces throws.
		if(uId==null||userName==null||"".equals(uId)||"".equals(userName.trim())){
			throw new RuntimeException("参数为空!");
		}
		this.uId = uId;
		this.userName = userName;
		showInputStudyCardNumberDialog();
	}

	/**
	 * Each call creates a new EditText and stores it in mEditTextCardNum, which the charge
	 * listener reads, so the listener always sees the field of the most recently shown dialog.
	 */
	private void showInputStudyCardNumberDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("学习卡充值");
		mEditTextCardNum = new EditText(activity);
		mEditTextCardNum.setHint("请输入学习卡卡号");
		builder.setView(mEditTextCardNum);
		builder.setCancelable(true);
		builder.setPositiveButton("充值",chongzhiClickListener );
		builder.setNegativeButton("取消", cancelClickListener);
		mDialogInputCardNum=builder.create();
		mDialogInputCardNum.show();
	}

	private void showChongZhiSuccessDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("学习卡充值");
		TextView tv = new TextView(activity);
		tv.setText(message);
		builder.setView(tv);
		builder.setCancelable(true);
		builder.setPositiveButton("继续充值", jixuClickListener);
		builder.setNegativeButton("结束", cancelClickListener);
		builder.create().show();
	}

	private void showChongZhiFailDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("学习卡充值");
		TextView tv = new TextView(activity);
		tv.setText(message);
		builder.setView(tv);
		// Unlike the success dialog, this one cannot be closed with back, so the user must pick
		// continue or end.
		builder.setCancelable(false);
		builder.setPositiveButton("继续充值", jixuClickListener);
		builder.setNegativeButton("结束", cancelClickListener);
		builder.create().show();
	}

	// Marks the dialog as not showing so the button click does not dismiss it
	private void keepShowDialog(DialogInterface dialog) {
		try {
			// The field is looked up on the direct superclass of the dialog's runtime class. Any
			// failure is only printed, and the button then dismisses the dialog as usual.
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Restores the showing flag so the dialog can be dismissed again
	private void cancelKeepShowDialog(DialogInterface dialog) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			cancelKeepShowDialog(dialog);
		}
	};

	private DialogInterface.OnClickListener chongzhiClickListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			// Trimming happens before the empty check, so input of only spaces counts as empty and
			// the dialog stays open with a toast.
			String carNum = mEditTextCardNum.getText().toString().trim();
			if(carNum==null||"".equals(carNum)){
				keepShowDialog(dialog);
				Toast.makeText(activity, "请输入卡号!", Toast.LENGTH_SHORT).show();
				return;
			}
			// The flag is restored before the request starts, so this click closes the dialog and
			// a later cancel still works.
			cancelKeepShowDialog(dialog);
			studyCardRequst.doStudyCardRequst(activity.getApplicationContext(),
					mEventHandler, uId, userName, carNum);
		}
	};

	private DialogInterface.OnClickListener jixuClickListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			// The result dialog is closed before a fresh input dialog opens, and the earlier uId
			// and userName are reused.
			dialog.cancel();
			showInputStudyCardNumberDialog();
		}
	};

	public static interface StudyCardRequst {
		public void doStudyCardRequst(Context context, Handler handler,
				String uid, String userName, String cardNumber);
	}

	@SuppressLint("HandlerLeak")
	private class EventHandler extends Handler {

		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CARD_PAY_SUC: {
				Parser stucyCardParser = new Parser();
				HashMap<String, String> resultMap = stucyCardParser.StudyCardParser((String) msg.obj);
				// Boolean.valueOf gives true only for "true" in any case. A missing status or any
				// other text takes the failure branch, which shows the "msg" value.
				if (Boolean.valueOf(resultMap.get("status"))) {
					showChongZhiSuccessDialog("充值成功!");
					payerCallBack.onStudyCardPayerSuccess();
				} else {
					showChongZhiFailDialog(resultMap.get("msg"));
					payerCallBack.onStudyCardPayerFail();
				}
			}
				break;
			case GET_CARD_PAY_FAL:
				showChongZhiFailDialog("充值失败!");
				 payerCallBack.onStudyCardPayerFail();
				break;
			default:
				showChongZhiFailDialog("充值失败!");
				break;
			}
			super.handleMessage(msg);
		}

	}

	public static interface StudyCardPayerCallBack {
		public void onStudyCardPayerSuccess();

		public void onStudyCardPayerFail();
	}
}
