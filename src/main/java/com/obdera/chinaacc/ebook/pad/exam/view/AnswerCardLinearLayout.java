/*
 * Answer-card panel whose child views must already exist under it before init runs. init looks
 * them up, binds an AnswerCardAdapter over the bean list and writes the total count.
 * setHaveDoneNum later writes the done count and asks the adapter to redraw from its current data.
 */
package com.obdera.chinaacc.ebook.pad.exam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.exam.activity.ExamBaseActivity;
import com.obdera.chinaacc.ebook.pad.exam.adapter.AnswerCardAdapter;
import com.obdera.chinaacc.ebook.pad.exam.entity.AnswercardBean;

import java.util.List;

/**
 * 
 * 类名 : AnswerCardLinearLayout <br>
 * 描述 : 答题卡布局
 */
public class AnswerCardLinearLayout extends LinearLayout {
	private TextView tv_have_done_num;
	private AnswerCardAdapter adapter;
	private Context mContext;
	
	public AnswerCardLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
	}

	public AnswerCardLinearLayout(Context context) {
		super(context);
		mContext=context;
	}

	/**
	 * With a null or empty bean list no adapter is created, so later refreshes do nothing.
	 */
	public void init(ExamBaseActivity act, final int totalNum, List<AnswercardBean> answercardBeans ) {
		tv_have_done_num = (TextView) findViewById(R.id.tv_have_done_num);
		TextView tv_total_num = (TextView) findViewById(R.id.tv_total_num);
		ListView lv_index = (ListView) findViewById(R.id.lv_index);
		// 设置列表
		if (answercardBeans != null && answercardBeans.size() > 0) {
			adapter = new AnswerCardAdapter(act, answercardBeans);
			lv_index.setAdapter(adapter);
		}
		tv_total_num.setText(String.valueOf(totalNum));
	}

	/**
	 * Also works before init: the done-count text is only set when the view was found, and
	 * refreshIndexState only redraws when an adapter exists.
	 */
	public void setHaveDoneNum(int indexList) {
		if (tv_have_done_num != null) {
			tv_have_done_num.setText(String.valueOf(indexList));
		}
		refreshIndexState();
	}

	public void refreshIndexState() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

}
