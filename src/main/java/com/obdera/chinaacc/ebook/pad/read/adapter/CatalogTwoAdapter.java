/*
 * Feeds an expandable reading catalog in which each group is a chapter item and the child list at
 * the same index holds its sections, both drawn from the item_read_catalog_two layout with
 * different parts shown. A group row picks its look by type (1 or 2), shows an expand icon only
 * when it has children, and turns its text highlight colour when the section at ReadView's html
 * index in BookCatalog matches a child's link or, for a childless group, its own link. Exam-able
 * rows show an exam button whose background depends on whether ExamRecordService has a record for
 * that chapter or section. Tapping the button opens ReadBuyActivity when the book isn't bought and
 * the item isn't free; otherwise it checks the network and starts ExamBaseActivity. group and
 * child are read as parallel lists, with child.get(i) used for group i.
 */
package com.obdera.chinaacc.ebook.pad.read.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.activity.ReadBuyActivity;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.exam.activity.ExamBaseActivity;
import com.obdera.chinaacc.ebook.pad.exam.db.ExamRecordService;
import com.obdera.chinaacc.ebook.pad.read.entity.BookCatalog;
import com.obdera.chinaacc.ebook.pad.read.entity.CatalogItemTwo;
import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.pad.read.view.ReadView;
import com.obdera.lib.utils.NetUtil;

import java.util.List;

/**
 * 二级目录adapter
 * 
 */
public class CatalogTwoAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<CatalogItemTwo> group;
	private List<List<CatalogItemTwo>> child;
	private LayoutInflater inflater;
	/**
	 * Exam-record lookups for the current user id and the constructor's book id; only used to pick
	 * each exam button's background.
	 */
	private ExamRecordService ers;

	/**
	 * The two lists are held by reference, not copied; child needs an entry for every group
	 * position, since getGroupView reads it directly.
	 */
	public CatalogTwoAdapter(Context context, List<CatalogItemTwo> group, List<List<CatalogItemTwo>> child, String bookId) {
		this.context = context;
		this.group = group;
		this.child = child;
		this.inflater = LayoutInflater.from(this.context);
		this.ers = new ExamRecordService(PageExtra.getUid(), bookId, this.context);
	}

	@Override
	public CatalogItemTwo getChild(int groupPosition, int childPosition) {
		return child.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions and hasStableIds returns false, so an id does not follow an item
		// when the lists change.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// convertView may carry state from another item, so every visibility and background this
		// method relies on is set explicitly below.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_read_catalog_two, null);
		TextView one = (TextView) convertView.findViewById(R.id.type_one);
		TextView view = (TextView) convertView.findViewById(R.id.type_two);
		TextView three = (TextView) convertView.findViewById(R.id.type_three);
		LinearLayout type_two_layout = (LinearLayout) convertView.findViewById(R.id.type_two_layout);
		TextView readChildFree = (TextView) convertView.findViewById(R.id.readchildfree);
		one.setVisibility(TextView.GONE);
		type_two_layout.setVisibility(LinearLayout.GONE);
		three.setVisibility(TextView.VISIBLE);
		// Clear to transparent first so a recycled row does not keep the current-section
		// highlight.
		three.setBackgroundColor(0);
		three.setText(child.get(groupPosition).get(childPosition).getName());
		if (child.get(groupPosition).get(childPosition).isShowFree()) {
			readChildFree.setVisibility(TextView.VISIBLE);
		} else {
			// INVISIBLE keeps the free tag's space reserved rather than collapsing it.
			readChildFree.setVisibility(TextView.INVISIBLE);
		}
		// The bounds check guards get(): a negative index, or one at or past the section count,
		// skips the highlight instead of throwing. The child's link must be non-null for equals.
		if (ReadView.getHtmlIndex() >= 0 && ReadView.getHtmlIndex() < BookCatalog.getInstance().getAllSection().size()
				&& child.get(groupPosition).get(childPosition).getLink()
						.equals(BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex()).link)) {
			three.setBackgroundColor(Color.parseColor("#E6D9CF"));
		}
		if (child.get(groupPosition).get(childPosition).isExamAble()) {
			View examV = convertView.findViewById(R.id.exam_able_section);
			examV.setVisibility(View.VISIBLE);
			// Section-level lookup: an existing record gives the read_btn_write_exam background,
			// otherwise read_btn_toexam.
			if (this.ers.isExistRecordBySectionID(child.get(groupPosition).get(childPosition).getSectionId())) {
				examV.setBackgroundResource(R.drawable.read_btn_write_exam);
			} else {
				examV.setBackgroundResource(R.drawable.read_btn_toexam);
			}
			// The listener is set again on every bind so it captures this bind's positions; a
			// recycled row would otherwise open the section it showed before.
			convertView.findViewById(R.id.exam_able_section).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The buy check runs first: an unbought book with a non-free section goes to
					// ReadBuyActivity with the current book id, and no network check is made.
					if (!ReadActivity.isBuy && !child.get(groupPosition).get(childPosition).isShowFree()) {
						//---start--如果该章节不是免费的跳转到购买页面
						Intent intent = new Intent(v.getContext(), ReadBuyActivity.class);
						intent.putExtra("bookid", ReadActivity.cruBookId);
						v.getContext().startActivity(intent);
						//---end--如果该章节不是免费的跳转到购买页面
					}else{
						// Offline, only a toast is shown and the method returns, so no exam screen
						// starts.
						if (!NetUtil.detectAvailable(v.getContext())) {
							Toast.makeText(v.getContext(), "亲，请检查您的网络！", Toast.LENGTH_SHORT).show();
							return;
						}
						// Section exams pass the chapter id, chapter name as subjectName, section
						// id, book id and source_type 10; the group version sends the same extras
						// except sectionID.
						Intent intent = new Intent(context, ExamBaseActivity.class);
						intent.putExtra("chapterId", child.get(groupPosition).get(childPosition).getChapterID());
						intent.putExtra("subjectName", child.get(groupPosition).get(childPosition).getChapterName());
						intent.putExtra("sectionID", child.get(groupPosition).get(childPosition).getSectionId());
						intent.putExtra("ebookId", ReadActivity.cruBookId);
						intent.putExtra("source_type", 10);
						context.startActivity(intent);
					}
					
				
				}
			});
		} else {
			// Non-exam children hide the button with INVISIBLE, while groups use GONE.
			convertView.findViewById(R.id.exam_able_section).setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null inner list counts as zero children.
		return child.get(groupPosition) == null ? 0 : child.get(groupPosition).size();
	}

	@Override
	public CatalogItemTwo getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// A null group list means an empty catalog.
		return group == null ? 0 : group.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_read_catalog_two, null);
		TextView one = (TextView) convertView.findViewById(R.id.type_one);
		TextView two = (TextView) convertView.findViewById(R.id.type_two);
		// Reset to the normal grey on each bind, because the highlight check at the end may have
		// changed it for a recycled view.
		two.setTextColor(Color.parseColor("#4a4a4a"));
		LinearLayout type_two_layout = (LinearLayout) convertView.findViewById(R.id.type_two_layout);
		TextView three = (TextView) convertView.findViewById(R.id.type_three);
		TextView readGroupFree = (TextView) convertView.findViewById(R.id.readgroupfree);
		ImageView icon = (ImageView) convertView.findViewById(R.id.group_icon);
		// Type 1 shows only the plain type_one title. Type 2 shows type_two_layout with the name,
		// the expand icon and the free tag.
		if (group.get(groupPosition).getType() == 1) {
			one.setVisibility(TextView.VISIBLE);
			type_two_layout.setVisibility(LinearLayout.GONE);
			three.setVisibility(TextView.GONE);
			one.setText(group.get(groupPosition).getName());
		}
		if (group.get(groupPosition).getType() == 2) {
			one.setVisibility(TextView.GONE);
			type_two_layout.setVisibility(LinearLayout.VISIBLE);
			three.setVisibility(TextView.GONE);
			two.setText(group.get(groupPosition).getName());
			// The horizontal icon marks an expanded group and the vertical one a collapsed group.
			if (isExpanded) {
				icon.setImageResource(R.drawable.icon_read_zk_horizontal);
			} else {
				icon.setImageResource(R.drawable.icon_read_zk_vertical);
			}
			if (group.get(groupPosition).isShowFree()) {
				readGroupFree.setVisibility(TextView.VISIBLE);
			} else {
				readGroupFree.setVisibility(TextView.GONE);
			}
		}

		// With no sections there is nothing to expand, so the icon is hidden.
		if (child.get(groupPosition).size() == 0) {
			icon.setVisibility(ImageView.GONE);
		} else {
			icon.setVisibility(ImageView.VISIBLE);
		}
		if (group.get(groupPosition).isExamAble()) {
			View examV = convertView.findViewById(R.id.exam_able_chapter);
			examV.setVisibility(View.VISIBLE);
			// Chapter-level lookup, with the same drawable choice as for sections.
			if (this.ers.isExistRecordByChapterID(group.get(groupPosition).getChapterID())) {
				examV.setBackgroundResource(R.drawable.read_btn_write_exam);
			} else {
				examV.setBackgroundResource(R.drawable.read_btn_toexam);
			}
			convertView.findViewById(R.id.exam_able_chapter).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same buy, network and exam flow as the section button, keyed on the group's
					// free flag.
					if (!ReadActivity.isBuy && !group.get(groupPosition).isShowFree()) {
						//---start--如果该章节不是免费的跳转到购买页面
						Intent intent = new Intent(v.getContext(), ReadBuyActivity.class);
						intent.putExtra("bookid", ReadActivity.cruBookId);
						v.getContext().startActivity(intent);
						//---end--如果该章节不是免费的跳转到购买页面
					}else{
						if (!NetUtil.detectAvailable(v.getContext())) {
							Toast.makeText(v.getContext(), "亲，请检查您的网络！", Toast.LENGTH_SHORT).show();
							return;
						}
						Intent intent = new Intent(context, ExamBaseActivity.class);
						intent.putExtra("chapterId", group.get(groupPosition).getChapterID());
						intent.putExtra("subjectName", group.get(groupPosition).getChapterName());
						intent.putExtra("ebookId", ReadActivity.cruBookId);
						intent.putExtra("source_type", 10);
						context.startActivity(intent);
					}
					
					
				}
			});
		} else {
			convertView.findViewById(R.id.exam_able_chapter).setVisibility(View.GONE);
		}
		// 如果当前显示地址是本章节的子章节将字体高亮显示
		if (ReadView.getHtmlIndex() >= 0 && ReadView.getHtmlIndex() < BookCatalog.getInstance().getAllSection().size()) {
			// The group is highlighted if any of its sections is the one being read; the loop
			// stops at the first match.
			for (CatalogItemTwo cato : child.get(groupPosition)) {
				if (cato.getLink().equals(BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex()).link)) {
					two.setTextColor(Color.parseColor("#a15601"));
					break;
				}
			}
			// A chapter with no sections is compared on its own link, so a chapter that is itself
			// a readable page also highlights.
			if (child.get(groupPosition).size() == 0
					&& group.get(groupPosition).getLink()
							.equals(BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex()).link)) {
				two.setTextColor(Color.parseColor("#a15601"));
			}
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the list deliver child clicks for every section row.
		return true;
	}

}
