/*
 * Validates the registration form, posts it to the user API's register endpoint through the
 * app-wide Volley request queue and, when the reply code is "0", logs in at once with the same
 * credentials. After registering it also uploads a registration statistic and sends a follow-up
 * request that carries the returned sid to the member API. A successful login fills the static
 * PageExtra session, records the last uid, saves the user through UserService and closes the
 * screen. userName and userPsw are set in userRegister and read later by the asynchronous
 * listeners and insertUser, so they must not change between the register and login calls.
 */
package com.obdera.chinaacc.ebook.pad.app.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.IBinder;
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

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.config.Constants;
import com.obdera.chinaacc.ebook.pad.app.config.Preference;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.service.UserService;
import com.obdera.chinaacc.ebook.pad.app.task.LoginRequest;
import com.obdera.chinaacc.ebook.pad.app.task.RegisterRequest;
import com.obdera.chinaacc.ebook.pad.app.task.SetMobileKeyRequest;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppUtil;
import com.obdera.chinaacc.ebook.pad.app.uitl.PathUtil;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.analysis.AUserRegister;
import com.obdera.lib.crypto.AES;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.PhoneUtil;
import com.obdera.lib.utils.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 注册
 * 
 */
public class RegisterActivity extends AppBaseActivity {
	/**
	 * Form values captured by userRegister; the network builders and response listeners read them
	 * after the requests return.
	 */
	private String userName;
	private String realname;
	private String userPsw;
	private String callPhone;

	/**
	 * Set in init, and passed as the click listener in setListeners, so init must have run before
	 * setListeners.
	 */
	private RegisterActivity context;
	private UserService userService;
	private EditText userNameEditText;
	private EditText userPswEditText;
	private EditText userTrueNameEditText;
	private EditText userPhoneEditText;
	private Button backButton;
	private Button register_btn;
	private TextView msgTv;
	private ProgressDialog progressDialog;

	private RelativeLayout register_layout;
	private LinearLayout progressBar;
	private TextView tv_loading_text;
	private ImageView iv_loading;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_register_main);
	}

	/**
	 * Validation and the request start before the keyboard is hidden; the base onClick still runs
	 * for every click.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_back:
			finish();
			break;
		case R.id.rigister_btn:
			userRegister();
			hideSoftInput(v.getWindowToken());
			break;
		}
		super.onClick(v);
	}

	/**
	 * Checks run in order and only the first failure is shown, with focus moved to its field. For
	 * example, a valid name with password "abc12" (5 characters after trim) stops at
	 * passward_not_pattern. Phone is optional: an empty phone skips the format check and registers
	 * directly.
	 */
	private void userRegister() {
		userName = userNameEditText.getText().toString().trim();
		userPsw = userPswEditText.getText().toString().trim();
		realname = userTrueNameEditText.getText().toString().trim();
		callPhone = userPhoneEditText.getText().toString().trim();
		if (!StringUtil.isNotNull(userName)) {
			userNameEditText.requestFocus();
			msgTv.setText(R.string.please_input_username);
		} else if (!StringUtil.checkName(userName)) {
			userNameEditText.requestFocus();
			msgTv.setText(R.string.username_not_pattern);
		} else if (!StringUtil.isNotNull(userPsw)) {
			userPswEditText.requestFocus();
			msgTv.setText(R.string.please_input_psw);
		} else if (userPsw.length() < 6 || userPsw.length() > 15) {
			userPswEditText.requestFocus();
			msgTv.setText(R.string.passward_not_pattern);
		} else if (StringUtil.isNotNull(callPhone)) {
			if (!PhoneUtil.checkPhoneNumber(callPhone)) {
				userPhoneEditText.requestFocus();
				msgTv.setText(R.string.input_error_phone);
			} else {
				onlineRegister();
			}
		} else {
			onlineRegister();
		}
	}

	/**
	 * The loading panel is shown before the connectivity check, so the offline branch must hide it
	 * again. A WAP connection counts as offline here.
	 */
	private void onlineRegister() {
		showZBDialog("正在注册，请稍候...");
		if (NetUtil.detectAvailable(context)
				&& !com.obdera.chinaacc.ebook.pad.app.uitl.NetUtil.detectWap(context)) {
			// mid：手机端标示
			// username：用户名
			// passwd：密码
			// realname：真实姓名
			// mobile：手机号码
			String keyStr = userName + PathUtil.getDoMain() + userPsw + PathUtil.getMemberlever()
					+ "LOGIN_REGISTER_KEY_PLACEHOLDER";
			// pkey is the MD5 of username, domain, password, member level and a fixed string,
			// concatenated in that order; onlineLogin builds it the same way.
			String pkey = MD5.getMD5(keyStr);
			Map<String, String> params = new HashMap<String, String>();
			params.put("mid", PhoneUtil.getDeviceID(context));
			params.put("username", userName);
			params.put("passwd", userPsw);
			params.put("realname", realname);
			params.put("mobile", callPhone);
			params.put("pkey", pkey);
			params.put("domain", PathUtil.getDoMain());
			params.put("memberlevel", PathUtil.getMemberlever());
			params.put("memberkey", PathUtil.getMemberkey());
			String url = PathUtil.getUserApi() + "/interface/register.php";
			RegisterRequest rb = new RegisterRequest(url, params, registerSuccessListener,
					registerErrorListener);
			// Adding to the queue returns immediately, and the outcome arrives in
			// registerSuccessListener or registerErrorListener.
			BaseApplication.getInstance().getRequestQueue().add(rb);
		} else {
			hideZBDialog();
			AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
		}
	}

	/**
	 * Handles only codes "0", "-1" and "-2"; any other code, or a missing one (null after the
	 * cast), hides the panel and leaves msgTv unchanged.
	 */
	Listener<ContentValues> registerSuccessListener = new Listener<ContentValues>() {
		@Override
		public void onResponse(ContentValues response) {
			hideZBDialog();
			String code = (String) response.get("code");
			if ("0".equals(code)) {
				msgTv.setText(R.string.register_success);
				AppUtil.showToast(context, R.drawable.tips_smile, R.string.register_success);
				// 注册完成后，上传注册统计
				AUserRegister au = new AUserRegister(mContext);
				au.upload((String) response.get("uid"), userName);
				// The sid request and the login request are both queued without waiting for each
				// other, so their replies may arrive in either order.
				registerSuccess((String) response.get("sid"));
				// 注册成功后，进行登录
				onlineLogin();
			} else if ("-1".equals(code)) {
				msgTv.setText(R.string.login_error_auth);
			} else if ("-2".equals(code)) {
				msgTv.setText(R.string.register_error_word);
			}
		}
	};

	/**
	 * Transport or parse failures reported by Volley end up here and show a generic registration
	 * error.
	 */
	ErrorListener registerErrorListener = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			hideZBDialog();
			msgTv.setText(R.string.register_error);
		}
	};

	/**
	 * 在线登录
	 */
	private void onlineLogin() {
		// Reuses userName and userPsw from the registration form; this is reached only from a
		// successful registration reply.
		showZBDialog("正在登录，请稍候...");
		if (NetUtil.detectAvailable(context)
				&& !com.obdera.chinaacc.ebook.pad.app.uitl.NetUtil.detectWap(context)) {
			// mid：手机端标示
			// username：用户名
			// passwd：密码
			// pkey： md5(username + domain + passwd + memberlevel + 密钥)
			String memberlevel = PathUtil.getMemberlever();
			String keyStr = userName + PathUtil.getDoMain() + userPsw + memberlevel
					+ "LOGIN_REGISTER_KEY_PLACEHOLDER";
			String pkey = MD5.getMD5(keyStr);
			Map<String, String> params = new HashMap<String, String>();
			params.put("mid", PhoneUtil.getDeviceID(context));
			params.put("username", userName);
			params.put("passwd", userPsw);
			params.put("pkey", pkey);
			params.put("domain", PathUtil.getDoMain());
			params.put("memberlevel", memberlevel);
			params.put("memberkey", PathUtil.getMemberkey());
			String url = PathUtil.getUserApi() + "/interface/login.php";

			LoginRequest lb = new LoginRequest(url, params, loginSuccessListener, loginErrorListener);
			BaseApplication.getInstance().getRequestQueue().add(lb);
		} else {
			hideZBDialog();
			AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
		}
	}

	/**
	 * Codes "-4" and "-1" show the same auth message. Unlisted codes leave msgTv as it was.
	 */
	Listener<ContentValues> loginSuccessListener = new Listener<ContentValues>() {
		@Override
		public void onResponse(ContentValues response) {
			hideZBDialog();
			String code = (String) response.get("code");
			if ("0".equals(code)) {
				msgTv.setText(R.string.login_success);
				PageExtra.setUserName(userName);
				PageExtra.setUid((String) response.get("uid"));
				PageExtra.setSid((String) response.get("sid"));
				PageExtra.setLogin(true);
				// Records the uid that was just stored in PageExtra, so it must run after setUid.
				Preference.getInstance().writeLastUID(PageExtra.getUid());
				// 登录成功后，插入用户信息
				insertUser();
				startMain();
			} else if ("-4".equals(code)) {
				msgTv.setText(R.string.login_error_auth);
			} else if ("-1".equals(code)) {
				msgTv.setText(R.string.login_error_auth);
			} else if ("-5".equals(code)) {
				msgTv.setText(R.string.login_error_nouser);
			} else if ("-12".equals(code)) {
				msgTv.setText(R.string.login_error_third_device);
			}
		}
	};

	ErrorListener loginErrorListener = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			hideZBDialog();
			msgTv.setText(R.string.login_error);
		}
	};

	/**
	 * 插入用户信息
	 */
	private void insertUser() {
		// If userPsw is empty or AES.encrypt throws, pwd stays "" and that empty value is what
		// gets stored. The last login time is updated whether the user was inserted or updated.
		boolean hasUser = userService.hasUser(PageExtra.getUid());
		String pwd = "";
		String key = Constants.ANDROID_ID;
		if (StringUtil.isNotNull(userPsw)) {
			try {
				pwd = AES.encrypt(key, userPsw);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (hasUser) {
			userService.updateUser(PageExtra.getUid(), pwd);
		} else if (!hasUser) {
			userService.insertUser(PageExtra.getUid(), userName, pwd);
		}
		userService.updateUserLastLoginTime(PageExtra.getUid(), DateUtil.getString(new Date()));
	}

	// 注册完成后，提交登录处理请求
	private void registerSuccess(final String sid) {
		// Does nothing for an empty sid. pkey is the MD5 (getMD5Asp variant) of sid, the current
		// time string and the person key; the same time string is also sent as "time". Both
		// listeners ignore the reply, so the result never affects the login flow.
		if (!StringUtil.isEmpty(sid)) {
			if (NetUtil.detectAvailable(context)
					&& !com.obdera.chinaacc.ebook.pad.app.uitl.NetUtil.detectWap(context)) {
				String ptime = DateUtil.getString(new Date());
				String pkey = MD5.getMD5Asp(sid + ptime + PathUtil.getPersonkey());
				Map<String, String> params = new HashMap<String, String>();
				params.put("time", ptime);
				params.put("pkey", pkey);
				params.put("sid", sid);
				String ssurl = StringUtil.getRequestUrl(PathUtil.getMemberApi()
						+ "/mobile/member/loginDisposApi.shtm", params);

				SetMobileKeyRequest rb = new SetMobileKeyRequest(ssurl, new Listener<String>() {
					@Override
					public void onResponse(String response) {

					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
				BaseApplication.getInstance().getRequestQueue().add(rb);
			} else {
				// Shown without touching the loading panel, because this method never showed it.
				AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
			}
		}
	}

	/**
	 * Only closes this activity; whatever screen launched it comes back into view.
	 */
	private void startMain() {
		this.finish();
	}

	/**
	 * Back closes the screen with a slide-down exit animation and returns true to consume the key;
	 * every other key falls through to the base class and its result is returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(0, R.anim.activity_down_out);
			break;
		default:
			b = super.onKeyDown(keyCode, event);
			break;
		}
		return b;
	}

	/**
	 * A null token, such as from a view that is not attached, skips the call.
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void init() {
		context = this;
		userService = new UserService(context);
	}

	@Override
	protected void findViews() {
		backButton = (Button) findViewById(R.id.register_back);
		userNameEditText = (EditText) findViewById(R.id.userRegisterNameEditText);
		userPswEditText = (EditText) findViewById(R.id.userRegisterPswEditText);
		userTrueNameEditText = (EditText) findViewById(R.id.userTrueNameEditText);
		userPhoneEditText = (EditText) findViewById(R.id.userPhoneEditText);
		register_btn = (Button) findViewById(R.id.rigister_btn);
		msgTv = (TextView) findViewById(R.id.msg_tv);

		// This layout serves as the loading panel that showZBDialog swaps in for register_layout.
		progressBar = (LinearLayout) findViewById(R.id.registe_progress);
		register_layout = (RelativeLayout) findViewById(R.id.registe_layout);

		tv_loading_text = (TextView) findViewById(R.id.tv_loading_text);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);

	}

	@Override
	protected void setListeners() {
		register_btn.setOnClickListener(context);
		backButton.setOnClickListener(context);
	}

	@Override
	protected void handleMessage() {

	}

	/**
	 * Spins iv_loading around its centre once per 1000 ms at constant speed; a repeat count of
	 * Integer.MAX_VALUE keeps it running until hideZBDialog clears the animation.
	 */
	private void showZBDialog(final String text) {
		progressBar.setVisibility(View.VISIBLE);
		register_layout.setVisibility(View.GONE);
		tv_loading_text.setText(text);
		RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(1000);
		ra.setInterpolator(new LinearInterpolator());
		ra.setRepeatCount(Integer.MAX_VALUE);
		iv_loading.startAnimation(ra);
	}

	/**
	 * Reverses showZBDialog. Every success, error and offline path calls it so the form becomes
	 * usable again.
	 */
	private void hideZBDialog() {
		register_layout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		iv_loading.clearAnimation();
	}
}
