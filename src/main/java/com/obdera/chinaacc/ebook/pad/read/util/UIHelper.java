package com.obdera.chinaacc.ebook.pad.read.util;

import android.content.Context;
import android.view.MotionEvent;

public class UIHelper {

	/**
	 * 屏幕密度
	 */
	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * 两指间的距离，不足两指时返回-1
	 */
	public static float distance(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return -1;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
