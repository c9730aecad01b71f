/*
 * Runs an exam screen that shows questions in an ExamFragment, an answer card beside them, and one
 * of three panels (menu, error-report FAQ, tip) that slide in from the right. Startup shows a
 * loading overlay, starts an ExamLoader from the intent extras and adds the exam fragment. The
 * fragment reports back through examListener, and the card and panel fragments report through
 * their own listener fields. Submitting rebuilds the answer card and counts answered, correct and
 * wrong items into shared fields, which then drive the delete button, the toast and the card
 * header. The flags answerCardShown, rightPanelOpen and animating gate the 300 ms slides so only
 * one runs at a time.
 */
package com.obdera.chinaacc.ebook.pad.exam.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.config.AppSettings;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.ebook.pad.app.util.ConfirmDialog;
import com.obdera.chinaacc.ebook.pad.app.util.ConfirmDialog.ConfirmListener;
import com.obdera.chinaacc.ebook.pad.app.util.DensityUtil;
import com.obdera.chinaacc.ebook.pad.app.util.ToastUtil;
import com.obdera.chinaacc.ebook.pad.exam.entity.AnswerItem;
import com.obdera.chinaacc.ebook.pad.exam.entity.Question;
import com.obdera.chinaacc.ebook.pad.exam.entity.QuestionGroup;
import com.obdera.chinaacc.ebook.pad.exam.service.CommitService;
import com.obdera.chinaacc.ebook.pad.exam.util.ExamLoader;
import com.obdera.chinaacc.ebook.pad.exam.util.ExamUtils;
import com.obdera.chinaacc.ebook.pad.exam.view.GrayRelativeLayout;
import com.obdera.chinaacc.ebook.pad.exam.view.LoadingFragment;
import com.obdera.chinaacc.ebook.pad.exam.view.MenuFragment;
import com.obdera.chinaacc.ebook.pad.exam.view.SupportAntiChronometer;
import com.obdera.chinaacc.ebook.pad.faq.ui.FaqFragment;
import com.obdera.frame.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 做题页，包含答题、收藏、答题卡、纠错等功能
 */
public class DoExamActivity extends AppBaseActivity {

    private String tag = DoExamActivity.class.getSimpleName();

    /**
     * Set to this activity in onCreate, after super.onCreate. Used for the toast, the dp
     * conversion and building the drag hint views.
     */
    private Context context;

    private FragmentManager fragmentManager;
    /**
     * Created in addExamFragment. Nearly every listener and panel method dereferences it, so it
     * must exist before any callback or button press arrives.
     */
    private ExamFragment examFragment;
    /**
     * Replaced rather than updated on submit: refreshAnswerCard removes the current instance, and
     * showAnswerCard assigns a new one carrying results.
     */
    private AnswerCardFragment answerCardFragment;
    /**
     * The right-panel fragments are created on first display and afterwards only shown or hidden,
     * so each is added to the container at most once.
     */
    private MenuFragment menuFragment;
    TipFragment tipFragment;
    private FaqFragment faqFragment;

    private ExamLoader examLoader; // 试卷数据加载器
    private String subjectName;

    private LoadingFragment loadingFragment;
    /**
     * Reset to zero and refilled by every buildAnswerCards call. totalCount counts answered items;
     * correctCount and wrongCount split the answered items that have options by exact comparison
     * with the right answer.
     */
    private int totalCount, wrongCount, correctCount;

    private RelativeLayout leftLayout;
    private RelativeLayout titleLayout;
    private LinearLayout rootLayout;
    private ImageView deleteButton;
    private ImageView backButton;
    private TextView submitButton;
    private TextView examNameText;
    private SupportAntiChronometer clock;
    private LinearLayout examLayout;
    private FrameLayout answerCardContainer;
    private FrameLayout doQuestionContainer;
    private FrameLayout rightContainer;

    /**
     * Full-screen hint overlay built by showDragTip. A new one is built only when this is null or
     * has been detached from its parent.
     */
    GrayRelativeLayout dragTipLayout;

    /**
     * Registered in onCreate for the "showParentSubQuesTips" action and unregistered in onDestroy.
     */
    private RectReceiver rectReceiver;

    /**
     * 接收子题标签的位置和宽高
     */
    private final class RectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each missing extra defaults to 0, and the values are passed on to showDragTip
            // without any check.
            int x = intent.getIntExtra("x", 0);
            int y = intent.getIntExtra("y", 0);
            int width = intent.getIntExtra("width", 0);
            int height = intent.getIntExtra("height", 0);

            showDragTip(x, y, width, height);
        }

    }

    @Override
    protected void initContentView() {
        super.initContentView();
        // The layout must contain every id that findViews looks up, or the casts there return null
        // views.
        setContentView(R.layout.activity_do_exam);
    }

    @Override
    protected void initData() {
        fragmentManager = getSupportFragmentManager();

        // The overlay covers root_view while ExamLoader works. It is removed in onExamFinished and
        // again at the end of submitExam.
        showLoadingFragment(R.id.root_view);

        // subjectName read here is what initViews puts into examNameText.
        subjectName = getIntent().getStringExtra("subjectName");

        initExamLoader();
    }

    /**
     * 初始化试卷加载器
     */
    private void initExamLoader() {
        // The loader is keyed by the navigation index from PageExtra and the suite id carried in
        // the "ebookID" extra. It is then given the whole intent to load from.
        String navIndex = PageExtra.getNavIndex();
        String suiteID = getIntent().getStringExtra("ebookID");
        examLoader = new ExamLoader(navIndex, suiteID, this);

        examLoader.load(getIntent());
    }

    @Override
    protected void findViews() {
        rootLayout = (LinearLayout) findViewById(R.id.root_view);
        leftLayout = (RelativeLayout) findViewById(R.id.rl_left);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        backButton = (ImageView) findViewById(R.id.btn_back);
        examNameText = (TextView) findViewById(R.id.tv_exam_name);
        // Custom countdown view; the submit and timer code use its pause, resume, getSpendTime and
        // visibility.
        clock = (SupportAntiChronometer) findViewById(R.id.tv_clock);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        examLayout = (LinearLayout) findViewById(R.id.ll_exam);
        answerCardContainer = (FrameLayout) findViewById(R.id.container_answercard);
        doQuestionContainer = (FrameLayout) findViewById(R.id.container_doquestion);
        rightContainer = (FrameLayout) findViewById(R.id.container_right);
    }

    @Override
    protected void setListeners() {
        // The back arrow always goes straight to the exit dialog, whereas onBackPressed first
        // checks the exam state and any open panel.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmExit();
            }

        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmSubmit();
            }

        });

        // This button is made visible only after submission. Confirming asks the current answer
        // card to move its correct items to the recycle bin; cancel does nothing.
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new ConfirmDialog()
                        .setMessage("是否将全部正确题目放入回收站？")
                        .setCancelText("取消")
                        .setConfirmText("确定", R.color.common_blue)
                        .setListener(new ConfirmListener() {

                            @Override
                            public void onConfirm() {
                                answerCardFragment.moveCorrectToRecycle();
                            }

                            @Override
                            public void onCancel() {

                            }

                        }).show(getSupportFragmentManager(), "deleteConfirmDialog");
            }

        });
    }

    @Override
    protected void initViews() {
        // The exam fragment receives all intent extras, so the fragment and the loader read the
        // same launch data.
        addExamFragment(R.id.container_doquestion);

        examNameText.setText(subjectName);
    }

    /**
     * Called from onExamFinished. The null check lets it run even if the fragment reference is
     * missing.
     */
    private void stopExamTimer() {
        clock.resume();

        if (examFragment != null) {
            examFragment.stopTimer();
        }
    }

    @Override
    protected void afterViews() {
    }

    /**
     * 展示是否退出答题、退出考试提示对话框
     */
    private void confirmExit() {
        // The message depends on whether the fragment is in answer mode. Confirming clears the
        // ExamUtils cache before finish(), which in turn starts CommitService; cancel only closes
        // the dialog.
        new ConfirmDialog().setMessage(examFragment.isAnswerMode() ? "确定退出答题结果吗?" : "确定退出考试?")
                .setCancelText("取消")
                .setConfirmText("确定", R.color.common_blue)
                .setListener(new ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        ExamUtils.clearCache();

                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }

                }).show(getSupportFragmentManager(), "exitExamDialog");
    }

    /**
     * 提交试卷，刷新答题卡
     */
    private void submitExam() {
        // Order matters here: the overlay goes up, the clock is paused and hidden along with the
        // submit button, and the fragment finishes the exam before the card is rebuilt.
        showLoadingFragment(R.id.root_view);
        clock.pause();
        clock.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);

        examFragment.finishExam();
        // refreshAnswerCard runs buildAnswerCards, which resets and refills the three counters. It
        // must therefore come before the correctCount and wrongCount checks below.
        refreshAnswerCard();

        // Example: with 10 answered and 7 correct on a deletable exam, the delete button appears;
        // with 0 correct it stays hidden.
        if (examFragment.isDeletable() && correctCount > 0) {
            deleteButton.setVisibility(View.VISIBLE);
        }

        hideLoadingFragment();

        // The toast needs all four conditions: the global auto-collect setting, toasts enabled,
        // the fragment's own auto-collect flag, and at least one wrong answer.
        if (AppSettings.getInstance().isAutoCollectWrong() && ToastUtil.isEnabled()
                && examFragment.isAutoCollect() && wrongCount > 0) {
            Toast.makeText(context, "错题已自动收藏", Toast.LENGTH_SHORT).show();
        }

        // The loader is notified last, after the card and buttons already show the submitted
        // state.
        examLoader.onExamSubmitted();
    }

    /**
     * 展示是否交卷对话框
     */
    private void confirmSubmit() {
        String message = "您还有试题未作答，是否交卷？";
        String above = "交卷";
        String below = "继续做题";

        // The submit action always sits on the button labelled 交卷. When some questions are
        // unanswered, that label is the cancel text, so onCancel submits. When all are answered,
        // the labels swap and onConfirm submits. The other button only closes the dialog.
        boolean allDone = examFragment.isAllDone();
        if (allDone) {
            message = "试题已经做完，是否交卷？";
            above = "继续做题";
            below = "交卷";
        }

        final boolean isDone = allDone; // 内部类必须
        new ConfirmDialog().setMessage(message).setCancelText(above)
                .setConfirmText(below, R.color.common_blue)
                .setListener(new ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        if (isDone) {
                            submitExam();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (!isDone) {
                            submitExam();
                        }
                    }

                }).show(getSupportFragmentManager(), "doSubmitConfirmDialog");
    }

    /**
     * 添加试卷fragment
     */
    private void addExamFragment(int containerID) {
        // The listener is set before commit so the fragment's callbacks reach this activity. The
        // fragment is tagged with its simple class name.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        examFragment = ExamFragment.newInstance(getIntent().getExtras());
        examFragment.setExamListener(examListener);

        transaction.add(containerID, examFragment, ExamFragment.class.getSimpleName());
        transaction.commit();
    }

    /**
     * 添加答题卡fragment，用于展示答题卡区域
     *
     * @param submitted 是否已交卷
     */
    private void showAnswerCard(int containerId, boolean submitted) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Java evaluates the arguments left to right, so buildAnswerCards runs first and the
        // totalCount and wrongCount strings after it are fresh. Example: 12 answered and 3 wrong
        // passes "12" and "3" along with the formatted spend time.
        if (submitted) {
            answerCardFragment = AnswerCardFragment.newInstance(buildAnswerCards(), ToastUtil.formatTime(clock.getSpendTime()),
                    "" + totalCount, "" + wrongCount);
        } else {
            // The unsubmitted card gets only the item list; its counters still reflect this build,
            // but they are not shown.
            answerCardFragment = AnswerCardFragment.newInstance(buildAnswerCards());
        }

        answerCardFragment.setListener(answerCardListener);
        transaction.add(containerId, answerCardFragment, AnswerCardFragment.class.getSimpleName());

        transaction.commit();
    }

    /**
     * 隐藏提示面板
     *
     * @param anim 是否有动画
     */
    private void hideTipFragment(FragmentTransaction transaction, boolean anim) {
        // Adds a hide operation to the caller's transaction only when the panel exists and reports
        // itself showing; nothing is committed here. Callers pass rightPanelOpen as anim, so
        // switching panels while the panel is open slides, while opening from closed hides without
        // animation.
        if (tipFragment != null && tipFragment.isShowing()) {
            if (anim) {
                transaction
                        .setCustomAnimations(R.anim.in_from_right,
                                R.anim.out_to_left);
            }

            transaction.hide(tipFragment);
        }
    }

    /**
     * 隐藏菜单面板
     *
     * @param anim 是否有动画
     */
    private void hideMenuFragment(FragmentTransaction transaction, boolean anim) {
        // Same rule as hideTipFragment, applied to the menu panel.
        if (menuFragment != null && menuFragment.isShowing()) {
            if (anim) {
                transaction
                        .setCustomAnimations(R.anim.in_from_right,
                                R.anim.out_to_left);
            }

            transaction.hide(menuFragment);
        }
    }

    /**
     * 隐藏纠错面板
     *
     * @param anim 是否有动画
     */
    private void hideFaqFragment(FragmentTransaction transaction,
                                 boolean anim) {
        // Same rule as hideTipFragment, applied to the FAQ panel.
        if (faqFragment != null && faqFragment.isShowing()) {
            if (anim) {
                transaction
                        .setCustomAnimations(R.anim.in_from_right,
                                R.anim.out_to_left);
            }

            transaction.hide(faqFragment);
        }
    }

    /**
     * 添加或显示纠错面板
     *
     * @param question 当前小题
     */
    private void showFaqFragment(int containerId, Question question) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The other two panels are hidden in the same transaction, so only the FAQ panel is
        // visible in the shared right container.
        hideTipFragment(transaction, rightPanelOpen);
        hideMenuFragment(transaction, rightPanelOpen);

        // The first call creates the fragment with the question. Later calls reuse it and pass the
        // new question through setQuestion before showing it.
        if (faqFragment == null) {
            faqFragment = FaqFragment.newInstance(question);
            faqFragment.setListener(faqListener);

            transaction.add(containerId, faqFragment, FaqFragment.class.getSimpleName());
        } else {
            faqFragment.setQuestion(question);
            transaction.show(faqFragment);
        }

        transaction.commit();
    }

    private void refreshAnswerCard() {
        // The old card is removed in one transaction, and a new one with results is added to
        // container_answercard in a second transaction.
        showAnswerCardFragmentOnly();
        showAnswerCard(R.id.container_answercard, true);
    }

    private void showAnswerCardFragmentOnly() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(answerCardFragment);

        transaction.commit();
    }

    /**
     * Walks examFragment.getQuestions() in order and turns each single question, or each
     * sub-question of a group question, into an AnswerItem, collecting the items into
     * QuestionGroup sections. A new section starts whenever the parent's number differs from the
     * previous one, so only consecutive questions sharing a number share a section. Returns null
     * when there are no questions.
     */
    private ArrayList<QuestionGroup> buildAnswerCards() {
        ArrayList<QuestionGroup> cards = null;
        QuestionGroup group = null; // 记录本轮组
        // Starts at -1 so the first question always opens a section, as long as no question number
        // is -1.
        int groupNumber = -1;
        totalCount = 0;
        correctCount = 0;
        wrongCount = 0;

        // Favorites are matched by question id, so a sub-question is marked only when its own id
        // is in the map.
        HashMap<String, Boolean> favorites = examFragment.getFavoriteMap();
        for (Question main : examFragment.getQuestions()) {
            if (main.isGroup()) { // 组合题
                int order = main.getNumber();

                for (Question question : main.getSubQuestions()) { // 每个小题一个卡片
                    // Each sub-question gets its own card, but the card carries the parent's
                    // number, so all cards of one group question show the same number.
                    AnswerItem card = new AnswerItem();

                    card.setType(0);

                    // 小题id
                    card.setQuestionId(question.getId());
                    // 题号，如31
                    card.setNumber(main.getNumber() + "");

                    if (favorites.containsKey(question.getId())) { // 已收藏
                        card.setFavorite(true);
                    }

                    String answer = question.getUserAnswer();
                    // An answer that UrlUtil.isEmpty treats as empty leaves the card without a
                    // result, and the card is not counted.
                    if (!UrlUtil.isEmpty(answer)) { // 已作答
                        ++totalCount;

                        // 判分
                        int optionSize = question.getOptions() == null ? 0 : question.getOptions().size();
                        // Questions with no options get result -1 and the unanswered flag even
                        // though an answer exists. An exact string match with the right answer
                        // gets 3 and counts as correct; anything else gets 4 and counts as wrong.
                        // Example: "AB" against "BA" is wrong. Also, 5 answered items including
                        // one without options gives totalCount 5, but correct plus wrong only 4.
                        if (optionSize == 0) { // 无备选项的题目
                            card.setUnanswered(true);
                            card.setResult(-1);
                        } else if (answer.equals(question.getRightAnswer())) { // 正确
                            card.setResult(3);
                            ++correctCount;
                        } else { // 错误
                            card.setResult(4);
                            ++wrongCount;
                        }
                    }

                    // Sub-question cards carry the source id, name and type. Single-question cards
                    // below carry the source id and the note instead.
                    card.setSourceId(question.getSourceId());
                    card.setSourceName(question.getSourceName());
                    card.setSourceType(question.getSourceType());

                    // This check runs for every sub-question, but only the first sub-question
                    // under a new number creates a section; the rest join it.
                    if (groupNumber != order) { // 题号组变化时
                        if (cards == null) {
                            cards = new ArrayList<QuestionGroup>();
                        }

                        group = new QuestionGroup();
                        group.setNumber(main.getNumber() + "");
                        // The title is the display index plus one, as a Chinese numeral, then 、
                        // and the question name. For example, displayIndex 0 uses
                        // toChineseNumber(1).
                        group.setTitle(ExamUtils.toChineseNumber(main.getDisplayIndex() + 1) + "、" + main.getName());

                        cards.add(group);

                        groupNumber = order;
                    }

                    // group is never null here, because the first card of the walk always opens a
                    // section.
                    group.addItem(card);
                }
            } else { // 单一题
                // Scored exactly as in the sub-question branch above.
                AnswerItem card = new AnswerItem();
                card.setType(0);

                // 小题id
                card.setQuestionId(main.getId());
                // 题号，如31
                card.setNumber(main.getNumber() + "");

                if (favorites.containsKey(main.getId())) { // 已收藏
                    card.setFavorite(true);
                }

                String answer = main.getUserAnswer();
                if (!UrlUtil.isEmpty(answer)) { // 已作答
                    ++totalCount;

                    // 判分
                    int optionSize = main.getOptions() == null ? 0 : main.getOptions().size();
                    if (optionSize == 0) { // 无备选项的题目
                        card.setUnanswered(true);
                        card.setResult(-1);
                    } else if (answer.equals(main.getRightAnswer())) { // 正确
                        card.setResult(3);
                        ++correctCount;
                    } else { // 错误
                        card.setResult(4);
                        ++wrongCount;
                    }
                }

                card.setSourceId(main.getSourceId());
                card.setNote(main.getNote()); // 设置笔记

                int order = main.getNumber();
                // groupNumber is shared with the group branch, so a single question that follows a
                // group question with the same number joins that group's section.
                if (groupNumber != order) { // 题号组变化时
                    group = new QuestionGroup();
                    group.setNumber(main.getNumber() + "");
                    group.setTitle(ExamUtils.toChineseNumber(main.getDisplayIndex() + 1) + "、" + main.getName());

                    if (cards == null) {
                        cards = new ArrayList<QuestionGroup>();
                    }

                    cards.add(group);

                    groupNumber = order;
                }

                group.addItem(card);
            }
        }

        return cards;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored entirely unless the fragment is in state 0. super.onBackPressed is never
        // called, so a back press never finishes the activity directly.
        if (examFragment.getState() == 0) {
            if (rightPanelOpen) { // 只关闭面板
                closeRightPanel();
            } else { // 退出
                confirmExit();
            }
        }
    }

    /**
     * Polls every 100 ms on uiHandler until the fragment reports state 0, then closes the panel;
     * while the state stays non-zero, it keeps rescheduling itself.
     */
    private void waitAndCloseRight() {
        // 等回到做题状态后再关闭右侧面板
        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (examFragment.getState() == 0) {
                    closeRightPanel();
                } else {
                    waitAndCloseRight();
                }
            }

        }, 100);
    }

    @Override
    public void finish() {
        // Every finish, including the one from confirmExit, starts CommitService before the
        // activity goes away.
        startService(new Intent(this, CommitService.class));

        super.finish();
    }

    FaqFragment.FaqListener faqListener = new FaqFragment.FaqListener() {

        @Override
        public void onFaqClosed() {
            // The close request is acted on only in state 0; otherwise it is dropped and the panel
            // stays open.
            if (examFragment.getState() == 0) {
                closeRightPanel();
            }
        }

    };

    /**
     * Callbacks from ExamFragment. Each onShow handler acts only in state 0 and follows the same
     * order: prepare the panel fragment, slide the right panel open, then tell the fragment
     * through onPanelToggled.
     */
    ExamFragment.ExamListener examListener = new ExamFragment.ExamListener() {

        @Override
        public void onAnswerChanged(String sourceID, String qid, boolean isComplex) {
            answerCardFragment.markAnswer(sourceID, qid, isComplex);
        }

        /**
         * 显示纠错面板
         *
         * @param question 当前小题
         */
        @Override
        public void onShowFaq(Question question) {
            if (examFragment.getState() == 0) {
                // If the panel is already open, openRightPanel returns at once, but the panel
                // contents are still swapped, so switching panels while open is just a fragment
                // swap.
                showFaqFragment(R.id.container_right, question);
                openRightPanel();
                examFragment.onPanelToggled();
            }
        }

        /**
         * 显示菜单面板
         */
        @Override
        public void onShowMenu() {
            if (examFragment.getState() == 0) {
                showMenuFragment(R.id.container_right);
                openRightPanel();
                examFragment.onPanelToggled();
            }
        }

        /**
         * 显示提示面板
         */
        @Override
        public void onShowTip(String question) {
            if (examFragment.getState() == 0) {
                showTipFragment(R.id.container_right, question);
                openRightPanel();
                examFragment.onPanelToggled();
            }
        }

        @Override
        public void onExamFinished() {
            // This is where the first answer card, without results, is added, and where the
            // loading overlay from initData is removed.
            showAnswerCard(R.id.container_answercard, false);

            stopExamTimer();

            hideLoadingFragment();
        }

        @Override
        public void onAnswerCleared(String sourceID, String qid, boolean isComplex) {
            answerCardFragment.unmarkAnswer(sourceID, qid, isComplex);
        }

        @Override
        public void onExpandAnswerCard() {
            if (examFragment.getState() == 0) {
                // expandAnswerCard returns early if the card is already shown or a slide is
                // running, but onPanelToggled is still called.
                expandAnswerCard();
                examFragment.onPanelToggled();
            }
        }

        /**
         * 翻页时如果右侧面板打开（菜单除外），要把面板先关掉
         */
        @Override
        public void onPageChanged(int position) {
            // Position -1 is skipped. The menu stays open across page turns; any other open panel
            // closes once the fragment returns to state 0.
            if (position != -1 && rightPanelOpen) {
                if (menuFragment == null || !menuFragment.isShowing()) {
                    waitAndCloseRight();
                }
            }
        }

        @Override
        public void onCloseRightPanel() {
            // Same menu exception as onPageChanged, but the close is attempted at once, so it is
            // dropped if a slide is running.
            if (rightPanelOpen) {
                if (menuFragment == null || !menuFragment.isShowing()) {
                    closeRightPanel();
                }
            }
        }

    };

    TipFragment.TipListener tipListener = new TipFragment.TipListener() {

        @Override
        public void onTipClosed() {
            // Same state-0 rule as the FAQ listener.
            if (examFragment.getState() == 0) {
                closeRightPanel();
            }
        }

    };

    /**
     * Mirrors showFaqFragment. The menu fragment takes no argument, so an existing one is simply
     * shown again.
     */
    private void showMenuFragment(int containerId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        hideFaqFragment(transaction, rightPanelOpen);
        hideTipFragment(transaction, rightPanelOpen);

        if (menuFragment == null) {
            menuFragment = MenuFragment.newInstance();
            menuFragment.setListener(menuListener);

            transaction.add(containerId, menuFragment, MenuFragment.class.getSimpleName());
        } else {
            transaction.show(menuFragment);
        }

        transaction.commit();
    }

    private void showTipFragment(int containerId, String tip) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        hideFaqFragment(transaction, rightPanelOpen);
        hideMenuFragment(transaction, rightPanelOpen);

        if (tipFragment == null) {
            tipFragment = TipFragment.newInstance(tip);
            tipFragment.setListener(tipListener);

            transaction.add(containerId, tipFragment, TipFragment.class.getSimpleName());
        } else {
            // The existing tip fragment gets the new text through setTip before it is shown.
            tipFragment.setTip(tip);
            transaction.show(tipFragment);
        }

        transaction.commit();
    }

    MenuFragment.MenuListener menuListener = new MenuFragment.MenuListener() {

        @Override
        public void onMenuClosed() {
            if (examFragment.getState() == 0) {
                closeRightPanel();
            }
        }

    };

    AnswerCardFragment.AnswerCardListener answerCardListener = new AnswerCardFragment.AnswerCardListener() {

        @Override
        public void onQuestionSelected(int position, int subPosition) {
            String mode = examFragment.getQuestionMode();
            // In "show_question_mode" the fragment reloads the full list at the chosen position.
            // Otherwise the pager jumps to the page, and the adapter scrolls to the sub-question
            // when there is one.
            if ("show_question_mode".equals(mode)) {
                examFragment.showQuestions("ALL_QUES", position, subPosition);
            } else {
                examFragment.getViewPager().setCurrentItem(position);
                // 子题索引为-1时只显示宿主项
                if (subPosition > -1) { // 非宿主项
                    examFragment.getQuestionAdapter().scrollTo(subPosition);
                }
            }
        }

        @Override
        public void onShowMistakes() {
            // 先显示题目，再升级答题卡
            examFragment.showQuestions("MIS_QUES", 0, -1);
            answerCardFragment.showMistakes();
        }

        @Override
        public void onShowAll() {
            examFragment.showQuestions("ALL_QUES", 0, -1);
            answerCardFragment.showAll();
        }

        @Override
        public List<Question> getQuestions() {
            // Returns getAllQuestions, not the getQuestions list that buildAnswerCards walks.
            return examFragment.getAllQuestions();
        }

        @Override
        public void onCloseAnswerCard() {
            if (examFragment.getState() == 0) {
                collapseAnswerCard();
            }
        }

    };

    /**
     * Duration in milliseconds for every panel and card slide.
     */
    private static final int ANIMATION_DURATION = 300;
    /**
     * The card starts visible; collapseAnswerCard and expandAnswerCard flip this flag.
     */
    private boolean answerCardShown = true;
    private boolean rightPanelOpen = false;
    /**
     * Set true when a slide starts and cleared in the end or cancel callback. While it is true,
     * open, close, expand and collapse all return without doing anything.
     */
    private boolean animating = false;

    /**
     * 打开右侧面板 包括菜单、纠错、提示
     */
    private void openRightPanel() {
        // 正在动画时不执行
        if (rightPanelOpen || animating) {
            return;
        }

        // The flags are set before the animation starts, so a second call within the 300 ms
        // returns at the guard above.
        rightPanelOpen = true;
        animating = true;

        // 试卷框
        ObjectAnimator moveX = ObjectAnimator.ofFloat(examLayout,
                "translationX", examLayout.getTranslationX(),
                0 - answerCardContainer.getWidth()); // 整个框移动出去
        // 右侧
        ObjectAnimator moveX_RightPanel = ObjectAnimator.ofFloat(
                rightContainer, "translationX", rightContainer.getTranslationX(),
                0 - answerCardContainer.getWidth());
        // 标题
        ObjectAnimator moveX_Title = ObjectAnimator.ofFloat(titleLayout,
                "translationX", titleLayout.getTranslationX(),
                0 - answerCardContainer.getWidth());

        AnimatorSet animSet = new AnimatorSet();
        // With the card visible, the exam layout, right container and title all slide left by the
        // card width. With the card hidden, examLayout stays put and the question container
        // shrinks instead.
        if (!answerCardShown) { // 如果答题卡不见了，则需缩小做题区
            ValueAnimator heightAnim = ValueAnimator.ofFloat(0, answerCardContainer.getWidth());
            heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                // The widths are captured when the listener is created, before the animation
                // starts. Example: question width 1000 and card width 300 give 1000 - 0.5*300 =
                // 850 at value 150, ending at 700.
                int questionWidth = doQuestionContainer.getWidth();
                int cardWidth = answerCardContainer.getWidth();

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    float offset = value / cardWidth;
                    int width = (int) (questionWidth - offset * cardWidth);
                    doQuestionContainer.getLayoutParams().width = width;
                    doQuestionContainer.requestLayout();
                }

            });

            animSet.playTogether(heightAnim, moveX_RightPanel, moveX_Title);
        } else {
            animSet.playTogether(moveX, moveX_RightPanel, moveX_Title);
        }

        animSet.addListener(animatorListener);
        animSet.setDuration(ANIMATION_DURATION);
        animSet.start();
    }

    /**
     * 关闭右侧面板
     */
    private void closeRightPanel() {
        if (!rightPanelOpen || animating) {
            return;
        }

        rightPanelOpen = false;
        animating = true;

        // With the card hidden, the fragment resets its right-panel state before the slide back.
        if (!answerCardShown) {
            examFragment.resetRightPanel();
        }

        // Scrolling is disabled here; animatorListener turns it back on when the slide ends or is
        // cancelled.
        setExamLocked(false);

        // 试卷框
        ObjectAnimator moveX = ObjectAnimator.ofFloat(examLayout,
                "translationX", examLayout.getTranslationX(), 0);
        // 右侧
        ObjectAnimator moveX_RightPanel = ObjectAnimator.ofFloat(
                rightContainer, "translationX", rightContainer.getTranslationX(), 0);
        // 标题
        ObjectAnimator moveX_Title = ObjectAnimator.ofFloat(titleLayout,
                "translationX", titleLayout.getTranslationX(), 0);

        // Every target translation is 0, so the views return to their resting positions whatever
        // offset they had.
        AnimatorSet animSet = new AnimatorSet();
        if (!answerCardShown) {
            ValueAnimator heightAnim = ValueAnimator.ofFloat(0, answerCardContainer.getWidth());
            heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                int questionWidth = doQuestionContainer.getWidth();
                int examWidth = examLayout.getWidth();
                int cardWidth = answerCardContainer.getWidth();

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    float offset = value / cardWidth;
                    // The width grows from its start toward the exam layout's width. Example:
                    // question 700, exam 1000 and card 300 give 700 + 0.5*300 = 850 at value 150,
                    // ending at 1000.
                    int width = (int) (questionWidth + offset * (examWidth - questionWidth));
                    doQuestionContainer.getLayoutParams().width = width;
                    doQuestionContainer.requestLayout();
                }

            });

            animSet.playTogether(heightAnim, moveX_RightPanel, moveX_Title);
        } else {
            animSet.playTogether(moveX, moveX_RightPanel, moveX_Title);
        }

        animSet.addListener(animatorListener);
        animSet.setDuration(ANIMATION_DURATION);
        animSet.start();
    }

    /**
     * Shared by openRightPanel, closeRightPanel and expandAnswerCard. Scrolling is off for the
     * length of the slide; on end or cancel it is turned back on and animating is cleared.
     */
    Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            setExamLocked(false);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            setExamLocked(true);
            animating = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            setExamLocked(true);
            animating = false;
        }

    };

    /**
     * 设置试卷是否可以左右滑动和上下滚动
     *
     * @param unlocked true为可以滑动，false为禁止滑动
     */
    private void setExamLocked(boolean unlocked) {
        // true enables both the pager's page swipes and the fragment's own scrolling; false
        // disables both.
        examFragment.getViewPager().setCanScroll(unlocked);
        examFragment.setScrollable(unlocked);
    }

    /**
     * 如果答题卡展开了，则收起答题卡
     */
    private void collapseAnswerCard() {
        if (!answerCardShown || animating) {
            return;
        }

        answerCardShown = false;
        animating = true;

        // The question container and the card both slide left by the card width, while barAnim
        // widens the question container to the exam layout's width.
        ObjectAnimator moveCenter = ObjectAnimator.ofFloat(doQuestionContainer,
                "translationX", doQuestionContainer.getTranslationX(),
                0 - answerCardContainer.getWidth());
        ObjectAnimator moveRight = ObjectAnimator.ofFloat(answerCardContainer,
                "translationX", answerCardContainer.getTranslationX(),
                0 - answerCardContainer.getWidth());

        ValueAnimator barAnim = ValueAnimator.ofFloat(0, answerCardContainer.getWidth());
        barAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            int questionWidth = doQuestionContainer.getWidth();
            int examWidth = examLayout.getWidth();
            int cardWidth = answerCardContainer.getWidth();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                float offsetPercent = value / cardWidth;
                // Example: question 700, exam 1000 and card 300 give 850 at value 150 and 1000 at
                // the end, filling the space the card left.
                int width = (int) (questionWidth + offsetPercent * (examWidth - questionWidth));
                doQuestionContainer.getLayoutParams().width = width;
                doQuestionContainer.requestLayout();
            }

        });

        AnimatorSet animSet = new AnimatorSet();
        animSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                setExamLocked(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Unlike the shared listener, this one also resets the fragment's right-panel
                // state once the card is gone.
                examFragment.resetRightPanel();
                setExamLocked(true);
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setExamLocked(true);
                animating = false;
            }

        });
        animSet.playTogether(moveCenter, moveRight, barAnim);
        animSet.setDuration(ANIMATION_DURATION);
        animSet.start();
    }

    /**
     * 如果答题卡没展开，展开答题卡
     */
    private void expandAnswerCard() {
        if (answerCardShown || animating) {
            return;
        }

        answerCardShown = true;
        animating = true;

        ObjectAnimator moveCenter = ObjectAnimator.ofFloat(doQuestionContainer,
                "translationX", answerCardContainer.getTranslationX(), 0);
        ObjectAnimator moveRight = ObjectAnimator.ofFloat(answerCardContainer,
                "translationX", answerCardContainer.getTranslationX(), 0);

        // The question container shrinks by exactly the card width over the slide, for example
        // from 1000 to 700 with a 300-wide card.
        ValueAnimator barAnim = ValueAnimator.ofFloat(0, answerCardContainer.getWidth());
        barAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            int questionWidth = doQuestionContainer.getWidth();
            int cardWidth = answerCardContainer.getWidth();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                float offset = value / cardWidth;
                int width = (int) (questionWidth - offset * cardWidth);
                doQuestionContainer.getLayoutParams().width = width;
                doQuestionContainer.requestLayout();
            }

        });

        AnimatorSet animSet = new AnimatorSet();
        animSet.addListener(animatorListener);
        animSet.playTogether(moveCenter, moveRight, barAnim);
        animSet.setDuration(ANIMATION_DURATION);
        animSet.start();
    }

    protected void showLoadingFragment(int viewId) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The overlay is added on first use and only shown on later calls; viewId matters only on
        // the first call.
        if (loadingFragment == null) {
            loadingFragment = new LoadingFragment();
            transaction.add(viewId, loadingFragment);
        } else {
            transaction.show(loadingFragment);
        }
        transaction.commit();
    }

    protected void hideLoadingFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Removes the overlay rather than hiding it.
        transaction.remove(loadingFragment);
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        rectReceiver = new RectReceiver();
        // The receiver only gets broadcasts sent with this exact action string.
        IntentFilter filter = new IntentFilter(
                "showParentSubQuesTips");
        registerReceiver(rectReceiver, filter);

        // waitAndCloseRight posts its polling runnable to this handler.
        uiHandler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 注销广播接收者
        unregisterReceiver(rectReceiver);
    }

    @SuppressLint("NewApi")
    private void showDragTip(int x, int y, int width, int height) {
        // A new overlay is built only when none exists or the previous one was removed, so
        // repeated broadcasts while it is attached are ignored.
        if (dragTipLayout == null || dragTipLayout.getParent() == null) {
            // 应用可以显示的区域，不包括应用标题栏
            Rect outRect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            // The top of the visible frame is the status and title bar height. It is subtracted
            // from the centre's y because the overlay sits below that area.
            int topOffset = outRect.top; // 应用程序的标题和状态栏高度

            // 交卷按钮的位置
            int[] cardLoc = new int[2];
            submitButton.getLocationOnScreen(cardLoc);
             // Converts the label's top-left corner to its centre. Example: x 100, width 40 gives
             // 120; y 300, height 40 and topOffset 50 give 270.
             x = x + width / 2;
             y = y + height / 2 - topOffset; // 横竖评移动时都要减去状态栏高度
            // Half the label width plus 10 dp, so the highlighted circle clears the label's edges.
            int radius = width / 2 + DensityUtil.dpToPx(context, 10); // 挖空半径

            dragTipLayout = new GrayRelativeLayout(context);
            dragTipLayout.highlightArea(x, y, radius);

            dragTipLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 移除遮罩
                    ((ViewGroup) rootLayout.getParent())
                            .removeView(dragTipLayout);
                    // Tapping anywhere removes the overlay from rootLayout's parent and stores
                    // false through setDragTipShown.
                    AppSettings.getInstance().setDragTipShown(false);
                }

            });

            // The overlay fills rootLayout's parent so the gray layer covers the whole screen.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            // 添加提示图，图的布局与父提示布局对应
            ImageView tipImage = new ImageView(context);
            tipImage.setBackgroundResource(R.drawable.ic_drag_test);
            RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            tipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            tipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The image sits just below the circle, with its right edge at the circle's left edge
            // plus half the label width. Example: screen 1280, centre x 120 and width 40 give a
            // rightMargin of 1280 - 120 + 20 = 1180.
            tipParams.topMargin = y + radius;
            tipParams.rightMargin = dm.widthPixels - x + width / 2;

            dragTipLayout.addView(tipImage, tipParams);
            ((ViewGroup) rootLayout.getParent()).addView(dragTipLayout, params);
        }
    }

}
