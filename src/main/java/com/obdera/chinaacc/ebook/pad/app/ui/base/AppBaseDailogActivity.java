/*
 * Makes an activity appear as a right-hand panel: after normal creation it sizes its window to
 * half the screen width and the full height, pins it to the top right, and plays a
 * slide-in-from-right transition.
 */
package com.obdera.chinaacc.ebook.pad.app.ui.base;

import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.obdera.chinaacc.ebook.pad.R;

/**
 * 所有Dailog继承的基类
 */

public class AppBaseDailogActivity extends AppBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDialogWindowLayout();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	 
	private void setDialogWindowLayout() {
		Window mWindow = this.getWindow();
		WindowManager.LayoutParams mParams = mWindow.getAttributes();
		mWindow.setGravity(Gravity.RIGHT | Gravity.TOP);// 对话框出现的位置
		Display mDisplay = this.getWindowManager().getDefaultDisplay();
		// Integer division, so a 1280-pixel-wide display gives a 640-pixel panel and a 1281-pixel
		// one gives 640 too.
		mParams.width = mDisplay.getWidth() / 2;// 占屏幕宽度的一半
		mParams.alpha = 1.0f;// 浮层的透明度
		mParams.height = mDisplay.getHeight();
		mWindow.setAttributes(mParams);
	}
	
	
	

}
