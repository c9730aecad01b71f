/*
 * Shows the outcome of a validation passed in through the launching Intent. A "code" extra of
 * exactly "1" means success; anything else, including no code, means failure, and only then is the
 * "msg" extra shown. The outcome is kept in a field because clicks act on it later. On success,
 * either button marks that a book was added and returns to the main screen. On failure, either
 * button just closes this window.
 */
package com.obdera.chinaacc.ebook.pad.bookshop.ui;

import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.ui.MainActivity;
import com.obdera.frame.activity.BaseActivity;

public class ValidateResultActivity extends BaseActivity {
    private View backButton;
    private ImageView resultIcon;
    private TextView titleText;
    private TextView messageText;
    private Button retryButton;
    private String resultCode;
    private boolean success;

    @Override
    protected void init() {
        setContentView(R.layout.activity_validate_result);
    }

    @Override
    protected void initWindow() {
        // 获取到main屏幕的尺寸
        // 设置popwindow对话框的高度和宽度
        // 获得屏幕参数
        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();

        // 高度设置为屏幕的0.9
        lp.height = (int) (display.getHeight() * 0.9);
        lp.width = (int) (display.getWidth() * 0.5f);// 宽度设置为屏幕的0.5
        lp.alpha = 1f;// 设置透明度为1.0，0.0为完全透明，1.0为完全不透明
        lp.dimAmount = 0.5f;// 设置窗口后面的区域变暗的程度，0.0表示无暗，1.0表示全暗，0.5表示半暗
        this.getWindow().setAttributes(lp);
        this.getWindow().setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void release() {

    }

    @Override
    protected void findViews() {
        backButton = findViewById(R.id.back);
        resultIcon = (ImageView) findViewById(R.id.iv_validate_icon);
        titleText = (TextView) findViewById(R.id.tv_validate_desc1);
        messageText = (TextView) findViewById(R.id.tv_validate_desc2);
        retryButton = (Button) findViewById(R.id.btn_retry);

        // Extras are read after the views are found, so that showResult can fill those views at
        // once.
        Intent intent = getIntent();
        String resultMessage = intent.getStringExtra("msg");
        resultCode = intent.getStringExtra("code");
        // Calling equals on the constant avoids a null dereference when no "code" was sent.
        success = "1".equals(resultCode);
        showResult(success, resultMessage);
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            // Back and retry share one branch, so what happens depends only on the stored outcome,
            // not on which button was tapped.
            case R.id.btn_retry:
                if (success) {
                    PageExtra.setBookAdded(true);
                    openMainActivity();
                } else {
                    finish();
                }
                break;

            default:
                break;
        }
        super.onClick(v);
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes any activities stacked above an existing MainActivity in its task.
        // NO_ANIMATION skips the transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
        finish();
    }

    /**
     * On success the texts are fixed and the button reads "go to bookshelf". On failure the
     * caller's message is shown and the button reads "retry".
     */
    private void showResult(boolean success, String msg) {
        if (success) {
            resultIcon.setImageResource(R.drawable.verify_success);
            titleText.setText("验证成功");
            messageText.setText("图书已经添加到书架中");
            retryButton.setText("去书架");
        } else {
            resultIcon.setImageResource(R.drawable.verify_fault);
            titleText.setText("验证失败");
            messageText.setText(msg);
            retryButton.setText("重试");
        }
    }
}
