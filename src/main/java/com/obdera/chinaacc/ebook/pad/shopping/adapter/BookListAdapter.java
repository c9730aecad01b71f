/*
 * Lays out books as a grid for a book list screen, four to a row. Each BookList element is one row
 * holding up to four books. size is the total book count, and getCount turns it into a row count.
 * getView binds each slot through bookView, which loads the cover with Universal Image Loader and
 * sends taps to the hosting BookListActivity. Each cover carries its title TextView as a tag, and
 * the shared listener hides that title once the cover loads and fades in a cover the first time
 * its URL is shown.
 */
package com.obdera.chinaacc.ebook.pad.shopping.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.Book;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.BookList;
import com.obdera.chinaacc.ebook.pad.shopping.activity.BookListActivity;
import com.obdera.lib.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 书籍列表适配器
 * 
 */
public class BookListAdapter extends BaseAdapter {
	/**
	 * Total number of books, not rows. getCount divides it by COLUMN_COUNT.
	 */
	private int size;
	private Context context;
	private List<BookList> bookLists;
	private LayoutInflater inflater;
	private final int COLUMN_COUNT = 4;
	private ImageLoadingListener animateFirstListener;
	DisplayImageOptions options;

	public BookListAdapter(Context context, int size, List<BookList> bookLists) {
		this.size = size;
		this.context = context;
		this.bookLists = bookLists;
		inflater = LayoutInflater.from(this.context);

		// Shows the default shelf image while loading and on failure, caches in memory and on
		// disk, and scales exactly. It resets the view before each load so a recycled row does not
		// keep an old cover.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bookshelf_defule)
				.showImageOnFail(R.drawable.bookshelf_defule).cacheInMemory()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.resetViewBeforeLoading().build();

		// One listener is shared by all covers, and its record of shown URLs is static.
		animateFirstListener = new AnimateFirstDisplayListener();

	}

	@Override
	public int getCount() {
		// Rounds up: 9 books give 9 / 4 = 2 full rows plus 1 for the remainder, so 3 rows. 8 books
		// give exactly 2 rows.
		return this.size % COLUMN_COUNT == 0 ? this.size / COLUMN_COUNT
				: this.size / COLUMN_COUNT + 1;
	}

	@Override
	public Object getItem(int position) {
		// The position here is a row index into bookLists, not a book index.
		return this.bookLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// View lookups happen once per inflated row. The holder is stored as the row's tag and
		// reused when the row is recycled.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_booklist_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.textview_booklist_1 = (TextView) convertView
					.findViewById(R.id.textview_booklist_1);
			viewHolder.textview_booklist_2 = (TextView) convertView
					.findViewById(R.id.textview_booklist_2);
			viewHolder.textview_booklist_3 = (TextView) convertView
					.findViewById(R.id.textview_booklist_3);
			viewHolder.textview_booklist_4 = (TextView) convertView
					.findViewById(R.id.textview_booklist_4);
			viewHolder.button1 = (ImageView) convertView
					.findViewById(R.id.book_1);
			viewHolder.button2 = (ImageView) convertView
					.findViewById(R.id.book_2);
			viewHolder.button3 = (ImageView) convertView
					.findViewById(R.id.book_3);
			viewHolder.button4 = (ImageView) convertView
					.findViewById(R.id.book_4);

			viewHolder.layout1 = (FrameLayout) convertView
					.findViewById(R.id.layout1);
			viewHolder.layout2 = (FrameLayout) convertView
					.findViewById(R.id.layout2);
			viewHolder.layout3 = (FrameLayout) convertView
					.findViewById(R.id.layout3);
			viewHolder.layout4 = (FrameLayout) convertView
					.findViewById(R.id.layout4);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Each cover's tag points to its title. The image listener receives only the cover view,
		// so this lets it reach the title and hide it after loading. The tags are set again on
		// every bind.
		viewHolder.button1.setTag(viewHolder.textview_booklist_1);
		viewHolder.button2.setTag(viewHolder.textview_booklist_2);
		viewHolder.button3.setTag(viewHolder.textview_booklist_3);
		viewHolder.button4.setTag(viewHolder.textview_booklist_4);

		// 获取一行书籍
		BookList bookList = null;
		if (bookLists != null) {
			if (position < bookLists.size()) {
				bookList = bookLists.get(position);
			}
		}

		// 设置书籍信息
		if (bookList.getBook1() != null) {
			// A slot is shown only when its book exists and has a cover URL. Otherwise its frame,
			// cover and title are made INVISIBLE rather than GONE, so the other slots keep their
			// column positions.
			if (StringUtil.isNotNull(bookList.getBook1().getBookUrl())) {
				viewHolder.textview_booklist_1.setText(bookList.getBook1()
						.getBookName());
				bookView(bookList.getBook1(), viewHolder.button1,
						viewHolder.layout1);
			} else {
				viewHolder.layout1.setVisibility(View.INVISIBLE);
				viewHolder.textview_booklist_1.setVisibility(View.INVISIBLE);
				viewHolder.button1.setVisibility(View.INVISIBLE);
			}
		} else {
			viewHolder.layout1.setVisibility(View.INVISIBLE);
			viewHolder.button1.setVisibility(View.INVISIBLE);
			viewHolder.textview_booklist_1.setVisibility(View.INVISIBLE);
		}
		// Slots two to four follow the same rule, each with its own views.
		if (bookList.getBook2() != null) {
			if (StringUtil.isNotNull(bookList.getBook2().getBookUrl())) {
				viewHolder.textview_booklist_2.setText(bookList.getBook2()
						.getBookName());
				bookView(bookList.getBook2(), viewHolder.button2,
						viewHolder.layout2);
			} else {
				viewHolder.layout2.setVisibility(View.INVISIBLE);
				viewHolder.button2.setVisibility(View.INVISIBLE);
				viewHolder.textview_booklist_2.setVisibility(View.INVISIBLE);
			}
		} else {
			viewHolder.textview_booklist_2.setVisibility(View.INVISIBLE);
			viewHolder.layout2.setVisibility(View.INVISIBLE);
			viewHolder.button2.setVisibility(View.INVISIBLE);
		}
		if (bookList.getBook3() != null) {
			if (StringUtil.isNotNull(bookList.getBook3().getBookUrl())) {
				viewHolder.textview_booklist_3.setText(bookList.getBook3()
						.getBookName());
				bookView(bookList.getBook3(), viewHolder.button3,
						viewHolder.layout3);
			} else {
				viewHolder.textview_booklist_3.setVisibility(View.INVISIBLE);
				viewHolder.layout3.setVisibility(View.INVISIBLE);
				viewHolder.button3.setVisibility(View.INVISIBLE);
			}
		} else {
			viewHolder.textview_booklist_3.setVisibility(View.INVISIBLE);
			viewHolder.layout3.setVisibility(View.INVISIBLE);
			viewHolder.button3.setVisibility(View.INVISIBLE);
		}
		if (bookList.getBook4() != null) {
			if (StringUtil.isNotNull(bookList.getBook4().getBookUrl())) {
				viewHolder.textview_booklist_4.setText(bookList.getBook4()
						.getBookName());
				bookView(bookList.getBook4(), viewHolder.button4,
						viewHolder.layout4);
			} else {
				viewHolder.textview_booklist_4.setVisibility(View.INVISIBLE);
				viewHolder.layout4.setVisibility(View.INVISIBLE);
				viewHolder.button4.setVisibility(View.INVISIBLE);
			}
		} else {
			viewHolder.layout4.setVisibility(View.INVISIBLE);
			viewHolder.button4.setVisibility(View.INVISIBLE);
			viewHolder.textview_booklist_4.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * 书本项目需要设置的属性
	 * */
	public void bookView(final Book book, ImageView button, FrameLayout layout) {
		// This repeats getView's URL check. This is the only place where a slot becomes visible
		// again, which restores slots hidden during an earlier use of a recycled row.
		if (StringUtil.isNotNull(book.getBookUrl())) {
			ImageLoader.getInstance().displayImage(book.getBookUrl(), button,
					options, animateFirstListener);
			button.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
			button.setLongClickable(true);
			// A new click listener is attached on every bind, so a recycled cover opens the book
			// it currently shows.
			bookClickable(book, button);

		} else {
			button.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 图片可以点击
	 * */
	private void bookClickable(final Book book, ImageView button) {
		View.OnClickListener bookListItemListener = new View.OnClickListener() {

			// The context is cast to BookListActivity when a cover is tapped, so the adapter has
			// to be created with that activity.
			@Override
			public void onClick(View v) {
				((BookListActivity) context).bookListItem(book);
			}
		};
		button.setOnClickListener(bookListItemListener);
	}

	/**
	 * 重新设置数据
	 */
	public void notifyDataSetChanged(int _count, List<BookList> _list) {
		// _count is the new total book count and _list the matching rows. They change together
		// because getCount reads the count while getView reads the rows.
		this.size = _count;
		this.bookLists = _list;
		super.notifyDataSetChanged();
	}

	/**
	 * 图片显示监听器
	 * 
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Being static, the record of shown URLs is shared by every adapter instance and lasts as
		 * long as the class. The synchronized wrapper keeps concurrent adds and lookups
		 * consistent.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A failed load gives no bitmap, so the title stays visible next to the fallback
			// image.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first completed load of a URL fades in over 1000 ms and records the
				// URL. A later load of the same URL, such as after scrolling back, appears without
				// the fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				View textView = (View) view.getTag();
				if (textView != null) {
					textView.setVisibility(View.GONE);
				}
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * book_list_item 中所需项目
	 * 
	 */
	static class ViewHolder {
		/**
		 * Fields are grouped by column 1 to 4. The title, cover and frame of one slot share the
		 * same number.
		 */
		public TextView textview_booklist_1;
		public TextView textview_booklist_2;
		public TextView textview_booklist_3;
		public TextView textview_booklist_4;

		public ImageView button1;
		public ImageView button2;
		public ImageView button3;
		public ImageView button4;

		public FrameLayout layout1;
		public FrameLayout layout2;
		public FrameLayout layout3;
		public FrameLayout layout4;
	}

}
