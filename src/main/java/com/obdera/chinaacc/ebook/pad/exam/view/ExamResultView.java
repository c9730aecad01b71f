/*
 * Inflates a layout that shows one exam's result: time spent, number of questions answered, and
 * number wrong. The result container is found at construction, and showResult makes it visible and
 * fills the three text views with preformatted strings.
 */
package com.obdera.chinaacc.ebook.pad.exam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;

/**
 * 显示考试结果的view
 * 
 * 
 */
public class ExamResultView extends LinearLayout {
	/**
	 * These three fields stay null until showResult first runs, because they are looked up only
	 * there.
	 */
	private TextView tv_spendTime;
	private TextView tv_answeredCount;
	private TextView tv_errorCount;
	private LinearLayout ll_result;

	public ExamResultView(Context context) {
		super(context);
		initView();
	}

	public ExamResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// 加载布局
		LayoutInflater.from(this.getContext()).inflate(
				R.layout.view_exam_result, this, true);
		// The only view found at construction; showResult sets it to VISIBLE.
		ll_result = (LinearLayout) findViewById(R.id.ll_result_info);
	}

	// 显示考试结果
	public void showResult(String spendTime, String count, String errorCount) {
		ll_result.setVisibility(View.VISIBLE);
		// The views are looked up again on every call, which gives the same instances each time.
		tv_spendTime = (TextView) findViewById(R.id.tv_spendtime);
		tv_answeredCount = (TextView) findViewById(R.id.tv_answerques_count);
		tv_errorCount = (TextView) findViewById(R.id.tv_errorques_count);

		// The strings are shown as given, so the caller supplies any units or formatting.
		tv_spendTime.setText(spendTime);
		tv_answeredCount.setText(count);
		tv_errorCount.setText(errorCount);
	}

}
