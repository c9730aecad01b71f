/*
 * A RelativeLayout that forces itself and its children into a square whose side is the width it
 * resolves from the width spec.
 */
package com.obdera.chinaacc.ebook.pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 保持长宽相等
 * 
 */
public class SquareLayout extends RelativeLayout {
	public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This first pass only resolves the available width; super.onMeasure then replaces these
		// dimensions.
		setMeasuredDimension(
				getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		int childWidthSize = getMeasuredWidth();
		getMeasuredHeight();
		// Reusing the resolved width as an EXACTLY spec on both axes makes the height equal the
		// width. A slot 300px wide and 500px tall measures as 300 by 300.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(
				childWidthSize,
				MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
