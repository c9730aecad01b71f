/*
 * One answer option row, with an option button showing the option name beside a content view
 * showing the option text. The whole row acts as a single tap target: it intercepts every touch
 * from its children. While the row is enabled, a tap toggles the button and reports the new
 * checked state to the registered listener. bind shows an unanswered option and bindChecked shows
 * one with its correct and checked flags. The checked state itself lives only in the option
 * button.
 */
package com.obdera.chinaacc.ebook.pad.exam.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.exam.entity.QuestionOption;

public class OptionItem extends LinearLayout {
	private OptionItemButton optionButton;
	private CommonContentView valueView;
	protected OnCheckStateChangeListener checkStateListener;

	public OptionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public OptionItem(Context context) {
		super(context);
		initView();
	}

	public void check() {
		optionButton.setChecked(true);
	}

	public String getOptionButtonText() {
		return optionButton.getText().toString();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_question_option,
				 this);
		// Must be assigned before the setEnabled call below, because the override touches
		// optionButton.
		optionButton = (OptionItemButton) findViewById(R.id.option_button);
		valueView = (CommonContentView) findViewById(R.id.option_value);
		setOrientation(HORIZONTAL);
		setBackgroundResource(R.drawable.common_btn_gray_selector);
		// The tag pairs the background resource name with the attribute it was applied to,
		// matching the text tag set on the content view.
		setTag("skin:common_btn_gray_selector:background");
		setPadding(5, 15, 5, 15);
		setEnabled(true);
		valueView.setTextColorValue(R.color.do_ques_black_2);
		valueView.setTextTagValue("skin:do_ques_black_2:textColor");
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		optionButton.setEnabled(enabled);
		if (enabled) {
			// Each enabling call creates a fresh listener that replaces any earlier one.
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					optionButton.toggle();// 触发样式改变
					// There is no null check, so a listener must be set before an enabled row is
					// tapped.
					checkStateListener.onCheckStateChanged(optionButton
							.isChecked());

				}

			});
		} else {
			// Clearing the row's listener stops taps; the content view's listener is cleared as
			// well.
			setOnClickListener(null);
			valueView.setOnClickListener(null);
		}
	}

	public void setTextSize(int textSize) {
		valueView.setTextSize(textSize);
	}

	/**
	 * Returning true sends every gesture to this row, so children such as images in the content
	 * never receive touches and cannot open their enlarged view.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 屏蔽放大显示图片
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	public void bind(QuestionOption questionOption, String questionType) {
		optionButton
				.setOption(questionOption.getOptionName(), questionType, false);
		valueView.setContent(questionOption.getContent());
	}

	public void bindChecked(QuestionOption questionOption,
			String questionType, boolean correct, boolean checked) {
		optionButton.setAnsweredOption(questionOption.getOptionName(),
				questionType, correct, checked);
		valueView.setContent(questionOption.getContent());
	}

	public CommonContentView getContentView() {
		return valueView;
	}

	/**
	 * 是否是选中状态
	 */
	public boolean isChecked() {
		return optionButton.isChecked();
	}

	/**
	 * 设置是否选中
	 */
	public final void setChecked(boolean isChecked) {
		optionButton.setChecked(isChecked);
	}

	/**
	 * 设置监听器
	 */
	public void setOnCheckStateChangeListener(
			OnCheckStateChangeListener checkStateChangeListener) {
		this.checkStateListener = checkStateChangeListener;
	}

	/**
	 * 点击状态监听器
	 */
	public static interface OnCheckStateChangeListener {
		void onCheckStateChanged(boolean checked);

	}

}
