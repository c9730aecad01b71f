/*
 * A WebView that turns off saved form data, saved passwords and zoom, fits pages to its width, and
 * decides during each drag whether its parent may intercept touches. onInterceptTouchEvent stores
 * the current and largest scroll offsets. onTouchEvent compares them with the drag distance and
 * keeps a drag it can still scroll, releasing one at an edge. Lifting the finger always lets the
 * parent intercept again.
 */
package com.obdera.chinaacc.ebook.pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class SelfWebView extends WebView {
	public SelfWebView(Context context) {
		super(context);
		// All three constructors apply the same settings, so a change must be made in each.
		WebSettings settings = this.getSettings();
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setSupportZoom(false);
		settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		settings.setLoadWithOverviewMode(true); //自适应
		this.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
	}

	public SelfWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WebSettings settings = this.getSettings();
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setSupportZoom(false);
		settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		settings.setLoadWithOverviewMode(true); //自适应
		this.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
	}

	public SelfWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		WebSettings settings = this.getSettings();
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setSupportZoom(false);
		settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		settings.setLoadWithOverviewMode(true); //自适应
		this.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
	}

	private int lastScrollX = 0;// 记录最后的X滚动值
	private int maxScrollX = 0; // 记录最大的X滚动值

	private int lastScrollY = 0;// 记录最后的Y滚动值
	private int maxScrollY = 0; // 记录最大的Y滚动值

	/**
	 * These hold the ACTION_DOWN point in raw screen coordinates. Deltas are measured from it, so
	 * they give the whole drag so far, not the step since the last move.
	 */
	int downX = 0;
	int downY = 0;
	int moveDeltaX = 0;
	int moveDeltaY = 0;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getRawX();
			downY = (int) ev.getRawY();
			break;

		case MotionEvent.ACTION_MOVE:
			// Horizontal handling runs when the page is scrolled down at all or the finger has
			// moved 15 px sideways. For example, at the top with a delta of 20 it is horizontal,
			// with 5 vertical.
			moveDeltaX = (int) (ev.getRawX() - downX);
			moveDeltaY = (int) (ev.getRawY() - downY);

			// 判定应该是上下滚动还是左右滚动
			if (this.lastScrollY != 0 || Math.abs(moveDeltaX) >= 15) {
				// 如果这个控件有横向的滑动条
				if (this.lastScrollX == 0) {
					// 如果已经在左上角，那么当其向右拖动时，应该传递事件给其父
					if (this.maxScrollX == 0) {
						// With no horizontal range the parent may take the drag. An offset
						// strictly between 0 and the maximum makes no call, so the earlier setting
						// stands.
						getParent().requestDisallowInterceptTouchEvent(false);// 其父控件不消耗事件
					} else if (moveDeltaX > 0) {
						getParent().requestDisallowInterceptTouchEvent(false);// 其父控件不消耗事件
					} else {
						getParent().requestDisallowInterceptTouchEvent(true);// 不允许其父控件消耗事件
					}
				} else if (this.lastScrollX == this.maxScrollX) {
					// 如果已经在右下角，那么当其向左拖动时，应该传递事件给其父
					if (this.maxScrollX == 0) {
						getParent().requestDisallowInterceptTouchEvent(false);// 其父控件不消耗事件
					} else if (moveDeltaX > 0) {
						// At the right edge a rightward drag scrolls back into the content, so
						// this view keeps it.
						getParent().requestDisallowInterceptTouchEvent(true);// 不允许其父控件消耗事件
					} else {
						getParent().requestDisallowInterceptTouchEvent(false);// 其父控件不消耗事件
					}
				}
			} else {
				// 如果这个控件有纵向的滑动条
				if (this.lastScrollY == 0) {
					// 如果已经在左上角，那么当其向下拖动时，应该传递事件给其父
					if (this.maxScrollY == 0) {
						getParent().requestDisallowInterceptTouchEvent(false);// 其父控件不消耗事件
					} else if (moveDeltaY > 0) {
						getParent().requestDisallowInterceptTouchEvent(false);// 其父控件不消耗事件
					} else {
						// At the top an upward drag scrolls further into the page, so the parent
						// is kept out.
						getParent().requestDisallowInterceptTouchEvent(true);// 不允许其父控件消耗事件
					}
				} else if (this.lastScrollY == this.maxScrollY) {
					// 如果已经在右下角，那么当其向上拖动时，应该传递事件给其父
					if (this.maxScrollY == 0) {
						getParent().requestDisallowInterceptTouchEvent(false);// 其父控件不消耗事件
					} else if (moveDeltaY > 0) {
						getParent().requestDisallowInterceptTouchEvent(true);// 不允许其父控件消耗事件
					} else {
						getParent().requestDisallowInterceptTouchEvent(false);// 其父控件不消耗事件
					}
				}
			}

			break;

		case MotionEvent.ACTION_UP:
			// Releasing on lift lets the parent intercept the next gesture from its start.
			getParent().requestDisallowInterceptTouchEvent(false);// 其父控件不消耗事件

			break;

		default:
			break;
		}

		// The WebView's own handling always runs, whatever was decided for the parent.
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 记录相关的滚动数据
		this.lastScrollX = this.getScrollX();// 记录最后的X滚动值
		// For example, a range of 1500 and a width of 1000 give 500. Content exactly as wide as
		// the view gives 0, which the move checks treat as not scrollable.
		this.maxScrollX = this.computeHorizontalScrollRange()
				- this.getWidth(); // 记录最大的X滚动值

		this.lastScrollY = this.getScrollY();// 记录最后的Y滚动值
		this.maxScrollY = this.computeVerticalScrollRange()
				- this.getHeight(); // 记录最大的Y滚动值

		return super.onInterceptTouchEvent(ev);
	}

}
