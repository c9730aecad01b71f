/*
 * Shows the outcome of a validation. The intent's "code" extra means success only when it equals
 * "1", and "msg" supplies the failure text. findViews reads both extras and fills the icon, texts
 * and button through updateUI, so the views are looked up before updateUI runs. Back and the
 * action button share one handler: on success it marks user data in PageExtra and opens the
 * bookshelf, otherwise it just closes this screen.
 */
package com.obdera.chinaacc.ebook.pad.shopping.activity;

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
import com.obdera.chinaacc.ebook.pad.bookshelf.activity.BookshelfActivity;
import com.obdera.frame.activity.BaseActivity;

public class ValidateResultActivity extends BaseActivity {
    private View back;
    private ImageView iv_validate_icon;
    private TextView tv_validate_desc1;
    private TextView tv_validate_desc2;
    private Button btn_retry;
    /**
     * True only when code is exactly "1". A null or any other code counts as failure, and onClick
     * branches on this flag.
     */
    private boolean success;
    private String code;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_validate_result);
    }

    @Override
    protected void init() {
        WindowManager wm = this.getWindowManager();
        Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        // Example: a 1920x1200 display gives a window 1080 high and 960 wide.
        p.height = (int) (d.getHeight() * 0.9); // 高度设置为屏幕的0.9
        p.width = (int) (d.getWidth() * 0.5f); // 宽度设置为屏幕的0.5
        p.alpha = 1.0f; // 设置本身透明度
        p.dimAmount = 0.5f; // 设置黑暗度
        getWindow().setAttributes(p); // 设置生效
        getWindow().setGravity(Gravity.CENTER_VERTICAL);

    }

    @Override
    protected void findViews() {
        back = this.findViewById(R.id.back);
        iv_validate_icon = (ImageView) this.findViewById(R.id.iv_validate_icon);
        tv_validate_desc1 = (TextView) this.findViewById(R.id.tv_validate_desc1);
        tv_validate_desc2 = (TextView) this.findViewById(R.id.tv_validate_desc2);
        btn_retry = (Button) this.findViewById(R.id.btn_retry);

        Intent intent = this.getIntent();
        String msg = intent.getStringExtra("msg");
        code = intent.getStringExtra("code");
        // Comparing from the literal's side means a missing code (null) does not throw and simply
        // counts as failure.
        success = "1".equals(code);

        updateUI(success, msg);

    }

    @Override
    protected void setListeners() {
        back.setOnClickListener(this);
        btn_retry.setOnClickListener(this);
    }

    @Override
    protected void handleMessage() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            // Both ids fall through to the same branch. After a success, pressing back also leads
            // to the bookshelf instead of only closing.
            case R.id.btn_retry:
                if (success) {
                    // The user-data flag is set before the bookshelf screen is started.
                    PageExtra.setUserData(true);
                    intentBookShelf();
                } else {
                    finish();
                }
                break;

            default:
                break;

        }
        super.onClick(v);
    }

    /**
     * 跳到书架效果
     */

    private void intentBookShelf() {
        Intent intent = new Intent(ValidateResultActivity.this, BookshelfActivity.class);
        // CLEAR_TOP reuses a bookshelf already in the task and closes the screens above it. The
        // finish() below closes this screen as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

    }

    /**
     * On failure the second line shows the msg extra as given. A null msg leaves that text empty.
     */
    private void updateUI(boolean success, String msg) {
        if (success) {
            iv_validate_icon.setImageResource(R.drawable.verify_success);
            tv_validate_desc1.setText("验证成功");
            tv_validate_desc2.setText("图书已经添加到书架中");
            btn_retry.setText("去书架");
        } else {
            iv_validate_icon.setImageResource(R.drawable.verify_fault);
            tv_validate_desc1.setText("验证失败");
            tv_validate_desc2.setText(msg);
            btn_retry.setText("重试");
        }

    }

    @Override
    protected void release() {
    	
    }
}
