/*
 * Shows a book's table of contents in an expandable list and returns the chosen reading position
 * to the caller. fillData picks the full or trial book folder by login and purchase state.
 * getSDBookDirectory searches that folder for the catalog file, and bookCatalogData2ListItemData
 * flattens volumes, chapters and sections into the parallel group and child lists that the adapter
 * shows. When no catalog file is found it is requested over the network, and fillData runs again
 * on success. Taps either compute a flat page index and finish with RESULT_OK, or open the
 * purchase screen for locked items.
 */
package com.obdera.chinaacc.ebook.pad.read.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.activity.AppBaseActivity;
import com.obdera.chinaacc.ebook.pad.app.activity.ReadBuyActivity;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.uitl.PathUtil;
import com.obdera.chinaacc.ebook.pad.bookshelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.pad.read.adapter.CatalogTwoAdapter;
import com.obdera.chinaacc.ebook.pad.read.entity.BookCatalog;
import com.obdera.chinaacc.ebook.pad.read.entity.CatalogItemTwo;
import com.obdera.chinaacc.ebook.pad.read.entity.Chapter;
import com.obdera.chinaacc.ebook.pad.read.entity.Section;
import com.obdera.chinaacc.ebook.pad.read.entity.Volume;
import com.obdera.chinaacc.ebook.pad.shopping.task.DirectoryRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Description: 目录
 * </p>
 */
public class CatalogActivity2 extends AppBaseActivity {
	/**
	 * Same object as this; the anonymous listeners use it to call overridePendingTransition.
	 */
	private CatalogActivity2 context;
	private ExpandableListView expandableListView;
	/**
	 * group and child stay index-aligned: child.get(i) holds the section rows under group.get(i),
	 * and that list is empty for volume rows and for chapters without sections.
	 */
	private List<CatalogItemTwo> group;
	private List<List<CatalogItemTwo>> child;
	private BookCatalog bookCatalog;
	private CatalogTwoAdapter catalogAdapter;
	private BookshelfService bookshelfService;
	private String bookId;
	/**
	 * Purchase state read in fillData and checked again in onResume; while it is false, rows may
	 * be flagged free.
	 */
	private boolean isBuy;
	private View catalogTran;
	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		fillData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		// Re-query the purchase state. If it changed since the catalog was built, the loaded
		// folder and free labels no longer match, so the screen is closed rather than rebuilt.
		boolean nowIsBuy = new BookshelfService(mContext).selectBookShop(PageExtra.getUid(), bookId);
		if (isBuy != nowIsBuy) {
			isBuy = nowIsBuy;
			finish();
		}
		// The adapter is still null when no local catalog has been loaded yet.
		if (catalogAdapter != null) {
			catalogAdapter.notifyDataSetChanged();
		}

		super.onResume();
	}

	/**
	 * Needs bookId and bookshelfService from init and expandableListView from findViews. Logged-in
	 * buyers read the full book path and everyone else the trial path, both under the external
	 * storage root followed by /bookId.
	 */
	private void fillData() {
		String sdCard = Environment.getExternalStorageDirectory().toString();
		String rootDir = sdCard + File.separator;
		String bookDir = File.separator + bookId;
		isBuy = bookshelfService.selectBookShop(PageExtra.getUid(), bookId);

		if (PageExtra.isLogin() && isBuy) {
			getBookDirectory(rootDir + PathUtil.getPathBook() + bookDir);
		} else {
			getBookDirectory(rootDir + PathUtil.getPathTryBook() + bookDir);
		}
	}

	private void getBookDirectory(String strPath) {
		File fileBook = getSDBookDirectory(strPath);
		if (fileBook != null && fileBook.exists()) {
			bookCatalog = BookCatalog.getInstance();
			bookCatalog.setData(fileBook.getAbsolutePath(), bookId);
			bookCatalogData2ListItemData(); // 数据转化
			catalogAdapter = new CatalogTwoAdapter(this, group, child, bookId);
			expandableListView.setAdapter(catalogAdapter);
			// getCount is read before any group is expanded, so it equals the number of groups.
			int count = expandableListView.getCount();
			for (int i = 0; i < count; i++) {
				// Auto-expand groups that have sections and headings without a link. A group with
				// a link and no children stays collapsed, because expanding it fires
				// onGroupExpand, which leaves the screen.
				if (child.get(i).size() != 0 || !StringUtil.isNotNull(group.get(i).getLink())) {
					expandableListView.expandGroup(i); // 展开分组
				}
			}

		} else {// 本地没有目录文件,从网络读取目录
			String time = DateUtil.getString(new Date());
			// The request is signed: pkey is the MD5 of bookId, the current time string and the
			// person key, and the same time string is sent alongside it.
			String pkey = MD5.getMD5(bookId + time + PathUtil.getPersonkey());
			Map<String, String> map = new HashMap<String, String>();
			map.put("pkey", pkey);
			map.put("time", time);
			map.put("ebookid", bookId);
			String url = PathUtil.getMemberApi() + "/mobile/bookshop/getEbookDirectory.shtm";
			url = StringUtil.getRequestUrl(url, map);
			BaseApplication.getInstance()
					.getRequestQueue()
					.add(new DirectoryRequest(bookId, PageExtra.isLogin(), isBuy, url, new Response.Listener<Boolean>() {
						@Override
						public void onResponse(Boolean response) {
							// On a true response, fillData searches local storage again and builds
							// the list if the catalog file is now there.
							if (response) {
								fillData();
							} else {
								MyToast.showAtCenter(CatalogActivity2.this, "获取目录失败");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							MyToast.showAtCenter(CatalogActivity2.this, "获取目录失败");
						}
					}));
		}
	}

	/*
	 * 获取指定路径下的目录
	 */
	public File getSDBookDirectory(String strPath) {
		// Depth-first search that returns the first file whose lowercased name equals
		// PathUtil.getbookDirectory(). It returns null when nothing matches or when strPath cannot
		// be listed, since listFiles then gives null.
		File result = null;
		File dir = new File(strPath);// 传入指定文件夹的路径
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {// 是子目录
					result = getSDBookDirectory(files[i].getAbsolutePath()); // 递归调用继续查找
					if (result != null) {
						break;
					}
				} else {
					String fileName = files[i].getName().toLowerCase();
					if (PathUtil.getbookDirectory().equals(fileName)) {
						String FilePath = files[i].getAbsolutePath().toLowerCase();
						System.out.println("FilePath::" + FilePath);
						result = new File(FilePath);
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Both the translucent area and the back button close the catalog without setting a result,
	 * sliding out to the left.
	 */
	private View.OnClickListener catalogTranClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			context.overridePendingTransition(0, R.anim.push_left_out);
		}
	};
	private ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {

		@Override
		public void onGroupExpand(int groupPosition) {
			// Only groups that act as direct links (no sections and a non-empty link) navigate on
			// expand; other groups simply open.
			if (child.get(groupPosition).size() == 0 && StringUtil.isNotNull(group.get(groupPosition).getLink())) {
				if (ReadActivity.isBuy || group.get(groupPosition).isShowFree()) {
					// index counts the rows before this group in reading order: a link-only group
					// adds one, and any other group adds its section count. Example: groups with 3
					// sections, then link-only, then no sections and no link, give 3+1+0 = 4 for
					// group 3.
					int index = 0;
					for (int i = 0; i < groupPosition; i++) {
						if (child.get(i).size() == 0 && StringUtil.isNotNull(group.get(i).getLink())) {
							index += 1;
						} else {
							index += child.get(i).size();
						}
					}
					Intent intent = new Intent();
					intent.putExtra("position", 0);
					intent.putExtra("pageIndex", index);
					setResult(RESULT_OK, intent);
					finish();
					context.overridePendingTransition(0, R.anim.push_left_out);
				} else {
					// For locked content, open the purchase screen for ReadActivity's current
					// book; this screen stays open underneath.
					Intent intent = new Intent(mContext, ReadBuyActivity.class);
					intent.putExtra("bookid", ReadActivity.cruBookId);
					startActivity(intent);
				}
			}
		}
	};

	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// Access follows ReadActivity.isBuy, not this activity's isBuy, unless the row is
			// flagged free.
			if (ReadActivity.isBuy || group.get(groupPosition).isShowFree()) {
				int index = 0;
				for (int i = 0; i < groupPosition; i++) {
					if (child.get(i).size() == 0 && StringUtil.isNotNull(group.get(i).getLink())) {
						index += 1;
					} else {
						index += child.get(i).size();
					}
				}
				// Example: a group with 3 sections and a link-only group come first, so tapping
				// child 1 of the third group gives pageIndex 3+1+1 = 5.
				index += childPosition;
				Intent intent = new Intent();
				intent.putExtra("position", 0);
				intent.putExtra("pageIndex", index);
				setResult(RESULT_OK, intent);
				finish();
				context.overridePendingTransition(0, R.anim.push_left_out);
			} else {
				Intent intent = new Intent(mContext, ReadBuyActivity.class);
				intent.putExtra("bookid", ReadActivity.cruBookId);
				startActivity(intent);
			}
			// Returning false leaves the click unconsumed.
			return false;
		}
	};

	/**
	 * 
	 * <p>
	 * Description: 章节转化
	 * </p>
	 * 
	 */
	private void bookCatalogData2ListItemData() {
		// Rebuilds both lists from scratch. Type 1 rows are volumes, type 2 are chapters and type
		// 3 are sections. Volumes and chapters are added only when named, and every addition to
		// group is paired with one to child.
		group = new ArrayList<CatalogItemTwo>();
		child = new ArrayList<List<CatalogItemTwo>>();
		// manyFree starts at the audition count, and for non-buyers rows are flagged free while it
		// is positive. Example: audition 2, volume A with chapters c1 and c2, then volume B: A,
		// c1, c2 and their sections are free, while B and all later rows are not.
		int manyFree = 0;
		if (StringUtil.isNotNull(bookCatalog.audition)) {
			manyFree = Integer.parseInt(bookCatalog.audition);
		}
		int volumeCount = 0;
		if (bookCatalog != null && bookCatalog.Volumes != null) {
			volumeCount = bookCatalog.Volumes.size();
		}
		for (int i = 0; i < volumeCount; i++) {
			Volume volume = bookCatalog.Volumes.get(i);
			if (StringUtil.isNotNull(volume.name)) {
				CatalogItemTwo catalogItemTwo = new CatalogItemTwo();
				catalogItemTwo.setType(1);
				catalogItemTwo.setName(volume.name);
				catalogItemTwo.setLink(volume.link);
				if (manyFree > 0 && !isBuy) {
					catalogItemTwo.setShowFree(true);
				}
				group.add(catalogItemTwo);
				child.add(new ArrayList<CatalogItemTwo>());
			}
			for (Chapter chapter : volume.Chapters) {
				if (StringUtil.isNotNull(chapter.name)) {
					CatalogItemTwo catalogItemTwo = new CatalogItemTwo();
					catalogItemTwo.setType(2);
					catalogItemTwo.setName(chapter.name);
					catalogItemTwo.setLink(chapter.link);
					catalogItemTwo.setexamAble(chapter.flag);
					catalogItemTwo.setChapterID(chapter.id);
					catalogItemTwo.setChapterName(chapter.name);
					if (manyFree > 0 && !isBuy) {
						catalogItemTwo.setShowFree(true);
					}
					group.add(catalogItemTwo);
					List<CatalogItemTwo> childItem = new ArrayList<CatalogItemTwo>();
					for (Section section : chapter.Sections) {
						if (StringUtil.isNotNull(section.name)) {
							CatalogItemTwo item = new CatalogItemTwo();
							item.setType(3);
							item.setName(section.name);
							item.setLink(section.link);
							item.setexamAble(section.flag);
							item.setChapterID(chapter.id);
							item.setChapterName(chapter.name);
							item.setSectionId(section.id);
							if (manyFree > 0 && !isBuy) {
								item.setShowFree(true);
							}
							childItem.add(item);
						}
					}
					child.add(childItem);
				}
				// Decrements once per chapter, even for an unnamed chapter that added no row.
				manyFree--;
			}
			// A volume without chapters but with a link uses up one free unit, just as the tap
			// handlers count a link-only group as one page.
			if (volume.Chapters == null || volume.Chapters.size() == 0) {
				if (StringUtil.isNotNull(volume.link)) {
					manyFree--;
				}
			}
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_read_catalog_two);
	}

	@Override
	protected void init() {
		// bookId comes from the launching intent's "bookId" extra and forms the last segment of
		// every book path.
		bookId = getIntent().getStringExtra("bookId");
		bookshelfService = new BookshelfService(this);
	}

	@Override
	protected void findViews() {
		expandableListView = (ExpandableListView) findViewById(R.id.catalog_list);
		catalogTran = findViewById(R.id.catalog_tran);
		backButton = (Button) findViewById(R.id.back);

	}

	@Override
	protected void setListeners() {
		expandableListView.setOnChildClickListener(onChildClickListener);
		expandableListView.setOnGroupExpandListener(onGroupExpandListener);
		catalogTran.setOnClickListener(catalogTranClick);
		backButton.setOnClickListener(catalogTranClick);
	}

	@Override
	protected void handleMessage() {
		// Message 36 reloads the catalog and 37 shows the same failure toast as the network
		// callbacks; other codes are ignored.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 36:
					fillData();
					break;
				case 37:
					MyToast.showAtCenter(CatalogActivity2.this, "获取目录失败");
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			};
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.d(TAG, "onDestroy");
		BaseApplication app = (BaseApplication) this.getApplication();
		// Removes this activity from the activity stack that BaseApplication keeps.
		app.getActivityManager().popActivity(this);
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, the slide-out animation is applied to match the other
		// exit paths.
		super.onBackPressed();
		finish();
		context.overridePendingTransition(0, R.anim.push_left_out);
	}

}
