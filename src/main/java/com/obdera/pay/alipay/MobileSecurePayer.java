package com.obdera.pay.alipay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;

/**
 * 绑定支付宝安全支付服务并提交订单,结果字符串(resultStatus={..};memo={..};result={..})通过Handler返回
 */
public class MobileSecurePayer {
	private static final String TAG = "MobileSecurePayer";
	/** 等待服务连接的最长时间 */
	private static final long BIND_TIMEOUT = 10000;
	/** 未连上服务时返回的结果 */
	private static final String RESULT_NOT_BOUND = "resultStatus={4000};memo={支付宝安全支付服务不可用};result={}";

	private final Object lock = new Object();
	private IAlixPay mAlixPay;
	private boolean mConnected;
	private Activity mActivity;

	private ServiceConnection mAlixPayConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			synchronized (lock) {
				mAlixPay = IAlixPay.Stub.asInterface(service);
				mConnected = true;
				lock.notifyAll();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mAlixPay = null;
		}
	};

	/** 支付服务要求在本应用中打开支付宝界面 */
	private IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {
		@Override
		public void startActivity(String packageName, String className, int callingPid, Bundle bundle) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName(packageName, className);
			Bundle extras = bundle == null ? new Bundle() : bundle;
			extras.putInt("CallingPid", callingPid);
			intent.putExtras(extras);
			mActivity.startActivity(intent);
		}
	};

	public boolean pay(final String orderInfo, final Handler callback, final int what, Activity activity) {
		mActivity = activity;
		final Context appContext = activity.getApplicationContext();
		Intent intent = new Intent(IAlixPay.class.getName());
		intent.setPackage(MobileSecurePayHelper.MSP_PACKAGE);
		final boolean bound = appContext.bindService(intent, mAlixPayConnection, Context.BIND_AUTO_CREATE);
		new Thread() {
			@Override
			public void run() {
				String result = null;
				try {
					if (bound) {
						synchronized (lock) {
							if (!mConnected) {
								lock.wait(BIND_TIMEOUT);
							}
						}
					}
					if (mAlixPay != null) {
						mAlixPay.registerCallback(mCallback);
						result = mAlixPay.Pay(orderInfo);
						mAlixPay.unregisterCallback(mCallback);
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
				if (bound) {
					appContext.unbindService(mAlixPayConnection);
				}
				callback.sendMessage(callback.obtainMessage(what, result != null ? result : RESULT_NOT_BOUND));
			}
		}.start();
		return bound;
	}
}
