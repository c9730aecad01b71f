/*
 * Concrete BaseActivity that overrides six hooks with empty bodies, so none of them sets a layout
 * or adds behavior.
 */
package com.obdera.frame.activity;

public class BasePathActivity extends BaseActivity {

	@Override
	protected void setContentView() {}

	@Override
	protected void init() {}

	@Override
	protected void findViews() {}

	@Override
	protected void setListeners() {}

	@Override
	protected void handleMessage() {}

	@Override
	protected void release() {}
}
