/*
 * Lists majors as buttons and highlights the one whose id equals classid. Tapping a button passes
 * that major's id and name to the hosting BookListActivity, then makes it the highlighted major,
 * so the context must be that activity. setClassid sets the highlighted major from outside, and
 * the change shows only when rows are bound again.
 */
package com.obdera.chinaacc.ebook.pad.shopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.entity.LeadMajor;
import com.obdera.chinaacc.ebook.pad.shopping.activity.BookListActivity;
import com.obdera.lib.utils.StringUtil;

import java.util.List;

/**
 * BookShopAdapter:专业列表 适配器
 * 
 */
public class BookShopAdapter extends BaseAdapter {

	private Context context;
	private List<LeadMajor> majorList;
	/**
	 * Id of the highlighted major. Null matches no row, so nothing is highlighted.
	 */
	private String classid;
	private LayoutInflater inflater;

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public BookShopAdapter(Context _context, List<LeadMajor> _majorList) {
		this.context = _context;
		this.majorList = _majorList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return majorList == null ? 0 : majorList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the LeadMajor.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LeadMajor major = majorList.get(position);
		if (convertView == null) {
			convertView = (View) inflater.inflate(R.layout.activity_bookshop_item, null);
		}
		// The holder is created the first time a row is bound and kept as the row's tag.
		Item item = (Item) convertView.getTag();
		if (item == null) {
			item = new Item();
			item.majorText = (Button) convertView.findViewById(R.id.bookshop_text);
			convertView.setTag(item);
		}
		if (major != null) {
			if (StringUtil.isNotNull(major.getMajorName())) {
				item.majorText.setText(major.getMajorName());
				item.majorText.setVisibility(View.VISIBLE);
				// Matching is by major id. Every other row gets the normal background, so a
				// recycled row loses any old highlight.
				if (major.getMajorId().equals(classid)) {
					item.majorText.setBackgroundResource(R.drawable.bookshop_item__onclionbg);
				} else {
					item.majorText.setBackgroundResource(R.drawable.bookshop_item_bg);
				}
			} else {
				item.majorText.setVisibility(View.INVISIBLE);
			}
		} else {
			item.majorText.setVisibility(View.INVISIBLE);
		}
		// The listener is replaced on each bind so it captures the major of the row's current
		// position.
		item.majorText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((BookListActivity) context).majorItemClick(major.getMajorId(), major.getMajorName());
				// classid is updated after the activity call. Nothing here refreshes the list, so
				// other rows keep their background until they are rebound.
				classid = major.getMajorId();

			}
		});
		return convertView;
	}

	class Item {
		public Button majorText;
	}

}
