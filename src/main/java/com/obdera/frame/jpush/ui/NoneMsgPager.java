/*
 * Empty-state view built by the init hook during base construction. It shows a grey "暂无数据" text
 * view with a drawable set above the text, placed horizontally and vertically centred.
 * setLoadImage swaps that drawable later.
 */
package com.obdera.frame.jpush.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.frame.util.ViewPadder;
import com.obdera.frame.widget.BaseRelativeLayout;

/**
 * 加载页面时,消息为空时显示
 *
 */
public class NoneMsgPager extends BaseRelativeLayout {
    private TextView messageView;//可以为图片+文字,当前为文字

    public NoneMsgPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoneMsgPager(Context context) {
        super(context);
    }

    private void buildView(Context context) {
        messageView = new TextView(context);
        messageView.setText("暂无数据");
        messageView.setTextColor(Color.parseColor("#CCCCCC"));
        // setLoadImage dereferences messageView, so it must run after the TextView has been
        // created.
        setLoadImage(R.drawable.jpush_icon_none_data);
        // 将显示的文字

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ABOVE, 89);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // Leaves a 15dp gap between the top drawable and the text.
        messageView.setCompoundDrawablePadding(dpToPx(15));
        messageView.setLayoutParams(params);
        addView(messageView);
    }

    @Override
    protected void init(Context context) {
        buildView(context);
    }

    @SuppressWarnings("deprecation")
    public void setLoadImage(int resId) {
        // Only the top slot gets a drawable, sized to its intrinsic bounds. The left, right and
        // bottom slots are cleared.
        messageView.setCompoundDrawablesWithIntrinsicBounds(null,
                ViewPadder.getDrawable(resId), null, null);
    }
}
