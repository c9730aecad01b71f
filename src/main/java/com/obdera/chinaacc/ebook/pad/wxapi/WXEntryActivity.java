/*
 * Receives responses that the WeChat SDK sends back to the app. onCreate builds an SDK handle from
 * the "wxappid" config property and passes it the launching intent, and onNewIntent passes it any
 * later one, so that the SDK calls onResp. onResp signals observers on callbackUri, shows a toast
 * that depends on errCode, logs the result and finishes.
 */
package com.obdera.chinaacc.ebook.pad.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.frame.e.AppConfig;
import com.obdera.frame.g.Logger;
import com.obdera.frame.widget.ToastHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI wxApi;
	// 收到微信回调时通知观察者
	public static Uri callbackUri = Uri.parse("content://observer/wxcallback");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String appId = AppConfig.getInstance().getConfig().getProperty("wxappid");
		this.wxApi = WXAPIFactory.createWXAPI(this, appId, false);
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls return the new one rather than
		// the launching one.
		setIntent(intent);
		this.wxApi.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {
		// Fires before the switch, so observers hear about every response whatever its code.
		getContentResolver().notifyChange(WXEntryActivity.callbackUri,null);
		int code;
		// -4 maps to deny, -2 to cancel, 0 to success, and any other code to unknown with the
		// share_fail toast.
		switch (resp.errCode) {
		case -4: {
			code = R.string.wx_code_deny;	
			ToastHelper.show(this,R.string.share_non_authorized);
			break;
		}
		case -2: {
			code = R.string.wx_code_cancel;
			ToastHelper.show(this, R.string.share_cancel);
			break;
		}
		case 0: {
			code = R.string.wx_code_success;			
			ToastHelper.show(this, R.string.share_send_success);

			break;
		}
		default: {
			code = R.string.wx_code_unknown;	
			ToastHelper.show(this, R.string.share_fail);
			break;
		}
		}
		// The value logged as result is the numeric resource id, not its text.
		Logger.info("WXEntryActivity--微信回调消息", "code"+resp.errCode+"result" + code);
		// Closes the activity after each response.
		finish();
	}

}
