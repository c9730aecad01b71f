/*
 * ListView for one exam question: a header with title and stem, choice rows from a ChoiceAdapter,
 * and a footer with the correct answer and analysis. The constructors build the header and footer
 * once and cache their children in a ViewHolder. setUpView is then called per question to fill
 * them and install a new adapter. HTML containing a table or image goes to a web view, and other
 * HTML goes to a text view. The footer starts hidden, and showFootView/hideFootView toggle it
 * while scrolling to the analysis or back to the top.
 */
package com.obdera.chinaacc.ebook.pad.exam.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.exam.adapter.ChoiceAdapter;
import com.obdera.chinaacc.ebook.pad.exam.entity.QuestionBean;
import com.obdera.chinaacc.ebook.pad.exam.uitl.StringChecker;

/**
 * 描述 :
 *      试题和解析的ListView
 */
public class ExamListView extends ListView {

	public static final int TYPE_DO_QUESTION = 1;
	public static final int TYPE_COLLECT = 1;

	private View headView, footView;
	private Context context;
	/**
	 * Children of the header and footer, looked up once so setUpView does no view searches.
	 */
	private ViewHolder holder;
	private ChoiceAdapter adapter;
	/**
	 * Set by setUpView; showFootView reads its option count, so showing the footer needs setUpView
	 * to have run first.
	 */
	private QuestionBean question;

	public ExamListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public ExamListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExamListView(Context context) {
		this(context, null);
	}
	
	// 视图初始化操作
	private void init() {
		// The holder must exist before addHead and addFoot fill it.
		this.holder = new ViewHolder();
		addHead();
		addFoot();
	}
	// 头部视图初始化
	private void addHead() {
		headView = View.inflate(context, R.layout.exam_head_view, null);
		holder.title = (TextView) headView.findViewById(R.id.title);
		// In the layout editor only the title is looked up and no header is added, so the content
		// and web-view fields stay null there.
		if (!isInEditMode()){
			holder.content = (TextView) headView.findViewById(R.id.content);
			holder.web_container = (LinearLayout) headView.findViewById(R.id.web_container);
			holder.wv_table_content = (SelfWebView) headView.findViewById(R.id.wv_table_content);
			holder.wv_table_content.getSettings().setDefaultTextEncodingName("utf-8");
			// Added as non-selectable, and during construction, which is before any setAdapter
			// call.
			this.addHeaderView(headView, null, false);
		}
	}
	// 尾部视图初始化
	private void addFoot() {
		footView = View.inflate(context, R.layout.exam_foot_view, null);
		holder.tv_analysis = (TextView) footView.findViewById(R.id.tv_analysis);
		holder.foot_web_container = (LinearLayout) footView.findViewById(R.id.foot_web_container);
		holder.foot_table_content = (SelfWebView) footView.findViewById(R.id.foot_table_content);
		holder.foot_table_content.getSettings().setDefaultTextEncodingName("utf-8");
		// The footer starts GONE, and showFootView only acts when it is GONE, so repeated calls do
		// not scroll again.
		footView.setVisibility(View.GONE);
		this.addFooterView(footView);
	}
	// 隐藏解析视图
	public void hideFootView() {
		if (footView != null) {
			if (footView.getVisibility() == View.VISIBLE) {
				footView.setVisibility(View.GONE);
				// Jumps back to the header at position 0, but only when the footer was actually
				// hidden.
				this.setSelection(0);
			}
		}
	}
	// 显示解析视图
	public void showFootView() {
		if (footView != null) {
			if (footView.getVisibility() == View.GONE) {
				footView.setVisibility(View.VISIBLE);
				// The header is position 0 and the options take 1..size, so size + 1 is the
				// footer; with 4 options it scrolls to 5.
				this.setSelection(question.options.size() + 1);
			}
		}
	}
	// 设置数据
	public void setUpView(Context act, QuestionBean question, int currentIndex,
			int totalCount) {
		// Rebinds the whole view for a new question; currentIndex is zero-based and is shown plus
		// one.
		this.question = question;
		// Missing answer or analysis goes through replaceNullStr, so the footer shows a
		// placeholder instead of "null".
		String answerStr = "<html><body><font color='#5faf74'>正确答案："
				+ StringChecker.replaceNullStr(question.answer)
				+ "</font><br/><br/>解析:\t" + StringChecker.replaceNullStr(question.analysis)
				+ "</body></html>";

		// Example: quesTypeIndex 2, currentIndex 4 and totalCount 20 give "二、" + questionType +
		// "(5/20)".
		String title = numToUpper(question.quesTypeIndex) + "、"
				+ question.questionType + "(" + (currentIndex + 1) + "/"
				+ totalCount + ")";
		holder.title.setText(title);
		// Html.fromHtml has no table support and shows images as placeholders without an image
		// getter, so such content goes to the web view with an empty base URL.
		if(containTable(question.content)){
			holder.web_container.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.GONE);
			
			String content = (currentIndex + 1) + "." + question.content;
			holder.wv_table_content.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
		}else{
			holder.web_container.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(Html.fromHtml((currentIndex + 1) + "."
					+ question.content));
		}
		if(containTable(answerStr)){
			holder.foot_web_container.setVisibility(View.VISIBLE);
			holder.tv_analysis.setVisibility(View.GONE);
			
			holder.foot_table_content.loadDataWithBaseURL("", answerStr, "text/html", "UTF-8", "");
		}else{
			holder.foot_web_container.setVisibility(View.GONE);
			holder.tv_analysis.setVisibility(View.VISIBLE);
			holder.tv_analysis.setText(Html.fromHtml(answerStr));
		}
		// The footer follows each question's own isShowAnalysis flag, and showing or hiding is a
		// no-op when it is already in that state.
		if (question.isShowAnalysis) {
			showFootView();
		} else {
			hideFootView();
		}
		// A fresh adapter per question replaces the previous one and its rows.
		adapter = new ChoiceAdapter(act, this, question.questionId,
				question.quesType, question.options, question.answer);
		setAdapter(adapter);
	}
	
	// 设置数据
	public void setUpView(Context act, QuestionBean question,
			int currentIndex, int totalCount, boolean isAddListener) {
		// Same as the four-argument version except that isAddListener is passed to ChoiceAdapter;
		// a rendering change must be made in both.
		this.question = question;
		String answerStr = "<html><body><font color='#5faf74'>正确答案："
				+ StringChecker.replaceNullStr(question.answer)
				+ "</font><br/><br/>解析:\t" + StringChecker.replaceNullStr(question.analysis)
				+ "</body></html>";

		String title = numToUpper(question.quesTypeIndex) + "、"
				+ question.questionType + "(" + (currentIndex + 1) + "/"
				+ totalCount + ")";
		holder.title.setText(title);
		if(containTable(question.content)){
			holder.web_container.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.GONE);
			
			String content = (currentIndex + 1) + "." + question.content;
			holder.wv_table_content.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
		}else{
			holder.web_container.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(Html.fromHtml((currentIndex + 1) + "."
					+ question.content));
		}
		if(containTable(answerStr)){
			holder.foot_web_container.setVisibility(View.VISIBLE);
			holder.tv_analysis.setVisibility(View.GONE);
			
			holder.foot_table_content.loadDataWithBaseURL("", answerStr, "text/html", "UTF-8", "");
		}else{
			holder.foot_web_container.setVisibility(View.GONE);
			holder.tv_analysis.setVisibility(View.VISIBLE);
			holder.tv_analysis.setText(Html.fromHtml(answerStr));
		}
		if (question.isShowAnalysis) {
			showFootView();
		} else {
			hideFootView();
		}
		adapter = new ChoiceAdapter(act, this, question.questionId,
				question.quesType, question.options, question.answer, isAddListener);
		setAdapter(adapter);
	}
	
	// 判断是否包含表格或图片
	private boolean containTable(String str){
		// Plain case-sensitive substring test, so "<TABLE" or "<IMG" does not match and goes to
		// the text view.
		if(str.contains("<table") || str.contains("<img")){
			return true;
		}
		return false;
	}

	/**
	 * 数字用大写表示
	 */
	public static String numToUpper(int num) {
		String[] u = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十",
				"十一", "十二" };
		// Values 0 to 12 map to Chinese numerals, and any other value, negatives included, falls
		// back to decimal digits, e.g. 13 gives "13".
		if (num < 0 || num >= u.length) {
			return num + "";
		}
		return u[num];
	}

	/**
	 * Header views come first and footer views after the blank line; in edit mode only title and
	 * the footer fields are set.
	 */
	static class ViewHolder {
		TextView title;
		TextView content;
		LinearLayout web_container;
		SelfWebView wv_table_content;
		
		TextView tv_analysis;
		SelfWebView foot_table_content;
		LinearLayout foot_web_container;
	}

}
