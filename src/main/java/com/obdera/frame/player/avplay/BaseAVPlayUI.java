/*
 * Drives an audio/video player from the UI and leaves the media engine to subclasses, which supply
 * the abstract prepare, start, stop, seek and reset methods. Each load method resets the subclass,
 * starts a one-second timer and inits the player. It then prepares a local file when the path
 * exists, or else an online address that a Volley request first turns into a chain URL. The timer
 * thread posts update messages to a main-thread handler, and a touch listener turns horizontal
 * drags into seek callbacks and vertical drags into stream volume changes. release() cancels the
 * tagged requests, the dialog and the timer, and drops the context and listeners.
 */
package com.obdera.frame.player.avplay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyErrorHelper;
import com.obdera.R;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.IRelease;
import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.cwarepackage.download.CwareFileDownloader;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.listener.IShowToolbarListener;
import com.obdera.frame.player.request.GetIPRequest;
import com.obdera.frame.player.request.GetIPsRequest;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.KeyUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.PhoneUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyDialog;

import java.io.File;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 音视频播放基类
 * 
 */
public abstract class BaseAVPlayUI implements IRelease {

	private static final String TAG = "BaseAVPlayUI";
	/**
	 * Handler message codes: LoadTask sends PLAYER_UPDATE, and reDownloadEncryptFile sends
	 * REDOWNLOAD_ENCRYPT_FILE after a successful download.
	 */
	private static final int PLAYER_UPDATE = 4096;
	private static final int REDOWNLOAD_ENCRYPT_FILE = 4097;
	private static final int PLAYER_HIDE_TOOLBAR = 131072;
	// 上下文
	protected Activity context;
	//计时器
	protected Timer timer;
	/**
	 * At most one task is scheduled through initTimeLoader, because it skips scheduling while this
	 * is non-null and stopTimerLoader sets it back to null.
	 */
	protected TimerTask loadTask;
	/**
	 * onVolumeSlide reads mAudioManager and mMaxVolume, and neither is assigned in this class, so
	 * a subclass must set them before any vertical drag.
	 */
	protected AudioManager mAudioManager;
	protected int mMaxVolume;

	protected boolean isOnline = false;
	protected boolean isComplete = false;
	//是否在滑动
	protected boolean isSeeking = false;
	protected boolean isPlaying = false;
	/**
	 * isVolume and isSeekBar lock a gesture to one direction: whichever is set first once the drag
	 * passes 20 pixels blocks the other until ACTION_UP clears both.
	 */
	protected boolean isVolume = false;
	protected boolean isSeekBar = false;
	//是否准备播放
	protected boolean isReady = false;
	protected boolean isSwitchVideo = false;
	protected int duration = 0;
	protected int position = 0;
	/**
	 * -1 means the stream volume has not yet been read during the current gesture.
	 */
	protected int mVolume = -1;
	/**
	 * After GetIPRequest answers, this is replaced by the built chain URL, which reStart,
	 * requestIP and the re-download then use.
	 */
	protected String fullUrl = "";
	/**
	 * Taken from the first field of the chain response, and cleared by requestIP after one use.
	 */
	private String ip;
	/**
	 * Position in the '#'-separated IP list; each playNextIP call moves it forward, and nothing in
	 * this class resets it.
	 */
	protected int ipIndex = 0;
	/**
	 * Coordinates of the last ACTION_DOWN, which every move and up event is measured against.
	 */
	protected float x = 0;
	protected float y = 0;
	protected Properties property = BaseConfig.getInstance().getConfig();

	protected View playButton = null;
	// 播放地址
	protected String path;
	// SurfaceView
	protected SurfaceView surfaceView;
	protected SurfaceHolder surfaceHolder;
	protected IShowToolbarListener showToolbarListener;
	protected Dialog progressDialog;
	protected OnCompletionNextListener onCompletionNextListener;
	protected OnPreparedListener onPreparedListener;
	protected OnErrorListener onErrorListener;
	protected OnUpdateListener updateListener;
	protected PlayerSpeedListener playerSpeedListener;

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public boolean isComplete() {
		return isComplete;
	}

	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}

	public boolean isSeeking() {
		return isSeeking;
	}

	public void setSeeking(boolean isSeeking) {
		this.isSeeking = isSeeking;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public boolean isReady() {
		return isReady;
	}

	public void setReady(boolean isReady) {
		this.isReady = isReady;
	}

	public SurfaceView getSurfaceView() {
		return surfaceView;
	}

	public boolean isSwitchVideo() {
		return isSwitchVideo;
	}

	//是否切换视频
	public void setSwitchVideo(boolean isSwitchVideo) {
		this.isSwitchVideo = isSwitchVideo;
	}

	/**
	 * 重新开启播放
	 */
	public void reStart() {
		// This always prepares online with the current fullUrl, even when the last load was local.
		if (isReady && !isPlaying) {
			mediaPrepareOnline(fullUrl);
		}
	}

	public abstract int getPosition();

	public abstract void seek(int x);

	public abstract void startPlayer(int x);

	/**
	 * Runs on the Timer's own thread, so it posts to the main-looper handler instead of calling
	 * updateListener directly.
	 */
	private class LoadTask extends TimerTask {

		@Override
		public void run() {
			// 如果媒体文件和surface已经准备好，并且媒体正在播放，并且没有处于拖动状态
			if (isReady && isPlaying && !isSeeking) {
				handler.sendEmptyMessage(PLAYER_UPDATE);
			}
		}
	}

	public abstract void reset();

	/**
	 * 播放下一级
	 */
	public interface OnCompletionNextListener {
		void onCompletionNext();
	}

	/**
	 * OnPreparedListener
	 */
	public interface OnPreparedListener {
		void onPrepared();
	}

	/**
	 * OnErrorListener
	 */
	public interface OnErrorListener {
		boolean onError();
	}

	/**
	 * 更新进度
	 */
	public interface OnPositionUpdateListener {
		void onPositionUpdate(int position);
	}

	/**
	 * 每隔一秒更新一次进度
	 */
	public interface OnUpdateListener {
		boolean onUpdate();
	}

	/**
	 * 隐藏底部状态栏
	 */
	public interface OnHideControllerbarListener {
		boolean onHide();
	}

	public void setOnCompleteNextListener(
			OnCompletionNextListener onCompleteNextListener) {
		this.onCompletionNextListener = onCompleteNextListener;
	}

	public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
		this.onPreparedListener = onPreparedListener;
	}

	public void setOnErrorListener(OnErrorListener onErrorListener) {
		this.onErrorListener = onErrorListener;
	}
	/**
	 * 设置滑动进度监听
	 * @param playerSpeedListener
	 */
	public void setPlayerSpeedListener(PlayerSpeedListener playerSpeedListener) {
		this.playerSpeedListener = playerSpeedListener;
	}

	public void setShowToolbarListener(
			IShowToolbarListener showToolbarListener) {
		this.showToolbarListener = showToolbarListener;
	}

	public void setUpdateListener(OnUpdateListener updateListener) {
		this.updateListener = updateListener;
	}

	/**
	 * 加载音频视频 
	 * 
	 * @param encryptKey
	 *            文件的加密key
	 * @param sid
	 */
	public void load(String encryptKey, String sid) {
		// The rest runs only if the subclass's reset leaves isReady false; this overload uses the
		// path and fullUrl already stored.
		reset();
		if (!isReady) {
			isComplete = false;
			initTimeLoader();
			initMediaPlayer();

			// An empty path or a missing file both fall back to online playback through the chain
			// URL request.
			if (StringUtil.isNotNull(path)) {
				File file = new File(path);

				if (file.exists()) {
					// 本地加载
					Logger.i(TAG, "从本地加载音视频");
					isOnline = false;
					mediaPrepareNative(path, encryptKey);
				} else {
					// 在线播放
					isOnline = true;
					requestChainUrl(fullUrl, sid);
				}
			} else {
				// 在线播放
				isOnline = true;
				requestChainUrl(fullUrl, sid);
			}
		}
	}

	public void load(String path, String encryptKey, String url, String sid) {
		this.path = path;
		this.fullUrl = url;
		reset();
		if (!isReady) {
			isComplete = false;
			initTimeLoader();
			initMediaPlayer();

			if (StringUtil.isNotNull(this.path)) {
				File file = new File(this.path);

				if (file.exists()) {
					// 本地加载
					Logger.i(TAG, "从本地加载音视频");
					isOnline = false;
					mediaPrepareNative(this.path, encryptKey);
				} else {
					// 在线播放
					isOnline = true;
					requestChainUrl(fullUrl, sid);
				}
			} else {
				// 在线播放
				isOnline = true;
				requestChainUrl(fullUrl, sid);
			}
		}
	}

	/**
	 * 加载本地音视频 
	 * 
	 * @param path
	 * @param encryptKey
	 */
	public void loadLocal(String path, String encryptKey) {
		this.path = path;
		reset();
		if (!isReady) {
			isComplete = false;
			initTimeLoader();
			initMediaPlayer();

			// With an empty path or a missing file, the timer and player are initialized but
			// nothing is prepared and no error is reported.
			if (StringUtil.isNotNull(this.path)) {
				File file = new File(this.path);

				if (file.exists()) {
					// 本地加载
					Logger.i(TAG, "从本地加载音视频");
					isOnline = false;
					mediaPrepareNative(this.path, encryptKey);
				}
			}
		}
	}

	/**
	 * 在线加载音视频 
	 * 
	 * @param url
	 * @param sid
	 */
	public void loadOnline(String url, String sid) {
		this.fullUrl = url;
		reset();
		if (!isReady) {
			isComplete = false;
			initTimeLoader();
			initMediaPlayer();
			// 在线播放
			isOnline = true;
			requestChainUrl(fullUrl, sid);
		}
	}

	/**
	 * 直接使用给定地址在线播放
	 * @param url
	 */
	public void loadOnlinePlay(String url) {
		this.fullUrl = url;
		reset();
		if (!isReady) {
			isComplete = false;
			initTimeLoader();
			initMediaPlayer();
			// The dialog is shown here because no chain request runs; requestChainUrl shows its
			// own.
			showProgressDialog();
			// 在线播放
			isOnline = true;
			mediaPrepareOnline(fullUrl);
		}
	}

	// 关闭播放器
	public void stopLoad() {
		stop();
		stopTimerLoader();
		hideProgressDialog();
	}

	/**
	 * Bound to the main looper so messages from the Timer thread and the download Runnable are
	 * handled on the UI thread.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 播放器加载更新
			case PLAYER_UPDATE:
				if (updateListener != null) {
					updateListener.onUpdate();
				}
				break;
			// 重新下载加密文件后本地播放
			case REDOWNLOAD_ENCRYPT_FILE:
				// The Android id in msg.obj, the same id the downloader received, is used as the
				// decryption key.
				mediaPrepareNative(path, String.valueOf(msg.obj));
				break;
			case PLAYER_HIDE_TOOLBAR:
				// The toolbar is hidden only while playing and while a touch is in progress, since
				// isSeeking is set on touch down.
				if (isPlaying() && isSeeking() && showToolbarListener != null) {
					showToolbarListener.onShow(false);
				}
				break;
			}

			super.handleMessage(msg);
		}
	};

	// 重新下载加密文件
	protected Runnable reDownloadEncryptFile = new Runnable() {

		@Override
		public void run() {
			// Does blocking download work and must run off the main thread; it posts a message
			// only when reDownloadEncryptFile returns true, so on failure or an exception the
			// player is left as it was.
			String androidid = KeyUtil.getKeyAndroidId(context);
			CwareFileDownloader downloader = new CwareFileDownloader(fullUrl,
					path, androidid);
			try {
				boolean suc = downloader.reDownloadEncryptFile();
				if (suc) {
					Message msg = new Message();
					msg.what = REDOWNLOAD_ENCRYPT_FILE;
					msg.obj = androidid;
					handler.sendMessage(msg);
				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}

	};

	public abstract void initMediaPlayer();

	public abstract void mediaPrepareOnline(String url);

	public abstract void setVideoSize(int videoWidth, int videoHeight);

	public abstract void mediaPrepareNative(String path, String encryptKey);

	public abstract void start();

	public abstract void stop();

	public abstract void pause();

	/**
	 * 触摸手势：水平滑动调节播放进度，垂直滑动调节音量，轻点显示toolbar
	 */
	protected View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Screen size normalises drag distances into fractions for the speed listener and the
			// volume change.
			Display disp = context.getWindowManager().getDefaultDisplay();
			// 获取屏幕宽度
			int windowWidth = disp.getWidth();
			// 获取屏幕高度
			int windowHeight = disp.getHeight();
			switch (event.getAction()) {
			// 按下
			case MotionEvent.ACTION_DOWN:
				// isSeeking is set from the first touch, so LoadTask posts no updates while any
				// finger is down.
				isSeeking = true;
				x = event.getX();
				y = event.getY();
				break;
			// 离开
			case MotionEvent.ACTION_UP:
				// 如果按下和抬起间隔在5范围内，以免点击误差
				if ((Math.abs(x - event.getX()) < 5)
						&& Math.abs(y - event.getY()) < 5) {
					// A press and release within 5 pixels on both axes counts as a tap: it shows
					// the toolbar and cancels any seek gesture.
					isSeeking = false;
					// 滑动5以下，显示toolbar
					if (showToolbarListener != null) {
						showToolbarListener.onShow(true);
						isSeekBar = false;
					}
				}
				// After a horizontal drag, speedSuc lets the listener commit the seek and
				// isSeeking stays true here; otherwise it is cleared. Every gesture then ends with
				// speedOff and a reset of all gesture flags and the saved volume.
				if (isSeekBar) {
					playerSpeedListener.speedSuc();
				} else {
					isSeeking = false;
				}
				playerSpeedListener.speedOff();
				isSeekBar = false;
				isVolume = false;
				mVolume = -1;
				break;
			// 移动
			case MotionEvent.ACTION_MOVE:

				float detlax = event.getX() - x;
				// Screen y grows downward, so detlay is positive for an upward drag, and an upward
				// drag raises the volume.
				float detlay = y - event.getY();
				float mOffsetX = Math.abs(detlax); // 获取X增量
				float mOffsetY = Math.abs(detlay); // 获取Y增量
				// Equal offsets on both axes change nothing.
				if (mOffsetX > mOffsetY) {
					// 按下位置在屏幕上方2/3内才调节进度
					if (Math.abs(y) < windowHeight * 2.0 / 3) {
						if (!isVolume) {
						
							if (mOffsetX > 20) {
								isSeekBar = true;
								// The fraction is measured from the down point, not per move
								// event: 270 pixels right on a 1080-wide screen gives 0.25, and a
								// drag to the left gives a negative value.
								playerSpeedListener.speedOn(detlax / windowWidth);
							}

						}

					}

				} else if (mOffsetX < mOffsetY) {
					if ( !isSeekBar) {
						if(mOffsetY>20){
							isVolume = true;
							onVolumeSlide(detlay / windowHeight);
						}
					}
				}
				break;
			}
			return true;
		}
	};

	/**
	 * 滑动改变声音大小
	 * 
	 * @param percent
	 */
	private void onVolumeSlide(float percent) {
		// The starting volume is read once per gesture, so each move event adds to the volume the
		// gesture began with, not to the last value set.
		if (mVolume == -1) {
			mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (mVolume < 0)
				mVolume = 0;
		}

		// With mMaxVolume 15 and a starting volume of 5, percent 0.4 gives 6 + 5 = 11, and percent
		// -0.5 gives -7 + 5 = -2, which is clamped to 0.
		int index = (int) (percent * mMaxVolume) + mVolume;
		if (index > mMaxVolume)
			index = mMaxVolume;
		else if (index < 0)
			index = 0;

		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index,
				AudioManager.FLAG_SHOW_UI);
	}
	/**
	 * 设置播放倍速
	 */
	public abstract void setPlaySpeed(float speed);

	protected void showProgressDialog() {
		// 如果当前没有对话框
		if (progressDialog == null) {
			// Built once and reused by later show and hide calls.
			progressDialog = MyDialog.createLoadingDialog(context,
					context.getString(R.string.player_load_rtsp));
			progressDialog.setCancelable(false);
			// Back finishes the Activity; returning false leaves the key event unconsumed.
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent arg2) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						context.finish();
					}
					return false;
				}
			});
		}
		// 检查Activity状态
		if ((context != null) && !context.isFinishing()) {
			// Skipped when the Activity is finishing, because showing a dialog on a closing window
			// can fail.
			progressDialog.show();
		}
	}

	protected void hideProgressDialog() {
		if (context != null && progressDialog != null) {
			// cancel dismisses the dialog but keeps the object, so showProgressDialog shows the
			// same instance again.
			progressDialog.cancel();
		}
	}

	// 初始化定时器
	protected void initTimeLoader() {
		if (loadTask == null) {
			loadTask = new LoadTask();
			if (timer == null) {
				timer = new Timer();
			}
			// First tick after one second, then one every second.
			timer.schedule(loadTask, 1000, 1000);
		}
	}

	protected void stopTimerLoader() {

		// 取消loadTask
		if (loadTask != null) {
			loadTask.cancel();
			loadTask = null;
		}
		if (timer != null) {
			// A cancelled Timer cannot schedule again, so it is set to null and initTimeLoader
			// creates a new one next time.
			timer.purge(); // 回收所有的任务内存
			timer.cancel(); // 结束任务,结束Timer线程
			timer = null;
		}
	}

	/**
	 * 从链接获取IP
	 * 
	 * @param url
	 * @param sid
	 */
	protected void requestChainUrl(final String url, final String sid) {

		// With no network, playback stops and the error listener fires without sending a request.
		if (!NetUtil.detectAvailable(context)) {
			stopLoad();
			if (onErrorListener != null) {
				onErrorListener.onError();
			}
		} else {
			showProgressDialog();
			// The timestamp is captured before the request, so both callbacks build the URL with
			// the same value.
			final String timeStamp = DateUtil.getString(new Date());
			GetIPRequest request = new GetIPRequest(
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// The expected response is "ip#msg"; with fewer than two fields
							// nothing is prepared.
							String[] result = response.split("#");
							if (result.length > 1) {
								// 获取IP
								ip = result[0];
								String msg = result[1];
								fullUrl = PlayUrlUtil.getOnlineMobileChainUrl(
										url, sid, msg, timeStamp);
								mediaPrepareOnline(fullUrl);
							}

							Logger.i(TAG, "GetIPRequest-------   success----------");

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							String msg = VolleyErrorHelper.getMessage(error,
									context);
							Logger.e(TAG, msg + "获取单个IP失败");
							// A failed IP request still builds a chain URL, with an empty msg, and
							// starts playback.
							fullUrl = PlayUrlUtil.getOnlineMobileChainUrl(url,
									sid, "", timeStamp);
							mediaPrepareOnline(fullUrl);
							Logger.i(TAG, "GetIPRequest-------   error----------");
						}
					});
			// Tagged with TAG so release can cancel it while pending.
			BaseApplication.getInstance().addToRequestQueue(request, TAG);
		}
	}

	/**
	 * 获取ip，播放音视频
	 */
	public void requestIP() {
		// The cached IP is used only once; clearing it makes the next call fetch the IP list
		// instead.
		if (StringUtil.isNotNull(ip)) {
			final String url = StringUtil.getIPUrlByDomain(fullUrl, ip);
			Logger.i(TAG, "ip地址=" + url);
			mediaPrepareOnline(url);
			ip = "";
		} else {
			
			requestIPS();
		}
	}

	/**
	 * 从服务器端请求IP列表，经过重试查询到音视频课件地址服务器
	 */
	private void requestIPS() {

		if (!NetUtil.detectAvailable(context)) {
			stopLoad();
			if (onErrorListener != null) {
				onErrorListener.onError();
			}
			return;
		}

		String deviceID = PhoneUtil.getDeviceID(context);
		GetIPsRequest request = new GetIPsRequest(deviceID,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						playNextIP(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String msg = VolleyErrorHelper.getMessage(error,
								context);
						Logger.e(TAG, msg + "获取IP列表失败");
						stopLoad();
						if (onErrorListener != null) {
							onErrorListener.onError();
						}
					}
				});
		BaseApplication.getInstance().addToRequestQueue(request, TAG);
	}

	protected void playNextIP(String response) {
		if (StringUtil.isNotNull(response)) {
			Logger.i(TAG, response);
			// For "a#b" the first call plays with host a, the second with b, and the third reports
			// an error, because ipIndex persists between calls.
			String[] ips = response.split("#");
			if (ipIndex < ips.length) {
				final String ip = ips[ipIndex];
				final String url = StringUtil.getIPUrlByDomain(fullUrl, ip);
				ipIndex++;
				Logger.i(TAG, "第" + ipIndex + "次ip,url=" + url);
				mediaPrepareOnline(url);
			} else {
				// 没有可用的IP
				stopLoad();
				if (onErrorListener != null) {
					onErrorListener.onError();
				}
			}
		} else {
			// 没有可用的IP
			stopLoad();
			if (onErrorListener != null) {
				onErrorListener.onError();
			}
		}
	}

	@Override
	public void release() {
		// Cancels pending requests tagged TAG so that their callbacks do not run against the
		// cleared fields below.
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		hideProgressDialog();
		// After this, context and handler are null, so any later load, dialog or handler call on
		// this object would hit a null.
		context = null;
		handler = null;
		onCompletionNextListener = null;
		onErrorListener = null;
		onPreparedListener = null;
		onTouchListener = null;
		stopTimerLoader();
	}

}
