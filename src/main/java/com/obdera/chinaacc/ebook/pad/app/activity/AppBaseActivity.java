package com.obdera.chinaacc.ebook.pad.app.activity;

import com.obdera.frame.activity.BaseActivity;

/**
 * 本应用页面的基类，各步骤默认不做处理(Activity栈由BaseActivity维护)
 */
public abstract class AppBaseActivity extends BaseActivity {

	@Override
	protected void setContentView() {
	}

	@Override
	protected void findViews() {
	}

	@Override
	protected void setListeners() {
	}

	@Override
	protected void init() {
	}

	@Override
	protected void handleMessage() {
	}

	@Override
	protected void release() {
	}
}
