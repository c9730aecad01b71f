/*
 * Shows the signed-in user's purchased books in a list, with public methods to delete or restore a
 * book. Each change goes to BookshelfService keyed by PageExtra.getUid(). updateBuyList then
 * reloads the whole list from the service and either creates the adapter on the first non-empty
 * load or hands the new list to the existing adapter. handleMessage triggers the first load, and
 * the back button closes the screen with a slide-out animation.
 */
package com.obdera.chinaacc.ebook.pad.app.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.adapter.AlreadyBuyAdapter;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppUtil;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.Book;
import com.obdera.chinaacc.ebook.pad.bookshelf.service.BookshelfService;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理-已购书籍列表类
 *
 */
public class AlreadyBuyBooksActivity extends AppBaseActivity {
    private AlreadyBuyBooksActivity context;
    private View ib_left_button;
    private ListView lv_already_buy_books;

    private TextView tv_continue_buy; // 继续购买图书

    private List<Book> buyList;
    private AlreadyBuyAdapter buyAdapter;
    private Button ib_right_button;
    private BookshelfService bookshelfService;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_already_buy_books);

    }

    @Override
    protected void init() {
        // The activity is kept in a field so the anonymous click listener and the adapter get the
        // activity itself rather than the listener instance.
        context = this;
        bookshelfService = new BookshelfService(context);
        buyList = new ArrayList<Book>();
    }

    @Override
    protected void findViews() {
        ib_left_button = findViewById(R.id.ib_left_button);
        TextView tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
        tv_middle_title.setText("已购买图书");
        lv_already_buy_books = (ListView) findViewById(R.id.lv_already_buy_books);
    }

    /**
     * 更新购买列表
     */
    private void updateBuyList() {
        // The list is queried again on every call rather than edited in place, so after a delete
        // or restore it matches what the service stored.
        buyList = bookshelfService.selectBookBuyManager(PageExtra.getUid());
        buyAdapter = (AlreadyBuyAdapter) lv_already_buy_books.getAdapter();
        // With no adapter yet, a non-empty list creates one and a null or empty list only shows a
        // toast, leaving the ListView without an adapter.
        if (buyAdapter == null) {
            if (buyList != null && !buyList.isEmpty()) {
                buyAdapter = new AlreadyBuyAdapter(context, PageExtra.getUid(), buyList);
                lv_already_buy_books.setAdapter(buyAdapter);
            } else {
                AppUtil.showToast(context, R.drawable.tips_error, R.string.manager_no_buy_book);
            }
        } else {
            // Once an adapter exists, it gets the new list even when that list is empty or null,
            // so emptying it later never shows the no-books toast.
            buyAdapter.notifyDataSetChanged(buyList);
        }
    }

    @Override
    protected void handleMessage() {
        super.handleMessage();
        updateBuyList();
    }

    @Override
    protected void setListeners() {
        ib_left_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // The exit animation is set right after finish() so this screen slides out to the
                // left instead of using the default transition.
                context.overridePendingTransition(0, R.anim.push_left_out);

            }
        });
    }

    /**
     * 删除书籍
     *
     * @param bookid
     */
    public void buyDelBook(String bookid) {
        // The third argument 0 selects the delete action; buyResBook passes 1 for restore, and
        // both refresh the list afterwards.
        bookshelfService.bookManager(PageExtra.getUid(), bookid, 0);
        updateBuyList();
    }

    /**
     * 恢复书籍
     *
     * @param bookid
     */
    public void buyResBook(String bookid) {
        bookshelfService.bookManager(PageExtra.getUid(), bookid, 1);
        updateBuyList();

    }
}
