/*
 * Renders the exam's question index cells from QuestionBean entries and sends taps back to the
 * host activity. getView reuses rows through ViewHolder, builds the label from bean.position with
 * convertFloat2Index, and picks icons by state. It then attaches an IndexOnClickListener bound to
 * that bean. The context must be an ExamBaseActivity, because clicks cast it to call
 * questionIndexClick.
 */
package com.obdera.chinaacc.ebook.pad.exam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.exam.activity.ExamBaseActivity;
import com.obdera.chinaacc.ebook.pad.exam.entity.QuestionBean;

import java.util.List;

public class PaperIndexAdapter extends BaseAdapter{

	public static final int FROM_CHECK = 1;
	public static final int FROM_COMMIT = 2;

	private List<QuestionBean> list;
	private Context context;

	public PaperIndexAdapter(Context context, List<QuestionBean> list) {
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and looked up only when no recycled row is given; a recycled row
		// reuses the holder kept in its tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_exam_index, null);
			holder = new ViewHolder();
			holder.tv_circle = (TextView) convertView.findViewById(R.id.tv_circle);
			holder.iv_circle = (ImageView) convertView.findViewById(R.id.iv_circle);
			holder.ll_exam_index=(LinearLayout) convertView.findViewById(R.id.ll_exam_index);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 显示数据
		QuestionBean bean = list.get(position);

		// The label is built from position plus one, so a position of 2005 shows as "6".
		String template = (String) convertFloat2Index(bean.position + 1.0);
		// Labels with a sub-number are longer, so they get the smaller text size.
		if(containAngle(template)){
			holder.tv_circle.setTextSize(7);
		}else{
			holder.tv_circle.setTextSize(12);
		}
		holder.tv_circle.setText(template);
		
		// Each handled state sets both the background and the overlay icon, so a recycled row does
		// not keep the previous row's mark.
		switch (bean.getState()) {
		case 0:
			holder.tv_circle.setBackgroundResource(R.drawable.test_icon_titlehao_normal);
			holder.iv_circle.setImageDrawable(null);
			break;
		case 2:
			holder.tv_circle.setBackgroundResource(R.drawable.test_icon_titlehao_highlight);
			holder.iv_circle.setImageDrawable(null);
			break;
		case 3:
			holder.tv_circle.setBackgroundResource(R.drawable.test_icon_right);
			holder.iv_circle.setImageResource(R.drawable.test_icon_right_correct);
			break;
		case 4:
			holder.tv_circle.setBackgroundResource(R.drawable.test_icon_wrong);
			holder.iv_circle.setImageResource(R.drawable.test_icon_wrong_error);
			break;
		}
		// A new listener on each bind ties the click to the bean this recycled row now shows.
		IndexOnClickListener l = new IndexOnClickListener(bean);
		holder.tv_circle.setOnClickListener(l);
		holder.ll_exam_index.setOnClickListener(l);
		return convertView;
	}

	private boolean containAngle(String template) {
		return template.contains("<");
	}

	private CharSequence convertFloat2Index(double f){
		// The cast applies before the modulus, so only the last three digits of the whole part
		// remain; 2006.0 gives 6.
		int  intPosition=(int)f%1000;
		String str_float=String.valueOf(f);
		// The digits after the point in the double's text become the sub-number, so 12.5 gives
		// "12<5>" and 12.0 gives "12".
		int  intSubPosition=Integer.parseInt(str_float.substring(str_float.indexOf(".")+1));
		if(intSubPosition!=0){
			return String.valueOf(intPosition)+"<"+intSubPosition+">";
		}else {
			return String.valueOf(intPosition);
		}
	}

	static class ViewHolder {
		TextView tv_circle;
		ImageView iv_circle;	
		LinearLayout ll_exam_index;
	}

	class IndexOnClickListener implements View.OnClickListener {
		private QuestionBean bean;
		public IndexOnClickListener(QuestionBean bean){
			this.bean = bean;
		}
		@Override
		public void onClick(View v) {
			// The thousands part of position picks the target, made zero-based, so a position of
			// 2005 opens index 1.
			int intPosition=(int)(bean.position/1000.0);
			((ExamBaseActivity)context).questionIndexClick(intPosition-1);
		}
	}
}
