/*
 * Shows one answer option as a checked text view that takes no focus or clicks itself, styled by
 * question type and answer state. setOption applies the neutral style for the option's type.
 * setAnsweredOption records the correct and wrong flags, disables the view and applies a right or
 * wrong background. Checking or toggling switches only the text colour between white and
 * option_text_blue, apart from applyStyle.
 */
package com.obdera.chinaacc.ebook.pad.exam.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckedTextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.exam.util.ExamUtils;

public class OptionItemButton extends CheckedTextView {

	private String optionValue;
	private boolean correct = false;
	private boolean wrong = false;
	private boolean answered = false;

	public OptionItemButton(Context context, AttributeSet attr) {
		super(context, attr);
		initStyle();
	}

	public OptionItemButton(Context context) {
		super(context);
		initStyle();
	}

	private void initStyle() {
		setGravity(Gravity.CENTER);
		// Bottom padding of 10 pixels.
		setPadding(0, 0, 0, 10);
		// Neither focusable nor clickable, so taps and focus stay with the parent.
		setFocusable(false);
		setClickable(false);

	}

	@Override
	public void toggle() {
		super.toggle();
		if (isChecked()) {
			setTextColor(getContext().getResources().getColor(R.color.white));
		} else {
			setTextColor(getContext().getResources().getColor(
					R.color.option_text_blue));
		}
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		if (checked) {
			setTextColor(getContext().getResources().getColor(R.color.white));
		} else {
			setTextColor(getContext().getResources().getColor(
					R.color.option_text_blue));
		}
	}

	private void applyStyle() {
		// optionValue must parse as an integer, or Integer.parseInt throws NumberFormatException.
		// Single-choice and judgment types use the "single" drawables; every other type uses the
		// "muli" ones.
		if (ExamUtils.isSingleChoice(Integer.parseInt(optionValue))
				|| ExamUtils.isJudgment(Integer.parseInt(optionValue))) {

			// The neutral style applies when the option is unanswered or has neither flag set. If
			// both flags are true, wrong wins, for example correct=true and wrong=true gives the
			// wrong background.
			if (!answered || (!correct && !wrong)) {
				// don't check answer status
				setTextColor(getContext().getResources().getColor(
						R.color.color_option_text));
				setBackgroundResource(R.drawable.selector_question_option_single);

			} else {
				setTextColor(getContext().getResources().getColor(R.color.white ));
				if (wrong) {
					// wrong answer
					setBackgroundResource(R.drawable.bg_ques_option_single_wrong);
				} else {
					// right answer
					setBackgroundResource(R.drawable.bg_ques_option_single_right);

				}
			}
		} else {

			// Same rule as the single-choice branch, with the multi-choice drawables.
			if (!answered || (!correct && !wrong)) {
				// don't check answer status
				setTextColor(getContext().getResources().getColor(
						R.color.color_option_text));
				setBackgroundResource(R.drawable.selector_question_option_muli);

			} else {

				setTextColor(getContext().getResources().getColor( R.color.white ));
				if (wrong) {
					// wrong answer
					setBackgroundResource(R.drawable.bg_ques_option_muli_wrong);
				} else {
					// right answer
					setBackgroundResource(R.drawable.bg_ques_option_muli_right);

				}
			}
		}

	}

	private void setOptionText(String text) {
		setText(text);
	}

	public void setOption(String text, String optionValue,
			boolean listenerAllowed) {
		// answered, correct and wrong are not reset here, so a button that was answered earlier
		// keeps its right or wrong style.
		this.optionValue = optionValue;
		applyStyle();
		setOptionText(text);
	}

	public void setAnsweredOption(String text, String optionValue,
			boolean correct, boolean wrong) {
		this.optionValue = optionValue;
		this.answered = true;
		this.wrong = wrong;
		this.correct = correct;
		// Disabling the view locks an answered option against further state changes.
		setEnabled(false);
		applyStyle();
		setOptionText(text);
	}
}
