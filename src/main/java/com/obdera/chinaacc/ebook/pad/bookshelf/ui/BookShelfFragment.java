/*
 * Runs the bookshelf screen: a draggable grid of the user's books, with pull-to-refresh, a
 * selection mode for deleting, and per-book download control. BookShelfPresenter does the loading,
 * downloading, deleting and ordering. It shares the books and shelfItems lists with this fragment
 * and receives the handler, so its results and this fragment's own redraw requests both go through
 * handler message 15 into refreshShelfView. Download broadcasts edit each Book's download info in
 * place and then post the same message. editMode switches grid clicks between opening or
 * downloading a book (0) and toggling its selection (1).
 */
package com.obdera.chinaacc.ebook.pad.bookshelf.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.ui.LoginActivity;
import com.obdera.chinaacc.ebook.pad.app.ui.MainActivity;
import com.obdera.chinaacc.ebook.pad.app.ui.ModelApplication;
import com.obdera.chinaacc.ebook.pad.app.ui.base.BaseFragment;
import com.obdera.chinaacc.ebook.pad.app.util.EventLogger;
import com.obdera.chinaacc.ebook.pad.app.util.DateUtil;
import com.obdera.chinaacc.ebook.pad.app.util.ToastUtil;
import com.obdera.chinaacc.ebook.pad.bookshelf.dialog.DeleteBookDialog;
import com.obdera.chinaacc.ebook.pad.bookshelf.dialog.ErratumDialog;
import com.obdera.chinaacc.ebook.pad.bookshelf.dialog.NoWifiDownloadDialog;
import com.obdera.chinaacc.ebook.pad.bookshelf.adapter.BookShelfAdapter;
import com.obdera.chinaacc.ebook.pad.bookshelf.dao.BookDao;
import com.obdera.chinaacc.ebook.pad.bookshelf.download.DownloadQueue;
import com.obdera.chinaacc.ebook.pad.bookshelf.model.Book;
import com.obdera.chinaacc.ebook.pad.bookshelf.model.BookShelfItem;
import com.obdera.chinaacc.ebook.pad.bookshelf.presenter.BookShelfPresenter;
import com.obdera.chinaacc.ebook.pad.bookshelf.task.BookOperationBuilder;
import com.obdera.chinaacc.ebook.pad.bookshelf.view.DragShelfGridView;
import com.obdera.chinaacc.ebook.pad.bookshelf.view.DragShelfListener;
import com.obdera.chinaacc.ebook.pad.bookshelf.view.ProgressGroup;
import com.obdera.chinaacc.ebook.pad.bookshelf.view.PullToRefreshLayout;
import com.obdera.chinaacc.ebook.pad.faq.listener.FaqMessageListener;
import com.obdera.chinaacc.ebook.pad.read.manager.ReadRecord;
import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.pad.widget.LoadErrLayout;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.NetworkUtil;
import com.obdera.frame.utils.UrlUtil;
import com.obdera.frame.widget.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One object serves as the click, dialog, popup-menu, drag, refresh and FAQ listener, so every
 * callback below works on the same shared lists and editMode.
 */
public class BookShelfFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, DeleteBookDialog.OnDeleteListener, ErratumDialog.OnErratumListener,
        BookShelfPopupMenu.OnMenuClickListener,
        DragShelfGridView.OnChangeListener, DragShelfGridView.OnLongClickCallBack, DragShelfListener,FaqMessageListener {

    /**
     * Log tag used by most debug lines in this class; some calls pass literal tags instead.
     */
    String tag = "BookshelfFregment";

    View rootView;
    MainActivity activity;

    private LoadErrLayout errorLayout;
    private PullToRefreshLayout pullRefreshLayout;
    private DragShelfGridView shelfGrid;

    private BookShelfAdapter shelfAdapter;
    private BookDao downloadManager;
    private ReadRecord readerManager;
    private BookShelfPopupMenu popupMenu;

    private DownloadReceiver downloadReceiver;
    private IntentFilter receiverFilter;

    private TextView leftButton;
    private TextView rightButton;

    /**
     * 0 means normal clicking and 1 means selection mode for deletion; updateEditModeViews has no
     * branch for any other value.
     */
    public int editMode = 0;

    /**
     * The same list object is handed to the presenter and the adapter and is never reassigned, so
     * in-place reorders and status edits are seen by both. Grid positions index straight into it.
     */
    private List<Book> books;
    /**
     * Kept in step with each Book's selected flag by onItemClick; the cancel paths clear the flags
     * before clearing this list.
     */
    private List<Book> selectedBooks;
    /**
     * Only created here and passed to the presenter; this class never reads it.
     */
    private ArrayList<BookShelfItem> shelfItems;
    private BookShelfPresenter presenter;
    /**
     * Set by onRefresh and cleared by message 15, so the pull animation is finished only for
     * reloads the user started by pulling.
     */
    private boolean refreshing;

    @Override
    public void a(Activity activity) {
        // The three lists must exist before d() passes them to the presenter constructor, which
        // takes the objects themselves.
        super.a(activity);
        this.activity = (MainActivity) activity;
        selectedBooks = new ArrayList<>();
        books = new ArrayList<>();
        shelfItems = new ArrayList<>();
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        Logger.debug(tag, "onActivityCreated");
        // Order matters: initManagers needs the activity stored in a(Activity), and
        // bindClickListeners needs the buttons found by initViews.
        initManagers();
        initViews();
        bindClickListeners();

        // The handler is a field initialised with the object, so it already exists when the
        // presenter receives it.
        presenter = new BookShelfPresenter(k(), handler, this, books, shelfItems);
        // Registered after the presenter exists, because the receiver calls into the presenter on
        // the first broadcast.
        registerDownloadReceiver();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(tag, "onCreateView");
        // initViews finds every view through rootView, so rootView must be set before initViews
        // runs.
        rootView = inflater.inflate(R.layout.fragment_bookshelf, container, false);
        return rootView;
    }


    /**
     * Mode 1 enables the delete button only when something is selected. Mode 0 hides it, restores
     * the purchased-books label and turns grid drag mode off. Drag mode is turned on only by
     * onLongClickItem.
     */
    private void updateEditModeViews() {
        if (editMode == 1) {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText("删除");
            leftButton.setEnabled(!selectedBooks.isEmpty());
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText("取消");
            shelfAdapter.setEditMode(editMode);

        } else if (editMode == 0) {
            leftButton.setVisibility(View.GONE);
            rightButton.setText("已购图书");
            editMode = 0;
            shelfAdapter.setEditMode(editMode);
            shelfGrid.setMode(false);
        }
    }


    /**
     * Public entry point so other screens can trigger a reload through the presenter.
     */
    public void loadBooks() {
        presenter.loadBooks();
    }

    @Override
    public void w() {
        super.w();
        Logger.info("Bookshelf", "onResume");
        a("正在加载...");
        // Every time w() runs the shelf is reloaded, so changes made on other screens show up on
        // return.
        presenter.loadBooks();
    }


    private void bindClickListeners() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    private void initViews() {

        // 错误布局
        errorLayout = (LoadErrLayout) rootView.findViewById(R.id.error);

        // 头部组件
        leftButton = (TextView) rootView.findViewById(R.id.head_left_tv);
        rightButton = (TextView) rootView.findViewById(R.id.head_right_tv);
        // Hides the header's left container; the left text view is made visible separately when
        // selection mode starts.
        rootView.findViewById(R.id.head_left).setVisibility(View.GONE);

        TextView headTitle = (TextView) rootView.findViewById(R.id.head_title);
        headTitle.setVisibility(View.VISIBLE);

        headTitle.setText("书架");
        rightButton.setText("已购图书");
        rightButton.setVisibility(View.VISIBLE);

        //下拉刷新
        pullRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.pull);
        // The fragment receives onRefresh for pull gestures and onReload below.
        pullRefreshLayout.setOnRefreshListener(this);
        //书架视图
        shelfGrid = (DragShelfGridView) rootView.findViewById(R.id.gv);
    }

    private void initManagers() {
        // BookDao records read times and download completion or reset for each book id.
        downloadManager = new BookDao(activity);
        if (books == null) {
            readerManager = new ReadRecord();
        }

    }

    @Override
    public void b(boolean hidden) {
        // Only hiding matters: leaving the screen while in selection mode drops drag mode and the
        // selection. Showing again changes nothing.
        Logger.verbose("lifeTag", "isHidden=" + hidden);
        if (hidden) {
            if (editMode == 1) {
                shelfGrid.setMode(false);
                editMode = 0;
                selectedBooks.clear();
                updateEditModeViews();
            }
        }
        super.b(hidden);
    }


    /**
     * 书架界面刷新
     */
    private void refreshShelfView() {
        // On the first call the adapter is created and the grid listeners are wired up once. Later
        // calls only hand the same list back to the adapter, so listeners are not registered
        // twice.
        if (shelfAdapter == null) {
            shelfAdapter = new BookShelfAdapter(activity, books, this);
            shelfGrid.setAdapter(shelfAdapter);
            shelfGrid.setOnChangeListener(this);
            shelfGrid.setLongClickCallBack(this);
            shelfGrid.setOnItemClickListener(this);
        } else {
            shelfAdapter.setBooks(books);
        }
        // An empty shelf swaps the grid for the error layout with a hint. INVISIBLE keeps the
        // grid's layout space. A non-empty shelf first asks the presenter to update books that are
        // still downloading.
        if (books == null || books.size() == 0) {
            errorLayout.setVisibility(View.VISIBLE);
            shelfGrid.setVisibility(View.INVISIBLE);
            errorLayout.setErrInfo("书架空空" + a(R.string.shopping_purchased_book_nobook_hint), "");
            errorLayout.setFindVisible(false);
        } else {
            presenter.updateDownloadingBooks();
            errorLayout.setVisibility(View.INVISIBLE);
            shelfGrid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击书架上的图书查看相关信息
     *
     * @param book
     */
    public void onBookClicked(Book book) {
        if (book == null) {
            ToastUtil.showToast(activity, R.drawable.tips_warning, R.string.book_shelf_book_null);
            Logger.debug(tag, "图书信息获取失败 请重试");
            return;
        }

        // Any non-empty book type other than "1" is rejected; an empty type counts as a normal
        // book.
        if (!UrlUtil.isEmpty(book.getBookType()) && !"1".equals(book.getBookType())) {
            ToastUtil.showToast(activity, R.drawable.tips_warning, R.string.book_shelf_click_taocan);
            Logger.debug(tag, "套餐不能进行相关操作");
            return;
        }

        // Compared as text, so the pre-sale value matches "1" whatever its stored form.
        if ("1".equals(String.valueOf(book.getPreSale()))) {
            ToastUtil.showToast(activity, R.drawable.tips_smile, R.string.book_oos_tip);
            Logger.debug(tag, "您好，此书为预售书籍,尚未发布哦, 相关动态请及时关注官网");
            return;
        }

        // 是否已购买
        boolean isBuy = false;

        if (book.getIsBuy() == 1) {
            isBuy = true;
        }

        // A bought book must carry download info; without it nothing can be opened or fetched.
        if (book.getDownloadInfo() == null && isBuy) {
            Toast.makeText(activity, "该图书下载地址获取失败, 请重新进入程序", Toast.LENGTH_LONG).show();
            Logger.debug(tag, "该图书下载地址获取失败, 请重新进入程序");
            return;
        }

        // Past the previous check, a null downloadInfo implies the book is not bought, so this
        // branch catches every unbought book. Example: isBuy 0 with downloadInfo present opens the
        // reader with isBuy false and never downloads.
        if (book.getDownloadInfo() == null || !isBuy) {
            EventLogger.onEvent(ModelApplication.getContext(), "SJ_SD_01");
            openReader(book.getBookId(), book.getBookName(), isBuy);
            return;
        }

        if (UrlUtil.isEmpty(book.getDownloadInfo().getDownloadUrl())) {
            Toast.makeText(activity, "该图书下载地址获取失败, 请重新进入程序尝试下载", Toast.LENGTH_LONG).show();
            Logger.debug(tag, "该图书下载地址获取失败, 请重新进入程序尝试下载");
            return;
        }
        // Status codes shared with updateBookDownloadState: 0 starts a download, 1 opens the
        // reader, 2 pauses, 4 resumes. Any other value does nothing.
        switch (book.getDownloadInfo().getStatus()) {
            case 0:
                Logger.debug("BookshelfActivity", "没有下载");
                handleDownloadAction(book, 0);
                break;
            case 1:
                Logger.debug("BookshelfActivity", "图书已经下载完成 点击进入阅读界面");
                openReader(book.getBookId(), book.getBookName(), isBuy);
                break;
            case 2:
                Logger.debug("BookshelfActivity", "下载中");
                presenter.pauseDownload(book.getBookId());
                ToastUtil.showToast(activity, R.drawable.tips_warning, R.string.bookshelf_pause);
                break;
            case 4:
                Logger.debug("BookshelfActivity", "继续下载");
                handleDownloadAction(book, 4);
                break;
            default:
                break;
        }
    }

    /**
     * action is the status code (0 or 4) that decides between start and resume. The id is captured
     * in a final local so the dialog's anonymous listener can use it after this method returns.
     */
    private void handleDownloadAction(Book book, final int action) {
        final String bookId = book.getBookId();
        // The confirmation dialog appears only off Wi-Fi and only when a file size is known; with
        // a null size the download starts at once even on mobile data. Confirming repeats the same
        // start-or-resume choice, and dismissing does nothing.
        if (!NetworkUtil.isWifi(k()) && book.getDownloadInfo().getFileSize() != null) {
            final NoWifiDownloadDialog dialog = NoWifiDownloadDialog.newInstance();
            dialog.setOnConfirmListener(new NoWifiDownloadDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    if (action == 0) {
                        Logger.debug("BookshelfActivity", "没有下载");
                        presenter.startDownload(bookId);
                    } else if (action == 4) {
                        Logger.debug("BookshelfActivity", "继续下载");
                        presenter.resumeDownload(bookId);
                    }
                }
            });
            dialog.a(o(), "checkNoWfifDownDialog");
        } else {
            if (action == 0) {
                Logger.debug("BookshelfActivity", "没有下载");
                presenter.startDownload(book.getBookId());
            } else if (action == 4) {
                Logger.debug("BookshelfActivity", "继续下载");
                presenter.resumeDownload(book.getBookId());
            }
        }
    }

    /**
     * The user's answer comes back through onDeleteConfirm.
     */
    protected void showDeleteDialog() {
        DeleteBookDialog dialog = new DeleteBookDialog();
        dialog.setOnDeleteListener(this);
        dialog.a(o(), "deletBook");
    }

    private void registerDownloadReceiver() {
        // The receiver and filter are built once and reused if registration runs again.
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadReceiver();
            receiverFilter = new IntentFilter();
            // The only action listened for; onReceive reads its cmd, bookid, percent, size and
            // downloadSize extras.
            receiverFilter.addAction("com.obdera.frame.downloadUpdate");
        }

        try {
            // From Android 13 the receiver is registered as not exported, so broadcasts from other
            // apps do not reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(downloadReceiver,
                        receiverFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(downloadReceiver,
                        receiverFilter);
            }
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Sets the status on every book whose id matches, so duplicates all change. A null or empty id
     * or an empty shelf does nothing. An exception, such as a book without download info, is
     * printed and stops the loop, leaving earlier matches updated.
     */
    private void updateBookDownloadState(String bookId, int status) {
        try {
            if (!UrlUtil.isEmpty(bookId) && books != null && !books.isEmpty()) {
                for (Book book : books) {
                    if (bookId.equals(book.getBookId())) {
                        book.getDownloadInfo().setStatus(status);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores byte counts on every matching book so later redraws show the latest progress.
     */
    private void updateBookDownloadProgress(String bookId, int status, int downloadSize, int size) {
        try {
            if (!UrlUtil.isEmpty(bookId) && books != null && !books.isEmpty()) {
                for (Book book : books) {
                    if (bookId.equals(book.getBookId())) {
                        book.getDownloadInfo().setDownloadSize(downloadSize);
                        book.getDownloadInfo().setSize(size);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步下载中的书籍状态
     */
    private void syncDownloadingStates() {
        // Every book the presenter still lists as downloading is marked 4, so the next click
        // resumes it. Message 15 then redraws the grid.
        for (String bookId : presenter.getDownloadingBookIds()) {
            updateBookDownloadState(bookId, 4);
        }
        handler.sendEmptyMessage(15);
    }

    /**
     * 跳转到阅读页面
     */
    public void openReader(String bookId, String bookName, boolean isBuy) {
        // The reader gets the id, name and bought flag as extras; the read time is stored after
        // the launch request.
        Intent intent = new Intent(activity, ReadActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("isBuy", isBuy);
        intent.putExtra("bookName", bookName);
        a(intent);
        downloadManager.updateReadTime(bookId);
    }

    @Override
    public void y() {
        super.y();
        Logger.debug(tag, "onDestroy");
        // Unregisters only when a receiver was built. Clearing every pending message stops queued
        // redraws from touching views after this point.
        if (downloadReceiver != null && activity != null) {
            activity.unregisterReceiver(downloadReceiver);
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 处理书架消息
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 15:
                    // Finishes the pull animation only for reloads the user started by pulling,
                    // then clears the flag for the next one.
                    if (refreshing) {
                        pullRefreshLayout.refreshFinish(0);
                    }

                    refreshing = false;
                    refreshShelfView();
                    a();
                    break;

                case 30:
                    presenter.refreshShelf();
                    break;

                case 12:
                    a();
                    // Forces normal mode and updates the header, whatever mode was active.
                    editMode = 0;
                    updateEditModeViews();
                    break;
                case 1:
                    ToastUtil.showToast(activity, R.drawable.tips_warning, R.string.please_online_fault);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void showErratumDialog(Book book) {
        // Without a connection only an offline toast is shown. The result returns through
        // onErratumResult.
        if (NetworkUtil.isNetConnected(k())) {
            // This local list shadows the field and holds just the one book the dialog needs.
            ArrayList<Book> books = new ArrayList<Book>();
            books.add(book);
            ErratumDialog dialog = ErratumDialog.newInstance(books);
            dialog.setOnErratumListener(this);
            dialog.a(o(), "Errum");
        } else {
            ToastUtil.showToast(activity, R.drawable.tips_error, R.string.please_online);
        }
    }


    @Override
    public void onRefresh() {
        // 下拉监听
        refreshing = true;
        // When logged in, a full refresh runs and the pending-update flag is cleared; otherwise
        // only the book list is requested. refreshing stays true until message 15 arrives.
        if (PageExtra.isLogin()) {
            presenter.refreshAll();
            PageExtra.setNeedUpdate(false);
        } else {
            presenter.requestBooks();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_tv:
                // Delete asks for confirmation only when at least one book is selected.
                if (selectedBooks.size() > 0) {
                    showDeleteDialog();
                }
                break;
            case R.id.head_right_tv:
                // In normal mode the right button opens the popup menu, created once, for a
                // logged-in user, or sends others to login with isBackSetResult set.
                if (editMode == 0) {   // 普通编辑模式
                    if (PageExtra.isLogin()) {
                        if (popupMenu == null) {
                            popupMenu = new BookShelfPopupMenu();
                            popupMenu.setOnMenuClickListener(this);
                        }
                        popupMenu.showAt(n());
                    } else {
                        Intent intent = new Intent(l(), LoginActivity.class);
                        intent.putExtra("isBackSetResult", true);
                        a(intent);
                    }
                } else if (editMode == 1) {  // 删除模式
                    // In selection mode the same button acts as Cancel or Done. It clears the
                    // flags and the selection, then saves the current order.
                    editMode = 0;
                    for (Book book : selectedBooks) {
                        book.selected = false;
                    }
                    selectedBooks.clear();
                    // Drags reorder books in place through onChange; this call is where that order
                    // is saved.
                    presenter.saveBookOrder(books);
                    updateEditModeViews();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onReload() {
        presenter.requestBooks();
    }

    @Override
    public void onChange(int fromPosition, int toPosition) {
        rightButton.setText("完成");
        Book book = books.get(fromPosition);
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(books, i, i + 1);
            }
        } else if (fromPosition > toPosition) {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(books, i, i - 1);
            }
        }
        books.set(toPosition, book);
        shelfAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDragEnd() {
        // Makes visible any grid child left hidden or gone when a drag ends.
        int count = shelfGrid.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View view = shelfGrid.getChildAt(i);
                if (view != null && view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onLongClickItem() {
        // Enters selection mode only from normal mode and turns on grid drag mode. The adapter's
        // mode is updated on the next item click.
        if (editMode == 0) {
            editMode = 1;
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText("删除");
            leftButton.setEnabled(!selectedBooks.isEmpty());
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText("取消");
            shelfGrid.setMode(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Uses the grid position directly as an index into books, so the adapter must show books
        // in the same order.
        Book book = books.get(position);

        if (editMode == 0) {
            onBookClicked(book);
        } else {
            // Toggles the book's flag and its membership in selectedBooks together, then refreshes
            // the adapter and the delete button state.
            if (book.selected) {
                book.selected = false;
                selectedBooks.remove(book);
            } else {
                book.selected = true;
                selectedBooks.add(book);
            }
            shelfAdapter.setEditMode(editMode);
            leftButton.setEnabled(!selectedBooks.isEmpty());
        }
    }

    @Override
    public void onBooksSelected(List<Book> selectedBooks) {
        // Books picked in the popup menu go to BookOperationBuilder, with this fragment as its
        // listener.
        BookOperationBuilder.create().setBooks(selectedBooks).setListener(this).execute();
    }

    @Override
    public void onDeleteConfirm(boolean confirm) {
        // On confirm the presenter receives the selection list object itself. On cancel the flags
        // and list are cleared and normal mode returns without saving the order.
        if (confirm) {
            this.a("请稍候...");
            presenter.deleteBooks(selectedBooks);
        } else {
            editMode = 0;
            for (Book book : selectedBooks) {
                book.selected = false;
            }
            selectedBooks.clear();
            updateEditModeViews();
        }
    }

    @Override
    public void onErratumResult(Message message) {
        // -1 means offline, 1 means the erratum failed, and 2 means success, which reloads the
        // book list.
        switch (message.what) {
            case -1:
                ToastHelper.show(activity, R.string.please_online);
                break;
            case 1:
                ToastHelper.show(activity, R.string.book_shelf_erratum_error);
                break;
            case 2:
                ToastHelper.show(activity, R.string.book_shelf_erratum_success);
                presenter.requestBooks();
                break;
            default:
                break;
        }
    }


    /**
     * An inner class, so it reads and changes the fragment's books, adapter and presenter
     * directly.
     */
    public class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast without cmd defaults to -1 and is handled as a failed download.
            int flag = intent.getIntExtra("cmd", -1);
            String bookId = intent.getStringExtra("bookid");
            int percent = intent.getIntExtra("percent", 0);
            int size = intent.getIntExtra("size", 0);
            int downloadSize = intent.getIntExtra("downloadSize", 0);
            switch (flag) {
                case -1:
                    Logger.info(tag, "DownloadBroadcastCMDConstants::下载失败");
                    try {
                        presenter.handleDownloadFailed("", DownloadQueue.getInstance());
                        // When nothing was downloaded the book goes back to 0 and its stored state
                        // is cleared. Otherwise it becomes 4, so the next click resumes it.
                        if (downloadSize == 0) {
                            updateBookDownloadState(bookId, 0);
                            downloadManager.clearDownloadState(bookId);
                        } else {
                            updateBookDownloadState(bookId, 4);
                        }
                        presenter.removeDownloadTask(bookId);
                        handler.sendEmptyMessage(15);
                        ToastUtil.showToast(context, R.drawable.tips_error, R.string.service_error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 0:
                    // Marks all downloading books as paused, then tells the presenter.
                    syncDownloadingStates();
                    presenter.onAllDownloadsPaused();
                    break;

                case 5:
                    if (books != null && books.size() != 0) {
                        Logger.info(this.getClass().getSimpleName(), "下载进度：：" + percent);

                        // When the first book is the one in progress and the grid is scrolled to
                        // the top, its child view at index 0 is updated directly. Every other book
                        // goes through the adapter. The byte counts are stored either way.
                        if (books.get(0).getBookId().equals(bookId) && shelfGrid.getFirstVisiblePosition() == 0) {
                            View headerView = shelfGrid.getChildAt(0);
                            if (headerView != null && headerView instanceof FrameLayout) {
                                View progressLayout = headerView.findViewById(R.id.rl_download);
                                if(progressLayout instanceof ProgressGroup){
                                    ((ProgressGroup)progressLayout).setProgress(percent);
                                    ((TextView)headerView.findViewById(R.id.tv_percent)).setText(percent+"%");
                                }
                            }
                        } else {
                            shelfAdapter.updateProgress(bookId, percent);
                        }
                        updateBookDownloadProgress(bookId, 2, downloadSize, size);
                    }
                    break;
                case 6:
                    Logger.info("BookshelfActivity", "DownloadBroadcastCMDConstants::解压中");
                    break;
                case 7:
                    Logger.info("BookshelfActivity", "DownloadBroadcastCMDConstants::文件解压失败");
                    // A failed unzip resets the book to 0, deletes its files and stored state, and
                    // drops its task, so the next click starts a fresh download.
                    updateBookDownloadState(bookId, 0);
                    presenter.deleteBookFiles(bookId);
                    downloadManager.clearDownloadState(bookId);
                    presenter.removeDownloadTask(bookId);
                    handler.sendEmptyMessage(15);
                    break;
                case 8:
                    Logger.info("BookshelfActivity", "DownloadBroadcastCMDConstants::下载完成");
                    // Completion drops the task, records the finish time and sets status 1, so the
                    // next click opens the reader.
                    presenter.removeDownloadTask(bookId);
                    downloadManager.setDownloadFinished(bookId, DateUtil.getCurrentTime());
                    updateBookDownloadState(bookId, 1);
                    handler.sendEmptyMessage(15);
                    break;
                default:
                    break;
            }
        }
    }


}
