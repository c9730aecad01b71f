package com.obdera.chinaacc.ebook.pad.shopping.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.Book;
import com.obdera.lib.utils.StringUtil;

import java.util.ArrayList;

/**
 * 图书卡可兑换的图书列表,选中一本后把 productID 和 book 返回给调用界面
 */
public class BookSelectAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<Book> books;
	private DisplayImageOptions options;

	public BookSelectAdapter(Activity activity, ArrayList<Book> books) {
		this.activity = activity;
		this.books = books;
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.img_book)
				.showImageOnFail(R.drawable.img_book).cacheInMemory().cacheOnDisc().build();
	}

	@Override
	public int getCount() {
		return books == null ? 0 : books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.item_select_book, parent, false);
		}
		final Book book = books.get(position);
		ImageView image = (ImageView) view.findViewById(R.id.select_book_image);
		TextView name = (TextView) view.findViewById(R.id.select_book_name);
		TextView state = (TextView) view.findViewById(R.id.select_book_state);
		if (StringUtil.isNotNull(book.getBookUrl())) {
			ImageLoader.getInstance().displayImage(book.getBookUrl(), image, options);
		}
		name.setText(book.getBookName());
		state.setText(book.getIsBuy() == 1 ? "已拥有" : "选择");
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (book.getIsBuy() == 1) {
					Toast.makeText(activity, "您已拥有这本书", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent data = new Intent();
				data.putExtra("productID", book.getBookId());
				data.putExtra("book", book);
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
			}
		});
		return view;
	}
}
