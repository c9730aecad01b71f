package com.obdera.chinaacc.ebook.pad.faq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obdera.chinaacc.ebook.pad.faq.entity.Faq;

import java.util.ArrayList;

/**
 * 全部问答的分页适配器(ViewFlow中每一屏是一页问答列表)
 */
public class AllFaqAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ArrayList<Faq>> list;

	public AllFaqAdapter(Context context, ArrayList<ArrayList<Faq>> list) {
		this.mContext = context;
		this.list = list;
	}

	public void notifyDataSetChanged(ArrayList<ArrayList<Faq>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		ListView listView;
		if (convertView instanceof ListView) {
			listView = (ListView) convertView;
		} else {
			listView = new ListView(mContext);
		}
		listView.setAdapter(new FaqListAdapter(mContext, list.get(position)));
		return listView;
	}
}
