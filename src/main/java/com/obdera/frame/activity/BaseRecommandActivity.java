/*
 * Base for the Recommended Apps screen. requestMoreApp builds a query carrying the current time,
 * the app key and an MD5 pkey, wraps it in a MoreAppRequest and passes it to the subclass's
 * preDoRequest to send. The Volley success and error listeners forward results to onSuccessRequest
 * and onErrorRequest. An AppRecommandInstaller is created once the views are bound.
 */
package com.obdera.frame.activity;

import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.R;
import com.obdera.frame.recommand.AppRecommandInstaller;
import com.obdera.frame.recommand.MoreAppInfo;
import com.obdera.frame.recommand.MoreAppRequest;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.PhoneUtil;
import com.obdera.lib.utils.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 最新推荐：列表，安装应用
 * 
 */
public abstract class BaseRecommandActivity extends BaseTitleActivity {
	public static final String URL = "/getReccommendList.shtm";
	private AppRecommandInstaller installer;

	@Override
	protected final void findViews() {
		// Calling super first binds the title bar before the installer is created.
		super.findViews();
		installer = new AppRecommandInstaller(this);
	}

	public void requestMoreApp() {
		final String APPKEY = PhoneUtil.getAppKey(this);
		// preTime is always sent as an empty value.
		String preTime = "";
		String ptime = DateUtil.getString(new Date());
		// pkey is the MD5 of the exact ptime string that is also sent as time, followed by the app
		// key and a fixed suffix.
		String pkey = MD5.getMD5(ptime + APPKEY + "PKEY_SALT_PLACEHOLDER");
		Map<String, String> map = new HashMap<String, String>();
		map.put("pkey", pkey);
		map.put("time", ptime);
		map.put("appKey", APPKEY);
		map.put("preTime", preTime);
		String url = StringUtil.getRequestUrl("http://manage.mobile.example/analysisApi/getReccommendList.shtm", map);
		// Sending is left to the subclass; responses come back through the two listener fields
		// below.
		preDoRequest(new MoreAppRequest(url, appSuccessListener, appErrorListener));
	}

	/**
	 * 更多应用标题样式
	 */
	@Override
	public void setTitle(TextView middleTextView) {
		middleTextView.setText(R.string.recommand_title);
	}

	public AppRecommandInstaller getInstaller() {
		return installer;
	}

	/**
	 * Field initializers run when the instance is created, so both listeners exist before any
	 * request is built.
	 */
	Response.Listener<List<MoreAppInfo>> appSuccessListener = new Response.Listener<List<MoreAppInfo>>() {
		@Override
		public void onResponse(List<MoreAppInfo> response) {
			onSuccessRequest(response);
		}
	};

	Response.ErrorListener appErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			onErrorRequest(error);
		}
	};

	/**
	 * 发起请求
	 * 
	 * @param request
	 *            推荐列表请求
	 */
	public abstract void preDoRequest(MoreAppRequest request);

	/**
	 * 请求成功后处理
	 */
	public abstract void onSuccessRequest(List<MoreAppInfo> response);

	/**
	 * 请求失败后处理
	 */
	public abstract void onErrorRequest(VolleyError error);
}
