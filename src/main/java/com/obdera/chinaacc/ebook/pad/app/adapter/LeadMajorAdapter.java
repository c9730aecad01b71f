package com.obdera.chinaacc.ebook.pad.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.activity.LeadMajorActivity;
import com.obdera.chinaacc.ebook.pad.app.entity.LeadMajor;
import com.obdera.lib.utils.StringUtil;

import java.util.List;

/**
 * 图书导航-专业列表适配器，点击专业进入书架
 */
public class LeadMajorAdapter extends BaseAdapter {

	private List<LeadMajor> majorList;
	private Context context;
	private LayoutInflater inflater;

	public LeadMajorAdapter(List<LeadMajor> majorList, Context context) {
		this.majorList = majorList;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return majorList == null ? 0 : majorList.size();
	}

	@Override
	public Object getItem(int position) {
		return majorList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lead_major, parent, false);
		}
		Button majorText = (Button) convertView.findViewById(R.id.lead_major_name);
		final LeadMajor major = majorList.get(position);
		majorText.setText(major.getMajorName());
		// 专业颜色
		if (StringUtil.isNotNull(major.getMajorColor())) {
			try {
				majorText.setBackgroundColor(Color.parseColor(major.getMajorColor()));
			} catch (IllegalArgumentException e) {
				majorText.setBackgroundResource(R.drawable.bookshop_item_bg);
			}
		} else {
			majorText.setBackgroundResource(R.drawable.bookshop_item_bg);
		}
		majorText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LeadMajorActivity) context).startMain(major.getMajorId());
			}
		});
		return convertView;
	}
}
