/*
 * Shows FAQ entries as horizontally swiped screens, each screen backed by one inner list of Faq
 * inside the shared list of lists. onCreate fills that list with built-in sample entries, wraps it
 * in an AllFaqAdapter bound to the ViewFlow, and registers a right-edge listener. Scrolling past
 * the right edge appends two more pages to the same list, tells the adapter about the change and
 * moves the flow forward one screen. The title bar's left image closes the activity. viewFlow must
 * already be looked up by findViews before onCreate's body uses it.
 */
package com.obdera.chinaacc.ebook.pad.faq.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.activity.AppBaseActivity;
import com.obdera.chinaacc.ebook.pad.faq.adapter.AllFaqAdapter;
import com.obdera.chinaacc.ebook.pad.faq.entity.Faq;
import com.obdera.chinaacc.ebook.pad.view.viewflow.ViewFlow;

import java.util.ArrayList;

public class AllBookFaqsAct extends AppBaseActivity {

	private ViewFlow viewFlow;
	private ImageView btn_back;
	/**
	 * Outer index is the screen and inner list is the entries on that screen; the adapter and both
	 * data methods share this single instance, so pages only accumulate and are never removed.
	 */
	ArrayList<ArrayList<Faq>> list = new ArrayList<>();
	AllFaqAdapter allFaqAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTestData();
		// The adapter is given the same list object that addNexPageData later appends to, and the
		// change is then announced through notifyDataSetChanged(list).
		allFaqAdapter = new AllFaqAdapter(mContext, list);
		viewFlow.setAdapter(allFaqAdapter);
		viewFlow.setOnScrollRightListener(new ViewFlow.ViewScrollRightEdge() {

			@Override
			public void scrollToRight(int whichScreen) {
				// The toast text tells the user that the next page is loading.
				Toast.makeText(AllBookFaqsAct.this, "正在加载下一页数据 请稍候", Toast.LENGTH_SHORT).show();
				addNexPageData();
				allFaqAdapter.notifyDataSetChanged(list);
				viewFlow.snapToScreen(whichScreen+1);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void setContentView() {
		super.setContentView();
		setContentView(R.layout.activity_all_faq_list);
	}

	@Override
	protected void init() {
		super.init();
	}

	@Override
	protected void findViews() {
		super.findViews();
		btn_back = (ImageView) findViewById(R.id.iv_title_left);
		viewFlow = (ViewFlow) findViewById(R.id.viewFlow);
		// The click listener is attached here rather than in setListeners, so onClick only sees
		// this view once findViews has run.
		btn_back.setOnClickListener(this);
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

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the title bar's left image is handled; any other id falls through to the base class
		// call above.
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	/**
	 * Builds seven pages. The first holds one Faq five times, the second holds a second Faq five
	 * times, and pages three to seven each hold that second Faq six times. The two Faq objects
	 * differ only in bookId (1581 versus 1582), and every page after the first shares faq2, so
	 * changing faq2 would change all of them.
	 */
	public void getTestData() {
		ArrayList<Faq> faqList = new ArrayList<>();

		Faq faq = new Faq();
		faq.set_id("1");
		faq.setAnswerContent("我是网校老师 你好 欢迎您使用答疑版功能 我是这里的管理员 非常谢谢您的使用 祝你学习愉快！");
		faq.setAnswerDate("2014.05.15 16:57");
		faq.setAnswerer("网校老师甲");
		faq.setBookId("1581");
		faq.setBookName("财务管理经典题解");
		faq.setChapterId("1");
		faq.setChapterName("第一章 知识管理");
		faq.setEndPosition("20");
		faq.setEndPtag("14");
		faq.setFaqContent("为什么财务会计这么难学？你能回答我吗？我是提问的问题哦");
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
		faq.setQuoteContent("广大考生请注意今天的会计考试非常的简单 谢谢关注我是引用部分内容哦");
		faq.setSectionId("234");
		faq.setSectionName("第二节 注意事项");
		faq.setStartPosition("2");
		faq.setStartPtag("1");
		faq.setSubmitDate("2014.05.15 10:00");
		faq.setTopicId("23");

		faqList.add(faq);
		faqList.add(faq);
		faqList.add(faq);
		faqList.add(faq);
		faqList.add(faq);

		ArrayList<Faq> faqList2 = new ArrayList<>();

		Faq faq2 = new Faq();
		faq2.set_id("1");
		faq2.setAnswerContent("我是网校老师 你好 欢迎您使用答疑版功能 我是这里的管理员 非常谢谢您的使用 祝你学习愉快！");
		faq2.setAnswerDate("2014.05.15 16:57");
		faq2.setAnswerer("网校老师甲");
		faq2.setBookId("1582");
		faq2.setBookName("财务管理经典题解");
		faq2.setChapterId("1");
		faq2.setChapterName("第一章 知识管理");
		faq2.setEndPosition("20");
		faq2.setEndPtag("14");
		faq2.setFaqContent("为什么财务会计这么难学？你能回答我吗？我是提问的问题哦");
		faq2.setFaqId("10010");
		faq2.setFaqType("2");
		faq2.setIsAnswer("1");
		faq2.setIsDraft("0");
		faq2.setIsRead("0");
		faq2.setIsTopic("1");
		faq2.setOid("282379302329a338");
		faq2.setPieceId("22");
		faq2.setPieceName("部分名称");
		faq2.setQuestionId("");
		faq2.setQuoteContent("广大考生请注意今天的会计考试非常的简单 谢谢关注我是引用部分内容哦");
		faq2.setSectionId("234");
		faq2.setSectionName("第二节 注意事项");
		faq2.setStartPosition("2");
		faq2.setStartPtag("1");
		faq2.setSubmitDate("2014.05.15 10:00");
		faq2.setTopicId("23");

		faqList2.add(faq2);
		faqList2.add(faq2);
		faqList2.add(faq2);
		faqList2.add(faq2);
		faqList2.add(faq2);

		ArrayList<Faq> faqList3 = new ArrayList<>();

		faqList3.add(faq2);
		faqList3.add(faq2);
		faqList3.add(faq2);
		faqList3.add(faq2);
		faqList3.add(faq2);
		faqList3.add(faq2);

		ArrayList<Faq> faqList4 = new ArrayList<>();

		faqList4.add(faq2);
		faqList4.add(faq2);
		faqList4.add(faq2);
		faqList4.add(faq2);
		faqList4.add(faq2);
		faqList4.add(faq2);

		ArrayList<Faq> faqList5 = new ArrayList<>();

		faqList5.add(faq2);
		faqList5.add(faq2);
		faqList5.add(faq2);
		faqList5.add(faq2);
		faqList5.add(faq2);
		faqList5.add(faq2);

		ArrayList<Faq> faqList6 = new ArrayList<>();

		faqList6.add(faq2);
		faqList6.add(faq2);
		faqList6.add(faq2);
		faqList6.add(faq2);
		faqList6.add(faq2);
		faqList6.add(faq2);

		ArrayList<Faq> faqList7 = new ArrayList<>();

		faqList7.add(faq2);
		faqList7.add(faq2);
		faqList7.add(faq2);
		faqList7.add(faq2);
		faqList7.add(faq2);
		faqList7.add(faq2);

		list.add(faqList);
		list.add(faqList2);
		list.add(faqList3);
		list.add(faqList4);
		list.add(faqList5);
		list.add(faqList6);
		list.add(faqList7);
	}

	/**
	 * Appends two pages that are the same one-entry ArrayList object, so anything added to either
	 * page would show on both. Each right-edge scroll therefore grows list by two.
	 */
	public void addNexPageData() {

		ArrayList<Faq> faqList = new ArrayList<>();

		Faq faq = new Faq();
		faq.set_id("1");
		faq.setAnswerContent("我是网校老师 你好 欢迎您使用答疑版功能 我是这里的管理员 非常谢谢您的使用 祝你学习愉快！");
		faq.setAnswerDate("2014.05.15 16:57");
		faq.setAnswerer("网校老师甲");
		faq.setBookId("1581");
		faq.setBookName("财务管理经典题解");
		faq.setChapterId("1");
		faq.setChapterName("第一章 知识管理");
		faq.setEndPosition("20");
		faq.setEndPtag("14");
		faq.setFaqContent("为什么财务会计这么难学？你能回答我吗？我是提问的问题哦");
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
		faq.setQuoteContent("广大考生请注意今天的会计考试非常的简单 谢谢关注我是引用部分内容哦");
		faq.setSectionId("234");
		faq.setSectionName("第二节 注意事项");
		faq.setStartPosition("2");
		faq.setStartPtag("1");
		faq.setSubmitDate("2014.05.15 10:00");
		faq.setTopicId("23");

		faqList.add(faq);

		list.add(faqList);
		list.add(faqList);
	}
}
