/*
 * A ListView that measures to the full height of its rows, ignoring the parent's height spec while
 * passing the width spec through unchanged.
 */
package com.obdera.chinaacc.ebook.pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 按全部内容高度测量的ListView
 * 
 */
public class LongListView extends ListView {
	public LongListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public LongListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by 2 keeps the value within the 30 size bits of a MeasureSpec, so the AT_MOST
		// mode is not corrupted.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
