/*
 * Runs the splash startup: it restores the last saved user, signs in online, offline or not at
 * all, refreshes the major list when the cache is stale, and then opens the guide, bookshelf or
 * major-selection screen. init builds the services and the Handler before the base class starts.
 * launchCompleteDoNext calls startUserLogin, which posts one of three message codes. The Handler
 * and the Volley listeners chain the later steps through startMajorDate toward startDateSelect.
 * The user field is filled by checkLastUser and read later by the login request and the offline
 * branch.
 */
package com.obdera.chinaacc.ebook.pad.app.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.config.Constants;
import com.obdera.chinaacc.ebook.pad.app.config.Preference;
import com.obdera.chinaacc.ebook.pad.app.entity.LeadMajor;
import com.obdera.chinaacc.ebook.pad.app.entity.MoreAppInfo;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.entity.User;
import com.obdera.chinaacc.ebook.pad.app.service.MajorService;
import com.obdera.chinaacc.ebook.pad.app.service.UserService;
import com.obdera.chinaacc.ebook.pad.app.task.LeadMajorRequest;
import com.obdera.chinaacc.ebook.pad.app.task.LoginRequest;
import com.obdera.chinaacc.ebook.pad.app.task.MoreAppRequest;
import com.obdera.chinaacc.ebook.pad.app.task.SetMobileKeyRequest;
import com.obdera.chinaacc.ebook.pad.app.thread.MajorThread;
import com.obdera.chinaacc.ebook.pad.app.thread.MoreAppThread;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppUtil;
import com.obdera.chinaacc.ebook.pad.app.uitl.PathUtil;
import com.obdera.chinaacc.ebook.pad.bookshelf.activity.BookshelfActivity;
import com.obdera.chinaacc.ebook.pad.bookshelf.service.BookshelfService;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseSplashActivity;
import com.obdera.frame.analysis.AUseTime;
import com.obdera.frame.cache.ApiCache;
import com.obdera.frame.cwarepackage.download.model.DownloadPreference;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.AES;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.KeyUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.PhoneUtil;
import com.obdera.lib.utils.SDCardUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyToast;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 闪屏，自动登录并加载专业数据
 * 
 */
public class SplashActivity extends AppBaseSplashActivity {
	/**
	 * Same object as this, set in init; used as the Context for network checks, toasts, services
	 * and request listeners.
	 */
	private SplashActivity context;

	/**
	 * Application object cast in init; passed to FileUtil.scanFolder by scanMedia.
	 */
	private ModelApplication model;

	/** 启动后的消息类型 **/
	public static final int NET_DELAY_TIME = 110;
	/**
	 * Message codes sent by startUserLogin and switched on in the Handler: 110 starts an online
	 * login, 111 an offline login, and 112 startup without a user.
	 */
	public static final int LOCAL_DELAY_TIME = 111;
	public static final int NOUSER_DELAY_TIME = 112;
	/**
	 * Created in updateUI during init, so it exists before launchCompleteDoNext posts any message;
	 * it is also handed to MajorThread.
	 */
	private Handler handler;

	private UserService userService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so anything in the base class's onCreate already sees
		// 500.
		DELAY_TIME = 500;
		super.onCreate(savedInstanceState);
	}

	/**
	 * 读取上次登录的用户，决定在线登录、离线登录或无用户启动
	 */
	private void startUserLogin() {
		// 先从本地获取用户信息，获取不到或异常，按无用户处理
		String uid = PageExtra.getLastUid();
		// A null or empty uid goes straight to the no-user message.
		if (StringUtil.isNotNull(uid)) {
			// checkLastUser also stores the record in the user field, which the NET and LOCAL
			// branches read later.
			boolean isOk = checkLastUser(uid);
			if (isOk) {
				// 如果网络已经可用且不是wap，请求服务器登录
				if (NetUtil.detectAvailable(context)
						&& !com.obdera.chinaacc.ebook.pad.app.uitl.NetUtil.detectWap(context)) {
					// Online login needs a usable, non-wap connection; otherwise the stored
					// credentials are accepted locally.
					handler.sendEmptyMessage(NET_DELAY_TIME);
				} else {
					handler.sendEmptyMessage(LOCAL_DELAY_TIME);
				}
				// Return so that exactly one of the three messages is posted.
				return;
			}
		}
		// 如果各种异常，按无用户处理
		handler.sendEmptyMessage(NOUSER_DELAY_TIME);
	}

	private void startMajorDate() {
		// Passes majorTimeOut (7) as the age limit for the getClassType cache entry; if it reports
		// stale and the network is usable, both the majors and the recommended apps are requested.
		if (ApiCache.isUpdateCache(majorTimeOut, "/mobile/bookshop/getClassType.shtm")
				&& NetUtil.detectAvailable(context)
				&& !com.obdera.chinaacc.ebook.pad.app.uitl.NetUtil.detectWap(context)) {
			startDateTask();
			moreAppTask();
		} else {
			// 本地没有专业数据时从网络获取
			if (!majorService.HasMajor()) {
				// With no local majors a download is tried even though the cache is fresh or the
				// network is unusable; in the second case startDateTask only shows a toast.
				startDateTask();
			} else {
				// Local majors are current, so navigation goes ahead with no request.
				startDateSelect();
			}
		}
	}

	/**
	 * Last saved user; after a successful checkLastUser its password field holds the decrypted
	 * value.
	 */
	private User user;

	/** 从数据库读取用户数据 **/
	private boolean checkLastUser(String uid) {
		// 查询本地用户保存信息
		user = userService.readUser(uid);
		if (user != null) {
			try {
				// The stored password is AES-encrypted with Constants.ANDROID_ID as the key; if
				// decryption throws, the saved user is treated as absent.
				String psw = AES.decrypt(Constants.ANDROID_ID, user.getPsw());
				user.setPsw(psw);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached when no record exists or decryption failed; the caller then posts
		// NOUSER_DELAY_TIME.
		return false;
	}

	/** 获取服务器返回的专业列表 **/
	Response.Listener<List<LeadMajor>> majorSuccessListener = new Response.Listener<List<LeadMajor>>() {

		@Override
		public void onResponse(final List<LeadMajor> response) {
			if (response != null && !response.isEmpty()) {
				// A non-empty list is handed to MajorThread on a background thread along with the
				// handler; the Handler's case 3 then logs the save and calls startDateSelect.
				new Thread(new MajorThread(context, handler, response)).start();
				// 设置更新时间
				ApiCache.setNowCacheFlag("/mobile/bookshop/getClassType.shtm");
			} else {
				// A null or empty list skips the cache update and continues with whatever majors
				// are stored locally.
				AppUtil.showToast(context, R.drawable.tips_error,
						R.string.booklead_no_major);
				startDateSelect();
			}
		}
	};
	Response.ErrorListener majorErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Request failure is handled like an empty list: toast, then navigate.
			AppUtil.showToast(context, R.drawable.tips_error,
					R.string.booklead_no_major);
			startDateSelect();
		}
	};

	/** 用户登录请求返回，返回码为0时保存登录信息，然后加载专业数据 **/
	Response.Listener<ContentValues> loginSuccessListener = new Response.Listener<ContentValues>() {
		@Override
		public void onResponse(ContentValues cv) {
			if (cv != null) {
				// Only the string "0" counts as success.
				String code = (String) cv.get("code");
				if ("0".equals(code)) {
					// 登录成功保存用户信息
					PageExtra.setUserName(user.getName());
					// uid and sid come from the server response, not from the local record.
					PageExtra.setUid((String) cv.get("uid"));
					PageExtra.setSid((String) cv.get("sid"));
					PageExtra.setLogin(true);
				}
				// Runs for any code, so a rejected login still continues startup, just without the
				// login flag set.
				startMajorDate();
			}
		}
	};
	Response.ErrorListener loginErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// A failed request is treated like a rejected login: toast, then continue.
			AppUtil.showToast(context, R.drawable.tips_error, R.string.login_error);
			startMajorDate();
		}
	};

	private void startDateSelect() {
		// 获取当前版本
		int version = 1;
		try {
			// If the lookup throws, version stays 1.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		// Any mismatch with the stored version writes the new one and sends the user to
		// GuideActivity, so the guide shows once per version.
		if (Preference.getInstance().readVersion() != version) {
			// 写入版本号
			Preference.getInstance().writeVersion(version);
			// 新版本，进入引导图页面
			intent.setClass(this, GuideActivity.class);

		} else {
			// 跳转到主界面
			if (isNollBookShelf()) {
				// isNollBookShelf true opens BookshelfActivity; false opens LeadMajorActivity.
				intent.setClass(this, BookshelfActivity.class);
			} else {
				intent.setClass(this, LeadMajorActivity.class);
			}
		}
		startActivity(intent);
		// Finishing removes the splash from the back stack; overridePendingTransition comes after
		// startActivity so the animations apply to this switch.
		finish();
		this.context.overridePendingTransition(R.anim.activity_left_out,
				R.anim.activity_anim);
	}

	private boolean isNollBookShelf() {
		// Uses the current uid in PageExtra, which the login and offline branches set before
		// navigation.
		return bookShelfService.isNollBookShelf(PageExtra.getUid());
	}

	@Override
	// 拦截返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// 返回键直接结束进程
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			context.finish();
			// Back finishes the screen and kills the whole process, returning true so the base
			// class does not handle the key too.
			android.os.Process.killProcess(android.os.Process.myPid());
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void displayMetrics() {
		// 获取屏幕的分辩率，这个widthPixels和heightPixels指的是长宽
		DisplayMetrics dm = new DisplayMetrics();
		// 得到分辨
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;// 宽的分辩率
		int height = dm.heightPixels;// 长的分辩率
		String strPM = "手机屏幕分辨率为:" + width + "* " + height;
		float density = dm.density;
		System.out.println("strPM::" + strPM);
		System.out.println("屏幕密度：：" + density);
	}

	private void startDateTask() {
		if (!NetUtil.detectAvailable(context)) {
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
			return;
		}else if(com.obdera.chinaacc.ebook.pad.app.uitl.NetUtil.detectWap(context)){
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
			return;
		} else {
			
			// The request carries the timestamp text and pkey, the MD5 of that text followed by
			// PathUtil.getPersonkey().
			String ptime = DateUtil.getString(new Date());
			String pkey = MD5.getMD5(ptime + PathUtil.getPersonkey());
			Map<String, String> map = new HashMap<String, String>();
			map.put("pkey", pkey);
			map.put("time", ptime);
			String url = StringUtil
					.getRequestUrl(PathUtil.getMemberApi() + "/mobile/bookshop/getClassType.shtm",
							map);
			BaseApplication
					.getInstance()
					.getRequestQueue()
					.add(new LeadMajorRequest(url, majorSuccessListener,
							majorErrorListener));
		}
	}

	private void startLoginTask() {
		if (!NetUtil.detectAvailable(context)) {
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
			return;
		}else if(com.obdera.chinaacc.ebook.pad.app.uitl.NetUtil.detectWap(context)){
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
			return;
		} else {
			// user is non-null here, because NET_DELAY_TIME is posted only after checkLastUser
			// returned true.
			String userName = user.getName();
			String userPsw = user.getPsw();
			String memberlevel = PathUtil.getMemberlever();
			// pkey is the MD5 of name, domain, password, member level and login key concatenated
			// in that order; the same domain and level values are also sent as plain parameters.
			String pkey = MD5.getMD5(userName + PathUtil.getDoMain() + userPsw
					+ memberlevel + PathUtil.getLoginKey());
			Map<String, String> map = new HashMap<String, String>();
			// mid is the device ID from PhoneUtil.
			map.put("mid", PhoneUtil.getDeviceID(context));
			map.put("username", userName);
			map.put("passwd", userPsw);
			map.put("pkey", pkey);
			map.put("domain", PathUtil.getDoMain());
			map.put("memberlevel", memberlevel);
			map.put("memberkey", PathUtil.getMemberkey());
			String url = PathUtil.getUserApi() + "/interface/login.php";
			BaseApplication
					.getInstance()
					.getRequestQueue()
					.add(new LoginRequest(url, map, loginSuccessListener,
							loginErrorListener));
		}
	}

	/**
	 * 统计
	 * */
	private void startService() {
		if (!NetUtil.detectAvailable(context)) {
			return;
		}else if(com.obdera.chinaacc.ebook.pad.app.uitl.NetUtil.detectWap(context)){
			return;
		}

		long totaltime = Preference.getInstance().readAppUseTime();
		String stra = String.valueOf(totaltime);
		new AUseTime(context).upload(stra);
	}

	/**
	 * 统计
	 * */
	private void startKeyTask() {
		if (!NetUtil.detectAvailable(context)) {
			MyToast.show(context, R.string.please_check_network);
			return;
		} else if (com.obdera.chinaacc.ebook.pad.app.uitl.NetUtil.detectWap(context)) {
			MyToast.show(context, R.string.please_check_network);
			return;
		} else {
			String ptime = DateUtil.getString(new Date());
			String pkey = MD5.getMD5Asp(PathUtil.getLoginKey() + ptime);
			Map<String, String> map = new HashMap<String, String>();
			map.put("ptime", ptime);
			map.put("pkey", pkey);
			map.put("uid", PageExtra.getUid());
			map.put("deviceid", KeyUtil.getKeyDeviceId(context));
			map.put("android_id", Constants.ANDROID_ID);
			String url = StringUtil.getRequestUrl(PathUtil.getCwareapi()
					+ "http://portal.example/statistics/setMobileKey", map);
			BaseApplication
					.getInstance()
					.getRequestQueue()
					.add(new SetMobileKeyRequest(url,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
								}
							}));
		}
	}

	@Override
	protected void launchCompleteDoNext() {
		// startUserLogin only posts a message, so scanMedia and the download flag reset run before
		// the Handler acts on it.
		startUserLogin();
		// 扫描文件
		scanMedia();
		DownloadPreference.getInstance().writeDownLoadCheck(false);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_splash);
	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected void handleMessage() {

	}

	@Override
	protected void init() {
		// Set first, because the services below are built with it.
		context = this;
		model = (ModelApplication) getApplicationContext();
		majorService = new MajorService(context);
		userService = new UserService(context);
		bookShelfService = new BookshelfService(context);
		PageExtra.setUserData(true);
		// Runs before super.init so the Handler exists before the base class can call
		// launchCompleteDoNext.
		updateUI();

		super.init();
	}

	private void updateUI() {
		// mContext is the base class's context field.
		new BookshelfService(mContext).queryAndUpdateDownloading();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case NET_DELAY_TIME:
					startLoginTask();
					break;
				case LOCAL_DELAY_TIME:
					// 离线登录成功保存用户信息
					PageExtra.setLogin(true);
					// The last uid becomes the current uid, matching what an online login would
					// store.
					PageExtra.setUid(PageExtra.getLastUid());
					PageExtra.setUserName(user.getName());
					startMajorDate();
					break;
				case NOUSER_DELAY_TIME:
					startMajorDate();
					break;
				// Signals that the major data has been saved; only then does startDateSelect run
				// on the download path.
				case 3:
					Logger.i("main", "数据保存成功。");
					startDateSelect();
					break;
				}
				// Passes every message on to the Handler's own handling after the switch.
				super.handleMessage(msg);
			}

		};
	}

	private MajorService majorService;

	private BookshelfService bookShelfService;
	

	/**
	 * Cache age limit passed to ApiCache.isUpdateCache; its unit is whatever ApiCache applies.
	 */
	private static final int majorTimeOut = 7;

	private void moreAppTask() {
		if (!NetUtil.detectAvailable(context)) {
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
			return;
		}else if(com.obdera.chinaacc.ebook.pad.app.uitl.NetUtil.detectWap(context)){
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
			return;
		} else {
			String appKey = PhoneUtil.getAppKey(context);
			// The time stored for the previous recommended-app fetch is sent as preTime.
			String preTime = Preference.getInstance().readMoreAppTime();
			String ptime = DateUtil.getString(new Date());
			// pkey is the MD5 of timestamp, app key and login key concatenated in that order.
			String pkey = MD5.getMD5(ptime + appKey + PathUtil.getLoginKey());
			Map<String, String> map = new HashMap<String, String>();
			map.put("pkey", pkey);
			map.put("time", ptime);
			map.put("appKey", appKey);
			map.put("preTime", preTime);
			String url = StringUtil.getRequestUrl(
					"http://manage.example/analysisApi/getReccommendList.shtm", map);
			BaseApplication
					.getInstance()
					.getRequestQueue()
					.add(new MoreAppRequest(url, appSuccessListener,
							appErrorListener));
		}
	}

	/** 获取服务器返回的App列表 **/
	Response.Listener<List<MoreAppInfo>> appSuccessListener = new Response.Listener<List<MoreAppInfo>>() {
		@Override
		public void onResponse(final List<MoreAppInfo> response) {
			if (response != null && response.size() > 0) {
				// Saved on a background thread; an empty or null list is ignored.
				new Thread(new MoreAppThread(context, response)).start();
			}
		}
	};
	Response.ErrorListener appErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Failure is only logged; navigation depends on the major request, not on this one.
			Logger.e("SplashActivity", "应用推荐获取失败");
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 通知系统对文件进行扫描
	 * */
	private void scanMedia() {
		if (!SDCardUtil.detectAvailable()) {
			return;
		}
		String sdcardDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String downloadpath = PathUtil.getPathBook();

		// Below API 16 the book folder is scanned explicitly; newer versions skip the scan.
		if (Build.VERSION.SDK_INT < 16) {
			FileUtil.scanFolder(model, sdcardDir + File.separator + downloadpath);
		}
		// Low space only shows a toast; startup continues.
		if (!SDCardUtil.detectStorage(20, sdcardDir)){
			MyToast.show(mContext, "SD卡空间不足！");
		}
	}
}
