package com.obdera.chinaacc.ebook.pad.read.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.read.entity.SearchResult;

import java.util.List;

/**
 * 全文搜索结果列表
 */
public class SearchResultListAdapter extends BaseAdapter {

	private List<SearchResult> list;

	public SearchResultListAdapter(List<SearchResult> list) {
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_read_search_result, null);
		}
		SearchResult item = list.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.search_result_title);
		TextView content = (TextView) convertView.findViewById(R.id.search_result_content);
		title.setText((item.chapterName == null ? "" : item.chapterName + "  ")
				+ (item.sectionName == null ? "" : item.sectionName));
		content.setText(Html.fromHtml(item.html));
		return convertView;
	}
}
