/*
 * Signs a user in either online, through a LoginRequest sent on the application's Volley queue, or
 * offline, by matching the typed name and password against accounts stored by LoginRecordDao with
 * encrypted passwords. A login click reads both fields into the username and password fields and
 * checks that neither is empty. It then takes the online or the offline path depending on
 * connectivity. Both success paths fill the PageExtra session, start the analysis thread, set the
 * push alias and leave through goToNextPage. Only the online path also saves the encrypted
 * password and login time for later offline use.
 */
package com.obdera.chinaacc.ebook.pad.app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.account.AccountStore;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.config.AppConfig;
import com.obdera.chinaacc.ebook.pad.app.config.AppSettings;
import com.obdera.chinaacc.ebook.pad.app.db.LoginRecordDao;
import com.obdera.chinaacc.ebook.pad.app.entity.AccountInfo;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.ebook.pad.app.util.BitmapUtil;
import com.obdera.chinaacc.ebook.pad.app.util.DeviceLimitDialog;
import com.obdera.chinaacc.ebook.pad.app.util.ToastUtil;
import com.obdera.chinaacc.ebook.pad.jpush.util.PushAliasHelper;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.analysis.AnalysisThread;
import com.obdera.frame.core.LoginRequest;
import com.obdera.frame.crypto.CryptoUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.TimeUtil;
import com.obdera.frame.util.UrlUtil;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

/**
 * 登录页面
 */
public class LoginActivity extends AppBaseActivity {
    private EditText userNameInput, passwordInput;
    private TextView messageView, headRightView;
    private TextView userNameHintView, passwordHintView;
    private Button loginButton, backButton;
    /**
     * username and password hold the values captured at the last login click; doLogin, the
     * response listener and saveLoginState all read them. selectBooks and majorTag are copied from
     * the launching intent.
     */
    private String username, password, selectBooks = null, majorTag = null;
    private LoginRecordDao loginRecordDao;
    private LoginActivity activity;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_login_main);
    }


    @Override
    protected void initData() {
        // initListener registers this reference as the click listener, so initData has to run
        // before it or the listeners would be null.
        activity = this;
        loginRecordDao = new LoginRecordDao(activity);
        // Either extra is null when the launching intent did not supply it.
        selectBooks = getIntent().getStringExtra("selectBooks");
        majorTag = getIntent().getStringExtra("majorTag");
        PageExtra.setInLoginPage(true);
    }

    @Override
    protected void initView() {
        loginButton = (Button) findViewById(R.id.login_btn);
        userNameInput = (EditText) findViewById(R.id.userNameEditText);
        passwordInput = (EditText) findViewById(R.id.userPswEditText);
        backButton = (Button) findViewById(R.id.login_back);
        headRightView = (TextView) findViewById(R.id.head_right);
        userNameHintView = (TextView) findViewById(R.id.name_tv);
        passwordHintView = (TextView) findViewById(R.id.psw_tv);
        messageView = (TextView) findViewById(R.id.msg_tv);

    }

    @Override
    protected void initListener() {
        // All three views share this activity as listener; onClick tells them apart by view id.
        loginButton.setOnClickListener(activity);
        backButton.setOnClickListener(activity);
        headRightView.setOnClickListener(activity);
        userNameInput.addTextChangedListener(userNameWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
    }

    @Override
    protected void onInitDone() {
        // Prefills the last saved user name once the views exist.
        this.fillSavedAccount();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // 返回按钮
            case R.id.login_back:
                this.finish();
                // The bottom-out animation applies only to this button; the hardware back key in
                // onKeyDown finishes without it.
                activity.overridePendingTransition(0, R.anim.push_bottom_out);
                break;
            // 注册按钮
            case R.id.head_right:
                startActivity(new Intent(activity, RegisterWebActivity.class));
                break;
            // 登录按钮
            case R.id.login_btn:
                // The login starts first and the soft keyboard is hidden afterwards, using the
                // token of the clicked button's window.
                checkAndLogin();
                this.hideKeyboard(v.getWindowToken());
                break;
        }

        // The base class also receives every click after the cases above.
        super.onClick(v);
    }

    /**
     * 检查输入并登录
     */
    private void checkAndLogin() {
        // The input is stored in fields so that the asynchronous listener and a relogin from the
        // device-limit dialog reuse the same credentials.
        this.username = userNameInput.getText().toString();
        this.password = passwordInput.getText().toString();
        // Only one message shows at a time: an empty name is reported first, and the password is
        // checked only once a name is present.
        if (!UrlUtil.isNotEmpty(this.username)) {
            messageView.setText(R.string.please_input_username);
        } else if (!UrlUtil.isNotEmpty(this.password)) {
            messageView.setText(R.string.please_input_psw);
        } else {
            if (NetworkUtil.isConnected(activity)) {
                this.doLogin();
            } else {
                this.loginOffline();
            }
        }
    }

    /**
     * 填充上次保存的帐号
     */
    public void fillSavedAccount() {
        // If no record exists for the last name, profile is null and the input field is left
        // untouched.
        String lastName = loginRecordDao.getLastUserName();
        AccountInfo profile = loginRecordDao.getAccount(lastName);
        if (profile != null) {

            try {
                // A decryption failure is only printed; the name is filled either way, and the
                // decrypted password is not placed in any field.
                profile.setPassword(CryptoUtil.decrypt(AppConfig.key,
                        profile.getPassword()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            userNameInput.setText(profile.getUserName());
            // Puts the cursor after the last character of the prefilled name.
            userNameInput.setSelection(profile.getUserName().length());
        }
    }

    /**
     * 离线登录
     */
    private void loginOffline() {
        // Scans every stored account for one whose name and decrypted password both match the
        // typed values exactly. A record that fails to decrypt yields "". Since checkAndLogin has
        // already rejected an empty password, such a record can never match.
        boolean isLogin = false;
        AccountInfo profile = null;
        List<AccountInfo> accounts = loginRecordDao.getAccounts();
        // A null list means nothing is known offline, so the user is told to go online. An empty
        // but non-null list runs the loop without a match and shows login_error instead.
        if (accounts != null) {
            Iterator<AccountInfo> ite = accounts.iterator();
            String psw = "";
            while (ite.hasNext()) {
                profile = ite.next();
                try {
                    psw = CryptoUtil.decrypt(AppConfig.key, profile.getPassword());
                } catch (Exception e) {
                    psw = "";
                    e.printStackTrace();
                }
                if (profile.getUserName().equals(this.username) && psw.equals(password)) {
                    isLogin = true;
                    // Breaking here keeps profile pointing at the matching record, whose uid is
                    // used below.
                    break;
                }
            }
            if (isLogin) {
                AnalysisThread ti = ((BaseApplication) getApplication()).getAnalysisThread();
                // The argument is 2 * 60 * 1000 = 120000, the same value the online path uses.
                ti.setInterval(2 * 60 * 1000);
                ti.start();
                ToastUtil.show(activity, R.drawable.tips_smile,
                        R.string.login_success);
                // Unlike the online path, no sid is set and nothing is saved, because no server
                // session exists.
                PageExtra.setUid(profile.getUid());
                PageExtra.setUserName(this.username);
                PageExtra.setLogin(true);
                PushAliasHelper.setAlias(context, true);
                goToNextPage();
            } else {
                ToastUtil.show(activity, R.drawable.tips_error,
                        R.string.login_error);
            }
        } else {
            ToastUtil.show(activity, R.drawable.tips_warning,
                    R.string.please_online_fault);
        }
    }

    /**
     * 登录按钮被点击后，去往下一个页面
     */
    private void goToNextPage() {
        // When the caller asked for a result, the activity returns code 1024 instead of opening
        // MainActivity; it finishes in both cases.
        Boolean isBackSetResult = getIntent().getBooleanExtra("isBackSetResult", false);
        if (isBackSetResult) {
            setResult(1024);
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        this.finish();
    }

    /**
     * 监控用户名输入框的文字变化，来调整提示问题
     */
    private TextWatcher userNameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The hint view acts as a placeholder: it is visible only while the name field is
            // empty.
            if (s.length() == 0) {
                userNameHintView.setVisibility(View.VISIBLE);
            } else {
                userNameHintView.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * 监控密码输入框的文字变化，来调整提示问题
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same placeholder rule as the name field, applied to the password hint.
            if (s.length() == 0) {
                passwordHintView.setVisibility(View.VISIBLE);
            } else {
                passwordHintView.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Handles the server reply by its "code" string. Because each test is written as a literal's
     * equals call, a missing code causes no exception; it matches no branch, so only the progress
     * is hidden and the toast cancelled.
     */
    private Response.Listener<ContentValues> loginListener = new Response.Listener<ContentValues>() {
        @Override
        public void onResponse(ContentValues contentValues) {
            hideProgress();
            String code = (String) contentValues.get("code");
            if ("0".equals(code)) {// 登入成功
                messageView.setText(R.string.login_success);
                // PageExtra's uid must be set before AppSettings and saveLoginState read it back
                // through getUid.
                PageExtra.setUid((String) contentValues.get("uid"));
                PageExtra.setUserName(username);
                PageExtra.setSid((String) contentValues.get("sid"));
                PageExtra.setLogin(true);
                AppSettings.getInstance().setUid(PageExtra.getUid());
                AppSettings.getInstance().setHeadImage((String) contentValues.get("uid"), (String) contentValues.get("imgurl"));
                BitmapUtil.getInstance().load(PageExtra.getSid(), activity);
                PushAliasHelper.setAlias(context, true);
                AnalysisThread ti = ((BaseApplication) getApplication()).getAnalysisThread();
                ti.setInterval(2 * 60 * 1000);
                ti.start();
                // Saves the encrypted password so a later offline login can match this account.
                saveLoginState();
                ToastUtil.show(activity, R.drawable.tips_smile, R.string.login_success);
                goToNextPage();
            } else if ("-4".equals(code)) {// id和密码不正确
                messageView.setText(R.string.login_error_auth);
            } else if ("-1".equals(code)) {// id和密码不正确
                hideProgress();
                messageView.setText(R.string.login_error_auth);
            } else if ("-5".equals(code)) {// 用户不存在
                messageView.setText(R.string.login_error_nouser);
            } else if ("-12".equals(code)) {// 设备限制
                // Code -12: the uid and name are stored through AccountStore before the dialog is
                // built from the "result" value. If that value cannot be parsed as JSON, a short
                // toast is shown instead.
                AccountStore.saveUser((String) contentValues.get("uid"), username);
                try {
                    DeviceLimitDialog dialog = new DeviceLimitDialog(activity,
                            (String) contentValues.get("result"));
                    dialog.setListener(new DeviceLimitDialog.DeviceLimitListener() {
                        @Override
                        public void onLoading() {
                            showProgress("请稍候...");
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onRelogin() {
                            // Resends the request with the same username and password fields
                            // captured at the original click.
                            doLogin();
                        }
                    });
                    dialog.show();
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "此账号登录设备过多",
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else if ("-18".equals(code)) { // 登录设备与注册设备不一致
                ToastUtil.show(activity, R.drawable.tips_error,
                        R.string.login_error_device);
            }

            // Runs after whichever branch was taken, including codes not matched above.
            ToastUtil.cancel(LoginActivity.this);
        }
    };

    /**
     * Any Volley failure, such as a timeout or an HTTP error, ends the progress and shows the
     * generic login error.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError err) {
            hideProgress();
            messageView.setText(R.string.login_error);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the base class never sees it; the activity simply finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LoginActivity.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void hideKeyboard(IBinder token) {
        // A null token, which can occur when the view is not attached to a window, skips the call.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Connectivity is checked again here because the device-limit dialog's relogin reaches this
     * method without passing through checkAndLogin. The request reports to loginListener on
     * success and to errorListener on failure.
     */
    private void doLogin(){
        showProgress("登录中...");
        if (NetworkUtil.isConnected(activity)) {
            BaseApplication.getInstance().getRequestQueue().add(new LoginRequest(context, username, password,
                    errorListener, loginListener));
        } else {
            ToastUtil.show(activity, R.drawable.tips_warning,
                    R.string.please_online_fault);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 保存用户登录信息
     */
    private void saveLoginState() {
        // Upserts the local record keyed by uid. An existing record gets only its password
        // replaced, while a new one stores uid, name and password. A failed encryption stores "".
        // The login time is refreshed in both cases.
        boolean isExist = loginRecordDao.exists(PageExtra.getUid());
        String psw = "";
        if (UrlUtil.isNotEmpty(password)) {
            try {
                psw = CryptoUtil.encrypt(AppConfig.key, password);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isExist) {
            loginRecordDao.updatePassword(PageExtra.getUid(), psw);
        } else {
            loginRecordDao.insert(PageExtra.getUid(), username, psw);
        }
        loginRecordDao.updateLoginTime(PageExtra.getUid(),
                TimeUtil.format(new Date()));
    }
}
