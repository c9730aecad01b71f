/*
 * Adapts a bookmark list to a ListView, drawing chapter header rows and bookmark rows and tracking
 * which bookmarks are picked for deletion. Row text is looked up in the BookCatalog sections by
 * each bookmark's section index. Selection lives in listDelete, a list of 0/1 flags parallel to
 * the bookmark list, which the checkboxes and row clicks update through setAddShowPosition and
 * setRemoveShowPosition. Outside delete mode a row click goes to the OnBookMarkEventListener
 * instead. listDelete is sized when it is built, so it must be rebuilt or trimmed when the
 * bookmarks change.
 */
package com.obdera.chinaacc.ebook.pad.read.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.read.entity.BookCatalog;
import com.obdera.chinaacc.ebook.pad.read.entity.Bookmark;
import com.obdera.chinaacc.ebook.pad.read.entity.Section;
import com.obdera.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签列表
 *
 */
public class BookmarkAdapter extends BaseAdapter {

    private List<Bookmark> list;// 书签数据
    /**
     * When true, bookmark rows show their checkbox and a row click toggles selection instead of
     * opening the bookmark.
     */
    public boolean deleteState = false;
    /**
     * One flag per bookmark position: 1 means selected for deletion, 0 means not selected.
     */
    private List<Integer> listDelete;
    /**
     * Must be set through setOnItemBtnClickListener before a bookmark row is clicked outside
     * delete mode.
     */
    OnBookMarkEventListener onBookMarkEventListener;

    public BookmarkAdapter(List<Bookmark> list) {
        this.list = list;
        initListDelete();
    }

    public List<Integer> getListDelete() {
        return listDelete;
    }

    public void setListDelete(List<Integer> listDelete) {
        this.listDelete = listDelete;
    }

    @Override
    public int getCount() {
        return (list == null) ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_read_bookmark, null);
        }
        TextView chapterName = (TextView) convertView
                .findViewById(R.id.chapter_name);
        LinearLayout sesionContent = (LinearLayout) convertView.findViewById(R.id.sesion_content);
        // Header rows show only the chapter name and hide the content block and the checkbox.
        if (list.get(position).forShowChapter) {
            chapterName.setVisibility(View.VISIBLE);
            chapterName.setText(((Section) BookCatalog.getInstance().getAllSection().get(list.get(position).getSectionIndex())).ChapterName);
            sesionContent.setVisibility(View.GONE);
            convertView.findViewById(R.id.read_delete_checkbox).setVisibility(View.GONE);
        } else {
            chapterName.setVisibility(View.GONE);
            sesionContent.setVisibility(View.VISIBLE);
            final CheckBox readCheckbox = (CheckBox) convertView.findViewById(R.id.read_delete_checkbox);
            TextView bookcontent = (TextView) convertView
                    .findViewById(R.id.content);
            TextView seesionName = (TextView) convertView
                    .findViewById(R.id.sesion_name);
            seesionName.setText(((Section) BookCatalog.getInstance().getAllSection().get(list.get(position).getSectionIndex())).name);
            TextView date = (TextView) convertView.findViewById(R.id.date);
            chapterName.setText(((Section) BookCatalog.getInstance().getAllSection().get(list.get(position).getSectionIndex())).ChapterName);
            bookcontent.setText(list.get(position).getContent().trim());
            if (StringUtil.isNotNull(list.get(position).getProgressStr())) {
                date.setVisibility(View.VISIBLE);
                date.setText("全书阅读进度：" + list.get(position).getProgressStr() + "%");
            } else {
                date.setVisibility(View.GONE);
            }
            // The checked state is set from listDelete every time because convertView may be
            // reused from another position.
            if (listDelete.get(position) == 1) {
                readCheckbox.setChecked(true);
            } else {
                readCheckbox.setChecked(false);
            }
            if (deleteState) {
                readCheckbox.setVisibility(View.VISIBLE);
            } else {
                readCheckbox.setVisibility(View.GONE);
            }
            // In delete mode the whole row toggles the checkbox and its flag, keeping both in
            // step.
            sesionContent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (deleteState) {
                        if (readCheckbox.isChecked()) {
                            readCheckbox.setChecked(false);
                            setRemoveShowPosition(position);
                        } else {
                            readCheckbox.setChecked(true);
                            setAddShowPosition(position);
                        }
                    } else {
                        onBookMarkEventListener.onItemClick(position);
                    }
                }
            });
            // A direct tap has already flipped the checkbox, so its new state decides which flag
            // to write.
            readCheckbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CheckBox read_delete_checkbox = (CheckBox) v;
                    if (read_delete_checkbox.isChecked()) {
                        setAddShowPosition(position);
                    } else {
                        setRemoveShowPosition(position);
                    }
                }
            });
        }
        return convertView;
    }

    public void setOnItemBtnClickListener(OnBookMarkEventListener onItemBtnClickListener) {
        onBookMarkEventListener = onItemBtnClickListener;
    }

    /**
     * Builds one 0 flag per current bookmark; header rows get a flag too, so indexes line up with
     * list positions.
     */
    public void initListDelete() {
        listDelete = new ArrayList<Integer>();
        for (int i = 0; i < list.size(); i++) {
            listDelete.add(0);
        }
    }

    /**
     * Removing a flag shifts later flags down, matching a bookmark removed from the list: for
     * example, [0,1,0] with position 0 becomes [1,0]. Positions at or past the end are ignored.
     */
    public void removeListDelete(int position) {
        if (listDelete != null && position < listDelete.size()) {
            listDelete.remove(position);
        }
    }

    /**
     * Removing and then inserting at the same index keeps the size and replaces one flag: for
     * example, [0,0,0] with position 2 becomes [0,0,1]. Positions at or past the end are ignored.
     */
    public void setAddShowPosition(int position) {
        if (listDelete != null && position < listDelete.size()) {
            listDelete.remove(position);
            listDelete.add(position, 1);
        }
    }

    public void setRemoveShowPosition(int position) {
        if (listDelete != null && position < listDelete.size()) {
            listDelete.remove(position);
            listDelete.add(position, 0);
        }
    }

    public interface OnBookMarkEventListener {
        void onItemClick(int position);
    }
}
