/*
 * Runs a practice session over a list of questions. handleMessage posts LOAD_DATA; the handler
 * then shows a spinner and starts QuestionRunable, whose getData picks a question source from the
 * SOURCE_TYPE extra, fills questions, the answer cards and the commiter, and posts 403 back to the
 * handler. The 403 branch sets up the answer card, shows question 0 in the list view and starts
 * the timer. The user moves between questions by swipe or buttons, toggles analysis and favorites,
 * and commits. Committing scores the list, switches to the result layout, sets isCommitPaper and
 * the static ChoiceAdapter.isCommit, and records the attempt through the commiter.
 */
package com.obdera.chinaacc.ebook.pad.exam.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppUtil;
import com.obdera.chinaacc.ebook.pad.exam.adapter.ChoiceAdapter;
import com.obdera.chinaacc.ebook.pad.exam.db.ExamAskService;
import com.obdera.chinaacc.ebook.pad.exam.db.ExamRecordService;
import com.obdera.chinaacc.ebook.pad.exam.db.ExamService;
import com.obdera.chinaacc.ebook.pad.exam.db.QuestionCommiter;
import com.obdera.chinaacc.ebook.pad.exam.entity.AnswercardBean;
import com.obdera.chinaacc.ebook.pad.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.pad.exam.entity.QuestionResultBean;
import com.obdera.chinaacc.ebook.pad.exam.uitl.PaperCountDownTimer;
import com.obdera.chinaacc.ebook.pad.exam.uitl.QuestionDataFactory;
import com.obdera.chinaacc.ebook.pad.exam.uitl.QuestionFetcher;
import com.obdera.chinaacc.ebook.pad.exam.view.AnswerCardLinearLayout;
import com.obdera.chinaacc.ebook.pad.exam.view.ExamListView;
import com.obdera.chinaacc.ebook.pad.exam.view.PaperExitDialog;
import com.obdera.chinaacc.ebook.pad.exam.view.ResultLinearLayout;
import com.obdera.chinaacc.ebook.pad.faq.service.FaqService;
import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;
import com.obdera.frame.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 题库练习
 */

public class ExamBaseActivity extends ExamFaqActivity {
    /**
     * Message code that makes the handler show the spinner, hide the content and start the loader
     * thread; handleMessage posts it 100 ms late.
     */
    private static final int LOAD_DATA = 20;// 加载数据
    /**
     * The handler meets this code with a warning toast only, and the screen stays open.
     */
    public static final int NO_QUESTION_IDS = 404;// 没有题号
    private static final int SUCCESS = 1;// 获取数据成功
    /**
     * Built in getData, which gives it a record type and an id, then used by createQuestionResult
     * to record the attempt after commit.
     */
    private QuestionCommiter commiter;
    /**
     * Index into questions of the question on screen; it is set by updateQuestion, and
     * showDoQuestionResult resets it to 0.
     */
    private int currentPosition = 0;
    private Context context;
    private ImageView iv_answer;
    private ExamListView lv;
    /**
     * Written by getData on the loader thread and read on the main thread after the 403 message;
     * checkExistQuestion guards every use against null or empty.
     */
    private List<QuestionBean> questions;

    private TextView tv_collect;
    private TextView tv_answer;
    private TextView tv_next;
    private TextView tv_pre;
    private String sectionID;
    /**
     * init replaces this default with the intent extra, which is null when the extra is missing;
     * the checks use TextUtils.isEmpty, which treats null and empty alike.
     */
    private String chapterId = "";
    private String uid = "";
    private String ebookId = "";
    private String subjectName;
    private String sectionName;
    private PaperExitDialog exitDialog;
    private TextView tv_top_title;
    @Override
    protected void setContentView() {
        setContentView(R.layout.question_main_layout);
        context = this;

    }

    private RelativeLayout rl_do_question;
    private AnswerCardLinearLayout answercard_layout;
    private ResultLinearLayout resultLayout;
    /**
     * True while the result layout covers the question area; showResultLayout flips it and
     * questionIndexClick clears it.
     */
    private boolean isShowResult;
    private PaperCountDownTimer timer;
    /**
     * Set once by createQuestionResult; it changes what the title button, exit and needUpdatePage
     * do.
     */
    private boolean isCommitPaper;
    private List<AnswercardBean> cards;
    /**
     * Recomputed by updateHaveDoneNum on every page move; needUpdatePage compares it with the
     * question count.
     */
    private int haveDoneNum;
    private View ib_left_button;
    private LinearLayout ll_collect;
    private LinearLayout ll_answer;
    private LinearLayout ll_ask;
    private ImageView iv_collect;

    @Override
    protected void init() {
        eas = new ExamAskService(this);
        fs = new FaqService(this);
        context = this;
        // Clears the static commit flag shared with ChoiceAdapter, which an earlier session may
        // have left set, so this session starts uncommitted.
        ChoiceAdapter.isCommit = false;
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        uid = PageExtra.getUid();
        Intent intent = getIntent();
        ebookId = intent.getStringExtra("ebookId");
        paperId = intent.getStringExtra("paperId");
        questionID = intent.getStringExtra("questionID");
        chapterId = intent.getStringExtra("chapterId");
        sectionID = intent.getStringExtra("sectionID");
        subjectName = intent.getStringExtra("subjectName");
        sectionName = intent.getStringExtra("sectionName");
        Logger.i(TAG, "ebookId:" + ebookId + "_paperId:" + paperId + "_chapterId:" + chapterId + "_sectionID:" + sectionID);
    }

    @Override
    protected void findViews() {
        rootView = (FrameLayout) findViewById(R.id.rootview);
        lv = (ExamListView) findViewById(R.id.exam_listview);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        tv_answer = (TextView) findViewById(R.id.tv_answer);
        tv_next = (TextView) findViewById(R.id.tv_next);
        tv_pre = (TextView) findViewById(R.id.tv_pre);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        rl_do_question = (RelativeLayout) findViewById(R.id.rl_do_question);
        answercard_layout = (AnswerCardLinearLayout) findViewById(R.id.answercard_layout);
        ib_left_button = findViewById(R.id.ib_left_button);
        TextView tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
        ll_collect = (LinearLayout) findViewById(R.id.ll_collect);
        ll_answer = (LinearLayout) findViewById(R.id.ll_answer);
        ll_ask = (LinearLayout) findViewById(R.id.ll_ask);
        iv_collect = (ImageView) findViewById(R.id.iv_collect);
        iv_answer = (ImageView) findViewById(R.id.iv_answer);
        ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
        ll_question_content = (LinearLayout) findViewById(R.id.ll_question_content);
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        tv_loading_text = (TextView) findViewById(R.id.tv_loading_text);
        // Opened from favorites, the paper is built from the passed questions, so the loading text
        // changes before it is shown.
        if (getIntent().getIntExtra(SOURCE_TYPE, 0) == SOURCE_TYPE_COLLECT) {
            tipsMsg = "正在组卷...";
        }
        tv_loading_text.setText(tipsMsg);
        tv_middle_title.setText(subjectName);
    }
    private LinearLayout ll_progress;
    private LinearLayout ll_question_content;
    private ImageView iv_loading;
    private TextView tv_loading_text;
    private String tipsMsg = "正在加载...";
    @Override
    protected void setListeners() {
        ll_collect.setOnClickListener(this);
        ll_answer.setOnClickListener(this);
        ll_ask.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        tv_pre.setOnClickListener(this);
        tv_top_title.setOnClickListener(this);
        ib_left_button.setOnClickListener(this);
        // Turns horizontal swipes on the list into page moves, using startX/startY from the down
        // event and moveX/moveY on the up event.
        lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // Raw screen coordinates keep both points in one frame even if the list
                        // moves between down and up.
                        startX = ev.getRawX();
                        startY = ev.getRawY();
                        break;

                    case MotionEvent.ACTION_UP:
                        moveX = ev.getRawX() - startX;
                        moveY = ev.getRawY() - startY;

                        // A swipe counts only if it goes at least 200 px across and further across
                        // than down: moveX = -250 with moveY = 40 goes to the next question, while
                        // moveX = -250 with moveY = 300 is ignored.
                        if (Math.abs(moveX) < 200 || Math.abs(moveY) > Math.abs(moveX)) {
                            moveX = 0;
                            moveY = 0;
                            break;
                        }
                        // A leftward swipe (negative x) goes forward and a rightward one goes
                        // back.
                        if (moveX < -200) {
                            startNextAnima(currentPosition + 1);
                        } else if (moveX > 200) {
                            startPreAnima(currentPosition - 1);
                        }
                        moveX = 0;
                        moveY = 0;
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the list, so its own scrolling and taps keep
                // working.
                return false;
            }
        });
    }

    /**
     * Static, so every instance of this activity shares the 500 ms window in isFastDoubleClick.
     */
    private static long lastClickTime;

    @Override
    public void onClick(View v) {
        // Every button, the back button included, needs loaded questions; with none only the
        // warning toast appears.
        if (checkExistQuestion()) {
            switch (v.getId()) {
                case R.id.ib_left_button:
                    exit();
                    break;
                case R.id.ll_ask:
                    // 答疑交流
                    bean = questions.get(currentPosition);
                    // 设置题解id
                    if (!TextUtils.isEmpty(ebookId)) {
                        bean.ebookId = ebookId;
                    }
                    // Chapter and section values are always copied from the activity, even when
                    // null, while the book id keeps the question's own value when none was passed
                    // in.
                    bean.chapterId = chapterId;
                    bean.chapterName = subjectName;
                    bean.sectionID = sectionID;
                    bean.sectionName = sectionName;
                    showAskDialogActivity();
                    break;
                case R.id.ll_collect:
                    doCollect();
                    break;
                case R.id.ll_answer:
                    doShowAnalysis();
                    break;
                case R.id.tv_pre:
                    startPreAnima(currentPosition - 1);
                    break;
                case R.id.tv_next:
                    startNextAnima(currentPosition + 1);
                    break;
                case R.id.tv_top_title:
                    // The title works as the commit button before commit and as the
                    // result/question toggle after it.
                    if (isCommitPaper) {
                        showResultLayout();
                    } else {
                        showCommitPaperDiaglog();
                    }
                    break;
                default:
                    break;
            }
        } else {
            AppUtil.showToast(context, R.drawable.tips_warning, R.string.exampager_exam5);
        }
    }

    /**
     * Reports a click as a repeat if it comes within 500 ms of the last accepted one. With clicks
     * at 1000, 1300 and 1600 ms it returns false, true, false, because a rejected click does not
     * move lastClickTime.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    protected void exit() {
        // After commit the screen closes at once; before commit the user must confirm leaving.
        if (isCommitPaper) {
            Intent intent = new Intent(this, ReadActivity.class);
            intent.putExtra("isCommitPaper", isCommitPaper);
            // Result code 1988 with the isCommitPaper extra tells the caller the paper was
            // committed; the confirm path finishes without setting a result.
            setResult(1988, intent);
            finish();
        } else {
            new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog))
                    .setTitle("提示")
                    .setMessage("你还没有交卷，不继续做了？")
                    .setPositiveButton("不做了",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                }
                            }).setNegativeButton("继续做题", null).show();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Set right after super.finish so this slide replaces the default closing animation on
        // every exit path.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * Reached from showDoOverDialog: before commit it scores the paper, after commit it only
     * toggles the result view.
     */
    private void commitPaper() {
        if (checkExistQuestion()) {
            if (isCommitPaper) {
                // 显示交卷页面
                showResultLayout();
                return;
            }
            // 生成交卷结果页面
            createQuestionResult(questions);
        }
    }

    private void showCommitPaperDiaglog() {
        // Once the static commit flag is set, no dialog is shown.
        if (!ChoiceAdapter.isCommit) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                    this, android.R.style.Theme_Holo_Light_Dialog));
            builder.setMessage("是否交卷?");
            builder.setNegativeButton("否",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            builder.setPositiveButton("是",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Checks the state again on confirm, since it is read when the user
                            // answers, not when the dialog opened.
                            if (checkExistQuestion()) {
                                if (isCommitPaper) {
                                    // 显示交卷页面
                                    showResultLayout();
                                } else {
                                    // 生成交卷结果页面
                                    createQuestionResult(questions);
                                }
                            }
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    protected void handleMessage() {
        // Starts loading through the handler instead of calling getData, so the spinner is shown
        // on the main thread before the loader thread starts.
        Message msg =
                handler.obtainMessage();
        msg.what = LOAD_DATA;
        handler.sendMessageDelayed(msg, 100);

    }

    /**
     * targetPos must be in 0..size-1 or get throws; callers check it with needUpdatePage first. It
     * refreshes both toggle buttons from the question's own flags, so each question keeps its
     * state.
     */
    private void updateQuestion(int targetPos) {
        currentPosition = targetPos;
        QuestionBean bean = questions.get(currentPosition);
        changeAnalysisState(bean.isShowAnalysis);
        changeCollectState(bean.isFav);
        // 把数据交于listview的适配器
        lv.setUpView(this, bean, currentPosition, questions.size());
    }

    /**
     * Recounts finished questions, then checks bounds. With 10 questions, target 10 shows the
     * last-question toast, plus the finish dialog if all 10 are done and not committed; target -1
     * shows the first-question toast; target 4 returns true.
     */
    private boolean needUpdatePage(int targetPos) {
        boolean needUpdatePage = false;
        // 更新已做题数
        updateHaveDoneNum();
        if (targetPos >= questions.size()) {

            if (!isCommitPaper && haveDoneNum == questions.size()) {
                showDoOverDialog();
            }
            Toast.makeText(mContext, "已经是最后一题了!", Toast.LENGTH_SHORT)
                    .show();
        } else if (targetPos < 0) {
            Toast.makeText(mContext, "已经是第一题了!", Toast.LENGTH_SHORT).show();
        } else {
            needUpdatePage = true;
        }
        return needUpdatePage;
    }

    private void updateHaveDoneNum() {
        int num = 0;
        for (QuestionBean questionBean : questions) {
            // Normal state 2 is what counts as finished here.
            if (questionBean.getNormalState() == 2) {
                num++;
            }
        }
        haveDoneNum = num;
        // Keeps the answer card's counter in step with the recount.
        answercard_layout.setHaveDoneNum(num);
    }

    private void doShowAnalysis() {
        if (checkExistQuestion()) {
            QuestionBean bean = questions.get(currentPosition);
            // 切换状态
            bean.isShowAnalysis = !bean.isShowAnalysis;
            changeAnalysisState(bean.isShowAnalysis);
        }
    }

    /**
     * Toggles the favorite for the current question in ExamService and updates the button to
     * match.
     */
    private void doCollect() {
        if (checkExistQuestion()) {
            QuestionBean bean = questions.get(currentPosition);
            ExamService es = new ExamService(this);
            if (bean.isFav) {
                es.deleteFavorite(bean.questionId, uid);
                bean.isFav = false;
                changeCollectState(bean.isFav);
                Toast.makeText(mContext, "取消收藏", Toast.LENGTH_SHORT).show();
            } else {
                // Falls back to the question's own book and chapter when the screen was not opened
                // with them.
                String bookId = ebookId;
                if (TextUtils.isEmpty(ebookId)) {
                    bookId = bean.ebookId;
                }
                String chapterId = this.chapterId;
                if (TextUtils.isEmpty(this.chapterId)) {
                    chapterId = bean.chapterId;
                }
                boolean isInsert = es.writeFavorite(bookId,
                        chapterId, subjectName, sectionID, sectionName, bean.questionId,
                        uid);
                // The question is marked as favorite only when the insert reports success.
                if (isInsert) {
                    bean.isFav = true;
                    changeCollectState(bean.isFav);
                    Toast.makeText(mContext, "已收藏", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "收藏失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void changeCollectState(boolean isCollect) {
        if (isCollect) {
            iv_collect.setImageResource(R.drawable.test_icon_collecting_cancel);
            tv_collect.setText("取消收藏");
        } else {
            iv_collect.setImageResource(R.drawable.test_icon_collection_gray);
            tv_collect.setText("收藏");
        }
    }

    private void changeAnalysisState(boolean isShowAnalysis) {
        if (isShowAnalysis) {
            iv_answer.setImageResource(R.drawable.test_icon_hidden);
            tv_answer.setText("隐藏");
            lv.showFootView();
        } else {
            iv_answer.setImageResource(R.drawable.test_icon_answer);
            tv_answer.setText("答案");
            lv.hideFootView();
        }
    }

    /**
     * Used as the gate for every action that reads questions.
     */
    private boolean checkExistQuestion() {
        return questions != null && questions.size() != 0;
    }

    /**
     * Intent key whose value, one of the three constants below, picks the question source in
     * getData.
     */
    public static final String SOURCE_TYPE = "source_type";
    public static final int SOURCE_TYPE_CATALOG = 10;
    public static final int SOURCE_TYPE_READ = 11;
    public static final int SOURCE_TYPE_COLLECT = 12;
    private List<String> questionIds = null;
    private String paperId = null;

    private String questionID = null;

    /**
     * Runs on the loader thread and reports back only through handler messages, never by touching
     * views.
     */
    private void getData() {
        try {
            questionIds = new ArrayList<String>();
            Intent intent = getIntent();
            int sourceType = intent.getIntExtra(SOURCE_TYPE, 0);
            QuestionFetcher fetcher = new QuestionFetcher(mContext, uid, ebookId, chapterId);
            commiter = new QuestionCommiter(uid, ebookId, this);
            ExamRecordService ers = new ExamRecordService(uid, ebookId, this);
            switch (sourceType) {
                case SOURCE_TYPE_CATALOG:
                    // sectionID wins over chapterId, with record type 2 for a section and 1 for a
                    // chapter.
                    if (!TextUtils.isEmpty(sectionID)) {
                        questions = fetcher.fetchQuestionsBysectionID(sectionID);
                        commiter.setRecordType(2);
                        commiter.setSectionID(sectionID);
                        // An earlier record is only logged; the questions load anyway.
                        if (ers.isExistRecordBySectionID(sectionID)) {
                            Logger.i(TAG, "sectionID:" + sectionID + ",已经做过!");
                        }
                    } else  if (!TextUtils.isEmpty(chapterId)) {
                        questions = fetcher.fetchQuestionsByChapterId();
                        commiter.setRecordType(1);
                        commiter.setChapterID(chapterId);
                        if (ers.isExistRecordByChapterID(chapterId)) {
                            Logger.i(TAG, "chapterID:" + chapterId + ",已经做过!");
                        }
                    }
                    break;
                case SOURCE_TYPE_READ:
                    // paperId wins over questionID, with record type 3 for a paper and 4 for a
                    // question list.
                    if (!TextUtils.isEmpty(paperId)) {
                        fetcher.setPaperId(paperId);
                        questions = fetcher.fetchQuestionsByPaperId(paperId);
                        commiter.setRecordType(3);
                        commiter.setPaperID(paperId);
                        if (ers.isExistRecordByPaperID(paperId)) {
                            Logger.i(TAG, "paperId:" + paperId + ",已经做过!");
                        }
                    } else if (!TextUtils.isEmpty(questionID)) {
                        questions = fetcher.fetchQuestionsByQuestionId(questionID);
                        commiter.setRecordType(4);
                        // The questionID extra is comma separated, so "q1,q2" gives the commiter
                        // two ids.
                        commiter.setQuestionIDs(questionID.split(","));
                        if (ers.isExistRecordByQuestionID(questionID)) {
                            Logger.i(TAG, "questionID:" + questionID + ",已经做过!");
                        }
                    }
                    break;
                case SOURCE_TYPE_COLLECT:
                    // Questions come ready-made in the intent, and the commiter gets no record
                    // type or id on this path.
                    questions = (List<QuestionBean>) intent.getSerializableExtra("questions");
                    break;
                // An unknown source leaves questions null, so the 403 branch shows the warning and
                // closes the screen.
                default:
                    break;
            }
            if (checkExistQuestion()) {
                // 构造答题卡信息
                List<QuestionBean> questions = this.questions;
                for (QuestionBean questionBean : questions) {
                    // Every question starts with its analysis hidden before the answer cards are
                    // built from the list.
                    questionBean.isShowAnalysis = false;
                }
                cards = QuestionDataFactory.createAnswercards(questions);
            }
            // 403 is sent whether or not questions were found; the handler makes that choice.
            handler.sendEmptyMessage(403);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while loading ends in message 400, which only shows an error toast.
            handler.sendEmptyMessage(400);
        }
    }

    /**
     * Created while the activity is constructed, so it runs on the main thread; the loader thread
     * posts its results here.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message first hides the spinner and shows the content; LOAD_DATA then reverses
            // both.
            hideZBDialog();
            ll_question_content.setVisibility(View.VISIBLE);
            switch (msg.what) {
                case LOAD_DATA:
                    showZBDialog();
                    ll_question_content.setVisibility(View.GONE);
                    new Thread(new QuestionRunable()).start();
                    break;
                case 403:
                    // With questions, it fills the answer card, shows question 0, turns the title
                    // into the commit button and starts the timer that createQuestionResult reads.
                    if (checkExistQuestion()) {
                        // 初始化答题卡
                        answercard_layout.init(ExamBaseActivity.this, questions.size(), cards);
                        // 更新listview
                        updateQuestion(0);
                        // 设置按钮的提示
                        tv_top_title.setText(getString(R.string._commit_paper));
                        answercard_layout.setHaveDoneNum(0);
                        timer = new PaperCountDownTimer();
                        timer.start();
                    } else {
                        AppUtil.showToast(context, R.drawable.tips_warning, R.string.exampager_exam5);
                        // With no questions the screen closes instead of staying empty.
                        finish();
                    }
                    break;
                case NO_QUESTION_IDS:
                    AppUtil.showToast(context, R.drawable.tips_warning, R.string.exampager_exam5);
                    break;
                case 400:
                    AppUtil.showToast(context, R.drawable.tips_error, R.string.exampager_exam4);
                    break;
                case 402:
                    // 提示请上网
                    AppUtil.showToast(getApplicationContext(), R.drawable.tips_warning, R.string.please_online_fault);
                    break;

                default:
                    break;
            }

        }
    };


    /**
     * Inflates the result area only when first needed; the null check in createQuestionResult
     * keeps it to one inflate, since a ViewStub can only inflate once.
     */
    private void initResultLayout() {
        ViewStub vs = (ViewStub) findViewById(R.id.vs_result_layout_container);
        View v = vs.inflate();
        resultLayout = (ResultLinearLayout) v.findViewById(R.id.result_layout);
    }

    /**
     * 切换结果页与做题页的显示
     */
    private void showResultLayout() {
        // The first call shows results over the questions; the next one returns to the question
        // view.
        if (!isShowResult) {
            // 显示结果列表
            resultLayout.setVisibility(View.VISIBLE);
            rl_do_question.setVisibility(View.GONE);
            isShowResult = true;
            return;
        }
        showDoQuestionResult();
        isShowResult = false;
    }

    /**
     * Going back to the questions always restarts at question 0.
     */
    private void showDoQuestionResult() {
        currentPosition = 0;
        updateQuestion(currentPosition);
        resultLayout.setVisibility(View.GONE);
        rl_do_question.setVisibility(View.VISIBLE);
    }


    /**
     * 计算答题结果
     *
     * @param questions
     */
    private void createQuestionResult(List<QuestionBean> questions) {
        // Builds the result area before its first use.
        if (resultLayout == null) {
            initResultLayout();
        }
        int errorAnswers = 0;
        int noAnswers = 0;
        float rightAnswers = 0;
        float totalNum = questions.size();
        for (QuestionBean q : questions) {
            int state = q.getCommitPaperState();
            // State 3 counts as right, 4 as wrong and 0 as not done; any other state counts only
            // in the total.
            if (state == 3) {
                // 完全正确
                rightAnswers++;
            } else if (state == 4) {
                // 错误
                errorAnswers++;
            } else if (state == 0) {
                // 未做
                noAnswers++;
            }
            // Each question is marked committed with its analysis shown, so revisiting it now
            // shows the answers.
            q.setCommit(true);
            q.setShowAnalysis(true);
        }
        // totalNum is a float, so 7 right of 10 gives 0.7 and not 0; callers only get here with a
        // non-empty list, so the divisor is never zero.
        float correctRate = rightAnswers / totalNum;
        QuestionResultBean result = new QuestionResultBean();
        result.setTotalNum((int) totalNum);
        result.setCorrectNum((int) rightAnswers);
        result.setErrorNum(errorAnswers);
        result.setUnDoNum(noAnswers);
        result.setCorrectRate(correctRate);
        // The elapsed time is read before the timer is released below.
        result.setCostTime(timer.getSpendTime());

        resultLayout.init(result);
        timer.release();
        tv_top_title.setText("答题结果");
        answercard_layout.refreshIndexState();

        // 已经交卷了
        isCommitPaper = true;
        // Static flag read by ChoiceAdapter and by showCommitPaperDiaglog; init and onDestroy
        // clear it.
        ChoiceAdapter.isCommit = true;
        // 显示答题结果
        showResultLayout();
        // 提交做题记录
        commiter.recordDoQuestion();
    }

    @Override
    protected void onDestroy() {
        // Clears the static flag so a later session does not start as committed.
        ChoiceAdapter.isCommit = false;
        super.onDestroy();
    }

    /**
     * Jumps to a question from the answer card. After commit it first leaves the result view, then
     * shows the chosen question, so the next title click shows the results again.
     */
    public void questionIndexClick(int position) {
        if (isCommitPaper) {
            // 显示详情
            showDoQuestionResult();
        }
        updateQuestion(position);
        isShowResult = false;
    }

    /**
     * Advances one question with the same slide and bounds checks as a left swipe.
     */
    public void autoShowNext() {
        startNextAnima(currentPosition + 1);
    }

    /**
     * Wraps getData so the handler can run it off the main thread.
     */
    class QuestionRunable implements Runnable {

        @Override
        public void run() {
            getData();
        }

    }

    /**
     * Shown when the user tries to go past the last question with everything answered and the
     * paper not yet committed.
     */
    private void showDoOverDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                android.R.style.Theme_Holo_Light_Dialog));
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("试题已经做完，可以交卷了!");
        builder.setPositiveButton("交卷",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        commitPaper();
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Swipe state: the start point from the down event and the offsets worked out on the up event,
     * cleared after each gesture.
     */
    private float startX;
    private float startY;
    private float moveX;
    private float moveY;
    private int screenWidth;

    /**
     * 显示转盘对话框，开启转盘模式
     */
    private void showZBDialog() {
        // Shows the spinner and turns its image about its own center, one turn per second.
        ll_progress.setVisibility(View.VISIBLE);
        RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        ra.setDuration(1000);
        ra.setInterpolator(new LinearInterpolator());
        // The repeat count makes the spin last until hideZBDialog clears the animation.
        ra.setRepeatCount(Integer.MAX_VALUE);
        iv_loading.startAnimation(ra);
    }

    /**
     * 关闭转盘模式，隐藏对话框
     */
    private void hideZBDialog() {
        ll_progress.setVisibility(View.GONE);
        iv_loading.clearAnimation();
    }

    private void startNextAnima(final int target) {

        // Goes forward only if needUpdatePage accepts the target; otherwise its toasts or finish
        // dialog appear.
        if (needUpdatePage(target)) {
            // Slides the list one width to the left over 500 ms.
            TranslateAnimation nextAnima = new TranslateAnimation(lv
                    .getLeft(), lv.getLeft()
                    - lv.getWidth(), 0,
                    0);
            nextAnima.setDuration(500);
            nextAnima.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // The question is swapped as the slide starts, and it moves on from
                    // currentPosition rather than from target.
                    updateQuestion(currentPosition + 1);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            lv.startAnimation(nextAnima);
        }
    }

    private void startPreAnima(final int target) {
        if (needUpdatePage(target)) {
            // Slides the list one width to the right over 500 ms, from offset getLeft to offset
            // getRight.
            TranslateAnimation preAnima = new TranslateAnimation(lv
                    .getLeft(), lv.getRight(), 0,
                    0);
            preAnima.setDuration(500);
            preAnima.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // As with forward moves, the page changes at the start of the slide, one step
                    // back from currentPosition.
                    updateQuestion(currentPosition - 1);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            lv.startAnimation(preAnima);
        }
    }
}
