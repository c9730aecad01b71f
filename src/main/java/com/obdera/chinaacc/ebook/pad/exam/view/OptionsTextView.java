/*
 * TextView that renders a question's options as HTML, one option per paragraph, and also returns
 * the HTML it built.
 */
package com.obdera.chinaacc.ebook.pad.exam.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.exam.db.entity.QuestionOption;

import java.util.List;

/** 
 * 描述：显示选项列表的TextView
 */
public class OptionsTextView extends TextView {

	public OptionsTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public OptionsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OptionsTextView(Context context) {
		super(context);
	}

	public String setOptionSText(List<QuestionOption> options) {
		// A null or empty list returns "" without calling setText, so any earlier text stays
		// shown.
		if (options == null || options.size() == 0) {
			return "";
		}
		String endline = "<br/><br/>";
		String optionStr = "";
		String optionStrTemp = null;
		int optionSize = options.size();
		for (int i = 0; i < optionSize; i++) {
			// Each line is quesValue + "、 " + quesOption; options A/x and B/y give "A、
			// x<br/><br/>B、 y<br/>".
			optionStrTemp = options.get(i).quesValue + "、 "
					+ options.get(i).quesOption;
			// Only the last option gets a single break, so no blank gap trails the list.
			if (i != optionSize - 1) {
				optionStr += (optionStrTemp + endline);
			} else {
				optionStr += (optionStrTemp + "<br/>");
			}
		}
		
		setText(Html.fromHtml(optionStr));
		
		return optionStr;
	}

}
