/*
 * Handles WeChat SDK payment callbacks, shows the outcome in a plain text view and reports it to
 * the app through a local broadcast when the user backs out. onCreate and onNewIntent each hand
 * the launching intent to the SDK, which then calls onReq or onResp on this activity. onResp
 * stores the result in paySucceeded, which onBackPressed later sends.
 */
package com.obdera.chinaacc.ebook.pad.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.app.ui.base.AppBaseActivity;
import com.obdera.frame.e.AppConfig;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**   
 * 微信支付
 */
public class WXPayEntryActivity extends AppBaseActivity implements IWXAPIEventHandler {

	/**
	 * Read once, when the class loads, from the app configuration.
	 */
	private static final String appId = AppConfig.getInstance().getConfig().getProperty("wxapppayid");
	private IWXAPI wxApi;

    private TextView resultView;
    /**
     * Stays false unless a type-5 response with errCode 0 arrives, so backing out with no response
     * reports failure.
     */
    private boolean paySucceeded;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resultView = new TextView(this);
		setContentView(resultView);
		wxApi = WXAPIFactory.createWXAPI(this, appId);
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls return this one.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d("WXPayEntryActivity", String.format("openId=%s,transaction=%s.", req.openId, req.transaction));
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);

        // 5: 微信支付的回调类型
        if (resp.getType() == 5) {
            // Only errCode 0 counts as success; any other code is shown to the user.
            if (resp.errCode == 0) {
                resultView.setText("微信支付成功!");
                paySucceeded = true;
            } else {
                resultView.setText("微信支付失败!" + "错误码:" + String.valueOf(resp.errCode));
                paySucceeded = false;
            }
        }
	}

    @Override
    public void onBackPressed() {
        // Receivers must register this package-prefixed action with LocalBroadcastManager to get
        // the result.
        Intent intent = new Intent(getPackageName() + ".action.WXPayResult");
        intent.putExtra("WXPayResult", paySucceeded);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        super.onBackPressed();
    }
}
