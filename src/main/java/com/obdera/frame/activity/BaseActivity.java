package com.obdera.frame.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

/**
 * Activity基类：onCreate中依次调用setContentView()、init()、findViews()、setListeners()、handleMessage()，
 * onDestroy中调用release()
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	protected String TAG;

	protected Activity mContext;

	/** 由子类按需创建 */
	protected Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		TAG = getClass().getSimpleName();
		BaseApplication.getInstance().getActivityManager().addActivity(this);
		setContentView();
		init();
		findViews();
		setListeners();
		handleMessage();
	}

	@Override
	protected void onDestroy() {
		release();
		BaseApplication.getInstance().getActivityManager().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {}

	/** 设置布局 */
	protected abstract void setContentView();

	/** 初始化数据 */
	protected abstract void init();

	/** 查找控件 */
	protected abstract void findViews();

	/** 设置监听 */
	protected abstract void setListeners();

	/** 创建Handler、加载并显示数据 */
	protected abstract void handleMessage();

	/** 释放资源 */
	protected abstract void release();
}
