/*
 * Shows the reader's notes for the current book in two lists, one for the chapter being read and
 * one for the whole book, both loaded through ReadDBHelper in initdata. Each list mixes note rows
 * with Sign entries flagged forShowChapter that act as chapter headers, so counts skip those
 * entries and deleting a note also drops a header left with nothing under it. Tapping a note
 * parses its jsonText into a pid and offset and returns them, with the page index, as the activity
 * result before finishing. The manager button switches the visible list into a delete mode, where
 * select-all, reverse-select and delete work on that adapter's per-row flag list and keep the
 * other list in step.
 */
package com.obdera.chinaacc.ebook.pad.read.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.activity.AppBaseActivity;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.read.adapter.NoteListAdapter;
import com.obdera.chinaacc.ebook.pad.read.entity.BookCatalog;
import com.obdera.chinaacc.ebook.pad.read.entity.ReadDBHelper;
import com.obdera.chinaacc.ebook.pad.read.entity.Section;
import com.obdera.chinaacc.ebook.pad.read.entity.Sign;
import com.obdera.chinaacc.ebook.pad.read.view.ReadView;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.StringUtil;

import java.util.List;

public class NoteListActivity extends AppBaseActivity {
    private Button back;
    private TextView chapter, all;
    private TextView totalNum;// 笔记总数
    private LinearLayout notelistTitleLayout;
    private Button manager;// 管理
    private View noteListTran;// 透明view
    private TextView managerNoteList;// 管理笔记TextView
    /**
     * Holds this activity so the anonymous listeners can reach it, for example to call
     * overridePendingTransition in backToRead.
     */
    private NoteListActivity context;
    private ListView NoteListOfChapter, NoteListOfAll;// 全部和本章节
    private TextView noDataText1;
    private TextView noDataText2;
    private LinearLayout noDataLay;
    private NoteListAdapter adapterChapter;// 本章笔记列表适配器
    private NoteListAdapter adapterAll;// 全部笔记列表适配器
    /**
     * Book-wide list, shared with adapterAll. The delete handlers remove from it directly, so the
     * adapter only needs notifyDataSetChanged afterwards.
     */
    private List<Sign> noteAll; // 全部笔记集合
    /**
     * Chapter list, shared with adapterChapter. Stays null when getNoteChapter finds no valid
     * section, and every reader checks for that.
     */
    private List<Sign> noteChapter; // 本章笔记集合
    /**
     * Starts at 0 and becomes CODE_CHAPTER_SHOWING once findViews calls setChapterListShow.
     * managerClick treats any value other than CODE_CHAPTER_SHOWING as the book-wide list, while
     * the select and delete handlers test each code explicitly.
     */
    private int whichIsShow = 0;
    private Button selsectAll;//全选
    private Button deleteBtn;
    private Button selsectAllAgainst;//反选
    private ReadDBHelper readActionService;
    private static final int CODE_CHAPTER_SHOWING = 1;
    private static final int CODE_ALL_SHOWING = 2;

    public NoteListActivity() {
        // Created in the constructor so the helper already exists when onCreate calls initdata and
        // the getters query it.
        readActionService = new ReadDBHelper();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // initdata binds adapters to NoteListOfChapter and NoteListOfAll and writes to noDataLay
        // and totalNum, so it relies on those views having been found before this call.
        initdata();
    }

    private void initdata() {

        noteAll = getNoteAll();
        noteChapter = getNoteChapter();
        adapterChapter = new NoteListAdapter(noteChapter);
        adapterAll = new NoteListAdapter(noteAll);

        adapterChapter.setOnItemBtnClickListener(new NoteListAdapter.OnNoteListEventListener() {
            @Override
            public void onItemClick(int position) {
                String pid = null;
                String offset = null;
                try {
                    // The first ';'-separated part of jsonText holds "pid:offset". For a jsonText
                    // of "p3:120;x" this gives pid "p3" and offset "120". Text without ':' throws
                    // here, the catch leaves both null, and a result with no extras is returned.
                    String[] arr = noteChapter.get(position).jsonText.split(";")[0].split(":");
                    pid = arr[0];
                    offset = arr[1];
                } catch (Exception e) {
                }
                try {
                    Intent intent = new Intent();
                    // The extras are added only when both parts were parsed. If html_index or the
                    // offset is not numeric, parseInt throws and the catch skips setResult and
                    // finish, so the list stays open.
                    if (StringUtil.isNotNull(pid) && StringUtil.isNotNull(offset)) {
                        intent.putExtra("pid", pid);
                        intent.putExtra("pageIndex", Integer.parseInt(noteChapter.get(position).html_index));
                        intent.putExtra("offset", Integer.parseInt(offset));
                    }
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                }
            }
        });

        // Same parsing and result as the chapter listener, but the position indexes noteAll.
        adapterAll.setOnItemBtnClickListener(new NoteListAdapter.OnNoteListEventListener() {
            @Override
            public void onItemClick(int position) {
                String pid = null;
                String offset = null;
                try {
                    String[] arr = noteAll.get(position).jsonText.split(";")[0].split(":");
                    pid = arr[0];
                    offset = arr[1];
                } catch (Exception e) {
                }
                try {
                    Intent intent = new Intent();
                    if (StringUtil.isNotNull(pid) && StringUtil.isNotNull(offset)) {
                        intent.putExtra("pid", pid);
                        intent.putExtra("pageIndex", Integer.parseInt(noteAll.get(position).html_index));
                        intent.putExtra("offset", Integer.parseInt(offset));
                    }
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                }
            }
        });
        NoteListOfChapter.setAdapter(adapterChapter);
        NoteListOfAll.setAdapter(adapterAll);

        // Sets the header for the chapter tab, which is the tab shown at start. The count skips
        // header rows: a list of [header, note, note, header, note] reports 3.
        if (noteChapter == null || noteChapter.size() == 0) {
            noDataLay.setVisibility(View.VISIBLE);
            totalNum.setVisibility(View.INVISIBLE);
            noDataText1.setText("本章暂无笔记");
            noDataText2.setText("你可长按文字添加笔记");
        } else {
            noDataLay.setVisibility(View.INVISIBLE);
            int num = 0;
            for (Sign n : noteChapter) {
                if (n.forShowChapter == false) {
                    num++;
                }
            }
            totalNum.setText("共找到" + num + "条笔记");
            totalNum.setVisibility(View.VISIBLE);
        }
    }

    // 获取全部笔记
    private List<Sign> getNoteAll() {
        // Uses the static book id kept by ReadActivity, so this screen shows notes only for the
        // book that is currently open.
        return readActionService.selectNoteInBook(PageExtra.getUid(), ReadActivity.cruBookId);
    }

    // 获取本章笔记
    private List<Sign> getNoteChapter() {
        // The current section comes from ReadView's html index into the catalog. A null section
        // list or an index outside it returns null, which the callers show as the empty-chapter
        // state.
        if (BookCatalog.getInstance().getAllSection() != null && ReadView.getHtmlIndex() >= 0 && BookCatalog.getInstance().getAllSection().size() > ReadView.getHtmlIndex())
            return readActionService.selectNoteInCruChapter(PageExtra.getUid(), ((Section) BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex())).chapterId, ReadActivity.cruBookId);
        return null;
    }

    // 本章
    private void setChapterListShow() {
        // Swaps the tab background and label colours so the chapter tab looks selected, then shows
        // only the chapter list.
        whichIsShow = CODE_CHAPTER_SHOWING;
        notelistTitleLayout.setBackgroundResource(R.drawable.read_tab_chapter);
        chapter.setTextColor(Color.parseColor("#666666"));
        all.setTextColor(Color.parseColor("#806241"));
        NoteListOfChapter.setVisibility(View.VISIBLE);
        NoteListOfAll.setVisibility(View.INVISIBLE);

        // findViews calls this before initdata has created the adapters, so the null check keeps
        // that first call from failing.
        if (adapterChapter != null) {
            if (adapterChapter.deleteState) {
                manager.setText("完成");
            } else {
                manager.setText("管理");
            }
        }

        // Recomputes the empty state and count each time the tab is selected, because deletions
        // made while the other tab was showing are not reflected in this text.
        if (noteChapter == null || noteChapter.size() == 0) {
            noDataLay.setVisibility(View.VISIBLE);
            totalNum.setVisibility(View.INVISIBLE);
            noDataText1.setText("本章暂无笔记");
            noDataText2.setText("你可长按文字添加笔记");
        } else {
            noDataLay.setVisibility(View.INVISIBLE);
            int num = 0;
            for (Sign n : noteChapter) {
                if (n.forShowChapter == false) {
                    num++;
                }
            }
            totalNum.setText("共找到" + num + "条笔记");
            totalNum.setVisibility(View.VISIBLE);
        }
    }

    // 全部
    private void setAllListShow() {
        whichIsShow = CODE_ALL_SHOWING;
        notelistTitleLayout.setBackgroundResource(R.drawable.read_tab_all);
        chapter.setTextColor(Color.parseColor("#806241"));
        all.setTextColor(Color.parseColor("#666666"));
        NoteListOfAll.setVisibility(View.VISIBLE);
        NoteListOfChapter.setVisibility(View.INVISIBLE);

        // Both adapters are created together in initdata, so a non-null adapterChapter also means
        // adapterAll exists.
        if (adapterChapter != null) {
            if (adapterAll.deleteState) {
                manager.setText("完成");
            } else {
                manager.setText("管理");
            }
        }

        // Same empty-state and count logic as the chapter tab, but over noteAll and with the
        // wording for the whole book.
        if (noteAll == null || noteAll.size() == 0) {
            noDataLay.setVisibility(View.VISIBLE);
            totalNum.setVisibility(View.INVISIBLE);
            noDataText1.setText("暂无笔记");
            noDataText2.setText("你可长按文字添加笔记");
        } else {
            noDataLay.setVisibility(View.INVISIBLE);
            int num = 0;
            for (Sign n : noteAll) {
                if (n.forShowChapter == false) {
                    num++;
                }
            }
            totalNum.setText("共找到" + num + "条笔记");
            totalNum.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true and goes through backToRead. Every other key
        // keeps the default handling.
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backToRead();
                break;

            default:
                flag = super.onKeyDown(keyCode, event);
                break;

        }
        return flag;
    }

    // 回退到阅读
    private void backToRead() {
        // Returns RESULT_OK with no extras, so the caller gets no pid, pageIndex or offset and can
        // tell that no note was picked.
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
        // Called after finish to replace the exit animation. An enter animation of 0 means none
        // for the screen underneath.
        context.overridePendingTransition(0,
                R.anim.push_left_out);
    }

    /**
     * Shared by the back button and the transparent area set up in setListeners, so a tap outside
     * the panel also closes it.
     */
    private View.OnClickListener backClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            backToRead();
        }
    };

    /**
     * Acts only on the adapter of the visible tab. initListDelete runs before the flag flips in
     * both directions. The header then switches to edit controls when entering delete mode and
     * back to the tabs when leaving it, and notifyDataSetChanged redraws the rows in the new mode.
     */
    private View.OnClickListener managerClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (whichIsShow == CODE_CHAPTER_SHOWING) {
                adapterChapter.initListDelete();
                if (adapterChapter.deleteState) {
                    hideLoadingView();
                    adapterChapter.deleteState = false;
                    adapterChapter.notifyDataSetChanged();
                } else {
                    showLoadingView();
                    adapterChapter.deleteState = true;
                    adapterChapter.notifyDataSetChanged();
                }
            } else {
                adapterAll.initListDelete();
                if (adapterAll.deleteState) {
                    hideLoadingView();
                    adapterAll.deleteState = false;
                    adapterAll.notifyDataSetChanged();
                } else {
                    showLoadingView();
                    adapterAll.deleteState = true;
                    adapterAll.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Both tab labels share this listener and are told apart by view id.
     */
    private View.OnClickListener tabClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.chapter) {
                setChapterListShow();
            } else if (v.getId() == R.id.all) {
                setAllListShow();
            }
        }
    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_read_notelist);
    }

    @Override
    protected void init() {

    }

    @Override
    protected void findViews() {
        // The select-all, reverse-select and delete buttons and the manager title start hidden.
        // They appear only through showLoadingView.
        NoteListOfChapter = (ListView) findViewById(R.id.chapter_list);
        NoteListOfAll = (ListView) findViewById(R.id.all_list);
        back = (Button) findViewById(R.id.back);
        chapter = (TextView) findViewById(R.id.chapter);
        all = (TextView) findViewById(R.id.all);
        totalNum = (TextView) findViewById(R.id.total_num);
        notelistTitleLayout = (LinearLayout) findViewById(R.id.notelist_title_layout);
        manager = (Button) findViewById(R.id.manager);
        noteListTran = (View) findViewById(R.id.notelisttran_tran);
        managerNoteList = (TextView) findViewById(R.id.manager_note);
        noDataText1 = (TextView) findViewById(R.id.no_data_text1);
        noDataText2 = (TextView) findViewById(R.id.no_data_text2);
        noDataLay = (LinearLayout) findViewById(R.id.no_data_lay);
        selsectAll = (Button) findViewById(R.id.selsect_all);// 全选
        deleteBtn= (Button) findViewById(R.id.delete_btn);
        selsectAllAgainst = (Button) findViewById(R.id.selsect_all_against);// 反选
        chapter.setTextColor(Color.parseColor("#666666"));
        all.setTextColor(Color.parseColor("#806241"));
        back.setVisibility(View.VISIBLE);
        managerNoteList.setVisibility(View.GONE);
        selsectAll.setVisibility(View.GONE);
        selsectAllAgainst.setVisibility(View.GONE);
        deleteBtn.setVisibility(View.GONE);
        // Draws the chapter tab as the initial selection. No adapter exists yet at this point.
        setChapterListShow();
    }

    @Override
    protected void setListeners() {
        chapter.setOnClickListener(tabClick);
        all.setOnClickListener(tabClick);
        back.setOnClickListener(backClick);
        noteListTran.setOnClickListener(backClick);
        manager.setOnClickListener(managerClick);
        // Reverse-select sets every flag in the visible adapter's list to 0. A remove followed by
        // an add at the same index replaces the value in place, so the list keeps its size and
        // stays aligned with the rows. The button then gives way to select-all.
        selsectAllAgainst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Integer> listDelete;
                if (whichIsShow == CODE_CHAPTER_SHOWING) {
                    listDelete = adapterChapter.getListDelete();
                    for (int i = 0; i < listDelete.size(); i++) {
                        listDelete.remove(i);
                        listDelete.add(i, 0);
                    }
                    adapterChapter.setListDelete(listDelete);
                    adapterChapter.notifyDataSetChanged();
                    selsectAllAgainst.setVisibility(View.GONE);
                    selsectAll.setVisibility(View.VISIBLE);
                }
                if (whichIsShow == CODE_ALL_SHOWING) {
                    listDelete = adapterAll.getListDelete();
                    for (int i = 0; i < listDelete.size(); i++) {
                        listDelete.remove(i);
                        listDelete.add(i, 0);
                    }
                    adapterAll.setListDelete(listDelete);
                    adapterAll.notifyDataSetChanged();
                    selsectAllAgainst.setVisibility(View.GONE);
                    selsectAll.setVisibility(View.VISIBLE);
                }
            }
        });
        // Marks with 1 only rows that are notes. Header rows keep their flag, so they are never
        // sent to delete. Index i of the flag list is read as index i of the note list, which
        // assumes both have the same length.
        selsectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Integer> listDelete;
                if (whichIsShow == CODE_CHAPTER_SHOWING) {
                    listDelete = adapterChapter.getListDelete();
                    for (int i = 0; i < listDelete.size(); i++) {
                        if (!noteChapter.get(i).forShowChapter) {
                            listDelete.remove(i);
                            listDelete.add(i, 1);
                        }
                    }
                    adapterChapter.setListDelete(listDelete);
                    adapterChapter.notifyDataSetChanged();
                }
                if (whichIsShow == CODE_ALL_SHOWING) {
                    listDelete = adapterAll.getListDelete();
                    for (int i = 0; i < listDelete.size(); i++) {
                        if (!noteAll.get(i).forShowChapter) {
                            listDelete.remove(i);
                            listDelete.add(i, 1);
                        }
                    }
                    adapterAll.setListDelete(listDelete);
                    adapterAll.notifyDataSetChanged();
                }
            }
        });
        // Deletes the flagged rows of the visible list, from the database and from both in-memory
        // lists. An empty or null flag list returns at once and leaves the count text unchanged.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Integer> listDelete;
                if (whichIsShow == CODE_CHAPTER_SHOWING) {
                    listDelete = adapterChapter.getListDelete();
                    if (null != listDelete && !listDelete.isEmpty()) {
                        // Walks from the end so that removing row i, and perhaps its header at
                        // i-1, never shifts the rows still to be checked below it.
                        for (int i = listDelete.size() - 1; i >= 0; i--) {
                            if (1 == listDelete.get(i)) {
                                // The same note also appears in noteAll, found by matching oid,
                                // and must leave that list too so the other tab stays in step.
                                String n_oid = noteChapter.get(i).oid;
                                for (int j = 0; j < noteAll.size(); j++) {
                                    if (!noteAll.get(j).forShowChapter) {
                                        if (noteAll.get(j).oid.equals(n_oid)) {
                                            // A header at j-1 is removed together with the note
                                            // when nothing of the same chapter follows: the note
                                            // is last, the next entry is a header, or it belongs
                                            // to another chapter. Example: in [H_a, n1, H_b, n2],
                                            // deleting n2 at j=3 removes index 2 twice and leaves
                                            // [H_a, n1].
                                            if (noteAll.get(j - 1).forShowChapter &&
                                                    (noteAll.size() <= j + 1 || noteAll.get(j + 1).forShowChapter ||
                                                            !noteAll.get(j + 1).chapterId.equals(noteAll.get(j).chapterId))) {
                                                // The second remove uses j-1 again because the first
                                                // one shifted the note down into that slot.
                                                noteAll.remove(j - 1);
                                                noteAll.remove(j - 1);
                                            } else {
                                                noteAll.remove(j);
                                            }
                                        }
                                    }
                                }
                                // Removed from storage through the note's id and oid before the
                                // in-memory row is dropped, while noteChapter.get(i) still points
                                // at it.
                                readActionService.deleteNoteByNoteid(noteChapter.get(i).id, noteChapter.get(i).oid, 1);
                                // a chapter header left without notes is removed together with the note
                                if (!(noteChapter.get(i - 1).forShowChapter &&
                                        (noteChapter.size() <= i + 1 || noteChapter.get(i + 1).forShowChapter ||
                                                !noteChapter.get(i + 1).chapterId.equals(noteChapter.get(i).chapterId)))) {
                                    noteChapter.remove(i);
                                } else {
                                    noteChapter.remove(i - 1);
                                    noteChapter.remove(i - 1);
                                    // Here both the header and the note were removed, so this step
                                    // plus the loop's own decrement moves past the header index,
                                    // which no longer exists.
                                    i--;
                                }
                            }
                        }
                        // Both lists may have changed length, so both flag lists are rebuilt and
                        // both adapters redrawn. The old flags would no longer line up with the
                        // rows.
                        adapterChapter.newListDelete();
                        adapterAll.newListDelete();
                        adapterChapter.notifyDataSetChanged();
                        adapterAll.notifyDataSetChanged();
                    } else {
                        return;
                    }
                    // Refreshes the chapter tab's empty state and count after the deletions.
                    if (noteChapter == null || noteChapter.size() == 0) {
                        noDataLay.setVisibility(View.VISIBLE);
                        totalNum.setVisibility(View.INVISIBLE);
                        noDataText1.setText("本章暂无笔记");
                        noDataText2.setText("你可长按文字添加笔记");
                    } else {
                        noDataLay.setVisibility(View.INVISIBLE);
                        int num = 0;
                        for (Sign n : noteChapter) {
                            if (!n.forShowChapter) {
                                num++;
                            }
                        }
                        totalNum.setText("共找到" + num + "条笔记");
                        totalNum.setVisibility(View.VISIBLE);
                    }
                }
                // Mirror of the chapter branch. The flagged rows index noteAll, and matching rows
                // are removed from noteChapter by oid.
                if (whichIsShow == CODE_ALL_SHOWING) {
                    listDelete = adapterAll.getListDelete();
                    if (null != listDelete && !listDelete.isEmpty()) {
                        for (int i = listDelete.size() - 1; i >= 0; i--) {
                            if (1 == listDelete.get(i)) {
                                String notSectionOid = noteAll.get(i).oid;
                                for (int j = 0; j < noteChapter.size(); j++) {
                                    if (!noteChapter.get(j).forShowChapter) {
                                        if (noteChapter.get(j).oid.equals(notSectionOid)) {
                                            if (noteChapter.get(j - 1).forShowChapter &&
                                                    (noteChapter.size() <= j + 1 || noteChapter.get(j + 1).forShowChapter ||
                                                            !noteChapter.get(j + 1).chapterId.equals(noteChapter.get(j).chapterId))) {
                                                noteChapter.remove(j - 1);
                                                noteChapter.remove(j - 1);
                                            } else {
                                                noteChapter.remove(j);
                                            }
                                        }
                                    }
                                }
                                // This branch removes from storage by oid alone, whereas the
                                // chapter branch also passes the note id.
                                readActionService.deleteSignByOid(noteAll.get(i).oid, 1);
                                // Same rule for dropping a header left with no notes, applied to
                                // noteAll. The extra i-- again moves past the removed header.
                                if (!(noteAll.get(i - 1).forShowChapter &&
                                        (noteAll.size() <= i + 1 || noteAll.get(i + 1).forShowChapter ||
                                                !noteAll.get(i + 1).chapterId.equals(noteAll.get(i).chapterId)))) {
                                    noteAll.remove(i);
                                } else {
                                    noteAll.remove(i - 1);
                                    noteAll.remove(i - 1);
                                    i--;
                                }
                            }
                        }
                        // Both flag lists are rebuilt here as well, because noteChapter may have
                        // lost rows too.
                        adapterChapter.newListDelete();
                        adapterAll.newListDelete();
                        adapterAll.notifyDataSetChanged();
                        adapterChapter.notifyDataSetChanged();

                    } else {
                        return;
                    }
                    // Only the visible book-wide tab's count and empty state are refreshed. The
                    // chapter tab recomputes its own when it is selected.
                    if (noteAll == null || noteAll.size() == 0) {
                        noDataLay.setVisibility(View.VISIBLE);
                        totalNum.setVisibility(View.INVISIBLE);
                        noDataText1.setText("暂无笔记");
                        noDataText2.setText("你可长按文字添加笔记");
                    } else {
                        noDataLay.setVisibility(View.INVISIBLE);
                        int num = 0;
                        for (Sign n : noteAll) {
                            if (!n.forShowChapter) {
                                num++;
                            }
                        }
                        totalNum.setText("共找到" + num + "条笔记");
                        totalNum.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    protected void handleMessage() {

    }

    // 隐藏loadingView
    private void hideLoadingView() {
        // Leaves delete mode: restores the tabs, the back button and the title layout, and hides
        // the edit controls.
        manager.setText("管理");
        chapter.setVisibility(View.VISIBLE);
        all.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        managerNoteList.setVisibility(View.GONE);
        selsectAll.setVisibility(View.GONE);
        selsectAllAgainst.setVisibility(View.GONE);
        deleteBtn.setVisibility(View.GONE);
        notelistTitleLayout.setVisibility(View.VISIBLE);
    }

    // 显示loadingView
    private void showLoadingView() {
        // Enters delete mode: the tab header and back button make way for the manager title,
        // select-all and delete. Reverse-select stays hidden until select-all has been replaced by
        // it elsewhere.
        manager.setText("完成");
        chapter.setVisibility(View.GONE);
        all.setVisibility(View.GONE);
        back.setVisibility(View.GONE);
        managerNoteList.setVisibility(View.VISIBLE);
        selsectAll.setVisibility(View.VISIBLE);
        selsectAllAgainst.setVisibility(View.GONE);
        deleteBtn.setVisibility(View.VISIBLE);
        notelistTitleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy");
        // Removes this activity from the application's activity stack, kept by BaseApplication,
        // when it is destroyed.
        BaseApplication baseApp = (BaseApplication) getApplication();
        baseApp.getActivityManager().popActivity(this);
    }
}
