/*
 * A WebView used during exams that turns off zooming and saving of form data and passwords. It
 * reports every finger lift and every zoomIn/zoomOut call to an optional ScaleChangedListener. The
 * handler it returns can be replaced by one the caller injects.
 */
package com.obdera.chinaacc.ebook.pad.exam.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 考试中的WebView
 * 
 * 
 */
public class ExamScaleImageView extends WebView {
	// 按压的时间
	private long pressStartTime = 0;
	private long pressEndTime = 0;
	private Handler handler;
	private ExamScaleImageView.ScaleChangedListener scaleListener;

	public interface ScaleChangedListener {
		public void onScaleChanged();
	}

	public ExamScaleImageView(Context context) {
		super(context);
		WebSettings settings = this.getSettings();
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		// 不支持缩放
		settings.setSupportZoom(false);
		settings.setLoadWithOverviewMode(true);

	}

	public ExamScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WebSettings settings = this.getSettings();
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		// 不支持缩放
		settings.setSupportZoom(false);
		settings.setLoadWithOverviewMode(true);

	}

	public ExamScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		WebSettings settings = this.getSettings();
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		// 不支持缩放
		settings.setSupportZoom(false);
		settings.setLoadWithOverviewMode(true);

	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public Handler getHandler() {
		// Falls back to the view's own handler until setHandler supplies a non-null one.
		return this.handler != null ? this.handler : super.getHandler();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The listener fires on each ACTION_UP, whether or not the gesture changed the scale.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (scaleListener != null) {
				scaleListener.onScaleChanged();
			}
			break;
		}
		// True is returned on both branches, so the view reports every touch event as consumed.
		if (super.onTouchEvent(event)) {
			return true;
		} else {
			return true;
		}

	}

	// 将缩放事件通知给监听者
	public void setScaleChangedListener(
			ExamScaleImageView.ScaleChangedListener listener) {

		this.scaleListener = listener;
	}

	@Override
	public boolean zoomIn() {
		// The listener is notified before the zoom runs, not after it.
		if (scaleListener != null) {
			scaleListener.onScaleChanged();
		}
		return super.zoomIn();
	}

	@Override
	public boolean zoomOut() {
		if (scaleListener != null) {
			scaleListener.onScaleChanged();
		}
		return super.zoomOut();
	}

}
