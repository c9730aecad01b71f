/*
 * A ViewPager that can forward a filter string to a Filterable adapter and can have its paging by
 * touch switched off. While scrolling is disabled, both touch handlers return false without
 * calling super.
 */
package com.obdera.chinaacc.ebook.pad.exam.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Filter;
import android.widget.Filterable;

public class FilterableViewPager extends ViewPager {
	private boolean scrollEnabled = true;
	public FilterableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilterableViewPager(Context context) {
		super(context);
	}
	
	/**
	 * 筛选项变化通知
	 * 
	 * @param constraint
	 * @param listener
	 */
	public void filterItems(String constraint, Filter.FilterListener listener) {
		// A null or empty constraint is ignored, as is an adapter that does not implement
		// Filterable; in both cases the listener is never called.
		if (!TextUtils.isEmpty(constraint) && getAdapter() instanceof Filterable) {
			((Filterable) getAdapter()).getFilter().filter(constraint, listener);
		}
	}
	
	public void setCanScroll(boolean canScroll) {
		this.scrollEnabled = canScroll;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When disabled this returns false, so the pager does not consume the touch and does not
		// page.
		return scrollEnabled ? super.onTouchEvent(event) : scrollEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false here when disabled also stops the pager from intercepting, so touches
		// still reach its child pages.
		return scrollEnabled ? super.onInterceptTouchEvent(event) : scrollEnabled;
	}
}
