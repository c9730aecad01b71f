/*
 * Shows a pull-to-refresh list of the user's FAQ questions, limited to the book open in the reader
 * when one is set, and lets the user edit drafts, ask follow-up questions and view the exam
 * question a FAQ points to. The list on screen always comes from the local query in
 * getLocalDbData, sized by queryLine. Network pages from getListDataFromNet are handed to a
 * FaqThread together with the handler, and the handler's message 1 reloads the local list. The ask
 * panel is added over rootView by showAskView; its buttons either save through FaqService or
 * upload through FaqUpDownLoadUtil, whose listeners update the stored row and reload. The fields
 * faq, zwFaq, uploadType and the ask panel's tag carry state between these steps, so showAskView
 * must run before any ask button or upload listener reads them.
 */
package com.obdera.chinaacc.ebook.pad.faq.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequestWithBody;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.activity.AppBaseActivity;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppUtil;
import com.obdera.chinaacc.ebook.pad.app.uitl.CustomDialogLoading;
import com.obdera.chinaacc.ebook.pad.app.uitl.PathUtil;
import com.obdera.chinaacc.ebook.pad.exam.db.ExamRecordService;
import com.obdera.chinaacc.ebook.pad.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.pad.exam.uitl.QuestionFetcher;
import com.obdera.chinaacc.ebook.pad.exam.view.ExamListView;
import com.obdera.chinaacc.ebook.pad.faq.adapter.FaqListAdapter;
import com.obdera.chinaacc.ebook.pad.faq.entity.Faq;
import com.obdera.chinaacc.ebook.pad.faq.service.FaqService;
import com.obdera.chinaacc.ebook.pad.faq.service.FaqThread;
import com.obdera.chinaacc.ebook.pad.faq.task.FaqGetAllListRequest;
import com.obdera.chinaacc.ebook.pad.faq.util.FaqUpDownLoadUtil;
import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.pad.view.xlist.XListView;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the XListView listener, so a pull-down calls onRefresh and a pull-up calls onLoadMore.
 */
public class BookListFaqAct extends AppBaseActivity implements XListView.IXListViewListener {

	ImageView back;
	XListView lv_faq;
	FaqListAdapter faqListAdapter;
	ArrayList<Faq> faqList = null;
	private String bookId = null;
	LinearLayout no_data_ll;
	/**
	 * 1-based start index of the next page to request; it moves forward by SIZE_PERPAGE only after
	 * a load-more response that holds data.
	 */
	private int num = 1;
	private final static int SIZE_PERPAGE = 10;
	/**
	 * Row limit passed to the local top-N queries. It grows by SIZE_PERPAGE when a load-more fails
	 * or runs offline, and getLocalDbData shrinks it by 10 when the database returns a page less
	 * than asked.
	 */
	private int queryLine = 10;
	private ExamListView faq_exam_elv;
	private ImageView iv_loading;
	private TextView tv_loading_text;
	private LinearLayout ll_progress;
	private LinearLayout tranView;
	/**
	 * Id of the first fetched question. It is set on the fetch thread before message 3 is sent and
	 * is compared with lastQuesID in showExamDetailView.
	 */
	private String currQuesID;
	// 解答的题
	private List<QuestionBean> questions;
	/**
	 * Static, so the 200 ms double-click window is shared by every instance of this activity.
	 */
	private static long lastClickTime;
	View examDetailView = null;
	/**
	 * Created without a looper argument, so it binds to the looper of the thread that builds the
	 * activity. Message 1 reloads the list after fetched data; messages 2 and 3 come from the
	 * question-fetch thread in initExamDetailView.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				lv_faq.hiddenProgressTitle();
				lv_faq.stopLoadMore();
				getLocalDbData();
				break;
			case 2:

				hideLoadingDialog();
				AppUtil.showToast(mContext, com.obdera.chinaacc.ebook.pad.R.drawable.tips_error, com.obdera.chinaacc.ebook.pad.R.string.faq_no_question);

				break;
			case 3:

				hideLoadingDialog();

				// Each fetched question is switched to show its analysis, and the options the user
				// picked are ticked.
				for (QuestionBean question : questions) {
					question.isShowAnalysis = true;
					// 把用户的选择内容给加上
					String userAnswer = question.getUserAnswer();
					userAnswer = userAnswer.toLowerCase();
					// Maps the letters a to g onto option indexes 0 to 6 and stops before 'h'. For
					// example, a stored answer "AC" is lowered to "ac", so options 0 and 2 get
					// isChoice.
					for (int ix = 'a', choice_ix = 0; ix != 'h'; ix++, choice_ix++) {
						if (userAnswer.contains((char) ix + "")) {
							question.options.get(choice_ix).isChoice = true;
						}
					}
				}
				// Only the first fetched question is shown in the detail view.
				updateQuestion(0);
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * refresh_type records what started the pending network request, so the listeners know whether
	 * to move the paging window; AUTO_REFRESH is the idle value.
	 */
	private final int REFRESH = 0;
	private final int LOADMORE = 1;
	private final int AUTO_REFRESH = 2;
	private int refresh_type = AUTO_REFRESH;
	Animation addAnimation;
	Animation removeAnimation;
	private FaqService faqService;
	private FrameLayout rootView;
	private LinearLayout askView;
	private TextView askQuoteContent;
	private EditText askContent;
	private LinearLayout myDialog;
	private TextView cancel_tv;
	private TextView sure_tv;
	private Faq item;
	private ExamRecordService ers;
	private QuestionFetcher fetcher;
	private String uid;

	/**
	 * Handles a page of FAQs. A null list is logged as a parameter error, and an empty list turns
	 * load-more off with a "no more" tip. Otherwise the list goes to a FaqThread, and for a
	 * load-more the window moves forward: num 1 becomes 11 and queryLine becomes 11 + 10 - 1 = 20.
	 */
	Response.Listener<List<Faq>> successListener = new Response.Listener<List<Faq>>() {
		@Override
		public void onResponse(List<Faq> response) {
			if (null == response) {
				Logger.i(TAG, "参数错误");
				lv_faq.hiddenProgressTitle();
				lv_faq.stopLoadMore();

			} else if (response.size() == 0) {
				Logger.i(TAG, "无提问数据");
				lv_faq.hiddenProgressTitle();
				lv_faq.stopLoadMore();
				lv_faq.setPullLoadEnableOver(false, mContext.getString(com.obdera.chinaacc.ebook.pad.R.string.already_new_faq_tip));

			} else {
				List<Faq> list = response;
				Logger.i(TAG, "list.size = " + list.size());
				// The list is not reloaded here; the reload runs when the handler gets message 1.
				new Thread(new FaqThread(mContext, handler, list)).start();
				if (refresh_type == LOADMORE) {
					num += SIZE_PERPAGE;
					queryLine = num + SIZE_PERPAGE - 1;
				}
			}
		}
	};
	/**
	 * A failed load-more widens the local window by one page and shows local rows instead, so the
	 * user still sees more items while num stays put.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			error.printStackTrace();
			Logger.e(TAG, "onErrorResponse");
			lv_faq.hiddenProgressTitle();
			lv_faq.stopLoadMore();
			if (refresh_type == LOADMORE) {
				queryLine += SIZE_PERPAGE;
				refresh_type = AUTO_REFRESH;
				getLocalDbData();
			}
		}
	};
	private Faq faq = null;
	/**
	 * Set while a draft or commit click is being handled, so that a second tap on either button is
	 * ignored until it is cleared.
	 */
	boolean isClick = false;
	private String lastQuesID = "";
	/**
	 * Handles the cancel, draft and commit buttons of the ask panel. What they do depends on the
	 * tag set in showAskView: EDIT_DRAFT edits the existing faq row, while ZW_ASK builds a
	 * follow-up in zwFaq that copies the book, chapter, section, question, quote and position
	 * fields from faq.
	 */
	View.OnClickListener askClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == com.obdera.chinaacc.ebook.pad.R.id.ask_cancel) {
				faq = null;
				hideAskView();
				hideSoftInput(v);
			} else if (v.getId() == com.obdera.chinaacc.ebook.pad.R.id.ask_draft) {
				if (!isClick) {
					isClick = true;
					if (!StringUtil.isEmpty(((EditText) askView.findViewById(com.obdera.chinaacc.ebook.pad.R.id.ask_content)).getText().toString())) {
						hideSoftInput(v);
						try {
							// For a draft save, an edited draft is updated in place, while a
							// follow-up is inserted as a new row with isDraft set to "1".
							if (EDIT_DRAFT.equals(askView.getTag())) {
								faq.setSubmitDate(DateUtil.getString(new Date()));
								faq.setFaqContent(((EditText) askView.findViewById(com.obdera.chinaacc.ebook.pad.R.id.ask_content)).getText().toString());
								faqService.updateFaqFromId(faq);
							} else if (ZW_ASK.equals(askView.getTag())) {
								// zwFaq is only rebuilt when no earlier attempt left it set;
								// either way its date and text are refreshed below.
								if (zwFaq == null) {
									zwFaq = new Faq();
									zwFaq.setIsTopic("0");
									zwFaq.setBookId(faq.getBookId());
									zwFaq.setTopicId(faq.getTopicId());
									zwFaq.setBookName(faq.getBookName());
									zwFaq.setChapterId(faq.getChapterId());
									zwFaq.setChapterName(faq.getChapterName());
									zwFaq.setSectionId(faq.getSectionId());
									zwFaq.setSectionName(faq.getSectionName());
									zwFaq.setQuestionId(faq.getQuestionId());
									zwFaq.setQuoteContent(faq.getQuoteContent());
									zwFaq.setFaqType(faq.getFaqType());
									zwFaq.setOid(faq.getOid());
									zwFaq.setStartPtag(faq.getStartPtag());
									zwFaq.setStartPosition(faq.getStartPosition());
									zwFaq.setEndPtag(faq.getEndPtag());
									zwFaq.setEndPosition(faq.getEndPosition());
									zwFaq.setPieceId(faq.getPieceId());
									zwFaq.setPieceName(faq.getPieceName());
									zwFaq.setIsDraft("1");
								}
								zwFaq.setSubmitDate(DateUtil.getString(new Date()));
								zwFaq.setFaqContent(askContent.getText().toString());
								// A follow-up's answer date starts out equal to its submit date.
								zwFaq.setAnswerDate(zwFaq.getSubmitDate());
								zwFaq.setIsTopic("0");
								faqService.insertFaq(zwFaq);
							}
						} catch (Exception e) {
							e.printStackTrace();
							isClick = false;
							return;
						}
						AppUtil.showToast(getApplicationContext(), com.obdera.chinaacc.ebook.pad.R.drawable.verify_success, com.obdera.chinaacc.ebook.pad.R.string.savedraft, com.obdera.chinaacc.ebook.pad.R.drawable.bookshelf_addbook_dialog);
						hideAskView();
						isClick = false;
						zwFaq = null;
						// Reloads the list so the saved draft appears in it.
						getLocalDbData();
					} else {
						Toast.makeText(getApplicationContext(), com.obdera.chinaacc.ebook.pad.R.string.exam_ask_question_tip, Toast.LENGTH_SHORT).show();
						isClick = false;
					}
				}
			} else if (v.getId() == com.obdera.chinaacc.ebook.pad.R.id.ask_commit) {
				if (!isClick) {
					isClick = true;
					// Commit shows the sending dialog first; it is hidden later by
					// uploadSuccessListener or uploadErrorListener.
					if (!StringUtil.isEmpty(((EditText) askView.findViewById(com.obdera.chinaacc.ebook.pad.R.id.ask_content)).getText().toString())) {
						showUploadingPd();
						hideSoftInput(v);
						try {
							if (EDIT_DRAFT.equals(askView.getTag())) {
								faq.setSubmitDate(DateUtil.getString(new Date()));
								faq.setFaqContent(((EditText) askView.findViewById(com.obdera.chinaacc.ebook.pad.R.id.ask_content)).getText().toString());
								// The upload completes asynchronously, so the panel closes before
								// the server answers; faq stays set for the listener to use.
								uploadFaq(UPLOAD_DRAFT);
								hideAskView();
								isClick = false;
							} else if (ZW_ASK.equals(askView.getTag())) {
								if (zwFaq == null) {
									zwFaq = new Faq();
									zwFaq.setIsTopic("0");
									zwFaq.setBookId(faq.getBookId());
									zwFaq.setTopicId(faq.getTopicId());
									zwFaq.setBookName(faq.getBookName());
									zwFaq.setChapterId(faq.getChapterId());
									zwFaq.setChapterName(faq.getChapterName());
									zwFaq.setSectionId(faq.getSectionId());
									zwFaq.setSectionName(faq.getSectionName());
									zwFaq.setQuestionId(faq.getQuestionId());
									zwFaq.setQuoteContent(faq.getQuoteContent());
									zwFaq.setFaqType(faq.getFaqType());
									zwFaq.setOid(faq.getOid());
									zwFaq.setStartPtag(faq.getStartPtag());
									zwFaq.setStartPosition(faq.getStartPosition());
									zwFaq.setEndPtag(faq.getEndPtag());
									zwFaq.setEndPosition(faq.getEndPosition());
									zwFaq.setPieceId(faq.getPieceId());
									zwFaq.setPieceName(faq.getPieceName());
								} else {
									// A follow-up left over from an earlier attempt is flagged as
									// a draft before it is sent; a successful response sets the
									// flag back to "0".
									zwFaq.setIsDraft("1");
								}
								zwFaq.setSubmitDate(DateUtil.getString(new Date()));
								zwFaq.setFaqContent(((EditText) askView.findViewById(com.obdera.chinaacc.ebook.pad.R.id.ask_content)).getText().toString());
								zwFaq.setIsTopic("0");
								uploadFaq(UPLOAD_AGAIN_FAQ);
								// Stores in zwFaq the _id that faqService returns for this submit
								// date; zwFaq is what the success listener later passes to
								// updateFaqFromId.
								zwFaq.set_id(faqService.queryFaq_IdFromDate(zwFaq.getSubmitDate()));
								hideAskView();
								isClick = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
							isClick = false;
							return;
						}
					} else {
						Toast.makeText(getApplicationContext(), com.obdera.chinaacc.ebook.pad.R.string.exam_ask_question_tip, Toast.LENGTH_SHORT).show();
						isClick = false;
					}
				}
			}
		}
	};
	/**
	 * Tells which object uploadFaq sent: UPLOAD_DRAFT means faq and UPLOAD_AGAIN_FAQ means zwFaq.
	 * The success listener reads it to pick the row to update.
	 */
	String uploadType;
	private Faq zwFaq;
	CustomDialogLoading mCustomDialog = null;

	/**
	 * EDIT_DRAFT and ZW_ASK are the ask-panel tags; the two UPLOAD_ values below are the
	 * uploadType codes.
	 */
	public static final String EDIT_DRAFT = "edit_draft";
	public static final String ZW_ASK = "zw_ask";
	public static final String UPLOAD_DRAFT = "0";
	public static final String UPLOAD_AGAIN_FAQ = "1";
	/**
	 * Code "1" means the upload was accepted: the server's createTime and faqID are stored, along
	 * with topicID for a draft, and isDraft becomes "0". Code "2" shows a not-supported toast and
	 * returns early, leaving faq and zwFaq set and the list not reloaded. Any other code shows an
	 * upload-failure toast.
	 */
	Response.Listener<Map<String, Object>> uploadSuccessListener = new Response.Listener<Map<String, Object>>() {
		@Override
		public void onResponse(Map<String, Object> response) {
			String code = (String) response.get("code");
			if (code != null && code.equals("1")) {
				String createTime = (String) response.get("createTime");
				String topicId = (String) response.get("topicID");
				String faqID = (String) response.get("faqID");

				if (uploadType.equals(UPLOAD_DRAFT)) {
					faq.setSubmitDate(createTime);
					faq.setAnswerDate(faq.getSubmitDate());
					faq.setFaqId(faqID);
					faq.setTopicId(topicId);
					faq.setIsDraft("0");
					faqService.updateFaqFromId(faq);

				} else {
					zwFaq.setSubmitDate(createTime);
					zwFaq.setAnswerDate(zwFaq.getSubmitDate());
					zwFaq.setFaqId(faqID);
					zwFaq.setIsDraft("0");
					// A follow-up's oldContent is the topic's own content when faq is a topic
					// ("1"), or is carried over from faq when faq is itself a follow-up ("0").
					if ("1".equals(faq.getIsTopic())) {
						zwFaq.setOldContent(faq.getFaqContent());
					} else if ("0".equals(faq.getIsTopic())) {
						zwFaq.setOldContent(faq.getOldContent());
					}
					faqService.updateFaqFromId(zwFaq);
				}
				// Dialog and toast work is posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideUploadingPd();
						showSuccessToast();
					}
				});

			} else {
				String msg = (String) response.get("msg");
				if ("2".equalsIgnoreCase(code)) {
					MyToast.show(BookListFaqAct.this, R.string.not_support);
					hideUploadingPd();
					return;
				}
				Logger.i(TAG, "upload faq fail. the reponse msg is " + msg);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideUploadingPd();
						MyToast.show(BookListFaqAct.this, com.obdera.chinaacc.ebook.pad.R.string.upload_fail);
					}
				});
			}
			// Clears the edit targets and reloads, so the list shows the stored outcome.
			faq = null;
			zwFaq = null;
			getLocalDbData();
		}
	};
	/**
	 * A null error is reported as being offline, with a saved-to-list toast, and the edit targets
	 * are dropped. Any other error keeps faq and zwFaq and shows the retry dialog, whose buttons
	 * are handled by dialogClickListener.
	 */
	Response.ErrorListener uploadErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			hideUploadingPd();
			if (error == null) {
				AppUtil.showToast(BookListFaqAct.this, com.obdera.chinaacc.ebook.pad.R.drawable.tips_warning, com.obdera.chinaacc.ebook.pad.R.string.please_online_fault);
				Toast.makeText(BookListFaqAct.this, com.obdera.chinaacc.ebook.pad.R.string.save_draft_to_list, Toast.LENGTH_SHORT).show();
				faq = null;
				zwFaq = null;
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showResultView();
					}
				});
			}
		}
	};
	/**
	 * cancel_tv only closes the retry dialog. sure_tv closes it and sends the same object again,
	 * chosen by the ask panel's tag, unless the tap comes within 200 ms of the last accepted one.
	 */
	View.OnClickListener dialogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case com.obdera.chinaacc.ebook.pad.R.id.cancel_tv:// 草稿箱
				dimissResultView();
				break;
			case com.obdera.chinaacc.ebook.pad.R.id.sure_tv:// 再次提交
				dimissResultView();
				if (!isFastDoubleClick()) {
					if (EDIT_DRAFT.equals(askView.getTag())) {
						uploadFaq(UPLOAD_DRAFT);
					} else if (ZW_ASK.equals(askView.getTag())) {
						uploadFaq(UPLOAD_AGAIN_FAQ);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These slide animations are played by showAskView and hideAskView.
		removeAnimation = AnimationUtils.loadAnimation(mContext, com.obdera.chinaacc.ebook.pad.R.anim.push_bottom_out);
		addAnimation = AnimationUtils.loadAnimation(mContext, com.obdera.chinaacc.ebook.pad.R.anim.push_bottom_in);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// uploadReadState runs on its own thread after teardown and only queues a network request.
		lv_faq.stopRefresh();
		new Thread() {
			@Override
			public void run() {
				uploadReadState();
			}
		}.start();

	}

	@Override
	protected void setContentView() {
		super.setContentView();
		setContentView(com.obdera.chinaacc.ebook.pad.R.layout.activity_book_faq_list_);
	}

	@Override
	protected void init() {
		super.init();
		// faqService must exist before getLocalDbData or any ask button uses it.
		faqService = new FaqService(this);
	}

	@Override
	protected void findViews() {
		super.findViews();
		rootView = (FrameLayout) findViewById(com.obdera.chinaacc.ebook.pad.R.id.root_view);
		back = (ImageView) findViewById(com.obdera.chinaacc.ebook.pad.R.id.back);
		lv_faq = (XListView) findViewById(com.obdera.chinaacc.ebook.pad.R.id.faq_book_list);
		tranView = (LinearLayout) findViewById(com.obdera.chinaacc.ebook.pad.R.id.book_faq_list_tran);
		no_data_ll = (LinearLayout) findViewById(com.obdera.chinaacc.ebook.pad.R.id.no_data_lay);
		lv_faq.setXListViewListener(this);
		lv_faq.setPullRefreshEnable(true);
		lv_faq.setPullLoadEnable(false);
		back.setOnClickListener(this);
		tranView.setOnClickListener(this);
		// The book filter is the reader's static current book id; an empty id lists FAQs for every
		// book.
		bookId = ReadActivity.cruBookId;
		// Local rows are shown first. Then, when online and not on a WAP connection, the first
		// page (indexes 1 to 10) is requested as a load-more so that num moves forward on success.
		getLocalDbData();
		if (NetUtil.detectAvailable(getApplicationContext()) && !com.obdera.chinaacc.ebook.pad.app.uitl.NetUtil.detectWap(getApplicationContext())) {
			lv_faq.showProgressTitle();
			refresh_type = LOADMORE;
			getListDataFromNet(num, num + SIZE_PERPAGE - 1);
		}
	}

	@Override
	protected void setListeners() {
		super.setListeners();

	}

	@Override
	protected void handleMessage() {
		super.handleMessage();

	}

	@Override
	protected void release() {
		super.release();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// A tap on the dim layer closes an open exam detail view; if none is open it leaves the
		// activity, like back.
		switch (v.getId()) {
		case com.obdera.chinaacc.ebook.pad.R.id.back:
			backToRead();
			break;
		case com.obdera.chinaacc.ebook.pad.R.id.book_faq_list_tran:
			if (examDetailView != null && examDetailView.getParent() != null) {
				Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.faq_exam_right_out);
				examDetailView.startAnimation(animation);
				// The view is removed right after its exit animation starts.
				tranView.removeView(examDetailView);
			} else {
				backToRead();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		backToRead();
	}

	/**
	 * For a logged-in user, sends the ids of the FAQs that the local query reports as read, joined
	 * by commas (ids 5, 8 and 9 become "5,8,9"). The request is signed with an MD5 of that list,
	 * the time and the person key. Nothing is sent when the list is empty or when the network is
	 * unavailable or on WAP.
	 */
	private void uploadReadState() {
		if (PageExtra.isLogin()) {
			List<Faq> faqList;
			try {
				faqList = faqService.queryAllFaqsOfHasRead();
				if (faqList == null) {
					return;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
			StringBuilder sb = new StringBuilder();
			int listSize = faqList.size();
			if (listSize != 0) {
				for (int i = 0; i < listSize; i++) {
					Faq faq = faqList.get(i);
					sb.append(faq.getFaqId());
					if (i != (listSize - 1)) {
						sb.append(",");
					}
				}
				if (NetUtil.detectAvailable(mContext.getApplicationContext()) && !com.obdera.chinaacc.ebook.pad.app.uitl.NetUtil.detectWap(mContext.getApplicationContext())) {
					String ptime = DateUtil.getString(new Date());
					String pkey = MD5.getMD5(sb.toString() + ptime + PathUtil.getPersonkey());
					String url = PathUtil.getMemberApi() + "/mobile/bookshop/faq/updateReadStaus.shtm";
					StringRequestWithBody request = new StringRequestWithBody(Method.POST, url, new Response.Listener<String>() {
						public void onResponse(String response) {
							// Only the rows captured in this list are marked as read on success.
							parseValidateResult(faqList, response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
						}
					});
					try {
						Map<String, String> map = request.getParams();
						map.put("pkey", pkey);
						map.put("time", ptime);
						map.put("faqIDs", sb.toString());
					} catch (AuthFailureError e) {
						// A failure to get the parameter map is only logged, and the request is
						// still queued.
						e.printStackTrace();
					}
					BaseApplication.getInstance().getRequestQueue().add(request);
				}
			} else {
				return;
			}
		} else {
			return;
		}

	}

	/**
	 * Marks each listed FAQ as read locally only when the JSON code is "1"; other codes log msg,
	 * and malformed JSON is only logged.
	 */
	private void parseValidateResult(List<Faq> list, String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String msg = jsonObject.optString("msg");
			String code = jsonObject.optString("code");
			if ("1".equals(code)) {
				for (Faq faq : list) {
					faqService.updateFaqReadState(faq.getFaqId());
				}
			} else {
				Logger.i(TAG, msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A pull-down asks for indexes 1 to 10 again; num and queryLine are left unchanged.
	 */
	@Override
	public void onRefresh() {
		lv_faq.showProgressTitle();
		refresh_type = REFRESH;
		getListDataFromNet(1, SIZE_PERPAGE);
	}

	/**
	 * A pull-up asks for the page that starts at num; with num 11 that is indexes 11 to 20.
	 */
	@Override
	public void onLoadMore() {
		refresh_type = LOADMORE;
		getListDataFromNet(num, num + SIZE_PERPAGE - 1);
	}

	/**
	 * The adapter is created once; after that the new list is passed through its
	 * notifyDataSetChanged overload.
	 */
	private void updateFaqList() {
		if (faqListAdapter == null) {
			faqListAdapter = new FaqListAdapter(this, faqList);
			lv_faq.setAdapter(faqListAdapter);
		} else {
			faqListAdapter.notifyDataSetChanged(faqList);
		}
	}

	/**
	 * Reads up to queryLine rows for the current book, or for all books when bookId is empty.
	 */
	private void getLocalDbData() {
		if (StringUtil.isEmpty(bookId)) {
			Logger.i(TAG, "method...getLocalDbData all");
			faqList = faqService.queryAllFaqsTopTen(String.valueOf(queryLine));
		} else {
			Logger.i(TAG, "method...getLocalDbData bookId = " + bookId);
			faqList = faqService.queryAllFaqsOfBookTopTen(bookId, String.valueOf(queryLine));
		}
		if (faqList != null) {
			Logger.i(TAG, "getLocalDbData list.size = " + faqList.size());
			// Shrinks the window when the database holds a page less than asked: with queryLine 20
			// and only 8 rows, 8 <= 10, so queryLine drops to 10.
			if (faqList.size() <= queryLine - 10) {
				queryLine -= 10;
			}
			// Load-more is offered only once at least 10 rows are shown.
			if (faqList.size() >= 10) {
				lv_faq.setPullLoadEnable(true);
			} else {
				lv_faq.setPullLoadEnable(false);
			}
			updateFaqList();
			no_data_ll.setVisibility(View.INVISIBLE);
			lv_faq.setVisibility(View.VISIBLE);
		} else {
			// A null result shows the empty-state layout in place of the list.
			lv_faq.setPullLoadEnable(false);
			no_data_ll.setVisibility(View.VISIBLE);
			lv_faq.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Requests the logged-in uid's FAQs between the given 1-based indexes, signed with an MD5 of
	 * uid, time and person key; productID narrows the request to bookId when one is set.
	 */
	private void getListDataFromNet(int startIndex, int endIndex) {
		Logger.i(TAG, "method...getListDataFromNet startIndex = " + startIndex + " endIndex = " + endIndex);
		if (NetUtil.detectAvailable(getApplicationContext()) && !com.obdera.chinaacc.ebook.pad.app.uitl.NetUtil.detectWap(getApplicationContext())) {
			String ptime = DateUtil.getString(new Date());
			String pkey = MD5.getMD5(PageExtra.getUid() + ptime + PathUtil.getPersonkey());
			String url = PathUtil.getMemberApi() + "/mobile/bookshop/faq/getQueListByUid.shtm";
			FaqGetAllListRequest request = new FaqGetAllListRequest(url, successListener, errorListener);
			try {
				Map<String, String> map = request.getParams();
				map.put("pkey", pkey);
				map.put("time", ptime);
				map.put("uid", PageExtra.getUid());
				if (!StringUtil.isEmpty(bookId)) {
					map.put("productID", bookId);
				}
				map.put("startIndex", String.valueOf(startIndex));
				map.put("endIndex", String.valueOf(endIndex));
				Logger.i(TAG, "FaqGetAllListRequest url = " + StringUtil.getRequestUrl(url, map));
			} catch (AuthFailureError e) {
				e.printStackTrace();
			}
			BaseApplication.getInstance().getRequestQueue().add(request);
		} else {
			// When offline, a load-more widens the local window by one page and a refresh shows a
			// warning; in both cases refresh_type goes back to AUTO_REFRESH.
			lv_faq.hiddenProgressTitle();
			lv_faq.stopLoadMore();
			if (refresh_type == LOADMORE) {
				queryLine += SIZE_PERPAGE;
				getLocalDbData();
			} else if (refresh_type == REFRESH) {
				AppUtil.showToast(getApplicationContext(), com.obdera.chinaacc.ebook.pad.R.drawable.tips_warning, com.obdera.chinaacc.ebook.pad.R.string.please_online_fault);
			}
			refresh_type = AUTO_REFRESH;
		}

	}

	/**
	 * Builds four sample FAQs for the same book: an answered unread topic, a draft, an unanswered
	 * topic and an answered read topic.
	 */
	public ArrayList<Faq> getTestData() {
		ArrayList<Faq> faqList = new ArrayList<Faq>();
		Faq faq = new Faq();
		faq.set_id("1");
		faq.setAnswerContent("已回答 未读 我是网校老师 你好 欢迎您使用答疑版功能 我是这里的管理员 非常谢谢您的使用 祝你学习愉快！");
		faq.setAnswerDate("2014.05.15 16:57");
		faq.setAnswerer("网校老师甲");
		faq.setBookId("1581");
		faq.setBookName("财务管理经典题解");
		faq.setChapterId("1");
		faq.setChapterName("第一章 知识管理");
		faq.setEndPosition("20");
		faq.setEndPtag("14");
		faq.setFaqContent("已回答 未读");
		faq.setFaqId("10010");
		faq.setFaqType("2");
		faq.setIsAnswer("1");
		faq.setIsDraft("0");
		faq.setIsRead("0");
		faq.setIsTopic("1");
		faq.setOid("282379302329a338");
		faq.setPieceId("22");
		faq.setPieceName("部分名称");
		faq.setQuestionId("");
		faq.setQuoteContent("已回答 未读 广大考生请注意今天的会计考试非常的简单 谢谢关注我是引用部分内容哦");
		faq.setSectionId("234");
		faq.setSectionName("第二节 注意事项");
		faq.setStartPosition("2");
		faq.setStartPtag("1");
		faq.setSubmitDate("2014.05.15 10:00");
		faq.setTopicId("23");

		Faq faq2 = new Faq();
		faq2.set_id("1");
		faq2.setBookId("1581");
		faq2.setBookName("财务管理经典题解");
		faq2.setChapterId("1");
		faq2.setChapterName("第一章 知识管理");
		faq2.setEndPosition("20");
		faq2.setEndPtag("14");
		faq2.setFaqContent("草稿");
		faq2.setFaqType("2");
		faq2.setIsDraft("1");
		faq2.setOid("282379302329a338");
		faq2.setPieceId("22");
		faq2.setPieceName("部分名称");
		faq2.setQuestionId("");
		faq2.setQuoteContent("草稿 广大考生请注意今天的会计考试非常的简单 谢谢关注我是引用部分内容哦");
		faq2.setSectionId("234");
		faq2.setSectionName("第二节 注意事项");
		faq2.setStartPosition("2");
		faq2.setStartPtag("1");
		faq2.setSubmitDate("2014.05.15 10:00");

		Faq faq3 = new Faq();
		faq3.set_id("1");
		faq3.setBookId("1581");
		faq3.setBookName("财务管理经典题解");
		faq3.setChapterId("1");
		faq3.setChapterName("第一章 知识管理");
		faq3.setEndPosition("20");
		faq3.setEndPtag("14");
		faq3.setFaqContent("未回答");
		faq3.setFaqId("10010");
		faq3.setFaqType("2");
		faq3.setIsAnswer("0");
		faq3.setIsDraft("0");
		faq3.setIsRead("0");
		faq3.setIsTopic("1");
		faq3.setOid("282379302329a338");
		faq3.setPieceId("22");
		faq3.setPieceName("部分名称");
		faq3.setQuestionId("");
		faq3.setQuoteContent("未回答 广大考生请注意今天的会计考试非常的简单 谢谢关注我是引用部分内容哦");
		faq3.setSectionId("234");
		faq3.setSectionName("第二节 注意事项");
		faq3.setStartPosition("2");
		faq3.setStartPtag("1");
		faq3.setSubmitDate("2014.05.15 10:00");
		faq3.setTopicId("23");

		Faq faq4 = new Faq();
		faq4.set_id("1");
		faq4.setAnswerContent("已回答 已读 我是网校老师 你好 欢迎您使用答疑版功能 我是这里的管理员 非常谢谢您的使用 祝你学习愉快！");
		faq4.setAnswerDate("2014.05.15 16:57");
		faq4.setAnswerer("网校老师甲");
		faq4.setBookId("1581");
		faq4.setBookName("财务管理经典题解");
		faq4.setChapterId("1");
		faq4.setChapterName("第一章 知识管理");
		faq4.setEndPosition("20");
		faq4.setEndPtag("14");
		faq4.setFaqContent("已回答 已读");
		faq4.setFaqId("10010");
		faq4.setFaqType("2");
		faq4.setIsAnswer("1");
		faq4.setIsDraft("0");
		faq4.setIsRead("1");
		faq4.setIsTopic("1");
		faq4.setOid("282379302329a338");
		faq4.setPieceId("22");
		faq4.setPieceName("部分名称");
		faq4.setQuestionId("");
		faq4.setQuoteContent("已回答 已读 广大考生请注意今天的会计考试非常的简单 谢谢关注我是引用部分内容哦");
		faq4.setSectionId("234");
		faq4.setSectionName("第二节 注意事项");
		faq4.setStartPosition("2");
		faq4.setStartPtag("1");
		faq4.setSubmitDate("2014.05.15 10:00");
		faq4.setTopicId("23");

		faqList.add(faq);
		faqList.add(faq2);
		faqList.add(faq3);
		faqList.add(faq4);
		return faqList;
	}

	/**
	 * Back first closes the ask panel if it is shown; otherwise it finishes with RESULT_OK and a
	 * slide-out.
	 */
	private void backToRead() {
		if (askView != null && askView.getParent() != null) {
			hideAskView();
		} else {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			mContext.overridePendingTransition(0, com.obdera.chinaacc.ebook.pad.R.anim.push_left_out);
		}
	}

	/**
	 * Sets faq, which both panel tags and the upload listeners read. The panel is inflated once
	 * and reused: each call clears its fields, tags it with type and adds it to rootView.
	 * EDIT_DRAFT prefills the stored text and puts the cursor at its end.
	 */
	public void showAskView(String type, Faq fq) {
		faq = fq;
		if (askView == null) {
			askView = (LinearLayout) LayoutInflater.from(this).inflate(com.obdera.chinaacc.ebook.pad.R.layout.view_ask, null);
			askView.findViewById(com.obdera.chinaacc.ebook.pad.R.id.ask_cancel).setOnClickListener(askClickListener);
			askView.findViewById(com.obdera.chinaacc.ebook.pad.R.id.ask_commit).setOnClickListener(askClickListener);
			askView.findViewById(com.obdera.chinaacc.ebook.pad.R.id.ask_draft).setOnClickListener(askClickListener);
			askView.findViewById(com.obdera.chinaacc.ebook.pad.R.id.ask_draft).setEnabled(true);
			askContent = (EditText) askView.findViewById(com.obdera.chinaacc.ebook.pad.R.id.ask_content);
			askContent.setFocusable(true);
			askContent.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			askContent.setGravity(Gravity.TOP);
			askContent.setSingleLine(false);
			askContent.setHorizontallyScrolling(false);
			askQuoteContent = (TextView) askView.findViewById(com.obdera.chinaacc.ebook.pad.R.id.ask_reference);
			askQuoteContent.setOnClickListener(askClickListener);
		}
		askQuoteContent.setText("");
		askContent.setText("");
		askView.setTag(type);
		rootView.addView(askView);
		askView.startAnimation(addAnimation);
		askContent.requestFocus();
		showSoftInput();
		if (EDIT_DRAFT.equals(askView.getTag())) {
			askContent.setText(faq.getFaqContent());
			askContent.setSelection(askContent.getText().toString().length());
		}
		askQuoteContent.setText("引文内容:" + faq.getQuoteContent());
	}

	/**
	 * Delays the keyboard toggle by 300 ms on a Timer thread, so it runs after the panel has been
	 * added and focused.
	 */
	private void showSoftInput() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 300);
	}

	/**
	 * Only removes the panel while it is attached, so it can be called when the panel is hidden.
	 */
	private void hideAskView() {
		if (askView != null && askView.getParent() != null) {
			askView.startAnimation(removeAnimation);
			rootView.removeView(askView);
		}
	}

	private void hideSoftInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * 根据答疑来源打开阅读页或显示题目详情
	 */
	public void showReadDeatailORQuesFaqDetail(Faq faq) {
		item = faq;
		// fetcher is cleared so that initExamDetailView builds one for this FAQ's book and
		// chapter. Type "2" replaces this activity with the reader at the FAQ's oid, type "1"
		// opens the exam detail panel, and other types do nothing.
		fetcher = null;
		String faqType = item.getFaqType();
		// 答疑问题来自阅读 书
		if ("2".equals(faqType)) {
			Intent intent = new Intent(this, ReadActivity.class);
			intent.putExtra("from", "faq");
			intent.putExtra("oid", faq.getOid());
			intent.putExtra("bookName", faq.getBookName());
			startActivity(intent);
			finish();
			mContext.overridePendingTransition(0, R.anim.push_left_out);
			// 答疑问题来自题库
		} else if ("1".equals(faqType)) {
			if (examDetailView == null) {
				examDetailView = mContext.getLayoutInflater().inflate(R.layout.view_faq_exam, null);
			}
			showExamDetailView();
			initExamDetailView();
		}
	}

	/**
	 * 功能描述：防止快速点击 代码实现：在设定的时间内，再次调用咋函数将返回true，利用此特性即可实现控制快速点击
	 */
	public static boolean isFastDoubleClick() {
		// A tap within 200 ms of the last accepted one returns true and leaves lastClickTime as it
		// is. For example, taps at 0, 150 and 250 ms give false, true, false.
		long time = System.currentTimeMillis();
		boolean flag;
		if (time - lastClickTime < 200) {
			flag = true;
		} else {
			lastClickTime = time;
			flag = false;
		}
		return flag;

	}

	private void showUploadingPd() {
		// The sending dialog is created once and reused.
		if (mCustomDialog == null) {
			mCustomDialog = new CustomDialogLoading(this, com.obdera.chinaacc.ebook.pad.R.string.sending);
		}
		mCustomDialog.show();
	}

	private void hideUploadingPd() {
		if (mCustomDialog != null) {
			mCustomDialog.dismiss();
		}
	}

	/**
	 * The retry dialog is inflated on first use or after dimissResultView has dropped it; it is
	 * detached if already shown and then added on top of rootView.
	 */
	private void showResultView() {
		if (myDialog == null) {
			myDialog = (LinearLayout) LayoutInflater.from(this).inflate(com.obdera.chinaacc.ebook.pad.R.layout.view_my_dialog, null);
			cancel_tv = (TextView) myDialog.findViewById(com.obdera.chinaacc.ebook.pad.R.id.cancel_tv);
			sure_tv = (TextView) myDialog.findViewById(com.obdera.chinaacc.ebook.pad.R.id.sure_tv);
			cancel_tv.setOnClickListener(dialogClickListener);
			sure_tv.setOnClickListener(dialogClickListener);
		} else {
			if (myDialog.getParent() != null) {
				rootView.removeView(myDialog);
			}
		}
		rootView.addView(myDialog);
	}

	private void uploadFaq(String type) {
		// uploadType is set before sending, because the success listener reads it to decide
		// between faq and zwFaq.
		uploadType = type;
		if (uploadType.equals(UPLOAD_DRAFT)) {
			FaqUpDownLoadUtil.uploadFaq(this, faq, uploadSuccessListener, uploadErrorListener);
		} else {
			FaqUpDownLoadUtil.uploadFaq(this, zwFaq, uploadSuccessListener, uploadErrorListener);
		}
	}

	/**
	 * Drops myDialog after removing it, so showResultView inflates a fresh one next time.
	 */
	private void dimissResultView() {
		if (myDialog.getParent() != null) {
			rootView.removeView(myDialog);
			myDialog = null;
		}
	}

	private void showSuccessToast() {
		AppUtil.showToast(getApplicationContext(), com.obdera.chinaacc.ebook.pad.R.drawable.verify_success, com.obdera.chinaacc.ebook.pad.R.string.exam_ask_question_commit_success,
				com.obdera.chinaacc.ebook.pad.R.drawable.bookshelf_addbook_dialog);
	}

	/**
	 * If a different question was shown before, tranView's children are replaced without
	 * animation; otherwise the view is added with a slide-in, and only when it is not attached
	 * yet. currQuesID is read here before initExamDetailView starts the new fetch, so it holds the
	 * id from the previous fetch.
	 */
	private void showExamDetailView() {

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		if (lastQuesID != null && !lastQuesID.equals("") && !lastQuesID.equals(currQuesID)) {
			tranView.removeAllViews();
			tranView.addView(examDetailView, lp);
			lastQuesID = currQuesID;

		} else {
			if (examDetailView.getParent() == null) {
				tranView.addView(examDetailView, lp);
				Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.faq_exam_right_in);
				examDetailView.startAnimation(animation);
				lastQuesID = currQuesID;
			}

		}

	}

	/**
	 * ers is only built when it is still null, using item's book; fetcher was cleared by the
	 * caller, so it matches item's chapter. The question is fetched on a new thread, which sends 2
	 * to the handler when nothing comes back and 3 after setting currQuesID.
	 */
	private void initExamDetailView() {
		if (item != null) {
			uid = PageExtra.getUid();
			if (ers == null) {
				ers = new ExamRecordService(uid, item.getBookId(), this);
			}
			if (fetcher == null) {
				fetcher = new QuestionFetcher(mContext, uid, item.getBookId(), item.getChapterId());
			}
			// 显示答案的elv
			faq_exam_elv = (ExamListView) examDetailView.findViewById(com.obdera.chinaacc.ebook.pad.R.id.faq_exam_elv);
			iv_loading = (ImageView) examDetailView.findViewById(com.obdera.chinaacc.ebook.pad.R.id.iv_loading);
			tv_loading_text = (TextView) examDetailView.findViewById(com.obdera.chinaacc.ebook.pad.R.id.tv_loading_text);
			ll_progress = (LinearLayout) examDetailView.findViewById(com.obdera.chinaacc.ebook.pad.R.id.ll_progress);
			// 显示progress
			showLoadingDialog("正在获取题目..");
			// 异步获取题目
			new Thread() {
				@Override
				public void run() {
					getFaqQuesitions();
					if (questions == null || questions.isEmpty()) {
						handler.sendEmptyMessage(2);
					} else {
						currQuesID = questions.get(0).questionId;
						handler.sendEmptyMessage(3);
					}
				}
			}.start();

		}
	}

	/**
	 * 显示加载对话框
	 */
	private void showLoadingDialog(String msg) {
		ll_progress.setVisibility(View.VISIBLE);
		tv_loading_text.setText(msg);
		// Spins the icon around its centre once per second, repeated up to Integer.MAX_VALUE
		// times.
		RotateAnimation ra = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(1000);
		ra.setInterpolator(new LinearInterpolator());
		ra.setRepeatCount(Integer.MAX_VALUE);
		iv_loading.startAnimation(ra);
	}

	private void hideLoadingDialog() {
		ll_progress.setVisibility(View.GONE);
		iv_loading.clearAnimation();
	}

	private void updateQuestion(int index) {

		// index must lie within questions; the total count is passed along with the bean.
		QuestionBean bean = questions.get(index);
		faq_exam_elv.setUpView(this, bean, index, questions.size(), false);

	}

	/**
	 * Runs on the fetch thread. When the FAQ has no question id, questions keeps whatever it held
	 * before.
	 */
	private void getFaqQuesitions() {
		String questionId = item.getQuestionId();
		if (!TextUtils.isEmpty(questionId)) {
			questions = fetcher.fetchQuestionsByQuestionId(questionId);
		}
	}
}
