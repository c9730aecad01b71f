/*
 * Base for screens with a title bar. findViews binds the left button, right button and title text,
 * then lets the subclass style the title through setTitle. Clicks on the buttons go to overridable
 * hooks: by default, left finishes the activity and right does nothing.
 */
package com.obdera.frame.activity;

import android.view.View;
import android.widget.TextView;

import com.obdera.R;

/**
 * 带title的activty：X左侧返回按钮、右侧按钮、标题
 * 
 */
public abstract class BaseTitleActivity extends BaseActivity {
	private TextView titleMiddleText;// 标题
	private View titleBtnLeft;// 左侧返回按钮
	private View titleBtnRight;// 右侧按钮

	@Override
	protected void findViews() {
		titleBtnLeft = findViewById(R.id.leftButton);
		titleBtnRight = findViewById(R.id.rightButton);
		titleMiddleText = (TextView) findViewById(R.id.titlebarTextView);
		// setTitle is called as soon as the title view is found, before the click listeners are
		// attached.
		setTitle(titleMiddleText);
		titleBtnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLeftBtnClick(v);
			}
		});
		titleBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRightBtnClick(v);
			}
		});
	}

	/**
	 * 设置标题样式
	 */
	public abstract void setTitle(TextView middleTextView);

	/**
	 * 显示中间标题文字
	 * 
	 * @param text
	 *            标题文字
	 */
	protected void setMiddleText(String text) {
		// Also makes the title visible again, undoing an earlier hideMiddleText call.
		titleMiddleText.setText(text);
		titleMiddleText.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏中间标题文字
	 * 
	 * @param type
	 *            可见性
	 */
	protected void hideMiddleText(int type) {
		// Accepts any visibility constant; for example, View.INVISIBLE hides the text but keeps
		// its space, unlike the GONE default.
		titleMiddleText.setVisibility(type);
	}

	/**
	 * 隐藏中间标题文字
	 */
	protected void hideMiddleText() {
		hideMiddleText(View.GONE);
	}

	public View getTitleBtnLeft() {
		return titleBtnLeft;
	}

	public View getTitleBtnRight() {
		return titleBtnRight;
	}

	public TextView getTitleMiddleText() {
		return titleMiddleText;
	}

	/**
	 * 左侧点击事件，默认为返回
	 */
	protected void onLeftBtnClick(View v) {
		finish();
	}

	/**
	 * 右侧点击事件，默认什么都不做
	 */
	protected void onRightBtnClick(View v) {}
}
