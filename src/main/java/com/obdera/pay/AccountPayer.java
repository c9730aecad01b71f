/*
 * Passes a course-opening request to a caller-supplied IAccountPay on a new background thread and
 * turns its reply into callback calls. The implementation receives mEventHandler and is expected
 * to send OPEN_COURSE_SUC or OPEN_COURSE_FAL to it. EventHandler then calls onAccountPaySuc or
 * onAccountPayFal on its looper's thread. The callback is read only when the message arrives, so
 * setCallback can still be called after pay as long as the reply has not come in.
 */
package com.obdera.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class AccountPayer {
	private Context context;
	private IAccountPay iAccountPay;
	private AccountPayerCallback callback;

	public AccountPayer(Context context, IAccountPay iAccountPay) {
		super();
		this.context = context;
		this.iAccountPay = iAccountPay;
		if(context==null||iAccountPay==null){
			throw new RuntimeException("AccountPayer:参数不能为NULL!");
		}
		// The handler binds to the constructing thread's looper if it has one, otherwise to the
		// main looper; this decides which thread runs the callbacks.
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}
	}

	public void pay(final String uid) {
		// A null uid is only logged and no thread starts, so neither callback fires.
		if(uid==null){
			Log.e(TAG, "pay参数为NULL!");
			return;
		}
		new Thread() {

			@Override
			public void run() {
				if (iAccountPay != null) {
					iAccountPay.openCourse(context,mEventHandler,uid);
				}
			}
		}.start();
	}

	private static final String TAG = "AccountPayer";
	private EventHandler mEventHandler;

	public static interface AccountPayerCallback{
		public void onAccountPaySuc();
		
		public void onAccountPayFal();
	}
	
	private class EventHandler extends Handler {
		private AccountPayer accountPayer;

		public EventHandler(AccountPayer accountPayer, Looper looper) {
			super(looper);
			this.accountPayer = accountPayer;
		}
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IAccountPay.OPEN_COURSE_SUC:
				if(callback!=null){
					callback.onAccountPaySuc();
				}
				break;
			case IAccountPay.OPEN_COURSE_FAL:
				if(callback!=null){
					callback.onAccountPayFal();
				}
				break;
			}
		}
	}

	public static interface IAccountPay {
		public void openCourse(Context context, Handler handler, String uid);

		public static final int OPEN_COURSE_SUC = 11, OPEN_COURSE_FAL = 10;
	}
	
	public void setCallback(AccountPayerCallback callback){
		this.callback=callback;
	}

}
