/*
 * Shows a dialog-sized window listing books passed in by the launching Intent under the "bookList"
 * extra, or an empty-state hint when there are none. The base activity's hooks split the work: one
 * reads the extras, one sizes the window, others look up views, attach the list adapter and wire
 * the back button. Tapping back closes the window.
 */
package com.obdera.chinaacc.ebook.pad.bookshop.ui;

import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.Book;
import com.obdera.chinaacc.ebook.pad.bookshop.adapter.BookListAdapter;
import com.obdera.frame.activity.BaseActivity;

import java.util.ArrayList;

public class SelectBookActivity extends BaseActivity {
    private ListView bookListView;
    private View backButton;
    private LinearLayout emptyHintLayout;

    private String userId;
    private ArrayList<Book> bookList;

    @Override
    protected void init() {
        setContentView(R.layout.activity_select_book);
        userId = PageExtra.getUid();
        // The unchecked cast expects an ArrayList of Book under "bookList"; if the extra is absent
        // the field stays null, which initViews treats like an empty list.
        bookList = (ArrayList<Book>) getIntent().getSerializableExtra("bookList");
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
        lp.alpha = 1;// 设置透明度为1.0，0.0为完全透明，1.0为完全不透明
        lp.dimAmount = 0.5f;// 设置窗口后面的区域变暗的程度，0.0表示无暗，1.0表示全暗，0.5表示半暗
        this.getWindow().setAttributes(lp);
        this.getWindow().setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void findViews() {
        bookListView = (ListView) findViewById(R.id.lv_select_book);
        backButton = findViewById(R.id.back);
        emptyHintLayout = (LinearLayout) findViewById(R.id.ll_no_book);
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        // Null and zero-size lists both show only the hint, so an adapter is built only when there
        // are books to show.
        if (bookList != null && bookList.size() > 0) {
            BookListAdapter adapter = new BookListAdapter(this, bookList);
            bookListView.setAdapter(adapter);
            bookListView.setVisibility(View.VISIBLE);
            emptyHintLayout.setVisibility(View.GONE);
        } else {
            bookListView.setVisibility(View.GONE);
            emptyHintLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void release() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
        // The click still reaches the base class after finish() is requested.
        super.onClick(v);
    }

}
