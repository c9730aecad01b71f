/*
 * Runs the bookshelf screen. It loads the user's books from the local shelf service, or from a
 * signed network order-book request when the user has just logged in or pulls to refresh;
 * purchased ids from that reply feed a second request for download paths. Local reloads and
 * network callbacks end by posting message 15 to the handler, which rebinds the adapter, ends the
 * pull-refresh header and hides the loading overlay. Tapping a book drives its download state
 * through the Downloader. A receiver, registered in onResume and unregistered in onPause, writes
 * progress and results back into bookList.
 */
package com.obdera.chinaacc.ebook.pad.bookshelf.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.activity.AppBaseActivity;
import com.obdera.chinaacc.ebook.pad.app.activity.SettingActivity;
import com.obdera.chinaacc.ebook.pad.app.config.Preference;
import com.obdera.chinaacc.ebook.pad.app.entity.BookClose;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.thread.BookThread;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppUtil;
import com.obdera.chinaacc.ebook.pad.app.uitl.PathUtil;
import com.obdera.chinaacc.ebook.pad.bookshelf.adapter.BookshelfAdapter;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.Book;
import com.obdera.chinaacc.ebook.pad.bookshelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.pad.bookshelf.task.BookShelfRequest;
import com.obdera.chinaacc.ebook.pad.download.DownloadService;
import com.obdera.chinaacc.ebook.pad.download.Downloader;
import com.obdera.chinaacc.ebook.pad.push.service.MsgService;
import com.obdera.chinaacc.ebook.pad.read.entity.ReadDBHelper;
import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.pad.shopping.activity.BookListActivity;
import com.obdera.chinaacc.ebook.pad.shopping.entity.DownLoadBook;
import com.obdera.chinaacc.ebook.pad.shopping.task.DownLoadPathRequest;
import com.obdera.chinaacc.ebook.pad.shopping.thread.DownLoadBookThrad;
import com.obdera.chinaacc.ebook.pad.shopping.view.CloseTimeDialog;
import com.obdera.chinaacc.ebook.pad.view.xlist.XListView;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * <strong>描述：书架根界面</strong><br />
 */
public class BookshelfActivity extends AppBaseActivity {
	/**
	 * Set to this activity in init; the anonymous listeners, dialogs and services use it as their
	 * Context.
	 */
	private BookshelfActivity context;
	private Button backButton;
	private Button actionButton;
	private Button bookSuccess;
	private Button bookAllSelect;
	private Button bookRemove;
	private XListView bookshelfList;
	private ImageView pushImage;
	private BookshelfAdapter bookshelfAdapter;
	private List<Book> bookList;
	/**
	 * Replaced by whatever list the adapter's getListCheck returns when Remove is tapped, and read
	 * later by the delete thread.
	 */
	private List<Book> deleteList;
	private List<BookClose> closeList;
	private DownloadService downloadService;
	private BookshelfService shelfService;
	private MsgService msgService;
	/**
	 * Handler message codes: 104 shows a download-failure toast and 105 reloads the shelf through
	 * fillData1. Codes 15 and 30 are used as bare literals in handleMessage.
	 */
	public static final int DOWNLOAD_FAULT = 104;
	public static final int DELETE_FILE = 105;
	private Downloader download;
	/**
	 * startTime is set when a book starts downloading from state 0, and endTime when cmd 8
	 * arrives. Their difference is logged in whole seconds, e.g. 10,000 ms and 73,500 ms give
	 * (73,500 - 10,000) / 1000 = 63.
	 */
	private long startTime;
	private long endTime;
	private ReadDBHelper readDb;
	private LinearLayout ll_progress;
	private ImageView iv_loading;
	private TextView tv_loading_text;
	/**
	 * With no Looper argument, the Handler binds to the thread that builds the activity, so
	 * messages posted by worker threads run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Rebinds the list, hides the pull header and clears the overlay every time, whether
			// or not a refresh or overlay was showing.
			case 15:
				updateShelfList();
				bookshelfList.hiddenProgressTitle();
				hideZBDialog();
				break;
			// Reloads from local storage; fillData then posts 15 after its 500 ms delay.
			case 30:
				fillData();
				break;
			case DOWNLOAD_FAULT:
				AppUtil.showToast(context, R.drawable.tips_warning,
						R.string.please_download_fault);
				break;
			// Reloads the shelf and closing-time lists synchronously, then posts 15 with no delay.
			case DELETE_FILE:
				fillData1();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// ========================获取图书数据====================================
	Response.Listener<List<Book>> userBookSuccessListener = new Response.Listener<List<Book>>() {
		@Override
		public void onResponse(List<Book> response) {
			List<Book> books = response;
			if (books != null && books.size() > 0) {
				new Thread(new BookThread(context, handler, books, PageExtra
						.getUid(), "BookshelfActivity")).start();
				// Holds book ids, not a URL; each id gets a trailing comma, which startUserUrl
				// relies on.
				String url = "";
				for (Book book : books) {
					if (1 == book.getIsBuy()) {
						url += book.getBookId() + ",";
					}
				}
				startUserUrl(url);
			} else {
				AppUtil.showToast(context, R.drawable.tips_error,
						R.string.book_info_error);
				fillData();
			}
		}

	};
	/**
	 * A failed order-book request shows the stored shelf instead of leaving the list empty.
	 */
	Response.ErrorListener userBookErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			AppUtil.showToast(context, R.drawable.tips_error,
					R.string.book_info_error);
			fillData();
		}
	};
	// ==========================下载图书=================================
	Response.Listener<List<DownLoadBook>> pathSuccessListener = new Response.Listener<List<DownLoadBook>>() {

		@Override
		public void onResponse(List<DownLoadBook> response) {
			// A non-empty path list goes to a DownLoadBookThrad together with the handler. An
			// empty or null list, or a request error below, reloads the local shelf.
			List<DownLoadBook> list = response;
			if (list != null && list.size() > 0) {
				new Thread(new DownLoadBookThrad(context, handler, list,
						PageExtra.getUid())).start();
			} else {
				AppUtil.showToast(context, R.drawable.tips_error,
						R.string.book_download_fault);
				fillData();
			}
		}

	};

	Response.ErrorListener pathErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			AppUtil.showToast(context, R.drawable.tips_error,
					R.string.book_download_fault);
			fillData();
		}
	};

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_bookshelf_main);
	}

	/**
	 * Loads data first, then the push icon, then registers the download receiver; the registration
	 * is undone in onPause, so each resume and pause form a pair.
	 */
	@Override
	protected void onResume() {
		gainBookData();
		showPushImage();
		registerDownloadRecevier();
		super.onResume();
	}

	@Override
	protected void init() {
		// Creates the services and empty lists, so later code that reads bookList, closeList or
		// deleteList before the first load sees empty lists rather than null.
		context = this;
		downloadService = new DownloadService(context);
		shelfService = new BookshelfService(context);
		msgService = new MsgService(context);
		bookList = new ArrayList<Book>();
		closeList = new ArrayList<BookClose>();
		deleteList = new ArrayList<Book>();
		readDb = new ReadDBHelper();
		download = new Downloader(context, downloadService);
	}

	@Override
	protected void findViews() {
		backButton = (Button) findViewById(R.id.setting_button);
		actionButton = (Button) findViewById(R.id.shopping_button);
		bookshelfList = (XListView) findViewById(R.id.bookshelf_list);
		pushImage = (ImageView) findViewById(R.id.pushimage);
		bookSuccess = (Button) findViewById(R.id.book_success);
		bookAllSelect = (Button) findViewById(R.id.book_all_select);
		bookRemove = (Button) findViewById(R.id.book_remove);
		// Pull-to-refresh is the only trigger for onRefresh; load-more stays off, so onLoadMore
		// does nothing.
		bookshelfList.setPullRefreshEnable(true);
		bookshelfList.setPullLoadEnable(false);
		ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		tv_loading_text = (TextView) findViewById(R.id.tv_loading_text);
	}

	@Override
	protected void setListeners() {
		bookshelfList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				Logger.e("main", "onRefresh");
				// true makes fillNet show the list header's progress instead of the full-screen
				// overlay.
				fillNet(true);
			}

			@Override
			public void onLoadMore() {
			}
		}, 500);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SettingActivity.class);
				startActivity(intent);
				context.overridePendingTransition(R.anim.activity_left_out,
						R.anim.activity_anim);
			}
		});

		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookshelfActivity.this,
						BookListActivity.class);
				startActivity(intent);
				context.overridePendingTransition(R.anim.activity_left_out,
						R.anim.activity_anim);
			}
		});

		bookSuccess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves removal mode. It restores the same button visibilities and pull-refresh
				// setting as the back-key branch in onKeyDown, so the two must be kept in step.
				if (bookshelfAdapter != null) {
					bookshelfAdapter.setRemoveFlag(false);
					bookshelfAdapter.notifyDataSetChanged();
					backButton.setVisibility(View.VISIBLE);
					actionButton.setVisibility(View.VISIBLE);
					bookSuccess.setVisibility(View.GONE);
					bookAllSelect.setVisibility(View.GONE);
					bookRemove.setVisibility(View.GONE);
					bookshelfList.setPullRefreshEnable(true);
				}
			}
		});

		bookAllSelect.setOnClickListener(new View.OnClickListener() {
			// Select-all toggle. It lives in this listener instance, so its value carries over
			// between removal sessions.
			boolean falg = true;

			@Override
			public void onClick(View v) {
				if (bookshelfAdapter != null) {
					if (falg) {
						// Selecting everything needs a non-empty bookList. When it is empty,
						// neither the flag nor the button text changes.
						if (bookList != null && !bookList.isEmpty()) {
							// The adapter's selection is reset first, then every book in bookList
							// is appended to the adapter's check list.
							bookshelfAdapter.setClearShowPosition();
							bookshelfAdapter.getListCheck().addAll(bookList);
							bookshelfAdapter.notifyDataSetChanged();
							falg = false;
							bookAllSelect.setText("全不选");
						}
					} else {
						bookshelfAdapter.setClearShowPosition();
						bookshelfAdapter.notifyDataSetChanged();
						falg = true;
						bookAllSelect.setText("全选");
					}
				}
			}
		});

		bookRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Captures the current selection; deletion only starts after the dialog is
				// confirmed.
				deleteList = bookshelfAdapter.getListCheck();
				if (deleteList != null && !deleteList.isEmpty()) {
					new AlertDialog.Builder(context)
							.setTitle("删除提示")
							.setMessage("删除图书将清空全部的笔记、高亮等数据，请确认？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											deleteFolder();
										}
									})

							.setNegativeButton("取消", null).show();
				} else {
					AppUtil.showToast(context, R.drawable.tips_warning,
							R.string.bookshelf_no_romove);
				}
			}
		});
	}

	/*****************************************************************
	 * 删除选中图书的文件
	 ****************************************************************/
	private void deleteFolder() {
		// Runs the per-book cleanup off the UI thread. For each selected book it updates its
		// download record, pauses a running download, deletes its reading data and removes its
		// folder. It then posts DELETE_FILE so the list is reloaded and redrawn on the handler's
		// thread.
		new Thread() {
			@Override
			public void run() {
				for (Book book : deleteList) {
					shelfService.changBookDownLoad(book.getBookId(),
							PageExtra.getUid());
					if (book.getDownLoadBook() != null
							&& download.findDownlonding(book.getBookId())) {
						downloadPause(book.getBookId());
					}
					readDb.deleteReadInfo(PageExtra.getUid(), book.getBookId());
					AppUtil.delFolder(book);
				}
				handler.sendEmptyMessage(DELETE_FILE);
			}
		}.start();
	}

	/*****************************************************************
	 * 获取书籍
	 ****************************************************************/
	private void gainBookData() {
		// The network load runs only when the user is logged in and the user-data flag is set.
		// Clearing the flag straight away means the next resume reads local data: after a login,
		// the first resume hits the network and the second does not.
		if (PageExtra.isLogin() && PageExtra.isUserData()) {
			fillNet(false);
			PageExtra.setUserData(false);
		} else {
			fillData1();
		}
	}

	private void fillNet(boolean flag) {
		// Without a usable connection, or on a WAP connection, the shelf comes from local storage
		// and a no-network toast is shown.
		if (NetUtil.detectAvailable(context)
				&& !com.obdera.chinaacc.ebook.pad.app.uitl.NetUtil.detectWap(context)) {
			if (flag) {
				bookshelfList.showProgressTitle();
			} else {
				showZBDialog();
			}
			// startUserDate checks the connection again before sending.
			startUserDate();
		} else {
			fillData();
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.no_net_tips);
		}
	}

	private void fillData() {
		// Used after network results or failures. It refreshes both lists, then showSmileTitle
		// shows the list's end state and rebinds 500 ms later.
		bookList = shelfService.selectBookShelf(PageExtra.getUid());
		closeList = shelfService.selectCloseBookTime(PageExtra.getUid());
		showSmileTitle();
	}

	private void showSmileTitle() {
		// showOver is posted to the UI thread, and the rebind message is sent delayed by 500 ms
		// through the handler.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bookshelfList.showOver();
			}
		});
		Message msg = handler.obtainMessage();
		msg.what = 15;
		handler.sendMessageDelayed(msg, 500);
	}

	private void fillData1() {
		// Same queries as fillData, but posts 15 at once and skips the showOver step.
		bookList = shelfService.selectBookShelf(PageExtra.getUid());
		closeList = shelfService.selectCloseBookTime(PageExtra.getUid());
		handler.sendEmptyMessage(15);
	}

	/*****************************************************************
	 * 更新书架
	 ****************************************************************/
	private void updateShelfList() {
		// Creates the adapter on first use. Later calls pass the current bookList, because each
		// reload replaces the list object instead of filling the old one.
		if (bookshelfAdapter == null) {
			bookshelfAdapter = new BookshelfAdapter(context, bookList);
			bookshelfList.setAdapter(bookshelfAdapter);
		} else {
			bookshelfAdapter.notifyDataSetChanged(bookList);
		}
	}

	/*****************************************************************
	 * 是否显示推送消息
	 ****************************************************************/
	private void showPushImage() {
		// The push icon is shown only when at least one stored push message is counted.
		if (msgService.selectPushMsgsCount() > 0) {
			pushImage.setVisibility(View.VISIBLE);
		} else {
			pushImage.setVisibility(View.GONE);
		}
	}

	/*****************************************************************
	 * 长按事件
	 ****************************************************************/
	public void bookLongClick() {
		// Enters removal mode. It cancels all downloads, disables pull refresh, swaps the toolbar
		// buttons, switches the adapter to remove mode with a cleared selection, and posts
		// DELETE_FILE to reload and redraw. bookshelfAdapter must already exist here.
		download.cancelAllDownload();
		bookshelfList.setPullRefreshEnable(false);
		backButton.setVisibility(View.GONE);
		actionButton.setVisibility(View.GONE);
		bookSuccess.setVisibility(View.VISIBLE);
		bookAllSelect.setVisibility(View.VISIBLE);
		bookRemove.setVisibility(View.VISIBLE);
		bookshelfAdapter.setRemoveFlag(true);
		bookshelfAdapter.setClearShowPosition();
		handler.sendEmptyMessage(DELETE_FILE);
	}

	/*****************************************************************
	 * 书城目录跳转
	 ****************************************************************/
	public void settingClick() {
		// Opens the book list screen with the same transition as the shopping button.
		Intent intent = new Intent(context, BookListActivity.class);
		startActivity(intent);
		context.overridePendingTransition(R.anim.activity_left_out,
				R.anim.activity_anim);
	}

	/*****************************************************************
	 * 开始下载
	 ****************************************************************/
	private void downloadState(String bookid) {
		// Checks only that a network is available, not the WAP case. Every book whose id matches
		// is set to state 2 and started, then message 15 redraws the list. An empty bookList does
		// nothing and shows no toast.
		if (NetUtil.detectAvailable(context)) {
			if (bookList != null && !bookList.isEmpty()) {
				for (Book book : bookList) {
					if (bookid.equals(book.getBookId())) {
						// A matching book is assumed to have a DownLoadBook; startClick only
						// reaches this path when it does.
						book.getDownLoadBook().setLoadState(2);
						download.startDownload(0, book.getDownLoadBook(), 0);
					}
				}
				handler.sendEmptyMessage(15);
			}
		} else {
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
		}
	}

	/*****************************************************************
	 * 暂停下载
	 ****************************************************************/
	private void downloadPause(String bookid) {
		// Same lookup as downloadState, but it sets state 4 and pauses. deleteFolder also calls it
		// from a background thread.
		if (NetUtil.detectAvailable(context)) {
			if (bookList != null && !bookList.isEmpty()) {
				for (Book book : bookList) {
					if (bookid.equals(book.getBookId())) {
						book.getDownLoadBook().setLoadState(4);
						download.pauseDownload(0, book.getDownLoadBook());
					}
				}
				handler.sendEmptyMessage(15);
			}
		} else {
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
		}
	}

	/*****************************************************************
	 * 继续下载
	 ****************************************************************/
	private void downloadContinue(String bookid) {
		// Sets matching books back to 2 and resumes them through continueDownload instead of
		// starting over.
		if (NetUtil.detectAvailable(context)) {
			if (bookList != null && !bookList.isEmpty()) {
				for (Book book : bookList) {
					if (bookid.equals(book.getBookId())) {
						book.getDownLoadBook().setLoadState(2);
						download.continueDownload(0, book.getDownLoadBook(), 0);
					}
				}
				handler.sendEmptyMessage(15);
			}
		} else {
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
		}
	}

	/*****************************************************************
	 * 开始阅读
	 ****************************************************************/
	public void startClick(Book book) {
		// Purchased books that have download info go through the state switch. Every other book
		// opens the reader directly with its isBuy flag, e.g. an unpurchased book opens with isBuy
		// false.
		boolean isBuy = book.getIsBuy() == 1 ? true : false;
		if (book.getDownLoadBook() != null && isBuy) {
			// 0 未下载, 1 已下载, 2 下载中, 4 已暂停
			switch (book.getDownLoadBook().getLoadState()) {
			case 0:
				Logger.e("main", "没有下载");
				// Only downloads begun here set startTime, so the time logged in cmd 8 is measured
				// from the last fresh start.
				startTime = System.currentTimeMillis();
				downloadState(book.getBookId());
				break;
			case 1:
				Logger.e("main", "图书已经下载完成 点击进入阅读界面");
				statreRead(book.getBookId(), book.getBookName(), isBuy);
				break;
			case 2:
				Logger.e("main", "下载中");
				downloadPause(book.getBookId());
				AppUtil.showToast(context, R.drawable.tips_warning,
						R.string.bookshelf_pause);

				break;
			case 4:
				Logger.e("main", "继续下载");
				downloadContinue(book.getBookId());
				break;
			default:
				break;
			}
		} else {
			statreRead(book.getBookId(), book.getBookName(), isBuy);
		}
	}

	/**
	 * 转去阅读界面
	 */
	public void statreRead(String bookid, String bookname, boolean bookisBuy) {
		// The book id, purchase flag and name go to the reader as extras. The shelf service's time
		// for the book is then updated through updateTime.
		Intent intent = new Intent(context, ReadActivity.class);
		intent.putExtra("bookId", bookid);
		intent.putExtra("isBuy", bookisBuy);
		intent.putExtra("bookName", bookname);
		startActivity(intent);
		shelfService.updateTime(bookid);
	}

	/*****************************************************************
	 * 退出事件
	 ****************************************************************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed in both branches: it leaves removal mode when active and otherwise asks
		// before exiting. Other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bookshelfAdapter != null && bookshelfAdapter.isRemoveFlag()) {
				bookshelfAdapter.setRemoveFlag(false);
				bookshelfAdapter.notifyDataSetChanged();
				backButton.setVisibility(View.VISIBLE);
				actionButton.setVisibility(View.VISIBLE);
				bookSuccess.setVisibility(View.GONE);
				bookAllSelect.setVisibility(View.GONE);
				bookRemove.setVisibility(View.GONE);
				bookshelfList.setPullRefreshEnable(true);
			} else {
				exit();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private void exit() {
		// The dialog is themed through a ContextThemeWrapper. Confirming cancels all downloads
		// before the app is closed.
		new AlertDialog.Builder(new ContextThemeWrapper(context,
				android.R.style.Theme_Holo_Light_Dialog))
				.setTitle("退出提示")
				.setMessage("您真的要退出吗?")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								download.cancelAllDownload();
								onQuitBtnClick();
							}
						})
				.setNegativeButton("取消", null)
				.show();
	}

	private void onQuitBtnClick() {
		com.obdera.frame.app.AppUtil.closeApp(context);
	}

	/*****************************************************************
	 * 登陆截止时间
	 ****************************************************************/
	@Override
	public void onAttachedToWindow() {
		// Shows the closing-time dialog as soon as the window attaches, using closeList as it
		// stands at that moment.
		CloseTimeDialog();
		super.onAttachedToWindow();
	}

	/*****************************************************************
	 * 提示登录截止时间
	 ****************************************************************/
	public void CloseTimeDialog() {
		// On a local load, onResume has just filled closeList synchronously. On the network path
		// it still holds the list from init or an earlier load, so the dialog appears only when
		// that list has entries.
		if (closeList != null && closeList.size() > 0) {
			CloseTimeDialog closeTimeDialog = new CloseTimeDialog(context,
					PageExtra.getUid(), closeList);
			closeTimeDialog.show();
		}
	}

	/**
	 * 开始访问书城
	 */
	// ===================================================网络请求图书======================================================
	private void startUserDate() {
		if (NetUtil.detectAvailable(context)
				&& !com.obdera.chinaacc.ebook.pad.app.uitl.NetUtil.detectWap(context)) {
			// pkey is the MD5 of uid + ptime + personal key, and the same ptime is sent as time,
			// so both must come from this one value. smallClassIDs is sent empty and phoneType as
			// "0".
			String ptime = DateUtil.getString(new Date());
			String pkey = MD5.getMD5(PageExtra.getUid() + ptime
					+ PathUtil.getPersonkey());
			Map<String, String> map = new HashMap<String, String>();
			map.put("pkey", pkey);
			map.put("time", ptime);
			map.put("uid", PageExtra.getUid());
			map.put("classIDs", Preference.getInstance().readMajorid());
			map.put("smallClassIDs", "");
			map.put("phoneType", "0");
			String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()
					+ "/mobile/bookshop/getUserOrderBook.shtm", map);
			// The reply goes to userBookSuccessListener or userBookErrorListener through the
			// shared Volley queue.
			BaseApplication.getInstance().getRequestQueue()
					.add(new BookShelfRequest(url, userBookSuccessListener,
							userBookErrorListener));

		} else {
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
		}
	}

	private void startUserUrl(String bookids) {
		// Drops the single trailing comma, e.g. "A,C," becomes "A,C". An empty string, when
		// nothing is purchased, reloads the local shelf instead.
		if (!StringUtil.isEmpty(bookids) && bookids.endsWith(",")) {
			downLoadBook(bookids.substring(0, bookids.length() - 1));
		} else {
			fillData();
		}

	}

	/**
	 * 访问下载
	 */
	// ====================================下载图书==========================================
	private void downLoadBook(String bookids) {
		if (NetUtil.detectAvailable(context)
				&& !com.obdera.chinaacc.ebook.pad.app.uitl.NetUtil.detectWap(context)) {
			String uid = PageExtra.getUid();
			String ptime = DateUtil.getString(new Date());
			// This signature uses getMD5Asp and puts the id list between uid and time, so the
			// order of the parts matters.
			String pkey = MD5.getMD5Asp(uid + bookids + ptime
					+ PathUtil.getPersonkey());
			Map<String, String> map = new HashMap<String, String>();
			map.put("pkey", pkey);
			map.put("time", ptime);
			map.put("uid", uid);
			map.put("ebookIDs", bookids);
			String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()
					+ "/mobile/bookshop/getdownEbookURL.shtm", map);
			BaseApplication.getInstance().getRequestQueue()
					.add(new DownLoadPathRequest(url, pathSuccessListener,
							pathErrorListener));

		} else {
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
		}
	}

	// ================================================进度条===================================
	private void showZBDialog() {
		// Shows the overlay and spins the icon around its centre at one turn per 1000 ms, at
		// linear speed, repeating up to Integer.MAX_VALUE times. hideZBDialog, run from message
		// 15, removes it.
		ll_progress.setVisibility(View.VISIBLE);
		tv_loading_text.setText("正在加载中...");
		RotateAnimation ra = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ra.setDuration(1000);
		ra.setInterpolator(new LinearInterpolator());
		ra.setRepeatCount(Integer.MAX_VALUE);

		iv_loading.startAnimation(ra);
	}

	private void hideZBDialog() {
		ll_progress.setVisibility(View.GONE);
		iv_loading.clearAnimation();
	}

	// ===========================================下载注册广播================================
	private DownloadReceiver receiver;
	/**
	 * Both are built once on the first resume and reused by every later registration.
	 */
	private IntentFilter filter;

	private void registerDownloadRecevier() {
		if (receiver == null) {
			receiver = new DownloadReceiver();
			filter = new IntentFilter();
			filter.addAction("com.obdera.frame.downloadUpdate");
		}
		// Registers each time the activity resumes; onPause unregisters the same instance.
		this.registerReceiver(receiver, filter);
	}

	/**
	 * 自定义广播类
	 */
	public class DownloadReceiver extends BroadcastReceiver {
		/**
		 * Reads the command and progress extras from a download broadcast and updates the adapter
		 * and bookList.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing cmd defaults to -1, the same as the failure code, so such a broadcast is
			// only logged.
			int cmd = intent.getIntExtra("cmd", -1);
			String bookid = intent.getStringExtra("bookid");
			int percent = intent.getIntExtra("percent", 0);
			int size = intent.getIntExtra("size", 0);
			int downloadSize = intent.getIntExtra("downloadSize", 0);
			switch (cmd) {
			case 5:// 图书下载中
				// Progress: the adapter gets the percent, and the matching book records the
				// downloaded and total byte counts.
				bookshelfAdapter.setCruProgress(bookid, percent);
				changeBookList(bookid, 2, downloadSize, size);
				break;
			case 6:// 解压中
				Logger.e("main", "DownloadBroadcastCMDConstants::解压中");
				break;
			case -1:// 下载失败
				Logger.e("main", "DownloadBroadcastCMDConstants::下载失败");
				break;
			case 8:// 下载完毕
				Logger.e("main", "DownloadBroadcastCMDConstants::下载完成");
				// Completion: stops tracking the book as downloading, marks it state 1 and
				// redraws; the elapsed time since startTime is logged.
				endTime = System.currentTimeMillis();
				download.removeDownloadings(bookid);
				changeBookList(bookid, 1);
				handler.sendEmptyMessage(15);
				Logger.e("main", "共用时间：：" + (endTime - startTime) / 1000);
				break;
			case 7:// 解压失败
				Logger.e("main", "DownloadBroadcastCMDConstants::文件解压失败");
				// Unzip failure: resets the book to state 0, deletes its downloaded file through
				// the DownLoadBook that deleteBook returns, stops tracking it and redraws.
				changeBookList(bookid, 0);
				download.deleteDownloadFile(deleteBook(bookid));
				download.removeDownloadings(bookid);
				handler.sendEmptyMessage(15);
				break;
			case 0:// 暂停下载
				// Pauses this book, then marks every id the Downloader still lists as downloading
				// as state 4 and redraws once.
				downloadPause(bookid);
				pauseAllDownloadOnReceiver();
				break;
			default:
				break;
			}
		}
	}

	private void pauseAllDownloadOnReceiver() {
		for (String id : download.getDownloadings()) {
			changeBookList(id, 4);

		}
		handler.sendEmptyMessage(15);
	}

	// =================删除=============
	private DownLoadBook deleteBook(String bookid) {
		// Resets the first book whose id matches to state 0 and returns its DownLoadBook. It
		// returns null when the id is empty or no book matches.
		DownLoadBook downloadBook = null;
		if (!StringUtil.isEmpty(bookid) && !bookList.isEmpty()) {
			for (Book book : bookList) {
				if (bookid.equals(book.getBookId())) {
					book.getDownLoadBook().setLoadState(0);
					downloadBook = book.getDownLoadBook();
					break;
				}
			}
		}
		return downloadBook;
	}

	/*****************************************************************
	 * 改变列表状态
	 ****************************************************************/
	// ===========================改变图书列表的状态========================================
	private void changeBookList(String bookid, int state) {
		// Unlike deleteBook, this does not stop at the first match: every book with this id gets
		// the new state.
		if (!StringUtil.isEmpty(bookid) && !bookList.isEmpty()) {
			for (Book book : bookList) {
				if (bookid.equals(book.getBookId())) {
					book.getDownLoadBook().setLoadState(state);
				}

			}
		}
	}

	private void changeBookList(String bookid, int state, int downloadsize,
			int filesize) {
		// Writes sizes onto every book with this id; it does nothing when the id is empty or the
		// shelf has no books.
		if (!StringUtil.isEmpty(bookid) && !bookList.isEmpty()) {
			for (Book book : bookList) {
				if (bookid.equals(book.getBookId())) {
					book.getDownLoadBook().setDownLoadSize(downloadsize);
					book.getDownLoadBook().setFileSize(filesize);
				}

			}
		}
	}

	/*****************************************************************
	 * activity暂停时注销广播
	 ****************************************************************/
	@Override
	protected void onPause() {
		// Undoes the registration from onResume, so broadcasts are not handled while the screen is
		// paused.
		this.unregisterReceiver(receiver);
		super.onPause();
	}
}
