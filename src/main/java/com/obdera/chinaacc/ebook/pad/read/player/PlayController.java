/*
 * Runs a full-screen video player screen. It reads a VideoModel from the launching intent,
 * connects a Player to the surface and to a PlayerListener, and keeps the controls, clock and
 * battery indicator in step with playback. Playback starts from onSurfaceCreated through
 * startPlay, which only uses the network on Wi-Fi; onPrepared restores the saved position from
 * AppSettings, and saveRecord writes it back on pause, errors, completion and exit. A Handler
 * carries delayed UI work keyed by message codes, and the listener, click handlers and lifecycle
 * methods all share it. Slide gestures build up a target in slideStartPosition and slidePosition
 * and become one seek when the touch ends.
 */
package com.obdera.chinaacc.ebook.pad.read.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.baseplayer.BasePlayerActivity;
import com.obdera.baseplayer.listener.PlayerListener;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.config.AppSettings;
import com.obdera.chinaacc.ebook.pad.app.util.LoadingDialog;
import com.obdera.chinaacc.ebook.pad.app.util.ToastMaker;
import com.obdera.chinaacc.ebook.pad.read.player.model.VideoModel;
import com.obdera.chinaacc.ebook.pad.read.player.widget.ExitDialog;
import com.obdera.chinaacc.ebook.pad.read.player.utils.Buffer;
import com.obdera.chinaacc.ebook.pad.read.player.utils.ControlsVisibilityHelper;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.TimeFormatter;
import com.obdera.frame.util.UrlUtil;
import com.obdera.frame.util.ViewPadder;
import com.obdera.frame.widget.ToastHelper;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放控制类
 * 
 */
public class PlayController extends BasePlayerActivity {
	private String tag = "PlayController"; // log tag
	private int savedPlayState = 0;

	protected boolean fullScreen = true;
	private RelativeLayout titleLayout; // 标题
	private LinearLayout controlLayout; // 面板控制
	private LinearLayout toolsLayout; // 上 面板
	private TextView titleText; // 视频title
	private int slideStartPosition = -1; // 滑动开始时的播放位置，-1 表示尚未记录
	private int slidePosition; // 滑动后的目标播放位置
	private TextView fastText, sysTimeText;
	private TextView batteryText; // 电池文字
	private ImageView batteryImage; // 电池
	private BatteryReceiver batteryReceiver; // 控制电池图标
	private LinearLayout videoLayout; // 视频标题
	private Buffer loadingView; // 缓冲动画
	private PlayerListener playerListener;
	private Player player;
	private ControlsVisibilityHelper controlsHelper; // 隐藏
	private VideoModel video;
	private LoadingDialog loadingDialog;
	private int[] volumeRange = { -1, -1 };
	private int[] brightRange = { -1, -1 };
	// 定时器
	Timer timer = new Timer();
	// 退出弹框
	private ExitDialog exitDialog;

	@Override
	protected void initContentView() {
		setContentView(R.layout.player_layout);
	}

	/**
	 * Needs the views from findViews and video from readIntentData to be set first, since it
	 * dereferences titleText, lockImage and video directly.
	 */
	@Override
	protected void initData() {
		this.setListeners();
		this.startClock();
		this.registerBatteryReceiver();
		this.initHandler();
		titleText.setText(video.getTitle());
		this.initViewState();
		// Player callbacks come back here: progress ticks refresh the seek bar, prepared applies
		// speed and the resume point, errors pick a recovery, and buffering changes toggle the
		// animation through the handler.
		this.playerListener = new PlayerListener() {

			@Override
			public boolean onProgress() {
				PlayController.this.updateProgress();
				return false;
			}

			@Override
			public void onPlayRequest() {
				play();
			}

			@Override
			public void onPrepared() {
				Button button = (Button) PlayController.this.speedButton;
				// Maps the inherited speedMode to a button label and a playback rate, e.g. mode 3
				// shows "1.5X" and calls setSpeed(1.5f).
				switch (PlayController.this.speedMode) {
				case 1:// 1.0
					button.setText("1.0X");
					player.setSpeed(1.0f); // 正常速度播放
					break;
				case 2:// 1.2
					button.setText("1.2X");
					player.setSpeed(1.2f);
					break;
				case 3:// 1.5
					button.setText("1.5X");
					player.setSpeed(1.5f);
					break;
				case 4:// 1.8
					button.setText("1.8X");
					player.setSpeed(1.8f);
					break;
				case 5:// 1.3
					button.setText("1.3X");
					break;
				case 6:// 2.0
					button.setText("2.0X");
					player.setSpeed(2.0f);
					break;
				default:
					break;
				}
				dismissLoading(); // 关闭加载框

				// 从上次的播放记录开始
				int position = AppSettings.getInstance().getPlayPosition(video.getId());
				player.setStartPosition(position);
				playButton.setBackgroundResource(R.drawable.pause_button);

				player.getVideoView().invalidate();
			}

			@Override
			public boolean onError(int code) {
				if (code == -1) {
					ToastHelper.showText(context, "播放地址为空");
					dismissLoading();
				} else if (code == -2) {
					// Codes -2 and -3 come from onSurfaceDestroyed and onSurfaceCreated in this
					// class, which use this method as a hook to save the position around surface
					// changes.
					if (player != null && player.isInPlaybackState()) {
						saveRecord();
					}
				} else if (code == -3) {
					if (player != null && player.isInPlaybackState()) {
						saveRecord();
					}
				} else if (code == -4) {
					ToastHelper.showResource(context, R.string.player_error_file);
				} else if (code == -5) {
					ToastHelper.showResource(context, R.string.player_sdcard_notexists);
					// Codes -5 and -6 fall back to streaming video's URL through playFromNetwork,
					// which still requires Wi-Fi.
					playFromNetwork();
				} else if (code == -6) {
					ToastHelper.showResource(context, R.string.player_file_notexists);
					playFromNetwork();
				} else if (code == 4099) {
					dismissLoading();
				} else if (code == 4097) {
					ToastHelper.showResource(getApplicationContext(), R.string.global_no_internet);
					dismissLoading();
				} else if (code == 4099) {
					ToastHelper.showResource(getApplicationContext(), R.string.player_error_connection);
					dismissLoading();
				} else {
					// Any other code still records the position so a later launch can resume.
					saveRecord();
				}
				return false;
			}

			@Override
			public void onCompletion() {
				// Saving comes before stop; when the player reports completed, saveRecord stores
				// 0, so the next launch starts from the beginning.
				saveRecord();
				if (player != null) {
					player.stop();
				}
				finish();
			}

			@Override
			public void onBufferingChanged(int state) {
				// State 0 posts 998 to show the buffering animation; any other state posts 997 to
				// hide it, and the handler from initHandler applies the change.
				if (state == 0) {
					handler.sendEmptyMessage(998);

				} else {
					handler.sendEmptyMessage(997);
				}
			}
		};

		// Binds the title, tools and control layouts so hideControls can hide them together.
		controlsHelper = new ControlsVisibilityHelper();
		controlsHelper.bind(titleLayout, toolsLayout, controlLayout);

		// On API levels below 11 the surface must be push-buffer type for media playback to draw
		// into it.
		if (Build.VERSION.SDK_INT < 11) {
			this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		player = new Player(context, 0, video);
		speedButton.setVisibility(View.GONE); // 倍速播放
		// Shares this Player with the base class through playerControl.
		playerControl = player;
		player.setPlayerListener(playerListener);
	}

	protected void initHandler() {
		// Codes: 997 and 998 hide or show the buffering animation, 131072 auto-hides the controls
		// and the lock icon, and 131076 and 999 hide only the lock icon. hideControls re-arms
		// 131072 while playback is paused or buffering, so the retry repeats every 10 s until
		// video is running.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 997: // 隐藏缓冲动画
					loadingView.setVisibility(View.GONE);
					break;
				case 998: // 显示缓冲动画
					loadingView.setVisibility(View.VISIBLE);
					loadingView.startLoading();
					break;
				case 131072:
					// 定时隐藏控制栏
					hideControls();
					// 同时隐藏锁屏图标
					if (lockImage.getVisibility() == View.VISIBLE) {
						lockImage.setVisibility(View.GONE);
					}
					break;
				case 131076:
					// 隐藏锁屏图标
					if (lockImage != null) {
						lockImage.setVisibility(View.GONE);
					}
					break;
				case 999:
					// 锁屏后隐藏锁屏图标
					lockImage.setVisibility(View.GONE);
					break;
				}
				super.handleMessage(msg);
			}

		};
	}

	/**
	 * Fills the view fields that initData, the listeners and the handler use later, so it must run
	 * before them.
	 */
	@Override
	protected void findViews() {
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceHolder = surfaceView.getHolder();

		paperView = (LinearLayout) findViewById(R.id.paperView);
		seekBar = (SeekBar) findViewById(R.id.trackSeekbar);
		progressText = (TextView) findViewById(R.id.progressTextView);
		this.titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		this.controlLayout = (LinearLayout) findViewById(R.id.controlLayout);

		this.toolsLayout = (LinearLayout) findViewById(R.id.tools_layout);
		this.fastText = (TextView) findViewById(R.id.fast_textview);
		this.loadingView = (Buffer) findViewById(R.id.loadingView2);
		speedButton = findViewById(R.id.speed_btn);
		playButton = findViewById(R.id.playButton);
		previousButton = findViewById(R.id.previousButton);
		nextButton = findViewById(R.id.nextButton);
		backButton = findViewById(R.id.backButton);
		// Grows the back button's touch area by 80 on every side so it is easier to hit.
		ViewPadder.expandTouchArea(backButton, 80, 80, 80, 80);
		showToolView = findViewById(R.id.player_show_tool);
		this.titleText = (TextView) findViewById(R.id.titleTextView);

		this.sysTimeText = (TextView) findViewById(R.id.sysTimeText);
		this.batteryText = (TextView) findViewById(R.id.sysBatteryText);
		this.batteryImage = (ImageView) findViewById(R.id.sysBatteryImageView);

		this.videoLayout = (LinearLayout) findViewById(R.id.video_layout);
		lockImage = (ImageView) findViewById(R.id.imageLock); // 顶部锁屏图标
	}

	protected void setListeners() {
		showToolView.setOnClickListener(this.showToolClickListener); // 上
		lockImage.setOnClickListener(this.lockClickListener); // 锁屏后的解锁
	}

	// 保存播放记录
	private void saveRecord() {
		// Writes only a meaningful resume point. A completed video stores 0 so it restarts next
		// time; otherwise a position of 0 or less returns without writing, so a point saved
		// earlier is kept. Any exception, for example when player is null, is logged and
		// swallowed.
		try {
			int currentposition = 0;
			if (player.isInPlaybackState() || player.isCompleted()) {
				if (!player.isCompleted()) {
					currentposition = player.getCurrentPosition();
					if (currentposition <= 0) {
						return;
					}
				}
				AppSettings.getInstance().savePlayPosition(video.getId(),
						currentposition);
			}
		} catch (Exception e) {
			Logger.info(tag, String.valueOf(e.getMessage()));
		}
	}

	private void initViewState() {
		// Starting in lockMode means any later hide also removes the expand button and the lock
		// icon.
		this.lockMode = true;
		progressText.setTextColor(this.getResources().getColor(R.color.blue));
		showToolView.setVisibility(View.GONE); // 上
		this.videoLayout.setVisibility(View.GONE);
		this.lockImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides only while video is really playing and not buffering. Otherwise it leaves the controls
	 * up and re-arms message 131072 for 10 s later, removing any pending copy first so only one
	 * retry is queued. In lockMode the expand button and the lock icon go too; without it the
	 * expand button appears so the user can bring the controls back.
	 */
	@Override
	public void hideControls() {
		if (controlsVisible == true) {
			if (player.isPlaying() && !player.isBuffering()) {
				if (lockMode) {
					showToolView.setVisibility(View.GONE);
					lockImage.setVisibility(View.GONE);
				} else {
					showToolView.setVisibility(View.VISIBLE);
				}
				controlsVisible = false;
				controlsHelper.hide();
			} else {
				handler.removeMessages(131072);
				handler.sendEmptyMessageDelayed(131072, 10000);
			}
		}
	}

	// 锁屏时隐藏控制栏
	private void hideControlsOnLock() {
		// Unlike hideControls, this hides at once even when paused or buffering, and it still
		// re-arms the 10 s timer in that case.
		if (this.controlsVisible == true) {
			// 未在播放时，稍后再次尝试隐藏
			if (!player.isPlaying() || player.isBuffering()) {
				handler.removeMessages(131072);
				handler.sendEmptyMessageDelayed(131072, 10000);
			}
			if (lockMode) {
				showToolView.setVisibility(View.GONE);
				lockImage.setVisibility(View.GONE);
			} else {
				showToolView.setVisibility(View.VISIBLE);
			}
			controlsVisible = false;
			controlsHelper.hide();
		}

	}

	// 锁屏按钮点击事件
	private View.OnClickListener lockClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignored until the player is in a playback state. Each click toggles the lock, swaps
			// the icon, and shows or hides the controls: hideControls while playing,
			// hideControlsOnLock while paused so the controls disappear anyway.
			if (player.isInPlaybackState()) {
				if (player.isPlaying()) {
					if (isLocked()) {
						ToastMaker.makeText(context, "已解锁", 0).show();
						lockImage.setImageResource(R.drawable.player_lock_selector);
						setLocked(false);
						// 解锁后显示控制栏
						showControls();
					} else {
						ToastMaker.makeText(context, "已锁屏", 0).show();
						lockImage.setImageResource(R.drawable.player_unlock_selector);
						setLocked(true);
						// 锁屏后隐藏控制栏
						hideControls();
						// Message 999 clears the lock icon 3 s after locking.
						handler.sendEmptyMessageDelayed(999, 3000);
					}

				} else {
					if (isLocked()) {
						ToastMaker.makeText(context, "已解锁", 0).show();
						lockImage.setImageResource(R.drawable.player_lock_selector);
						setLocked(false);
						// 解锁后显示控制栏
						showControls();
					} else {
						ToastMaker.makeText(context, "已锁屏", 0).show();
						lockImage.setImageResource(R.drawable.player_unlock_selector);
						setLocked(true);
						// 锁屏后隐藏控制栏
						hideControlsOnLock();
						handler.sendEmptyMessageDelayed(999, 3000);
					}
				}
			}
		};
	};

	private View.OnClickListener noOpClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	// 展开按钮点击事件
	private View.OnClickListener showToolClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			showControls();
		}
	};

	private void exit() {
		// Saves before finishing so the position is taken while the player still holds it;
		// failures are logged, not thrown.
		try {
			saveRecord();
			this.finish();
		} catch (Exception e) {
			Logger.error(tag, e.toString());
		}
	}

	// 更新进度条
	private void updateSeekBar(int time) {

		// 未取得时长时按180秒处理
		int max = player.getDuration();
		// Until the duration is known (0), the bar assumes 180000 ms. A time outside [0, max)
		// leaves the progress untouched; e.g. duration 0 and time 60000 give max 180000 with
		// progress at one third.
		if (max == 0) {
			max = 180 * 1000;
		}
		seekBar.setMax(max);
		if (time >= 0 && time < seekBar.getMax()) {
			seekBar.setProgress(time);
		}
	}

	/**
	 * 开始播放
	 */
	private void play() {

		// 在线播放时需检查网络
		if (player.isOnline()) {
			// Online playback starts only on Wi-Fi; on mobile data or with no connection it shows
			// a toast and leaves the button and player unchanged. Local playback always starts.
			if (NetworkUtil.isConnected(context)) {
				if (NetworkUtil.isWifi(context)) {
					player.start();
					playButton.setBackgroundResource(R.drawable.pause_button);
				} else {
					ToastHelper.showResource(context, R.string.global_please_use_wifi);
				}
			} else {
				ToastHelper.showResource(context, R.string.global_no_internet);
			}

		} else {
			player.start();
			playButton.setBackgroundResource(R.drawable.pause_button);
		}
	}

	private void pause() {
		player.pause();
		// Swaps the button to the play image so it matches the paused state.
		playButton.setBackgroundResource(R.drawable.play_button);
	}

	// 根据滑动距离调整播放进度
	private void seekBySlide(float curValue) {

		// The start is captured once per gesture, on the first slide event, and held until
		// resetSlide, so later events measure from it and offsets do not compound. Example:
		// onProgressSlide passes distanceY/5, so distanceY 25 gives curValue 5, a jump of 5/25 of
		// the duration; a 600000 ms video starting at 100000 targets 220000.
		if (slideStartPosition == -1) {
			slideStartPosition = player.getCurrentPosition();
			if (slideStartPosition < 0) {
				slideStartPosition = 0;
			}
		}

		try {
			player.getDuration();// 获取视频时长
		} catch (OutOfMemoryError afe) {
			afe.printStackTrace();
		}

		// 将滑动距离换算为目标播放位置
		slidePosition = (int) ((curValue / 25) * player.getDuration()) + slideStartPosition;

		// 当移动快进时，已达到最大值时
		if (slidePosition > player.getDuration()) {
			// A target past the end is pinned to the duration, and one below zero to 0.
			slidePosition = player.getDuration();
			// 当移动快退时，已达到0秒时
		} else if (slidePosition < 0) {
			slidePosition = 0;
		}
		// 显示出在移动手指时要变化的时间
		updateSeekBar(slidePosition);
		progressText
				.setText(TimeFormatter.format(slidePosition / 1000) + "/"
						+ TimeFormatter.format(player.getDuration() / 1000));
		progressText.invalidate();

		// fastText shows the target time in colour; Html.fromHtml turns the font tag into styled
		// text.
		this.fastText.setText(Html.fromHtml("<font color='#0E85C5'>"
				+ TimeFormatter.format(slidePosition / 1000) + "</font>/"
				+ TimeFormatter.format(player.getDuration() / 1000)));
		this.fastText.invalidate();
	}

	// 播放控制器执行跳转
	private void seekToSlidePosition() {
		// Commits the target built up by seekBySlide as one seek.
		player.seekTo(slidePosition);
	}

	// 重置滑动状态
	private void resetSlide() {
		// touchState -1 clears the inherited gesture state, and slideStartPosition -1 makes the
		// next gesture capture a new start.
		touchState = -1;
		slideStartPosition = -1;
	}

	// 通用, 更新进度条
	private void updateProgress() {
		// Refreshes only while playing, so a paused screen keeps the last values or those from a
		// seek bar drag.
		if (player.isPlaying()) {
			updateSeekBar(player.getCurrentPosition());
			String current = TimeFormatter.format(player.getCurrentPosition() / 1000);// 获取当前的播放时长
			String total = TimeFormatter.format(player.getDuration() / 1000);// 获取视频时长
			progressText.setText(current + "/" + total);
		}
	}

	/**
	 * Menu shows the controls unless locked. Back, on its first press only (auto-repeat ignored),
	 * is blocked while locked unless the video completed. Otherwise it pauses and shows the exit
	 * dialog, or exits at once if the dialog is already up or nothing is playing, and returns true
	 * so the event is consumed here.
	 */
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		boolean isKeyDown = false;
		Logger.info(tag, "onKeyDown");
		// 就是按的菜单键和返回键
		if (keyCoder == KeyEvent.KEYCODE_MENU) {
			if (isLocked()) {
				ToastMaker.makeText(context, "已锁屏", 0).show();
			} else {
				showControls();
				isKeyDown = super.onKeyDown(keyCoder, event);
			}
		} else if (keyCoder == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// 加上锁屏判断
			if (isLocked() && !player.isCompleted()) {
				ToastMaker.makeText(context, "已锁屏", 0).show();
			} else {
				if (player.isInPlaybackState()) {
					pause();
					if (exitDialog != null && exitDialog.isShowing()) {
						exit();
					} else {
						showExitDialog();
					}
				} else {
					exit();
				}
				return true;
			}
		} else {
			isKeyDown = super.onKeyDown(keyCoder, event);
		}
		return isKeyDown;
	}

	/**
	 * 显示退出弹框
	 */
	public void showExitDialog() {
		Logger.info("", "打开关闭对话");
		// Built lazily; dismissExitDialog nulls it, so each showing after a dismissal builds a new
		// dialog. It is anchored at the bottom centre of fl_player_layout.
		if (exitDialog == null) {
			exitDialog = new ExitDialog(context, exitDialogClickListener);
		}
		if (!exitDialog.isShowing()) {
			View parent = PlayController.this
					.findViewById(R.id.fl_player_layout);

			exitDialog.setAnimationStyle(R.style.popwindow_anim_style);
			exitDialog.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}

	}

	private View.OnClickListener exitDialogClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dismisses first. bt_exit then exits with a saved position, and bt_cancel resumes
			// through play, which applies the Wi-Fi rule again for online video.
			dismissExitDialog();

			switch (v.getId()) {
			case R.id.bt_exit:
				exit();
				break;

			case R.id.bt_cancel:
				play();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * 关闭dialog框
	 */
	private void dismissExitDialog() {
		if (exitDialog != null && exitDialog.isShowing()) {
			exitDialog.dismiss();
			exitDialog = null;
		}
	}

	@Override
	protected void onPlayerStart() {

		// onStart calls this; with a player in playback state it resumes and hides the controls.
		if (player.isInPlaybackState()) {
			play();
			hideControls();
		}
	}

	@Override
	protected void onPlayerStop() {
		if (player.isInPlaybackState()) {
			pause();
			showControls();
		}
	}

	@Override
	protected void onPlayerResume() {
		// Only online playback is resumed or paused by these hooks.
		if (player != null && player.isOnline()) {
			this.play();
		}
	}

	@Override
	protected void onPlayerPause() {
		if (player != null && player.isOnline()) {
			this.pause();
		}
	}

	// =================================================
	// 自定义方法
	// =================================================
	// 每秒刷新系统时间
	private void startClock() {
		// Ticks every second on the Timer thread, and the text update is posted to sysTimeText so
		// it runs on the UI thread. Minutes below 10 get a leading zero, e.g. 9:05; hours are not
		// padded.
		final Calendar calendar = Calendar.getInstance();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				long time = System.currentTimeMillis();
				calendar.setTimeInMillis(time);
				sysTimeText.post(new Runnable() {
					@Override
					public void run() {
						if (calendar.get(Calendar.MINUTE) < 10) {
							sysTimeText.setText(calendar.get(Calendar.HOUR_OF_DAY)
									+ ":0" + calendar.get(Calendar.MINUTE));
						} else {
							sysTimeText.setText(calendar.get(Calendar.HOUR_OF_DAY)
									+ ":" + calendar.get(Calendar.MINUTE));
						}
					}
				});
			}
		}, 0, 1000);
	}

	/**
	 * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level at
	 * once. onDestroy unregisters the receiver.
	 */
	private void registerBatteryReceiver() {
		// 注册广播
		batteryReceiver = new PlayController.BatteryReceiver();
		IntentFilter batteryFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryReceiver, batteryFilter);
	}

	// 取消广播
	private void unregisterBatteryReceiver() {
		unregisterReceiver(batteryReceiver);
	}

	/**
	 * 接收电量变化广播
	 * 
	 */
	class BatteryReceiver extends BroadcastReceiver { // 得到电池状态：如当前电量，总电量
		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra("level", -1);
			int scale = intent.getIntExtra("scale", -1);
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			// 剩余电量
			int percent = -1;
			// percent stays -1 when an extra is missing or scale is 0, which avoids dividing by
			// zero. E.g. level 37 at scale 100 gives 37 (the 30–40 icon), and level 150 at scale
			// 200 gives 75 (the 70 icon).
			if (level >= 0 && scale > 0) {
				percent = (level * 100) / scale;
			}
			switch (status) {
			case BatteryManager.BATTERY_STATUS_CHARGING:
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			case BatteryManager.BATTERY_STATUS_FULL:
				// An icon is chosen only for these four statuses; a percent of 0 or -1 matches no
				// band and keeps the previous icon.
				if (percent > 0 && percent <= 10) {
					batteryImage.setBackgroundResource(R.drawable.icon_electricity10);
				} else if (10 < percent && percent <= 20) {
					batteryImage.setBackgroundResource(R.drawable.icon_electricity20);
				} else if (20 < percent && percent <= 30) {
					batteryImage.setBackgroundResource(R.drawable.icon_electricity30);
				} else if (30 < percent && percent <= 40) {
					batteryImage.setBackgroundResource(R.drawable.icon_electricity40);
				} else if (40 < percent && percent <= 50) {
					batteryImage.setBackgroundResource(R.drawable.icon_electricity50);
				} else if (50 < percent && percent <= 60) {
					batteryImage.setBackgroundResource(R.drawable.icon_electricity60);
				} else if (60 < percent && percent <= 75) {
					batteryImage.setBackgroundResource(R.drawable.icon_electricity70);
				} else if (75 < percent && percent <= 85) {
					batteryImage.setBackgroundResource(R.drawable.icon_electricity80);
				} else if (85 < percent && percent <= 99) {
					batteryImage.setBackgroundResource(R.drawable.icon_electricity90);
				} else if (percent == 100) {
					batteryImage.setBackgroundResource(R.drawable.icon_electricity100);
				}
				break;
			}
			batteryText.setText(percent + "%");
		}
	}

	@Override
	protected void readIntentData() {
		// The launching intent must carry a VideoModel under "video", since initData and startPlay
		// dereference it.
		video = (VideoModel) getIntent().getSerializableExtra("video");
	}

	@Override
	protected void onPreviousClick() {

	}

	@Override
	protected void onNextClick() {

	}

	@Override
	protected void onSpeedClick() {

	}

	@Override
	protected void onVolumeSlide(int delta_x, int delta_y) {

	}

	@Override
	protected void onBrightnessSlide(int deltaX, int deltaY) {

	}

	/**
	 * 点击播放按钮：播放或暂停
	 */
	@Override
	protected void onPlayClick() {

		// The 10 s auto-hide is armed only when starting playback, not when pausing, so the
		// controls stay up while paused.
		if (player.isInPlaybackState()) {
			if (player.isPlaying()) {
				pause();
			} else {
				play();
				handler.sendEmptyMessageDelayed(131072, 10000);
			}
		}

	}

	/**
	 * Fallback from onError when the local file is missing. It streams video's URL only on Wi-Fi;
	 * otherwise it shows a toast and closes the loading dialog that startPlay opened.
	 */
	protected void playFromNetwork() {
		if (!NetworkUtil.isConnected(context)) {
			ToastHelper.showResource(getApplicationContext(), R.string.global_no_internet);
			dismissLoading();
		} else {
			if (!NetworkUtil.isWifi(context)) {
				ToastHelper.showResource(getApplicationContext(),
						R.string.global_open_only_wifi);
				dismissLoading();
			} else {
				player.play(video.getUrl());
			}
		}
	}

	public void showLoading(int resId) {
		// The dialog is built once with the first resId, and later calls reuse it whatever resId
		// they pass. It is not shown while the activity is finishing.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, resId);
		}
		if (!isFinishing() && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	@Override
	public void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	protected boolean startPlay() {
		boolean started = false;
		// Opens the loading dialog; onPrepared or an error path closes it later. With a connection
		// the URL must be non-empty and Wi-Fi must be on. With no connection the URL goes to
		// player.play unchecked. Returns whether play was called.
		showLoading(R.string.player_load_rtsp);
		boolean network = false;
		if (NetworkUtil.isConnected(context)) {
			network = true;
			if (!UrlUtil.isNotEmpty(video.getUrl())) {
				ToastHelper.showText(getApplicationContext(), "播放地址为空");
				dismissLoading();
				return started;
			}
		}

		if (network) {
			if (!NetworkUtil.isWifi(context)) {
				ToastHelper.showResource(getApplicationContext(),
						R.string.global_open_only_wifi);
				dismissLoading();
			} else {
				player.play(video.getUrl());
				started = true;
			}
		} else {
			player.play(video.getUrl());
			started = true;
		}
		return started;
	}

	@Override
	protected void onBackClick() {
		// Pauses first so nothing plays behind the exit dialog.
		pause();
		showExitDialog();
	}

	@Override
	protected void onSeekBarStartTracking(SeekBar seek) {

	}

	@Override
	protected void onTouchEnd(BasePlayerActivity.TouchMode mTouchMode) {
		if (mTouchMode == BasePlayerActivity.TouchMode.VolumeTouch) {
			String volumeText = volumeRange[0] + "-" + volumeRange[1];
		} else if (mTouchMode == BasePlayerActivity.TouchMode.BrightTouch) {
			String brightText = brightRange[0] + "-" + brightRange[1];
		}
		// A positive target means a slide happened, so it is committed once and zeroed; resetSlide
		// then prepares the next gesture.
		if (slidePosition > 0) {
			seekToSlidePosition();
			slidePosition = 0;
		}
		resetSlide();
	}

	@Override
	protected void onProgressSlide(float distanceY) {
		// Together with seekBySlide's divide by 25, a slide moves distanceY/125 of the duration,
		// e.g. distanceY 125 spans the whole video.
		seekBySlide(distanceY / 5);
	}

	@Override
	protected void onSeekBarStopTracking(SeekBar metho) {
		// Seeks only when the user releases the bar, and only in a playback state.
		if (player.isInPlaybackState()) {
			player.seekTo(metho.getProgress());
		}
	}

	@Override
	protected void onSeekBarProgressChanged(SeekBar seek, int progress, boolean fromUser) {
		// Updates the time text during a drag; any exception is ignored.
		try {
			progressText
					.setText(TimeFormatter.format(progress / 1000) + "/"
							+ TimeFormatter.format(player.getDuration() / 1000));
			progressText.invalidate();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onSurfaceDestroyed(SurfaceHolder holder) {
		Logger.info(tag, "surfaceDestroyed..........");
		// Raises -2 through this class's own listener so onError saves the position while the
		// player is still in playback state; saving must come before stop.
		if (playerListener != null) {
			playerListener.onError(-2);
		}
		if (player != null) {
			player.stop();
		}
	}

	@Override
	protected void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width,
			int height) {

	}

	@Override
	protected void onSurfaceCreated(SurfaceHolder holder) {
		// The player gets the surface before startPlay calls play; -3 saves the position if video
		// was already playing.
		this.surfaceHolder = holder;
		player.setSurfaceView(this.surfaceView);
		player.setSurfaceHolder(surfaceHolder);
		Logger.info(tag, "surfaceCreated............");

		if (playerListener != null) {
			playerListener.onError(-3);
		}
		startPlay();
	}

	// =================================================
	// ANDROID系统级方法
	// =================================================
	@Override
	protected void onStart() {
		Logger.info(tag, "onStart");
		// Resumes through onPlayerStart before the base class's onStart runs.
		this.onPlayerStart();
		super.onStart();
	}

	@Override
	protected void onResume() {
		Logger.info(tag, "onResume");

		// 未锁屏时显示控制栏
		if (!isLocked()) {
			showControls();
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		Logger.info(tag, "onPause");
		// 保存播放记录并暂停
		if (player.isInPlaybackState()) {
			this.saveRecord();
			this.pause();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		Logger.info(tag, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Logger.info(tag, "onDestroy");
		// Releases the player, unregisters the battery receiver and cancels the clock Timer so its
		// tick stops posting updates.
		player.release();
		super.onDestroy();
		unregisterBatteryReceiver();
		timer.cancel();
	}

}
