/*
 * Implements the pay and order interfaces by sending signed requests to the member API and posting
 * each outcome to the caller's Handler. Every method that sends a request takes the current time
 * and hashes a method-specific concatenation of parameters, that time and PathUtil.getPersonkey()
 * into pkey. It builds the URL from the parameter map with StringUtil.getRequestUrl and queues the
 * request on the application's shared Volley queue. Most methods report success as 11, with the
 * response in obj, and failure as 10, matching IOrderGet's codes; getPayNotify uses 21 and 20.
 */
package com.obdera.chinaacc.ebook.pad.shopping.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.uitl.PathUtil;
import com.obdera.chinaacc.ebook.pad.exam.uitl.RandomUtil;
import com.obdera.chinaacc.ebook.pad.shopping.core.OrderGeter.IOrderGet;
import com.obdera.chinaacc.ebook.pad.shopping.task.OpenCourseRequest;
import com.obdera.chinaacc.ebook.pad.shopping.task.OrderRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.pay.AccountPayer;
import com.obdera.pay.AliPayer;
import com.obdera.pay.StudyCardPayer;
import com.obdera.pay.UnionPayer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ApiRequest implements UnionPayer.IUnionPay,   AliPayer.IAliPay, 
		                                    OrderGeter.IOrderGet,  AccountPayer.IAccountPay,  StudyCardPayer.StudyCardRequst {
	private static final String TAG = ApiRequest.class.getName();

	/**
	 * These message codes are used only by getPayNotify; the other methods use 10 and 11.
	 */
	public static final int SYNC_SELECT_COURSE_FAIL = 20;//获取支付结果 失败
	public static final int SYNC_SELECT_COURSE_SUCCESS = 21;//获取支付结果成功
	

	@Override
	public void getTransactionNum(final Context context, final Handler handler, final String sid,
			final String orderNum, final String totalMoney) {
		// The same time string goes into the hash and into the time parameter, so pkey and the
		// sent time always agree.
		final String strPtime = DateUtil.getString(new Date());
		// The hash runs over orderNum, totalMoney, sid, time and then the person key; changing
		// this order changes the signature.
		final String strPkey = MD5.getMD5(orderNum + totalMoney + sid + strPtime
				+ PathUtil.getPersonkey());
		Map<String, String> myMap = new HashMap<String, String>();
		myMap.put("pkey", strPkey);
		myMap.put("time", strPtime);
		myMap.put("sid", sid);
		myMap.put("orderID", orderNum);
		myMap.put("totalMoney", totalMoney);
		String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()
				+ "/mobile/bookshop/unionpay/unionPay.shtm", myMap);
		Request<String> request = new StringRequest(url,
				new Listener<String>() {
			public void onResponse(String json) {
				// A null or empty body counts as failure (10), the same as a network error.
				if (StringUtil.isNotNull(json)) {
					Message msg = Message.obtain();
					msg.what = 11;
					msg.obj = json;
					handler.sendMessage(msg);

				} else {
					handler.sendEmptyMessage(10);
				}
			}
		}, new ErrorListener() {
			public void onErrorResponse(VolleyError arg0) {
				handler.sendEmptyMessage(10);
			}
		});
		BaseApplication.getInstance().getRequestQueue().add(request);
	}

	@Override
	public void getSign(Context context, final Handler handler, String mOrderId, String totalfee) {
		final String strPtime = DateUtil.getString(new Date());
		// The fixed subject is also sent as body and leads the hash, followed by the order id, fee
		// and time.
		String subject = "CDEL_PRODUCT";
		String body = subject;
		String strPkey = MD5.getMD5(subject + mOrderId + totalfee + strPtime
				+ PathUtil.getPersonkey());
		Map<String, String> myMap = new HashMap<String, String>();
		myMap.put("pkey", strPkey);
		myMap.put("time", strPtime);
		myMap.put("uid", PageExtra.getUid());
		myMap.put("orderID", mOrderId);
		myMap.put("subject", subject);
		myMap.put("body", body);
		myMap.put("totalFee", totalfee);
		myMap.put("notifyUrl", PathUtil.getMemberApi() + "/netpay/phonepay/taobaoReturn.shtm");
		String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()
				+ "/mobile/bookshop/rechargeSign.shtm", myMap);
		Request<String> request = new StringRequest(url, new Listener<String>() {
			// Unlike getTransactionNum, any body, even an empty one, is posted as success 11.
			public void onResponse(String json) {
				Message msg = Message.obtain();
				msg.what = 11;
				msg.obj = json;
				handler.sendMessage(msg);
			}
		}, new ErrorListener() {
			public void onErrorResponse(VolleyError arg0) {
				handler.sendEmptyMessage(10);

			}
		});
		BaseApplication.getInstance().getRequestQueue().add(request);
	}
  
	@Override
	public void getOrder(final Context context, final Handler handler, final String uid, final String eduSubjectIDs) {
		Map<String, String> myMap = new HashMap<String, String>();
		// sid comes from PageExtra, and the hash covers book ids, sid, time and the person key
		// through getMD5Asp.
		final String sid = PageExtra.getSid();
		final String strPtime = DateUtil.getString(new Date());
		final String strPkey = MD5.getMD5Asp(eduSubjectIDs + sid + strPtime
				+ PathUtil.getPersonkey());
		myMap.put("pkey", strPkey);
		myMap.put("time", strPtime);
		myMap.put("sid", sid);
		myMap.put("bookIDs", eduSubjectIDs);
		myMap.put("phoneType", "0");
		String orderUrl1 = PathUtil.getMemberApi() + "/mobile/bookshop/getOrderDetail.shtm";
		String orderUrl = StringUtil.getRequestUrl(orderUrl1, myMap);
		Request<Map<String, Object>> request = new OrderRequest(orderUrl,new Listener<Map<String, Object>>() {
			public void onResponse(Map<String, Object> response) {
				Message msg = Message.obtain();
				// The message starts as a failure, so a null map or any code other than "1" sends
				// GET_ORDER_FAL with no obj; only code "1" wraps the whole map in an OrderItem.
				msg.what = IOrderGet.GET_ORDER_FAL;
				if (response != null) {
					OrderItem orderItem = new OrderItem();
					String code = (String) response.get("code");
					if ("1".equals(code)) {
						orderItem.set("code", "1");
						orderItem.set("map", response);
						msg.what = IOrderGet.GET_ORDER_SUC;
						msg.obj = orderItem;
					}
				}
				handler.sendMessage(msg);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("获取订单发生异常:", error.toString());
				handler.sendEmptyMessage(IOrderGet.GET_ORDER_FAL);
			}
		});
		BaseApplication.getInstance().getRequestQueue().add(request);
	}

	@Override
	public void doStudyCardRequst(Context context, Handler handler,
			String uId, String userName, String carNum) {

	}

	@Override
	public void openCourse(Context context, final Handler handler, String orderNum) {
		String ptime = DateUtil.getString(new Date());
		String sid = PageExtra.getSid();
		// Here the hash covers only sid, time and the person key.
		String pkey = MD5.getMD5(sid + ptime + PathUtil.getPersonkey());
		Map<String, String> myMap = new HashMap<String, String>();
		myMap.put("pkey", pkey);
		myMap.put("time", ptime);
		myMap.put("sid", sid);
		myMap.put("orderID", orderNum);
		String payUrl = StringUtil.getRequestUrl(PathUtil.getMemberApi() + "/mobile/bookshop/cashPay.shtm", myMap);
		// OpenCourseRequest yields a Boolean, where true becomes 11 and false becomes 10.
		Request<Boolean> request = new OpenCourseRequest(payUrl, new Listener<Boolean>() {
			@Override
			public void onResponse(Boolean response) {
				Message msg = Message.obtain();
				msg.what = 10;
				if (response)
					msg.what = 11;
				handler.sendMessage(msg);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(10);
			}
		});
		BaseApplication.getInstance().getRequestQueue().add(request);
	}

	@Override
	public void getPayNotify(Context context,final Handler handler, String strSID,
			String exterNalId) {
		String ptime = DateUtil.getString(new Date());
		String pkey = MD5.getMD5Asp(strSID +ptime +exterNalId +PathUtil.getPersonkey());
		// The map starts from RandomUtil.putRandom rather than an empty HashMap, so its entries
		// are sent along with the signed fields.
		Map<String, String> myMap = RandomUtil.putRandom(null);
		myMap.put("pkey", pkey);
		myMap.put("time", ptime);
		myMap.put("sid", strSID);
		myMap.put("exterNalId", exterNalId);
		String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()
				+ "/mobile/bookshop/unionpay/findPayNotify.shtm", myMap);
		StringRequest request =new StringRequest(Method.GET, url, new Listener<String>() {
			public void onResponse(String json) {
				Message msg = Message.obtain();
				// Any response, even an empty one, counts as success; the caller reads the payment
				// result from obj.
				msg.what = SYNC_SELECT_COURSE_SUCCESS;    //获取支付结果 成功
				msg.obj = json;
				handler.sendMessage(msg);
			}
			}, new ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
						handler.sendEmptyMessage(SYNC_SELECT_COURSE_FAIL);//获取支付结果 失败
					}
			});
		BaseApplication.getInstance().getRequestQueue().add(request);
	}

}
