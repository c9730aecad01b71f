/*
 * Shows one question's content, either as HTML parsed into a TextView or, when isWebContent
 * matches, in an ExamWebView that replaces the text view. Each setContentWithColor call picks the
 * mode. Switching mode removes every child and nulls the field of the view that was dropped, so
 * setTextSize works on whichever view is current, while the colour, tag and click setters do
 * nothing in web mode. In text mode, each image in the parsed content is made tappable and opens
 * ImageZoomAct with a local file path built from the image source.
 */
package com.obdera.chinaacc.ebook.pad.exam.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.util.ImageZoomAct;
import com.obdera.chinaacc.ebook.pad.app.util.DensityUtil;
import com.obdera.chinaacc.ebook.pad.exam.util.FileNameUtil;
import com.obdera.chinaacc.ebook.pad.exam.util.HtmlImageGetter;

public class CommonContentView extends LinearLayout {

	/**
	 * After construction exactly one of webView and contentView is non-null, and each mode switch
	 * in setContentWithColor keeps that true.
	 */
	private ExamWebView webView;
	private TextView contentView;

	/**
	 * Created on the first text-mode content with that call's TextView and string, then reused for
	 * later text content until a switch back from web mode resets it to null.
	 */
	HtmlImageGetter htmlImageGetter = null;

	public CommonContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CommonContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public CommonContentView(Context context) {
		super(context);
		initView(context);
	}

	public void setTextSize(int textSize) {
		if (contentView != null) {
			// textSize is in pixels here; the extra line spacing comes from DensityUtil for that
			// size.
			float spacingextra = DensityUtil.getSpacingExtra(textSize);
			contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			contentView.setLineSpacing(spacingextra, (float) 1.0);
		} else if (webView != null) {
			// Converts pixels to the WebView's unit by dividing by density, truncating. For
			// example, 30 px at density 2.0 gives 15, and ExamWebView then adds 1 to make 16.
			webView.setFontSize((int) (textSize / DensityUtil
					.getDensity(getContext())));
		}
	}

	private void initView(Context context) {
		// Attaches the inflated layout to this view. It runs again when text mode is rebuilt after
		// web mode, so a fresh TextView replaces the removed one.
		LayoutInflater.from(context).inflate(
				R.layout.view_question_common_content, this, true);
		contentView = (TextView) findViewById(R.id.tv_question_content);
		// This is replaced by LinkMovementMethod as soon as text content is set.
		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	public void setTextColorValue(int textColor) {
		if (contentView != null) {
			// textColor is a colour resource id, not an ARGB value.
			contentView.setTextColor(getContext().getResources().getColor(textColor));
		}
	}

	public void setTextTagValue(String str) {
		if (contentView != null) {
			contentView.setTag(str);
		}
	}

	public void setContent(String content) {
		setContentWithColor(content, null);
	}

	/**
	 * textColor only reaches the web view; in text mode it is ignored.
	 */
	public void setContentWithColor(String content, String textColor) {
		if (isWebContent(content)) {
			// Every web-mode call discards the current child and builds a new ExamWebView, even
			// when the last content was already web content.
			removeAllViews();
			this.contentView = null;
			webView = new ExamWebView(getContext());
			addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			webView.loadContent(null, content, "text/html", "UTF-8", null,
					textColor);
		} else {
			// Only rebuild the TextView when coming from web mode; consecutive text contents reuse
			// the same view.
			if (contentView == null) {
				removeAllViews();
				webView = null;
				htmlImageGetter = null;
				initView(getContext());
			}
			Spanned span = null;
			// Content containing "<span" gets a leading div holding a non-breaking space before
			// parsing; other content is parsed unchanged.
			if (content.contains("<span")) {
				if (htmlImageGetter == null) {
					htmlImageGetter = new HtmlImageGetter(getContext(),
							contentView, content);
				}
				span = Html.fromHtml("<div style='text-indent:3.5em;'>&nbsp;</div>"
								+ content, htmlImageGetter, null);
			} else {

				if (htmlImageGetter == null) {
					htmlImageGetter = new HtmlImageGetter(getContext(),
							contentView, content);
				}
				span = Html.fromHtml(content, htmlImageGetter, null);
			}
			// LinkMovementMethod is what routes taps to the ClickableSpans added next; with the
			// scrolling method they would never fire.
			contentView.setMovementMethod(LinkMovementMethod.getInstance());
			// span中的图片点击时放大查看
			span = makeImagesClickable(span);
			contentView.setText(span, TextView.BufferType.SPANNABLE);
		}
	}

	/**
	 * "<table", ".gif", or any "<" without "<img" selects web mode. For example, "<p>a</p>" and
	 * "<img src='a.gif'>" go to the web view, while "<img src='b.png'>x" and plain "abc" stay in
	 * the TextView.
	 */
	private boolean isWebContent(String content) {

		return content.contains("<table") || content.contains(".gif")
				|| (!content.contains("<img") && content.contains("<"));
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		// Only the TextView present at call time gets the listener; a web view or a later rebuilt
		// TextView does not.
		if (contentView != null) {
			contentView.setOnClickListener(l);
		}
	}

	/**
	 * 为每个图片添加点击事件，点击后打开图片放大页面
	 */
	private SpannableStringBuilder makeImagesClickable(Spanned spanned) {
		// Spans are added to this same object, which is then returned.
		SpannableStringBuilder ssb = (SpannableStringBuilder) spanned;
		final ImageSpan[] sp = spanned
				.getSpans(0, spanned.length(), ImageSpan.class);
		for (int i = 0; i < sp.length; i++) {
			final ImageSpan imageSpan = sp[i];
			int spanstart = spanned.getSpanStart(imageSpan);
			int spanend = spanned.getSpanEnd(imageSpan);
			// Each ClickableSpan covers exactly the range of its ImageSpan.
			ssb.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), ImageZoomAct.class);
					// The source is the img tag's src value as passed to Html.fromHtml.
					String source = imageSpan.getSource();
					String path = getLocalImagePath(source);
					intent.putExtra("path", path);
					// NEW_TASK lets startActivity work when getContext() is not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					getContext().startActivity(intent);
				}
			}, spanstart, spanend, 0);
		}
		return ssb;
	}

	/**
	 * Joins the directory returned by the d_2 call, "/", the name from FileNameUtil, "." and the
	 * text after the last dot in remote. A remote with no dot uses the whole string as the
	 * extension.
	 */
	private String getLocalImagePath(String remote) {
		String url = FileNameUtil.getFileName(remote);
		String exampic = com.b.a.c.d_2
				.a(getContext()).getAbsolutePath();
		String[] suffixs = remote.split("\\.");
		String fileName = exampic + "/" + url + "."
				+ suffixs[suffixs.length - 1];
		return fileName;
	}

}
