/*
 * Fills a dialog list with books about to expire, one row each with the book name, the days left
 * and a separator line. getView reuses rows through a ViewHolder stored as the view tag. It fills
 * a row only when both the name and the day count are non-empty. Each time it fills a row, it
 * records through BookshelfService that this user has been reminded of that book. The adapter
 * holds the caller's list by reference, so changes to that list show on the next getView.
 */
package com.obdera.chinaacc.ebook.pad.bookshelf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.entity.BookClose;
import com.obdera.chinaacc.ebook.pad.bookshelf.service.BookshelfService;
import com.obdera.lib.utils.StringUtil;

import java.util.List;

/** 提醒图书过期的adapter */
public class CloseBookAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;

	private List<BookClose> closeList;
	private BookshelfService bookshelfService;
	private String uid;

	public CloseBookAdapter(Context context, List<BookClose> _closeList,
			String _uid) {
		this.context = context;
		closeList = _closeList;
		uid = _uid;
		inflater = LayoutInflater.from(this.context);
		bookshelfService = new BookshelfService(context);
	}

	@Override
	public int getCount() {
		return closeList.size();
	}

	@Override
	public Object getItem(int position) {
		return closeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids follow list order rather than the book.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// A row is inflated with no parent only when no recycled view is offered; later rows
			// reuse the tag's holder.
			convertView = inflater.inflate(
					R.layout.activity_colsetime_dialog_item, null);
			holder = new ViewHolder();
			holder.bookName = (TextView) convertView.findViewById(R.id.bookname);
			holder.bookCloseTime = (TextView) convertView
					.findViewById(R.id.bookclosetime);
			holder.closeLine = (ImageView) convertView.findViewById(R.id.closeline);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// If either field is empty, the row's text is not set, so a recycled row keeps what it
		// last showed and no reminder is recorded.
		if(!StringUtil.isEmpty(closeList.get(position).getBookClostTime())&&!StringUtil.isEmpty(closeList.get(position).getBookName())){
		holder.bookName.setText(closeList.get(position).getBookName());
		holder.bookCloseTime.setText("图书还有 "
				+ closeList.get(position).getBookClostTime() + "天到期");
		// 记录已提醒过该图书
		bookshelfService.insterCloseTimeTag(uid, closeList.get(position).getBookid());
		}
		// Only the final row hides its separator. With three books, rows 0 and 1 show the line and
		// row 2 hides it. Visibility is set in both branches because a recycled last row may later
		// fill a middle position.
		if(position==closeList.size()-1){
			holder.closeLine.setVisibility(View.GONE);
		}else{
			holder.closeLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView bookName;
		TextView bookCloseTime;
		ImageView  closeLine;
	}
}
