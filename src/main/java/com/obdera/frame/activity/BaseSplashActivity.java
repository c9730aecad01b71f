/*
 * Base for the splash screen, which races startup work against a timeout. init starts a one-second
 * timer. If the network is up, it uploads sign-in and phone info and then either runs an update
 * check or skips it. Both update callbacks and the skip branch call delayLaunch, which runs
 * launchCompleteDoNext after DELAY_TIME unless the timer has already timed out and launched
 * itself. The back key is ignored, and release stops the updater and the timer.
 */
package com.obdera.frame.activity;

import android.os.Handler;

import com.obdera.frame.analysis.APhoneInfo;
import com.obdera.frame.analysis.ASign;
import com.obdera.frame.cache.ApiCache;
import com.obdera.frame.download.IErrorListener;
import com.obdera.frame.download.ISuccessListener;
import com.obdera.frame.log.Logger;
import com.obdera.frame.update.Updater;
import com.obdera.lib.utils.NetUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 闪屏：发送签到、手机信息，发起升级
 */
public abstract class BaseSplashActivity extends BaseActivity {
	/** 延迟时间，毫秒 */
	public static int DELAY_TIME = 2000;
	/** 加载超时数，总超时数：20 * 1000 = 20000毫秒 */
	public static int LOAD_TIMEOUT = 20;

	protected TimerTask loadTask;
	protected Timer timer;
	/**
	 * Counts timer ticks, one per second after an initial one-second delay.
	 */
	protected int loadTime = 0;// 加载时间
	/**
	 * Set on the timer thread once the tick count reaches LOAD_TIMEOUT; the delayed launch reads
	 * it on the handler's thread.
	 */
	private boolean isTimeout = false;// 是否超时
	private Updater updater;

	@Override
	protected void init() {
		// The timer starts before any network work, so the timeout also covers the upload and
		// update steps.
		initTimeLoader();
		if (NetUtil.detectAvailable(mContext)) {
			// 检测并上传签到
			detectSign();
			// 上传手机信息
			uploadPhoneInfo();
			// 发起升级
			updater = new Updater(mContext, true);
			updater.setOnSucess(new ISuccessListener() {
				public void onSucess(String... msg) {
					if (msg != null)
						Logger.i(TAG, "未升级，升级信息" + msg.toString());
					delayLaunch();
				}
			});
			updater.setOnError(new IErrorListener() {
				public void onError(String msg) {
					Logger.w(TAG, "未升级，" + msg);
					delayLaunch();// 调用延时方法
				}
			});
			// 缓存过期则请求升级
			if (ApiCache.isUpdateCache(3, Updater.API)) {
				updater.checkUpdate();
			} else {
				Logger.i(TAG, "缓存未过期不请求升级");
				delayLaunch();// 调用延时方法
			}
		} else {
			delayLaunch();// 调用延时方法
		}
	}

	/**
	 * 延迟启动
	 */
	private void delayLaunch() {
		// A Handler created with no arguments binds to the looper of the calling thread.
		if (mHandler == null)
			mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// If the timeout has already fired and launched the next screen, the delayed
				// launch does nothing.
				if (!isTimeout) {
					launchCompleteDoNext();
				}
			}
		}, DELAY_TIME);
	}

	/**
	 * 检测是否需要签到
	 */
	private void detectSign() {
		new ASign(mContext.getApplicationContext()).upload();
	}

	/**
	 * 上传手机信息
	 */
	private void uploadPhoneInfo() {
		// 上传手机信息
		new APhoneInfo(mContext.getApplicationContext()).upload();
	}

	/**
	 * 升级完成后启动逻辑，如进入主页面或来源页面
	 */
	protected abstract void launchCompleteDoNext();

	/**
	 * 屏蔽掉返回键
	 */
	@Override
	public void onBackPressed() {}

	@Override
	protected void release() {
		if (updater != null)
			updater.release();
		stopTimerLoader();
	}

	/**
	 * 启动计时任务
	 */
	protected void initTimeLoader() {
		// The null check stops a second timer task from being scheduled if this runs again.
		if (loadTask == null) {
			loadTask = new LoadTask();
			if (timer == null)
				timer = new Timer();
			// The first tick comes after 1000 ms and then every 1000 ms, so with LOAD_TIMEOUT at
			// 20 the timeout fires about 20 seconds in.
			timer.schedule(loadTask, 1000, 1000);
		}
	}

	/**
	 * 关闭计时任务
	 */
	protected void stopTimerLoader() {
		if (loadTask != null) {
			loadTask.cancel();
			loadTask = null;
		}
		if (timer != null) {
			// Both fields are nulled afterwards, so initTimeLoader can build a fresh timer later.
			timer.purge();
			timer.cancel();
			timer = null;
		}
	}

	private class LoadTask extends TimerTask {
		@Override
		public void run() {
			loadTime++;
			// Equality makes the timeout fire once, at exactly tick 20; later ticks keep counting
			// without firing again.
			if (loadTime == LOAD_TIMEOUT) {
				isTimeout = true;
				// TimerTask runs on a background thread, so the launch is posted to the UI thread.
				mContext.runOnUiThread(new Runnable() {
					public void run() {
						launchCompleteDoNext();
					}
				});
			}
		}
	}
}
