/*
 * Panel that inflates a content view for question text and applies a fixed text colour and its
 * skin tag once, at construction. Each setContent call reapplies the text size from the app
 * settings.
 */
package com.obdera.chinaacc.ebook.pad.exam.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.config.AppSettings;

/**
 * customed view to show question content
 */
public class QuestionContentPanel extends LinearLayout {
    private CommonContentView contentView;

    public QuestionContentPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public QuestionContentPanel(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public QuestionContentPanel(Context context) {
        super(context);
        initView(context);
    }

    public void setTextSize(int textSize) {
        contentView.setTextSize(textSize);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_question_panel, this,
                true);
        contentView = (CommonContentView) findViewById(R.id.question_content);
        contentView.setTextColorValue(R.color.do_ques_black_1);
        contentView.setTextTagValue("skin:do_ques_black_1:textColor");
    }

    private void applyTextSize(Context context) {
        int textSize = AppSettings.getInstance().getTextSize();
        // A stored size of 0 means none was chosen, so the text_large dimension in pixels is used
        // instead; any non-zero value is applied as it is.
        textSize = textSize == 0 ? context.getResources()
                .getDimensionPixelSize(R.dimen.text_large) : textSize;
        setTextSize(textSize);
    }

    public void setContent(String content) {
        contentView.setContent(content);
        // The size is applied after the content is set, so a settings change takes effect on the
        // next question shown.
        applyTextSize(getContext());
    }

}
