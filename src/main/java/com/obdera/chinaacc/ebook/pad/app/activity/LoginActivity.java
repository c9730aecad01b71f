/*
 * Runs the login screen: it checks the typed name and password, then logs in online through Volley
 * when a network is available, or otherwise matches them against users stored on the device.
 * userLogin copies the input into the userName and userPsw fields, and every later step and
 * callback reads those copies. An online success fills the session in PageExtra, saves the user
 * with an AES-encrypted password and requests the user's ordered books. A non-empty book list is
 * handed to a BookThread along with the handler, whose cases 6 and 7 call BookShelfAct to pick the
 * next screen and finish this one. A progress panel stays up from the request until a failure path
 * hides it or the activity finishes.
 */
package com.obdera.chinaacc.ebook.pad.app.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.config.Constants;
import com.obdera.chinaacc.ebook.pad.app.config.Preference;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.entity.User;
import com.obdera.chinaacc.ebook.pad.app.service.UserService;
import com.obdera.chinaacc.ebook.pad.app.task.LoginRequest;
import com.obdera.chinaacc.ebook.pad.app.task.SetMobileKeyRequest;
import com.obdera.chinaacc.ebook.pad.app.thread.BookThread;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppUtil;
import com.obdera.chinaacc.ebook.pad.app.uitl.PathUtil;
import com.obdera.chinaacc.ebook.pad.bookshelf.activity.BookshelfActivity;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.Book;
import com.obdera.chinaacc.ebook.pad.bookshelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.pad.bookshelf.task.BookShelfRequest;
import com.obdera.chinaacc.ebook.pad.shopping.activity.OrderActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.AES;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.KeyUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.PhoneUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyToast;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 登录页面
 */
public class LoginActivity extends AppBaseActivity {

	/**
	 * The activity itself, used both as the Context for services and views and as the click
	 * listener.
	 */
	private LoginActivity context;
	private Button login_btn;// 登陆确定按钮
	private EditText userNameEditText;// 用户账号
	private EditText userPswEditText;// 用户密码
	private Button head_left;
	private TextView head_right;

	private TextView nameTv;
	private TextView pswTv;
	private TextView msgTv;

	private LinearLayout login_progress;
	private RelativeLayout login_layout;
	private TextView tv_loading_text;
	private ImageView iv_loading;

	/**
	 * Copied from the edit texts by userLogin on each attempt, so callbacks see the input as it
	 * was when submitted, not later edits.
	 */
	private String userName;
	private String userPsw;

	private UserService userService;
	private BookshelfService bookShelfService;

	/**
	 * Taken from the "selectBooks" extra and null when it is absent; BookShelfAct opens the order
	 * page for it when it is set.
	 */
	private String readerBookId = null;
	private String activityTag = null;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_login_main);
	}

	@Override
	protected void init() {
		// Must be set before the services below, because they are built with it.
		context = this;
		userService = new UserService(context);
		bookShelfService = new BookshelfService(context);
		// 获取意图传递的值
		readerBookId = this.getIntent().getStringExtra("selectBooks");
		activityTag = this.getIntent().getStringExtra("majorTag");
		PageExtra.setUserData(true);
	}

	@Override
	protected void findViews() {
		login_btn = (Button) findViewById(R.id.login_btn);// 登录确定按钮
		userNameEditText = (EditText) findViewById(R.id.userNameEditText);// 用户名文本框
		userPswEditText = (EditText) findViewById(R.id.userPswEditText);// 密码文本框
		head_left = (Button) findViewById(R.id.login_back);
		head_right = (TextView) findViewById(R.id.head_right);

		nameTv = (TextView) findViewById(R.id.name_tv);
		pswTv = (TextView) findViewById(R.id.psw_tv);
		msgTv = (TextView) findViewById(R.id.msg_tv);

		login_progress = (LinearLayout) findViewById(R.id.login_progress);
		login_layout = (RelativeLayout) findViewById(R.id.login_layout);
		tv_loading_text = (TextView) findViewById(R.id.tv_loading_text);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
	}

	@Override
	protected void setListeners() {
		// All three views share onClick, which tells them apart by view id.
		login_btn.setOnClickListener(context);
		head_left.setOnClickListener(context);
		head_right.setOnClickListener(context);
		userNameEditText.addTextChangedListener(userNameEditListener);
		userPswEditText.addTextChangedListener(userPswEditListener);
	}

    @Override
    protected void handleMessage() {
        // Fills the name field with the most recently stored user through setupView.
        setupView();
    }

	@Override
	public void onClick(View v) {
		// Ids not listed here do nothing in the switch, but still reach super.onClick below.
		switch (v.getId()) {
		case R.id.login_btn:
			userLogin();// 登录事件
            // Runs after the login request has started; hideSoftInput ignores a null token.
            hideSoftInput(v.getWindowToken());
			break;
		case R.id.head_right:
			Intent intent = new Intent(context, RegisterActivity.class);
			startActivity(intent);
			// 切换
			context.overridePendingTransition(R.anim.activity_left_out,
					R.anim.activity_anim);
			// Finishing after starting registration keeps this screen out of the back stack.
			finish();
			break;// 注册
		case R.id.login_back:
			finish();
			// Called after finish so that the bottom slide-out replaces the default exit
			// animation.
			context.overridePendingTransition(0, R.anim.push_bottom_out);
			break;// 返回
		}
		// Runs for every click, including after finish has been called.
		super.onClick(v);
	}

	/**
	 * 判断输入框输入是否正确< br/>
	 */
	private void userLogin() {
		userName = userNameEditText.getText().toString();
		userPsw = userPswEditText.getText().toString();

		// The name is checked first, so when both fields are missing only the name prompt is
		// shown.
		if (!StringUtil.isNotNull(userName))
			msgTv.setText(R.string.please_input_username);// 警告用户输入用户名
		else if (!StringUtil.isNotNull(userPsw))
			msgTv.setText(R.string.please_input_psw);// 警告用户输入密码
		else {// 判断网络状况
			// Only this check decides online versus local login; onlineLogin tests the network
			// again and also rejects WAP.
			if (NetUtil.detectAvailable(context))
				onlineLogin();// 有网络直接登录
			else
				nativeLogin();// 无网络时本地登录
		}
	}

	/**
	 * 读取最近登录的用户，并将其用户名填入输入框<br/>
	 */
	public void setupView() {
		// If no stored user is found for the id, readUser's null result leaves the field empty.
		String id = userService.selectUserId();
		User user = userService.readUser(id);
		if (user != null) {
			try {
				// Decryption uses ANDROID_ID as the key; if it throws, the stored value is kept
				// and the name is still filled in, since only the name is shown.
				String psw = AES.decrypt(Constants.ANDROID_ID, user.getPsw());
				user.setPsw(psw);
			} catch (Exception e) {
				e.printStackTrace();
			}
			userNameEditText.setText(user.getName());
			// Places the cursor after the name, e.g. at index 3 for "abc".
			userNameEditText.setSelection(user.getName().length());
		}
	}

	/**
	 * 本地登录：在本地保存的用户中查找用户名和密码都一致的用户
	 */
	private void nativeLogin() {
		// 遍历本地数据库username查询判断密码是否一致
		List<User> list = userService.readUsers();
		// After the loop, user is the matching record only when flag is true.
		boolean flag = false;
		if (list != null) {
			User user = null;
			Iterator<User> ite = list.iterator();
			// Reset to "" whenever decryption fails, so a record that cannot be decrypted is
			// compared as empty text.
			String dedecodeing = "";

			// 遍历判断输入用户名与数据库用户名是否一致
			while (ite.hasNext()) {
				user = ite.next();
				// 密码解密
				try {
					dedecodeing = AES.decrypt(Constants.ANDROID_ID,
							user.getPsw());
				} catch (Exception e) {
					dedecodeing = "";
					e.printStackTrace();
				}

				// Both the name and the decrypted password must equal the input; the first
				// matching record wins.
				if (user.getName().equals(userName) && dedecodeing.equals(userPsw)) {
					flag = true;
					break;
				}

			}

			// A local login sets uid, name and the login flag, but no sid, which only the server
			// supplies.
			if (flag) {
				PageExtra.setUid(user.getUid());
				PageExtra.setUserName(userName);
				PageExtra.setLogin(true);
				startMain();
			} else {
				AppUtil.showToast(context, R.drawable.tips_error,
						R.string.login_error);
			}
		} else {
			// No stored user list at all means a local login is impossible, so the user is asked
			// to go online.
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
		}
	}

	/**
	 * 插入用户<br>
	 */
	private void insertUser() {
		// The server uid decides whether the stored record is updated or a new one is inserted.
		boolean bl = userService.hasUser(PageExtra.getUid());
		String keyAndroidId = Constants.ANDROID_ID;
		String enString = "";
		// An empty password, or one that fails to encrypt, is stored as "".
		if (StringUtil.isNotNull(userPsw)) {
			// 密码加密
			try {
				enString = AES.encrypt(keyAndroidId, userPsw);
			} catch (Exception e) {
				e.printStackTrace();
				enString = "";
			}
		}
		// An existing record only gets its password replaced; the name is written only on insert.
		if (bl)
			userService.updateUser(PageExtra.getUid(), enString);
		else
			userService.insertUser(PageExtra.getUid(), userName, enString);

		// The login time is saved on both the update and the insert path.
		userService
				.updateUserLastLoginTime(PageExtra.getUid(), DateUtil
						.getString(new Date()));// 保存登陆时间
	}

	private void startMain() {

		// Only closes the screen; the session was already set by the caller.
		finish();
	}

	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the screen with a downward animation and consumes the event; other keys go
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_down_out);
			return true;

		} else
			return super.onKeyDown(keyCode, event);

	}

	// 隐藏软键盘
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager manager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** 判断从哪里过来的从跳转哪去 */
	private void BookShelfAct() {
		// Goes to the bookshelf only when opened from "LeadMajorActivity" and isNollBookShelf is
		// true for the uid. Otherwise, if a book id was passed in and selectBookShop returns
		// false, the order page opens for that book. In every case this screen finishes.
		if (activityTag != null && "LeadMajorActivity".equals(activityTag)
				&& bookShelfService.isNollBookShelf(PageExtra.getUid())) {
			Intent shelfAcIntent = new Intent(context,
					BookshelfActivity.class);
			startActivity(shelfAcIntent);
		} else if (StringUtil.isNotNull(readerBookId)
				&& !bookShelfService.selectBookShop(PageExtra.getUid(),
						readerBookId)) {
			Intent bookAcIntent = new Intent(context, OrderActivity.class);
			bookAcIntent.putExtra("selectBooks", readerBookId);
			context.startActivity(bookAcIntent);
		}
		finish();
	}

	/**
	 * 在线登录--联网方式<br/>
	 */
	private void onlineLogin() {
		// Shown before the check so that each path either hides it or leaves it up for the
		// callbacks.
		showZBDialog();
		if (com.obdera.lib.utils.NetUtil.detectAvailable(context)
				&& !com.obdera.chinaacc.ebook.pad.app.uitl.NetUtil
						.detectWap(context)) {
			String memberlevel = PathUtil.getMemberlever();
			// The pkey is an MD5 of name, domain, password, member level and login key joined in
			// that order; changing the order or any part changes the key.
			String key = MD5.getMD5(userName + PathUtil.getDoMain() + userPsw
					+ memberlevel + PathUtil.getLoginKey());
			Map<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("mid", PhoneUtil.getDeviceID(context));
			requestParams.put("username", userName);
			requestParams.put("passwd", userPsw);
			requestParams.put("pkey", key);
			requestParams.put("domain", PathUtil.getDoMain());
			requestParams.put("memberlevel", memberlevel);
			requestParams.put("memberkey", PathUtil.getMemberkey());

			String requestUrl = PathUtil.getUserApi() + "/interface/login.php";

			BaseApplication baseApplication = BaseApplication.getInstance();

			// Sends the parameters to the user API's login.php; the outcome arrives only through
			// the two listeners below.
			LoginRequest loginRequest = new LoginRequest(requestUrl,
					requestParams, loginSuccessListener, loginErrorListener);

			RequestQueue requestQueue = baseApplication.getRequestQueue();

			// Queued asynchronously, so this method returns while the progress panel is still
			// showing.
			requestQueue.add(loginRequest);
		} else {
			hideZBDialog();
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
		}
	}

	// 登陆成功的回调接口
	Listener<ContentValues> loginSuccessListener = new Listener<ContentValues>() {

		@Override
		public void onResponse(ContentValues cv) {
			// A missing code gives null, which matches no case and falls to the generic error.
			String code = (String) cv.get("code");
			if ("0".equals(code)) {
				// The progress panel stays up on success, because the book request follows.
				msgTv.setText(R.string.login_success);
				PageExtra.setUid((String) cv.get("uid"));
				PageExtra.setUserName(userName);
				PageExtra.setSid((String) cv.get("sid"));
				PageExtra.setLogin(true);
				// 保存用户UID
				Preference.getInstance().writeLastUID(PageExtra.getUid());
				insertUser();
				startUserDate();
			} else if ("-4".equals(code)) {
				hideZBDialog();
				msgTv.setText(R.string.login_error_auth);
			} else if ("-1".equals(code)) {
				hideZBDialog();
				msgTv.setText(R.string.login_error_auth);
			} else if ("-5".equals(code)) {
				hideZBDialog();
				msgTv.setText(R.string.login_error_nouser);
			} else if ("-12".equals(code)) {
				hideZBDialog();
				msgTv.setText(R.string.login_error_third_device);
			} else {
				hideZBDialog();
				msgTv.setText(R.string.login_error);
			}
		}
	};

	// 登陆失败的回调接口
	ErrorListener loginErrorListener = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Any transport or parse error shows the generic login error and brings the form back.
			hideZBDialog();
			msgTv.setText(R.string.login_error);
		}
	};

	/** 提交服务器 */
	private void startKeyTask() {
		if (!com.obdera.lib.utils.NetUtil.detectAvailable(context)
				|| com.obdera.chinaacc.ebook.pad.app.uitl.NetUtil
						.detectWap(context)) {
			MyToast.show(context, R.string.please_check_network);
			return;
		}
		// The same time string is sent as ptime and mixed into the key, so both describe one
		// moment.
		String time = DateUtil.getString(new Date());
		String key = MD5.getMD5Asp("<pkey-salt>" + time);

		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("ptime", time);
		requestParams.put("pkey", key);
		requestParams.put("uid", PageExtra.getUid());
		requestParams.put("deviceid", KeyUtil.getKeyDeviceId(context));
		requestParams.put("android_id", Constants.ANDROID_ID);

		String requestUrl = StringUtil.getRequestUrl(PathUtil.getCwareapi()
				+ "http://portal.example/statistics/setMobileKey",
				requestParams);

		BaseApplication baseApplication = BaseApplication.getInstance();

		// Both callbacks are empty, so this request's outcome has no effect on the screen.
		SetMobileKeyRequest setMobileKeyRequest = new SetMobileKeyRequest(
				requestUrl, new Listener<String>() {

					@Override
					public void onResponse(String response) {
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});

		RequestQueue requestQueue = baseApplication.getRequestQueue();

		requestQueue.add(setMobileKeyRequest);
	}

	/**
	 * Requests the ordered books for the logged-in uid; the handler later chooses the next screen
	 * from them.
	 */
	private void startUserDate() {
		if (com.obdera.lib.utils.NetUtil.detectAvailable(context)
				&& !com.obdera.chinaacc.ebook.pad.app.uitl.NetUtil
						.detectWap(context)) {
			String time = DateUtil.getString(new Date());
			// The key is an MD5 of uid, time and the person key; the same time is also sent as a
			// parameter.
			String key = MD5.getMD5(PageExtra.getUid() + time
					+ PathUtil.getPersonkey());

			Map<String, String> requestParams = new HashMap<String, String>();

			requestParams.put("pkey", key);
			requestParams.put("time", time);
			requestParams.put("uid", PageExtra.getUid());
			// classIDs comes from the saved major id; smallClassIDs is always sent empty.
			requestParams.put("classIDs", Preference.getInstance()
					.readMajorid());
			requestParams.put("smallClassIDs", "");
			requestParams.put("phoneType", "0".toString());

			String requestUrl = StringUtil.getRequestUrl(PathUtil
					.getMemberApi()
					+ "/mobile/bookshop/getUserOrderBook.shtm", requestParams);
			BaseApplication baseApplication = BaseApplication.getInstance();
			RequestQueue requestQueue = baseApplication.getRequestQueue();

			BookShelfRequest bookShelfRequest = new BookShelfRequest(
					requestUrl, userBookSuccessListener, userBookErrorListener);

			requestQueue.add(bookShelfRequest);
		} else {
			hideZBDialog();
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
		}
	}

	Listener<List<Book>> userBookSuccessListener = new Listener<List<Book>>() {

		@Override
		public void onResponse(List<Book> list) {
			// A non-empty list is processed by a BookThread on a new thread, which gets this
			// screen's handler and the "LoginActivity" tag. A null or empty list shows an error
			// and hides the progress panel.
			if (list != null && list.size() > 0) {

				new Thread(new BookThread(context, handler, list, PageExtra
						.getUid(), "LoginActivity"))
						.start();

			} else {
				hideZBDialog();
				AppUtil.showToast(context, R.drawable.tips_error,
						R.string.book_info_error);
			}

		}
	};

	ErrorListener userBookErrorListener = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			hideZBDialog();
			AppUtil.showToast(context, R.drawable.tips_error,
					R.string.book_info_error);
		}
	};

	/**
	 * Created as a field of the activity, so it is bound to the main thread and its cases can
	 * touch views. Case 7 shows an error before going on to BookShelfAct exactly as case 6 does;
	 * any other what value is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				BookShelfAct();
				break;
			case 7:
				hideZBDialog();
				AppUtil.showToast(context, R.drawable.tips_error,
						R.string.book_keep_error);
				BookShelfAct();
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * 显示登录进度
	 */
	private void showZBDialog() {
		// The form is hidden while the spinner panel is shown, so the login button cannot be
		// pressed again.
		login_progress.setVisibility(View.VISIBLE);
		login_layout.setVisibility(View.GONE);
		tv_loading_text.setText("正在登录，请稍候...");
		// Turns the icon about its centre once per 1000 ms at constant speed; Integer.MAX_VALUE
		// repeats keep it spinning until hideZBDialog clears it.
		RotateAnimation ra = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ra.setDuration(1000);
		ra.setInterpolator(new LinearInterpolator());
		ra.setRepeatCount(Integer.MAX_VALUE);
		iv_loading.startAnimation(ra);
	}

	/**
	 * 隐藏登录进度
	 */
	private void hideZBDialog() {
		login_layout.setVisibility(View.VISIBLE);
		login_progress.setVisibility(View.GONE);
		// Without clearing it, the spinner would keep animating inside the hidden panel.
		iv_loading.clearAnimation();
	}

	private TextWatcher userNameEditListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The hint label shows only while the field is empty and hides as soon as a character
			// is typed.
			if (s.length() == 0) {
				nameTv.setVisibility(View.VISIBLE);
			} else {
				nameTv.setVisibility(View.INVISIBLE);
			}
		}
	};

	private TextWatcher userPswEditListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Does the same for the password hint, based only on whether the field is empty.
			if (s.length() == 0) {
				pswTv.setVisibility(View.VISIBLE);
			} else {
				pswTv.setVisibility(View.INVISIBLE);
			}
		}
	};
}
