/*
 * Reports the full height of all grid rows rather than the height the parent offers.
 */
package com.obdera.chinaacc.ebook.pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class LongGridView extends GridView {

	public LongGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LongGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LongGridView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifted by two because a MeasureSpec packs its mode into the top two bits, so a larger
		// size would overwrite the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
