/*
 * Shows the books passed in the intent extra "bookList" in a window sized like a dialog, or an
 * empty-state layout when there are none. The list and user id are read when the content view is
 * set, and init resizes the window. handleMessage then chooses between the list and the empty
 * layout, so the views must already have been found. The back view closes the screen.
 */
package com.obdera.chinaacc.ebook.pad.shopping.activity;

import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.Book;
import com.obdera.chinaacc.ebook.pad.shopping.adapter.BookSelectAdapter;
import com.obdera.frame.activity.BaseActivity;

import java.util.ArrayList;

/**
 * 选择购买的书籍
 */
public class SelectBookActivity extends BaseActivity {

	private ListView lv_select_book;
	private View back;
	private String uid;
	private LinearLayout ll_no_book;
	private ArrayList<Book> bookList;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_select_book);
		uid = PageExtra.getUid();
		// The extra is cast unchecked to ArrayList<Book>. A missing extra yields null, which
		// handleMessage treats the same as an empty list.
		bookList = (ArrayList<Book>) getIntent()
				.getSerializableExtra("bookList");
	}

	@Override
	protected void init() {
		WindowManager wm = this.getWindowManager();
		Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// Example: on a 1280x800 display this gives a window 720 high and 640 wide. The int casts
		// drop any fraction.
		p.height = (int) (d.getHeight() * 0.9); // 高度设置为屏幕的0.9
		p.width = (int) (d.getWidth() * 0.5f); // 宽度设置为屏幕的0.5
		p.alpha = 1.0f; // 设置本身透明度
		p.dimAmount = 0.5f; // 设置黑暗度
		getWindow().setAttributes(p); // 设置生效
		getWindow().setGravity(Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void findViews() {
		lv_select_book = (ListView) this.findViewById(R.id.lv_select_book);
		back = this.findViewById(R.id.back);
		ll_no_book = (LinearLayout) findViewById(R.id.ll_no_book);
	}

	@Override
	protected void setListeners() {
		back.setOnClickListener(this);
	}

	@Override
	protected void handleMessage() {
		// Null and size zero both lead to the empty layout. Afterwards exactly one of the list and
		// the empty layout is visible.
		if (null != bookList && bookList.size() > 0) {
			// A fresh adapter is built from the intent's list each time this runs.
			lv_select_book.setAdapter(new BookSelectAdapter(this, bookList));
			lv_select_book.setVisibility(View.VISIBLE);
			ll_no_book.setVisibility(View.GONE);
		} else {
			lv_select_book.setVisibility(View.GONE);
			ll_no_book.setVisibility(View.VISIBLE);
		}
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
		// The base class still receives every click, including the back click that has just called
		// finish().
		super.onClick(v);
	}

	@Override
	protected void release() {

	}

}
