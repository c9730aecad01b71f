/*
 * Shows an order for the book ids passed in the "selectBooks" intent extra and takes payment for
 * it. The screen has a balance button, Alipay, UnionPay and a link to a book verification screen.
 * onCreate stores the ids in orderStr. Each onResume then fetches the order amounts through
 * OrderGeter, and updateView decides which payment options appear. A successful payment loads the
 * user's ordered books through Volley and starts a thread that saves them, then requests download
 * paths for the ordered ids and starts a download thread. The shared handler turns message 30 into
 * a completion dialog. A failure at any step ends in a toast plus navigation to the shelf, or in a
 * retry dialog.
 */
package com.obdera.chinaacc.ebook.pad.shopping.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.activity.AppBaseActivity;
import com.obdera.chinaacc.ebook.pad.app.config.Preference;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.thread.BookThread;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppUtil;
import com.obdera.chinaacc.ebook.pad.app.uitl.PathUtil;
import com.obdera.chinaacc.ebook.pad.bookshelf.activity.BookshelfActivity;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.Book;
import com.obdera.chinaacc.ebook.pad.bookshelf.task.BookShelfRequest;
import com.obdera.chinaacc.ebook.pad.shopping.core.ApiRequest;
import com.obdera.chinaacc.ebook.pad.shopping.core.Item;
import com.obdera.chinaacc.ebook.pad.shopping.core.OrderGeter;
import com.obdera.chinaacc.ebook.pad.shopping.core.OrderItem;
import com.obdera.chinaacc.ebook.pad.shopping.entity.DownLoadBook;
import com.obdera.chinaacc.ebook.pad.shopping.service.HasSelectedService;
import com.obdera.chinaacc.ebook.pad.shopping.task.DownLoadPathRequest;
import com.obdera.chinaacc.ebook.pad.shopping.thread.DownLoadBookThrad;
import com.obdera.chinaacc.ebook.pad.shopping.view.OrderRetryDialog;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyDialog;
import com.obdera.pay.AccountPayer;
import com.obdera.pay.AliPayer;
import com.obdera.pay.UnionPayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the callback for each payer and for the order fetcher, so every network result comes
 * back through the on...Suc and on...Fal methods below.
 */
public class OrderActivity extends AppBaseActivity implements OrderGeter.OrderGeterCallback,
		AccountPayer.AccountPayerCallback, AliPayer.AliPayerCallback, UnionPayer.UnionPayerCallback {
	private LinearLayout zhifubaoPay;// 支付宝支付
	private LinearLayout bookPay;// 图书验证
	private LinearLayout yinlianPay;// 银联支付
	private Button backButton;// 返回
	private Button wangxiaoPay;// 网校支付
	private TextView orderMoneyTX;// 订单金额
	private TextView totalMoneyTX;// 总计
	private TextView LearnMoneyTX;// 学习卡
	private TextView reserveMoneyTX;// 在线预订
	/**
	 * Created in handleMessage() and passed to BookThread and DownLoadBookThrad, so those threads
	 * report back on the main thread; only code 30 is acted on.
	 */
	private Handler handler; // 控制器
	private LinearLayout paytv1;
	private TextView paytv2;

	/**
	 * Separate from progressDialog; it covers only the book list request in startOnlineDate and is
	 * dismissed by both of its listeners.
	 */
	private ProgressDialog pd;
	private List<Book> books;
	private String orderStr; // 订单图书
	private String totalMoneyStr;// 总计
	private String LearnMoneyStr;// 学习卡
	private String reserveMoneyStr;// 在线预订
	private String orderMoneyStr;// 订单金额
	/**
	 * Stays null until onGetOrderSuc, so a payment started before the order loads sends null to
	 * the payer.
	 */
	private String orderID;// 订单号
	/**
	 * Records which payment button ran last, so RetryClickListener can repeat that same payment;
	 * the book verify button leaves it unchanged.
	 */
	private String buttonType; // 标志
	private ArrayList<DownLoadBook> downBooks;
	private OrderActivity context;
	private HasSelectedService hasSelectedService;
	/**
	 * The single loading dialog managed by showLoadingDialog and hideLoadingDialog.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fillData();
	}

	@Override
	protected void onResume() {
		// Runs on first start and again on every return to this screen, for example after the
		// verify screen or the UnionPay result, so amounts are refetched each time; a missing or
		// empty extra leaves orderStr null and nothing is fetched.
		if (orderStr != null) {
			startOrderTask(orderStr);
		}
		super.onResume();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_order_main);
	}

	@Override
	protected void init() {
		this.context = this;
		PageExtra.setUserData(true);
		downBooks = new ArrayList<DownLoadBook>();
		books = new ArrayList<Book>();
		hasSelectedService = new HasSelectedService(context);
	}

	@Override
	protected void findViews() {
		LearnMoneyTX = (TextView) findViewById(R.id.LearnMoneyTX);
		totalMoneyTX = (TextView) findViewById(R.id.totalMoneyTX);
		orderMoneyTX = (TextView) findViewById(R.id.orderMoneyTX);
		reserveMoneyTX = (TextView) findViewById(R.id.reserveMoneyTX);
		zhifubaoPay = (LinearLayout) findViewById(R.id.zhifubao);
		yinlianPay = (LinearLayout) findViewById(R.id.yinlian);
		wangxiaoPay = (Button) findViewById(R.id.wangxiao);
		bookPay = (LinearLayout) findViewById(R.id.bookpay);
		backButton = (Button) findViewById(R.id.title_left);
		paytv1 = (LinearLayout) findViewById(R.id.paytv1);
		paytv2 = (TextView) findViewById(R.id.paytv2);
	}

	@Override
	protected void setListeners() {

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the loading dialog before finishing so it is not left attached to a
				// finished activity.
				hideLoadingDialog();
				OrderActivity.this.context.finish();
				OrderActivity.this.context.overridePendingTransition(R.anim.activity_anim, R.anim.activity_setting_in);
			}
		});
		zhifubaoPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps that AppUtil treats as too frequent are ignored, which keeps one tap from
				// starting two payments.
				if (AppUtil.isFrequentClick()) {

				} else {
					if (!PageExtra.isLogin()) {
						AppUtil.showToast(context, R.drawable.tips_warning, R.string.shopping_hasselect_nologin);
					} else {
						// Set before paying so a later retry dialog knows which payer to call
						// again.
						buttonType = "zhifubaoPay";
						showLoadingDialog("正在提交，请稍候。");
						zhifubaoSubmitPay();
					}
					
				}
			}
		});
		yinlianPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppUtil.isFrequentClick()) {

				} else {
					if (!PageExtra.isLogin()) {
						AppUtil.showToast(context, R.drawable.tips_warning, R.string.shopping_hasselect_nologin);
					} else {
						buttonType = "yinlianPay";
						showLoadingDialog("正在提交，请稍候。");
						yinlianSubmitPay();
					}
				}
			}
		});
		wangxiaoPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppUtil.isFrequentClick()) {

				} else {
					if (!PageExtra.isLogin()) {
						AppUtil.showToast(context, R.drawable.tips_warning, R.string.shopping_hasselect_nologin);
					} else {
						buttonType = "wangxiaoPay";
						showLoadingDialog("正在提交，请稍候。");
						wangxiaoSubmitPay();
					}
				}
			}
		});
		bookPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppUtil.isFrequentClick()) {

				} else {
					if (!PageExtra.isLogin()) {
						AppUtil.showToast(context, R.drawable.tips_warning, R.string.shopping_hasselect_nologin);
					} else {
						// Book verification needs login but starts no payment, so no loading
						// dialog is shown.
						intentBookVerify();
					}
				}
			}
		});
	}

	/**
	 * 银联支付
	 */
	private void yinlianSubmitPay() {
		// Held in a field rather than a local because onActivityResult later calls verify on this
		// same instance.
		mUnionPayer = new UnionPayer(context, new ApiRequest());
		mUnionPayer.setCallback(context);
		// Sends the session id, the fetched order id and the payable amount; the outcome arrives
		// in onActivityResult or the UnionPay callbacks.
		mUnionPayer.pay(PageExtra.getSid(), orderID, orderMoneyStr);
	}

	/**
	 * 网校余额支付
	 */
	private void wangxiaoSubmitPay() {
		AccountPayer accountPayer = new AccountPayer(context, new ApiRequest());
		accountPayer.setCallback(context);
		// Only the order id is sent; the amount is not passed from this screen.
		accountPayer.pay(orderID);
	}

	/**
	 * 支付宝支付
	 */
	private void zhifubaoSubmitPay() {
		AliPayer aliPayer = new AliPayer(context, new ApiRequest());
		aliPayer.setCallback(context);
		aliPayer.pay(orderID, orderMoneyStr);
	}

	@Override
	protected void handleMessage() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Per its comment, code 30 means book information has been saved; the user then
				// chooses between the shelf and further shopping.
				case 30:// 图书信息保存完成
					hideLoadingDialog();
					showSkipDialog("购买完成,请在书架界面下载");
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * 设置数据
	 */
	private void fillData() {
		String Str = getIntent().getStringExtra("selectBooks");
		// A null or empty extra shows an error toast, and orderStr stays null.
		if (!"".equals(Str) && Str != null) {
			orderStr = Str;
		} else {
			AppUtil.showToast(context, R.drawable.tips_error, R.string.order_code_error);
		}
	}

	/**
	 * 获取订单详情
	 */
	private void startOrderTask(String bookids) {
		this.showLoadingDialog("正在获取订单，请稍候。");
		ApiRequest apiRequest = new ApiRequest();
		OrderGeter orderGeter = new OrderGeter(this.getApplicationContext(), apiRequest);
		orderGeter.setCallback(this);
		// The result comes back asynchronously through onGetOrderSuc or onGetOrderFal.
		orderGeter.getOrder(PageExtra.getUid(), bookids);
	}

	private void showDialog(String msg) {
		// A new ProgressDialog replaces pd on every call; the previous one is not dismissed here.
		pd = new ProgressDialog(OrderActivity.this);
		pd.setMessage(msg);
		pd.show();
	}

	/**
	 * 更新页面
	 */
	private void updateView() {
		if (!"".equals(totalMoneyStr) && totalMoneyStr != null) {
			totalMoneyTX.setText(totalMoneyStr);
		}
		if (!"".equals(reserveMoneyStr) && reserveMoneyStr != null) {
			// Appends a space and the yuan sign, so "5.00" is shown as "5.00 元"; the total and
			// order amounts are shown without it.
			reserveMoneyTX.setText(new StringBuilder(String.valueOf(reserveMoneyStr)).append(" ").append("元").toString());
		}
		if (!"".equals(LearnMoneyStr) && LearnMoneyStr != null) {
			LearnMoneyTX.setText(new StringBuilder(String.valueOf(LearnMoneyStr)).append(" ").append("元").toString());
		}
		if (!"".equals(orderMoneyStr) && orderMoneyStr != null) {
			// The comparison is numeric, so "0", "0.0" and "0.00" all count as free orders, while
			// "12.50" shows the three paid options; a non-numeric amount throws
			// NumberFormatException.
			if (Double.parseDouble(orderMoneyStr) == 0.00) {// 如果要支付0元
				// A free order offers only the balance button and the paytv2 text.
				wangxiaoPay.setVisibility(View.VISIBLE);
				yinlianPay.setVisibility(View.GONE);
				zhifubaoPay.setVisibility(View.GONE);
				bookPay.setVisibility(View.GONE);
				paytv1.setVisibility(View.GONE);
				paytv2.setVisibility(View.VISIBLE);
			} else {// 如果要支付不为零
				wangxiaoPay.setVisibility(View.GONE);
				yinlianPay.setVisibility(View.VISIBLE);
				zhifubaoPay.setVisibility(View.VISIBLE);
				bookPay.setVisibility(View.VISIBLE);
				paytv2.setVisibility(View.GONE);
				paytv1.setVisibility(View.VISIBLE);
			}
			orderMoneyTX.setText(orderMoneyStr);
		}
	}

	/**
	 * 获取书籍信息
	 */
	private void startOnlineDate() {

		// With no network the user is sent to the shelf, because payment has already succeeded and
		// the books can be loaded from there.
		if (!NetUtil.detectAvailable(context)) {
			this.hideLoadingDialog();
			AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
			this.intentBookShelf();
			return;
		}
		// A WAP connection is refused the same way as no connection.
		if (com.obdera.chinaacc.ebook.pad.app.uitl.NetUtil.detectWap(context)) {
			this.hideLoadingDialog();
			AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
			this.intentBookShelf();
			return;
		}
		String ptime = DateUtil.getString(new java.util.Date());
		// The key is the MD5 of uid, timestamp and person key joined in that order, and the same
		// timestamp is sent as "time".
		String pkey = MD5.getMD5(PageExtra.getUid() + ptime + PathUtil.getPersonkey());
		Map<String, String> map = new HashMap<String, String>();
		map.put("pkey", pkey);
		map.put("time", ptime);
		map.put("uid", PageExtra.getUid());
		// The class ids come from the stored major id; smallClassIDs is sent empty and phoneType
		// as "0".
		map.put("classIDs", Preference.getInstance().readMajorid());
		map.put("smallClassIDs", "");
		map.put("phoneType", "0");
		String url = StringUtil.getRequestUrl(PathUtil.getMemberApi() + "/mobile/bookshop/getUserOrderBook.shtm", map);
		showDialog("正在加载图书信息...");
		BookShelfRequest bookShelfRequest = new BookShelfRequest(url, userBookSuccessListener, userBookErrorListener);
		// Queued on the application-wide Volley queue; BookShelfRequest parses the reply into the
		// list given to userBookSuccessListener.
		BaseApplication.getInstance().getRequestQueue().add(bookShelfRequest);
	}

	Response.Listener<List<Book>> userBookSuccessListener = new Response.Listener<List<Book>>() {

		@Override
		public void onResponse(List<Book> response) {
			pd.dismiss();
			books = (List<Book>) response;
			if (books != null && books.size() > 0) {

				// Saving the books on a worker thread and requesting the download paths run at the
				// same time; the loading dialog stays up until the handler receives 30 or a
				// failure path hides it.
				new Thread(new BookThread(context, handler, books, PageExtra.getUid(), "OrderActivity")).start();
				// Requests paths for the ids in this order, not for every book in the returned
				// list.
				downLoadBook(orderStr);
			} else {
				// An empty or null list counts as a failure, just as a network error does, and
				// both go to the shelf.
				hideLoadingDialog();
				AppUtil.showToast(context, R.drawable.tips_error, R.string.user_no_shopingbook);
				intentBookShelf();
			}
		}
	};
	Response.ErrorListener userBookErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			hideLoadingDialog();
			AppUtil.showToast(context, R.drawable.tips_error, R.string.user_no_shopingbook);
			intentBookShelf();
		}
	};

	/**
	 * 获取下载路径
	 */
	private void downLoadBook(String bookids) {
		// Unlike startOnlineDate, a network failure here only shows a toast and stays on this
		// screen.
		if (!NetUtil.detectAvailable(context)) {
			this.hideLoadingDialog();
			AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
			return;
		}
		if (com.obdera.chinaacc.ebook.pad.app.uitl.NetUtil.detectWap(context)) {
			this.hideLoadingDialog();
			AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
			return;
		}
		String mUid = PageExtra.getUid();
		String ptime = DateUtil.getString(new java.util.Date());
		// Signed with getMD5Asp over uid, book ids, time and person key, which is a different MD5
		// helper from the one the book list request uses.
		String pkey = MD5.getMD5Asp(mUid + bookids + ptime + PathUtil.getPersonkey());
		Map<String, String> map = new HashMap<String, String>();
		map.put("pkey", pkey);
		map.put("time", ptime);
		map.put("uid", mUid);
		map.put("ebookIDs", bookids);

		String url = StringUtil.getRequestUrl(PathUtil.getMemberApi() + "/mobile/bookshop/getdownEbookURL.shtm", map);
		DownLoadPathRequest pathRequest = new DownLoadPathRequest(url, pathSuccessListener, pathErrorListener);
		BaseApplication.getInstance().getRequestQueue().add(pathRequest);
	}

	Response.Listener<List<DownLoadBook>> pathSuccessListener = new Response.Listener<List<DownLoadBook>>() {

		@Override
		public void onResponse(List<DownLoadBook> response) {
			// The parsed list is cast to ArrayList, because downBooks is declared with that type.
			downBooks = (ArrayList<DownLoadBook>) response;
			if (downBooks != null && downBooks.size() > 0) {
				// The download thread reports through the same handler as BookThread.
				new Thread(new DownLoadBookThrad(context, handler, downBooks, PageExtra.getUid())).start();
			} else {
				hideLoadingDialog();
				AppUtil.showToast(context, R.drawable.tips_error, R.string.book_download_fault);
				intentBookShelf();
			}
		}
	};
	Response.ErrorListener pathErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			hideLoadingDialog();
			AppUtil.showToast(context, R.drawable.tips_error, R.string.book_download_fault);
			intentBookShelf();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// Only hides the loading dialog; the call to super still handles the back key as
			// normal.
			hideLoadingDialog();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 隐藏加载数据dialog
	 */
	private void hideLoadingDialog() {
		// 获取是否存在加载数据dialog，如果有则先取消再置空
		if (mContext != null && progressDialog != null) {
			// Set to null after cancel, so the next showLoadingDialog builds a new dialog, and a
			// second hide does nothing.
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	/**
	 * 显示加载数据dialog
	 */
	private void showLoadingDialog(String sms) {
		// 获取是否存在加载数据dialog，如果有先取消掉再初始化 启动加载数据的dialog
		if (mContext != null) {
			// Any dialog that is still open is cancelled first, so at most one loading dialog is
			// referenced at a time.
			if (progressDialog != null) {
				progressDialog.cancel();
				progressDialog = null;
			}
			progressDialog = MyDialog.createLoadingDialog(this, sms);
			progressDialog.show();
		}
	}

	/**
	 * Shared by the three dialog builders below; each call replaces whatever dialog it held.
	 */
	private AlertDialog FaultDialog;

	private void showFaultDialog(String msg) {
		// The field is cleared just before the null check, so every call builds a new dialog.
		FaultDialog = null;
		if (FaultDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(msg);/* 设置消息标题 */
			// Not cancelable, so the user must choose retry or cancel.
			builder.setCancelable(false);
			builder.setPositiveButton("重试", RetryClickListener);
			builder.setNegativeButton("取消", CancelClickListener);
			FaultDialog = builder.create();
		}
		FaultDialog.show();
	}

	/**
	 * Same shape as showFaultDialog, but retry fetches the order again instead of repeating a
	 * payment.
	 */
	private void showOrderInfoDialog(String msg) {
		FaultDialog = null;
		if (FaultDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(msg);/* 设置消息标题 */
			builder.setCancelable(false);
			builder.setPositiveButton("重试", OrderInfoRetryClickListener);
			builder.setNegativeButton("取消", OrderInfoCancelClickListener);
			FaultDialog = builder.create();
		}
		FaultDialog.show();
	}

	/**
	 * Shown after message 30; both buttons leave this screen.
	 */
	private void showSkipDialog(String msg) {
		FaultDialog = null;
		if (FaultDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(msg);/* 设置消息标题 */
			builder.setCancelable(false);
			builder.setPositiveButton("去往书架", shelfClickListener);
			builder.setNegativeButton("继续购书", bookClickListener);
			FaultDialog = builder.create();
		}
		FaultDialog.show();
	}

	/**
	 * 第一项重试事件监听
	 */
	private DialogInterface.OnClickListener RetryClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			// Dispatches on the recorded button; if buttonType is still null, none of the branches
			// runs and the dialog just closes. A retry does not show the loading dialog again.
			if ("wangxiaoPay".equals(buttonType)) {
				wangxiaoSubmitPay();
			} else if ("yinlianPay".equals(buttonType)) {
				yinlianSubmitPay();
			} else if ("zhifubaoPay".equals(buttonType)) {
				zhifubaoSubmitPay();
			}
		}
	};
	/**
	 * 第二项取消事件监听
	 */
	private DialogInterface.OnClickListener CancelClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			// Cancelling either retry dialog ends the purchase screen.
			OrderActivity.this.context.finish();
		}
	};

	private DialogInterface.OnClickListener OrderInfoRetryClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			// Fetches the order again with the same book ids.
			startOrderTask(orderStr);
		}
	};

	private DialogInterface.OnClickListener OrderInfoCancelClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			OrderActivity.this.context.finish();
		}
	};

	private DialogInterface.OnClickListener shelfClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			intentBookShelf();
		}
	};
	private DialogInterface.OnClickListener bookClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			intentBookList();
		}
	};

	/**
	 * 跳往书架界面
	 */
	private void intentBookShelf() {
		System.out.println("去往书架");
		Intent intent = new Intent(context, BookshelfActivity.class);
		// CLEAR_TOP removes any activities above an existing shelf instance, and this screen is
		// finished as well.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.activity_anim, R.anim.activity_setting_in);
	}

	/**
	 * 跳往书城界面
	 */
	private void intentBookList() {
		// Same clearing and finishing as intentBookShelf, but opens the book list.
		Intent intent = new Intent(context, BookListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		context.finish();
		context.overridePendingTransition(R.anim.activity_anim, R.anim.activity_setting_in);
	}

	/*** 跳往图书验证界面 */
	private void intentBookVerify() {
		Intent intent = new Intent(context, BookVerifyActivity.class);
		// This screen is not finished, so coming back runs onResume and refetches the order.
		startActivity(intent);
		context.overridePendingTransition(R.anim.activity_left_out, R.anim.activity_anim);
	}

	/**
	 * 弹出选择对话框
	 */
	public void faultClickDialog() {
		// Offers the same retry or finish choice as showOrderInfoDialog, but through
		// OrderRetryDialog's callback.
		OrderRetryDialog bookDialog = new OrderRetryDialog(context);
		bookDialog.setDialogCallback(orderRetrycallBack);
		bookDialog.show();
	}

	OrderRetryDialog.OrderRetryDialogcallback orderRetrycallBack = new OrderRetryDialog.OrderRetryDialogcallback() {

		@Override
		public void dialogdo(int result) {
			// Result 42 finishes the activity, result 41 fetches the order again, and any other
			// value does nothing.
			if (42 == result) {
				OrderActivity.this.context.finish();
			}

			if (41 == result) {
				startOrderTask(orderStr);
			}

		}
	};
	protected UnionPayer mUnionPayer;

	/**
	 * 获取订单详情成功
	 */
	@Override
	public void onGetOrderSuc(Item orderItem) {
		this.hideLoadingDialog();
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) ((OrderItem) orderItem).get("map");

		this.hideLoadingDialog();
		// Key mapping: cardMoney is the online reservation amount, payMoney is the amount payable,
		// countMoney is the total, usercard is the study card amount, and orderid is the id used
		// by every payer.
		reserveMoneyStr = (String) map.get("cardMoney");
		orderMoneyStr = (String) map.get("payMoney");
		totalMoneyStr = (String) map.get("countMoney");
		LearnMoneyStr = (String) map.get("usercard");
		orderID = (String) map.get("orderid");
		updateView();
	}

	/**
	 * 获取订单详情失败
	 */
	@Override
	public void onGetOrderFal() {
		this.hideLoadingDialog();
		showOrderInfoDialog("数据加载错误");
	}

	/**
	 * 网校余额支付完成,然后获取书籍信息
	 */
	@Override
	public void onAccountPaySuc() {
		AppUtil.showToast(context, R.drawable.tips_smile, R.string.order_success_ok);
		// Clears the stored selection before loading the purchased books.
		hasSelectedService.deleteHasSelect();
		startOnlineDate();
	}

	/**
	 * 网校余额支付失败,提示重试
	 */
	@Override
	public void onAccountPayFal() {
		this.hideLoadingDialog();
		// Retry in this dialog fetches the order again rather than repeating the balance payment.
		showOrderInfoDialog("数据加载错误");
	}

	/**
	 * 支付宝支付成功
	 */
	@Override
	public void onAliPaySuccess() {
		AppUtil.showToast(context, R.drawable.tips_smile, R.string.order_success_ok);
		// Same sequence as the balance path: toast, clear the selection, then load the books.
		hasSelectedService.deleteHasSelect();
		startOnlineDate();
	}

	/**
	 * 支付宝没有安装支付宝客户端
	 */
	@Override
	public void onCancelInstall() {
		// Only hides the loading dialog; no message or retry is shown.
		this.hideLoadingDialog();
	}

	/**
	 * 支付宝支付失败,提示重试
	 */
	@Override
	public void onAliPayFailure() {
		this.hideLoadingDialog();
		// Retry repeats the Alipay payment, because buttonType was set to "zhifubaoPay".
		showFaultDialog("支付宝支付失败");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (data != null) {
			// The result is read from the "pay_result" extra, and requestCode is not checked.
			String str = data.getExtras().getString("pay_result");
			if (str != null) {
				if (str.equalsIgnoreCase("success")) {
					// 验证支付的合法性
					mUnionPayer.verify(PageExtra.getSid());

				} else if (str.equalsIgnoreCase("fail")) {
					this.onUnionPayFal();
				} else if (str.equalsIgnoreCase("cancel")) {
					// Retry in this dialog repeats the UnionPay payment.
					this.showFaultDialog("您取消了支付");
				}

			}
		}
	}

	@Override
	public void onUnionPaySuc() {
		// Loads the books without calling deleteHasSelect, unlike the balance and Alipay paths.
		AppUtil.showToast(context, R.drawable.tips_success, R.string.order_success_yinlian);
		startOnlineDate();
	}

	@Override
	public void onUnionPayCancelInstall() {
		this.hideLoadingDialog();
	}

	@Override
	public void onUnionPayFal() {
		// Shows the retry dialog, which repeats the last payment recorded in buttonType.
		this.showFaultDialog("银联支付失败");
	}

}
