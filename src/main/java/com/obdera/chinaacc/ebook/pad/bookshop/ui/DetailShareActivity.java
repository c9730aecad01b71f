/*
 * Lets the user share a fixed recommendation text, which includes the current book name and a
 * share link, to QQ or WeChat. initData reads the WeChat and QQ app ids from BaseConfig
 * properties, creates the QQ helper and composes shareContent. initView and initListener then bind
 * the three buttons to onClick. Each button first checks the network, and for QQ also whether it
 * is installed, and shows a toast instead of sharing when a check fails.
 */
package com.obdera.chinaacc.ebook.pad.bookshop.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.ui.base.AppBaseDailogActivity;
import com.obdera.chinaacc.ebook.pad.app.util.ApiUtil;
import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.share.QqShareHelper;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.UrlUtil;
import com.obdera.frame.widget.ToastHelper;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.Properties;

public class DetailShareActivity extends AppBaseDailogActivity {

	private String shareTitle; // 微信 分享title



	
	private String shareContent; // 分享内容
	private String bookName; // 分享书籍

	private int shareFlag = 0;//分享标志位
	

	private Context context;

	
	private View weixinFriendButton;
	private View weixinButton;
	private View qqButton;

	// 微信 分享
	private String weixinAppId;

	private QqShareHelper qqShare;

	@Override
	protected void setLayout() {
		setContentView(R.layout.book_detail_share);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {

		// Held so listeners and helper calls can use the activity as their Context.
		context = this;
		shareTitle = "分享给好友";
		Properties prop = BaseConfig.getInstance().getProperties();
		weixinAppId = prop.getProperty("weixinappid");

		Logger.info("sharepopupWindow", "weixinappkey----" + weixinAppId);
		bookName = getIntent().getStringExtra("cruBookName");

		qqShare = new QqShareHelper((Activity)context, BaseConfig
				.getInstance().getProperties().getProperty("qqappid"));

		// The book clause is added only when a book name came with the intent; otherwise the text
		// mentions no book.
		String bookStr = UrlUtil.isNotEmpty(bookName) ? "看“" + bookName + "”的图书"
				: "";
		shareContent = "我正使用“梦想成真电子书”软件"
				+ bookStr
				+ "，能看书的同时也可以做题，提高了不少我的学习效率，推荐你也使用一下：" + getShareUrl(context);
	}

	@Override
	protected void initView() {
		weixinFriendButton = (View) findViewById(R.id.weixinFriend_share);
		weixinButton = (View) findViewById(R.id.weixin_share);
		qqButton = (View) findViewById(R.id.qq_share);
	}

	@Override
	protected void initListener() {
		weixinFriendButton.setOnClickListener(this);
		weixinButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// weixin_share sends with scene 0 and weixinFriend_share with scene 1; in the WeChat SDK
		// these are the chat session and the timeline.
		switch (v.getId()) {
		case R.id.qq_share:
			if (isQqInstalled()) {
				if (NetworkUtil.isConnected(context)) {
					shareToQq(null);
				} else {
					ToastHelper.show(context, "请先连接网络...");
				}
			} else {
				ToastHelper.show(context, "请您先安装QQ");
			}
			break;
		case R.id.weixin_share:
			if (NetworkUtil.isConnected(context)) {
				sendWeixinMessage(0);
			} else {
				ToastHelper.show(context, "请先连接网络...");
			}

			break;
		case R.id.weixinFriend_share:
			if (NetworkUtil.isConnected(context)) {
				sendWeixinMessage(1);
			} else {
				ToastHelper.show(context, "请先连接网络...");
			}
			break;
		}

	}
	

	/** 发自文本消息到微信（如果安装微信才发） */
	private void sendWeixinMessage(int flag) {
		// Builds a text-only message whose text and description are both shareContent. The install
		// check runs first, so nothing is sent when the WeChat app is absent.
		IWXAPI api = WXAPIFactory.createWXAPI(context, weixinAppId);
		if (api.isWXAppInstalled()) {
			WXTextObject localWXTextObject = new WXTextObject();
			api.registerApp(weixinAppId);
			localWXTextObject.text = shareContent;
			WXMediaMessage wxMediaMessage = new WXMediaMessage();
			wxMediaMessage.mediaObject = localWXTextObject;
			wxMediaMessage.description = shareContent;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Prefixing the type to the millisecond clock gives each request a distinct
			// transaction string, "text" followed by the current milliseconds.
			req.transaction = makeTransactionId("text");
			req.message = wxMediaMessage;
			req.scene = flag;
			api.sendReq(req);
		} else {
			ToastHelper.show(context, "请您安装微信");
		}

	}

	@SuppressLint("SdCardPath")
	private boolean isQqInstalled() {
		// Detects QQ by whether its app data directory exists at this fixed path.
		return new File("/data/data/" + "com.tencent.mobileqq").exists();
	}

	/**
	 * A null prefix yields the bare millisecond value.
	 */
	private String makeTransactionId(String paramString) {
		String id;
		if (paramString == null) {
			id = String.valueOf(System.currentTimeMillis());
		} else {
			id = paramString + System.currentTimeMillis();
		}
		return id;
	}

	

	private void shareToQq(View view) {
		QqShareListener listener = new QqShareListener();
		// Passes shareContent as both title and summary, the share link as target, an empty image
		// value and the app name; results come back through QqShareListener.
		qqShare.share(shareContent, getShareUrl(context), shareContent
				,  "" , getResources().getString(
						R.string.app_name), listener);
	}
	

	/**
	 * Only failures reach the user, as a toast that includes the error; completion and cancel are
	 * silent.
	 */
	private class QqShareListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError error) {
			ToastHelper.show(context, "分享失败[" + error + "] ");
		}

		@Override
		public void onCancel() {
		}
	}

	private String getShareUrl(Context context) {
		return ApiUtil.getShareUrl();
	}

}
