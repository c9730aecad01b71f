/*
 * Runs a payment in two steps. pay starts a thread that asks IAliPay for a signed order, and the
 * implementation replies through mEventHandler with GET_SIGN_SUC, carrying a JSON string in obj,
 * or with GET_SIGN_FAL. On success, parseSign extracts signBack and alipay hands it to
 * MobileSecurePayer tagged RQF_PAY. That result comes back to the same handler as a status string,
 * which is mapped to AliPayerCallback calls. Callbacks fire from EventHandler on its looper
 * thread.
 */
package com.obdera.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obdera.pay.alipay.MobileSecurePayHelper;
import com.obdera.pay.alipay.MobileSecurePayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayer {
	private static final int RQF_PAY = 0;
	private static final String TAG = "AliPayer";
	private Activity activity;
	private IAliPay iAliPay;
	private AliPayerCallback callback;
	private EventHandler mEventHandler;

	public AliPayer(Activity activity, IAliPay iAliPay) {
		super();
		this.activity = activity;
		this.iAliPay = iAliPay;
		if (activity == null || iAliPay == null) {
			throw new RuntimeException("AliPayer:参数不能为NULL!");
		}
		// Binds to the caller's looper, or to the main looper if the constructing thread has none.
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}
	}

	public void pay(final String uid, final String payMoney) {
		// Unlike AccountPayer, bad input throws here; a payMoney of only whitespace counts as
		// empty, but uid is not trimmed.
		if (uid == null || payMoney == null || "".equals(uid)
				|| "".equals(payMoney.trim())) {
			throw new RuntimeException("参数为空!");
		}
		new Thread() {

			@Override
			public void run() {
				if (iAliPay != null) {
					iAliPay.getSign(activity, mEventHandler, uid, payMoney);
				}
			}
		}.start();
	}

	protected void alipay(String orderInfo) {
		if (orderInfo == null || "".equals(orderInfo)) {
			Log.e(TAG, "pay方法参数为NULL!");
			return;
		}
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(activity);
		// If detectMobile_sp reports false, onCancelInstall is called and no payment starts.
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if (!isMobile_spExist) {
			if (callback != null) {
				callback.onCancelInstall();
			}
			return;
		}
		try {
			MobileSecurePayer msp = new MobileSecurePayer();
			msp.pay(orderInfo, mEventHandler, RQF_PAY, activity);
		} catch (Exception e) {
		}
		if (callback != null) {
			callback.onCancelInstall();
		}
	}

	/**
	 * Returns code "1" plus signBack only when the JSON code field reads "1". Any other code or a
	 * parse error gives code "0". Null input gives an empty map, whose missing code the handler
	 * also treats as failure.
	 */
	private Map<String, String> parseSign(String orderInfo) {
		Map<String, String> map = new HashMap<String, String>();
		if (orderInfo != null) {
			try {
				JSONObject jo = new JSONObject(orderInfo);
				String code = jo.getString("code");
				if ("1".equals(code)) {
					map.put("code", "1");
					map.put("signBack", jo.getString("signBack"));
				} else {
					map.put("code", "0");
				}
			} catch (JSONException e) {
				map.put("code", "0");
			}
		}
		return map;
	}

	public void setCallback(AliPayerCallback callback) {
		this.callback = callback;
	}

	public static interface AliPayerCallback {
		public void onAliPaySuccess();

		public void onAliPayFailure();
		
		public void onCancelInstall();
	}

	public static interface IAliPay {
		public void getSign(Context context, Handler handler, String uid,
				String payMoney);

		public static final int GET_SIGN_SUC = 11, GET_SIGN_FAL = 10;
	}

	private class EventHandler extends Handler {
		private AliPayer aliPayer;

		public EventHandler(AliPayer aliPayer, Looper looper) {
			super(looper);
			this.aliPayer = aliPayer;
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RQF_PAY:
				try {
					String strRet = ((String) msg.obj);
					// The status is cut out between "resultStatus={" and "};memo=": for
					// "resultStatus={9000};memo=..." the start is 0+14=14 and the substring is
					// "9000". A missing end marker makes substring throw, which lands in the catch
					// and reports failure.
					String tradeStatus = "resultStatus={";
					int imemoStart = strRet.indexOf("resultStatus=");
					imemoStart += tradeStatus.length();
					int imemoEnd = strRet.indexOf("};memo=");
					tradeStatus = strRet.substring(imemoStart, imemoEnd);
					if (tradeStatus.equals("9000")) {
						if (callback != null) {
							callback.onAliPaySuccess();
						}
					}else{
						// Status 6000 fires no callback at all; every other status except 9000
						// reports failure.
						if(!"6000".equals(tradeStatus)){
							if (callback != null) {
								callback.onAliPayFailure();
							}
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					if (callback != null) {
						callback.onAliPayFailure();
					}
				}
				break;
			case IAliPay.GET_SIGN_SUC:
				String json = (String) msg.obj;
				Map<String, String> map = parseSign(json);
				String code = map.get("code");
				if ("1".equals(code)) {
					String orderInfo = map.get("signBack");
					alipay(orderInfo);
				} else {
					if (callback != null) {
						callback.onAliPayFailure();
					}
				}
				break;
			case IAliPay.GET_SIGN_FAL:
				if (callback != null) {
					callback.onAliPayFailure();
				}
				break;
			}
		}
	}

}
