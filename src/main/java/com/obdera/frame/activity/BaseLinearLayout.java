/*
 * Base LinearLayout that stores the construction context in a protected field and then calls an
 * overridable init hook from both constructors, so subclasses build their child views while being
 * constructed.
 */
package com.obdera.frame.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BaseLinearLayout extends LinearLayout {
	
	protected Context context;

	public BaseLinearLayout(Context context) {
		super(context);
		// The context is saved before init runs, so an init override can already read the context
		// field.
		saveContext(context);
		init(context);
	}

	public BaseLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		saveContext(context);
		init(context);
	}
	
	/**
	 * 布局的初始化
	 */
	 protected void  init(Context context){
		 
	 };
	 
	 
	 
	/**
	 * 设置上下文
	 * @param context 
	 */
	private  void saveContext(Context context){
		this.context=context;
	};

}
