/*
 * Shows the books whose ids are stored locally as selected, fetches their details from the server,
 * and lets the user check rows, see the total price and discount, delete rows and go on to pay.
 * Every resume runs loadData, then requestBooks. Each response path fills bookList and posts
 * message 100 to the handler, which builds or refreshes the list, recomputes the totals and checks
 * for an empty list. The handler also handles 200 (recompute totals) and 300 (confirm deleting the
 * row in arg1), and it is passed to the adapter. bookList and adapter.selectItemMap are kept in
 * step by list position. Paying sends the checked ids to OrderActivity, and a RESULT_OK reply
 * closes this screen.
 */
package com.obdera.chinaacc.ebook.pad.bookshop.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.config.ApiConstants;
import com.obdera.chinaacc.ebook.pad.app.ui.ModelApplication;
import com.obdera.chinaacc.ebook.pad.app.util.ApiUtil;
import com.obdera.chinaacc.ebook.pad.app.util.ConfirmDialog;
import com.obdera.chinaacc.ebook.pad.app.util.DateUtil;
import com.obdera.chinaacc.ebook.pad.app.util.EventLogger;
import com.obdera.chinaacc.ebook.pad.app.util.ToastUtil;
import com.obdera.chinaacc.ebook.pad.bookshop.adapter.SelectedBookAdapter;
import com.obdera.chinaacc.ebook.pad.bookshop.entity.BookItem;
import com.obdera.chinaacc.ebook.pad.bookshop.data.BookDataManager;
import com.obdera.chinaacc.ebook.pad.bookshop.request.BookListRequest;
import com.obdera.chinaacc.ebook.pad.widget.LoadErrLayout;
import com.obdera.chinaacc.ebook.pad.widget.animalistview.AnimaListAdapterBase;
import com.obdera.chinaacc.ebook.pad.widget.animalistview.AnimaListAdapterWrapper;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5;
import com.obdera.frame.util.AppInfo;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.UrlUtil;
import com.obdera.frame.util.ViewPadder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class HasSelectedActivity extends BaseActivity {
	/**
	 * Self-reference set in initData, used as the Context and for finish() in callbacks and
	 * anonymous classes.
	 */
	private HasSelectedActivity activity;
	private BookDataManager dataManager;
	/**
	 * Rows shown in the list; an index here is the key used in adapter.selectItemMap.
	 */
	private List<BookItem> bookList;
	/**
	 * Raw book entries from the server's code 18 reply, handed to dataManager.saveBooks together
	 * with bookIds.
	 */
	private List<String> remoteBooks;
	private SelectedBookAdapter adapter;
	private Handler handler;

	private LinearLayout loadingLayout;
	private LinearLayout bottomLayout;
	private ImageView loadingIcon;
	private TextView loadingText;
	private ListView selectList;
	private TextView selectAllText;
	private TextView totalPriceText;
	private Button payButton;
	private LoadErrLayout loadErrLayout;
	private LinearLayout hideLayout;
	private TextView saveMoneyText;

	/**
	 * Scratch list rebuilt from selectItemMap by updateSummary, toggleSelectAll and submitOrder
	 * each time they run.
	 */
	private List<BookItem> selectedBooks = new ArrayList<BookItem>();
	/**
	 * Id string read from dataManager in loadData; it is both signed and sent in requestBooks, and
	 * is stored with the saved books.
	 */
	private String bookIds = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置新的activity进入时的方式
		overridePendingTransition(R.anim.activity_anim, R.anim.activity_setting_in);
	}

	/**
	 * Reloads on every resume, so returning from OrderActivity without RESULT_OK fetches the books
	 * again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	/**
	 * With no stored ids no request is made: loading is hidden, a warning toast is shown and the
	 * screen closes.
	 */
	private void loadData() {
		showLoading();
		bookIds = dataManager.getBookIds();
		if (UrlUtil.isNotEmpty(bookIds)) {
			// 从服务端获取书籍信息
			requestBooks();
		} else {
			hideLoading();
			ToastUtil.showToast(activity, R.drawable.tips_warning, R.string.hasselect_no_order);
			finish();
		}
	}

	/**
	 * The first call wraps the adapter in AnimaListAdapterWrapper and attaches it. Later calls
	 * only pass the new data, so check states already in selectItemMap stay with their positions.
	 */
	private void refreshList() {
		if ((selectList.getAdapter() != null) && (adapter != null)) {
			adapter.setData(bookList);
		} else {
			adapter = new SelectedBookAdapter(bookList, activity, handler);
			AnimaListAdapterBase test = new AnimaListAdapterWrapper(adapter);
			test.setListView(selectList);

			// The map is cleared before every row is checked by default, so for a list of 4 it
			// holds exactly {0..3 → true}.
			adapter.selectItemMap.clear();

			// 默认全选
			for (int i = 0; i < bookList.size(); i++) {
				adapter.selectItemMap.put(i, true);
			}

			selectList.setAdapter(test);
		}
	}

	/**
	 * Builds a signed GET URL and queues a Volley request. Code 18 saves the server's books and
	 * then reads them back. Code 19 and network errors show the local copy. Code 39 clears the
	 * local books and closes. Any other code does nothing, so the loading view stays up. Offline,
	 * it shows a toast and closes.
	 */
	private void requestBooks() {
		if (NetworkUtil.isNetworkAvailable(activity)) {
			Map<String, String> params = new HashMap<String, String>();
			String currTime = DateUtil.formatDate(new Date());
			// 签名：书籍id + 时间 + 私钥 的md5
			params.put("pkey", Md5.getMD5(bookIds + currTime + ApiUtil.getPrivateKey()));
			params.put("time", currTime);
			params.put("uid", PageExtra.getUid());
			params.put("bookIDs", bookIds);
			params.put("version", AppInfo.getVersionName(activity));
			params.put("platformSource", "1");

			String myUrl = ApiUtil.getApiHost() + ApiConstants.SELECTED_BOOKS_PATH;
			String urlExt = UrlUtil.buildUrl(myUrl, params);
			BookListRequest request = new BookListRequest(urlExt, new Response.Listener<HashMap<String, Object>>() {

				@Override
				public void onResponse(HashMap<String, Object> result) {
					// A null reply or one without "code" returns at once and leaves the spinner
					// running.
					if ((result == null) || (result.get("code") == null)) {
						return;
					}
					switch ((Integer) result.get("code")) {
					case 18:
						// 保存服务端返回的书籍信息后重新读取
						remoteBooks = (List<String>) result.get("books");
						// The save and re-read run on a background thread, and the result reaches
						// the views only through handler message 100, which runs on the thread
						// that owns the handler.
						new Thread() {
							@Override
							public void run() {
								dataManager.saveBooks(remoteBooks, bookIds);
								bookList = dataManager.getBooks();
								handler.sendEmptyMessage(100);
							}
						}.start();
						break;

					case 19:
						// 直接从本地数据库获取数据显示
						bookList = dataManager.getBooks();
						handler.sendEmptyMessage(100);
						ToastUtil.showToast(activity, R.drawable.tips_warning, R.string.please_date_fault);
						break;
					case 39:
						// 清空本地已选书籍并退出
						dataManager.clearBooks();
						hideLoading();
						// The in-memory list is emptied too, so it matches the cleared local
						// store.
						bookList.clear();
						ToastUtil.showToast(activity, R.drawable.tips_warning, R.string.hasselected_user_shop_fault);
						finish();
						break;
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Falls back to whatever dataManager already holds locally, then shows it as
					// if loaded.
					bookList = dataManager.getBooks();
					handler.sendEmptyMessage(100);
					ToastUtil.showToast(activity, R.drawable.tips_warning, R.string.please_date_fault);
				}
			});
			BaseApplication.getInstance().getRequestQueue().add(request);
		} else {
			ToastUtil.showToast(activity, R.drawable.tips_warning, R.string.please_online_fault);
			finish();
		}
	}

	/**
	 * Action 100 or 200 collects the checked rows as they are. Action 300 first renumbers the map
	 * after a delete. The checked rows are then summed into the price and saving labels, and the
	 * select-all icon is set.
	 */
	private void updateSummary(int action) {
		selectedBooks.clear();
		double totalPriceValue = 0;
		double totalSavingValue = 0;

		// 根据选中状态收集已选书籍
		if (action == 100 || action == 200) {

			for (Entry<Integer, Boolean> entry : adapter.selectItemMap.entrySet()) {
				int position = entry.getKey();
				Boolean res = entry.getValue(); // 上一次是否被选中

				if (position < bookList.size() && res) {
					selectedBooks.add(bookList.get(position));
				}
			}
		} else if (action == 300) {// 删除后重新编号选中状态再恢复选择

			// Values are rekeyed 0, 1, 2… in the map's iteration order, and the deleted row's
			// entry is not removed. After removing one of 3 rows the map still has keys 0 to 2,
			// and the position < bookList.size() test skips key 2.
			HashMap<Integer, Boolean> selectItemMapTmp = new HashMap<Integer, Boolean>();

			int icount = 0;
			for (Entry<Integer, Boolean> entryTmp : adapter.selectItemMap.entrySet()) {
				Boolean value = entryTmp.getValue();
				selectItemMapTmp.put(icount, value);
				icount++;
			}
			adapter.selectItemMap = selectItemMapTmp;

			for (Entry<Integer, Boolean> entry : adapter.selectItemMap.entrySet()) {
				int position = entry.getKey();
				Boolean res = entry.getValue(); // 上一次是否被选中

				if (position < bookList.size() && res) {
					selectedBooks.add(bookList.get(position));
				}
			}
		}

		if (selectedBooks.size() > 0) {
			for (BookItem book : selectedBooks) {
				// Price is a string parsed here, so a non-numeric price throws
				// NumberFormatException. Discount is already numeric.
				totalPriceValue += Double.parseDouble(book.getPrice());
				totalSavingValue += book.getDiscount();
			}

			Drawable seleteBook = HasSelectedActivity.this.getResources()
					.getDrawable(R.drawable.gouwuche_icon_s);

			selectAllText.setCompoundDrawablesWithIntrinsicBounds(seleteBook, null, null, null);
		} else {

			Drawable noSeleteBook = HasSelectedActivity.this.getResources().getDrawable(
					R.drawable.gouwuchw_icon_n);

			selectAllText.setCompoundDrawablesWithIntrinsicBounds(noSeleteBook, null, null, null);
		}

		// 最多保留2位小数
		DecimalFormat df = new DecimalFormat("0.##");
		// 显示书籍的总价格和节省的总金额
		// 如果小数后餐位为0除去小数的，如0.5则保留1位小数
		String strTotalPrice = df.format(totalPriceValue);
		totalPriceText.getPaint().setFakeBoldText(true);
		totalPriceText.setText("¥" + strTotalPrice);
		String strTotalSaving = df.format(totalSavingValue);
		// The saving line is shown only when the summed discount is non-zero.
		if (totalSavingValue != 0) {

			saveMoneyText.setVisibility(View.VISIBLE);

			saveMoneyText.setText("共优惠" + strTotalSaving + "元");
		} else {
			saveMoneyText.setVisibility(View.GONE);
		}

		// This overrides the icon chosen above. With 2 of 3 checked it shows the unchecked icon.
		// With an empty bookList, 0 == 0, so it ends on the checked icon even though nothing is
		// selected.
		if (selectedBooks.size() < bookList.size()) {

			// 没有全选
			Drawable noSeleteBook = HasSelectedActivity.this.getResources().getDrawable(
					R.drawable.gouwuchw_icon_n);

			selectAllText.setCompoundDrawablesWithIntrinsicBounds(noSeleteBook, null, null, null);

		} else {

			if (selectedBooks.size() == bookList.size()) {

				// 全选
				Drawable seleteBook = HasSelectedActivity.this.getResources().getDrawable(
						R.drawable.gouwuche_icon_s);

				selectAllText.setCompoundDrawablesWithIntrinsicBounds(seleteBook, null, null, null);

			}
		}
	}

	@Override
	protected void setContentLayout() {

		setContentView(R.layout.book_shop_haselect_layout);
	}

	/**
	 * Must run before loadData, which uses dataManager and the empty lists created here.
	 */
	@Override
	protected void initData() {
		activity = this;
		dataManager = new BookDataManager(activity);
		remoteBooks = new ArrayList<String>();
		bookList = new ArrayList<BookItem>();
	}

	@Override
	protected void initViews() {

		selectList = (ListView) findViewById(R.id.selectlist);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_progress);
		hideLayout = (LinearLayout) findViewById(R.id.hide_layout);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_ll);
		loadingIcon = (ImageView) findViewById(R.id.iv_loading);
		loadingText = (TextView) findViewById(R.id.tv_loading_text);
		selectAllText = (TextView) findViewById(R.id.all_select);

		payButton = (Button) findViewById(R.id.topay);
		totalPriceText = (TextView) findViewById(R.id.booktotal);
		saveMoneyText = (TextView) findViewById(R.id.save_money);

		loadErrLayout = (LoadErrLayout) findViewById(R.id.LoadErrLayout);

		// Enlarges the select-all tap target by 50 on each side.
		ViewPadder.expandTouchArea(selectAllText, 50, 50, 50, 50);
	}

	@Override
	protected void setListeners() {

		hideLayout.setOnClickListener(this);
		selectAllText.setOnClickListener(this);
		payButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		// Makes the hide layout transparent before closing, then plays the slide-out transition.
		case R.id.hide_layout:
			hideLayout.setBackgroundColor(getResources().getColor(R.color.trans));
			activity.finish();
			// 界面切换特效
			activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

			break;

		case R.id.all_select:
			EventLogger.logEvent(ModelApplication.getContext(), "GWC_QX");
			// 全选/全不选
			toggleSelectAll();
			break;

		case R.id.topay:
			// Payment goes ahead only for a logged-in user; otherwise the login prompt is shown.
			if (ToastUtil.isLoggedIn()) {
				EventLogger.logEvent(ModelApplication.getContext(), "GWC_JF");
				// 买书提交
				submitOrder();
			} else {
				ToastUtil.showLogin(context);
			}

			break;

		case R.id.head_left:
			EventLogger.logEvent(ModelApplication.getContext(), "GWC_FH");
			activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			activity.finish();

			break;

		default:
			break;
		}
	}

	@Override
	protected void initHandler() {
		// Every message first hides the error view and shows the list and bottom bar.
		// checkEmptyState in case 100 may hide them again.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				loadErrLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);
				selectList.setVisibility(View.VISIBLE);
				switch (msg.what) {
				case 100:
					hideLoading();
					refreshList();
					// 计算书籍的总价格和节省的总金额
					updateSummary(100);
					checkEmptyState();
					break;
				case 200:
					updateSummary(200);
					break;
				case 300:
					// arg1 carries the list position of the row to delete.
					showDeleteDialog(msg.arg1);
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * On confirm, the book is deleted from the local store by id and removed from bookList. The
	 * map is renumbered through updateSummary(300), the list is redrawn, and the empty view is
	 * shown if it was the last book.
	 */
	protected void showDeleteDialog(final int position) {
		dialog = new ConfirmDialog().newInstance(false).setMessage("确定删除该书？").setCancelText("取消")
				.setConfirmText("删除", R.color.red).setListener(new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm() {
						// 确定删除
						dataManager.deleteBook(bookList.get(position).getBookId());
						bookList.remove(position);

						updateSummary(300);
						adapter.notifyDataSetChanged();
						dialog.dismiss();

						checkEmptyState();

						EventLogger.logEvent(ModelApplication.getContext(), "GWC_SC");
					}

					@Override
					public void onCancel() {
						dialog.dismiss();
					}
				});
		dialog.show(getSupportFragmentManager(), "exitDialog");
	}

	/**
	 * Only ever hides the list. Showing it again is left to the handler, which resets visibility
	 * at the start of each message.
	 */
	private void checkEmptyState() {
		if (bookList == null || bookList.size() < 1) {
			loadErrLayout.setVisibility(View.VISIBLE);
			loadErrLayout.setErrText("暂无数据", "");
			loadErrLayout.setRetryVisible(false);
			bottomLayout.setVisibility(View.GONE);
			selectList.setVisibility(View.GONE);
		}
	}

	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.GONE);
		selectList.setVisibility(View.GONE);
		loadingText.setText("正在加载中...");
		// One full turn around the icon's centre per second, repeated Integer.MAX_VALUE times so
		// it spins until hideLoading clears it.
		RotateAnimation r = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		r.setDuration(1000);
		r.setInterpolator(new LinearInterpolator());
		r.setRepeatCount(Integer.MAX_VALUE);
		loadingIcon.startAnimation(r);
	}

	private void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.VISIBLE);
		selectList.setVisibility(View.VISIBLE);
		loadingIcon.clearAnimation();
	}

	/**
	 * Counts the checked rows. If fewer than all are checked, every row is checked; if all are,
	 * every row is unchecked. With 2 of 3 checked, all 3 become true. Only the icon and the list
	 * are updated here; totals are not recomputed.
	 */
	private void toggleSelectAll() {
		if (adapter != null) {
			// 判断是否全选,全选-->全不选;非全选-->全选
			selectedBooks.clear();
			for (Entry<Integer, Boolean> entry : adapter.selectItemMap.entrySet()) {
				int position = entry.getKey();
				Boolean res = entry.getValue(); // 上一次是否被选中

				if (position < bookList.size() && res) {
					selectedBooks.add(bookList.get(position));
				}
			}
			if (selectedBooks.size() < bookList.size()) {// 没有全选
				for (int i = 0; i < bookList.size(); i++) {
					adapter.selectItemMap.put(i, true);
				}
				adapter.notifyDataSetChanged();
				Drawable seleteBook = HasSelectedActivity.this.getResources().getDrawable(
						R.drawable.gouwuche_icon_s);
				selectAllText.setCompoundDrawablesWithIntrinsicBounds(seleteBook, null, null, null);
			} else {
				if (selectedBooks.size() == bookList.size()) {
					for (int i = 0; i < bookList.size(); i++) {
						adapter.selectItemMap.put(i, false);
					}
					adapter.notifyDataSetChanged();
					Drawable noSeleteBook = HasSelectedActivity.this.getResources().getDrawable(
							R.drawable.gouwuchw_icon_n);
					selectAllText.setCompoundDrawablesWithIntrinsicBounds(noSeleteBook, null, null,
							null);
				}
			}
		}
	}

	/**
	 * Joins the checked book ids with commas and strips the trailing comma, so ids 5 and 8 give
	 * "5,8". It then opens OrderActivity with request code 100. It shows a toast instead when the
	 * list is empty or nothing is checked.
	 */
	private void submitOrder() {
		String books = "";

		if (bookList != null && !bookList.isEmpty()) {
			selectedBooks.clear();
			for (Entry<Integer, Boolean> entry : adapter.selectItemMap.entrySet()) {
				int position = entry.getKey();
				Boolean res = entry.getValue(); // 上一次是否被选中

				if (position < bookList.size() && res) {
					selectedBooks.add(bookList.get(position));
				}
			}
			if (selectedBooks != null && selectedBooks.size() > 0) {

				// 获取选中item的书籍信息
				for (BookItem selectedBook : selectedBooks) {
					books += selectedBook.getBookId() + ",";
				}
				if (books.length() > 0) {
					if (books.endsWith(",")) {
						books = books.substring(0, books.length() - 1);
					}
				}
				Intent toOrderIntent = new Intent(activity, OrderActivity.class);
				toOrderIntent.putExtra("selectBooks", books);
				startActivityForResult(toOrderIntent, 100);

			} else {
				ToastUtil.showToast(activity, R.drawable.tips_warning, R.string.hasselect_to_order);
			}
		} else {
			ToastUtil.showToast(activity, R.drawable.tips_warning, R.string.hasselect_no_order);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK closes this screen, whatever the request code.
		switch (resultCode) {
		case Activity.RESULT_OK:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void releaseResources() {

	}

	/**
	 * Every key press, not only back, clears the background, finishes the activity and plays the
	 * slide-out transition before passing the event on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		hideLayout.setBackgroundColor(getResources().getColor(R.color.trans));
		activity.finish();
		// 界面切换特效
		activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Drops messages still queued, such as a pending 100 from the save thread, so they are not
		// handled after destruction.
		handler.removeCallbacksAndMessages(null);

	}

	/**
	 * Kept as a field so the confirm listener's onConfirm and onCancel can dismiss the dialog they
	 * belong to.
	 */
	private ConfirmDialog dialog = null;

	int index = 0;

}
