/*
 * Base activity that lets a user write a question about the exam question held in bean and save it
 * as a draft or upload it. showAskDialogActivity first checks that the book is on the user's
 * shelf. It then lays the ask view over rootView, filled with any saved draft for bean.questionId.
 * Cancel hides the view, draft saves or updates the text through ExamAskService, and commit
 * uploads on a new thread. Results arrive at faqHandler as messages 10, 11 or 12. A failure
 * without text shows a confirm overlay whose sure button retries the upload. Back first closes the
 * ask view and otherwise calls the exit hook.
 */
package com.obdera.chinaacc.ebook.pad.exam.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.activity.AppBaseActivity;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppUtil;
import com.obdera.chinaacc.ebook.pad.app.uitl.CustomDialogLoading;
import com.obdera.chinaacc.ebook.pad.bookshelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.pad.exam.db.ExamAskService;
import com.obdera.chinaacc.ebook.pad.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.pad.faq.entity.Faq;
import com.obdera.chinaacc.ebook.pad.faq.service.FaqService;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyToast;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 创建问题Activity
 */
public class ExamFaqActivity extends AppBaseActivity {
	/** 创建问题 页面布局 **/
	private LinearLayout askView;
	private TextView askQuoteContent;
	private EditText askContent;

	/** 上传问题时加载dialog **/
	private CustomDialogLoading customDialog;

	/** 动画Animation **/
	Animation removeAnimation;
	Animation addAnimation;

	/**
	 * Holds the text last read from the editor, and is cleared after a successful upload.
	 */
	private String faqContent;
	/**
	 * Holds the id of the current question's saved draft, or null when there is none. It is passed
	 * to eas.uploadFaq together with isDraft.
	 */
	private String _id;

	/** 服务类**/
	ExamAskService eas;
	FaqService fs;

	/**用于显示 布局**/
	private LinearLayout myDialog;
	private TextView sure_tv;
	private TextView cancel_tv;

	/** 过来点击时间间隔 **/
	private static long lastClickTime;
	private boolean isDraft;
	/**
	 * Chooses the upload path: uploadFaq with the separate fields when false, uploadChangedFaq
	 * with the draft object when true.
	 */
	private boolean hasChange;
	private Faq draftFaqFromQId;

	/**
	 * bean and rootView must be set before showAskDialogActivity, which reads bean.ebookId and
	 * adds views to rootView directly.
	 */
	public QuestionBean bean = null;
	protected FrameLayout rootView;

	/**
	 * 点击问题按钮显示对话框
	 */
	public void showAskDialogActivity() {
		boolean bookExist = new BookshelfService(mContext).selectBookShop(
				PageExtra.getUid(), bean.ebookId);
		// When the book is not on the shelf for this uid, only a warning toast appears and the
		// services stay uncreated.
		if (!bookExist) {
			Toast.makeText(mContext, R.string.faq_warning, Toast.LENGTH_SHORT)
					.show();
		} else {
			if (eas == null) {
				eas = new ExamAskService(this);
			}
			if (fs == null) {
				fs = new FaqService(this);
			}
			showAskView();
		}
	}

	/**
	 * 创建显示问题页
	 */
	private void showAskView() {
		// Both animations are loaded once and reused every time the view opens.
		if (addAnimation == null || removeAnimation == null) {
			removeAnimation = AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_out);
			addAnimation = AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in);
		}

		// The draft is looked up each time the view opens, and its submit date is set to the
		// current time.
		draftFaqFromQId = fs.queryDraftFaqFromQId(bean.questionId);
		isDraft = draftFaqFromQId != null;
		if (isDraft) {
			draftFaqFromQId.setSubmitDate(DateUtil.getDateString(new Date()));
			_id = draftFaqFromQId.get_id();
		} else {
			_id = null;
		}

		/**创建页面一次**/
		if (askView == null) {
			askView = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.view_ask, null);
			askView.findViewById(R.id.ask_cancel).setOnClickListener(
					askClickListener);
			askView.findViewById(R.id.ask_commit).setOnClickListener(
					askClickListener);
			askView.findViewById(R.id.ask_draft).setOnClickListener(
					askClickListener);
			askContent = (EditText) askView.findViewById(R.id.ask_content);
			askContent.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			askContent.setGravity(Gravity.TOP);
			askContent.setSingleLine(false);
			askContent.setHorizontallyScrolling(false);

			askQuoteContent = (TextView) askView.findViewById(R.id.ask_reference);
		}

		/**每次创建显示页面时 设置的内容**/
		askQuoteContent.setText("");
		// Both fields are cleared on every open so that text from an earlier question does not
		// carry over.
		askContent.setText("");

		if (bean != null) {
			// The quote reads as prefix, short type label and question content, parsed as HTML.
			// For example, the type 单项选择题 yields 引用试题：【单选】 followed by the content.
			askQuoteContent.setText(Html.fromHtml("引用试题："
					+ showQuestionType(bean.questionType) + "  "
					+ bean.content));
		} else {
			askQuoteContent.setText("");
		}

	
		/** 如果有草稿 显示草稿**/
		isDraft = draftFaqFromQId != null;
		if (isDraft) {
			askContent.setText(draftFaqFromQId.getFaqContent());
			askContent.setSelection(draftFaqFromQId.getFaqContent().length());
		}

		// Puts the cursor at the end of the text, whether that text is a draft or empty.
		askContent.setSelection(askContent.getText().toString().length());
		rootView.addView(askView);
		askView.startAnimation(addAnimation);
		askContent.requestFocus();
		showSoftInput();

	}

	/**
	 * 显示问题的类型
	 * @param questionType
	 * @return
	 */
	private String showQuestionType(String questionType) {
		// Maps each full question-type name to a short bracketed label. Any other value, including
		// null, returns null.
		if ("单项选择题".equals(questionType)) {
			return "【单选】";

		} else if ("多项选择题".equals(questionType)) {
			return "【多选】";

		} else if ("判断题".equals(questionType)) {
			return "【判断】";

		} else if ("案例分析题".equals(questionType)) {
			return "【案例】";

		} else if ("综合题".equals(questionType)) {
			return "【综合】";

		} else if ("简答题".equals(questionType)) {
			return "【简答】";

		} else if ("计算分析题".equals(questionType)) {
			return "【计算分析】";

		} else if ("不定项选择题".equals(questionType)) {
			return "【不定项选择】";

		} else if ("计算题".equals(questionType)) {
			return "【计算】";

		}
		return null;
	}

	/**
	 * 点击事件监听
	 */
	View.OnClickListener askClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The keyboard is hidden before any of the buttons is handled.
			hideSoftInput(view);
			if (view.getId() == R.id.ask_cancel) {
				hideAskView();
			} else if (view.getId() == R.id.ask_commit) {
				uploadFaq();
			} else if (view.getId() == R.id.ask_draft) {
				saveOrUpdateDraft();
			}
		}

		
		/**
		 *保存草稿或者更新草稿
		 */
		private void saveOrUpdateDraft() {
			faqContent = askContent.getText().toString();
			// Empty text shows a tip and keeps the view open.
			if (!StringUtil.isEmpty(faqContent)) {
				// An existing draft is updated in place. Otherwise a new draft is saved with the
				// chapter and section taken from bean.
				if (isDraft) {
					draftFaqFromQId.setFaqContent(faqContent);
					eas.updateDraftFaq(draftFaqFromQId);
				} else {
					faqContent = askContent.getText().toString();
					eas.saveDraftFaq(bean, bean.ebookId, bean.chapterId,
							bean.chapterName, bean.sectionID, bean.sectionName,
							faqContent, isDraft);
					isDraft = false;
				}
				AppUtil.showToast(getApplicationContext(),
						R.drawable.verify_success, R.string.savedraft,
						R.drawable.bookshelf_addbook_dialog);

				hideAskView();
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.exam_ask_question_tip, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
	
	/**
	 * 显示对话框按钮的点击事件监听
	 */
	View.OnClickListener dialogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.cancel_tv:
				dimissResultView();
				break;
			case R.id.sure_tv:
				// 取消对话框
				dimissResultView();
				// The overlay closes first. The upload is retried unless this click falls within
				// 200 ms of the last accepted one.
				if (isFastDoubleClick()) {
					return;
				} else {
					uploadFaq();
				}
				break;
			}
		}
	};
	

	//上传问题的消息
	public static final int SUCCESS_UPLOAD_QUESTION = 10;
	public static final int FAIL_UPLOAD_QUESTION = 11;
	public static final int NO_NET_UPLOAD_QUESTION = 12;
	
	/**
	 *  问题上传的Handler
	 *用户用户接收网络请求后的结果
	 */
	public Handler faqHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loading dialog is dismissed for every message, whatever its code.
			hideUploadingPd();
			if (msg.what == SUCCESS_UPLOAD_QUESTION) {
				faqContent = "";
				showSuccessToast();
			} else if (msg.what == FAIL_UPLOAD_QUESTION) {
				// A failure with text shows that text. A failure without text opens the confirm
				// overlay so the user can retry.
				if (msg.obj != null) {
					String message = msg.obj.toString();
					MyToast.show(ExamFaqActivity.this, message);
				} else {
					showResultView();
				}
			} else if (msg.what == NO_NET_UPLOAD_QUESTION) {
				AppUtil.showToast(ExamFaqActivity.this,
						R.drawable.tips_warning,
						R.string.please_online_fault);
				Toast.makeText(ExamFaqActivity.this,
						R.string.save_draft_to_list, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 上传问题
	 */
	private void uploadFaq() {
		faqContent = askContent.getText().toString();
		// Nothing is uploaded for empty text; only a tip appears.
		if (!faqContent.equals("")) {
			showUploadingPd();
			// The upload runs on a new thread. The ask view is hidden at once, while the loading
			// dialog stays until faqHandler handles a message.
			new Thread() {
				@Override
				public void run() {
					if (hasChange == false) {
						eas.uploadFaq(bean, _id, bean.ebookId, bean.chapterId,
								bean.chapterName, bean.sectionID,
								bean.sectionName, faqContent, isDraft);
						isDraft = false;
					} else {
						draftFaqFromQId.setFaqContent(faqContent);
						draftFaqFromQId.setSubmitDate(DateUtil
								.getString(new Date()));
						eas.uploadChangedFaq(draftFaqFromQId);

					}
					// After uploading, the draft is queried again so that isDraft and _id match
					// whatever draft remains for the question.
					draftFaqFromQId = fs.queryDraftFaqFromQId(bean.questionId);
					isDraft = draftFaqFromQId != null;
					if (isDraft) {
						_id = draftFaqFromQId.get_id();
					}
				}
			}.start();
			hideAskView();
		} else {
			Toast.makeText(getApplicationContext(),
					R.string.exam_ask_question_tip, Toast.LENGTH_SHORT).show();
		}
	}

	private void showUploadingPd() {
		if (customDialog == null) {
			customDialog = new CustomDialogLoading(this, R.string.sending);
		}
		customDialog.show();
	}

	private void hideAskView() {
		// Runs only when the view is attached. The exit animation starts, and the view is removed
		// in the same call.
		if (askView != null && askView.getParent() != null) {
			askView.startAnimation(removeAnimation);
			rootView.removeView(askView);
		}
	}

	private void hideSoftInput(View view) {
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private void hideUploadingPd() {
		if (customDialog != null) {
			customDialog.dismiss();
		}
	}

	private void showSuccessToast() {
		AppUtil.showToast(getApplicationContext(), R.drawable.verify_success,
				R.string.exam_ask_question_commit_success,
				R.drawable.bookshelf_addbook_dialog);
	}

	private void showResultView() {
		if (myDialog == null) {
			myDialog = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.view_my_dialog, null);
			cancel_tv = (TextView) myDialog.findViewById(R.id.cancel_tv);
			sure_tv = (TextView) myDialog.findViewById(R.id.sure_tv);

			cancel_tv.setOnClickListener(dialogClickListener);
			sure_tv.setOnClickListener(dialogClickListener);

		} else {
			// addView throws if the child already has a parent, so a reused overlay is detached
			// before it is added again.
			if (myDialog.getParent() != null) {
				rootView.removeView(myDialog);
			}
		}
		rootView.addView(myDialog);
	}

	/**
	 * Returns true when less than 200 ms have passed since the last accepted click, and only
	 * accepted clicks update the timestamp. For clicks at 0, 150 and 250 ms, the one at 150 is
	 * rejected (150 < 200) and the one at 250 is accepted (250 - 0 = 250).
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (timeD < 200) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	private void dimissResultView() {
		if (myDialog != null && myDialog.getParent() != null) {
			rootView.removeView(myDialog);
			// Clearing the reference makes the next showResultView inflate a fresh overlay and
			// bind its listeners again.
			myDialog = null;
		}
	}

	@Override
	public void onBackPressed() {
		if (askView != null && askView.getParent() != null) {
			hideAskView();
		} else {
			// exit is empty here, so back does nothing unless a subclass overrides it.
			exit();
		}
	}

	protected void exit() {
	}

	private void showSoftInput() {
		Timer timer = new Timer();
		// The task runs on the Timer's own thread 300 ms after the view is added. toggleSoftInput
		// flips whether the keyboard is shown rather than forcing it open.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 300);
	}
}
