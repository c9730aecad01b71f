/*
 * Binds answer-card sections, one row per entry in the list. Each row shows a heading built from
 * its position and type name, plus a grid whose PaperIndexAdapter lists that section's questions.
 * Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.obdera.chinaacc.ebook.pad.exam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.exam.entity.AnswercardBean;
import com.obdera.chinaacc.ebook.pad.exam.entity.QuestionBean;

import java.util.List;

/**
 * 答题卡适配器
 * 
 */
public class AnswerCardAdapter extends BaseAdapter {
	private Context context;
	private List<AnswercardBean> list;

	public AnswerCardAdapter(Context context, List<AnswercardBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows can only be told apart by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_answercard, null);
			holder = new ViewHolder();
			holder.tv_question_type = (TextView) convertView.findViewById(R.id.tv_question_type);
			holder.gv_question_index = (GridView) convertView.findViewById(R.id.gv_question_index);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AnswercardBean answercardBean = list.get(position);
		List<QuestionBean> questions = answercardBean.getQuestions();
		// Headings are numbered from one in Chinese numerals; for example, position 0 with type
		// 判断题 gives "一、判断题".
		holder.tv_question_type.setText(new StringBuilder().append(numToUpper(position + 1)).append("、").append(answercardBean.getTypeName()).toString());
		// The grid adapter is set only when the section has at least one question.
		if (questions != null && questions.size() != 0) {
			PaperIndexAdapter adapter = new PaperIndexAdapter(context, questions);
			holder.gv_question_index.setAdapter(adapter);
		}
		return convertView;
	}

	static class ViewHolder {
		GridView gv_question_index;
		TextView tv_question_type;
	}

	/**
	 * 根据试题的类型获得试题类型的序号
	 * 
	 * @param type
	 * @return
	 */
	private int nameTypeToInt(String type) {
		// 6 is returned for "其他" and for any name not listed, including null.
		int typeNum = 6;
		if ("单项选择题".equals(type)) {
			typeNum = 1;
		} else if ("多项选择题".equals(type)) {
			typeNum = 2;
		} else if ("判断题".equals(type)) {
			typeNum = 3;
		} else if ("问答题".equals(type)) {
			typeNum = 4;
		} else if ("阅读理解".equals(type)) {
			typeNum = 5;
		} else if ("其他".equals(type)) {

		}
		return typeNum;
	}

	/**
	 * 将数字转换成大写
	 * 
	 * @param num
	 * @return
	 */
	public static String numToUpper(int num) {
		String u[] = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二" };
		// Covers 0 to 12; for example, 3 gives "三", while 13 and -1 fall back to the plain digits
		// "13" and "-1".
		if (num >= 0 && num < u.length) {
			return u[num];
		}
		return num + "";
	}
}
