/*
 * Shows the details of one book passed in as a serialized "book" extra: its name, price, cover,
 * intro and table of contents, with buttons that depend on whether it has been bought. The
 * contents are searched for on external storage under a per-product folder, which is the purchased
 * folder only when the user is logged in and owns the book and the trial folder otherwise. If no
 * contents file is found, a DirectoryRequest is sent through the shared Volley queue, and on a
 * true response fillData runs the search again. The parsed volumes, chapters and sections are
 * flattened into the parallel group and child lists. The expand and child-click listeners turn a
 * position in those lists into a page index that is passed to ReadActivity.
 */
package com.obdera.chinaacc.ebook.pad.shopping.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.activity.AppBaseActivity;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.thread.BookThread;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppUtil;
import com.obdera.chinaacc.ebook.pad.app.uitl.PathUtil;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.Book;
import com.obdera.chinaacc.ebook.pad.bookshelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.pad.read.entity.BookCatalog;
import com.obdera.chinaacc.ebook.pad.read.entity.CatalogItemTwo;
import com.obdera.chinaacc.ebook.pad.read.entity.Chapter;
import com.obdera.chinaacc.ebook.pad.read.entity.Section;
import com.obdera.chinaacc.ebook.pad.read.entity.Volume;
import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.pad.shopping.adapter.BookDetailAdapter;
import com.obdera.chinaacc.ebook.pad.shopping.service.HasSelectedService;
import com.obdera.chinaacc.ebook.pad.shopping.service.ShoppingUtil;
import com.obdera.chinaacc.ebook.pad.shopping.task.DirectoryRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 书籍详细信息
 * 
 */
public class BookDetailsActivity extends AppBaseActivity {
	protected static final String TAG = "BookDetailsActivity";
	private BookshelfService shelfService;// 书架数据库操作类
	/**
	 * Holds one entry per named volume and per named chapter, in catalog order; child keeps one
	 * list at the same index, so both lists always have equal size.
	 */
	private List<CatalogItemTwo> group;
	/**
	 * Section items for the group entry at the same index; the list is empty for volumes and for
	 * chapters without named sections.
	 */
	private List<List<CatalogItemTwo>> child;
	private Book book;
	/**
	 * Contents file found on storage, or null when the search found none.
	 */
	private File file;
	private BookCatalog bookCatalog;
	// 顶部
	private Button head_left;
	// 内容
	private ImageView iv_bookIcn;
	private TextView tv_bookName;
	private ExpandableListView lv_catalog;
	private TextView tv_contentintro;
	private TextView tv_booktext;
	// 底部
	private Button bt_Read;
	private Button bt_tryRead;
	private Button bt_purchased;
	private Button bt_putShoppingCar;
	private TextView tv_price;
	private String productID;
	private String productName;
	private String initPrice;
	private String content;
	private String picPath;
	/**
	 * True only when the passed book's getIsBuy() is exactly 1.
	 */
	private boolean isBuy;
	private BookDetailAdapter catalogAdapter;
	private ProgressDialog progressDialog;
	/**
	 * Cleared when the user leaves through the back key or title button, so that no new progress
	 * dialog is opened afterwards.
	 */
	private boolean flag = true;
	private BookDetailsActivity context;
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	private ImageLoadingListener animateFirstListener;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_bookdetails_main);
	}

	@Override
	protected void init() {
		// Must be set before shelfService and the dialogs use it.
		context = this;
		this.shelfService = new BookshelfService(context);
		book = (Book) getIntent().getSerializableExtra("book");
		if (null != book) {
			productID = book.getBookId();
			productName = book.getBookName();
			initPrice = book.getBookPrice();
			content = book.getBookContent();
			picPath = book.getBookUrl();
			isBuy = book.getIsBuy() == 1;
		} else {
			// Without a "book" extra the activity finishes, but the rest of init still runs.
			finish();
		}

		// Loading and failed covers both show the default drawable; images are cached in memory
		// and on disk, and the view is reset before each load.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.bookshelf_defule)
				.showImageOnFail(R.drawable.bookshelf_defule).cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading().build();
		this.animateFirstListener = new AnimateFirstDisplayListener();
	}

	@Override
	protected void findViews() {
		// 头部
		head_left = (Button) findViewById(R.id.title_left);
		// 内容
		iv_bookIcn = (ImageView) findViewById(R.id.iv_bookIcn);
		tv_booktext = (TextView) findViewById(R.id.textview_detail);
		// Lets AnimateFirstDisplayListener find the text shown over the cover and hide it once the
		// cover loads.
		iv_bookIcn.setTag(tv_booktext);
		tv_bookName = (TextView) findViewById(R.id.tv_bookName);
		tv_price = (TextView) findViewById(R.id.tv_price);
		// 底部
		bt_putShoppingCar = (Button) findViewById(R.id.bt_putShoppingCar);
		bt_purchased = (Button) findViewById(R.id.bt_purchased);
		bt_tryRead = (Button) findViewById(R.id.bt_tryRead);
		bt_Read = (Button) findViewById(R.id.bt_Read);
		// The intro text lives in this inflated header, so it is looked up in head and not in the
		// activity layout.
		View head = View.inflate(context, R.layout.activity_bookdetails_hand, null);
		// 内容
		tv_contentintro = (TextView) head.findViewById(R.id.tv_contentintro);
		lv_catalog = (ExpandableListView) findViewById(R.id.catalog_list);
		// The header is added here, before updateAdapter sets the adapter.
		lv_catalog.addHeaderView(head);
		lv_catalog.setOnChildClickListener(onChildClickListener);
		lv_catalog.setOnGroupExpandListener(onGroupExpandListener);
	}

	@Override
	protected void setListeners() {
		head_left.setOnClickListener(this);
		bt_putShoppingCar.setOnClickListener(this);
		bt_purchased.setOnClickListener(this);
		bt_tryRead.setOnClickListener(this);
		bt_Read.setOnClickListener(this);
	}

	@Override
	protected void handleMessage() {
		fillData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			flag = false;
			dismissProgressDialog();
			context.finish();
			context.overridePendingTransition(R.anim.activity_anim, R.anim.activity_setting_in);
			break;
		case R.id.bt_putShoppingCar:// 放入购物车
			// Adds the book to the cart, then opens the cart screen and closes this one.
			ShoppingUtil.addBookCar(context, productID, productName, initPrice, picPath);
			intentHasSelect();
			break;
		case R.id.bt_purchased:// 已购买
			AppUtil.showToast(context, R.drawable.tips_smile, R.string.bookdetails_book_isorder);
			break;
		case R.id.bt_tryRead:// 试读
			// The open time is recorded before the reader starts, and the same happens for the
			// read button.
			updateTime();
			intentTryRead();
			break;
		case R.id.bt_Read:// 阅读
			updateTime();
			intentBuyRead();
			break;
		default:
			break;
		}
		// Runs for every view, after the switch.
		super.onClick(v);
	}

	/**
	 * 填充数据
	 */
	private void fillData() {
		// SD卡根目录
		String dirPath = Environment.getExternalStorageDirectory().toString() + File.separator;
		// /产品ID
		String filePath = File.separator + productID;
		// For example, with productID "123" the folder searched is the storage root, then the
		// purchased or trial path, then "/123".
		if (PageExtra.isLogin()) {
			if (this.isBuy) {
				// 已购书籍目录
				getBookDirectory(dirPath + PathUtil.getPathBook() + filePath);
				return;
			}
			// 试读书籍目录
			getBookDirectory(dirPath + PathUtil.getPathTryBook() + filePath);
			return;
		}
		// 试读书籍目录
		getBookDirectory(dirPath + PathUtil.getPathTryBook() + filePath);
	}

	/**
	 * 根据path得到SD卡中的书籍目录
	 * 
	 * @param strPath
	 */
	private void getBookDirectory(String strPath) {
		// Searches the whole folder tree; a missing folder also gives null and leads to the
		// network request.
		this.file = getSDBookDirectory(strPath);
		if (this.file == null || !this.file.exists()) {
			showProgressDialog("获取目录");
			// The current time is sent as "time" and also goes into pkey, which is the MD5 of
			// productID + time + the person key.
			String time = DateUtil.getString(new Date());
			String pkey = MD5.getMD5(productID + time + PathUtil.getPersonkey());
			Map<String, String> map = new HashMap<String, String>();
			map.put("pkey", pkey);
			map.put("time", time);
			map.put("ebookid", productID);
			String url = StringUtil.getRequestUrl(PathUtil.getMemberApi() + "/mobile/bookshop/getEbookDirectory.shtm",
					map);
			BaseApplication.getInstance().getRequestQueue().add(new DirectoryRequest(productID, PageExtra.isLogin(),
					isBuy, url, new Response.Listener<Boolean>() {

						@Override
						public void onResponse(Boolean response) {
							// On true the folder is searched again through fillData, and the
							// catalog is parsed once the file is found.
							if (response) {
								dismissProgressDialog();
								fillData();
							} else {
								dismissProgressDialog();
								AppUtil.showToast(context, R.drawable.tips_error, R.string.bookdetails_booktool_fault);
								// The list is still created or refreshed, so the header and intro
								// show even though no contents were loaded.
								updateAdapter();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissProgressDialog();
							AppUtil.showToast(context, R.drawable.tips_error, R.string.bookdetails_booktool_fault);
							updateAdapter();
						}
					}));
		} else {
			// BookCatalog is a shared instance, and setData loads it from the found file before it
			// is flattened.
			bookCatalog = BookCatalog.getInstance();
			bookCatalog.setData(this.file.getAbsolutePath(), this.productID);
			bookCatalogData2ListItemData();
			updateAdapter();
		}
	}

	/**
	 * The first call creates the adapter; later calls hand the rebuilt group and child lists to
	 * notifyDataSetChanged.
	 */
	private void updateAdapter() {
		catalogAdapter = (BookDetailAdapter) lv_catalog.getAdapter();
		if (catalogAdapter == null) {
			catalogAdapter = new BookDetailAdapter(this, group, child);
			lv_catalog.setAdapter(catalogAdapter);
		} else {
			catalogAdapter.notifyDataSetChanged(group, child);
		}

	}

	/**
	 * Depth-first search that returns the first file whose lowercased name equals
	 * PathUtil.getbookDirectory(), descending into a subfolder before looking at later entries.
	 * listFiles gives no guaranteed order. The returned File uses the whole absolute path
	 * lowercased, which is why the caller still checks exists(). An unreadable or missing folder
	 * gives null.
	 */
	public File getSDBookDirectory(String strPath) {
		File file = null;
		File dir = new File(strPath);
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					file = getSDBookDirectory(files[i].getAbsolutePath());
					if (file != null) {
						break;
					}
				} else {
					String fileName = files[i].getName().toLowerCase();
					if (PathUtil.getbookDirectory().equals(fileName)) {
						String lowerPath = files[i].getAbsolutePath().toLowerCase();
						file = new File(lowerPath);
						break;
					}
				}
			}
		}
		return file;
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so the button states follow cart changes made elsewhere.
		setupView();
		super.onResume();
	}

	public void setupView() {
		this.tv_bookName.setText(this.productName);
		this.tv_price.setText(this.initPrice);
		// A null or empty intro shows the placeholder text instead.
		if ((this.content != null) && StringUtil.isNotNull(this.content)) {
			this.tv_contentintro.setText((Html.fromHtml(this.content)));
		} else {
			this.tv_contentintro.setText("该图书暂无简介");
		}
		this.tv_booktext.setText(productName);
		ImageLoader.getInstance().displayImage(this.book.getBookUrl(), this.iv_bookIcn, options,
				animateFirstListener);

		// Bought books show read and purchased; others show trial-read and set the cart buttons in
		// isAddShopCar.
		if (isBuy) {
			this.bt_Read.setVisibility(View.VISIBLE);
			this.bt_tryRead.setVisibility(View.GONE);
			this.bt_purchased.setVisibility(View.VISIBLE);
			this.bt_putShoppingCar.setVisibility(View.GONE);
		} else {
			this.bt_tryRead.setVisibility(View.VISIBLE);
			this.bt_Read.setVisibility(View.GONE);
			isAddShopCar();
		}
	}

	/**
	 * 判断书是否是已经存在于购物车中
	 */
	private void isAddShopCar() {
		// Whatever selectBook returns, both branches leave the cart button visible and the
		// purchased button hidden.
		HasSelectedService hasSelectedService = new HasSelectedService(context);
		boolean selectBook = hasSelectedService.selectBook(productID);
		if (selectBook) {
			bt_purchased.setVisibility(View.GONE);
			bt_putShoppingCar.setVisibility(View.VISIBLE);
		} else {
			bt_putShoppingCar.setVisibility(View.VISIBLE);
			bt_purchased.setVisibility(View.GONE);
		}
	}

	/**
	 * 将电子书目录解析成正确的转成List
	 */
	private void bookCatalogData2ListItemData() {
		// start counts chapters across all volumes; audition is the number of leading chapters
		// marked free.
		int start = 0;
		int audition = 0;
		try {
			// Any failure falls back to 0 free chapters, including a null bookCatalog, whose
			// access throws here before the null check below.
			audition = Integer.parseInt(bookCatalog.audition);
		} catch (Exception e) {
			// 若发生异常，默认免费章节0
		}
		// Rebuilt on every call, so a missing catalog leaves both lists empty rather than null.
		group = new ArrayList<CatalogItemTwo>();
		child = new ArrayList<List<CatalogItemTwo>>();
		if (bookCatalog == null || bookCatalog.Volumes == null) {
			return;
		}
		int count = bookCatalog.Volumes.size();
		for (int i = 0; i < count; i++) {
			Volume volume = bookCatalog.Volumes.get(i);
			// A named volume becomes a type-1 group entry with an empty child list.
			if (StringUtil.isNotNull(volume.name)) {
				CatalogItemTwo item0 = new CatalogItemTwo();
				item0.setType(1);
				item0.setName(volume.name);
				item0.setLink(volume.link);
				group.add(item0);
				child.add(new ArrayList<CatalogItemTwo>());
			}
			for (Chapter chapter : volume.Chapters) {
				if (StringUtil.isNotNull(chapter.name)) {
					CatalogItemTwo item = new CatalogItemTwo();
					item.setType(2);
					item.setName(chapter.name);
					item.setLink(chapter.link);
					group.add(item);
					// With audition 2, chapters 0 and 1 and their sections are marked free, and
					// chapter 2 is not.
					if (start < audition) {
						item.setShowFree(true);
					}
					ArrayList<CatalogItemTwo> childItem = new ArrayList<CatalogItemTwo>();
					for (Section section : chapter.Sections) {
						if (StringUtil.isNotNull(section.name)) {
							CatalogItemTwo item2 = new CatalogItemTwo();
							item2.setType(3);
							item2.setName(section.name);
							item2.setLink(section.link);

							childItem.add(item2);

							if (start < audition) {
								item2.setShowFree(true);
							}
						}
					}
					child.add(childItem);
				}
				// Incremented for unnamed chapters too, so skipped chapters still use up free
				// slots.
				start++;
			}
		}
	}

	/**
	 * Hides the tagged title text when a cover loads, and fades a cover in only the first time its
	 * URI is shown. The static list is shared by all instances for the life of the process.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				View tv = (View) view.getTag();
				if (tv != null) {
					tv.setVisibility(View.GONE);

				}
				// The contains and add calls are separate, so two loads of one URI finishing
				// together can both fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * 更新书籍时间
	 */
	private void updateTime() {
		// Starts a BookThread for this book with the current uid, updates the shelf time in the
		// local database, and sets the user-data flag.
		if (null != book) {
			List<Book> list = new ArrayList<Book>();
			list.add(book);
			new Thread(new BookThread(context, handler, list, PageExtra.getUid(), "BookDetailsActivity")).start();
			this.shelfService.updateTime(book.getBookId());
			PageExtra.setUserData(true);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The message is read but not acted on.
			int what = msg.what;
			super.handleMessage(msg);
		}
	};

	/**
	 * 进度对话框
	 * 
	 * @param msg
	 *            提示信息
	 */
	private void showProgressDialog(String msg) {
		// Once flag is cleared, requests still running no longer open a dialog.
		if (this.flag) {
			this.progressDialog = MyDialog.createLoadingDialog(this.context, msg);
			this.progressDialog.show();
		}
	}

	/**
	 * 取消进度框
	 */
	private void dismissProgressDialog() {
		// Only the last dialog created is dismissed.
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
	}

	/**
	 * 按下返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The dialog is closed and flag cleared, and super still handles the back key.
			flag = false;
			dismissProgressDialog();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 跳转到购物车
	 */
	private void intentHasSelect() {
		Intent intent = new Intent(context, HasSelectedActivity.class);
		startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.activity_left_out, R.anim.activity_anim);
	}

	/**
	 * 阅读时启动相应的readActivity
	 */
	private void intentTryRead() {
		// Opens the reader without position or pageIndex; intentBuyRead sends the same extras.
		Intent intentRead = new Intent(context, ReadActivity.class);
		intentRead.putExtra("bookId", this.productID);
		intentRead.putExtra("isBuy", this.isBuy);
		intentRead.putExtra("bookName", this.productName);
		startActivity(intentRead);
	}

	/**
	 * 阅读时启动相应的readActivity
	 */
	private void intentBuyRead() {
		Intent intentRead = new Intent(context, ReadActivity.class);
		intentRead.putExtra("bookId", this.productID);
		intentRead.putExtra("isBuy", this.isBuy);
		intentRead.putExtra("bookName", this.productName);
		startActivity(intentRead);
	}

	/**
	 * 目录点击第一层时启动相应的readActivity
	 */
	private void intentCatalogGroup(int index) {
		// Opens the reader at a catalog page index that the expand listener computes.
		Intent intentRead = new Intent(context, ReadActivity.class);
		intentRead.putExtra("position", 0);
		intentRead.putExtra("bookId", this.productID);
		intentRead.putExtra("pageIndex", index);
		intentRead.putExtra("isBuy", this.isBuy);
		intentRead.putExtra("bookName", this.productName);
		startActivity(intentRead);
	}

	/**
	 * 目录点击第二层时启动相应的readActivity
	 */
	private void intentCatalogChild(int index) {
		Intent intentRead = new Intent(this, ReadActivity.class);
		intentRead.putExtra("position", 0);
		intentRead.putExtra("bookId", this.productID);
		intentRead.putExtra("pageIndex", index);
		intentRead.putExtra("isBuy", this.isBuy);
		intentRead.putExtra("bookName", this.productName);
		startActivity(intentRead);
	}

	/**
	 * 目录展开监听
	 */
	private ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {

		@Override
		public void onGroupExpand(int groupPosition) {
			// A group with no children but a link is opened directly in the reader; only bought or
			// free entries are opened.
			if (child.get(groupPosition).size() == 0 && StringUtil.isNotNull(group.get(groupPosition).getLink())) {
				// 启动阅读器
				if (isBuy || group.get(groupPosition).isShowFree()) {
					int index = 0;
					// The index adds 1 for each earlier linked leaf group and the child count for
					// any other group. For example, with groups [linked volume, chapter with 3
					// sections, linked chapter], expanding group 2 gives 1 + 3 = 4. An unlinked
					// group with no children adds 0.
					for (int i = 0; i < groupPosition; ++i) {
						if (child.get(i).size() == 0 && StringUtil.isNotNull(group.get(i).getLink())) {
							index += 1;
						} else {
							index += child.get(i).size();
						}
					}
					updateTime();
					intentCatalogGroup(index);
				} else {
					AppUtil.showToast(context, R.drawable.tips_error, R.string.bookdetails_book_isbuy);
				}
			} else if (child.get(groupPosition).size() > 0) {
				// Collapses every other expanded group, so that only one group with sections is
				// open at a time.
				for (int i = 0; i < lv_catalog.getAdapter().getCount(); ++i) {
					if (i != groupPosition) { // 关闭其他分组
						if (lv_catalog.isGroupExpanded(i)) {
							lv_catalog.collapseGroup(i);
						}
					}
				}
			}
		}
	};
	/**
	 * 目录点击监听
	 */
	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// 启动阅读器
			if (isBuy || group.get(groupPosition).isShowFree()) {
				int index = 0;
				for (int i = 0; i < groupPosition; ++i) {
					if (child.get(i).size() == 0 && StringUtil.isNotNull(group.get(i).getLink())) {
						index += 1;
					} else {
						index += child.get(i).size();
					}
				}
				index += childPosition;
				updateTime();
				intentCatalogChild(index);
			} else {
				AppUtil.showToast(context, R.drawable.tips_error, R.string.bookdetails_book_isbuy);
				// Returns true to mark a blocked click as handled; an allowed click returns false
				// after the reader starts.
				return true;
			}
			return false;
		}
	};

}
