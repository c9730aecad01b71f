/*
 * Title bar that inflates jpush_title_bar into itself, then keeps references to a title text view
 * and left and right text buttons. Each constructor runs the same initView, which also enlarges
 * the left button's touch area through ViewPadder. The setters change text or background, show the
 * title and attach click listeners. BaseMsgTitleActivity wires the left button to finish the
 * activity.
 */
package com.obdera.frame.jpush.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.frame.util.ViewPadder;

public class MsgTitleBarView extends RelativeLayout {

    // 标题栏
    private TextView titleView;
    private TextView leftButton;
    private TextView rightButton;

    public MsgTitleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public MsgTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MsgTitleBarView(Context context) {
        super(context);
        initView();

    }

    private void initView() {
        // Passing this as the root attaches the inflated views as children, so the returned view
        // is this bar itself.
        View view = View.inflate(getContext(),
                R.layout.jpush_title_bar, this);
        // 标题栏
        titleView = (TextView) view.findViewById(R.id.titlebarTextView);
        leftButton = (TextView) view.findViewById(R.id.leftButton);
        rightButton = (TextView) view.findViewById(R.id.rightButton);
        // 设置拓展点击大小
        ViewPadder.expandTouchArea(leftButton, 100, 100, 100, 100);

    }

    public void setTitle(String title) {
        titleView.setText(title);
        // The title is made visible here, in case the layout starts it hidden.
        titleView.setVisibility(VISIBLE);
    }

    public void setTitle(int textId) {
        // This overload takes a string resource id instead of literal text.
        titleView.setText(textId);
        titleView.setVisibility(VISIBLE);
    }

    public void setRightBtnText(String text) {
        rightButton.setText(text);
    }

    public void setRightBtnText(int textId) {
        rightButton.setText(textId);
    }

    /**
     * 设置右侧按钮点击事件
     *
     */
    public void setRightOnClickListener(OnClickListener l) {
        rightButton.setClickable(true);
        rightButton.setOnClickListener(l);
    }

    /**
     * 设置左侧按钮点击事件
     *
     */
    public void setLeftOnClickListener(OnClickListener l) {
        leftButton.setClickable(true);
        leftButton.setOnClickListener(l);
    }

    public void setRightBtnBackgroundRes(int resId) {
        rightButton.setBackgroundResource(resId);
    }

}
