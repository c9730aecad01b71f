/*
 * Pull-to-refresh header whose visible height is set by the caller through setVisiableHeight, and
 * whose icon, hint text and spinning loading image follow setState across normal, ready and
 * refreshing. The inflated container starts at height 0 inside a bottom-gravity layout, so growing
 * its height exposes it gradually. showOver shows a finished icon with fixed text without touching
 * the recorded state.
 */
package com.obdera.chinaacc.ebook.pad.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;

public class XListViewHeader extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private LinearLayout mContainer;

	private ImageView imageIcon;
	private TextView mHintTextView;
	/**
	 * Last applied state; setState compares against it and returns early when the new state is the
	 * same.
	 */
	private int mState = STATE_NORMAL;
	private LinearLayout ll_progress_hand;
	private ImageView iv_loading_hand;

	private ImageView overIcon;

	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	private final int ROTATE_ANIM_DURATION = 180;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// 顶部刷新距离
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		// Added with height 0, so the header takes no space until setVisiableHeight gives it some.
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(mContainer, lp);
		// Bottom gravity keeps the container anchored to the bottom edge of this layout.
		setGravity(Gravity.BOTTOM);
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		imageIcon = (ImageView) findViewById(R.id.xlistview_header_icon);
		overIcon = (ImageView) findViewById(R.id.xlistview_header_icon_over);
		ll_progress_hand = (LinearLayout) findViewById(R.id.ll_progress_hand);
		iv_loading_hand = (ImageView) findViewById(R.id.iv_loading_hand);

		mRotateUpAnim = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);
	}

	public void setState(int state) {
		// Runs before the same-state check, so any setState call clears an icon left by showOver.
		overIcon.setVisibility(View.GONE);
		if (state == mState)
			return;
		// Refreshing swaps the static icon for the spinning loader; INVISIBLE keeps the icon's
		// space so the layout does not shift. Every other state restores the icon and stops the
		// spin.
		if (state == STATE_REFRESHING) {
			imageIcon.setVisibility(View.INVISIBLE);
			showZBDialog();
		} else {
			imageIcon.setVisibility(View.VISIBLE);
			hideZBDialog();
		}

		switch (state) {
		case STATE_NORMAL:
			mHintTextView.setText(R.string.xlistview_header_hint_normal_1);
			break;
		case STATE_READY:
			if (mState != STATE_READY) {
				mHintTextView.setText(R.string.xlistview_header_hint_ready);
			}
			break;
		case STATE_REFRESHING:
			mHintTextView.setText(R.string.xlistview_header_hint_loading_1);
			break;
		default:
		}

		// Recorded last, so the next call compares against the state whose text was just applied.
		mState = state;
	}

	public void setVisiableHeight(int height) {
		// Negative heights clamp to zero; for example, -15 hides the container instead of
		// producing an invalid layout height.
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Returns the last laid-out height, which can lag a height set through the layout params
		// until the next layout pass.
		return mContainer.getHeight();
	}

	/**
	 * The no-argument overload resets to WRAP_CONTENT, so the container takes its natural full
	 * height.
	 */
	public void setVisiableHeight() {
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		mContainer.setLayoutParams(lp);
	}

	/**
	 * Leaves mState unchanged, so the next setState call hides the over icon again.
	 */
	public void showOver() {
		overIcon.setVisibility(View.VISIBLE);
		hideZBDialog();
		mHintTextView.setVisibility(View.VISIBLE);
		mHintTextView.setText("书架已是最新");
	}

	// 显示加载动画
	private void showZBDialog() {
		ll_progress_hand.setVisibility(View.VISIBLE);
		// Turns 0 to 360 degrees about the view centre, one second per turn at constant speed. The
		// repeat count of Integer.MAX_VALUE keeps it spinning until hideZBDialog clears it.
		RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(1000);
		LinearInterpolator lir = new LinearInterpolator();
		ra.setInterpolator(lir);
		ra.setRepeatCount(Integer.MAX_VALUE);
		iv_loading_hand.startAnimation(ra);
	}

	// 隐藏加载动画
	private void hideZBDialog() {
		ll_progress_hand.setVisibility(View.GONE);
		// Clearing the animation stops the endless rotation started by showZBDialog.
		iv_loading_hand.clearAnimation();
	}
}
