/*
 * Binds a list of QuestionBean entries to ListView rows, each showing a numbered title, the
 * question content, its options and a hideable answer and analysis block. Content, options and
 * analysis that hold table or image markup are loaded into WebViews; otherwise they go into text
 * views. Each row keeps one ClickListener that getView rebinds to the current bean and position,
 * and that listener deletes the favorite and drops the row, opens the activity's ask dialog, or
 * toggles the analysis. The uid passed to setUid is the one deleteFavorite receives.
 */
package com.obdera.chinaacc.ebook.pad.exam.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.exam.activity.QuestionCollectionAct;
import com.obdera.chinaacc.ebook.pad.exam.db.ExamService;
import com.obdera.chinaacc.ebook.pad.exam.db.entity.QuestionOption;
import com.obdera.chinaacc.ebook.pad.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.pad.exam.view.OptionsTextView;

import java.util.List;

public class CollectAdapter extends BaseAdapter {

	private List<QuestionBean> questions;
	private Context context;
	/**
	 * Reassigned on every getView call, so it points at the holder of the row bound last.
	 */
	public ViewHolder holder;
	/**
	 * Used only to scroll a row back to the top after its analysis is toggled.
	 */
	private ListView lv;
	
	public CollectAdapter(List<QuestionBean> questions, QuestionCollectionAct questionCollectionAct, ListView lv) {
		this.questions = questions;
		this.context = questionCollectionAct;
		this.lv = lv;
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_collect, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.tv_analysis = (TextView) convertView.findViewById(R.id.tv_analysis);
			holder.optionsTextView = (OptionsTextView) convertView.findViewById(R.id.optionsTextView);
			{
				// A ViewStub can be inflated only once, so the stub is inflated only for a freshly
				// created row, and its child views are kept in the holder for recycled rows.
				ViewStub vs_collect_expand_button_layout = (ViewStub) convertView.findViewById(R.id.vs_collect_expand_button_layout);
				View view = vs_collect_expand_button_layout.inflate();
				holder.tv_answer = (TextView) view.findViewById(R.id.tv_answer);
				holder.tv_collect = (TextView) view.findViewById(R.id.tv_collect);
				holder.iv_collect = (ImageView) view.findViewById(R.id.iv_collect);
				holder.iv_answer = (ImageView) view.findViewById(R.id.iv_answer);
				holder.ll_collect = (LinearLayout) view.findViewById(R.id.ll_collect);
				holder.ll_answer = (LinearLayout) view.findViewById(R.id.ll_answer);
				holder.ll_ask = (LinearLayout) view.findViewById(R.id.ll_ask);
			}
			holder.collect_web_container = (LinearLayout) convertView.findViewById(R.id.collect_web_container);
			holder.collect_table_content=(WebView) convertView.findViewById(R.id.collect_table_content);
			holder.collect_table_content.getSettings().setDefaultTextEncodingName("utf-8");
			
			holder.web_container = (LinearLayout) convertView.findViewById(R.id.web_container);
			holder.wv_table_content = (WebView) convertView.findViewById(R.id.wv_table_content);
			holder.wv_table_content.getSettings().setDefaultTextEncodingName("utf-8");
			
			holder.foot_web_container = (LinearLayout) convertView.findViewById(R.id.foot_web_container);
			holder.foot_table_content = (WebView) convertView.findViewById(R.id.foot_table_content);
			holder.foot_table_content.getSettings().setDefaultTextEncodingName("utf-8");
			
			// One listener per row view, created once; its fields are overwritten on each bind.
			holder.listener = new ClickListener();
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		QuestionBean bean = questions.get(position);
		// For example, answer "A" yields a green "正确答案：A" line, two line breaks, then "解析:" and
		// the analysis text.
		String	analysis = "<font color='#5faf74'>正确答案："+bean.answer+"</font><br><br>解析:\t"+bean.analysis;
		// For the first of five questions this gives "(1/5)" followed by the question type.
		String title = "("+(position+1)+"/"+questions.size()+")"+bean.questionType;
		holder.title.setText(title);
		
		String content = (position+1)+"."+bean.content;
		
		// The returned string is used as HTML when the options must go into a WebView.
		String strOptions=holder.optionsTextView.setOptionSText(bean.options);
		// True as soon as any option holds "<table" or "<img".
		if(containTable(bean.options)){
			holder.collect_web_container.setVisibility(View.VISIBLE);
			holder.optionsTextView.setVisibility(View.GONE);
			
			holder.collect_table_content.loadDataWithBaseURL("", strOptions, "text/html", "UTF-8", "");
			System.out.println(holder.collect_table_content.getContentHeight());
			
			
		}else{
			holder.collect_web_container.setVisibility(View.GONE);
			holder.optionsTextView.setVisibility(View.VISIBLE);
		}
		
		if(containTable(bean.content)){
			holder.web_container.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.GONE);
			holder.wv_table_content.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
		}else{
			holder.web_container.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(content);
		}
		
		// The test runs on the wrapped string, so a table or image in the answer or the analysis
		// selects the WebView; isShowAnalysis decides whether the chosen view is shown.
		if(containTable(analysis)) {
			holder.foot_web_container.setVisibility(bean.isShowAnalysis ? View.VISIBLE : View.GONE);
			holder.tv_analysis.setVisibility(View.GONE);
			holder.foot_table_content.loadDataWithBaseURL("", analysis, "text/html", "UTF-8", "");
		} else {
			holder.foot_web_container.setVisibility(View.GONE);
			holder.tv_analysis.setVisibility(bean.isShowAnalysis ? View.VISIBLE : View.GONE);
			holder.tv_analysis.setText(Html.fromHtml(analysis));
		}
		
		// Runs after the branches above, so a question with no options keeps the text view hidden
		// even where the else branch made it visible.
		if(bean.options==null||bean.options.size()==0){
			
			holder.optionsTextView.setVisibility(View.GONE);
			
		}
		
		// The button offers "隐藏" (hide) while the analysis is shown and "答案" (answer) otherwise.
		if(bean.isShowAnalysis){
			holder.iv_answer.setImageResource(R.drawable.test_icon_hidden);
			holder.tv_answer.setText("隐藏");
		}else{
			holder.iv_answer.setImageResource(R.drawable.test_icon_answer);
			holder.tv_answer.setText("答案");
		}
		// A recycled row still carries the bean and position of its previous item, so the listener
		// is repointed before the click handlers are set.
		holder.listener.bean = bean;
		holder.listener.position = position;
		holder.listener.holder = holder;
		holder.ll_answer.setOnClickListener(holder.listener);
		holder.ll_collect.setOnClickListener(holder.listener);
		holder.ll_ask.setOnClickListener(holder.listener);
		return convertView;
	}
	
	private String uid;
	class ClickListener implements View.OnClickListener {
		public QuestionBean bean;
		public int position;
		public ViewHolder holder;

		public ClickListener() {
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.ll_collect:
				// Deletes the favorite for this question and uid, then removes the bean from the
				// shared list and refreshes so the row disappears.
				ExamService es = new ExamService(context);
				es.deleteFavorite(bean.questionId,uid);
				questions.remove(bean);
				notifyDataSetChanged();
				// Duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(context, "取消收藏成功", 0).show();
				break;
			
			case R.id.ll_ask:
				// The ask dialog is opened only when the adapter's context is a
				// QuestionCollectionAct; the bean is stored on it first.
				if(context instanceof QuestionCollectionAct) {
					((QuestionCollectionAct)context).bean = bean;
					((QuestionCollectionAct)context).showAskDialogActivity();
				}
				break;
			case R.id.ll_answer:
				// Flips the per-question flag and rebinds the rows, then aligns the clicked row
				// with the top of the list.
				bean.isShowAnalysis = !bean.isShowAnalysis;
				notifyDataSetChanged();
				lv.setSelectionFromTop(position, 0);
				break;
			}
		}
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Applies the same label and icon choice as getView, then asks the list to rebind.
	 */
	private void changeAnalysisState(TextView tv_answer, ImageView iv_answer,
			boolean isShowAnalysis) {
		if(isShowAnalysis){
			iv_answer.setImageResource(R.drawable.test_icon_hidden);
			tv_answer.setText("隐藏");
		}else{
			iv_answer.setImageResource(R.drawable.test_icon_answer);
			tv_answer.setText("答案");
		}
		notifyDataSetChanged();
	}

	/**
	 * A null list yields false; the loop stops at the first option whose text holds "<table" or
	 * "<img".
	 */
	private boolean containTable(List<QuestionOption> options) {
		boolean flag=false;
		for(int i=0;options!=null&&i<options.size();i++){
			QuestionOption option=options.get(i);
			String content=option.quesOption;
			if(content.contains("<table")||content.contains("<img")){
				flag=true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * Matches image markup as well as tables; content must not be null.
	 */
	private boolean containTable(String content) {
		boolean flag=false;
		if(content.contains("<table")||content.contains("<img")){
			flag=true;
		}
		return flag;
	}
	
	/**
	 * Caches the row's child views so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder{
		TextView title;
		TextView content;
		TextView tv_answer;
		TextView tv_collect;
		TextView tv_analysis;
		OptionsTextView optionsTextView;
		ImageView iv_answer;
		ImageView iv_collect;
		LinearLayout ll_collect;
		LinearLayout ll_answer;
		LinearLayout ll_ask;
		WebView collect_table_content;
		WebView wv_table_content;
		WebView foot_table_content;
		LinearLayout collect_web_container;
		LinearLayout web_container;
		LinearLayout foot_web_container;
		
		public ClickListener listener;
	}
}
