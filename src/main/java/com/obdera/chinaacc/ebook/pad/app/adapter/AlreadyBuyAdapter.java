package com.obdera.chinaacc.ebook.pad.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.activity.AlreadyBuyBooksActivity;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.Book;

import java.util.List;

/**
 * 已购图书列表：在书架上的可删除，已删除的可恢复
 */
public class AlreadyBuyAdapter extends BaseAdapter {

	private Context context;
	private List<Book> bookList;
	private DisplayImageOptions options;

	public AlreadyBuyAdapter(Context context, String uid, List<Book> bookList) {
		this.context = context;
		this.bookList = bookList;
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.img_book)
				.showImageOnFail(R.drawable.img_book).cacheInMemory().cacheOnDisc().build();
	}

	public void notifyDataSetChanged(List<Book> bookList) {
		this.bookList = bookList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return bookList == null ? 0 : bookList.size();
	}

	@Override
	public Object getItem(int position) {
		return bookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_already_buy, parent, false);
		}
		ImageView cover = (ImageView) convertView.findViewById(R.id.already_buy_cover);
		TextView name = (TextView) convertView.findViewById(R.id.already_buy_name);
		Button button = (Button) convertView.findViewById(R.id.already_buy_button);

		final Book book = bookList.get(position);
		name.setText(book.getBookName());
		ImageLoader.getInstance().displayImage(book.getBookUrl(), cover, options);
		// isshow为1表示在书架上
		final boolean onShelf = book.getIsShow() == 1;
		button.setText(onShelf ? "删除" : "恢复");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlreadyBuyBooksActivity activity = (AlreadyBuyBooksActivity) context;
				if (onShelf) {
					activity.buyDelBook(book.getBookId());
				} else {
					activity.buyResBook(book.getBookId());
				}
			}
		});
		return convertView;
	}
}
