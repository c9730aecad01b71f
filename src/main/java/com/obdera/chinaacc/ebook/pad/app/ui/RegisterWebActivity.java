/*
 * Hosts the account sign-up web page inside a native screen and turns a successful sign-up into an
 * automatic login. The base web screen asks getRegisterUrl for a signed URL. The page then calls
 * registerFinished through the JavaScript bridge named JavaScriptInterface. On code "0" that
 * handler stores the user name and decoded password in fields, records the user, uploads the
 * session id and queues a Volley login request. The login listeners read those same fields. On
 * login code "0" the session goes into PageExtra and the local login record, and the screen hands
 * over to LeadMajorActivity.
 */
package com.obdera.chinaacc.ebook.pad.app.ui;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.config.AppSettings;
import com.obdera.chinaacc.ebook.pad.app.db.LoginRecordDao;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.util.LoadingDialog;
import com.obdera.chinaacc.ebook.pad.app.util.ApiUtil;
import com.obdera.chinaacc.ebook.pad.app.config.AppConfig;
import com.obdera.chinaacc.ebook.pad.app.config.AppConstants;
import com.obdera.chinaacc.ebook.pad.app.request.SimpleStringRequest;
import com.obdera.chinaacc.ebook.pad.app.util.ToastUtil;
import com.obdera.chinaacc.ebook.pad.jpush.alias.PushAliasHelper;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseWebActivity;
import com.obdera.frame.analysis.UserAnalysis;
import com.obdera.frame.crypto.CipherUtil;
import com.obdera.frame.crypto.Md5;
import com.obdera.frame.crypto.TextDecoder;
import com.obdera.frame.request.LoginRequest;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.AppInfo;
import com.obdera.frame.util.UrlUtil;
import com.obdera.frame.util.TimeUtil;
import com.obdera.frame.widget.ToastHelper;
import com.obdera.stat.UserStat;
import com.obdera.stat.log.StatLog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: 注册页面（原生Activity显示的）
 * 
 */
public class RegisterWebActivity extends BaseWebActivity {
    /**
     * Created on the first showLoadingDialog call and reused afterwards, so it keeps the message
     * of that first call.
     */
    private LoadingDialog loadingDialog;
    private LoginRecordDao loginRecordDao;
    /**
     * Set by registerFinished from the page result and read later by registerLogin, the success
     * listener and saveLoginRecord, so registerFinished must fill it before the login starts.
     */
    private String userName;
    /**
     * Holds the password after TextDecoder.decode of the page's pwd value; saveLoginRecord
     * encrypts this value before storing it.
     */
    private String password;
    private String TAG = "RegisterWebActivity";
    /**
     * Empty until buildRegisterUrl runs; every getRegisterUrl call rebuilds it.
     */
    String registerUrl = "";

    /**
     * The bridge name given here is the one page script must use to reach registerFinished; the
     * DAO created here is only used after a successful login.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    public void initView() {
        setTitleText("注册");
        RegisterJsInterface registerJsInterface = new RegisterJsInterface();
        webView.addJavascriptInterface(registerJsInterface,
                "JavaScriptInterface");
        loginRecordDao = new LoginRecordDao(context);
    }

    @Override
    protected void setWindowLayout() {
        // Keeps the window fully opaque, dims what lies behind it by half and centres it on
        // screen.
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
        p.alpha=1.0f;    //设置本身透明度
        p.dimAmount=0.5f;      //设置黑暗度
        getWindow().setAttributes(p);     //设置生效
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public String getRegisterUrl() {
        // Rebuilding on each call keeps the URL in step with the current app version, app key and
        // device id.
        buildRegisterUrl();
        return registerUrl;
    }
    // 用户协议跳转页面
    @Override
    public void openAgreementUrl(WebView view, String url) {
        // The agreement link opens in the same WebView with the agreement title; setRegisterTitle
        // sets the register title again.
        setTitleText("梦想成真电子书用户使用协议");
        view.loadUrl(url);
    }

    @Override
    protected void setRegisterTitle() {
        setTitleText("注册");
    }

    /**
     * pkey = 11 + android + mid + memberkey + level + appKey + personal_key
     *
     */
    private void buildRegisterUrl() {
        // The pkey hashes "11", "android", the mid, the member key, the app version, the appKey
        // and a personal key, in that order. The last part is a fixed personal key when
        // ModelApplication.userDomain matches the exam domain, otherwise the personal_key
        // property. Most of these values are also sent as query parameters, so a change to one
        // must be made in both places.
        String appVersion = AppInfo.getAppVersion(this.context);

        String appKey = AppInfo.getAppKey(this.context);
        String mkey = AppInfo.getMid(this.context);
        String pkey = Md5.encode("11" + "android" + mkey
                + "YOUR_MEMBER_KEY" + appVersion + appKey
                + (ModelApplication.userDomain == "@exam.example" ? "YOUR_PERSONAL_KEY" : properties.getProperty("personal_key")));

        Map<String, String> params = new HashMap<String, String>();

        params.put("pkey", pkey);
        // The memberlevel and level parameters carry the "android" text and the app version that
        // sit in the pkey.
        params.put("memberlevel", "android");
        params.put("memberkey", "YOUR_MEMBER_KEY");
        params.put("level", appVersion);
        params.put("appKey", appKey);
        params.put("platformSource", "1");
        params.put("mobileFlag", "3");
        params.put("flag", "1");
        params.put("mid", mkey);
        // The base is the courseapi property with the USER_REGISTER path appended, and buildUrl
        // adds the map as the query string.
        registerUrl = UrlUtil.buildUrl(properties.getProperty
                ("courseapi") + properties.getProperty
                ("USER_REGISTER"),
                params);
        Log.i(TAG,"注册url-->"+registerUrl);

    }

    /**
     * Methods marked JavascriptInterface run on a WebView background thread, not the UI thread,
     * which is why the dialog helpers post their work through runOnUiThread.
     */
    public class RegisterJsInterface {
        @JavascriptInterface
        public void registerFinished(String result) {
            StatLog.info("request", result);
            JSONObject jsonObj;
            // An empty result only shows the auto-login failure toast; nothing is saved and no
            // login starts.
            if (UrlUtil.isEmpty(result)) {
                ToastHelper.showLong(context, "自动登录失败，没有返回值类型！");
            } else {
                try {
                    jsonObj = new JSONObject(result);
                    String code = jsonObj.optString("code");
                    // Only code "0" counts as success; any other code, including a missing one,
                    // shows the register error toast.
                    if (code.equals("0")) {
                        userName = jsonObj.optString("userName");
                        password = TextDecoder.decode(jsonObj.optString("pwd"));
                        String ssouid = jsonObj.optString("ssouid");
                        String sid = jsonObj.optString("sid");
                        // The mobile number arrives encoded like the password and is decoded
                        // before it goes to the registration statistics.
                        String mobile = TextDecoder
                                .decode(jsonObj.optString("mobile"));
                        // 保存ssoUid
                        UserAnalysis userAnalysis = new UserAnalysis(
                                context);
                        userAnalysis.saveUser(ssouid, userName);
                        // 上传注册成功的SessionId
                        uploadSessionId(sid);
                        UserStat.onRegister(ssouid, mobile, userName);
                        // 注册成功后登录
                        registerLogin();
                    } else {
                        ToastUtil.showToast(context,
                                R.drawable.tips_error,
                                R.string.register_error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }



    private void registerLogin() {
        // The dialog opens before the connectivity check so that both branches can close it. The
        // request's outcome arrives in errorListener or successListener.
        showLoadingDialog(getString(R.string.being_login));
        if (NetworkUtil.isConnected(context)) {
            BaseApplication.getInstance().getRequestQueue().add(
                    new LoginRequest(context, userName, password, errorListener, successListener)
            );
        } else {
            dismissLoadingDialog();
            ToastUtil
                    .showToast(context,
                            R.drawable.tips_warning,
                            R.string.please_online_fault);
        }
    }



    /**
     * Any network or server failure of the login request closes the dialog and shows the generic
     * login error.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            dismissLoadingDialog();
            ToastUtil.showToast(context,
                    R.drawable.tips_error, R.string.login_error);
        }
    };
    /**
     * Reads the code that LoginRequest put into the ContentValues. "-4" and "-1" both show the
     * auth error, "-5" shows the no-user error, and "-12" records a device-limit event before its
     * toast. Any other code just closes the dialog.
     */
    Response.Listener<ContentValues> successListener = new Response.Listener<ContentValues>() {
        @Override
        public void onResponse(ContentValues values) {
            dismissLoadingDialog();
            String code = (String) values.get("code");
            if ("0".equals(code)) {
                // PageExtra must hold the uid before the settings update and saveLoginRecord
                // below, which both read it through PageExtra.getUid.
                PageExtra.setUserName(userName);
                PageExtra.setUid((String) values.get("uid"));
                PageExtra.setSid((String) values.get("sid"));
                PageExtra.setLoginFlag(true);

                // 更新使用的个人信息
                AppSettings.getInstance().setCurrentUid(
                        PageExtra.getUid());
                // 注册极光推送
                PushAliasHelper.register(context,true);

                // 发送登录统计
                UserStat.onLogin((String) values.get("uid"),
                        userName);

                //保存记录
                saveLoginRecord();
                //正常登录进入专业选择界面
                startLeadMajorActivity();
            } else if ("-4".equals(code)) {
                ToastUtil.showToast(context,
                        R.drawable.tips_error,
                        R.string.login_error_auth);
            } else if ("-1".equals(code)) {
                ToastUtil.showToast(context,
                        R.drawable.tips_error,
                        R.string.login_error_auth);
            } else if ("-5".equals(code)) {
                ToastUtil.showToast(context,
                        R.drawable.tips_error,
                        R.string.login_error_nouser);
            } else if ("-12".equals(code)) {
                UserStat.onDeviceLimit((String) values.get("uid"), userName);
                ToastUtil.showToast(context,
                        R.drawable.tips_error,
                        R.string.login_error_third_device);
            }
        }
    };


    /**
     * FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing LeadMajorActivity in the task,
     * and finish removes this screen so Back does not return to the sign-up page.
     */
    private void startLeadMajorActivity() {
        Intent intent = new Intent(context, LeadMajorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
    /**
     * Either updates the password of an existing uid row or inserts a new row, then stamps the
     * login time in both cases.
     */
    private void saveLoginRecord() {
        // 根据uid判断数据库中是否已有记录
        boolean isSaved = loginRecordDao.contains(PageExtra.getUid());
        String pwd = "";
        String key = AppConfig.ENCRYPT_KEY;
        // If the password is empty or encryption throws, pwd stays empty and that empty value is
        // what gets stored.
        if (UrlUtil.isNotEmpty(password)) {
            try {
                pwd = CipherUtil.encrypt(key, password);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isSaved) {
            // 如果数据库中存在，只是更新相应的密码即可
            loginRecordDao.updatePassword(PageExtra.getUid(), pwd);
        } else if (!isSaved) {
            // 数据库中不存在，存入数据库中
            loginRecordDao.insert(PageExtra.getUid(), userName,
                    pwd);
        }
        // 最近一次登录成功的时间
        loginRecordDao.updateLoginTime(PageExtra.getUid(), TimeUtil.format(new Date()));
    }
    /**
     * Posting to the UI thread lets the bridge thread call this. Showing is skipped while the
     * activity is finishing or when the dialog is already visible, so repeated calls show it once.
     */
    public void showLoadingDialog(final String msg) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(context, msg);
                }
                if (!RegisterWebActivity.this.isFinishing()
                        && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    public void dismissLoadingDialog() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }
    /**
     * Registers this screen with the application's activity manager.
     */
    @Override
    protected void injectComponent() {
        ((BaseApplication) getApplication()).getActivityManager().addActivity(this);
    }

    /**
     * 注册成功以后数据的上传SessionId
     */
    private void uploadSessionId(String sid) {
        // An empty sid skips the upload entirely.
        if (!UrlUtil.isEmpty(sid)) {
            if (NetworkUtil.isConnected(context)) {
                String time = TimeUtil.format(new Date());
                // The signature is the MD5 hex of the sid, the formatted time and ApiUtil's sign
                // key. The same time string is sent as a parameter, so both must come from this
                // one value.
                String pkey = Md5.encodeHex(sid + time
                        + ApiUtil.getSignKey());
                Map<String, String> params = new HashMap<String, String>();
                params.put("time", time);
                params.put("pkey", pkey);
                params.put("sid", sid);
                String url = ApiUtil.getBaseUrl()
                        + AppConstants.UPLOAD_SESSION_ID_URL;
                url = UrlUtil.buildUrl(url, params);
                // Both callbacks ignore the outcome, so a failed upload does not affect the login
                // that follows.
                BaseApplication.getInstance().getRequestQueue()
                        .add(new SimpleStringRequest(url,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String s) {

                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {

                            }
                        }));
            } else {
                // When offline, the toast appears and the registration flow continues to
                // registerLogin, which checks connectivity again.
                dismissLoadingDialog();
                ToastUtil.showToast(context,
                        R.drawable.tips_warning,
                        R.string.please_online_fault);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Both title-bar buttons close the screen; clicks on any other view are ignored.
        switch (v.getId()) {
            case R.id.web_bar_left:
                finish();
                break;
            case R.id.web_bar_right:
                finish();
                break;
            default:
                break;
        }
    }
}
