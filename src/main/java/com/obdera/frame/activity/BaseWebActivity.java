/*
 * Loads a subclass-supplied URL into a WebView below a title bar, with a progress bar and an error
 * panel. bindViews looks up every view, so it must run before bindListeners, setTitleText or
 * loadContent, which all use those fields. bindListeners applies the default WebView settings,
 * then lets the subclass adjust them through configureWeb, and ties the progress bar to load
 * progress. loadContent checks the network and either loads getUrl() or shows the error panel,
 * whose retry button repeats the same check. Links tapped inside the page go to onUrlOpened
 * instead of being followed by the WebView.
 */
package com.obdera.frame.activity;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ViewPadder;

/**
 * web基类
 */

public abstract class BaseWebActivity extends BaseActivity {

	/** 顶部布局 */
	protected RelativeLayout titleBarView;
	/** 中间出现由于异常产生的提示布局 */
	private LinearLayout errorLayout;
	/** 提示网络请求的错误信息 */
	private TextView errorMsgView;
	/** 点击重新请求数据的按钮 */
	private TextView errorRetryView;
	/** 让用户知道网络连接状态 */
	protected ProgressBar progressBar;
	/** 加载请求的url的视图 */
	protected WebView webView;
	/** 标题栏左边按钮 */
	protected TextView leftView;
	/** 标题栏右边按钮 */
	protected TextView rightView;
	/** 标题栏文本 */
	protected TextView titleText;

	@Override
	protected void applyLayout() {
		setContentView(R.layout.activity_baseweb_layout);

	}

	@Override
	protected void setupExtra() {

	}

	@Override
	protected void bindViews() {
		// 顶部试图
		titleBarView = (RelativeLayout) findViewById(R.id.base_web_title_view);
		// 进度条
		progressBar = (ProgressBar) findViewById(R.id.web_progressBar);
		// 进度条特效
		progressBar.setIndeterminate(true);
		// 标题栏左边按钮
		leftView = (TextView) findViewById(R.id.web_bar_left);
		// 标题栏文本
		titleText = (TextView) findViewById(R.id.web_bar_title);
		// 标题栏右边按钮
		rightView = (TextView) findViewById(R.id.web_bar_right);
		// 错误信息
		errorLayout = (LinearLayout) findViewById(R.id.web_error_layout);
		// 错误查看信息视图
		errorMsgView = (TextView) findViewById(R.id.web_error_msg);
		// 重新加载按钮
		errorRetryView = (TextView) findViewById(R.id.web_error_retry);
		// 网页视图
		webView = (WebView) findViewById(R.id.base_web_wenView);
		ViewPadder.expandTouchArea(leftView, 100, 100, 100, 100);
		rightView.setText("X");
		leftView.setText("< 登录");
	}

	/**
	 * 设置标题
	 * 
	 * @param titleName
	 *            标题名称
	 */
	public void setTitleText(String titleName) {
		titleText.setText(titleName);
	}

	@Override
	protected void bindListeners() {
		// 标题栏左边按钮
		leftView.setOnClickListener(this);
		// 标题栏右边按钮
		rightView.setOnClickListener(this);
		WebSettings ws = webView.getSettings();
		// 支持javascript
		ws.setJavaScriptEnabled(true);
		// 不保存表单数据
		ws.setSaveFormData(false);
		/**
		 * 不允许保存密码
		 */
		ws.setSavePassword(false);
		/**
		 * 支持Zoom
		 */
		ws.setSupportZoom(true);
		// 将滚动条外移
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// 设置缓存方式
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 不再调用外部浏览器
		webView.setWebViewClient(webViewClient);
		// The subclass hook runs after the defaults above, so a subclass can override any of these
		// settings.
		configureWeb();
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// newProgress runs from 0 to 100, and only 100 hides the bar. For example, a value
				// of 40 keeps it visible.
				if (newProgress == 100) {
					// 加载完成，隐藏进度条
					showProgress(false);
				} else {
					// 加载中，显示进度条
					showProgress(true);
				}
				super.onProgressChanged(view, newProgress);
			}

		});
	}

	/**
	 * 子类对WebView进行额外配置
	 */
	public abstract void configureWeb();

	@Override
	protected void loadContent() {
		loadPage();
	}

	/** 网页加载监听事件 */
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the link itself, so a tap changes the
			// page only if onUrlOpened loads something.
			onUrlOpened(view, url);
			return true;
		}
	};

	/**
	 * url加载
	 */
	private void loadPage() {
		// The network is checked before every load, including retries. With no connection nothing
		// is requested and the error panel replaces the page.
		if (NetworkUtil.isNetworkAvailable(context)) {
			Logger.info("request", "H5 - 链接" + getUrl());
			errorLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			webView.loadUrl(getUrl());
		} else {
			// 网络加载失败的时候出现的布局
			showError();
		}
	}

	/**
	 * 显示进度
	 * 
	 * @param show
	 */
	private void showProgress(boolean show) {
		if (show) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示错误
	 */
	private void showError() {
		// The page and the bar are hidden so that only the error panel shows. Each call installs a
		// fresh retry listener that replaces the previous one.
		webView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		errorRetryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPage();
			}
		});
	}

	/**
	 * 获取需要加载的url地址
	 * 
	 * @return
	 */
	public abstract String getUrl();

	/**
	 * 页面内的链接被打开时回调
	 */
	public abstract void onUrlOpened(WebView wv, String url);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with page history steps the WebView back, notifies onWebBack and consumes the key.
		// Any other key, or Back with no history, goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			if (webView.canGoBack()) {
				webView.goBack();
				onWebBack();
				return true;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * web向后返回
	 */
	protected abstract void  onWebBack();
}
