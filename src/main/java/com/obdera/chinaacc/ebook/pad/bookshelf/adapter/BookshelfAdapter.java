/*
 * Lays a flat list of books out as a shelf, four books to each adapter row, with one settings tile
 * after the last book. getCount always reports one extra row, so the last row holds the remaining
 * books followed by that tile. bookView draws one slot: the cover loaded through ImageLoader, the
 * trial mark, and the download or unzip overlay picked by the book's DownLoadBook state.
 * settingView draws the tile. progressBars and textViews map each book id to the views now showing
 * it, so setCruProgress can push live progress without a rebind. In edit mode (removeFlag) slots
 * show checkboxes that fill listCheck, and taps are passed on to BookshelfActivity through a cast
 * of context.
 */
package com.obdera.chinaacc.ebook.pad.bookshelf.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.bookshelf.activity.BookshelfActivity;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.Book;
import com.obdera.chinaacc.ebook.pad.shopping.entity.DownLoadBook;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 书架adapter
 */
public class BookshelfAdapter extends BaseAdapter {

    /**
     * Books per adapter row; getCount, the index math in getView and the last-row test all depend
     * on it. getView binds exactly four slot view sets, so this value must stay in step with those
     * slots.
     */
    private final int COLUMN_COUNT = 4;// 每行显示的书本数
    private Context context;
    private List<Book> bookLists;
    private LayoutInflater inflater;
    /**
     * Book id to the ProgressBar now bound to that book. bookView fills it, setCruProgress reads
     * it, and notifyDataSetChanged(List) empties it.
     */
    private HashMap<String, ProgressBar> progressBars = new HashMap<String, ProgressBar>();
    /**
     * Book id to the percentage TextView now bound to that book; kept in step with progressBars by
     * bookView.
     */
    private HashMap<String, TextView> textViews = new HashMap<String, TextView>();
    /**
     * Filled and emptied by the checkbox listeners. Matched by book id through indexOf, and
     * cleared each time a book is bound outside edit mode.
     */
    public List<Book> listCheck; // books selected for deletion
    /**
     * Read while binding and again, live, inside the click listeners.
     */
    public boolean removeFlag = false; // edit mode, shows the selection checkboxes
    /**
     * Only read and written through its accessors in this class.
     */
    public int allFlag = 0;

    public int getAllFlag() {
        return allFlag;
    }

    public void setAllFlag(int allFlag) {
        this.allFlag = allFlag;
    }

    /**
     * Last non-empty id passed to setCruProgress.
     */
    private String bookid;

    /**
     * Returns the same list the adapter keeps changing, so callers see later checkbox changes.
     */
    public List<Book> getListCheck() {
        return listCheck;
    }

    /**
     * The adapter then adds to and clears the list that is passed in.
     */
    public void setListCheck(List<Book> listCheck) {
        this.listCheck = listCheck;
    }

    public boolean isRemoveFlag() {
        return removeFlag;
    }

    /**
     * Visible slots only change on their next getView, so a refresh must follow for the shelf to
     * switch modes.
     */
    public void setRemoveFlag(boolean remove_flag) {
        this.removeFlag = remove_flag;
    }

    /**
     * Keeps the caller's list by reference; a later notifyDataSetChanged(List) swaps it out.
     */
    public BookshelfAdapter(Context context, List<Book> bookLists) {
        this.context = context;
        this.bookLists = bookLists;
        inflater = LayoutInflater.from(this.context);

        // Creates or empties listCheck before any row can be bound.
        initListDelete();

        // Stub and failure images both show the default cover. Covers are cached in memory and on
        // disk. resetViewBeforeLoading blanks a recycled ImageView so it does not show the
        // previous book's cover while the new one loads.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.bookshelf_defule)
                // 加载图片时的图片
                .showImageOnFail(R.drawable.bookshelf_defule)
                // 加载失败图片
                .cacheInMemory().cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading()
                .build();
        // One listener instance serves every slot; its shown-URI record is static anyway.
        animateFirstListener = new AnimateFirstDisplayListener();
    }

    private ImageLoadingListener animateFirstListener;
    DisplayImageOptions options;

    @Override
    public int getCount() {
        // Rows = size / 4 + 1, always one more than the full rows. For example, 7 books give 2
        // rows (4, then 3 plus the tile). 8 books give 3 rows, the last holding only the tile. 0
        // books give 1 row with just the tile.
        if (bookLists != null) {
            return bookLists.size() / COLUMN_COUNT + 1;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Uses position as a flat index into bookLists.
        return bookLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder item;
        // Inflates a new row and caches its slot views in a ViewHolder. Recycled rows reuse the
        // holder from the tag, so every visibility below must be set again on each bind.
        if (convertView == null) {
            // Inflated with a null parent, so the row is not attached here.
            convertView = inflater.inflate(R.layout.activity_bookshelf_item,
                    null);
            item = new ViewHolder();
            item.layout1 = (FrameLayout) convertView.findViewById(R.id.layout1);
            item.layout2 = (FrameLayout) convertView.findViewById(R.id.layout2);
            item.layout3 = (FrameLayout) convertView.findViewById(R.id.layout3);
            item.layout4 = (FrameLayout) convertView.findViewById(R.id.layout4);
            item.button1 = (ImageView) convertView.findViewById(R.id.book_1);
            item.button2 = (ImageView) convertView.findViewById(R.id.book_2);
            item.button3 = (ImageView) convertView.findViewById(R.id.book_3);
            item.button4 = (ImageView) convertView.findViewById(R.id.book_4);
            item.textTry1 = (ImageView) convertView.findViewById(R.id.book_try1);
            item.textTry2 = (ImageView) convertView.findViewById(R.id.book_try2);
            item.textTry3 = (ImageView) convertView.findViewById(R.id.book_try3);
            item.textTry4 = (ImageView) convertView.findViewById(R.id.book_try4);
            item.progress1 = (ProgressBar) convertView
                    .findViewById(R.id.book_pro_1);
            item.progress2 = (ProgressBar) convertView
                    .findViewById(R.id.book_pro_2);
            item.progress3 = (ProgressBar) convertView
                    .findViewById(R.id.book_pro_3);
            item.progress4 = (ProgressBar) convertView
                    .findViewById(R.id.book_pro_4);
            item.setting1 = (ImageView) convertView
                    .findViewById(R.id.book_setting_1);
            item.setting2 = (ImageView) convertView
                    .findViewById(R.id.book_setting_2);
            item.setting3 = (ImageView) convertView
                    .findViewById(R.id.book_setting_3);
            item.setting4 = (ImageView) convertView
                    .findViewById(R.id.book_setting_4);
            item.book_download_bg1 = (ImageView) convertView
                    .findViewById(R.id.book_download_bg_1);
            item.book_download_bg2 = (ImageView) convertView
                    .findViewById(R.id.book_download_bg_2);
            item.book_download_bg3 = (ImageView) convertView
                    .findViewById(R.id.book_download_bg_3);
            item.book_download_bg4 = (ImageView) convertView
                    .findViewById(R.id.book_download_bg_4);
            item.radioBtn1 = (CheckBox) convertView
                    .findViewById(R.id.book_checkBox1);
            item.radioBtn2 = (CheckBox) convertView
                    .findViewById(R.id.book_checkBox2);
            item.radioBtn3 = (CheckBox) convertView
                    .findViewById(R.id.book_checkBox3);
            item.radioBtn4 = (CheckBox) convertView
                    .findViewById(R.id.book_checkBox4);
            // 获取控件
            // 下载
            item.download_relayout_1 = (RelativeLayout) convertView
                    .findViewById(R.id.download_relayout_1);
            item.download_textpro_1 = (TextView) convertView
                    .findViewById(R.id.download_textpro_1);
            item.download_textdef_1 = (TextView) convertView
                    .findViewById(R.id.download_textdef_1);
            item.download_linlay_1 = (LinearLayout) convertView
                    .findViewById(R.id.download_linlay_1);

            item.download_relayout_2 = (RelativeLayout) convertView
                    .findViewById(R.id.download_relayout_2);
            item.download_textpro_2 = (TextView) convertView
                    .findViewById(R.id.download_textpro_2);
            item.download_textdef_2 = (TextView) convertView
                    .findViewById(R.id.download_textdef_2);
            item.download_linlay_2 = (LinearLayout) convertView
                    .findViewById(R.id.download_linlay_2);

            item.download_relayout_3 = (RelativeLayout) convertView
                    .findViewById(R.id.download_relayout_3);
            item.download_textpro_3 = (TextView) convertView
                    .findViewById(R.id.download_textpro_3);
            item.download_textdef_3 = (TextView) convertView
                    .findViewById(R.id.download_textdef_3);
            item.download_linlay_3 = (LinearLayout) convertView
                    .findViewById(R.id.download_linlay_3);

            item.download_relayout_4 = (RelativeLayout) convertView
                    .findViewById(R.id.download_relayout_4);
            item.download_textpro_4 = (TextView) convertView
                    .findViewById(R.id.download_textpro_4);
            item.download_textdef_4 = (TextView) convertView
                    .findViewById(R.id.download_textdef_4);
            item.download_linlay_4 = (LinearLayout) convertView
                    .findViewById(R.id.download_linlay_4);

            item.textview_1 = (TextView) convertView
                    .findViewById(R.id.textview_1);
            item.textview_2 = (TextView) convertView
                    .findViewById(R.id.textview_2);
            item.textview_3 = (TextView) convertView
                    .findViewById(R.id.textview_3);
            item.textview_4 = (TextView) convertView
                    .findViewById(R.id.textview_4);
            // Stores the holder so the else branch can fetch it when the row is recycled.
            convertView.setTag(item);
        } else {
            item = (ViewHolder) convertView.getTag();
        }
        // Tags each cover with its name label. AnimateFirstDisplayListener reads this tag to hide
        // the label once the cover has loaded.
        item.button1.setTag(item.textview_1);
        item.button2.setTag(item.textview_2);
        item.button3.setTag(item.textview_3);
        item.button4.setTag(item.textview_4);

        Book book1 = null;
        Book book2 = null;
        Book book3 = null;
        Book book4 = null;

        // 一次获取数据源4个值
        int p1 = position * COLUMN_COUNT + 0;
        // Flat indexes for the four slots; for example, row 2 covers books 8 to 11.
        int p2 = position * COLUMN_COUNT + 1;
        int p3 = position * COLUMN_COUNT + 2;
        int p4 = position * COLUMN_COUNT + 3;
        // Indexes past the end leave the slot's book null, which is how a short last row is found.
        if (p1 < bookLists.size()) {
            book1 = bookLists.get(position * COLUMN_COUNT + 0);
        }
        if (p2 < bookLists.size()) {
            book2 = bookLists.get(position * COLUMN_COUNT + 1);
        }
        if (p3 < bookLists.size()) {
            book3 = bookLists.get(position * COLUMN_COUNT + 2);
        }
        if (p4 < bookLists.size()) {
            book4 = bookLists.get(position * COLUMN_COUNT + 3);
        }

        /** 最后一行的显示与否 */
        if (position == bookLists.size() / COLUMN_COUNT) {
            // 当书本数刚好铺满整行时，最后一行只在第一格显示设置图
            if (bookLists.size() % COLUMN_COUNT == 0) {
                // Reached only on the last row when the count is a multiple of four (for example,
                // row 2 with 8 books). Slot 1 becomes the settings tile, hidden in edit mode, and
                // the three other slots are blanked.
                if (removeFlag) {
                    item.layout1.setVisibility(View.INVISIBLE);
                    item.setting1.setVisibility(View.INVISIBLE);
                } else {
                    item.layout1.setVisibility(View.VISIBLE);
                    item.setting1.setVisibility(View.VISIBLE);
                }
                // 其他的都隐藏
                item.radioBtn1.setVisibility(View.INVISIBLE);
                item.radioBtn2.setVisibility(View.INVISIBLE);
                item.radioBtn3.setVisibility(View.INVISIBLE);
                item.radioBtn4.setVisibility(View.INVISIBLE);
                item.textTry1.setVisibility(View.INVISIBLE);
                item.textTry2.setVisibility(View.INVISIBLE);
                item.textTry3.setVisibility(View.INVISIBLE);
                item.textTry4.setVisibility(View.INVISIBLE);
                item.book_download_bg1.setVisibility(View.INVISIBLE);
                item.book_download_bg2.setVisibility(View.INVISIBLE);
                item.book_download_bg3.setVisibility(View.INVISIBLE);
                item.book_download_bg4.setVisibility(View.INVISIBLE);
                item.progress1.setVisibility(View.INVISIBLE);
                item.progress2.setVisibility(View.INVISIBLE);
                item.progress3.setVisibility(View.INVISIBLE);
                item.progress4.setVisibility(View.INVISIBLE);
                // No book lives in this row, so all four covers are hidden.
                item.button1.setVisibility(View.INVISIBLE);
                item.button2.setVisibility(View.INVISIBLE);
                item.button3.setVisibility(View.INVISIBLE);
                item.button4.setVisibility(View.INVISIBLE);
                // Slot 1 keeps a click but loses its long press; slots 2 to 4 lose their clicks.
                item.button1.setLongClickable(false);
                item.button1.setClickable(true);
                item.button2.setClickable(false);
                item.button3.setClickable(false);
                item.button4.setClickable(false);
                item.layout2.setVisibility(View.INVISIBLE);
                item.layout3.setVisibility(View.INVISIBLE);
                item.layout4.setVisibility(View.INVISIBLE);
                item.setting2.setVisibility(View.INVISIBLE);
                item.setting3.setVisibility(View.INVISIBLE);
                item.setting4.setVisibility(View.INVISIBLE);
                // Download overlays and name labels are GONE rather than INVISIBLE, so they take
                // no space in the empty row.
                item.download_relayout_1.setVisibility(View.GONE);
                item.download_relayout_2.setVisibility(View.GONE);
                item.download_relayout_3.setVisibility(View.GONE);
                item.download_relayout_4.setVisibility(View.GONE);
                item.textview_1.setVisibility(View.GONE);
                item.textview_2.setVisibility(View.GONE);
                item.textview_3.setVisibility(View.GONE);
                item.textview_4.setVisibility(View.GONE);

                // The tile's tap is passed to BookshelfActivity.settingClick.
                item.setting1.setImageResource(R.drawable.bookshelf_setting_btn_selector);
                setingClickable(item.setting1);
            } else {
                // 判断数据源是否存在
                if (null != book1) {
                    // 设置第一本封面
                    bookView(book1, item.button1, item.textTry1,
                            item.setting1, item.progress1,
                            item.book_download_bg1, item.radioBtn1,
                            item.download_relayout_1, item.download_textpro_1,
                            item.download_textdef_1, item.download_linlay_1,
                            item.layout1);
                    // 第二本
                    if (null != book2) {
                        // Each slot is bound only when the slot before it held a book. The first
                        // empty slot gets the settings tile, and any slots after it are set GONE.
                        // For example, 6 books on row 1 put books 4 and 5 in slots 1 and 2, the
                        // tile in slot 3, and leave slot 4 gone.
                        bookView(book2, item.button2, item.textTry2,
                                item.setting2, item.progress2,
                                item.book_download_bg2, item.radioBtn2,
                                item.download_relayout_2, item.download_textpro_2,
                                item.download_textdef_2, item.download_linlay_2,
                                item.layout2);
                        // 第三本
                        if (null != book3) {
                            bookView(book3, item.button3, item.textTry3,
                                    item.setting3, item.progress3,
                                    item.book_download_bg3, item.radioBtn3,
                                    item.download_relayout_3,
                                    item.download_textpro_3,
                                    item.download_textdef_3,
                                    item.download_linlay_3, item.layout3);
                            // 第四本
                            if (null != book4) {
                                bookView(book4, item.button4, item.textTry4,
                                        item.setting4, item.progress4,
                                        item.book_download_bg4, item.radioBtn4,
                                        item.download_relayout_4,
                                        item.download_textpro_4,
                                        item.download_textdef_4,
                                        item.download_linlay_4, item.layout4);
                            } else {
                                // Three books in this row, so the tile takes slot 4.
                                settingView(item.button4, item.textTry4,
                                        item.setting4, item.progress4,
                                        item.book_download_bg4, item.radioBtn4,
                                        item.layout4, item.download_relayout_4);
                            }
                        } else {
                            settingView(item.button3, item.textTry3,
                                    item.setting3, item.progress3,
                                    item.book_download_bg3, item.radioBtn3,
                                    item.layout3, item.download_relayout_3);
                            // Slots after the tile are removed along with their checkboxes.
                            item.layout4.setVisibility(View.GONE);
                            item.radioBtn4.setVisibility(View.GONE);
                        }
                    } else {
                        // One book in this row, so the tile goes in slot 2 and slots 3 and 4 are
                        // removed.
                        settingView(item.button2, item.textTry2,
                                item.setting2, item.progress2,
                                item.book_download_bg2, item.radioBtn2,
                                item.layout2, item.download_relayout_2);
                        item.layout3.setVisibility(View.GONE);
                        item.radioBtn3.setVisibility(View.GONE);
                        item.layout4.setVisibility(View.GONE);
                        item.radioBtn4.setVisibility(View.GONE);
                    }
                } else {
                    // 设置图
                    settingView(item.button1, item.textTry1, item.setting1,
                            item.progress1, item.book_download_bg1,
                            item.radioBtn1, item.layout1,
                            item.download_relayout_1);
                }
            }
        } else {
            // Rows before the last one. Here each slot's name label is set before the slot is
            // bound.
            if (null != book1) {
                item.textview_1.setText(book1.getBookName());
                bookView(book1, item.button1, item.textTry1, item.setting1,
                        item.progress1, item.book_download_bg1, item.radioBtn1,
                        item.download_relayout_1, item.download_textpro_1,
                        item.download_textdef_1, item.download_linlay_1,
                        item.layout1);
            } else {
                item.button1.setVisibility(View.INVISIBLE);
            }
            if (null != book2) {
                item.textview_2.setText(book2.getBookName());
                bookView(book2, item.button2, item.textTry2, item.setting2,
                        item.progress2, item.book_download_bg2, item.radioBtn2,
                        item.download_relayout_2, item.download_textpro_2,
                        item.download_textdef_2, item.download_linlay_2,
                        item.layout2);
            } else {
                item.button2.setVisibility(View.INVISIBLE);
            }
            if (null != book3) {
                item.textview_3.setText(book3.getBookName());
                bookView(book3, item.button3, item.textTry3, item.setting3,
                        item.progress3, item.book_download_bg3, item.radioBtn3,
                        item.download_relayout_3, item.download_textpro_3,
                        item.download_textdef_3, item.download_linlay_3,
                        item.layout3);
            } else {
                item.button3.setVisibility(View.INVISIBLE);
            }
            if (null != book4) {
                item.textview_4.setText(book4.getBookName());
                bookView(book4, item.button4, item.textTry4, item.setting4,
                        item.progress4, item.book_download_bg4, item.radioBtn4,
                        item.download_relayout_4, item.download_textpro_4,
                        item.download_textdef_4, item.download_linlay_4,
                        item.layout4);
            } else {
                item.button4.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Swaps in a new list and drops every id-to-view mapping, because the old slots may now show
     * other books. Rows drawn after the refresh register their views again in bookView.
     */
    public void notifyDataSetChanged(List<Book> data) {
        bookLists = data;
        progressBars.clear();
        textViews.clear();
        super.notifyDataSetChanged();
    }

    /**
     * Pushes a progress value to the views now mapped to this id. If the book's slot is not bound,
     * only a log line is written, and the slot shows the current state when bookView next draws it
     * from the book's DownLoadBook.
     */
    public void setCruProgress(String book_id, final int progress) {
        // Empty ids are not remembered, but the lookups below still run with them.
        if (!StringUtil.isEmpty(book_id)) {
            bookid = book_id;
        }
        final ProgressBar progressBar = progressBars.get(book_id);
        if (progressBar != null) {
            progressBar.setProgress(progress);
        } else {
            Logger.i("BookshelfAdapter", "progressBar is null");
        }

        final TextView textView = textViews.get(book_id);
        if (textView != null) {
            // The text change is posted to the view's message queue, so it runs on the UI thread
            // whatever thread calls this method.
            textView.post(new Runnable() {
                @Override
                public void run() {
                    textView.setText(progress + "%");
                }
            });
        } else {
            Logger.i("BookshelfAdapter", "textView is null");
        }
    }

    /**
     * 设置书本展示与显示状态
     */
    public void bookView(final Book book, final ImageView button,
                         ImageView textTry, final ImageView setting,
                         final ProgressBar progress,
                         final ImageView book_download_bg,
                         final CheckBox checkBtn,
                         final RelativeLayout download_relayout,
                         final TextView download_textpro,
                         final TextView download_textdef,
                         final LinearLayout download_linlay,
                         final FrameLayout layout) {
        // Keeps one view per book id in each map. If the id already has a bar, that bar's tag is
        // cleared, and both the id and the id this recycled bar was last tagged with are removed.
        // Then this slot's bar is tagged with the id and mapped. The text view below follows the
        // same steps.
        String book_Id = book.getBookId();
        if (StringUtil.isNotNull(book_Id)) {
            ProgressBar progressBar = progressBars.get(book_Id);
            if (progressBar != null) {
                progressBar.setTag("");
                progressBars.remove(progress.getTag());
                progressBars.remove(book_Id);
            }
            // The tag records which book this recycled bar belongs to, for the next rebind.
            progress.setTag(book_Id);
            progressBars.put(book_Id, progress);

            TextView textView = textViews.get(book_Id);
            if (textView != null) {
                textView.setTag("");
                textViews.remove(download_textpro.getTag());
                textViews.remove(book_Id);
            }
            download_textpro.setTag(book_Id);
            textViews.put(book_Id, download_textpro);
        }

        // 判断bookUrl是否为空
        if (StringUtil.isNotNull(book.getBookUrl())) {
            // Starts an asynchronous cover load into this slot, using the shared options and the
            // fade-in listener.
            ImageLoader.getInstance().displayImage(book.getBookUrl(), button,
                    options, animateFirstListener);

            // Resets the slot to its base look before the purchase, download and edit-mode checks
            // below change it.
            button.setVisibility(View.VISIBLE);
            textTry.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.INVISIBLE);
            setting.setVisibility(View.INVISIBLE);
            layout.setVisibility(View.VISIBLE);
            download_textpro.setVisibility(View.GONE);
            download_relayout.setVisibility(View.GONE);
            download_textdef.setVisibility(View.GONE);
            download_linlay.setVisibility(View.GONE);

            // An isBuy value of 0 shows the trial mark on the cover.
            if (book.getIsBuy() == 0) {
                textTry.setVisibility(View.VISIBLE);
            } else {
                textTry.setVisibility(View.INVISIBLE);
            }

            if (book.getDownLoadBook() != null) {
                // The load state picks the overlay. State 1 hides every progress view. State 2
                // shows the bar and the percentage text. State 0 shows only the download_textdef
                // text over the background. State 4 shows the bar and the download_linlay layout.
                // Any other value keeps the reset made above.
                switch (book.getDownLoadBook().getLoadState()) {
                    case 1:
                        // 不显示进度条
                        book_download_bg.setVisibility(View.GONE);
                        progress.setVisibility(View.GONE);
                        download_relayout.setVisibility(View.GONE);
                        download_textdef.setVisibility(View.GONE);
                        download_linlay.setVisibility(View.GONE);
                        download_textpro.setVisibility(View.GONE);
                        break;
                    case 2:
                        progress.setVisibility(View.VISIBLE);
                        // 显示一个总进度条 和 进度百分比，
                        download_textpro.setVisibility(View.VISIBLE);

                        download_relayout.setVisibility(View.VISIBLE);
                        download_textdef.setVisibility(View.GONE);
                        download_linlay.setVisibility(View.GONE);
                        book_download_bg.setVisibility(View.VISIBLE);
                        // calLoadProgress scales download progress into 0 to 90. The text and the
                        // bar get the same value.
                        download_textpro.setText(calLoadProgress(book.getDownLoadBook()) + "%");
                        progress.setProgress(calLoadProgress(book.getDownLoadBook()));

                        break;
                    case 0:
                        progress.setVisibility(View.GONE);
                        book_download_bg.setVisibility(View.VISIBLE);
                        download_relayout.setVisibility(View.VISIBLE);
                        download_textdef.setVisibility(View.VISIBLE);
                        download_linlay.setVisibility(View.GONE);
                        download_textpro.setVisibility(View.GONE);
                        break;
                    case 4:
                        // 设置解压界面 -- 正在解压
                        progress.setVisibility(View.VISIBLE);
                        download_textpro.setVisibility(View.GONE);
                        download_relayout.setVisibility(View.VISIBLE);
                        download_textdef.setVisibility(View.GONE);
                        download_linlay.setVisibility(View.VISIBLE);
                        book_download_bg.setVisibility(View.VISIBLE);
                        // Unzip bar value: a partial download is shown as its plain percentage,
                        // and a finished download as 90. For example, 50 of 200 gives 25, and 200
                        // of 200 gives 90. A zero file size, or a downloaded size larger than the
                        // file, leaves 0.
                        int progres = 0;
                        if (book.getDownLoadBook().getFileSize() != 0) {
                            if (book.getDownLoadBook().getDownLoadSize() < book.getDownLoadBook().getFileSize()) {
                                // The 100L makes the multiplication long, so large byte counts do
                                // not overflow int before the divide.
                                progres = (int) ((book.getDownLoadBook().getDownLoadSize() * 100L) / book.getDownLoadBook().getFileSize());
                            }
                            if (book.getDownLoadBook().getDownLoadSize() == book.getDownLoadBook().getFileSize()) {
                                progres = 90;
                            }
                        }
                        progress.setProgress(progres);

                        break;
                    default:
                        break;
                }


            } else {
                // No download record, so all four progress views are hidden.
                book_download_bg.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                // 因为都处于非下载状态，所以要先把3个进度布局全部隐藏
                download_relayout.setVisibility(View.GONE);
                download_textdef.setVisibility(View.GONE);
                download_linlay.setVisibility(View.GONE);
                download_textpro.setVisibility(View.GONE);
            }

            // Edit mode: the checkbox carries the book in its tag, and its checked state is
            // rebuilt from listCheck by id. The background shows while a book is unchecked and
            // hides once it is checked.
            if (removeFlag) {
                // 出现编辑
                book_download_bg.setVisibility(View.VISIBLE);
                // 多选勾显示
                checkBtn.setVisibility(View.VISIBLE);
                // 设置不能长按
                button.setLongClickable(false);
                // 设置标记数据
                checkBtn.setTag(book);
                // 获取是否已勾选中
                if (!indexOf(book.getBookId())) {
                    // The tag was set to this book before setChecked runs. On a recycled checkbox
                    // the earlier listener may fire here, reads the book from the tag, and so adds
                    // or removes this same book, which already matches listCheck.
                    checkBtn.setChecked(false);
                    book_download_bg.setVisibility(View.VISIBLE);
                } else {
                    checkBtn.setChecked(true);
                    book_download_bg.setVisibility(View.GONE);
                }
                // 设置多选的点击事件
                bookRadioBtnClickable(checkBtn, book_download_bg);
            } else {
                // Each bind outside edit mode empties listCheck, so a selection never outlives
                // edit mode.
                checkBtn.setVisibility(View.GONE);
                setClearShowPosition();
                // 设置是否能长按
                button.setLongClickable(true);
                // 设置长按
                bookLongClickable(button);
            }
            // The click listener is set in both modes; it checks removeFlag only when tapped.
            bookClickable(book, button, checkBtn);
        } else {
            // A book with no cover URL only has its cover hidden.
            button.setVisibility(View.INVISIBLE);
        }
    }

    public void settingView(final ImageView button, ImageView textTry,
                            final ImageView setting, final ProgressBar progress,
                            ImageView book_download_bg, final CheckBox checkBtn,
                            final FrameLayout layout,
                            final RelativeLayout rayout) {
        // Draws the settings tile. In edit mode the whole slot is GONE. Otherwise only the setting
        // icon shows, and the cover stays INVISIBLE so the slot keeps its size.
        if (removeFlag) {
            checkBtn.setVisibility(View.GONE);
            rayout.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            textTry.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
            setting.setVisibility(View.GONE);
            book_download_bg.setVisibility(View.GONE);
        } else {
            // 设置不能长按
            button.setLongClickable(false);
            button.setClickable(true);
            rayout.setVisibility(View.GONE);
            button.setVisibility(View.INVISIBLE);
            textTry.setVisibility(View.INVISIBLE);
            checkBtn.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
            setting.setVisibility(View.VISIBLE);
            book_download_bg.setVisibility(View.GONE);
            setting.setImageResource(R.drawable.bookshelf_setting_btn_selector);
            setingClickable(setting);
        }
    }

    /**
     * 点击设置
     */
    private void setingClickable(ImageView setting) {
        // The cast means context must be a BookshelfActivity, or a tap throws ClassCastException.
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookshelfActivity bookshelfActivity = (BookshelfActivity) context;
                bookshelfActivity.settingClick();
            }
        });
    }

    /**
     * 设置button的点击事件
     */
    private void bookClickable(final Book book, final ImageView button,
                               final CheckBox checkBtn) {
        // In edit mode a tap on the cover toggles the checkbox, and its change listener then
        // updates listCheck. Otherwise the tap opens the book through
        // BookshelfActivity.startClick.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果处于编辑模式
                if (removeFlag) {
                    // 设置选择
                    if (checkBtn.isChecked()) {
                        checkBtn.setChecked(false);
                    } else {
                        checkBtn.setChecked(true);
                    }
                } else {
                    BookshelfActivity bookshelfActivity = (BookshelfActivity) context;
                    bookshelfActivity.startClick(book);
                }
            }
        });
    }

    /**
     * 设置长按
     */
    private void bookLongClickable(final ImageView button) {
        // Returning true consumes the long press, so no click follows it.
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                BookshelfActivity bookshelfActivity = (BookshelfActivity) context;
                bookshelfActivity.bookLongClick();
                return true;
            }
        });
    }

    /**
     * 点击多选时的按钮点击
     */
    private void bookRadioBtnClickable(final CheckBox checkBtn,
                                       final ImageView book_download_bg) {
        // Replaces any listener left on a recycled checkbox. Checking hides the background and
        // adds the tagged book; unchecking shows the background and removes it.
        checkBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    book_download_bg.setVisibility(View.GONE);
                    setAddShowPosition((Book) checkBtn.getTag());
                } else {
                    book_download_bg.setVisibility(View.VISIBLE);
                    setRemoveShowPosition((Book) checkBtn.getTag());
                }

            }
        });
    }

    /**
     * 初始化多选书本列表
     */
    public void initListDelete() {
        // 用来保存多选书本的信息
        if (null == listCheck) {
            // Made once and then only cleared, so anyone holding this list sees it emptied rather
            // than replaced.
            listCheck = new ArrayList<Book>();
        }
        listCheck.clear();
    }

    /**
     * 勾选新增的书本
     */
    public void setAddShowPosition(Book book) {
        if (null != listCheck) {
            // Skips a book whose id is already listed, so each id appears at most once.
            if (!indexOf(book.getBookId())) {
                listCheck.add(book);
            }
        }
    }

    /**
     * 取消被勾选的书本
     */
    public void setRemoveShowPosition(Book book) {
        // List.remove matches by Book.equals, while indexOf and the add check match by id.
        if (null != listCheck && !listCheck.isEmpty()) {
            listCheck.remove(book);
        }
    }

    /**
     * 清空勾选
     */
    public void setClearShowPosition() {
        if (null != listCheck && !listCheck.isEmpty()) {
            listCheck.clear();
        }
    }

    /**
     * 判断书本是否已在listCheck中
     */
    public boolean indexOf(String bookid) {
        // Linear scan that is true if any listed book has this id; a null or empty list gives
        // false. Each listed book must have a non-null id, since equals is called on it.
        boolean index = false;
        if (null != listCheck && !listCheck.isEmpty()) {
            for (Book book : listCheck) {
                if (book.getBookId().equals(bookid)) {
                    index = true;
                }
            }
            return index;
        } else {
            return index;
        }
    }

    /**
     * 图片加载完成后首次显示时淡入
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {
        /**
         * Static and synchronized, so one record of shown URIs is shared by every adapter and
         * image-loader callback. It holds each distinct URI once.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            // Runs after a cover loads. It hides the name label tagged on the image in getView,
            // and fades the cover in over 1000 ms only the first time its URI is shown.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                View tv = (View) view.getTag();
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 1000);
                    displayedImages.add(imageUri);
                    Logger.d("Animation", imageUri);
                }
            }
        }
    }

    /**
     * 计算下载进度，下载部分按总进度的90%折算
     */
    private int calLoadProgress(DownLoadBook book) {
        // Download progress scaled to 0 to 90, and 0 when the file size is 0. For example, 150 of
        // 300 bytes is 50%, shown as 45; a full download gives 90, the same value the unzip state
        // starts from.
        if (book.getFileSize() == 0) {
            return 0;
        } else {
            // The float product is cut down by the int cast, so 99% becomes 89.
            int now = (int) (0.9f * (((book.getDownLoadSize() * 100L)
                    / book.getFileSize())));
            // A negative size ratio is clamped to 0.
            if (now < 0) {
                now = 0;
            }
            return now;
        }
    }

    /**
     * Caches one row's views. The suffix 1 to 4 names the column slot, and every slot has the same
     * set of views.
     */
    static class ViewHolder {
        /**
         * item的容器布局
         */
        public FrameLayout layout1;
        public FrameLayout layout2;
        public FrameLayout layout3;
        public FrameLayout layout4;
        /**
         * 封面图片
         */
        public ImageView button1;
        public ImageView button2;
        public ImageView button3;
        public ImageView button4;
        /**
         * 设置按钮
         */
        public ImageView setting1;
        public ImageView setting2;
        public ImageView setting3;
        public ImageView setting4;
        /**
         * 试读标记
         */
        public ImageView textTry1;
        public ImageView textTry2;
        public ImageView textTry3;
        public ImageView textTry4;
        /**
         * 进度条
         */
        public ProgressBar progress1;
        public ProgressBar progress2;
        public ProgressBar progress3;
        public ProgressBar progress4;
        /**
         * 进度条背景
         */
        public ImageView book_download_bg1;
        public ImageView book_download_bg2;
        public ImageView book_download_bg3;
        public ImageView book_download_bg4;
        /**
         * 编辑状态下 选择图片
         */
        public CheckBox radioBtn1;
        public CheckBox radioBtn2;
        public CheckBox radioBtn3;
        public CheckBox radioBtn4;

        // 下载
        public RelativeLayout download_relayout_1;
        public TextView download_textpro_1;
        public TextView download_textdef_1;
        public LinearLayout download_linlay_1;

        public RelativeLayout download_relayout_2;
        public TextView download_textpro_2;
        public TextView download_textdef_2;
        public LinearLayout download_linlay_2;

        public RelativeLayout download_relayout_3;
        public TextView download_textpro_3;
        public TextView download_textdef_3;
        public LinearLayout download_linlay_3;

        public RelativeLayout download_relayout_4;
        public TextView download_textpro_4;
        public TextView download_textdef_4;
        public LinearLayout download_linlay_4;

        // 文字
        public TextView textview_1;
        public TextView textview_2;
        public TextView textview_3;
        public TextView textview_4;

    }

}
