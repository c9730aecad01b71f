/*
 * A load-failure panel built in code as children of this RelativeLayout: a main message with an
 * image drawn above it, a smaller secondary message, and a button. initViews builds the message
 * views before the button. setLoadImage draws on errText, so it only works once errText exists.
 * The setters change the text, images, colours, sizes and visibility of the built views, and text
 * sizes pass through a ViewPadder scale.
 */
package com.obdera.chinaacc.ebook.pad.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.frame.util.UrlUtil;
import com.obdera.frame.util.ViewPadder;
import com.obdera.frame.widget.BaseRelativeLayout;

/**
 * 加载失败显示的Layout
 */
@SuppressWarnings("deprecation")
public class LoadErrLayout extends BaseRelativeLayout {
	private TextView errText;
	private TextView errSubText;
	private Button findButton;
	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public LoadErrLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public LoadErrLayout(Context context) {
		super(context);
	}

	/**
	 * 初始化出错显示View
	 * 
	 * @param context
	 */
	private void initErrViews(Context context) {
		errText = new TextView(context);
		errText.setText("很抱歉,数据加载失败,请稍后重试");
		errText.setTextColor(Color.parseColor("#222222"));

		// Must come after errText is created, because setLoadImage draws onto it.
		setLoadImage(R.drawable.shucheng_xzkm_wwushuju);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Places the message above the sibling with id 89, the same id the button is placed below,
		// so the two sit on opposite sides of that view.
		params.addRule(RelativeLayout.ABOVE, 89);

		errText.setCompoundDrawablePadding(dipToPx(15));
		errText.setLayoutParams(params);
		errText.setTextSize(18);
		errText.setTextColor(getResources().getColor(R.color.gray));
		addView(errText);

		errSubText = new TextView(context);
		errSubText.setText("很抱歉,数据加载失败,请稍后重试");
		errSubText.setTextColor(Color.parseColor("#999999"));

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);
		// These margins are raw pixels, unlike the dipToPx values used for the other spacing.
		params1.setMargins(0, 10, 0, 10);
		errSubText.setLayoutParams(params1);
		errSubText.setTextSize(15);
		addView(errSubText);

	}
	/**
	 * 初始化button
	 * @param context
	 */
	private void initFindButton(Context context) {

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = dipToPx(15);
		findButton = new Button(context);
		findButton.setText(R.string.shopping_purchased_book_nobook_hint);
		findButton.setLayoutParams(params);
		// The rule is added after setLayoutParams, but to the same params object and before
		// addView, so it still applies when the button is laid out.
		params.addRule(RelativeLayout.BELOW, 89);
		findButton.setTextColor(Color.WHITE);
		findButton.setPadding(20, 5, 20, 5);
		addView(findButton);
	}

	/**
	 * 初始化Views
	 * 
	 * @param context
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	protected void initViews(Context context) {
		initErrViews(context);
		initFindButton(context);
		
		
	}
	
	public void setLoadImage(int resId){
		// The drawable goes in the top slot at its intrinsic size, so the image shows above the
		// message text with the 15dp compound padding set in initErrViews.
		errText.setCompoundDrawablesWithIntrinsicBounds(null,
				ViewPadder.getDrawable(resId), null, null);
	}

	/**
	 * 设置错误文本
	 * 
	 * @param text
	 */
	public void setErrInfo(String text,String subTxt) {
		errText.setText(text);
		// An empty subtitle hides the secondary line with GONE so it takes no space. A non-empty
		// one shows it again, so repeated calls can switch it either way.
		if(UrlUtil.isEmpty(subTxt)){
			errSubText.setVisibility(View.GONE);
		}else{
			errSubText.setVisibility(View.VISIBLE);
			errSubText.setText(subTxt);
		}
	}

	/**
	 * 设置点击按钮的文本
	 *	
	 */
	public void setFindText(CharSequence txt) {
		findButton.setText(txt);
	}
	/**
	 * 设置错误文本
	 * @param resid
	 */
	public void setErrText( int resid) {
		errText.setText(ViewPadder.getString(resid));
	}
	
	/**
	 * 设置点击按钮的文本
	 * @param resid
	 */
	public void setFindText( int resid) {
		findButton.setText(ViewPadder.getString(resid));
	}

	/**
	 * 获得到点击查找详情部分
	 * 
	 */
	public View getFindView() {
		return findButton;
	}
	
	/**
	 * 设置button的图片
	 */
	public void setFindImage(int resid){
		findButton.setBackgroundResource(resid);
	}
	/**
	 * 设置文本颜色
	 * @param color
	 */
	public void setErrTextcolor(int color){
		errText.setTextColor(color);
	}
	
	/**
	 * 设置Button文本颜色
	 * @param color
	 */
	public void setFindTextcolor(int color){
		findButton.setTextColor(color);
	}
	
	public void setFindTextColorSelector(int id) {
		// A null ColorStateList leaves the button's current text colour in place.
		ColorStateList xml = context.getResources().getColorStateList(id);
		if(xml != null) {
			findButton.setTextColor(xml);
		}
	}
	/**
	 * 设置错误文本大小
	 * @param size
	 */
	public void setErrTextSize(float size){
		// Scales the size by screenScale over baseScale. For example, with a screenScale of 2 and
		// a baseScale of 1.5, a size of 18 becomes 24.
		errText.setTextSize(ViewPadder.screenScale * size / ViewPadder.baseScale);
	}
	/**
	 * 设置button文本大小		
	 * @param size
	 */
	public void setFindTextSize(float size){
		findButton.setTextSize(ViewPadder.screenScale * size / ViewPadder.baseScale);
	}
	
	/**
	 * 是否显示Button
	 * 
	 * @param visible
	 */
	public void setFindVisible(boolean visible) {
		if (visible) {
			findButton.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the button's space, so hiding it does not move the views laid out
			// around it.
			findButton.setVisibility(View.INVISIBLE);
		}
	}

}
