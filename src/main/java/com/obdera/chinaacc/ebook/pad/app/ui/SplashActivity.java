/*
 * Runs the app's startup screen: it checks external storage, restores a saved account, logs in or
 * enters offline, and makes sure a major list exists before opening the next screen. initActivity
 * builds the DAOs and the Handler, and initStorage then starts the chain through
 * checkLocalAccount. Steps pass control by sending Handler message codes (110 online login, 111
 * offline entry, 112 no account). Both login callbacks fall through to checkLeadMajor, which
 * either fetches majors or calls enterNextPage. The fields account, majorId and handler are shared
 * across these steps, so the Handler must exist before any message is sent.
 */
package com.obdera.chinaacc.ebook.pad.app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.config.AppSettings;
import com.obdera.chinaacc.ebook.pad.app.db.LoginRecordDao;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.ui.base.AppBaseSplashActivity;
import com.obdera.chinaacc.ebook.pad.app.util.MajorSaveTask;
import com.obdera.chinaacc.ebook.pad.app.util.ApiUtil;
import com.obdera.chinaacc.ebook.pad.app.util.ToastUtil;
import com.obdera.chinaacc.ebook.pad.app.util.BitmapUtil;
import com.obdera.chinaacc.ebook.pad.app.util.DateUtil;
import com.obdera.chinaacc.ebook.pad.app.config.AppConfig;
import com.obdera.chinaacc.ebook.pad.app.config.AppConstants;
import com.obdera.chinaacc.ebook.pad.app.db.DataService;
import com.obdera.chinaacc.ebook.pad.app.db.MajorLoader;
import com.obdera.chinaacc.ebook.pad.app.request.MajorRequest;
import com.obdera.chinaacc.ebook.pad.app.entity.Major;
import com.obdera.chinaacc.ebook.pad.app.entity.AccountInfo;
import com.obdera.chinaacc.ebook.pad.jpush.alias.PushAliasHelper;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseSplashActivity;
import com.obdera.frame.analysis.AnalysisTimer;
import com.obdera.frame.crypto.CipherUtil;
import com.obdera.frame.crypto.Md5;
import com.obdera.frame.log.Logger;
import com.obdera.frame.request.LoginRequest;
import com.obdera.frame.request.RequestTimeCache;
import com.obdera.frame.util.ActivityUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.UrlUtil;
import com.obdera.frame.util.SdCardUtil;
import com.obdera.frame.widget.ToastHelper;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Title:启动页
 * 
 */

public class SplashActivity extends AppBaseSplashActivity {
    /**
     * Dispatches startup steps by message code: 1 closes the screen after one second, 3 continues
     * after majors are saved, and 110, 111 and 112 are sent by checkLocalAccount. Pending posts
     * are cleared in onDestroy.
     */
    private Handler handler;
    /**
     * Filled by loadAccount with the password already decrypted; loginOnline and the offline
     * branch read it and rely on loadAccount having returned true.
     */
    private AccountInfo account;
    /**
     * Set to this in initActivity and used as the Context for requests, toasts and callbacks.
     */
    private SplashActivity activity;
    private ModelApplication app;
    /**
     * Queried by checkLeadMajor to see whether any majors are stored locally.
     */
    private MajorLoader dbHelper;
    /**
     * Source of saved accounts for loadAccount; clearOldData also deletes through it, so it must
     * be built first.
     */
    private LoginRecordDao accountDao;
    /**
     * Read once in onCreate; an empty value both forces a major request and sends the user to
     * LeadMajorActivity instead of MainActivity.
     */
    public String majorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //设置app图标显示时间
        BaseSplashActivity.displayTime=500;
        super.onCreate(savedInstanceState);
        // 专业的判断,通过保存的专业id号判断
        majorId = AppSettings.getInstance().getMajorId();
    }

    /**
     * 检查sd卡操作结束后的操作内容
     *
     */
    private void checkLocalAccount() {
        // The uid kept in PageExtra is preferred; the last-login uid is only a fallback, and if
        // both are empty, message 112 skips login entirely.
        String uid = PageExtra.getSavedUid();
        if (UrlUtil.isEmpty(uid)) {
            // 没有则读取上次登录的帐号
            uid = ToastUtil.getLastLoginUid(this);
            if (UrlUtil.isEmpty(uid)) {
                handler.sendEmptyMessage(112);
                return;
            }
            // Copies the fallback uid into PageExtra before the account lookup so later steps see
            // the same uid.
            PageExtra.setUid(uid);
            ToastUtil.initLastLoginUser(this);

        }

        // Three outcomes: a usable account with network sends 110, a usable account offline sends
        // 111, and a missing or undecryptable account sends 112.
        if (loadAccount(uid)) {
            if (NetworkUtil.isConnected(activity)) {
                // 如果网络没有问题，则自动登录
                handler.sendEmptyMessage(110);
            } else {
                // 无网络则离线进入
                handler.sendEmptyMessage(111);
            }
        } else {
            handler.sendEmptyMessage(112);
        }
    }

    /**
     * 加载本地帐号
     *
     * @param uid
     *            String 账号id
     * @return boolean
     */
    private boolean loadAccount(String uid) {
        // Stays false when no account is found or decryption throws; the account field is still
        // assigned in the second case.
        boolean result = false;
        account = accountDao.getAccount(uid);
        if (account != null) {
            try {
                // Overwrites the stored ciphertext in the in-memory object with the plain
                // password, which loginOnline then sends.
                String pwd = CipherUtil.decrypt(AppConfig.ENCRYPT_KEY,
                        account.getPassword());
                account.setPassword(pwd);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 判断是否需要请求专业数据,并加载相应处理方法
     */
    private void checkLeadMajor() {
        // Checks the cached time of the major URL against a limit of 7; when expired, majors are
        // refetched even if they exist locally.
        boolean isOneWeek = RequestTimeCache.isExpired(7, AppConstants.LEAD_MAJOR_URL);
        if (isOneWeek) {
            requestLeadMajor();
        } else {
            // Even when the cache is fresh, missing local majors or an empty majorId still force a
            // request; only when all checks pass does it go straight to enterNextPage.
            if (!dbHelper.hasMajors()) {
                requestLeadMajor();
                return;
            }
            if (majorId.length() == 0) {
                requestLeadMajor();
                return;
            }
            enterNextPage();
        }
    }
    /**
     * 进行专业的网络请求
     * */
    private void requestLeadMajor() {
        if (NetworkUtil.isConnected(activity)) {
            // The request carries the current time string and the MD5 of that string joined with
            // the sign key, sent as "time" and "pkey".
            String time = DateUtil.format(new Date());
            String pkey = Md5.encode(time
                    + ApiUtil.getSignKey());
            Map<String, String> params = new HashMap<String, String>();
            params.put("pkey", pkey);
            params.put("time", time);
            String url = ApiUtil.getBaseUrl()
                    + AppConstants.LEAD_MAJOR_URL;
            url = UrlUtil.buildUrl(url, params);
            Logger.debug("LeadMajorRequest", url);
            // Queued on the shared Volley queue; success goes to majorListCallback and failure to
            // errorCallback.
            BaseApplication.getInstance().getRequestQueue()
                    .add(new MajorRequest(url, majorListCallback, errorCallback, activity));
        } else {// 没网情况,提醒使用
            // Without network only a toast is shown and no Handler message follows, so the screen
            // stays open until the user leaves.
            ToastUtil.showToast(activity, R.drawable.tips_warning,
                    R.string.please_online_fault);

        }
    }

    /**
     * A non-empty list is saved on a background thread by MajorSaveTask, which receives the
     * Handler; case 3 in the Handler is the save-success path leading to enterNextPage.
     */
    Response.Listener<List<Major>> majorListCallback = new Response.Listener<List<Major>>() {
        @Override
        public void onResponse(final List<Major> majorList) {
            if (majorList != null && !majorList.isEmpty()) {
                // 保存专业数据
                new Thread(new MajorSaveTask(activity, handler, majorList)).start();
                // The cache time is stamped right after the thread starts, not after the save
                // completes.
                RequestTimeCache.update(AppConstants.LEAD_MAJOR_URL);
            } else {
                ToastUtil.showToast(activity, R.drawable.tips_error,
                        R.string.booklead_no_major);
                // A null or empty list is treated like a failure: a toast, then message 1 closes
                // the screen after one second.
                handler.sendEmptyMessage(1);
            }
        }
    };

    Response.ErrorListener errorCallback = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A network error shows the same toast as an empty list and also closes the screen
            // through message 1.
            ToastUtil.showToast(activity, R.drawable.tips_error,
                    R.string.booklead_no_major);
            handler.sendEmptyMessage(1);
        }
    };
    /**
     * 跳转下一个界面
     */
    private void enterNextPage() {
        try {
            @SuppressWarnings("deprecation")
            int code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Intent intent = new Intent();
        // A non-empty majorId means a major is already chosen, so MainActivity opens; otherwise
        // the user picks one in LeadMajorActivity.
        if (majorId.length() > 0) {
            intent.setClass(SplashActivity.this, MainActivity.class);
        } else {
            intent.setClass(SplashActivity.this, LeadMajorActivity.class);
        }
        // The 3000 ms delay is posted on the Handler, so removeCallbacksAndMessages in onDestroy
        // cancels it if the activity is destroyed first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
                finish();
            }
        }, 3 * 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back finishes the screen and ends the whole process, so no queued request or
                // delayed post runs afterwards.
                activity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
    /**
     * 自动登录
     *
     */
    private void loginOnline() {
        if (NetworkUtil.isConnected(activity)) {
            // Uses the credentials decrypted by loadAccount; message 110 is only sent after that
            // returned true.
            final String username = account.getUserName();
            final String password = account.getPassword();
            BaseApplication.getInstance().getRequestQueue()
                    .add(new LoginRequest(context, username, password, loginErrorCallback, loginCallback));
        } else {// 没网情况,提醒使用
            ToastUtil.showToast(activity, R.drawable.tips_warning,
                    R.string.please_online_fault);

        }
    }

    /**
     * 自动登录成功以后数据的保存
     */
    Response.Listener<ContentValues> loginCallback = new Response.Listener<ContentValues>() {
        @Override
        public void onResponse(ContentValues values) {
            // A null response does nothing further; any code other than "0" skips saving login
            // data but still continues to checkLeadMajor.
            if (values != null) {
                String code = (String) values.get("code");
                if ("0".equals(code)) {

                    // 用户名
                    PageExtra.setUserName(account.getUserName());

                    // The uid and sid come from the server response, replacing the uid chosen in
                    // checkLocalAccount.
                    PageExtra.setUid((String) values.get("uid"));
                    PageExtra.setSid((String) values.get("sid"));
                    // 更新使用的个人信息
                    AppSettings.getInstance().saveUserImage((String) values.get("uid"), (String) values.get("imgurl"));
                    // Loads the avatar after its image URL has been saved for the uid.
                    BitmapUtil.getInstance().loadAvatar(PageExtra.getSavedUid(), activity);
                    PageExtra.setLoginFlag(true);

                    PushAliasHelper.register(context,true);

                    // 启动统计定时器
                    AnalysisTimer analysisTimer = ((BaseApplication) getApplication()).getAnalysisTimer();
                    // 两分钟一次
                    analysisTimer.setInterval(2 * 60 * 1000);
                    analysisTimer.start();
                }
                checkLeadMajor();
            }

        }
    };
    Response.ErrorListener loginErrorCallback = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // A failed login only shows a toast; startup continues to the major check as if no
            // account existed.
            ToastUtil.showToast(activity, R.drawable.tips_error,
                    R.string.login_error);
            checkLeadMajor();
        }

    };

    @Override
    protected void initStorage() {
        // 检查sdcard可用空间
        if (!checkSdCardAvailable()) {
            // 检查本地帐号
            checkLocalAccount();
        } else {
            // Without usable storage the app exits instead of continuing startup.
            ActivityUtil.exitApp(activity);
        }
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onPreInit() {

    }

    @Override
    protected void onPostInit() {
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void initActivity() {
        // Order matters: the DAOs must exist before clearOldData, and the Handler must exist
        // before super.initActivity and any later step that sends messages.
        activity = this;
        app = (ModelApplication) getApplicationContext();
        dbHelper = new MajorLoader(activity);
        accountDao = new LoginRecordDao(activity);
        // 删除旧数据
        clearOldData();
        PageExtra.setSplashFlag(true);
        // 自定义的handler
        createHandler();
        super.initActivity();
        setDataService(new DataService(context));
        BitmapUtil.getInstance().loadAvatar(PageExtra.getSavedUid(), activity);

    }

    /**
     * 自定义handler
     */
    private void createHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Finishing is delayed by 1000 ms, which leaves time for the preceding
                        // toast to show.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000);
                        break;
                    case 3: // 数据保存成功
                        Logger.info("main", "数据保存成功。");
                        enterNextPage();
                        break;
                    // 有网络，自动登录
                    case 110:
                        loginOnline();
                        break;
                    // 无网络，离线进入
                    case 111:
                        // Offline entry marks the user as logged in without contacting the server;
                        // account is non-null here because 111 follows a successful loadAccount.
                        PageExtra.setLoginFlag(true);
                        PageExtra.setUid(PageExtra.getSavedUid());
                        PageExtra.setUserName(account.getUserName());
                        PushAliasHelper.register(context,true);
                        enterNextPage();
                        break;
                    // 没有本地帐号
                    case 112:
                        checkLeadMajor();
                        break;
                    default:
                        break;
                }
                // Unhandled codes fall to the default case and are only passed on to the base
                // Handler.
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void onPause() {
        readWindowVisibleFrame();
        super.onPause();
    }

    /**
     * 读取窗口的可见区域
     * */
    private void readWindowVisibleFrame() {
        Rect rect = new Rect();
        // Fills rect with the part of the window not covered by system decorations.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
    }

    // 检查SDcard可用性，不可用时返回true
    private boolean checkSdCardAvailable() {
        if (SdCardUtil.isMounted()) {
            String sdPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            String folder = ApiUtil.getFolderName();
            // Media files in the app folder are only rescanned on API levels below 16.
            if (Build.VERSION.SDK_INT < 16) {
                scanMediaFiles(app, sdPath + File.separator + folder);
            }
            // Low space with a limit of 20 only shows a warning; the method still returns false,
            // so startup goes on.
            if (!SdCardUtil.hasEnoughSpace(20, sdPath)) {
                ToastHelper.show(context, "SD卡空间不足！");
            }
            return false;
        } else {
            ToastHelper.show(context, "请插入SD卡后再使用!");
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the delayed finish and next-page posts so they cannot run on a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
    }

    public static void scanMediaFiles(Context context, String path) {
        if (!UrlUtil.isNotEmpty(path)) {
            return;
        }
        File folder = new File(path);
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isFile()) {
                    String name = file.getName();
                    // Matching uses contains, not endsWith, so a name such as "a.jpg.bak" also
                    // qualifies.
                    if (name.contains(".mp4") || name.contains(".jpg")
                            || name.contains(".png")) {
                        notifyMediaScanner(context, file.getAbsolutePath());
                    }
                } else {
                    // Subdirectories are broadcast as whole paths; their contents are not walked.
                    notifyMediaScanner(context, file.getAbsolutePath());
                }
            }
        }
    }

    public static void notifyMediaScanner(Context context, String path) {
        if (context == null || !UrlUtil.isNotEmpty(path)) {
            return;
        }
        try {
            Uri contentUri = Uri.parse("file://" + path);
            Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
            context.sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearOldData() {
        // The deletion runs only when ToastUtil reports old data to clear; a failure is logged and
        // startup continues.
        if (ToastUtil.needClearOldData()) {
            try {
                accountDao.delete("1024");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
