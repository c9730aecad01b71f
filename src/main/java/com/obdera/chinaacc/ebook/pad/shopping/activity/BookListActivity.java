/*
 * Shows a paged grid of shop books for one chosen major, with a pull-up "load more" list, a
 * drop-down popup for picking the major, and a badge counting already selected items. setupView is
 * the central step: it refreshes the title and badge, then asks the server for the next row window
 * through a Volley request. Each successful reply is appended to listBook, regrouped four per row
 * and pushed into the list adapter. The major list is read from local storage on a worker thread
 * and handed back through handler, so handleMessage must create handler before any background post
 * or delayed load. Choosing a major clears the loaded books and paging, then loads again from the
 * start.
 */
package com.obdera.chinaacc.ebook.pad.shopping.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.activity.AppBaseActivity;
import com.obdera.chinaacc.ebook.pad.app.entity.LeadMajor;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppUtil;
import com.obdera.chinaacc.ebook.pad.app.uitl.PathUtil;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.Book;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.BookList;
import com.obdera.chinaacc.ebook.pad.shopping.adapter.BookListAdapter;
import com.obdera.chinaacc.ebook.pad.shopping.adapter.BookShopAdapter;
import com.obdera.chinaacc.ebook.pad.shopping.service.HasSelectedService;
import com.obdera.chinaacc.ebook.pad.shopping.service.ShoppingService;
import com.obdera.chinaacc.ebook.pad.shopping.task.BookListRequest;
import com.obdera.chinaacc.ebook.pad.view.xlist.XListView;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields hold the view references, the selected major (classID, className) and the paging cursor;
 * all are touched only on the main thread except the service query in localMajorTask.
 */
public class BookListActivity extends AppBaseActivity {

	private TextView shopingTitleText;
	private ImageView shopingUpImg;
	private ImageView shopingDownImg;
	private TextView shopingNum;
	private XListView bookListView;
	private GridView majorGrid;
	private LinearLayout booklist_title_layout;
	private ImageView booklist_view;
	private PopupWindow popupWindow;
	private View view;
	private Button bookcard;

	private Handler handler;

	private ShoppingService shoppingService;
	private HasSelectedService hasService;
	private BookShopAdapter bookShopAdapter;
	private List<LeadMajor> majorList;
	private Button shelfButton;
	private Button shoppingButton;
	private String classID;
	private String className;
	private BookListActivity context;

	// 分页请求
	private int incrementalTag;
	// 页面设置EndTag
	private int endTag;

	protected static final int SHOPPING_LOCAL_SUCCESS = 0X5F;
	protected static final int SHOPPING_LOCAL_FAULT = 0X5E;
	private List<Book> listBook;

	private BookListAdapter bookadapter;
	private boolean flag = true;
	private ImageView iv_loading;
	private LinearLayout ll_progress;
	private TextView tv_loading_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// showZBDialog reads ll_progress and iv_loading, so those views must already be found when
		// it runs here.
		super.onCreate(savedInstanceState);
		showZBDialog();
		setupView();

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_booklist_main);

	}

	/**
	 * Sets the defaults for the first load: no major filter, page size 12 and start row 0.
	 */
	protected void init() {
		context = BookListActivity.this;
		shoppingService = new ShoppingService(context);
		hasService = new HasSelectedService(context);
		classID = "";
		className = "全部";
		incrementalTag = 12;
		listBook = new ArrayList<Book>();
		endTag = 0;

	}

	protected void findViews() {
		shelfButton = (Button) findViewById(R.id.shelfButton);
		shoppingButton = (Button) findViewById(R.id.shoppingButton);
		shopingTitleText = (TextView) findViewById(R.id.shopingTitleText);
		shopingUpImg = (ImageView) findViewById(R.id.shoping_up_img);
		shopingDownImg = (ImageView) findViewById(R.id.shoping_down_img);
		shopingNum = (TextView) findViewById(R.id.shopingNum);
		bookListView = (XListView) findViewById(R.id.bookshop_list);
		bookListView.setPullRefreshEnable(false);
		bookListView.setPullLoadEnable(true);
		// The popup content is inflated detached from the activity layout and reused by every
		// PopupWindow that showPopupWindow creates.
		view = (LinearLayout) LayoutInflater.from(BookListActivity.this).inflate(R.layout.activity_bookshop_mian, null);
		majorGrid = (GridView) view.findViewById(R.id.bookshop_gridview);
		booklist_view = (ImageView) findViewById(R.id.booklist_view);
		booklist_title_layout = (LinearLayout) findViewById(R.id.booklist_title_layout);
		bookcard = (Button) findViewById(R.id.bookcard);
		ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		tv_loading_text = (TextView) findViewById(R.id.tv_loading_text);
	}

	/**
	 * Switching major throws away the loaded pages: endTag and listBook are reset before setupView
	 * so the new request starts at row 0 and the adapter is rebuilt from the new list only.
	 */
	public void majorItemClick(String majorid, String majorname) {
		classID = majorid;
		className = majorname;
		popupWindow.dismiss();
		// Nulling the window lets the title click handler treat the popup as closed and build a
		// new one next time.
		popupWindow = null;
		endTag = 0; // 将endTag置0
		listBook.clear();
		setupView();
	}

	public void bookListItem(Book book) {
		if (book != null) {
			Intent intent = new Intent(context, BookDetailsActivity.class);
			intent.putExtra("book", book);
			startActivity(intent);
			BookListActivity.this.overridePendingTransition(R.anim.activity_left_out, R.anim.activity_anim);
		}
	}

	protected void setListeners() {

		bookListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				// After a 2 second delay a new request is queued; because Volley answers later,
				// notifyDataSetChanged and stopLoadMore here run before the new page arrives, and
				// setAdapter shows it when the reply comes.
				handler.postDelayed(new Runnable() {
					public void run() {
						setupView();
						if (bookadapter != null) {
							bookadapter.notifyDataSetChanged();
						}
						bookListView.stopLoadMore();
					}
				}, 2000);

			}
		}, 500);

		shelfButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flag = false;
				hideZBDialog();
				BookListActivity.this.finish();
				context.overridePendingTransition(R.anim.activity_anim, R.anim.activity_setting_in);
			}
		});

		shoppingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 跳转至APP已选页面hasSelected_acivity
				Intent intent = new Intent(context, HasSelectedActivity.class);
				startActivity(intent);
				BookListActivity.this.overridePendingTransition(R.anim.activity_left_out, R.anim.activity_anim);
			}
		});

		// Toggles the major popup: a second click while it is showing dismisses it, whose listener
		// then restores the arrows and hides the overlay.
		booklist_title_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					showPopupWindow();
					shopingDownImg.setVisibility(View.VISIBLE);
					shopingUpImg.setVisibility(View.GONE);
					booklist_view.setVisibility(View.VISIBLE);
					// Called after the popup is shown so the grid highlights the current classID.
					setMajorAdapter();
				}
			}
		});

		bookcard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, BookCardValidateActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void handleMessage() {
		// Created here on the main thread, so Runnables posted from the worker thread and the
		// delayed load-more both run on the UI thread.
		handler = new Handler();
		localMajorTask();

	}

	private void localMajorTask() {

		// Skips the query once majors are loaded; an empty or null result is retried on the next
		// call.
		if (majorList == null || majorList.isEmpty()) {
			new Thread() {
				public void run() {
					// The database query runs off the UI thread; only the result assignment and
					// adapter work are posted back.
					final List<LeadMajor> list = shoppingService.selectMajor();
					handler.post(new Runnable() {
						public void run() {
					majorList = list;
					if (majorList != null && majorList.size() > 0) {
						// 添加全部
						LeadMajor leadmajor = new LeadMajor();
						leadmajor.setMajorId("");
						leadmajor.setMajorName("全部");
						leadmajor.setMajorSeqence(0);
						// A placeholder entry with sequence 0 is put first, so the grid always
						// offers the unfiltered choice that matches the defaults set in init.
						majorList.add(0, leadmajor);
						setMajorAdapter();
					} else {
						AppUtil.showToast(context, R.drawable.tips_error, R.string.please_date_fault);
					}
						}
					});
				};
			}.start();
		}
	}

	private void setMajorAdapter() {
		// Reuses the adapter already on the grid; a new one is created only the first time, and
		// only if majors exist.
		bookShopAdapter = (BookShopAdapter) majorGrid.getAdapter();
		if (bookShopAdapter == null) {
			if (majorList != null && !majorList.isEmpty()) {
				bookShopAdapter = new BookShopAdapter(context, majorList);
				bookShopAdapter.setClassid(classID);
				majorGrid.setAdapter(bookShopAdapter);
			} else {
				AppUtil.showToast(context, R.drawable.tips_error, R.string.please_date_fault);
			}

		} else {
			bookShopAdapter.setClassid(classID);
			bookShopAdapter.notifyDataSetChanged();
		}
	}

	public void setupView() {
		shopingTitleText.setText("书城-" + className);
		// The badge and the shopping button are shown together only when at least one item has
		// been selected.
		int count = hasService.selectHasNum();
		if (count > 0) {
			shopingNum.setVisibility(View.VISIBLE);
			shoppingButton.setVisibility(View.VISIBLE);
			shopingNum.setText(count + "");
		} else {
			shopingNum.setVisibility(View.GONE);
			shoppingButton.setVisibility(View.GONE);
		}
		startBookInfo();

	}

	/**
	 * Same badge logic as setupView but without a book request, so returning to this screen
	 * refreshes the count without reloading pages.
	 */
	public void updateShoppingNum() {
		int count = hasService.selectHasNum();
		if (count > 0) {
			shopingNum.setVisibility(View.VISIBLE);
			shoppingButton.setVisibility(View.VISIBLE);
			shopingNum.setText(count + "");
		} else {
			shopingNum.setVisibility(View.GONE);
			shoppingButton.setVisibility(View.GONE);
		}
	}

	private void startBookInfo() {
		// Requests are sent only when a network is available and it is not a WAP connection;
		// otherwise only a warning toast appears and no request is made.
		if (NetUtil.detectAvailable(context) && (!com.obdera.chinaacc.ebook.pad.app.uitl.NetUtil.detectWap(context))) {
			Map<String, String> map = new HashMap<String, String>();
			String time = DateUtil.getString(new Date());
			// The request is signed with an MD5 of the timestamp followed by the person key, and
			// the same timestamp is sent so both values match.
			String pkey = MD5.getMD5(time + PathUtil.getPersonkey());
			map.put("pkey", pkey);
			map.put("time", time);
			map.put("classID", classID);
			map.put("uid", PageExtra.getUid());
			map.put("rowNumStart", String.valueOf(endTag));
			// Window size comes from incrementalTag: with endTag 0 the first request asks for rows
			// 0 to 12.
			map.put("rowNumEnd", String.valueOf(endTag + incrementalTag));
			map.put("phoneType", "0");
			String url = PathUtil.getMemberApi() + "/mobile/bookshop/getBookInfoById.shtm";
			String urlApp = StringUtil.getRequestUrl(url, map);

			Response.Listener<Map<String, Object>> listener = new Response.Listener<Map<String, Object>>() {
				@Override
				public void onResponse(Map<String, Object> response) {

					if (response != null) {
						String code = (String) response.get("code");
						if (code != null && "1".equals(code)) {
							hideZBDialog();
							listBook.addAll((List<Book>) response.get("bookListInfo"));
							// Example: after a first reply of 12 books listBook holds 12, endTag
							// becomes 13, and the next request asks for rows 13 to 25.
							endTag = listBook.size() + 1;
							int listsize = ((List<Book>) response.get("bookListInfo")).size();
							// An empty page turns the footer into the end-of-list message; any
							// non-empty page re-enables loading more.
							if (listsize == 0) {
								bookListView.setPullLoadEnableOver(false, "亲，已是全部图书了，新书陆续上架中...");
							} else {
								bookListView.setPullLoadEnableOver(true, null);
							}
							setAdapter();
						} else {
							// Any code other than "1", or a null response, goes to the failure
							// path, which also stops the footer spinner.
							getBookResultFail(response);
						}
					} else {
						getBookResultFail(response);
					}

				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

					getBookResultFail(null);
				}
			};
			BookListRequest bookListRequest = new BookListRequest(urlApp, listener, errorListener);
			BaseApplication.getInstance().getRequestQueue().add(bookListRequest);
		} else {
			AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
		}
	}

	/**
	 * Prefers the server's msg text when the response carries one; network errors pass null and
	 * get the generic data error toast.
	 */
	private void getBookResultFail(Map<String, Object> response) {
		hideZBDialog();
		if (response != null && response.get("msg") != null) {
			MyToast.showAtCenter(context, (String) response.get("msg"));
		} else {
			AppUtil.showToast(context, R.drawable.tips_error, R.string.please_date_fault);
		}
		bookListView.stopLoadMore();
	}

	/**
	 * The adapter receives both the book count and the rows built from listBook, so each page
	 * rebuilds the full row list.
	 */
	private void setAdapter() {
		if (bookadapter == null) {
			bookadapter = new BookListAdapter(context, listBook.size(), parseShelfList(listBook));
			bookListView.setAdapter(bookadapter);
		} else {
			bookadapter.notifyDataSetChanged(listBook.size(), parseShelfList(listBook));
		}
	}

	/***
	 * 每4本图书组成一行，无图书时返回null
	 */
	private List<BookList> parseShelfList(List<Book> listBook) {
		// Example: 10 books give three rows; books 1 to 4 and 5 to 8 fill two rows, and the third
		// row gets only book1 and book2, with book3 and book4 left unset.
		int bookNum = listBook.size(); // 获取listBook中图书的数量
		List<BookList> shopList = null;
		BookList bookList = null;
		Book bookItem = null;

		if (bookNum > 0) {
			shopList = new ArrayList<BookList>();
			for (int i = 0; i < bookNum; i++) {
				bookItem = listBook.get(i);

				// A new row starts at every index divisible by 4, so cases 1 to 3 always have a
				// row to write into.
				switch (i % 4) {
				case 0:
					bookList = new BookList();
					shopList.add(bookList);
					bookList.setBook1(bookItem);
					break;
				case 1:
					bookList.setBook2(bookItem);
					break;
				case 2:
					bookList.setBook3(bookItem);
					break;
				case 3:
					bookList.setBook4(bookItem);
					break;
				}

			}
		}
		return shopList;
	}

	public void showPopupWindow() {
		// A fresh window is built on every open around the same shared content view.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so the outside-touch dismissal configured next takes
		// effect.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		// 设置此参数获得焦点，否则无法点击
		popupWindow.setFocusable(true);
		popupWindow.setContentView(view);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				shopingDownImg.setVisibility(View.GONE);
				shopingUpImg.setVisibility(View.VISIBLE);
				booklist_view.setVisibility(View.GONE);
			}
		});
		// Shown under booklist_layout; the animation style is applied afterwards and update()
		// makes the shown window use it.
		popupWindow.showAsDropDown(findViewById(R.id.booklist_layout), 0, 0);
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		popupWindow.update();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Back hides the loading overlay before the default handling closes the activity.
		case KeyEvent.KEYCODE_BACK:
			flag = false;
			hideZBDialog();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showZBDialog() {
		ll_progress.setVisibility(View.VISIBLE);
		tv_loading_text.setText("正在加载中...");
		// Spins the loading icon about its own centre, one turn per second at constant speed,
		// repeating for as long as it is shown.
		RotateAnimation ra = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(1000);
		ra.setInterpolator(new LinearInterpolator());
		ra.setRepeatCount(Integer.MAX_VALUE); // 重复次数
		iv_loading.startAnimation(ra);

	}

	private void hideZBDialog() {
		ll_progress.setVisibility(View.GONE);
		// Clearing the animation stops the spin; hiding the layout alone would not.
		iv_loading.clearAnimation();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes the badge when coming back from the selected-items or detail screens, where
		// the count may have changed.
		updateShoppingNum();
	}
}
