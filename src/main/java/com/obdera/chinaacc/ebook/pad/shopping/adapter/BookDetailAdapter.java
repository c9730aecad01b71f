/*
 * Feeds an expandable catalogue list from two parallel lists. group holds the top-level entries,
 * and child holds each group's sub-entries at the same index. Groups and children share one row
 * layout with three sections, and each getter turns on only the section for its level: type 1
 * groups, type 2 groups, or children. A child's free tag follows its parent group's flag, and a
 * type 2 group shows its own tag only while collapsed. notifyDataSetChanged swaps both lists
 * together and refreshes the list.
 */
package com.obdera.chinaacc.ebook.pad.shopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.read.entity.CatalogItemTwo;

import java.util.List;

/**
 * 书籍目录适配器
 * 
 */
public class BookDetailAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private List<CatalogItemTwo> group;
	private List<List<CatalogItemTwo>> child;
	private Context context;

	/**
	 * These view references are reassigned on every getGroupView or getChildView call. They hold
	 * only the row bound last and are read only inside those calls.
	 */
	private TextView one;
	private TextView two;
	private TextView three;

	private LinearLayout type_three_layout;
	private LinearLayout type_two_layout;

	public BookDetailAdapter(Context _context,
			List<CatalogItemTwo> _group, List<List<CatalogItemTwo>> _child) {
		context = _context;
		group = _group;
		child = _child;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public CatalogItemTwo getChild(int groupPosition, int childPosition) {
		// Indexes child by group position first, then by position within that group.
		return child.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, so every section's visibility is set explicitly
		// below to undo what the row showed before.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_bookdetails_catalog_item, null);
		}
		one = (TextView) convertView.findViewById(R.id.type_one);
		two = (TextView) convertView.findViewById(R.id.type_two);
		three = (TextView) convertView.findViewById(R.id.type_three);
		type_two_layout = (LinearLayout) convertView
				.findViewById(R.id.type_two_layout);
		type_three_layout = (LinearLayout) convertView
				.findViewById(R.id.type_three_layout);

		one.setVisibility(View.GONE);
		type_two_layout.setVisibility(View.GONE);
		type_three_layout.setVisibility(View.VISIBLE);
		three.setText(child.get(groupPosition).get(childPosition).getName());
		// Whether a child shows the free tag depends on its group's isShowFree, not on the child
		// itself.
		if (group.get(groupPosition).isShowFree()) {
			convertView.findViewById(R.id.type_three_free).setVisibility(
					View.VISIBLE);
		} else {
			convertView.findViewById(R.id.type_three_free).setVisibility(
					View.GONE);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null sub-list counts as zero children.
		return child.get(groupPosition) == null ? 0 : child.get(groupPosition)
				.size();
	}

	@Override
	public CatalogItemTwo getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return group == null ? 0 : group.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_bookdetails_catalog_item, null);
		}
		one = (TextView) convertView.findViewById(R.id.type_one);
		two = (TextView) convertView.findViewById(R.id.type_two);
		type_two_layout = (LinearLayout) convertView
				.findViewById(R.id.type_two_layout);
		type_three_layout = (LinearLayout) convertView
				.findViewById(R.id.type_three_layout);
		// 为一级目录创建样式
		if (group.get(groupPosition).getType() == 1) {
			// Type 1 groups show only the plain first-level title, with no arrow or free tag.
			one.setVisibility(View.VISIBLE);
			type_two_layout.setVisibility(View.GONE);
			type_three_layout.setVisibility(View.GONE);
			one.setText(group.get(groupPosition).getName());
		}
		// 为二级目录创建样式
		if (group.get(groupPosition).getType() == 2) {
			one.setVisibility(View.GONE);
			type_two_layout.setVisibility(View.VISIBLE);
			type_three_layout.setVisibility(View.GONE);
			two.setText(group.get(groupPosition).getName());
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.group_icon);

			// The arrow image follows the expanded state each time the list rebinds the group.
			if (isExpanded) {
				icon.setImageResource(R.drawable.icon_read_zk_horizontal);
			} else {
				icon.setImageResource(R.drawable.icon_read_zk_vertical);
			}

			// 判断是否显示免费标签
			if (isExpanded) {
				// While the group is expanded its tag is hidden, because its children then show
				// it. When collapsed, the tag follows isShowFree.
				convertView.findViewById(R.id.type_two_free).setVisibility(
						View.GONE);
			} else {
				if (group.get(groupPosition).isShowFree()) {
					convertView.findViewById(R.id.type_two_free).setVisibility(
							View.VISIBLE);
				} else {
					convertView.findViewById(R.id.type_two_free).setVisibility(
							View.GONE);
				}
			}
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they shift whenever the lists change, and the ids are reported as
		// unstable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 重新设置数据
	 */
	public void notifyDataSetChanged(List<CatalogItemTwo> _group,
			List<List<CatalogItemTwo>> _child) {
		// Both lists are replaced together so their indexes stay matched before the refresh.
		this.group = _group;
		this.child = _child;
		super.notifyDataSetChanged();
	}
}
