/*
 * Loading indicator built in code. The init hook, called from the base constructor, adds a default
 * image and, below it, a centred row holding a spinning progress bar and a grey label to its
 * right. Public setters swap the image or the label text afterwards. Strings and drawables come
 * through ViewPadder, and sizes are converted with dpToPx from the base class.
 */
package com.obdera.frame.jpush.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.frame.util.ViewPadder;
import com.obdera.frame.widget.BaseRelativeLayout;

/**
 * 加载消息的进度条
 *
 */
public class LoadMsgProgress extends BaseRelativeLayout {

    /**
     * These fields are assigned inside init, which runs during the super constructor. They have no
     * initialisers, so those assignments are not overwritten afterwards.
     */
    private ImageView loadImage; // 默认图片
    private ProgressBar progressBar;
    private TextView loadText;

    public LoadMsgProgress(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public LoadMsgProgress(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        // The image is added first, yet its ABOVE rule names id 999, which buildProgressLayout
        // assigns. RelativeLayout resolves sibling ids when it lays out, so this order works.
        buildImage(context);
        buildProgressLayout(context);
    }

    /**
     * 创建显示图片
     */
    private void buildImage(Context context) {
        RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // 999 must match the id given to progressLayout in buildProgressLayout. Changing one
        // without the other detaches the image from the row.
        imgParam.addRule(RelativeLayout.ABOVE, 999);
        imgParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        loadImage = new ImageView(context);
        loadImage.setImageResource(R.drawable.common_load);
        loadImage.setLayoutParams(imgParam);
        addView(loadImage);
    }

    /**
     * 设置显示的图片
     *
     * @param resId 资源id
     */
    public void setLoadImage(int resId) {
        // The ImageView is created in the constructor, so this can be called any time after
        // construction.
        loadImage.setImageResource(resId);
    }

    /**
     * 设置加载提示的文字
     *
     * @param charSequence 文字
     */
    public void setLoadText(CharSequence charSequence) {
        loadText.setText(charSequence);
    }

    /**
     * 设置加载提示的文字
     *
     * @param strId 资源id
     */
    public void setLoadText(int strId) {
        // The string id is resolved through ViewPadder rather than through this view's context.
        loadText.setText(ViewPadder.getString(strId));
    }

    // 创建进度条布局
    private void buildProgressLayout(Context context) {

        RelativeLayout progressLayout = new RelativeLayout(context);
        // This id is the target of the image's ABOVE rule.
        progressLayout.setId(999);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.topMargin = dpToPx(15);
        progressLayout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                dpToPx(30), dpToPx(30));
        progressBar = new ProgressBar(context);
        progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
        progressBar.setLayoutParams(progressParams);
        progressBar.setIndeterminateDrawable(ViewPadder
                .getDrawable(R.drawable.progress_rotate));
        // 899 is the anchor for the label's RIGHT_OF rule. Both views live inside progressLayout,
        // so the rule resolves among its children.
        progressBar.setId(899);
        // 创建文字
        loadText = new TextView(context);
        RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParam.addRule(RelativeLayout.CENTER_VERTICAL);
        textParam.addRule(RelativeLayout.RIGHT_OF, 899);
        // A 15dp gap separates the label from the spinner.
        textParam.leftMargin = dpToPx(15);
        loadText.setLayoutParams(textParam);
        loadText.setTextColor(Color.parseColor("#CCCCCC"));
        loadText.setText("正在加载数据");

        // The spinner and label go into the inner row, and only that row is added to this view.
        progressLayout.addView(progressBar);
        progressLayout.addView(loadText);
        addView(progressLayout);
    }

}
