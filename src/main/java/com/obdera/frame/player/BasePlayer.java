/*
 * Abstract full-screen player activity that reads course and video data from the launching intent
 * and keeps the screen bright while resumed. Headset plug and connectivity broadcasts, plus
 * call-state changes from PhoneCallListener, are forwarded to four abstract hooks: netConnected,
 * netDisconnected, plugInPhone and plugOutPhone. Call-state changes reuse the same plug-in and
 * plug-out listeners. The receivers are registered in onCreate and released in onDestroy. init()
 * and findViews() fill in the system services, time axis and view references. Subclasses must set
 * avplayUI before onDestroy, since it is released without a null check.
 */
package com.obdera.frame.player;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.avplay.BaseAVPlayUI;
import com.obdera.frame.player.listener.ConnectNetReceiver;
import com.obdera.frame.player.listener.HeadPhonePlugReceiver;
import com.obdera.frame.player.listener.INetStateListener;
import com.obdera.frame.player.listener.IPlugInListener;
import com.obdera.frame.player.listener.IPlugOutListener;
import com.obdera.frame.player.listener.PhoneCallListener;
import com.obdera.frame.player.paper.PaperUI;
import com.obdera.frame.player.paper.Timelist;

import java.util.ArrayList;

/**
 * 播放器父类
 */
abstract public class BasePlayer extends BaseActivity {
	/** 是否有网络 */
	protected boolean mHasNet = true;
	/** 是否是显示工具栏 */
	protected boolean mIsShowingTool = true;
	/** 是否购买课程 */
	protected boolean mIsBuy = false;
	/** 是否是视频 */
	protected boolean mIsVideo = false;
	/** 是否是在拖动进度 */
	protected boolean mIsSeeking = false;
	/** 是否是声音修改 */
	protected boolean mIsVolume = false;
	/** 判断播放器模块是否可用 */
	protected boolean misSupportPlugin = true;
	/** 最大音量 */
	protected int mMaxVolume;
	protected int mVolume = -1; // 音量
	protected int mSeekBar = -1; // 用于判断是否在拖动声音或者进度结束
	protected float mBrightness = -1f; // 亮度
	protected int speed = 1;
	protected BaseAVPlayUI avplayUI;// 音视频界面
	protected PaperUI paperUI;// 题目界面
	protected Timelist timelist;// 时间轴

	/**
	 * misSupportTimelist is read only in init(), so it must be set before init() runs to have an
	 * effect.
	 */
	public boolean isMisSupportTimelist() {
		return misSupportTimelist;
	}

	public void setMisSupportTimelist(boolean misSupportTimelist) {
		this.misSupportTimelist = misSupportTimelist;
	}

	/** 判断时间轴模块是否可用 */
	protected boolean misSupportTimelist = true;
	/** 判断题目模块是否可用 */
	protected boolean misSupportPaper = true;
	protected boolean misVideoView = true;
	protected TelephonyManager telManager;// 电话管理者
	/**
	 * Created in init() from KeyguardManager and dropped in onDestroy().
	 */
	protected KeyguardManager.KeyguardLock keyManager;
	protected HeadPhonePlugReceiver mPhoneReceiver;// 耳机广播接收者
	private PhoneCallListener phoneCall;// 电话监听者
	protected ConnectNetReceiver mConnectNetReceiver; // 网络改变时的广播接收者
	protected WakeLock wakeLock;
	protected TextView progressTextView;// 播放时间
	protected ViewGroup paperView;// paper的容器
	protected View backButton;// 返回
	/**
	 * Raw list deserialized from the "videos" extra.
	 */
	protected ArrayList videos;// 列表播放条目
	protected TextView titleTextView;// 名称
	protected SeekBar trackSeekbar;// 播放滑动条
	protected View previousButton;
	protected View playButton;
	protected View nextButton;
	protected View showToolButton;
	protected View speedButton;

	public boolean isMisSupportPlugin() {
		return misSupportPlugin;
	}

	public void setMisSupportPlugin(boolean misSupportPlugin) {
		this.misSupportPlugin = misSupportPlugin;
	}

	public boolean isMisSupportPaper() {
		return misSupportPaper;
	}

	public void setMisSupportPaper(boolean misSupportPaper) {
		this.misSupportPaper = misSupportPaper;
	}

	/** 接收耳机插入消息 */
	private IPlugInListener plugInListener = new IPlugInListener() {
		// These listeners are shared by the headset receiver and the call listener, so both
		// sources reach plugInPhone and plugOutPhone.
		public void plugIn() {
			plugInPhone();
		}
	};
	/** 接收耳机拔出消息 */
	private IPlugOutListener plugOutListener = new IPlugOutListener() {
		public void plugOut() {
			plugOutPhone();
		}
	};
	/** 接收网络改变消息 */
	private INetStateListener netStateListener = new INetStateListener() {
		public void connected() {
			netConnected();
		}

		public void disconnected() {
			netDisconnected();
		}
	};

	/**
	 * Default 1 is replaced by getInt("index"), which yields 0 when the key is absent.
	 */
	protected int videoIndex = 1;// 视频播放index
	protected String cwID;// 课件id
	protected String cwareID;// 视频id
	protected String cwareUrl;// 视频地址
	protected String url = "";// 播放地址
	protected String cwareName;// 课件名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG, "onCreate");
		// 去除状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Runs before receiver registration. The launching intent must carry extras, or
		// getBundle() fails on a null bundle.
		getBundle();
		// Each receiver registered here is unregistered in onDestroy(); registering twice without
		// that would leak a receiver.
		registerPhoneReceiver();// 注册耳机插拔广播接收者
		registerNetStateReceiver();// 注册网络改变广播接收者
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.i(TAG, newConfig.toString());
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.i(TAG, "onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 注册wakelock 防止屏幕休眠
		acquireWakeLock();// 打开电源锁，防止休眠
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseWakeLock();// 释放电源锁,停止屏幕常亮
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/** 耳机广播接收注册 */
	private void registerPhoneReceiver() {
		mPhoneReceiver = new HeadPhonePlugReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(mPhoneReceiver, intentFilter);
		// Listeners are attached after registration and cleared in unregisterPhoneReceiver().
		mPhoneReceiver.setPlugInListenr(plugInListener);
		mPhoneReceiver.setPlugOutListenr(plugOutListener);
	}

	/** 网络改变广播接收者注册 */
	private void registerNetStateReceiver() {
		mConnectNetReceiver = new ConnectNetReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mConnectNetReceiver, intentFilter);
		mConnectNetReceiver.setNetStateListener(netStateListener);
	}

	/** 网络改变广播接收者反注册 */
	private void unregisterNetStateReceiver() {
		unregisterReceiver(mConnectNetReceiver);
	}

	/** 耳机广播接收者清空监听者并反注册 */
	private void unregisterPhoneReceiver() {
		// Unregisters first so no broadcast reaches the receiver after its listeners are cleared.
		unregisterReceiver(mPhoneReceiver);
		mPhoneReceiver.setPlugInListenr(null);
		mPhoneReceiver.setPlugOutListenr(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterPhoneReceiver();// 反注册
		unregisterNetStateReceiver();// 反注册
		// Repeats the onPause() release; it does nothing if the lock is already null.
		releaseWakeLock();// 释放电源锁,停止屏幕常亮
		telManager = null;
		keyManager = null;
		mPhoneReceiver = null;// 清空广播对象
		// The call listener keeps no hooks into this activity after this point.
		if (phoneCall != null) {// 清空电话接听者
			phoneCall.setPlugInListenr(null);
			phoneCall.setPlugOutListenr(null);
			phoneCall = null;
		}
		// No null check: a subclass that never set avplayUI would crash here.
		avplayUI.release();
		if (paperUI != null) {
			paperUI.release();
		}
		if (timelist != null) {
			timelist.release();
		}
		// Cancels pending BaseApplication requests queued under this class's TAG.
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		Logger.i(TAG, "onDestroy");
	}

	/** 打开电源锁 */
	private void acquireWakeLock() {
		Logger.i("", "屏幕唤醒打开");
		// 已持有电源锁时不再重复申请
		if (wakeLock == null) {
			// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness; ON_AFTER_RELEASE
			// keeps it lit briefly after release.
			wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE, getLocalClassName());
			wakeLock.acquire();
		}
	}

	/** 释放电源锁 */
	private void releaseWakeLock() {
		Logger.i("", "屏幕唤醒关闭");
		if (wakeLock != null) {
			wakeLock.release();
			// Reset to null so the next acquireWakeLock() creates a fresh lock instead of
			// skipping.
			wakeLock = null;
		}
	}

	@Override
	protected void init() {
		// 注册键盘锁
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// Only obtains the keyguard lock here; nothing in this class disables the keyguard.
		keyManager = km.newKeyguardLock(getLocalClassName());
		// 注册电话监听
		telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phoneCall = new PhoneCallListener();
		phoneCall.setPlugInListenr(plugInListener);
		phoneCall.setPlugOutListenr(plugOutListener);
		// LISTEN_CALL_STATE makes the system deliver call-state changes to phoneCall.
		telManager.listen(phoneCall, PhoneStateListener.LISTEN_CALL_STATE);

		// 初始化时间轴
		if (misSupportTimelist) {
			// Skipped when the time axis is disabled, leaving timelist null, which onDestroy()
			// checks.
			timelist = Timelist.getInstance(mContext);
		}
	}

	@Override
	protected void findViews() {
		// The layout must contain these ids; any that are missing leave the field null.
		backButton = findViewById(R.id.backButton);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		trackSeekbar = (SeekBar) findViewById(R.id.trackSeekbar);
		progressTextView = (TextView) findViewById(R.id.progressTextView);
		previousButton = findViewById(R.id.previousButton);
		playButton = findViewById(R.id.playButton);
		nextButton = findViewById(R.id.nextButton);
		showToolButton = findViewById(R.id.showToolButton);
		speedButton = findViewById(R.id.speedButton);
	}

	/** 网络连接 */
	abstract protected void netConnected();

	/** 网络断开 */
	abstract protected void netDisconnected();

	/** 插入耳机插头 */
	abstract protected void plugInPhone();

	/** 拔出耳机插头 */
	abstract protected void plugOutPhone();

	/** 获取从上一个页面传递的bundle */
	private void getBundle() {
		Bundle bundle = getIntent().getExtras();
		cwID = bundle.getString("cwID");
		cwareID = bundle.getString("cwareID");
		cwareUrl = bundle.getString("cwareUrl");
		cwareName = bundle.getString("cwareName");
		videoIndex = bundle.getInt("index");
		// Unchecked cast; a missing "videos" extra leaves the list null.
		videos = (ArrayList) bundle.getSerializable("videos");
		url = bundle.getString("url");
		Logger.i(TAG, "cwID=" + cwID + " cwareID=" + cwareID + " cwareUrl="
				+ cwareUrl + " videoIndex=" + videoIndex + " url=" + url);
	}
}
