/*
 * Result panel whose six text views must already be inflated under it when init runs. init copies
 * the correct rate, time spent, and total, correct, wrong and unanswered counts from a
 * QuestionResultBean. A null bean leaves every view untouched.
 */
package com.obdera.chinaacc.ebook.pad.exam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.exam.entity.QuestionResultBean;

/** 
 * 类说明  :   考试就结果界面
 */
public class ResultLinearLayout extends LinearLayout {
	
	public ResultLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ResultLinearLayout(Context context) {
		this(context, null);
	}
	
	@SuppressLint("SimpleDateFormat")
	public void init(QuestionResultBean resultBean){
		if(resultBean != null){
			TextView tv_correct_rate = (TextView) findViewById(R.id.tv_correct_rate);
			TextView tv_cost_time = (TextView) findViewById(R.id.tv_cost_time);
			TextView tv_total_questions = (TextView) findViewById(R.id.tv_total_questions);
			TextView tv_correct_num = (TextView) findViewById(R.id.tv_correct_num);
			TextView tv_error_num = (TextView) findViewById(R.id.tv_error_num);
			// The rate is a fraction scaled by 100 and formatted to one decimal in the default
			// locale, e.g. 0.8567 shows as "85.7%".
			TextView tv_undo_num = (TextView) findViewById(R.id.tv_undo_num);

			// 正确率精确到小数点1
			tv_correct_rate.setText(String.format("%.1f", resultBean.getCorrectRate() * 100.0F) + "%");
			tv_cost_time.setText(resultBean.getCostTime());
			// The counts are converted with String.valueOf, because passing a bare int to setText
			// would be read as a string resource id.
			tv_total_questions.setText(String.valueOf(resultBean.getTotalNum()));
			tv_correct_num.setText(String.valueOf(resultBean.getCorrectNum()));
			tv_error_num.setText(String.valueOf(resultBean.getErrorNum()));
			tv_undo_num.setText(String.valueOf(resultBean.getUnDoNum()));
		}
	}
	
}
