/*
 * Lets the user compose and send a question that quotes one of four kinds of source: an exam
 * question ("1"), book text ("2"), a scanned question ("3") or a knowledge point ("4"). initData
 * reads faqType, askType and the matching entities from the intent bundle, and initAskView fills
 * the quote and hint from those fields. On send, types 3 and 4 go through FaqCommitTask and report
 * to messageListener. Type 1 first runs an online check that fills chapter, section and book
 * fields, then submits on a worker thread through FaqSubmitter, which reports to onMessage. Type 2
 * uploads through FaqUploadUtil and reports to the Volley callbacks uploadCallback and
 * uploadErrorCallback.
 */
package com.obdera.chinaacc.ebook.pad.faq.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.config.AppConstants;
import com.obdera.chinaacc.ebook.pad.app.util.ApiUtil;
import com.obdera.chinaacc.ebook.pad.app.util.DateUtil;
import com.obdera.chinaacc.ebook.pad.app.util.LoadingDialog;
import com.obdera.chinaacc.ebook.pad.app.util.ToastUtil;
import com.obdera.chinaacc.ebook.pad.faq.listener.FaqMessageListener;
import com.obdera.chinaacc.ebook.pad.faq.entity.FaqEntity;
import com.obdera.chinaacc.ebook.pad.faq.entity.KnowledgePoint;
import com.obdera.chinaacc.ebook.pad.faq.entity.ScanFaq;
import com.obdera.chinaacc.ebook.pad.faq.entity.ScanQuestion;
import com.obdera.chinaacc.ebook.pad.faq.entity.ScanResult;
import com.obdera.chinaacc.ebook.pad.faq.db.FaqDao;
import com.obdera.chinaacc.ebook.pad.faq.service.FaqCheckRequest;
import com.obdera.chinaacc.ebook.pad.faq.service.FaqCommitTask;
import com.obdera.chinaacc.ebook.pad.faq.service.FaqSubmitter;
import com.obdera.chinaacc.ebook.pad.faq.util.FaqUploadUtil;
import com.obdera.chinaacc.ebook.pad.read.manager.ReadRecord;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.UrlUtil;
import com.obdera.frame.widget.ToastHelper;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * 提问界面
 */
public class CommonFaqAskActivity extends BaseActivity implements FaqMessageListener {

	// 标题栏
	private TextView titleView;
	private ImageView backIcon;
	private TextView sendButton;
	private RelativeLayout headLayout;
	// 提问内容
	private EditText contentInput;
	/** 引用文字 */
	private TextView quoteView;
	/** 问题 @ 某某的问题 */
	private TextView typeView;
	/** 草稿id */
	private String draftId;

	/** 判断是否有草稿 */
	private boolean hasDraft;
	/** 判断是否修改草稿文字 */
	private boolean textEdited;
	private FaqSubmitter sender;
	private FaqDao faqDao;

	private FaqEntity draft;

	private ScanResult scanResult;
	private ScanFaq scanFaq;
	private ScanQuestion question;
	private KnowledgePoint point;

	FaqCommitTask commitTask;
	LoadingDialog loadingDialog;

	private String askType;

	private String faqType;

	private FaqEntity faq;

	private ReadRecord readRecord;
	private FaqDao readDao;

	/**
	 * The Handler made here is the one messageListener uses to delay finish() after a successful
	 * commit, and the one onDestroy clears.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.act_faq);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		Intent intent = getIntent();
		// Every input comes from the Bundle stored under "value". The keys read depend on faqType
		// and askType.
		Bundle bundle = intent.getBundleExtra("value");
		askType = bundle.getString("askOrAgainAsk");
		faqType = bundle.getString("faqType");
		// For type "1", any saved draft for the question id is loaded here. hasDraft and draftId
		// then decide whether saveQuestion submits a new question or updates that draft.
		if ("1".equals(faqType)) {
			faq = (FaqEntity) bundle.getSerializable("faq");
			faqDao = new FaqDao(); // 先从数据查询有没有草稿
			sender = new FaqSubmitter(getApplicationContext());
			sender.setListener(this);
			draft = faqDao.getDraft(faq.getQuestionId());
			hasDraft = draft != null;
			if (hasDraft) {
				// Only the in-memory draft's update time is set here. saveQuestion writes its own
				// timestamp before it calls updateDraft.
				draft.setUpdateTime(DateUtil.formatDate(new Date()));
				draftId = draft.getLocalId();
			} else {
				draftId = null;
			}
		} else if ("2".equals(faqType)) {
			faq = (FaqEntity) bundle.getSerializable("faq");

		} else {
			// Any faqType other than "1" or "2" lands here. "3" reads a ScanQuestion and every
			// other value reads a KnowledgePoint. When askType is "0", scanFaq stays the fresh
			// empty ScanFaq, which applyContent fills before commit.
			scanResult = (ScanResult) bundle.getSerializable("scanResult");
			scanFaq = new ScanFaq();
			if (faqType.equals("3")) {
				if (askType.equals("0")) {
					question = (ScanQuestion) bundle.getSerializable("scanQuestion");
				} else {
					scanFaq = (ScanFaq) bundle.getSerializable("scanFaq");
					question = (ScanQuestion) bundle.getSerializable("scanQuestion");
				}
			} else {
				if (askType.equals("0")) {
					point = (KnowledgePoint) bundle.getSerializable("scanPoint");
				} else {
					scanFaq = (ScanFaq) bundle.getSerializable("scanFaq");
					point = (KnowledgePoint) bundle.getSerializable("scanPoint");
				}
			}
		}
	}

	@Override
	protected void findViews() {
		titleView = (TextView) findViewById(R.id.head_title);
		backIcon = (ImageView) findViewById(R.id.head_left);
		sendButton = (TextView) findViewById(R.id.head_right_tv);
		headLayout = (RelativeLayout) findViewById(R.id.head_layout);
		// initHeader dereferences the header views, so it must run after the four findViewById
		// calls above.
		initHeader();

		contentInput = (EditText) findViewById(R.id.ask_content);
		quoteView = (TextView) findViewById(R.id.faq_quote);
		typeView = (TextView) findViewById(R.id.faq_type);

	}

	/**
	 * Reads faq, draft, question or point, so the fields set in initData must already be
	 * populated.
	 */
	private void initAskView() {
		contentInput.setHintTextColor(getResources().getColor(R.color.line_gray_color));
		if ("3".equals(faqType)) {
			quoteView.setText(Html.fromHtml((question.getContent())));
			typeView.setText("@针对题目");
			contentInput.setHint(R.string.scan_faq_ask_hint_question);
		} else if ("4".equals(faqType)) {
			quoteView.setText(Html.fromHtml((point.getContent())));
			typeView.setText("@针对知识点");
			contentInput.setHint(R.string.scan_faq_ask_hint_point);
		} else if ("1".equals(faqType)) {
			// Runs of leading "null" are removed from the quote before it is shown.
			quoteView.setText(Jsoup.a(stripNullPrefix(faq.getQuote())).s());
			typeView.setText("@针对题目");
			// The draft text is set before the watcher is attached. Prefilling therefore does not
			// flip textEdited; only a real user edit does.
			hasDraft = draft != null;
			if (hasDraft) {
				contentInput.setText(draft.getContent());
			}
			contentInput.addTextChangedListener(new TextChangeListener());
		} else if ("2".equals(faqType)) {
			quoteView.setText(faq.getQuote());
			typeView.setText("@针对书籍文字");
		}
	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected void initViews() {
		initAskView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The soft keyboard is requested again each time the screen resumes, so it reappears after
		// returning from another screen.
		showKeyboard(contentInput);
	}

	@Override
	protected void release() {

	}

	/** 弹出键盘 */
	private void showKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Only afterTextChanged acts. It sets textEdited only while a draft exists, so with no draft
	 * saveQuestion always takes the submit path.
	 */
	private class TextChangeListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (hasDraft) {
				textEdited = true;
			}
		}
	}

	private void initHeader() {
		Resources resources = getResources();
		headLayout.setBackgroundResource(R.color.blue_);
		headLayout.setTag("skin:send_faq_title:background");
		titleView.setText("提问");
		titleView.setTextColor(resources.getColor(R.color.white));
		titleView.setTag("skin:send_faq_title_color:textColor");
		backIcon.setOnClickListener(this);
		backIcon.setVisibility(View.VISIBLE);
		sendButton.setText("发送");
		sendButton.setOnClickListener(this);
		sendButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.head_left:
			hideKeyboard(contentInput);
			onBackPressed();
			break;
		case R.id.head_right_tv:
			String content = contentInput.getText().toString();
			if (UrlUtil.isEmpty(content)) {
				Toast.makeText(context, "请输入提问内容", Toast.LENGTH_SHORT).show();
				return;
			}
			submitQuestion();
			break;
		}
	}

	/**
	 * Nothing is sent offline; only a warning toast is shown. When online, the loading dialog
	 * opens before branching, and each path's result callback dismisses it.
	 */
	private void submitQuestion() {
		if (NetworkUtil.isConnected(context)) {
			showProgress();
			 if (faqType.equals("3")) {
				// The typed text must be copied into scanFaq before FaqCommitTask is built,
				// because the task receives scanFaq. askType "0" passes false and the activity;
				// any other askType passes true and context.
				applyContent();
				if (askType.equals("0")) {
					commitTask = new FaqCommitTask(this, scanFaq, faqType, question, null, false, messageListener,
							scanResult);
				} else {
					commitTask = new FaqCommitTask(context, scanFaq, faqType, question, null, true, messageListener,
							scanResult);
				}
				commitTask.commit();
			} else if (faqType.equals("4")) {
				applyContent();
				if (askType.equals("0")) {
					commitTask = new FaqCommitTask(this, scanFaq, faqType, null, point, false, messageListener,
							scanResult);
				} else {
					commitTask = new FaqCommitTask(context, scanFaq, faqType, null, point, true, messageListener,
							scanResult);
				}
				commitTask.commit();
			} else if ("1".equals(faqType)) {
				// Both askType branches do the same thing: verify the question online, then save
				// it.
				if (askType.equals("0")) {
					checkOnlineQuestion();
				} else {
					checkOnlineQuestion();
				}
			} else if ("2".equals(faqType)) {
				// 书籍的/
				faq.setContent(contentInput.getText().toString());
				String fileName = null;
				if (askType.equals("0")) {

					fileName = FaqUploadUtil.upload(this, faq, uploadCallback, uploadErrorCallback);
				} else {
					fileName = FaqUploadUtil.upload(this, faq, uploadCallback, uploadErrorCallback);
				}
				if (UrlUtil.isEmpty(faq.getLocalId())) {
					faq.setLocalId(fileName);
				}
			}
		} else {
			ToastUtil.show(context, R.drawable.tips_warning, R.string.please_online_fault);
			return;
		}
	}

	private void applyContent() {
		scanFaq.setContent(contentInput.getText().toString());
	}

	/**
	 * Receives FaqCommitTask results by message.what. -2 is a network failure, 0 is success, and 1
	 * shows the text in message.obj. Other codes are ignored after the dialog closes. Any
	 * exception while handling is printed and swallowed.
	 */
	private FaqMessageListener messageListener = new FaqMessageListener() {
		@Override
		public void onMessage(Message message) {
			try {
				dismissProgress();
				switch (message.what) {
				case -2:
					Toast.makeText(context, "网络异常 提交失败 请稍后重试 ", Toast.LENGTH_SHORT).show();
					break;
				case 0:
					Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
					hideKeyboard(contentInput);
					// On success the screen closes 500 ms later, after the toast has appeared.
					// onDestroy removes this pending Runnable.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 500L);
					break;
				case 1:
					Toast.makeText(context, message.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Code "1" is success. The previous faqId is kept as oldFaqId, the server's faqID and topicID
	 * are stored, sendStatus is set to "0", and faq is saved. Any other code counts as failure.
	 */
	Response.Listener<Map<String, Object>> uploadCallback = new Response.Listener<Map<String, Object>>() {
		@Override
		public void onResponse(Map<String, Object> response) {
			String code = (String) response.get("code");
			dismissProgress();
			String msg = (String) response.get("msg");
			Logger.info(tag, "upload faq fail. the reponse msg is " + msg);
			if (code != null && code.equals("1")) {
				ToastUtil.show(getApplicationContext(), R.mipmap.icon_send_success,
						R.string.exam_ask_question_commit_success);
				String createTime = (String) response.get("createTime");
				String topicId = (String) response.get("topicID");
				String faqId = (String) response.get("faqID");
				faq.setOldFaqId(faq.getFaqId());
				faq.setFaqId(faqId);
				faq.setTopicId(topicId);
				faq.setSendStatus("0");
				FaqDao dao = new FaqDao();
				dao.saveFaq(faq);
			} else {
				// On failure with askType "0", the record is reset to 0 and the local faq is
				// deleted. Deletion uses localId when present and faqId otherwise.
				if ("0".equals(askType)) {
					readRecord = new ReadRecord();
					readDao = new FaqDao();
					readRecord.update(faq.getRecordId(), 0);
					if (UrlUtil.isNotEmpty(faq.getLocalId())) {
						readDao.deleteByLocalId(faq.getLocalId());
					} else {
						readDao.deleteByFaqId(faq.getFaqId());
					}
				}

				// Code "2" shows the not-supported message. Otherwise the server's msg is shown
				// only if it is non-empty, so a failure with no msg shows no text.
				if ("2".equalsIgnoreCase(code)) {// 2 表示不支持
					ToastHelper.show(CommonFaqAskActivity.this, R.string.not_support);
				} else if (!UrlUtil.isEmpty(msg)) {
					ToastHelper.show(CommonFaqAskActivity.this, msg);
				}
			}
		}
	};
	/**
	 * A Volley error closes the dialog and shows two toasts: the offline warning and the
	 * saved-to-draft notice.
	 */
	Response.ErrorListener uploadErrorCallback = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissProgress();
			ToastUtil.show(CommonFaqAskActivity.this, R.drawable.tips_warning, R.string.please_online_fault);

			Toast.makeText(CommonFaqAskActivity.this, "已存至草稿到我的提问列表中", Toast.LENGTH_SHORT).show();

		}
	};

	/**
	 * The dialog is created once and reused, so repeated sends show the same instance.
	 */
	private void showProgress() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, R.string.sending);
		}
		loadingDialog.show();
	}

	private void dismissProgress() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	private void onCommitFailed() {

	}

	/**
	 * FaqSubmitter.submit is called on the worker thread started in saveQuestion, so this callback
	 * moves to the UI thread before touching views or finishing.
	 */
	@Override
	public void onMessage(final Message message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgress();
				// 10 means success and closes the screen. 11 means failure and shows message.obj
				// when present; otherwise it calls onCommitFailed. 12 shows the offline warning
				// and draft notice.
				if (message.what == 10) {
					ToastHelper.show(getApplicationContext(), R.string.exam_ask_question_commit_success);
					finish();
				} else if (message.what == 11) {
					if (message.obj != null) {
						String msg = message.obj.toString();
						ToastHelper.show(getApplicationContext(), msg);
					} else {
						onCommitFailed();
					}
				} else if (message.what == 12) {
					ToastUtil.show(getApplicationContext(), R.drawable.tips_warning, R.string.please_online_fault);
					Toast.makeText(getApplicationContext(), "已存至草稿到我的提问列表中", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Asks the server to validate the question id. On code "1" it copies the returned chapter,
	 * section and book info into faq, then calls saveQuestion. Any other code, a JSON error or a
	 * Volley error closes the dialog and shows "提问失败".
	 */
	private void checkOnlineQuestion() {
		String url = ApiUtil.getDomain() + AppConstants.CHECK_QUESTION_URL;
		FaqCheckRequest request = new FaqCheckRequest(url, new Response.Listener<Map<String, Object>>() {
			@Override
			public void onResponse(Map<String, Object> result) {

				if ("1".equals(result.get("code"))) {
					String json = (String) result.get("result");
					Logger.debug("CheckQuesIDs", json);
					JSONObject obj;
					String sectionId, chapterId, chapterName, sectionName, bookName;
					try {
						obj = new JSONObject(json);
						// If "infoMap" is missing, optJSONObject returns null. The next optString
						// then throws, and the catch below reports the failure.
						obj = obj.optJSONObject("infoMap");
						sectionId = obj.optString("sectionID");
						chapterId = obj.optString("chapterID");
						chapterName = obj.optString("chapterName");
						sectionName = obj.optString("sectionName");
						bookName = obj.optString("ebookName");

						/** 章id */
						if (!TextUtils.isEmpty(chapterId)) {
							faq.setChapterId(chapterId);
						}

						/** 小节 */
						if (!TextUtils.isEmpty(sectionId)) {
							faq.setSectionId(sectionId);
						}
						/** 章的名字 */
						if (!TextUtils.isEmpty(chapterName)) {
							faq.setChapterName(chapterName);
						}

						/** 小节名 */
						if (!TextUtils.isEmpty(sectionName)) {
							faq.setSectionName(sectionName);
						}
						/** 书的名字 */

						if (UrlUtil.isNotEmpty(bookName)) {
							faq.setBookName(bookName);
						}
						saveQuestion(contentInput.getText().toString());// 发布问题
					} catch (Exception e) {
						e.printStackTrace();
						dismissProgress();
						Toast.makeText(getApplicationContext(), "提问失败", Toast.LENGTH_SHORT).show();
					}

				} else {
					Logger.error("CommitService", "在线校验失败");
					dismissProgress();
					Toast.makeText(getApplicationContext(), "提问失败", Toast.LENGTH_SHORT).show();

				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.error("CommitService", "在线校验失败");
				dismissProgress();
				Toast.makeText(getApplicationContext(), "提问失败", Toast.LENGTH_SHORT).show();

			}
		});

		// The request is signed with pkey = MD5(questionId + time + ApiUtil.getKey()), and the
		// same time value is sent alongside. For example, question "Q1" at time "T" is signed as
		// MD5("Q1" + "T" + key).
		String time = DateUtil.currentTime();
		String quesID = faq.getQuestionId();
		String pkey = Md5.encode(quesID + time + ApiUtil.getKey());

		// The parameters are put into the map returned by request.getParams(). chapterID and
		// sectionID are added only when faq already has them. An exception here is printed, and
		// the request is still queued.
		Map params = null;
		try {
			params = request.getParams();
			params.put("time", time);
			params.put("questionID", quesID);
			params.put("pkey", pkey);

			if (UrlUtil.isNotEmpty(faq.getChapterId())) {
				params.put("chapterID", faq.getChapterId());
			}
			if (UrlUtil.isNotEmpty(faq.getSectionId())) {
				params.put("sectionID", faq.getSectionId());
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Logger.debug("CheckQuesIDs", "checkQuesRequest url = " + UrlUtil.buildUrl(url, params));
		BaseApplication.getInstance().getRequestQueue().add(request);
	}

	/**
	 * 校验成功后保存信息
	 */
	private void saveQuestion(final String content) {

		// Empty content shows a tip and submits nothing.
		if (!content.equals("")) {
			showProgress();
			new Thread() {
				public void run() {
					// An untouched draft, or no draft at all, is submitted together with draftId
					// and hasDraft. An edited draft instead gets its new content and timestamp and
					// is passed to updateDraft.
					if (!textEdited) {
						sender.submit(faq, // faq
								draftId, // 草稿id
								faq.getBookId(), faq.getBookName(), faq.getChapterId(), faq.getChapterName(),
								faq.getSectionId(), faq.getSectionName(), // 书籍、章节、小节信息
								content, // 提问内容
								hasDraft);// 是否有草稿
						hasDraft = false;// 提问之后hasDraft为false
					} else {// 修改草稿箱中的问题，再提交
						draft.setContent(content);
						draft.setUpdateTime(DateUtil.formatDateTime(new Date()));
						sender.updateDraft(draft);
					}
					// After either path the draft is re-read from the database, so hasDraft and
					// draftId match what the submitter left behind.
					draft = faqDao.getDraft(faq.getQuestionId());
					hasDraft = draft != null;
					if (hasDraft) {
						draftId = draft.getLocalId();
					}
				};
			}.start();
			// This runs right after the thread starts, not when it ends. The final result arrives
			// later through onMessage, which dismisses the dialog again.
			dismissProgress();

		} else {
			Toast.makeText(getApplicationContext(), R.string.exam_ask_question_tip, Toast.LENGTH_SHORT).show();
		}

	}

	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending delayed finish() so it cannot run after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	/** 去掉开头连续出现的 "null" */
	private String stripNullPrefix(String s) {
		int index = 0;

		try {
			while ("null".equals(s.substring(index, index + 4))) {

				s = s.substring(index + 4, s.length());

			}
		} catch (StringIndexOutOfBoundsException e) {
			return s;
		}

		return s;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if ("2".equals(faqType)) {
			readRecord = new ReadRecord();
			readDao = new FaqDao();
			readRecord.update(faq.getRecordId(), 0);
			readDao.deleteByLocalId(faq.getLocalId());
		}
	}
}
