/*
 * Base Activity for a video player screen. Subclasses supply the layout, the views, the player and
 * every button, seek and surface handler. The base wires those views to listeners, turns swipes on
 * the surface into seek, brightness and volume changes, and hides the control panels
 * automatically. onCreate runs its steps in a fixed order (layout, views, player, data, then
 * listeners), so initViews must fill the view fields before initControlListeners checks them for
 * null. A Handler on the creating thread carries the delayed hide messages and shares the
 * controlsShown and gesture flags with the touch listener; broadcasts and the wake lock are tied
 * to the activity lifecycle.
 */
package com.obdera.baseplayer;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.baseplayer.controls.ControlsView;
import com.obdera.baseplayer.listener.ConnectNetReceiver;
import com.obdera.baseplayer.listener.HeadPhonePlugReceiver;
import com.obdera.baseplayer.listener.HeadsetStateListener;
import com.obdera.baseplayer.listener.NetStateListener;
import com.obdera.baseplayer.listener.OrientationHelper;
import com.obdera.baseplayer.listener.PlaybackListener;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigReader;
import com.obdera.frame.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public abstract class BasePlayerActivity extends Activity implements SurfaceHolder.Callback {

	/**
	 * 手势时的类型
	 */
	public static enum TouchMode {
		/**
		 * Gesture the current touch sequence resolved to: None until a move passes the 20-pixel
		 * threshold, and reported to onTouchModeChanged on finger up.
		 */
		None(0), VolumeTouch(1), BrightTouch(2), SpeedTouch(3);
		
		private int value;
		
		private TouchMode(int value) {
			this.value = value;
		}
	}
	
	protected boolean allowSeek = true;
	protected boolean controlsShown = true;
	/**
	 * horizontalGesture and verticalGesture lock a touch sequence into one axis: once a move sets
	 * one, the other axis is ignored until finger up clears both.
	 */
	protected boolean horizontalGesture = false;
	protected boolean verticalGesture = false;
	/**
	 * Stream volume captured at the first volume move of a gesture; -1 means not yet captured, and
	 * ACTION_DOWN resets it to -1.
	 */
	protected int startVolume = -1;
	protected float brightness = -1;// 当前亮度值
	/**
	 * Whether the system brightness mode was automatic when the activity was created;
	 * adjustBrightness switches it to manual and onDestroy switches it back only when this is
	 * true.
	 */
	protected boolean autoBrightness = false;
	protected float touchStartX = 0;
	protected float touchStartY = 0;
	/**
	 * Each enabled flag turns off one gesture's effect only: a disabled gesture still claims its
	 * axis for the rest of the touch sequence but changes nothing.
	 */
	protected boolean volumeEnabled = true;
	protected boolean brightnessEnabled = true;
	protected boolean speedEnabled = true;
	protected boolean autoHide = true;
	protected boolean gestureEnabled = true;
	protected int playbackSpeed = 1;
	
	/**
	 * While locked, the touch listener ignores gestures, and a finger up only shows or hides
	 * overlayImage.
	 */
	protected boolean locked = false;
	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	private TouchMode touchMode;
	private String tag = "BasePlayerActivity";
	private PlaybackListener playbackListener;
	protected PowerManager.WakeLock wakeLock;
	protected KeyguardManager.KeyguardLock keyguardLock;
	protected TelephonyManager telephonyManager;
	protected Activity activity;
	protected View fullscreenButton;
	
	protected View playButton;
	protected ViewGroup containerView;
	protected SurfaceView surfaceView;
	protected View backButton;
	protected View prevButton;
	protected View nextButton;
	protected LinearLayout topPanel;
	protected LinearLayout bottomPanel;
	protected LinearLayout sidePanel;
	protected SeekBar seekBar;
	protected TextView infoText;
	protected HeadPhonePlugReceiver headsetReceiver;
	protected ConnectNetReceiver netReceiver;
	protected Properties configProperties;
	protected AudioManager audioManager;
	/**
	 * Filled lazily with the music stream maximum on the first volume gesture, together with
	 * audioManager.
	 */
	protected int maxVolume;
	ContentResolver contentResolver;
	protected VideoPlayer player;
	OrientationHelper orientationHelper;
	protected Dialog dialog;
	protected ControlsView controlsView;
	protected ImageView overlayImage;
	protected View panelView;
	protected boolean finishing = false;
	protected SurfaceHolder surfaceHolder;
	/**
	 * Forwards connectivity changes from netReceiver to the abstract network hooks; attached in
	 * registerNetReceiver.
	 */
	private NetStateListener netListener = new NetStateListener() {

		public void onConnected() {
			onNetworkConnected();
		}

		public void onDisconnected() {
			onNetworkDisconnected();
		}
	};

	/**
	 * Forwards headset plug changes from headsetReceiver to the abstract headset hooks; attached
	 * in registerHeadsetReceiver.
	 */
	private HeadsetStateListener headsetListener = new HeadsetStateListener() {

		public void onPlugged() {
			onHeadsetPlugged();
		}

		public void onUnplugged() {
			onHeadsetUnplugged();
		}
	};

	/**
	 * Each callback requests its landscape orientation only when it differs from the current
	 * request, so repeated callbacks do not re-request the same one.
	 */
	OrientationHelper.OrientationCallback orientationCallback = new OrientationHelper.OrientationCallback() {

		public void onReverseLandscape() {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				File file = new File("");
				try {
					file.getCanonicalPath();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}

		public void onLandscape() {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	};
	
	/**
	 * Always returns true, so the surface consumes the whole touch sequence; the display size is
	 * read on every event, so the thresholds follow the current orientation.
	 */
	public View.OnTouchListener touchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			Display display = activity.getWindowManager().getDefaultDisplay();
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();
			if(!isLocked()){				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchStartX = event.getX();
					touchStartY = event.getY();
					// Each press starts a fresh gesture: the mode is cleared and the volume
					// baseline is forced to be read again.
					touchMode = TouchMode.None;
					startVolume = -1;
					break;
				case MotionEvent.ACTION_UP:
					// A release within 5 pixels of the press on both axes counts as a tap and
					// toggles the controls; onTouchModeChanged still runs afterwards, with None
					// for a plain tap.
					if (Math.abs(touchStartX - event.getX()) < 5
							&& Math.abs(touchStartY - event.getY()) < 5) {
							horizontalGesture = false;
							toggleControls();
					}
					onTouchModeChanged(touchMode);
					horizontalGesture = false;
					verticalGesture = false;
					break;
				case MotionEvent.ACTION_MOVE:
					float offsetX = event.getX() - touchStartX;
					// The Y offset is start minus current, so an upward swipe is positive and
					// raises brightness or volume.
					float offsetY = touchStartY - event.getY();
	
					// The larger offset picks the axis, and equal offsets change nothing; offsets
					// are always totals since the press, not per-event deltas.
					float absX = Math.abs(offsetX);
					float absY = Math.abs(offsetY);
					// X轴移动大于Y轴移动时认为是水平滚动
					if (absX > absY) {
						// 屏幕下1/3不能左右拖动
						if (Math.abs(touchStartY) < (double) screenHeight * 2 / 3
								&& !verticalGesture && absX > 20) {
							// Horizontal seeking needs the press to start in the upper two thirds
							// of the screen and more than 20 pixels of travel. For example, on a
							// 1080-pixel-high screen the press must start above y = 720. A
							// 540-pixel swipe on a 1080-wide screen passes 0.5 to seekByGesture.
							horizontalGesture = true;
							if (speedEnabled) {
								
								touchMode = TouchMode.SpeedTouch;
								seekByGesture(offsetX / screenWidth);
							}
						}
					} else if (absX < absY) {
						// Vertical swipes on the left half of the screen adjust brightness and on
						// the right half adjust volume, each with the total offset as a fraction
						// of the screen height.
						if (!horizontalGesture && absY > 20) {
							verticalGesture = true;
							if (touchStartX < screenWidth / 2) {
								if (brightnessEnabled) {
									touchMode = TouchMode.BrightTouch;
									adjustBrightness(offsetY / screenHeight);
								}
							} else {
								if (volumeEnabled) {
									touchMode = TouchMode.VolumeTouch;
									adjustVolume(offsetY / screenHeight);
								}
							}
						}
					}
					break;
				default:
					break;
				}
			}else{ // 点击图片显示或隐藏
				// When the overlay is shown, message 131076 is scheduled to hide it after 10
				// seconds. Any earlier message is removed first, so at most one is pending, and
				// hiding by tap cancels it.
				if(isLocked() && event.getAction() == MotionEvent.ACTION_UP ){
					if(overlayImage.getVisibility() == View.VISIBLE){
						overlayImage.setVisibility(View.GONE);
						handler.removeMessages(131076);
					}else{
						overlayImage.setVisibility(View.VISIBLE);
						handler.removeMessages(131076);
						handler.sendEmptyMessageDelayed(131076, 10000L);
					}
				}
			}
			return true;
		}
	};
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the activity. Message 131072 hides the controls and 131076 hides the lock
	 * overlay.
	 */
	protected Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 隐藏控制条
			case 131072:
				hideControls();
				break;
			// 隐藏锁屏图片
			case 131076:
				overlayImage.setVisibility(View.GONE);
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		};
	};
	
	/**
	 * @desc 解除网络广播
	 */
	private void unregisterNetReceiver(){
		unregisterReceiver(netReceiver);
	}
	
	/**
	 * 解除耳机监听的广播
	 */
	private void unregisterHeadsetReceiver() {
		// Clears the listener after unregistering, so the receiver no longer holds this activity's
		// headset listener.
		unregisterReceiver(headsetReceiver);
		headsetReceiver.setListener(null);
		
	}
	/**
	 * @desc 注册耳机接入监听的广播
	 */
	protected void registerHeadsetReceiver() {
		// Creates a new receiver on each call, registers it for headset plug broadcasts, then
		// attaches the listener that forwards to onHeadsetPlugged and onHeadsetUnplugged.
		headsetReceiver = new HeadPhonePlugReceiver();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("android.intent.action.HEADSET_PLUG");
		registerReceiver(headsetReceiver, filter1);
		headsetReceiver.setListener(headsetListener);
		
	}
	
	/**
	 * @desc 注册网络监听的广播
	 */
	protected void registerNetReceiver(){
		// Same pattern for connectivity-change broadcasts; unregisterNetReceiver in onDestroy
		// undoes it.
		netReceiver = new ConnectNetReceiver();
		IntentFilter netFilter = new IntentFilter();
		netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netReceiver,netFilter);
		netReceiver.setListener(netListener);
	}

	protected abstract void setContentLayout();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(tag, "onCreate");
		this.activity = this;

		// The layout must be set before initViews so subclasses can look up their views.
		setContentLayout();

		// Registration with the application's activity manager is best effort: any exception,
		// including a cast failure for another Application type, is only logged.
		try {
			((BaseApplication) getApplication()).getActivityManager().addActivity(this);
		} catch (Exception e) {
			Logger.e(tag, String.valueOf(e.getMessage()));
		}
		// 读配置文件
		configProperties = ConfigReader.getInstance().getProperties();
		initViews();
		initPlayer();
		initData();
		// Must follow initViews, because it only wires the view fields that are non-null at this
		// point.
		initControlListeners();
		// 注册耳机监听的广播
		registerHeadsetReceiver();
		// 注册网络监听的广播
		registerNetReceiver();
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		//自动亮度的设置
		contentResolver = activity.getContentResolver();
		// Captured once here; it decides whether onDestroy restores automatic brightness.
		autoBrightness = isAutoBrightnessOn(contentResolver);
	}

	protected abstract void initViews();

	protected abstract void initPlayer();

	protected abstract void initData();

	/**
	 * Each handler is attached only when its view exists, so subclasses may leave any control out.
	 * The surface gets the gesture listener and this activity as its SurfaceHolder callback. A
	 * ControlsView is created when at least one panel exists.
	 */
	protected void initControlListeners() {
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackClicked();
				}
			});
		}
		if (nextButton != null) {
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onNextClicked();
				}
			});
		}
		if (prevButton != null) {
			prevButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPrevClicked();
				}
			});
		}
		if (seekBar != null) {
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					onSeekStopped(seekBar);

				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					onSeekStarted(seekBar);

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					onSeekProgress(seekBar, progress, fromUser);

				}
			});
		}
		if (playButton != null) {
			playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPlayClicked();
				}
			});
		}
		if (fullscreenButton != null) {
			fullscreenButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onFullscreenClicked();
				}
			});
		}
		if (surfaceView != null) {
			surfaceHolder = surfaceView.getHolder();
			surfaceView.setOnTouchListener(touchListener);
			surfaceHolder.addCallback(this);
		}
		
		if(topPanel != null || bottomPanel != null || sidePanel != null ){
			controlsView = new ControlsView();
			controlsView.setPanels(topPanel, bottomPanel, sidePanel);
		}
	}

	protected abstract void onBackClicked();

	protected abstract void onNextClicked();

	protected abstract void onPrevClicked();

	protected abstract void onPlayClicked();

	protected abstract void onFullscreenClicked();

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.i(tag, newConfig.toString());
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.i(tag, "onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with releaseWakeLock in onPause, so the screen is held bright only while the
		// activity is in the foreground.
		acquireWakeLock();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dialogs are closed on pause as well as on destroy.
		dismissDialog();
		releaseWakeLock();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	protected abstract void handleSurfaceChanged(SurfaceHolder holder,
			int format, int width, int height);

	/**
	 * The three SurfaceHolder callbacks only log and delegate to the subclass handlers.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Logger.i(tag, "surfaceChanged..........");
		handleSurfaceChanged(holder, format, width, height);
	}

	/**
	 * 被子类重写
	 */
	protected abstract void handleSurfaceCreated(SurfaceHolder holder);
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.i(tag, "surfaceCreated..........");
		handleSurfaceCreated(holder);
	}

	protected abstract void handleSurfaceDestroyed(SurfaceHolder holder);
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.i(tag, "surfaceDestroyed..........");
		handleSurfaceDestroyed(holder);
	}

	/**
	 * @desc 打开电源锁保持屏幕常亮
	 */
	private void acquireWakeLock() {
		Logger.i("", "屏幕唤醒打开");
		// An earlier lock is released before a new one is created, so repeated resumes do not
		// stack acquired locks.
		if (wakeLock != null) {
			wakeLock.release();
		}
		// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness, and ON_AFTER_RELEASE
		// keeps it on briefly after release. The local class name serves as the lock tag.
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
							PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE, getLocalClassName());
		wakeLock.acquire();
	}

	/**
	 * @desc 释放电源锁
	 */
	private void releaseWakeLock() {
		Logger.i("", "屏幕唤醒关闭");
		// Nulling the field makes a second call, as from onDestroy after onPause, do nothing.
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Teardown undoes onCreate: it unregisters both receivers, releases the wake lock and
		// dialog, restores automatic brightness if it was on at creation, and releases and drops
		// the player.
		unregisterHeadsetReceiver();
		unregisterNetReceiver();
		releaseWakeLock();
		dismissDialog();
		telephonyManager = null;
		keyguardLock = null;
		headsetReceiver = null;
		if (autoBrightness) {
			enableAutoBrightness(activity);
		}
		if(playbackListener != null){
			playbackListener.setCallback(null);
			playbackListener = null;
		}
		
		if(orientationHelper != null){
			orientationHelper.disable();
		}
		
		if(player != null){
			player.release();
			player = null;
		}
	}

	protected void dismissDialog() {
		if (dialog != null) {

			dialog.dismiss();
			dialog.cancel();
		}
	}
	
	/**
	 * 切换控制按钮的显示和隐藏
	 */
	protected void toggleControls() {
		// 显示控制条
		if (!controlsShown) {
			// Showing the controls restarts the 10-second auto-hide timer, removing any pending
			// 131072 message first so only one stays queued. Hiding cancels the timer and calls
			// hideControls, which may refuse.
			controlsShown = true;
			if(controlsView != null){
				controlsView.show();
			}
			handler.removeMessages(131072);
			handler.sendEmptyMessageDelayed(131072,
					10000L);
		}
		// 隐藏控制条
		else {
			handler.removeMessages(131072);
			hideControls();
		}
	}

	/**
	 * 隐藏控制按钮
	 */
	protected void hideControls() {
		// Controls hide only while the player is playing and has not completed; otherwise the hide
		// is retried in 10 seconds, so paused or finished playback keeps them visible. Nothing
		// happens when they are already hidden or there is no player.
		if (controlsShown && player != null) {
			// 正在播放且没有完成播放时隐藏，否则稍后再试
			if (player.isPlaying() && !player.isCompleted()) {
					if (autoHide) {
					}
				controlsShown = false;
				if(controlsView != null){
					controlsView.hide();
				}
			} else {
				handler.removeMessages(131072);
				handler.sendEmptyMessageDelayed(131072,
						10000L);
			}
		}
	}
	protected abstract void onSeekStopped(SeekBar seekBar);
	protected abstract void onSeekProgress(SeekBar seekBar, int progress,
			boolean fromUser);
	/**
	 * @param scrollValue
	 *            快进或快退的百分比 快进是正数 快退是负数
	 */
	protected abstract void seekByGesture(float scrollValue) ;
	protected abstract void onSeekStarted(SeekBar seekBar) ;
	protected abstract void onTouchModeChanged(TouchMode touchMode); 
	
	
	/**
	 * @desc 调整音量
	 * @param scrollValue 手指移动距离占屏幕高度的比例
	 */
	public void adjustVolume(float scrollValue) {
		// The audio service and the music stream maximum are fetched on first use and then cached.
		if (audioManager == null) {
			audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}

		// Reading the baseline once per gesture applies the total swipe to the volume at the start
		// of the swipe, instead of compounding it on every move event.
		if (startVolume == -1) {
			startVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (startVolume < 0) {
				startVolume = 0;
			}
		}
		// The height fraction maps to the same fraction of the volume range, truncated toward zero
		// and clamped to 0..maxVolume. With maxVolume 15 and start 5, scroll 0.4 gives 6 + 5 = 11,
		// and scroll -0.5 gives -7 + 5 = -2, clamped to 0.
		int newVolume = (int) (maxVolume * scrollValue) + startVolume;
		if (newVolume > maxVolume) {
			newVolume = maxVolume;
		} else if (newVolume < 0) {
			newVolume = 0;
		}
		// A flags value of 0 shows no system volume UI; updateVolumeUi lets the subclass show its
		// own.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
		updateVolumeUi(newVolume, maxVolume);
	}
	
	/**
	 * @desc 更新手势调整后的音量
	 * @param volume 
	 * @param maxVolume
	 */
	protected abstract void updateVolumeUi(int volume,int maxVolume);

	/**
	 * @desc 更新手势调整后的亮度
	 * @param brightness
	 * @param maxBrightness
	 */
	protected abstract void updateBrightnessUi(int brightness,int maxBrightness);
	
	/**
	 * @desc 调整亮度
	 * @param scrollValue 手指移动距离占屏幕高度的比例
	 */
	public void adjustBrightness(float scrollValue) {
		/*
		 * 关闭自动亮度调节
		 */
		if (autoBrightness && isAutoBrightnessOn(contentResolver)) {
			// The system mode is switched to manual only when it was automatic at creation and
			// still is.
			enableManualBrightness(activity);
		}
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		try {
			// Reads the system brightness (0..255, 200 if unset) on every move. The window value
			// is therefore the system value plus the total swipe fraction, not an accumulation
			// across move events.
			brightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 200);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("slide", "percent is " + scrollValue + "____" + brightness);
		// For example, system 128 and scroll 0.25 give 128/255 + 0.25 ≈ 0.752. The result is
		// clamped to 0.005..1, so the window never goes fully dark. Only this window's brightness
		// changes here.
		lp.screenBrightness = (float) brightness / 255 + scrollValue;
		if (lp.screenBrightness > 1) {
			lp.screenBrightness = 1;
		}
		if (lp.screenBrightness < 0.005f) {
			lp.screenBrightness = 0.005f;
		}
		getWindow().setAttributes(lp);
		// 调整进度
		int slideBrightness = (int) (15f * lp.screenBrightness);
		updateBrightnessUi(slideBrightness, 15);
	}
	
	/* 自动亮度的关闭 */
	public static void enableManualBrightness(Activity activity){
		// Writes the device-wide brightness mode through Settings.System, so the change outlasts
		// this activity until enableAutoBrightness writes it back.
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}
	
	/* 自动亮度的打开 */
	public static void enableAutoBrightness(Activity activity){
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}
	/**
	 * Returns false when the mode setting does not exist, instead of throwing.
	 */
	public static boolean isAutoBrightnessOn(ContentResolver contentResolver){
		boolean isAutoBrightness = false;
		try {
			isAutoBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
			isAutoBrightness = false;
		}
		return isAutoBrightness;
	}
	
	/**
	 * @desc 耳机接入的执行方法
	 */
	protected abstract void onHeadsetPlugged();

	/**
	 * @desc 耳机拔出的执行方法
	 */
	protected abstract void onHeadsetUnplugged();

	/**
	 * @desc 网络连接的执行方法
	 */
	protected abstract void onNetworkConnected();
	
	/**
	 * @desc 网络断开的执行方法
	 */
	protected abstract void onNetworkDisconnected();

}
