/*
 * Supplies the reader's theme picker: six parallel static arrays describe each theme by position,
 * and the adapter draws one tile per position with that theme's swatch drawable, label and label
 * color. The list size comes from bg, so every array here must keep the same length and order, or
 * getView indexes past an end. A caller selects a tile through setCruPosition, which stores the
 * index and redraws the list so only that tile is highlighted.
 */
package com.obdera.chinaacc.ebook.pad.read.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;

public class ThemeAdapter extends BaseAdapter {
	
	public static Integer[] bg = {
		R.drawable.theme_normal,
		R.drawable.theme_black,
		R.drawable.theme_yellow,
		R.drawable.theme_blue,
		R.drawable.theme_bookstyle,
		R.drawable.theme_white
	};
	
	public static Integer[] book_bg = {
		R.drawable.theme_normal_bg,
		R.drawable.theme_black,
		R.drawable.theme_yellow_bg,
		R.drawable.theme_blue,
		R.drawable.theme_bookstyle_bg,
		R.drawable.theme_white
	};
	
	//视图背景色
	public static final String[] bg_colors = {
		"#cebe96",
		"#313334",
		"#e5b880",
		"#0c2b4d",
		"#f2fdfe",
		"#f2fdfe"
	};
	
	public static final String[] colors = {
		"#000000",
		"#ffffff",
		"#000000",
		"#ffffff",
		"#000000",
		"#000000"
	};
	
	public static final String[] bgName = {
		"theme_normal_bg",
		"theme_black",
		"theme_yellow_bg",
		"theme_blue",
		"theme_bookstyle_bg",
		"theme_white"
	};
	
	public static final String[] bgNameCN = {
		"默认", 
		"护眼",
		"牛皮纸",
		"海之蓝",
		"书之味",
		"纯白"
	};
	
	//文字颜色
	public static final String[] textColors = {
		"#403725",
		"#bcbfbe",
		"#403725",
		"#bcbfbe",
		"#403725",
		"#403725"
	};
	
	/**
	 * Index of the highlighted tile; starting at 0 means the first theme is marked before any
	 * selection is made.
	 */
	private int cruPosition = 0;

	public ThemeAdapter(Context context)
	{
		
	}
	
	@Override
	public int getCount() {
		return bg.length;
	}

	@Override
	public Object getItem(int position) {
		return bg[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null)
		{
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_read_theme, null);
		}
		LinearLayout itemBg = (LinearLayout)convertView.findViewById(R.id.theme_item);
		// Both branches set a color because a recycled view may still carry the highlight from an
		// earlier position.
		if(cruPosition == position)
		{
			itemBg.setBackgroundColor(Color.parseColor("#0093db"));
		}
		else
		{
			itemBg.setBackgroundColor(Color.parseColor("#00000000"));
		}
		TextView text = (TextView)convertView.findViewById(R.id.theme_text);
		text.setBackgroundResource(bg[position]);
		text.setText(bgNameCN[position]);
		text.setTextColor(Color.parseColor(colors[position]));
		return convertView;
	}

	public void setCruPosition(int position)
	{
		// Choosing the same index again skips the redraw.
		if(cruPosition!=position)
		{
			cruPosition = position;
			this.notifyDataSetChanged();
		}
	}

}
