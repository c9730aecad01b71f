/*
 * An ExpandableListView that measures to the height of all its content. onMeasure replaces the
 * parent's height spec with AT_MOST and a very large size, so every shown group and child row
 * counts toward the height.
 */
package com.obdera.chinaacc.ebook.pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 按全部内容高度测量的ExpandableListView
 *
 */
public class LongExpandableListView extends ExpandableListView {
	public LongExpandableListView(Context context, AttributeSet attrs,
								  int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public LongExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LongExpandableListView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits in the 30 bits a MeasureSpec keeps for size, so the two mode
		// bits stay intact.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
