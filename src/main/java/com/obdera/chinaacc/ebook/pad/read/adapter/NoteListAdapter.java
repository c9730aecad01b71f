/*
 * Lists notes, where entries flagged forShowChapter are chapter header rows and the rest are note
 * rows with quoted text, note content, date and a delete checkbox. listDelete is a parallel list
 * of 0/1 flags, one per position, recording which note rows are checked. deleteState switches taps
 * between selection mode, which toggles the checkbox and its flag, and normal mode, which hands
 * the position to OnNoteListEventListener. getView reads listDelete.get(position), so the flags
 * line up only while there is one per list item; initListDelete and newListDelete rebuild them as
 * all zeros.
 */
package com.obdera.chinaacc.ebook.pad.read.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.read.entity.Sign;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔记列表listAdapter
 * 
 * 
 */
public class NoteListAdapter extends BaseAdapter {
	private List<Sign> list;
	/**
	 * Called on taps outside delete mode without a null check, so it must be set before the list
	 * can be tapped.
	 */
	OnNoteListEventListener onNoteListEventListener;

	/**
	 * Read on every bind and every tap; changing it does not redraw rows, so checkboxes appear or
	 * vanish only on the next bind.
	 */
	public boolean deleteState = false;;

	// 用于存放各条目是否被选中的list
	// 1选中 ；0未选中
	private List<Integer> listDelete;

	public List<Integer> getListDelete() {
		return listDelete;
	}

	/**
	 * Replaces the flag list; the new list needs one 0/1 entry per item.
	 */
	public void setListDelete(List<Integer> listDelete) {
		this.listDelete = listDelete;
	}

	/**
	 * Starts with every flag 0, one per note.
	 */
	public NoteListAdapter(List<Sign> list) {
		this.list = list;
		initListDelete();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_read_note, null);
		}

		TextView chapterName = (TextView) convertView.findViewById(R.id.chapter_name);
		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.note_lay);
		// Header rows hide the note layout and get no checkbox or listeners.
		if (list.get(position).forShowChapter) {// 显示章节名
			chapterName.setVisibility(View.VISIBLE);
			chapterName.setText(list.get(position).chapterName);
			layout.setVisibility(View.GONE);
		} else {
			chapterName.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			TextView note_choose_text = (TextView) convertView.findViewById(R.id.note_choose_text);

			// The quoted text is the part after "<gg>", e.g. "a<gg>b" shows "b"; content without
			// the marker is shown whole. "abc<gg>" splits to one piece and contains the marker, so
			// neither branch calls setText.
			String[] arrStr = list.get(position).content.split("<gg>");
			if (arrStr != null && arrStr.length > 1) {
				note_choose_text.setText(list.get(position).content.split("<gg>")[1]);
			} else if (! list.get(position).content.contains("<gg>")) {
				note_choose_text.setText(list.get(position).content);
			}

			TextView content = (TextView) convertView.findViewById(R.id.note_content);
			content.requestFocus();
			content.setBackgroundColor(0);
			TextView date = (TextView) convertView.findViewById(R.id.date);

			content.setText(list.get(position).noteContent);
			date.setText(list.get(position).date);

			final CheckBox readCheckbox = (CheckBox) convertView.findViewById(R.id.read_delete_checkbox);

			// The checkbox is restored from the flags because a recycled view may hold another
			// row's state.
			if (listDelete.get(position) == 1) {
				readCheckbox.setChecked(true);
			} else {
				readCheckbox.setChecked(false);
			}

			if (deleteState) {// 如果删除键显示了
				// 显示checkbox
				readCheckbox.setVisibility(View.VISIBLE);
			} else {
				// 隐藏
				readCheckbox.setVisibility(View.GONE);
			}

			// 点击选条目中的checkbox
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// In delete mode a row tap flips the checkbox and its flag; setChecked does
					// not fire the checkbox's click listener, so the flag is updated here too.
					if (deleteState) {// 显示删除框之后在执行点击事件则相当于点击了checkbox
						if (readCheckbox.isChecked()) {
							readCheckbox.setChecked(false);
							setRemoveShowPosition(position);
						} else {
							readCheckbox.setChecked(true);
							setAddShowPosition(position);
						}
					} else {
						onNoteListEventListener.onItemClick(position);
					}
				}
			});

			// 点击选条目中的checkbox
			readCheckbox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// By the time onClick runs, the CheckBox has already toggled, so isChecked is
					// the new state.
					if (((CheckBox) v).isChecked()) {// 如果是选中了，则将该位置标记为选中
						setAddShowPosition(position);
					} else {
						// 如果是取消选中了，则将该位置标记为未选中
						setRemoveShowPosition(position);
					}
				}
			});
		}
		return convertView;
	}

	// 为删除键设置监听器
	public void setOnItemBtnClickListener(OnNoteListEventListener onItemDeleteBtnClickListener) {
		this.onNoteListEventListener = onItemDeleteBtnClickListener;
	}

	// 初始化集合
	public void initListDelete() {
		// Clears the existing list object, so a reference taken from getListDelete sees the reset;
		// newListDelete instead swaps in a new list and leaves old references untouched.
		if (listDelete == null) {
			listDelete = new ArrayList<Integer>();
		}
		listDelete.clear();
		// A null note list gives an empty flag list.
		for (int i = 0; i < (list == null ? 0 : list.size()); i++) {
			listDelete.add(0);
		}
	}

	public void newListDelete() {
		listDelete = new ArrayList<Integer>();
		for (int i = 0; i < (list == null ? 0 : list.size()); i++) {
			listDelete.add(0);
		}
	}

	// 移除删除集合中的数据
	public void removeListDelete(int position) {
		// Removes by index, so later flags shift down one place, e.g. removing 1 from [0,1,0]
		// gives [0,0].
		if (listDelete != null && position < listDelete.size()) {
			listDelete.remove(position);
		}
	}

	// 点击时间增加checkbox的状态集合中的数据
	public void setAddShowPosition(int position) {
		if (listDelete != null && position < listDelete.size()) {
			// Remove then add at the same index overwrites the flag in place; an index at or past
			// the size is ignored.
			listDelete.remove(position);
			listDelete.add(position, 1);
		}
	}

	// 点击时间减少checkbox状态集合中的数据
	public void setRemoveShowPosition(int position) {
		if (listDelete != null && position < listDelete.size()) {
			listDelete.remove(position);
			listDelete.add(position, 0);
		}
	}

	// 定义一个删除键的监听器
	public interface OnNoteListEventListener {
		/**
		 * Receives the adapter position of a tapped note row; header rows never call it.
		 */
		void onItemClick(int position);
	}

}
