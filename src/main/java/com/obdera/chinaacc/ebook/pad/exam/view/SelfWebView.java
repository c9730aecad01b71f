/*
 * A WebView that decides, on each move, whether its parent may take over the touch. The choice
 * depends on whether the content sits at a scroll edge and which way the finger travels.
 * onInterceptTouchEvent records the scroll position and the largest scroll offset, and ACTION_DOWN
 * records the start point. ACTION_MOVE then allows or blocks parent interception, and ACTION_UP
 * always gives control back to the parent.
 */
package com.obdera.chinaacc.ebook.pad.exam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/** 
 * 描述：根据内容滚动位置决定是否允许父视图拦截触摸事件的WebView
 */
public class SelfWebView extends WebView {


	/**
	 * Each range is the largest scroll offset: content size minus view size. For example, content
	 * 1500 px tall in a 1000 px view gives yRange 500, so yScroll 500 means the bottom.
	 */
	private int xScroll = 0;
	private int xRange = 0;
	private int yScroll = 0;
	private int yRange = 0;
	/**
	 * Raw screen coordinates from ACTION_DOWN; every move measures its displacement from these.
	 */
	int xStart = 0;
	int yStart = 0;
	int xDistance = 0;
	int yDistance = 0;
	
	/**
	 * All three constructors apply the same settings: form data and passwords are not saved, zoom
	 * is off, the page opens in overview mode, and scrollbars overlay the content.
	 */
	public SelfWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		WebSettings webSettings = getSettings();
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(false);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setLoadWithOverviewMode(true);
		
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}

	public SelfWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WebSettings webSettings = getSettings();
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(false);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setLoadWithOverviewMode(true);
		
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}

	public SelfWebView(Context context) {
		super(context);
		WebSettings webSettings = getSettings();
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(false);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setLoadWithOverviewMode(true);
		
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		xScroll = this.getScrollX();
		xRange = this.computeHorizontalScrollRange() - this.getWidth();
		
		yScroll = this.getScrollY();
		yRange = this.computeVerticalScrollRange() - this.getHeight();
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			xDistance = (int) (event.getRawX() - xStart);
			yDistance = (int) (event.getRawY() - yStart);
			// The vertical rules apply only at the top or bottom with less than 15 px of sideways
			// drift. Otherwise the horizontal edge rules decide.
			if((yScroll == 0 || yScroll == yRange) && Math.abs(xDistance) < 15){
				if(yScroll == 0){
					// A yRange of 0 means the content fits the view, so the parent may always
					// intercept.
					if(yRange == 0){
						getParent().requestDisallowInterceptTouchEvent(false);
					}else{
						// At the top, a downward drag (down at y=300, moved to 340, so yDistance
						// is 40) cannot scroll further, so the parent is allowed. An upward drag
						// scrolls the content, so the parent is blocked.
						if(yDistance > 0){
							getParent().requestDisallowInterceptTouchEvent(false);
						}else{
							getParent().requestDisallowInterceptTouchEvent(true);
						}
					}
				}else if(yScroll == yRange){
					if(yRange == 0){
						getParent().requestDisallowInterceptTouchEvent(false);
					}else{
						// At the bottom the directions are reversed: dragging down scrolls the
						// content, so the parent is blocked.
						if(yDistance > 0){
							getParent().requestDisallowInterceptTouchEvent(true);
						}else{
							getParent().requestDisallowInterceptTouchEvent(false);
						}
					}
				}
			}else{
				// When xScroll is at neither edge, no request is made and the previous setting
				// stays in force.
				if(xScroll == 0){
					if(xRange == 0){
						getParent().requestDisallowInterceptTouchEvent(false);
					}else{
						if(xDistance > 0){
							getParent().requestDisallowInterceptTouchEvent(false);
						}else{
							getParent().requestDisallowInterceptTouchEvent(true);
						}
					}
				}else if(xScroll == xRange){
					if(xRange == 0){
						getParent().requestDisallowInterceptTouchEvent(false);
					}else{
						if(xDistance > 0){
							getParent().requestDisallowInterceptTouchEvent(true);
						}else{
							getParent().requestDisallowInterceptTouchEvent(false);
						}
					}
				}
			}
			
			break;

		case MotionEvent.ACTION_DOWN:
			xStart = (int) event.getRawX();
			yStart = (int) event.getRawY();
			break;

		case MotionEvent.ACTION_UP:
			// Lifting the finger always lets the parent intercept again.
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		// Every event is reported as not consumed.
		return false;
	}

}
