/*
 * A ListView for showing one exam question. Construction inflates a header holding the title, body
 * text and a table web view, and a footer holding the analysis text and a second web view, and
 * collects their child views in one ExamViewHolder. The header is attached only outside the layout
 * editor. The footer is always attached but starts hidden, so it must be made visible to show the
 * analysis.
 */
package com.obdera.chinaacc.ebook.pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;

/**
 * 
 * 查看试题的listview，初始化时添加头部视图(exam_head_view.xml)和底部视图(exam_foot_view.xml)，
 * 底部视图默认隐藏
 * 
 */
public class ExamListView extends ListView {
	private Context context;
	private View headView;
	private View footView;
	/**
	 * Created in initViews before either init method runs, because both methods write into it.
	 */
	private ExamViewHolder views;
	private boolean mode;

	public ExamListView(Context context) {
		this(context, null);
	}

	public ExamListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExamListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	private void initViews() {
		views = new ExamViewHolder();
		initHeadView();
		initFootView();
	}

	private void initHeadView() {
		headView = View.inflate(context, R.layout.exam_head_view, null);
		views.title = (TextView) headView.findViewById(R.id.title);
		// In the layout editor only the title is looked up and the header is never attached, so
		// the preview skips the web view setup.
		if (!isInEditMode()) {
			views.content = (TextView) headView.findViewById(R.id.content);
			views.webContainer = (LinearLayout) headView
					.findViewById(R.id.web_container);
			views.tableContent = (SelfWebView) headView
					.findViewById(R.id.wv_table_content);
			views.tableContent.getSettings().setDefaultTextEncodingName("utf-8");
			// Passing false makes the header not selectable, so taps on it are not treated as list
			// item clicks.
			addHeaderView(headView, null, false);
		}

	}

	private void initFootView() {
		footView = View.inflate(context, R.layout.exam_foot_view, null);
		views.analysis = (TextView) footView.findViewById(R.id.tv_analysis);
		views.footWebContainer = (LinearLayout) footView
				.findViewById(R.id.foot_web_container);
		views.footTableContent = (SelfWebView) footView
				.findViewById(R.id.foot_table_content);
		views.footTableContent.getSettings().setDefaultTextEncodingName("utf-8");
		// GONE rather than INVISIBLE, so the hidden footer adds no height at the end of the list.
		footView.setVisibility(View.GONE);
		addFooterView(footView);
	}

	public void setMode(boolean mode) {
		this.mode = mode;
	}

	static class ExamViewHolder {
		TextView title;
		TextView content;
		SelfWebView tableContent;
		SelfWebView footTableContent;
		LinearLayout webContainer;
		LinearLayout footWebContainer;
		TextView analysis;
	}
}
