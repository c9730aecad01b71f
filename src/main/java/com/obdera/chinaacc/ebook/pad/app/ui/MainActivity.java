/*
 * Hosts three tabs, bookshelf (0), bookshop (1) and personal (2), as fragments in one container.
 * Each fragment is created lazily on first selection and is afterwards hidden and shown rather
 * than replaced, so its state survives tab changes. currentTab records the visible tab and is set
 * by the show helpers. switchTab is the single entry point, used on start, on a new intent and on
 * each tab click. Back presses ask for confirmation before AppUtil.exit closes the app.
 */
package com.obdera.chinaacc.ebook.pad.app.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.ebook.pad.app.ui.fragment.MyFragment;
import com.obdera.chinaacc.ebook.pad.app.util.ConfirmDialog;
import com.obdera.chinaacc.ebook.pad.app.util.EventLogger;
import com.obdera.chinaacc.ebook.pad.bookshelf.ui.BookShelfFragment;
import com.obdera.chinaacc.ebook.pad.bookshop.ui.BookShopFragment;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.AppUtil;

public class MainActivity extends AppBaseActivity {
    private LinearLayout contentLayout;
    private TextView bookShelfTab, bookShopTab, myTab;
    private BookShelfFragment bookShelfFragment;
    private BookShopFragment bookShopFragment;
    private MyFragment myFragment;
    private FragmentManager fragmentManager;
    /**
     * Starts at -1 so the first switchTab(0) is not treated as a repeat and actually adds the
     * bookshelf.
     */
    private int currentTab = -1;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initData() {
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void initView() {
        bookShopTab = (TextView) findViewById(R.id.tv_bookshop);
        bookShelfTab = (TextView) findViewById(R.id.tv_bookshelf);
        myTab = (TextView) findViewById(R.id.tv_my);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
    }

    @Override
    protected void initListener() {
        bookShelfTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab indices are 0 for the bookshelf, 1 for the bookshop and 2 for the personal
                // tab; switchTab's cases use the same numbers.
                switchTab(0);
                Logger.trace(MainActivity.class.getSimpleName(), "BookShlef");
            }
        });

        bookShopTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(1);
                Logger.trace(MainActivity.class.getSimpleName(), "BookShop");
            }
        });

        myTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(2);
                Logger.trace(MainActivity.class.getSimpleName(), "My");
            }
        });
    }


    @Override
    protected void onInitDone() {
        // Shows the bookshelf when the activity first appears.
        switchTab(0);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A redelivered intent always brings the user back to the bookshelf; if it is already
        // showing, switchTab returns without doing anything.
        switchTab(0);
    }


    @Override
    protected void cancelPendingMessages() {
        // Removes every pending callback and message on the base class's handler, since a null
        // token matches them all.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void switchTab(int tab) {
        // 离开个人中心时通知该页面
        if (currentTab == 2 && tab != 2 && myFragment != null) {
            myFragment.onLeave();
        }

        // Reselecting the current tab builds no transaction, so a second tap on the bookshelf does
        // not trigger its refresh.
        if (currentTab == tab) {
            return;
        }
        // One transaction shows the target and hides the other two, and it is committed once at
        // the end. A value outside 0–2 commits an empty transaction and leaves currentTab
        // unchanged.
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (tab) {
            case 0:
                showBookShelf(fragmentTransaction);
                // hideFragment tolerates fragments that have not been created yet.
                hideFragment(fragmentTransaction, bookShopFragment);
                hideFragment(fragmentTransaction, myFragment);
                bookShelfTab.setSelected(true);
                myTab.setSelected(false);
                bookShopTab.setSelected(false);
                break;
            case 1:
                showBookShop(fragmentTransaction);
                hideFragment(fragmentTransaction, bookShelfFragment);
                hideFragment(fragmentTransaction, myFragment);
                bookShopTab.setSelected(true);
                myTab.setSelected(false);
                bookShelfTab.setSelected(false);
                break;
            case 2:
                showMy(fragmentTransaction);
                hideFragment(fragmentTransaction, bookShopFragment);
                hideFragment(fragmentTransaction, bookShelfFragment);
                bookShelfTab.setSelected(false);
                myTab.setSelected(true);
                bookShopTab.setSelected(false);
                break;
        }
        fragmentTransaction.commit();
    }

    /**
     * 显示我的书架
     */
    private void showBookShelf(FragmentTransaction fragmentTransaction) {
        currentTab = 0;
        if (bookShelfFragment == null) {
            bookShelfFragment = new BookShelfFragment();
            // On first use the fragment is added with its simple class name as the tag; on later
            // visits it is shown and refreshed, so refresh is never called on the visit that
            // creates it.
            fragmentTransaction.add(R.id.ll_content, bookShelfFragment, BookShelfFragment.class.getSimpleName());
        } else {
            fragmentTransaction.show(bookShelfFragment);
            bookShelfFragment.refresh();
        }
        // The SJ_LIST event is logged on every bookshelf display, including the first.
        EventLogger.onEvent(ModelApplication.getContext(),"SJ_LIST");
    }

    /**
     * 显示书城
     */
    private void showBookShop(FragmentTransaction fragmentTransaction) {
        currentTab = 1;
        if (bookShopFragment == null) {
            bookShopFragment = new BookShopFragment();
            fragmentTransaction.add(R.id.ll_content, bookShopFragment, BookShopFragment.class.getSimpleName());
        } else {
            fragmentTransaction.show(bookShopFragment);
        }
    }

    /**
     * 显示个人中心
     */
    private void showMy(FragmentTransaction fragmentTransaction) {
        currentTab = 2;
        if (myFragment == null) {
            myFragment = new MyFragment();
            fragmentTransaction.add(R.id.ll_content, myFragment, MyFragment.class.getSimpleName());
        } else {
            fragmentTransaction.show(myFragment);
        }
    }

    /**
     * 隐藏fragment
     */
    private void hideFragment(FragmentTransaction transaction, Fragment fragment) {
        // Hiding is skipped for a fragment that was never created or is not currently added.
        if (fragment != null) {
            if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
    }

    /**
     * 显示退出对话框
     */
    private void showExitDialog() {
        // Cancelling only closes the dialog; confirming exits the whole app through AppUtil.exit.
        new ConfirmDialog().setMessage("您真的要退出吗？").setNegativeText("取消").setPositiveText("确定")
                .setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        AppUtil.exit(MainActivity.this);
                    }
                }).show(getSupportFragmentManager(), "exitDialogFragment");
    }

    @Override
    public void onBackPressed() {
        // The back key never finishes this activity directly; it always goes through the
        // confirmation dialog.
        showExitDialog();
    }
}
