/*
 * A WebView that shows lecture notes and links them to video playback. The constructor restores
 * the saved text size, wires two Activity buttons, enables JavaScript, loads a blank asset page,
 * and creates an OnlinePaper whose success listener pushes escaped HTML through setContent. Script
 * calls only work once the blank page has finished, so content that arrives earlier waits in
 * pendingHtml until onPageFinished. The page calls back through the "js" interface to unescape
 * text, re-run setContent or report a clicked time point to OnSyncPlayerListener. syncPaper and
 * setStyle highlight a paragraph through setDIV.
 */
package com.obdera.frame.player.paper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.obdera.R;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.IRelease;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.PlayerPreference;
import com.obdera.lib.crypto.Encoder;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyToast;

// 课件UI
public class PaperUI extends WebView implements IRelease {
	private final static String TAG = "PaperUI";

	public String divID;

	private Handler handler;
	private final static String BLANK_PAGE = "file:///android_asset/blank.html";

	@Override
	public void release() {
		// Cancels queued Volley requests tagged with this class's TAG and clears three of paper's
		// listeners plus the handler and context.
		context = null;
		// 取消Volley网络请求
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		paper.paperSuccessListener = null;
		paper.timelistLocalListener = null;
		paper.timelistSuccessListener = null;
		handler = null;
	}

	// 按键的监听事件 小字体
	private View.OnClickListener smallerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Steps down one level and saves the matching number: LARGEST to LARGER saves 130,
			// LARGER to NORMAL saves 100, NORMAL to SMALLER saves 70. At SMALLER it shows a toast
			// instead of changing the size.
			WebSettings ws = getSettings();
			TextSize tSize = ws.getTextSize();
			int textSize = 130;
			if (tSize == WebSettings.TextSize.SMALLEST) {
			} else if (tSize == WebSettings.TextSize.SMALLER) {
				MyToast.showAtCenter(context.getApplicationContext(),
						context.getString(R.string.player_min_font));
			} else if (tSize == WebSettings.TextSize.NORMAL) {
				textSize = 70;
				ws.setTextSize(WebSettings.TextSize.SMALLER);
			} else if (tSize == WebSettings.TextSize.LARGER) {
				textSize = 100;
				ws.setTextSize(WebSettings.TextSize.NORMAL);
			} else if (tSize == WebSettings.TextSize.LARGEST) {
				textSize = 130;
				ws.setTextSize(WebSettings.TextSize.LARGER);
			}
			PlayerPreference.getInstance().writePaperTextSize(textSize);
		}
	};
	// 按键的监听事件 大字体
	private View.OnClickListener bigerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Steps up one level and saves the matching number: SMALLEST to SMALLER 70, SMALLER to
			// NORMAL 100, NORMAL to LARGER 130, LARGER to LARGEST 160. These are the values
			// findViews() maps back on the next start.
			WebSettings ws = getSettings();
			TextSize tSize = ws.getTextSize();
			int textSize = 130;
			if (tSize == WebSettings.TextSize.SMALLEST) {
				textSize = 70;
				ws.setTextSize(WebSettings.TextSize.SMALLER);
			} else if (tSize == WebSettings.TextSize.SMALLER) {
				textSize = 100;
				ws.setTextSize(WebSettings.TextSize.NORMAL);
			} else if (tSize == WebSettings.TextSize.NORMAL) {
				textSize = 130;
				ws.setTextSize(WebSettings.TextSize.LARGER);
			} else if (tSize == WebSettings.TextSize.LARGER) {
				textSize = 160;
				ws.setTextSize(WebSettings.TextSize.LARGEST);
			} else if (tSize == WebSettings.TextSize.LARGEST) {
				MyToast.showAtCenter(context.getApplicationContext(),
						context.getString(R.string.player_max_font));
			}
			PlayerPreference.getInstance().writePaperTextSize(textSize);
		}
	};

	// Javascript对象(供页面中的Js调用)
	class JavaScriptInterface {
		// 将转义的字符串还原
		public String unescape(String str) {
			String result;
			try {
				result = Encoder.unescape(str);
			} catch (Exception e) {
				e.printStackTrace();
				// Returns a localized error text instead of throwing, so the page still receives a
				// string.
				result = context.getString(R.string.player_error_paper);
				Logger.e(TAG, result);
			}
			return result;
		}

		// js返回安卓所调用的方法
		public void clickOnAndroid() {
			// Interface methods run off the main thread, so the WebView call is posted to the
			// main-looper handler.
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadUrl("javascript:setContent()");
				}
			});
		}

		// 使视频和讲义同步
		public void syncPlayer(String cutTime) {
			// 当点击在课件上的时间点时触发同步课件
			if (mOnSyncPlayerListener != null) {
				// The time string from the page is passed on unchanged.
				mOnSyncPlayerListener.onSyncPlayer(cutTime);
			}
		}
	}

	private OnSyncPlayerListener mOnSyncPlayerListener;
	private IPaperSuccessListener paperSuccessListener = new IPaperSuccessListener() {
		@Override
		public void onSuccess(String data) {
			// Runs the data through Encoder.escape before shwoPaper(String) embeds it inside a
			// single-quoted javascript: URL.
			String html = Encoder.escape(data);
			shwoPaper(html);
		}
	};
	/**
	 * Stays null when the constructor arguments fail validation.
	 */
	public Paper paper;
	/**
	 * The last synced paragraph id, re-applied on every layout pass.
	 */
	private String syncDivId;

	// 构造
	public PaperUI(Activity context, String cwareID, String cwareUrl, String videoid,
			IPaperSuccessListener oldPaperSuccessListener) {
		super(context);
		// If any string is empty, only an error is logged and no paper, buttons or page are set
		// up.
		if (context != null && !StringUtil.isEmpty(cwareID) && !StringUtil.isEmpty(cwareUrl)
				&& !StringUtil.isEmpty(videoid)) {
			// Assigned before findViews(), which uses it for findViewById.
			this.context = context;
			findViews();
			init();
			paper = new OnlinePaper(context, cwareID, cwareUrl, videoid);
			paper.setOnPaperSuccessListener(paperSuccessListener);
			paper.setOnOldPaperSuccessListener(oldPaperSuccessListener);
		} else if (context != null) {
			Logger.e(TAG, context.getString(R.string.global_error_params));
		}
	}

	public String getDivID() {
		return divID;
	}

	public void setDivID(String divID) {
		this.divID = divID;
	}

	private Activity context;
	// 课件页面字体大小控制
	private Button player_txt_biger;
	private Button player_txt_smaller;

	// 加载组件
	private void findViews() {
		// Maps the saved number to a size: 70 gives SMALLER, 100 NORMAL, 130 LARGER and 160
		// LARGEST. Any other value keeps LARGER.
		WebSettings ws = getSettings();
		int textSize = PlayerPreference.getInstance().readPaperTextSize();

		TextSize tSize = WebSettings.TextSize.LARGER;
		switch (textSize) {
		case 70:
			tSize = WebSettings.TextSize.SMALLER;
			break;
		case 100:
			tSize = WebSettings.TextSize.NORMAL;
			break;
		case 130:
			tSize = WebSettings.TextSize.LARGER;
			break;
		case 160:
			tSize = WebSettings.TextSize.LARGEST;
			break;
		}
		ws.setTextSize(tSize);
		// Both buttons must exist in the Activity's layout, since setOnClickListener is called on
		// them directly.
		player_txt_biger = (Button) context.findViewById(R.id.player_txt_biger);
		player_txt_smaller = (Button) context.findViewById(R.id.player_txt_smaller);
		// 注册我的按钮监听器
		player_txt_biger.setOnClickListener(bigerClickListener);
		player_txt_smaller.setOnClickListener(smallerClickListener);
	}

	// 初始化
	@SuppressLint("SetJavaScriptEnabled")
	public void init() {
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(true);
		// 客户端(JS消息哟安卓来显示) 视图(空白页面 txt为空)
		setWebChromeClient(new MyWebChromeClient());
		setWebViewClient(new MyWebViewClient());
		// 于主线程同步
		handler = new Handler(Looper.getMainLooper());
		// Kept in a field and registered under the name "js", which page scripts call.
		js = new JavaScriptInterface();
		// 讲JS对象和本地方法(JavaScriptInterface)关联起来
		addJavascriptInterface(js, "js");
		// 默认加载显示的主页面
		this.loadUrl(BLANK_PAGE);
		// Scrollbars overlay the content inside the view's padding area.
		setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	}

	/**
	 * Set once the blank page finishes; until then content is deferred.
	 */
	private boolean isBlankpageload = false;
	/**
	 * Holds only the latest deferred content, so a second early call overwrites the first.
	 */
	private String pendingHtml;
	private JavaScriptInterface js;

	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Confirms every alert at once and returns true, so no dialog appears and the script
			// continues.
			result.confirm();
			return true;
		}
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// Only the blank asset page flushes deferred content, which is sent once and then
			// cleared.
			if (url.equals(BLANK_PAGE)) {
				isBlankpageload = true;
				if (pendingHtml != null) {
					view.loadUrl("javascript:setContent('" + pendingHtml + "<br/><br/>')");
					pendingHtml = null;
				}
			}
			super.onPageFinished(view, url);
		}
	}

	// 显示文本(课件页面)
	public void shwoPaper(String html) {
		// Content is dropped unless paper.isReady. Two line breaks are appended after the notes.
		if (paper.isReady && StringUtil.isNotNull(html)) {
			if (!isBlankpageload) {
				// 空白页加载完成后再显示
				pendingHtml = html;
				return;
			}
			this.loadUrl("javascript:setContent('" + html + "<br/><br/>')");
		}
	}

	// 显示文本(课件页面)
	public void shwoPaper() {
		// Re-escapes paper's stored html and, unlike the other overload, does not check isReady;
		// onLayout calls it on every layout pass.
		if (paper != null && StringUtil.isNotNull(paper.getHtml())) {
			String html = Encoder.escape(paper.getHtml());
			if (StringUtil.isNotNull(html)) {
				if (!isBlankpageload) {
					// 空白页加载完成后再显示
					pendingHtml = html;
					return;
				}
				this.loadUrl("javascript:setContent('" + html + "<br/><br/>')");
			}
		}
	}

	// 同步文档
	public void syncPaper(String id) {
		if (paper.isReady && StringUtil.isNotNull(id)) {
			// Storing the id in syncDivId lets onLayout re-apply the highlight after content
			// reloads.
			divID = id;
			syncDivId = id;
			// 这个方法是js中最终加载锁定的段落
			loadUrl("javascript:setDIV('" + divID + "')");
		}

	}

	// 同步文档
	public void setStyle(String cutTime) {
		// Makes the same setDIV call as syncPaper but records nothing, so a layout pass does not
		// replay it.
		if (paper.isReady && StringUtil.isNotNull(cutTime)) {
			// 这个方法是js中最终加载锁定的段落
			loadUrl("javascript:setDIV('" + cutTime + "')");
		}
	}

	public void setStyleDay() {
		// Sent at once without waiting for the blank page, unlike content.
		loadUrl("javascript:setStyleDay()");
	}

	public void setStyleNight() {
		loadUrl("javascript:setStyleNight()");
	}

	public void setOnSyncPlayerListener(OnSyncPlayerListener onSyncPlayerListener) {
		mOnSyncPlayerListener = onSyncPlayerListener;
	}

	public interface OnSyncPlayerListener {
		public void onSyncPlayer(String cutTime);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// 显示课件
		shwoPaper();
		if (StringUtil.isNotNull(syncDivId)) {
			syncPaper(syncDivId);
		}
		super.onLayout(changed, left, top, right, bottom);
	}

}
