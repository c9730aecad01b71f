/*
 * Shows a slide-in panel listing either FAQs or notes over the reader. The constructor inflates
 * the layout, wires the close button and loads both animations. addActionListView then attaches
 * the panel hidden to a container. showFaqOut or showNoteOut puts the item count in the title,
 * builds a new adapter that forwards row actions to the reader listener, and plays the show
 * animation. The close button and hideIn play the hide animation. The static isShowing flag is
 * updated only when an animation ends.
 */
package com.obdera.chinaacc.ebook.pad.read.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.faq.entity.Faq;
import com.obdera.chinaacc.ebook.pad.read.adapter.ActionListAdapter;
import com.obdera.chinaacc.ebook.pad.read.entity.Note;

import java.util.ArrayList;

/**
 * 阅读器界面 中部 点击后显示 的内容列表
 * @see ReadView
 */
public class ActionListView {

	/**
	 * 整个列表界面的根View
	 */
	private LinearLayout actionView;
	
	/**
	 * 关闭按钮
	 */
	private Button cancelButton;
	
	/**
	 * 标题
	 */
	private TextView titleView;
	
	/**
	 * 显示列表
	 */
	private ListView list_action;
	
	/**
	 * 内容列表 数据适配器
	 */
	private ActionListAdapter actionListAdapter;
	
	/**
	 * 上下文
	 */
	private Context mContext;
	
	/**
	 * 列表中显示的数据 -- 疑问
	 */
	private ArrayList<Faq> _faqs;
	
	/**
	 * 笔记对象 列表
	 */
	private ArrayList<Note> _notes;
	
	/**
	 * 阅读器动作监听器
	 */
	private ReadView.ReadViewActionListener _ReadViewActionListener;
	
	/**
	 * 出现的动画
	 */
	private Animation showOutAnimation;
	
	/**
	 * 隐藏的动画
	 */
	private Animation hideInAnimation;
	
	/**
	 * 当前 是否正在 执行动画
	 */
	private boolean animationIsRuning = false;
	
	/**
	 * Static, so every instance shares it. It is set only when the show or hide animation ends.
	 * isShowing() instead reads the view's visibility at call time, so the two can differ while an
	 * animation runs.
	 */
	public static boolean isShowing = false;
	/**
	 * 当前状态
	 */
	private int Type = 0;
	/**
	 * 构造函数
	 * @param context
	 * @param readViewActionListener
	 */
	public ActionListView(Context context,ReadView.ReadViewActionListener readViewActionListener) {
		this.mContext = context;
		this._ReadViewActionListener = readViewActionListener;
		// Inflated with a null parent, so the panel belongs to no container until
		// addActionListView adds it.
		actionView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_actionlist, null);
		cancelButton = (Button) actionView.findViewById(R.id.action_imgb_cancel);
		cancelButton.setOnClickListener(cancelListener);
		titleView = (TextView) actionView.findViewById(R.id.action_txt_title);
		list_action = (ListView) actionView.findViewById(R.id.list_action);
		initAnimation();
	}
	
	/**
	 * 初始化 出现的动画
	 */
	private void initAnimation() {
		// Each animation is loaded once with its listener attached, and later show and hide calls
		// reuse the same objects.
		if (showOutAnimation == null) {
			showOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in);
			showOutAnimation.setAnimationListener(showOutAnimationListener);
		}
		if (hideInAnimation == null) {
			hideInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_out);
			hideInAnimation.setAnimationListener(hideInAnimationListener);
		}
	}
	
	/**
	 * 把整个列表界面 添加到 一个根容器中
	 * @param v
	 */
	public void addActionListView(ViewGroup v){
		v.addView(actionView);
		// 4 is View.INVISIBLE, so the panel keeps its space in the container but stays hidden
		// until a show method runs.
		actionView.setVisibility(4);
	}
	
	/**
	 * 是否正在 显示
	 * @return
	 */
	public boolean isShowing() {
		// 0 is View.VISIBLE. The show methods set VISIBLE and hideIn sets INVISIBLE right away, so
		// this reports the target state even while an animation is running.
		return actionView.getVisibility() == 0;
	}
	
	
	/**
	 * 阅读器 出现的 动画监听器
	 */
	private Animation.AnimationListener showOutAnimationListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
			animationIsRuning = true;
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			animationIsRuning = false;
			actionView.setVisibility(View.VISIBLE);
			isShowing = true;
		}
	};

	/**
	 * 阅读器 隐藏的动画监听器
	 */
	private Animation.AnimationListener hideInAnimationListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
			animationIsRuning = true;
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			animationIsRuning = false;
			actionView.setVisibility(View.INVISIBLE);
			isShowing = false;
		}
	};
	
	/**
	 * 显示 出现 动画
	 * @param faqs
	 */
	@SuppressWarnings("deprecation")
	public void showFaqOut(ArrayList<Faq> faqs){
		// A null or empty list does nothing, and the panel keeps its previous contents and
		// visibility.
		if(faqs!=null&&faqs.size()>0){
			Type = 0;
			titleView.setText(faqs.size()+"条答疑");
			this._faqs = faqs;
			// Stops any show or hide animation still running, so the new show animation starts
			// from its beginning.
			actionView.clearAnimation();
			actionView.startAnimation(showOutAnimation);
			actionView.setVisibility(View.VISIBLE);
			// A new adapter is built on every call and given the reader listener so row actions
			// reach the reader. setAdapter then replaces whatever list was shown before.
			actionListAdapter = new ActionListAdapter(mContext, faqs);
			actionListAdapter.setReadViewActionListener(_ReadViewActionListener);
			actionListAdapter.notifyDataSetChanged();
			list_action.setAdapter(actionListAdapter);
		}
	}
	
	
	/**
	 * 隐藏 动画
	 */
	public void hideIn() {
		// Visibility becomes INVISIBLE at once; the hide listener sets it again when the animation
		// ends and clears the static isShowing.
		actionView.clearAnimation();
		actionView.startAnimation(hideInAnimation);
		actionView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 关闭按钮监听器
	 */
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			hideIn();
		}
	};
	
	/**
	 * 显示 笔记对象列表
	 * @param notes
	 */
	@SuppressWarnings("deprecation")
	public void showNoteOut(ArrayList<Note> notes){
		if(notes!=null&&notes.size()>0){
			Type = 1;
			titleView.setText(notes.size()+"条笔记");
			this._notes = notes;
			actionView.clearAnimation();
			actionView.startAnimation(showOutAnimation);
			actionView.setVisibility(View.VISIBLE);
			// Notes use the three-argument adapter constructor with 1, the same value stored in
			// Type.
			actionListAdapter = new ActionListAdapter(mContext,notes,1);
			actionListAdapter.setReadViewActionListener(_ReadViewActionListener);
			actionListAdapter.notifyDataSetChanged();
			list_action.setAdapter(actionListAdapter);
		}
	}
	
	
}
