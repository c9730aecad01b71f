/*
 * Lets a logged-in user submit a card code on a screen titled "学习卡充值" and reports the outcome in a
 * ResultDialog. The confirm button checks login and a non-empty trimmed code, or sends the user to
 * LoginActivity; submitCode signs the request and queues a CardRequest whose listeners open the
 * dialog with 1 for server code "1" and 0 otherwise, network errors included. dialogListener
 * clears the input after a failure and finishes the activity after success. The self field, set in
 * initWindow, is the Context used throughout, so it must be set before any click arrives.
 */
package com.obdera.chinaacc.ebook.pad.bookshop.ui;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.ui.LoginActivity;
import com.obdera.chinaacc.ebook.pad.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.ebook.pad.app.util.ApiUtil;
import com.obdera.chinaacc.ebook.pad.app.util.DateUtil;
import com.obdera.chinaacc.ebook.pad.app.util.ToastUtil;
import com.obdera.chinaacc.ebook.pad.app.constants.AppConstants;
import com.obdera.chinaacc.ebook.pad.bookshop.request.CardRequest;
import com.obdera.chinaacc.ebook.pad.bookshop.dialog.ResultDialog;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.UrlUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述 : 图书校验控制类
 */
public class BookVerifyActivity extends AppBaseActivity {
    /**
     * Assigned in initWindow and used by every listener here for toasts, intents, dialogs and
     * finish().
     */
    private BookVerifyActivity self;
    private EditText codeInput;
    private Button certainButton;
    private ImageView leftButton;
    private TextView titleView;

    @Override protected void initContent() {

        this.setContentView(R.layout.activity_bookverify_main);
    }

    @Override protected void initViews() {

        this.codeInput = (EditText) this.findViewById(R.id.codetext);
        this.certainButton = (Button) this.findViewById(R.id.certainbutton);
        this.titleView = (TextView) this.findViewById(R.id.head_title);
        this.titleView.setText("学习卡充值");
        this.leftButton = (ImageView) this.findViewById(R.id.head_left);
    }

    @Override protected void bindListeners() {
        this.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                BookVerifyActivity.this.self.finish();
            }
        });
        this.certainButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Both the login flag and a non-empty uid are required; otherwise a toast is shown
                // and LoginActivity is started while this screen stays open.
                if (PageExtra.isLogin() && UrlUtil.isNotEmpty(PageExtra.getUid())) { // 已经登录
                    // Trimmed first, so input made only of spaces counts as empty and shows the
                    // error toast.
                    String code = BookVerifyActivity.this.codeInput.getText().toString().trim();
                    if (code != null && UrlUtil.isNotEmpty(code)) {
                        BookVerifyActivity.this.submitCode(code);
                    } else {
                        ToastUtil.show(BookVerifyActivity.this.self, R.drawable.tips_error, R.string.please_verify_code_fault);
                    }
                } else { //没有登录
                    ToastUtil.show(BookVerifyActivity.this.self, R.drawable.tips_warning, R.string.shopping_hasselect_nologin);
                    Intent intent = new Intent(BookVerifyActivity.this.self, LoginActivity.class);
                    BookVerifyActivity.this.startActivity(intent);
                }
            }
        });
    }

    @Override protected void initWindow() {

        this.self = this;
    }

    @Override protected void initHandler() {

    }

    // 提交输入的code
    private void submitCode(String code) {
        // Requires a network that is available and not reported as restricted by NetworkUtil;
        // otherwise only a toast is shown and no request is sent.
        if (NetworkUtil.isNetworkAvailable(this.self) && (!NetworkUtil.isRestrictedNetwork(this.self))) { // 如果有网络，就走联网逻辑
            Map<String, String> params = new HashMap<String, String>();
            //cardNum, uid, userName, time
            String userId = PageExtra.getUid();
            String userName = PageExtra.getUserName();
            String time = DateUtil.format(new Date());
            // The MD5 covers user name, code, uid, time and the key joined in exactly this order;
            // the time string is sent as "time".
            String pkey = userName + code + userId + time + ApiUtil.getPersonKey();
            pkey = Md5.digest(pkey);
            params.put("pkey", pkey);
            params.put("uid", userId);
            params.put("cardNum", code);
            params.put("userName", userName);
            params.put("time", time);
            String url = UrlUtil.buildUrl(ApiUtil.getBaseUrl() + AppConstants.CARD_VERIFY, params);
            BaseApplication.getInstance().getRequestQueue().add(new CardRequest(url, this.verifyListener, this.verifyErrorListener));
        } else {
            ToastUtil.show(this.self, R.drawable.tips_warning, R.string.please_online_fault);
        }
    }

    /**
     * Any code other than "1", including a missing one, opens the failure dialog with 0.
     */
    Response.Listener<Map<String, Object>> verifyListener = new Response.Listener<Map<String, Object>>() {
        @Override public void onResponse(Map<String, Object> result) {
            String code = (String) result.get("code");
            new Message();
            if ((code != null) && ("1".equals(code))) { //充值成功
                ResultDialog dialoga = new ResultDialog(BookVerifyActivity.this.self, 1);
                dialoga.setListener(BookVerifyActivity.this.dialogListener);
                dialoga.show();
            } else {
                ResultDialog dialoga = new ResultDialog(BookVerifyActivity.this.self, 0);
                dialoga.setListener(BookVerifyActivity.this.dialogListener);
                dialoga.show();
            }
        }
    };
    Response.ErrorListener verifyErrorListener = new Response.ErrorListener() {
        @Override public void onErrorResponse(VolleyError error) {
            // Errors lead to the same failure dialog, so the input is cleared when it reports
            // back.
            ResultDialog dialoga = new ResultDialog(BookVerifyActivity.this.self, 0);
            dialoga.setListener(BookVerifyActivity.this.dialogListener);
            dialoga.show();
        }
    };

    ResultDialog.ResultDialogListener dialogListener = new ResultDialog.ResultDialogListener() {
        // 0 clears the input for another try, 1 closes this screen, and any other value does
        // nothing.
        @Override public void onResult(int sign) {
            if (sign == 0) {
                BookVerifyActivity.this.codeInput.setText("");
            }
            if (1 == sign) {
                BookVerifyActivity.this.self.finish();
            }

        }
    };
}
