/*
 * Base for the Feedback screen. Once the title bar is bound, it wires the commit button to read
 * the trimmed content and contact. The subclass's validateInput checks them, and accepted input is
 * uploaded through a new AFeedback before the soft keyboard is hidden. The latest AFeedback is
 * kept so release can free it.
 */
package com.obdera.frame.activity;

import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.frame.analysis.AFeedback;

/**
 * 意见反馈：X意见 X联系方式 X提交按钮
 * 
 */
public abstract class BaseFeedbackActivity extends BaseTitleActivity {
	private EditText feedbackContent;// 意见
	private EditText feedbackContact;// 联系方式
	private View feedbackBtnCommit;// 提交按钮
	private AFeedback feedback;// 意见反馈请求

	@Override
	protected final void findViews() {
		super.findViews();
		feedbackContent = (EditText) findViewById(R.id.feedback_content);
		feedbackContact = (EditText) findViewById(R.id.feedback_contact);
		feedbackBtnCommit = findViewById(R.id.feedback_btn_commit);
		feedbackBtnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes whitespace-only input reach validateInput as empty strings.
				String content = feedbackContent.getText().toString().trim();
				String contact = feedbackContact.getText().toString().trim();
				if (validateInput(content, contact)) {
					// The keyboard is hidden only after a valid submit; rejected input leaves it
					// open for correction.
					commitFeedBackToServer(content, contact);
					hideSoftInput(v.getWindowToken());
				}
			}
		});
	}

	/**
	 * 意见反馈标题样式
	 */
	@Override
	public void setTitle(TextView middleTextView) {
		middleTextView.setText(R.string.feedback_title);
	}

	/**
	 * 验证意见输入
	 * 
	 * @param content
	 *            反馈意见
	 * @param contact
	 *            联系方式
	 * @return 输入是否有效
	 */
	public abstract boolean validateInput(String content, String contact);

	/**
	 * 提交到服务器保存
	 * 
	 * @param content
	 *            反馈意见
	 * @param contact
	 *            联系方式
	 */
	private void commitFeedBackToServer(String content, String contact) {
		// Each commit creates a new AFeedback and replaces the field, so release frees only the
		// most recent one.
		feedback = new AFeedback(this);
		feedback.upload(content, contact);
	}

	/**
	 * 隐藏意见框编辑软键盘
	 */
	private void hideSoftInput(IBinder token) {
		// A null token, as from a view not attached to a window, skips the call to the input
		// manager.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public EditText getFeedbackContent() {
		return feedbackContent;
	}

	public EditText getFeedbackContact() {
		return feedbackContact;
	}

	public View getFeedbackBtnCommit() {
		return feedbackBtnCommit;
	}

	@Override
	protected void release() {
		// The field stays null if nothing was ever committed.
		if (feedback != null)
			feedback.release();
	}
}
