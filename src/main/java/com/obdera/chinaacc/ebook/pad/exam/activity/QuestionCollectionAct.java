/*
 * Shows the current user's collected questions in a list and lets them start a practice exam from
 * them. handleMessage() calls loadData(), which shows a spinning progress panel and runs
 * CollectRunable on a new thread. That thread fills questions from QuestionDataFactory and posts
 * SUCCESS to handler, which runs on the main thread, hides the panel and binds a CollectAdapter.
 * The practice button passes the questions to ExamBaseActivity, and onActivityResult reloads the
 * list afterwards. checkExistQuestion() decides both whether the button may launch and whether a
 * load result gets shown.
 */
package com.obdera.chinaacc.ebook.pad.exam.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppUtil;
import com.obdera.chinaacc.ebook.pad.exam.adapter.CollectAdapter;
import com.obdera.chinaacc.ebook.pad.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.pad.exam.uitl.QuestionDataFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏题
 * 
 */
public class QuestionCollectionAct extends ExamFaqActivity {

	private Button ib_right_button;
	private View ib_left_button;
	/**
	 * Written by the loader thread and read on the main thread once SUCCESS arrives; null before
	 * the first load.
	 */
	private List<QuestionBean> questions;
	/** 加载成功，就显示出来 */
	protected static final int SUCCESS = 0;
	/** 显示无数据的视图 */
	private LinearLayout ll_no_data;
	private ListView collect_listview;
	// 当前用户id
	private String uid = "";
	private CollectAdapter adapter;
	/** 等待加载进度框 */
	private LinearLayout ll_progress;
	/** 等待加载转动图标 */
	private ImageView iv_loading;
	/** 等待加载提示内容 */
	private TextView tv_loading_text;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left_button:
			finish();
			mContext.overridePendingTransition(0, R.anim.push_left_out);
			break;
		case R.id.ib_right_button: // 组卷练习
			if (checkExistQuestion()) {
				// 说明有数据
				Intent intent = new Intent(mContext, ExamBaseActivity.class);
				// Copied into an ArrayList because ArrayList is Serializable and so matches an
				// Intent.putExtra overload, which the List field's declared type does not.
				ArrayList<QuestionBean> list = new ArrayList<QuestionBean>(questions);
				intent.putExtra("questions", list);
				intent.putExtra("source_type", 12);
				// Started for a result so that onActivityResult runs on return and reloads the
				// collection.
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			} else {
				// With a null or empty list only a toast is shown and nothing is launched.
				AppUtil.showToast(mContext, R.drawable.tips_error, R.string.exampager_exam8);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.question_collect_layout);
	}

	@Override
	protected void init() {
		// CollectRunable reads the uid again on each load, so this is only its starting value.
		uid = PageExtra.getUid();
	}

	@Override
	protected void findViews() {
		// 根视图
		rootView = (FrameLayout) findViewById(R.id.rootView);
		ib_left_button = findViewById(R.id.ib_left_button);
		ib_right_button = (Button) findViewById(R.id.ib_right_button);
		// 设置右侧按钮的字体
		ib_right_button.setVisibility(View.VISIBLE);
		ib_right_button.setText("组卷练习");
		// 设置当前title
		TextView title = (TextView) findViewById(R.id.tv_middle_title);
		title.setText("试题收藏");
		ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
		// The no-data panel starts visible and is hidden only by a load that returns at least one
		// question.
		ll_no_data.setVisibility(View.VISIBLE);// 一开始就是没有数据的
		collect_listview = (ListView) findViewById(R.id.collect_listview);
		ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		tv_loading_text = (TextView) findViewById(R.id.tv_loading_text);
	}

	@Override
	protected void setListeners() {
		ib_left_button.setOnClickListener(this);
		ib_right_button.setOnClickListener(this);
	}

	@Override
	protected void handleMessage() {
		// Each call starts a fresh load of the whole collection.
		loadData();
	}

	/**
	 * 加载收藏题的数据，并显示在适配器中
	 * 
	 */
	private void loadData() {
		showZBDialog();
		// The data read runs off the main thread; its result comes back through handler.
		new Thread(new CollectRunable()).start();
	}

	class CollectRunable implements Runnable {
		@Override
		public void run() {
			Intent intent = getIntent();
			uid = PageExtra.getUid();
			// The list is replaced on every load, not merged with the previous one.
			questions = QuestionDataFactory.createCollects(mContext, uid);
			// Posting a message instead of touching views here keeps every view change on the main
			// thread.
			handler.sendEmptyMessage(SUCCESS);
		}
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that creates it; as a field
	 * initializer, that is the thread constructing the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:// 如果成功，就显示出来
				hideZBDialog();// 关闭等待进度框
				// When the list is empty, checkExistQuestion clears any earlier adapter, so a
				// reload that returns nothing empties the list.
				if (checkExistQuestion()) {
					adapter = new CollectAdapter(questions, QuestionCollectionAct.this, collect_listview);
					adapter.setUid(uid);
					collect_listview.setAdapter(adapter);
					ll_no_data.setVisibility(View.GONE);// 隐藏无数据显示的提示界面
				}
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, whatever its requestCode or resultCode, triggers a reload.
		loadData();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 检查是否存在试题，如果不存在且已有适配器，则清空列表
	 * 
	 * @return 是否存在试题
	 */
	private boolean checkExistQuestion() {
		// A null list and an empty list both count as having no questions.
		if (questions != null && questions.size() != 0) {
			return true;
		} else {
			// A new adapter over the current null or empty list clears rows left from an earlier
			// load; with no adapter yet there is nothing to clear.
			if (adapter != null) {
				// 数据库没有，则清空数据
				adapter = new CollectAdapter(questions, this, collect_listview);
				collect_listview.setAdapter(adapter);
			}
		}
		return false;
	}

	/**
	 * 显示等待进度
	 * 
	 */
	private void showZBDialog() {
		ll_progress.setVisibility(View.VISIBLE);
		tv_loading_text.setText("正在加载...");
		// Rotates from 0 to 360 degrees about the point at half the width and half the height, one
		// turn per 1000 ms at constant speed.
		RotateAnimation ra = new RotateAnimation(0, 360, RotateAnimation.RESTART, 0.5f, RotateAnimation.RESTART, 0.5f);
		ra.setDuration(1000);
		ra.setInterpolator(new LinearInterpolator());
		// Integer.MAX_VALUE repeats keep the icon spinning until hideZBDialog clears the
		// animation.
		ra.setRepeatCount(Integer.MAX_VALUE);
		iv_loading.startAnimation(ra);
	}

	/**
	 * 隐藏进度框
	 * 
	 */
	private void hideZBDialog() {
		ll_progress.setVisibility(View.GONE);
		iv_loading.clearAnimation();
	}

	@Override
	protected void exit() {
		finish();
	}
}
