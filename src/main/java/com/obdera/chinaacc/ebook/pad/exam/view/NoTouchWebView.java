/*
 * WebView whose dispatchTouchEvent always returns false, so touches never reach the page or its
 * scrolling and are reported as unhandled, leaving the gesture to the containing views.
 */
package com.obdera.chinaacc.ebook.pad.exam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/** 
 * 描述：不响应触摸事件的WebView
 */
public class NoTouchWebView extends WebView {

	public NoTouchWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public NoTouchWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoTouchWebView(Context context) {
		super(context);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return false;
	}

}
