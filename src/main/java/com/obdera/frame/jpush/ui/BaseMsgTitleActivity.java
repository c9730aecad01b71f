/*
 * Activity base that loads a fixed frame holding a title bar, a content container and a progress
 * layer. All three setContentView overloads are redirected into that container, so a subclass's
 * content appears below the title bar. The title bar's left button closes the activity. A subclass
 * must call super.onCreate before its own setContentView, because the container is only assigned
 * there.
 */
package com.obdera.frame.jpush.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.obdera.R;

public class BaseMsgTitleActivity extends FragmentActivity {
    protected MsgTitleBarView titleBar;
    // 启动的时候显示加载进度条
    private View progressLayer;
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is set, so this
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // This calls the superclass version directly. The overridden setContentView would add the
        // frame into a container that is still null.
        super.setContentView(R.layout.jpush_msg_title);
        titleBar = (MsgTitleBarView) findViewById(R.id.title_bar);
        container = (FrameLayout) findViewById(R.id.container);
        progressLayer = findViewById(R.id.layerProgress);
        titleBar.setLeftOnClickListener(backListener);
    }

    /**
     * Field initialisers run during construction, so this listener already exists when onCreate
     * attaches it.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null root drops the layout params of the inflated root, so addView
        // gives it the container's defaults.
        View view = View.inflate(this, layoutResID, null);
        if (view == null)
            throw new RuntimeException("setContentView param is null");
        container.addView(view);
    }

    @Override
    public void setContentView(View view) {
        if (view == null)
            throw new RuntimeException("setContentView param is null");
        container.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (view == null)
            throw new RuntimeException("setContentView param is null");
        container.addView(view, params);
    }

}
