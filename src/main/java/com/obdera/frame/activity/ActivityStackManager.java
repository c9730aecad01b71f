package com.obdera.frame.activity;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity栈管理：记录打开的页面，用于退出应用时统一关闭
 */
public class ActivityStackManager {

	private final Stack<Activity> activityStack = new Stack<Activity>();

	/**
	 * 添加到栈中
	 */
	public synchronized void addActivity(Activity activity) {
		if (activity != null && !activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/**
	 * 从栈中移除（页面已销毁）
	 */
	public synchronized void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 关闭并移出栈
	 */
	public synchronized void popActivity(Activity activity) {
		if (activity != null) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
			activityStack.remove(activity);
		}
	}

	/**
	 * 关闭栈中所有页面
	 */
	public synchronized void popAllActivity() {
		while (!activityStack.isEmpty()) {
			popActivity(activityStack.peek());
		}
	}

	/**
	 * 栈中页面数
	 */
	public synchronized int getActivitySize() {
		return activityStack.size();
	}
}
