/*
 * Full-screen viewer for an HTML fragment passed in the "content" intent extra and shown in an
 * ExamScaleImageView, whose getSettings and loadDataWithBaseURL calls are those of a WebView. The
 * base activity's hooks read the extra, set the layout, find the views and configure zoom, attach
 * listeners and load the HTML. The page closes either from the close button or when the image view
 * posts message 1 to the shared handler. The enlarge and shrink buttons drive the view's own zoom,
 * and each scale change redraws the root layout.
 */
package com.obdera.chinaacc.ebook.pad.exam.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.ebook.pad.exam.view.ExamScaleImageView;

public class ShowImageActivity extends AppBaseActivity implements
        ExamScaleImageView.ScaleChangedListener {
    private String htmlContent;
    private RelativeLayout rootLayout;
    private ExamScaleImageView scaleImageView;
    private ImageView closeButton;
    private ImageView enlargeButton;
    private ImageView narrowButton;
    /**
     * Created without a Looper argument, so it binds to the thread that constructs the activity,
     * and finish runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // the image view asks to close the page
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void readIntent() {
        super.readIntent();
        htmlContent = getIntent().getStringExtra("content");
    }

    @Override
    protected void setContentLayout() {
        super.setContentLayout();
        setContentView(R.layout.activity_show_image);
    }

    @SuppressLint("NewApi")
    @Override
    protected void findViews() {
        super.findViews();
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        scaleImageView = (ExamScaleImageView) findViewById(R.id.show_image_wv);
        // The handler must be passed in before the view can ask the page to close.
        scaleImageView.setHandler(handler);
        WebSettings settings = scaleImageView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        // setDisplayZoomControls exists only from API 11; the check keeps pinch zoom while hiding
        // the on-screen zoom buttons, which leaves stepped zooming to the custom buttons.
        if (Build.VERSION.SDK_INT >= 11) {
            settings.setDisplayZoomControls(false);
        }
        settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        closeButton = (ImageView) findViewById(R.id.close_image_btn);
        enlargeButton = (ImageView) findViewById(R.id.enlarge_image_btn);
        narrowButton = (ImageView) findViewById(R.id.narrow_image_btn);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // These calls rely on findViews having already assigned the buttons and the image view.
        closeButton.setOnClickListener(this);
        enlargeButton.setOnClickListener(this);
        narrowButton.setOnClickListener(this);
        scaleImageView.setScaleChangedListener(this);
    }

    @Override
    protected void loadContent() {
        super.loadContent();
        // Loads the string directly as UTF-8 HTML instead of fetching a URL, with empty base and
        // history URLs.
        scaleImageView.loadDataWithBaseURL("", htmlContent, "text/html",
                "UTF-8", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending close message so it cannot reach finish after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.close_image_btn:
                finish();
                break;
            case R.id.enlarge_image_btn:
                scaleImageView.zoomIn();
                break;
            case R.id.narrow_image_btn:
                scaleImageView.zoomOut();
                break;
            default:
                break;
        }
    }

    @Override
    public void onScaleChanged() {
        // Invalidating the root redraws the overlay buttons above the view after its zoom changes.
        rootLayout.invalidate();
    }
}
