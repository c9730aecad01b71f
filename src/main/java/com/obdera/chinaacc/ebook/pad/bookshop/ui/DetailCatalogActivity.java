/*
 * Shows a book's two-level catalog in an expandable list and opens the reader at a tapped chapter.
 * loadIntentData takes five values from the "data" bundle: the chapter groups, their child lists,
 * the purchase flag, the book id and the Book. initView then uses those lists either to attach a
 * CatalogAdapter or to show the empty-state layout. Both list listeners use the same gate (a paid
 * chapter that is not bought, or a book that is off shelf), turn the tapped entry into a flat page
 * index, record the book on the shelf and start ReadActivity. chapters and childChapters are
 * parallel, so index i of each describes the same group.
 */
package com.obdera.chinaacc.ebook.pad.bookshop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.ui.base.AppBaseDailogActivity;
import com.obdera.chinaacc.ebook.pad.app.util.ToastUtil;
import com.obdera.chinaacc.ebook.pad.bookshelf.download.BookDao;
import com.obdera.chinaacc.ebook.pad.bookshelf.model.Book;
import com.obdera.chinaacc.ebook.pad.bookshelf.task.BookImportTask;
import com.obdera.chinaacc.ebook.pad.bookshop.adapter.CatalogAdapter;
import com.obdera.chinaacc.ebook.pad.read.entity.CatalogItem;
import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.pad.widget.LoadErrLayout;
import com.obdera.frame.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

public class DetailCatalogActivity extends AppBaseDailogActivity {

	/** 目录列表 */
	private ExpandableListView catalogList;

	/** 父章节列表 */
	private List<CatalogItem> chapters;
	/** 子章节列表 */
	private List<List<CatalogItem>> childChapters;
	/** 是否已购 */
	private Boolean isBuy;
	/** 当前书籍的ID */
	private String bookId;
	/** 当前BOOK */
	private Book book;
	/** 适配器 */
	private CatalogAdapter adapter;

	/**
	 * Handles taps on a child chapter; returning true at either gate consumes the click so the
	 * reader is not opened.
	 */
	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            // The free flag is read from the parent group, so every child inherits its group's
            // access.
            if (!chapters.get(groupPosition)
                    .isFree()
                    && !isBuy) {
                ToastUtil.showNotBuyTip(DetailCatalogActivity.this);
                return true;
            }
			if ("1".equals(String.valueOf(book.getOffShelf()))) { // 此书已下架
				ToastUtil.showTip(DetailCatalogActivity.this, R.drawable.tips_smile,
						R.string.book_oos_tip);
				
				return true;
			}

			// 获取打开阅读页面的页码
			int pageIndex = 0;
			// The page index is the count of readable pages in all earlier groups: a childless
			// group with a URL counts as one page, and any other group counts its children.
			// Example: earlier groups with 3 children, 0 children plus a URL, and 2 children give
			// 6, so tapping child 1 of the next group opens page 7.
			for (int i = 0; i < groupPosition; i++) {
				if (childChapters.get(i).size() == 0 && UrlUtil.isNotEmpty(chapters.get(i).getUrl())) {
					pageIndex += 1;
				} else {
					pageIndex += childChapters.get(i).size();
				}
			}
			
			// 点击章节，打开阅读页面
			addBookToShelf();
			Intent intent = new Intent(DetailCatalogActivity.this, ReadActivity.class);
			intent.putExtra("position", 0);
			intent.putExtra("bookId", bookId);
			// childPosition offsets into the tapped group, whose first page sits at pageIndex.
			intent.putExtra("pageIndex", pageIndex + childPosition);
			intent.putExtra("isBuy", isBuy);
			intent.putExtra("bookName",book.getBookName());
			startActivity(intent);
			return false;
		}
	};

	/**
	 * Childless groups act as direct links to a single page, while groups with children behave as
	 * an accordion in which opening one closes the others.
	 */
	private ExpandableListView.OnGroupExpandListener groupExpandListener = new ExpandableListView.OnGroupExpandListener() {

		@Override
		public void onGroupExpand(int groupPosition) {

			// Collapsing at once keeps an empty group from staying expanded after the tap.
			if (childChapters.get(groupPosition).size() == 0) {
				catalogList.collapseGroup(groupPosition);
			}

			// 如果没有子章节，则直接跳转到阅读页面
			if (childChapters.get(groupPosition).size() == 0 && UrlUtil.isNotEmpty(chapters.get(groupPosition).getUrl())) {


				if (!chapters.get(groupPosition)
						.isFree()
						&& !isBuy) {
					ToastUtil.showNotBuyTip(mContext);
				} else {
					if ("1".equals(String.valueOf(book.getOffShelf()))) { // 此书已下架
						ToastUtil.showTip(DetailCatalogActivity.this,
								R.drawable.tips_smile, R.string.book_oos_tip);
					} else {
						// 获取打开阅读页面的页码
						int pageIndex = 0;
						for (int i = 0; i < groupPosition; i++) {
							if (childChapters.get(i).size() == 0 && UrlUtil.isNotEmpty(chapters.get(i).getUrl())) {
								pageIndex += 1;
							} else {
								pageIndex += childChapters.get(i).size();
							}
						}

						// 点击章节，打开阅读页面
						addBookToShelf();
						Intent intent = new Intent(DetailCatalogActivity.this, ReadActivity.class);
						intent.putExtra("position", 0);
						intent.putExtra("bookId", bookId);
						// A childless group occupies exactly one page, so no child offset is added
						// here.
						intent.putExtra("pageIndex", pageIndex);
						intent.putExtra("isBuy", isBuy);
						intent.putExtra("bookName", book.getBookName());
						startActivity(intent);

					}
				}

			} else if (childChapters.get(groupPosition).size() > 0) {
				// Closes every other expanded group so only the one just opened stays open.
				for (int i = 0; i < catalogList.getAdapter().getCount(); i++) {
					if (i != groupPosition && catalogList.isGroupExpanded(i)) {
						catalogList.collapseGroup(i);
					}
				}
			}
		}
	};

	@Override
	protected void setLayout() {
		setContentView(R.layout.book_detail_catalog_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		loadIntentData();
	}

	private void loadIntentData() {
		Bundle bundle = getIntent().getBundleExtra("data");
		chapters = (List<CatalogItem>) bundle.getSerializable("group");
		childChapters = (List<List<CatalogItem>>) bundle
				.getSerializable("child");
		isBuy = bundle.getBoolean("isBuy");
		bookId = bundle.getString("bookId");
		book = (Book)bundle.getSerializable("newBook");
	}

	@Override
	protected void initView() {
		catalogList = (ExpandableListView) findViewById(R.id.catalog_list);

		catalogList.setOnChildClickListener(childClickListener);
		catalogList.setOnGroupExpandListener(groupExpandListener);

		LoadErrLayout ll_have_no_data = (LoadErrLayout) findViewById(R.id.ll_have_no_data);
		// A null or empty chapter list falls back to the empty-state view, with its find control
		// hidden.
		if (null != chapters && chapters.size() > 0) {
			adapter = new CatalogAdapter(DetailCatalogActivity.this, chapters,
					childChapters, isBuy,bookId, book);
			catalogList.setAdapter(adapter);
			catalogList.setVisibility(View.VISIBLE);
			ll_have_no_data.setVisibility(View.GONE);
		} else {
			ll_have_no_data.setErrInfo(
					getString(R.string.shopping_catalog_have_no_data), null);
			ll_have_no_data.setFindVisible(false);
			catalogList.setVisibility(View.GONE);
			ll_have_no_data.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Sets the book's purchase flag to 1 or 0 and raises the page refresh flag, which is then
	 * passed to BookImportTask. It runs that task on a new thread and updates the last-read record
	 * through BookDao on the calling thread. It does nothing when no Book came with the intent.
	 */
	private void addBookToShelf() {
		if (book != null) {
			List<Book> books = new ArrayList<Book>();
			book.setIsBuy(isBuy ? 1 : 0);
			books.add(book);
			PageExtra.setNeedRefresh(true);
			BookImportTask task = new BookImportTask(this, new Handler(),
					books, PageExtra.isNeedRefresh(), "BookDetailsActivity",false);
			new Thread(task).start();
			new BookDao(mContext).updateLastRead(book.getBookId());
		}
	}

	@Override
	protected void initListener() {
		super.initListener();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
