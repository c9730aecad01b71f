/*
 * Shows the bookmarks saved for the book open in ReadActivity, lets the user jump to one, and lets
 * them select and delete bookmarks. The list holds chapter header entries (forShowChapter true)
 * mixed with bookmark entries, and only bookmark entries are counted or selected. Tapping a
 * bookmark sends its position back to the caller as the activity result and closes the page. The
 * Manage button switches the adapter into delete mode. The select all, clear and delete buttons
 * then act on the adapter's per-row list of 0/1 flags, which follows listAll index by index.
 */
package com.obdera.chinaacc.ebook.pad.read.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.activity.AppBaseActivity;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.read.adapter.BookmarkAdapter;
import com.obdera.chinaacc.ebook.pad.read.entity.BookCatalog;
import com.obdera.chinaacc.ebook.pad.read.entity.Bookmark;
import com.obdera.chinaacc.ebook.pad.read.entity.ReadDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍的书签页类
 */
public class BookmarkActivity extends AppBaseActivity {
    /**
     * Kept so that the anonymous listeners can call overridePendingTransition on this activity.
     */
    private BookmarkActivity context;
    private ListView BookmarkListAll;
    private BookmarkAdapter bookmarkAdapterAll;
    private android.view.View bookmarkTran;
    private android.widget.Button back;
    private android.widget.Button manager;
    /**
     * Bookmark entries and chapter header entries in display order; it is handed to the adapter,
     * and the delete handler edits it in place and then notifies the adapter.
     */
    private List<Bookmark> listAll;
    private ReadDBHelper readDBHelp;
    private TextView noDataText1;
    private TextView noDataText2;
    private LinearLayout noDataLay;
    private TextView totalNum;
    private TextView allBookmark;
    private static final int CODE_CHAPTER_SHOWING = 1;
    private static final int CODE_ALL_SHOWING = 2;
    /**
     * Starts at 0, so the select and delete handlers do nothing until setAllListShow sets it to
     * CODE_ALL_SHOWING.
     */
    private int whichIsShow = 0;//1:显示章节 2:显示全部
    private Button selsectAllAgainst;
    private Button selsectAll;
    private Button deleteBtn;

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.activity_read_bookmark);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // initData uses readDBHelp and the views, so init and findViews must already have set them
        // during super.onCreate, or it throws a NullPointerException.
        initData();
    }

    /**
     * 初始化界面
     */
    private void initData() {

        // listAll must be filled before the adapter is built on it.
        makeData();
        bookmarkAdapterAll = new BookmarkAdapter(listAll);
        bookmarkAdapterAll.setOnItemBtnClickListener(new BookmarkAdapter.OnBookMarkEventListener() {
            @Override
            public void onItemClick(int position) {

                String startId = null;
                String offset = null;
                try {
                    // Only the first ';'-separated part is used, split on ':' into id and offset;
                    // for example "p12:340;x" gives startId "p12" and offset "340".
                    String pid = listAll.get(position).getPidAndOffset();
                    pid = pid.split(";")[0];
                    String[] tmp = pid.split(":");
                    startId = tmp[0];
                    offset = tmp[1];

                } catch (Exception e) {
                    // A null value or a part with no ':' fails here, and the tap is then ignored
                    // and the page stays open.
                    return;
                }
                // The caller receives the start id, the section index as pageIndex, and the offset
                // as an int, with RESULT_OK.
                Intent data = new Intent();
                data.putExtra("pid", startId);
                data.putExtra("pageIndex", listAll.get(position).getSectionIndex());
                data.putExtra("offset", Integer.parseInt(offset));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        BookmarkListAll.setAdapter(bookmarkAdapterAll);
        if (listAll == null || listAll.size() == 0) {
            noDataLay.setVisibility(View.VISIBLE);
            totalNum.setVisibility(View.INVISIBLE);
            noDataText1.setText("暂无书签");
            noDataText2.setText("你可在右上角点击书签按钮添加");
        } else {
            noDataLay.setVisibility(View.INVISIBLE);
            // Chapter header entries are skipped, so the count covers only real bookmarks.
            int num = 0;
            for (Bookmark sign : listAll) {
                if (!sign.forShowChapter) {
                    num++;
                }
            }
            totalNum.setText("共找到" + num + "条书签");
            totalNum.setVisibility(View.VISIBLE);
        }

    }

    /**
     * With no catalog sections loaded, the list stays empty and the database is not queried, so
     * the page shows its empty message.
     */
    private void makeData() {
        //有章节时查询书签
        if (BookCatalog.getInstance().getAllSection() == null
                || BookCatalog.getInstance().getAllSection().size() == 0) {
            listAll = new ArrayList<>();
        } else {
            // Bookmarks are looked up by the current user id and the static book id that
            // ReadActivity holds.
            listAll = readDBHelp.selectBookmarkAll(PageExtra.getUid(), ReadActivity.cruBookId);
        }

    }

    /**
     * 设置全部书签显示
     */
    private void setAllListShow() {
        // Marks the all-bookmarks view as active, which the select and delete handlers check
        // before acting.
        whichIsShow = CODE_ALL_SHOWING;
        BookmarkListAll.setVisibility(View.VISIBLE);
        if (listAll == null || listAll.size() == 0) {
            noDataLay.setVisibility(View.VISIBLE);
            totalNum.setVisibility(View.INVISIBLE);
            noDataText1.setText("暂无书签");
            noDataText2.setText("你可在右上角点击书签按钮添加");
        } else {
            noDataLay.setVisibility(View.INVISIBLE);
            int num = 0;
            for (Bookmark sign : listAll) {
                if (!sign.forShowChapter) {
                    num++;
                }
            }
            totalNum.setText("共找到" + num + "条书签");
            totalNum.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void init() {

        readDBHelp = new ReadDBHelper();
    }

    @Override
    protected void findViews() {
        BookmarkListAll = (ListView) findViewById(R.id.mark_all);
        back = (Button) findViewById(R.id.back);
        manager = (Button) findViewById(R.id.manager);
        bookmarkTran = findViewById(R.id.bookmark_tran);
        allBookmark = (TextView) findViewById(R.id.all_bookmark);
        totalNum = (TextView) findViewById(R.id.total_num);
        selsectAll = (Button) findViewById(R.id.selsect_all);
        deleteBtn = (Button) findViewById(R.id.delete_btn);
        noDataText1 = (TextView) findViewById(R.id.no_data_text1);
        noDataText2 = (TextView) findViewById(R.id.no_data_text2);
        noDataLay = (LinearLayout) findViewById(R.id.no_data_lay);
        selsectAllAgainst = (Button) findViewById(R.id.selsect_all_against);
        allBookmark.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        selsectAll.setVisibility(View.GONE);
        selsectAllAgainst.setVisibility(View.GONE);
        deleteBtn.setVisibility(View.GONE);
        // setAllListShow reads listAll only when it is non-null and non-empty, so calling it here
        // before initData has filled the list shows the empty state.
        setAllListShow();
    }

    @Override
    protected void setListeners() {
        back.setOnClickListener(backClick);
        // Tapping the bookmarkTran view closes the page in the same way as the back button.
        bookmarkTran.setOnClickListener(backClick);
        manager.setOnClickListener(managerClick);
        /**
         * 清空选项
         */
        selsectAllAgainst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                switch (whichIsShow) {

                    case CODE_ALL_SHOWING:
                        // Each flag is replaced in place with 0 by remove then add, so the list
                        // keeps its size and stays lined up with listAll.
                        List<Integer> listDelete = bookmarkAdapterAll.getListDelete();
                        for (int i = 0; i < listDelete.size(); i++) {
                            listDelete.remove(i);
                            listDelete.add(i, 0);
                        }
                        bookmarkAdapterAll.setListDelete(listDelete);
                        bookmarkAdapterAll.notifyDataSetChanged();
                        // After clearing, only select all is offered again.
                        selsectAllAgainst.setVisibility(View.GONE);
                        selsectAll.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }
            }
        });
        /**
         * 全选条目
         */
        selsectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                switch (whichIsShow) {

                    case CODE_ALL_SHOWING:
                        // Flags are set to 1 only at indexes whose listAll entry is a bookmark, so
                        // chapter headers never become selected; this needs listDelete to be no
                        // longer than listAll.
                        List<Integer> listDelete = bookmarkAdapterAll.getListDelete();
                        for (int i = 0; i < listDelete.size(); i++) {
                            if (!listAll.get(i).forShowChapter) {
                                listDelete.remove(i);
                                listDelete.add(i, 1);
                            }

                        }
                        bookmarkAdapterAll.setListDelete(listDelete);
                        bookmarkAdapterAll.notifyDataSetChanged();
                        break;

                    default:
                        break;
                }
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                switch (whichIsShow) {

                    case CODE_ALL_SHOWING:
                        List<Integer> listDelete = bookmarkAdapterAll.getListDelete();
                        if (listDelete != null && !listDelete.isEmpty()) {
                            // The loop walks from the end so that removing entries does not move
                            // the indexes it has not reached yet.
                            for (int i = listDelete.size() - 1; i >= 0; i--) {

                                if (1 == listDelete.get(i)) {
                                    Bookmark mark = listAll.get(i);
                                    int seIndex = mark.getSectionIndex();
                                    // The row is removed from the database before it is removed
                                    // from the list.
                                    readDBHelp.deleteBookMark(listAll.get(i));
                                    // 章节下已无其他书签时连同章节标题一起移除
                                    if (listAll.get(i - 1).forShowChapter && (listAll.size() <= i + 1 ||
                                            listAll.get(i + 1).forShowChapter ||
                                            !listAll.get(i + 1).getChapterId().equals(listAll.get(i).getChapterId()))) {
                                        // Both calls use i - 1: the first removes the header, the
                                        // bookmark then moves down to i - 1, and the second
                                        // removes it. For example, in [H1, B1, H2, B2] with B2
                                        // marked at 3, H2 and B2 go and [H1, B1] is left.
                                        listAll.remove(i - 1);
                                        listAll.remove(i - 1);
                                        // This extra step, plus the loop's own decrement, skips
                                        // the removed header's index. In the example, i goes from
                                        // 3 to 1, so B1 is checked next.
                                        i -= 1;
                                    } else {
                                        listAll.remove(i);
                                    }


                                }
                            }
                            // The selection is reset after deleting, because the old flags no
                            // longer match the shortened list.
                            bookmarkAdapterAll.initListDelete();
                            bookmarkAdapterAll.notifyDataSetChanged();
                            // The empty message and the count are refreshed the same way as in
                            // setAllListShow.
                            if (listAll == null || listAll.size() == 0) {
                                noDataLay.setVisibility(View.VISIBLE);
                                totalNum.setVisibility(View.INVISIBLE);
                                noDataText1.setText("暂无书签");
                                noDataText2.setText("你可在右上角点击书签按钮添加");
                            } else {
                                noDataLay.setVisibility(View.INVISIBLE);
                                int num = 0;
                                for (Bookmark sign : listAll) {
                                    if (!sign.forShowChapter) {
                                        num++;
                                    }
                                }
                                totalNum.setText("共找到" + num + "条书签");
                                totalNum.setVisibility(View.VISIBLE);
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        });

    }

    @Override
    protected void handleMessage() {

    }

    /**
     * 返回键按钮监听事件
     */
    private android.view.View.OnClickListener backClick = new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View v) {

            finish();
            // 0 means no enter animation; the closing page leaves with push_left_out.
            context.overridePendingTransition(0, R.anim.push_left_out);
        }

    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The system back key gets the same exit animation as the on-screen back button.
        context.overridePendingTransition(0, R.anim.push_left_out);
    }

    /**
     * 管理键按钮监听事件
     */
    private android.view.View.OnClickListener managerClick = new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View v) {
            // The selection is reset both when entering and when leaving Manage mode, so each
            // session starts with nothing marked.
            bookmarkAdapterAll.initListDelete();
            // deleteState is a flag on the adapter; flipping it and notifying the adapter switches
            // the rows between normal and delete mode.
            if (bookmarkAdapterAll.deleteState) {
                //退出管理
                hideLoadingView();
                bookmarkAdapterAll.deleteState = false;
                bookmarkAdapterAll.notifyDataSetChanged();
            } else {
                //进入管理
                showLoadingView();
                bookmarkAdapterAll.deleteState = true;
                bookmarkAdapterAll.notifyDataSetChanged();
            }
        }
    };

    /**
     * 隐藏管理条目
     */
    private void hideLoadingView() {
        // Returns the toolbar to normal mode: the button reads "管理", back is shown again, and the
        // select and delete buttons are hidden.
        manager.setText("管理");
        back.setVisibility(View.VISIBLE);
        selsectAll.setVisibility(View.GONE);
        selsectAllAgainst.setVisibility(View.GONE);
        deleteBtn.setVisibility(View.GONE);
    }

    /**
     * 显示管理条目
     */
    private void showLoadingView() {
        // In Manage mode the button reads "完成" and back is hidden. Select all and delete are
        // shown, and the clear button stays hidden until a clear has been used.
        manager.setText("完成");
        back.setVisibility(View.GONE);
        selsectAll.setVisibility(View.VISIBLE);
        selsectAllAgainst.setVisibility(View.GONE);
        deleteBtn.setVisibility(View.VISIBLE);
    }

}
