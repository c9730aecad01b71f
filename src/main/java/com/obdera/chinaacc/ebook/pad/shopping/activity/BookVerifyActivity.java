/*
 * Sends a code typed by a logged-in user, with the user's id, name, a timestamp and an MD5
 * signature, to a member-service endpoint through the application's Volley request queue. The base
 * activity's hooks set the layout, keep a reference to the activity, bind the views and attach
 * click listeners. A reply or error reaches a listener that opens a VerifyDialog with outcome 1 or
 * 0. The dialog's callback then either clears the input so the user can retry, or closes the
 * screen.
 */
package com.obdera.chinaacc.ebook.pad.shopping.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.activity.AppBaseActivity;
import com.obdera.chinaacc.ebook.pad.app.activity.LoginActivity;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppUtil;
import com.obdera.chinaacc.ebook.pad.app.uitl.PathUtil;
import com.obdera.chinaacc.ebook.pad.bookshelf.task.BookVerifyRequest;
import com.obdera.chinaacc.ebook.pad.shopping.view.VerifyDialog;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 图书验证码
 * 
 */
public class BookVerifyActivity extends AppBaseActivity {

	private EditText codeText;
	private Button certainButton;
	private TextView verifyClose;
	/**
	 * Set in init and used by the listeners as the Context for toasts, dialogs and finish; it
	 * stays null until init has run.
	 */
	private BookVerifyActivity context;

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.activity_bookverify_main);
	}

	@Override
	protected void init() {
		context = BookVerifyActivity.this;
	}

	@Override
	protected void findViews() {
		codeText = (EditText) findViewById(R.id.codetext);
		certainButton = (Button) findViewById(R.id.certainbutton);
		verifyClose = (TextView) findViewById(R.id.verify__close);
	}

	@Override
	protected void setListeners() {
		verifyClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BookVerifyActivity.this.context.finish();
			}
		});

		certainButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Both the login flag and a non-empty uid are required because uid goes into the
				// signed request; otherwise the user is sent to LoginActivity and this screen
				// stays open underneath.
				if (PageExtra.isLogin() && StringUtil.isNotNull(PageExtra.getUid())) {
					String code = codeText.getText().toString().trim();
					if (code != null && StringUtil.isNotNull(code)) {
						startVerify(code);
					} else {
						AppUtil.showToast(context, R.drawable.tips_error, R.string.please_verify_code_fault);
					}
				} else {
					AppUtil.showToast(context, R.drawable.tips_warning, R.string.shopping_hasselect_nologin);
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				}
			}
		});

	}

	@Override
	protected void handleMessage() {

	}

	private void startVerify(String code) {

		// Requests go out only when a connection exists and the app's own NetUtil does not report
		// it as WAP; in every other case the user just gets a toast.
		if (NetUtil.detectAvailable(context) && (!com.obdera.chinaacc.ebook.pad.app.uitl.NetUtil.detectWap(context))) {
			Map<String, String> map = new HashMap<String, String>();
			String uid = PageExtra.getUid();
			String userName = PageExtra.getUserName();
			// The one ptime value is both signed and sent as the time parameter, so both must come
			// from this single call.
			String ptime = DateUtil.getString(new Date());
			StringBuffer buffer = new StringBuffer();
			// Signature input is userName, code, uid, time and the person key joined with no
			// separators in this order; changing the order or any part changes pkey.
			buffer.append(userName).append(code).append(uid).append(ptime).append(PathUtil.getPersonkey());
			String pkey = MD5.getMD5Asp(buffer.toString());
			map.put("pkey", pkey);
			map.put("uid", uid);
			map.put("cardNum", code);
			map.put("userName", userName);
			map.put("time", ptime);
			String url = PathUtil.getMemberApi() + "/mobile/bookshop/rechargeCard.shtm";
			String urlApp = StringUtil.getRequestUrl(url, map);
			BookVerifyRequest bookRequest = new BookVerifyRequest(urlApp, bookVerifySuccessListener, bookVerifyErrorListener);
			BaseApplication.getInstance().getRequestQueue().add(bookRequest);
		} else {
			AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
		}
	}

	/**
	 * Only a code of exactly "1" opens the success dialog; a missing code or any other value opens
	 * the failure dialog.
	 */
	Response.Listener<Map<String, Object>> bookVerifySuccessListener = new Response.Listener<Map<String, Object>>() {

		@Override
		public void onResponse(Map<String, Object> response) {
			if (isFinishing()) {
				return;// 界面已关闭，不再弹出结果
			}
			String code = (String) response.get("code");
			Message msg = new Message();
			if (code != null && "1".equals(code)) {
				VerifyDialog dialog = new VerifyDialog(context, 1);
				dialog.setDialogCallback(verifyDialogcallBack);
				dialog.show();

			} else {
				VerifyDialog dialog = new VerifyDialog(context, 0);
				dialog.setDialogCallback(verifyDialogcallBack);
				dialog.show();
			}
		}
	};

	/**
	 * A Volley error opens the same outcome-0 dialog as a rejected code, so the user cannot tell
	 * the two cases apart.
	 */
	Response.ErrorListener bookVerifyErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (isFinishing()) {
				return;// 界面已关闭，不再弹出结果
			}
			VerifyDialog dialog = new VerifyDialog(context, 0);
			dialog.setDialogCallback(verifyDialogcallBack);
			dialog.show();
		}
	};

	VerifyDialog.VerifyDialogcallback verifyDialogcallBack = new VerifyDialog.VerifyDialogcallback() {

		@Override
		public void dialogdo(int result) {
			// Outcome 0 empties the field for another attempt and outcome 1 closes the activity;
			// any other value leaves the screen as it is.
			if (result == 0) {
				codeText.setText("");
			}
			if (1 == result) {
				context.finish();
			}
		}
	};
}
