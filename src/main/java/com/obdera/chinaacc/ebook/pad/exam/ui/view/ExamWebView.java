/*
 * Hosts one WebView inside a LinearLayout to show HTML question content with a CSS body colour.
 * loadContent stores the raw data and colour, then loads them wrapped in a page. Any later
 * background change reloads the stored data with a night or day default colour chosen through
 * AppSettings. A long press sends the raw content to ShowImageActivity, and onDraw paints a
 * shadowed rectangle at the WebView's bounds before drawing the children.
 */
package com.obdera.chinaacc.ebook.pad.exam.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.config.AppSettings;
import com.obdera.chinaacc.ebook.pad.exam.ui.ShowImageActivity;
import com.obdera.frame.util.UrlUtil;

@SuppressLint("NewApi")
public class ExamWebView extends LinearLayout {

	private WebView webView;

	/**
	 * Kept unwrapped so that reloads and the long-press extra use the original HTML, and wrapHtml
	 * adds the page shell only once.
	 */
	private String content;
	private String textColor = null;

	private Paint paint;
	private Rect mBounds;
	/**
	 * Bounds of the WebView as of the last onDraw, in this layout's coordinates.
	 */
	int left, top, right, bottom;
	private Context context;
	private WebSettings webSettings;

	public ExamWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public ExamWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ExamWebView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		paint = new Paint();
		mBounds = new Rect();
		// 加载webview
		initWebView();

		initNoop();
		// 设置背景透明
		setBackgroundResource(R.color.transparent);
		// Cached for setFontSize, which relies on init having finished.
		webSettings = webView.getSettings();
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(false);
		webSettings.setLoadWithOverviewMode(true);
	}

	private void initNoop() {
	}

	private void initWebView() {
		webView = new WebView(context);
		// 设置背景颜色
		webView.setBackgroundColor(getResources().getColor(R.color.white));
		webView.setTag("skin:common_content_bg_color:background");
		webView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(context, ShowImageActivity.class);
				intent.putExtra("content", content);
				context.startActivity(intent);
				// Returning true consumes the long press, so no other long-click handling follows.
				return true;
			}
		});
		addView(webView);
	}

	public WebSettings getSettings() {
		return webView.getSettings();
	}

	/**
	 * weview加载
	 * 
	 * @param baseUrl
	 *            基准Url
	 * @param data
	 *            数据
	 * @param mimeType
	 *            MIME类型
	 * @param encoding
	 *            编码类型
	 * @param historyUrl
	 *            历史Url
	 * @param textColor
	 *            文字颜色
	 */
	public void loadContent(String baseUrl, String data, String mimeType,
			String encoding, String historyUrl, String textColor) {
		this.content = data;
		this.textColor = textColor;
		// The wrapped page is what gets loaded, while the stored data stays raw.
		webView.loadDataWithBaseURL(baseUrl, wrapHtml(data, textColor),
				mimeType, encoding, historyUrl);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The shadow has radius 8, offset (5, 2) and is black. It is set on every draw, and the
		// rectangle is drawn before super.onDraw.
		paint.setShadowLayer(8, 5, 2,
				context.getResources().getColor(R.color.black));

		// 左 上 右 下
		left = webView.getLeft();
		top = webView.getTop();
		right = webView.getRight();
		bottom = webView.getBottom();
		mBounds.set(left, top, right, bottom);
		canvas.drawRect(mBounds, paint);

		super.onDraw(canvas);
	}

	public void setFontSize(int textSize) {
		// One point is added to the requested size, so 15 becomes 16.
		webSettings.setDefaultFontSize(textSize + 1);
	}

	/**
	 * html语言包装，设置正文颜色
	 */
	private String wrapHtml(String html, String textColor) {
		// An empty colour falls back to #666666; for example null yields the rule "body{color:
		// #666666;}".
		if (UrlUtil.isEmpty(textColor)) {
			textColor = "#666666";
		}
		String standardColor = "body{color: " + textColor + ";}";
		String wrapperHtml = "<html><head>"
				+ "<style type=\"text/css\">" + standardColor + "</style>"
				+ "</head><body>" + html + "</body></html>";
		return wrapperHtml;
	}

	@Override
	public void setBackground(Drawable background) {
		super.setBackground(background);
		reloadWithTheme();
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(background);
		reloadWithTheme();
	}

	private void reloadWithTheme() {
		// 运行重载
		if (AppSettings.getInstance().isNightMode()) {
			webView.loadDataWithBaseURL(null, wrapHtml(content,
					textColor == null ? "#a8adbb" : textColor), "text/html",
					"UTF-8", null);
		} else {
			webView.loadDataWithBaseURL(null, wrapHtml(content,
					textColor == null ? "#333333" : textColor), "text/html",
					"UTF-8", null);
		}

	}

}
