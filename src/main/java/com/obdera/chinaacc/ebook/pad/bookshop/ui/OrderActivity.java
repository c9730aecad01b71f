/*
 * Confirms a book order and carries it through payment, book-record import and download. On each
 * resume, the book ids in the "selectBooks" extra go to OrderLoader. onOrderLoaded stores the
 * order id and amounts in fields that showOrderInfo and the three payment submitters read. The
 * payment requesters call back into this activity, and a saved or successful payment leads to
 * loadBookInfo; its response starts a BookImportTask thread and the download-list request, whose
 * response starts a BookDownloadTask thread. Message 30 on messageHandler ends the flow with the
 * purchase dialog, and failures show a tip, a retry dialog or a return to MainActivity.
 */
package com.obdera.chinaacc.ebook.pad.bookshop.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.config.AppConstants;
import com.obdera.chinaacc.ebook.pad.app.config.AppSettings;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.ui.MainActivity;
import com.obdera.chinaacc.ebook.pad.app.ui.ModelApplication;
import com.obdera.chinaacc.ebook.pad.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.ebook.pad.app.util.ApiUtil;
import com.obdera.chinaacc.ebook.pad.app.util.DateUtil;
import com.obdera.chinaacc.ebook.pad.app.util.EventLogger;
import com.obdera.chinaacc.ebook.pad.app.util.ToastUtil;
import com.obdera.chinaacc.ebook.pad.bookshelf.download.BookDownloadTask;
import com.obdera.chinaacc.ebook.pad.bookshelf.download.BookListRequest;
import com.obdera.chinaacc.ebook.pad.bookshelf.model.Book;
import com.obdera.chinaacc.ebook.pad.bookshelf.model.BookItem;
import com.obdera.chinaacc.ebook.pad.bookshelf.task.BookImportTask;
import com.obdera.chinaacc.ebook.pad.bookshelf.task.BookInfoRequest;
import com.obdera.chinaacc.ebook.pad.bookshop.data.BookDataManager;
import com.obdera.chinaacc.ebook.pad.bookshop.order.AlipayOrderData;
import com.obdera.chinaacc.ebook.pad.bookshop.order.OrderLoader;
import com.obdera.chinaacc.ebook.pad.bookshop.order.OrderModel;
import com.obdera.chinaacc.ebook.pad.bookshop.order.OrderResult;
import com.obdera.chinaacc.ebook.pad.bookshop.order.OrderResultData;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.UrlUtil;
import com.obdera.frame.widget.LoadingDialog;
import com.obdera.frame.widget.ToastHelper;
import com.obdera.pay.UnionPayRequester;
import com.obdera.pay.WangxiaoPayRequester;
import com.obdera.pay.alipay.AlipayRequester;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 确认订单页面
 */
public class OrderActivity extends AppBaseActivity implements
		WangxiaoPayRequester.Callback, AlipayRequester.Callback, UnionPayRequester.Callback,
		OrderLoader.OrderCallback {
	private TextView headTitleView, payTextView2;
	private TextView totalMoneyView;
	private TextView orderMoneyView;
	private TextView reserveMoneyView, alipayView;
	private Button wangxiaoButton;
	private TextView learnMoneyView;
	private TextView bookPayView;
	private TextView weixinPayView;
	private TextView unionPayView;
	private LinearLayout elseOrderLayout,payLayout1;

	protected UnionPayRequester payRequester;
	private ImageView headLeftImage;

	/**
	 * Non-cancelable loading dialog owned by showLoading and dismissLoading; it is separate from
	 * progressDialog, which only loadBookInfo opens and the two book-info callbacks dismiss.
	 */
	private ProgressDialog loadingDialog;
	private Handler messageHandler;
	/**
	 * Book records taken from key "0" of the book-info response and handed to BookImportTask.
	 */
	private List<Book> bookShelfItems;

	/**
	 * Download entries from the download-list response, handed to BookDownloadTask.
	 */
	private ArrayList<BookItem> bookList;

	/**
	 * Self reference used inside the anonymous listeners, where this would name the listener
	 * instead of the activity.
	 */
	private OrderActivity activity;
	private ProgressDialog progressDialog;
	/**
	 * Holds whichever of the pay-fail, retry or purchase dialogs was built last.
	 */
	private AlertDialog alertDialog;
	/** 传过来要下载的图书ID列表 */
	private String selectedBooks;
	/** 支付方式 */
	private String payType;
	/**
	 * Amounts and order id are filled from the order map in onOrderLoaded; they stay null until
	 * that callback runs, which is why showOrderInfo checks each one for null or empty.
	 */
	private String cardMoney;
	private String userCard;
	private String extraInfo;
	/**
	 * Sent with each payment request and shown in totalMoneyView.
	 */
	private String orderId;
	private String payMoney;
	/**
	 * Its saveOrder runs after a payment is saved, before the book info is reloaded.
	 */
	private BookDataManager orderHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Reading the extra here rather than in onCreate means every return to this page, for
		// example from BookVerifyActivity, requests the order again.
		super.onResume();
		// 读取意图，获得购买信息
		readIntentBooks();
	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.shop_order_layout);
	}

	@Override
	protected void initData() {
		activity = this;
		// 设置页面活动标志
		PageExtra.setOrderPageActive(true);
		// Both lists start empty, so the fields are not null before the first response replaces
		// them.
		bookList = new ArrayList<BookItem>();
		bookShelfItems = new ArrayList<Book>();
		// 获得购物相关的辅助类
		orderHelper = new BookDataManager(activity);
	}

	@Override
	protected void findViews() {
		headLeftImage = (ImageView) findViewById(R.id.head_left);
		learnMoneyView = (TextView) findViewById(R.id.LearnMoneyTX);
		headTitleView = (TextView) findViewById(R.id.head_title);
		headTitleView.setText("确认订单");
		totalMoneyView = (TextView) findViewById(R.id.totalMoneyTX);
		orderMoneyView = (TextView) findViewById(R.id.orderMoneyTX);
		reserveMoneyView = (TextView) findViewById(R.id.reserveMoneyTX);
		alipayView = (TextView) findViewById(R.id.zhifubao);
		unionPayView = (TextView) findViewById(R.id.yinlian);
		wangxiaoButton = (Button) findViewById(R.id.wangxiao);
		weixinPayView = (TextView) findViewById(R.id.weixinpay);

		bookPayView = (TextView) findViewById(R.id.bookpay);
		payLayout1 = (LinearLayout) findViewById(R.id.paytv1);
		elseOrderLayout = (LinearLayout) findViewById(R.id.else_order_layout);
		payTextView2 = (TextView) findViewById(R.id.paytv2);
	}

	@Override
	protected void bindListeners() {
		// 返回按钮
		headLeftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancels any loading dialog before finishing, so it is not left attached to a
				// finishing window.
				dismissLoading();
				activity.finish();
			}
		});

		// 点击支付宝图标
		alipayView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks for which ToastUtil.isFastClick returns true are dropped, and a
				// logged-out user only gets a tip. Otherwise payType records the chosen method so
				// that retryPayListener can resubmit it.
				if (!ToastUtil.isFastClick()) {
					if (!PageExtra.isLoggedIn()) {
						ToastUtil.showTip(activity,
								R.drawable.tips_warning,
								R.string.shopping_hasselect_nologin);
					} else {
						payType = "zhifubaoPay";
						showLoading("正在提交，请稍候。");
						submitAlipay();
					}
				}
			}
		});
		unionPayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ToastUtil.isFastClick()) {
					if (!PageExtra.isLoggedIn()) {
						ToastUtil.showTip(activity,
								R.drawable.tips_warning,
								R.string.shopping_hasselect_nologin);
					} else {
						payType = "yinlianPay";
						showLoading("正在提交，请稍候。");
						submitUnionPay();
					}
				}

			}
		});
		// 点击网校支付
		wangxiaoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ToastUtil.isFastClick()) {
					if (!PageExtra.isLoggedIn()) {
						ToastUtil.showTip(activity,
								R.drawable.tips_warning,
								R.string.shopping_hasselect_nologin);
					} else {
						payType = "wangxiaoPay";
						showLoading("正在提交，请稍候。");
						submitWangxiaoPay();
					}
				}
			}
		});

		// 提交点击事件
		bookPayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ToastUtil.isFastClick()) {
					// 用户登录的信息
					if (!PageExtra.isLoggedIn()) {
						ToastUtil.showTip(activity,
								R.drawable.tips_warning,
								R.string.shopping_hasselect_nologin);
					} else {
						// The card path sets no payType and opens BookVerifyActivity instead of
						// using a requester.
						openCardVerify();
					}
				}

			}
		});
		// 点击微信支付
		weixinPayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only shows a not-yet-available notice and logs the event; no payment is started.
				ToastHelper.show(activity, "微信支付暂未开通");
				EventLogger.logEvent(ModelApplication.getContext(), "GWC_ZF_WX");
			}
		});

	}

	/**
	 * 提交银联支付
	 */
	private void submitUnionPay() {
		EventLogger.logEvent(ModelApplication.getContext(), "GWC_ZF_YLK");
		// Kept in a field, unlike the other requesters, because onActivityResult later calls
		// confirmPay on this same instance.
		payRequester = new UnionPayRequester(activity,
				new OrderModel());
		payRequester.setCallback(activity);
		// Sends the session id, order id and amount; onActivityResult treats a "pay_result" extra
		// as this payment's outcome.
		payRequester.pay(PageExtra.getSessionId(), orderId, payMoney);
	}

	/**
	 * 提交网校支付
	 */
	private void submitWangxiaoPay() {
		WangxiaoPayRequester requester = new WangxiaoPayRequester(activity, new OrderModel());
		requester.setCallback(activity);
		// Only the order id is sent; this requester gets no amount.
		requester.pay(orderId);
	}

	/**
	 * 提交支付宝支付
	 */
	private void submitAlipay() {
		EventLogger.logEvent(ModelApplication.getContext(), "GWC_ZF_ZFB");
		// The order data is built from the activity, order id and amount; a failure comes back
		// through onAlipayFailed.
		AlipayRequester alipayRequester = new AlipayRequester(activity,
				new AlipayOrderData(
						activity, orderId, payMoney));
		alipayRequester.setCallback(activity);
		alipayRequester.pay();
	}

	@Override
	protected void initHandler() {
		// Bound to the looper of the thread that calls initHandler; the import and download tasks
		// are given this handler.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				// Code 30 is the only case handled: it closes the loading dialog and offers the
				// shelf or continued shopping. All other codes are ignored.
				case 30:// 书籍购买完成
					dismissLoading();
					showBuySuccessDialog("购买完成,请在书架界面下载");
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

	}

	/**
	 * 读取意图，获得购买信息
	 */
	private void readIntentBooks() {
		String books = getIntent().getStringExtra("selectBooks");
		// A null or empty extra stops here with an error tip and leaves the page without an order.
		if ("".equals(books) || books == null) {
			ToastUtil.showTip(activity, R.drawable.tips_error,
					R.string.order_code_error);
			return;
		}
		selectedBooks = books;
		loadOrder(selectedBooks);
	}

	/**
	 * 获得订单号
	 * 
	 * @param selectBooks
	 *            选择的图书ID
	 */
	private void loadOrder(String selectBooks) {
		// The loading dialog stays up until onOrderLoaded or onLoadError dismisses it.
		showLoading("正在获取订单，请稍候。");
		OrderModel model = new OrderModel();
		OrderLoader loader = new OrderLoader(getApplicationContext(),
				model);
		loader.setCallback(this);
		// Uses the logged-in user id; the result arrives through onOrderLoaded or onLoadError.
		loader.load(PageExtra.getUid(), selectBooks);
	}

	private void showProgress(String desc) {
		// Each call replaces the field with a new dialog, so the book-info callbacks dismiss only
		// the last one.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(desc);
		progressDialog.show();
	}

	/**
	 * 显示订单中的信息
	 */
	private void showOrderInfo() {
		// Each value is shown only if non-null and non-empty, so a missing entry leaves that
		// view's previous text.
		if (!"".equals(orderId) && orderId != null) {
			// The view named for the total shows the order id.
			totalMoneyView.setText(orderId);
		}
		if (!"".equals(cardMoney) && cardMoney != null) {
			reserveMoneyView.setText(cardMoney + " 元");
		}
		if (!"".equals(userCard) && userCard != null) {
			learnMoneyView.setText(userCard + " 元");
		}
		if (!"".equals(payMoney) && payMoney != null) {
			// A zero amount, such as "0" or "0.00", shows only wangxiaoButton and payTextView2.
			// Any other amount, such as "12.5", shows elseOrderLayout and payLayout1 instead.
			// parseDouble throws NumberFormatException on non-numeric text.
			if (Double.parseDouble(payMoney) == 0.0) {
				wangxiaoButton.setVisibility(View.VISIBLE);
				elseOrderLayout.setVisibility(View.GONE);
				payLayout1.setVisibility(View.GONE);
				payTextView2.setVisibility(View.VISIBLE);
			} else {
				wangxiaoButton.setVisibility(View.GONE);
				elseOrderLayout.setVisibility(View.VISIBLE);
				payTextView2.setVisibility(View.GONE);
				payLayout1.setVisibility(View.VISIBLE);
			}
			orderMoneyView.setText(payMoney);
		}
	}

	/**
	 * 图书信息请求成功的回调
	 */
	Response.Listener<Map<String, List<Book>>> orderListener = new Response.Listener<Map<String, List<Book>>>() {
		@Override
		public void onResponse(Map<String, List<Book>> resultList) {
			progressDialog.dismiss();
			// Only the list under key "0" is used; a missing key or an empty list counts as no
			// purchased book.
			bookShelfItems = resultList.get("0");
			if (bookShelfItems != null && bookShelfItems.size() > 0) {
				// The import runs on its own thread and the download request is queued right
				// after, so the two proceed at the same time.
				new Thread(new BookImportTask(activity, messageHandler,
						bookShelfItems, PageExtra.getUid(), "OrderActivity", true))
						.start();
				downloadBooks(selectedBooks);
			} else {
				dismissLoading();
				ToastUtil.showTip(activity, R.drawable.tips_error,
						R.string.user_no_shopingbook);
				backToMain();
			}
		}
	};

	/**
	 * 图书信息请求失败的回调
	 */
	Response.ErrorListener orderErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Dismisses both the book-info progress dialog and the loading dialog, then leaves for
			// MainActivity.
			progressDialog.dismiss();
			dismissLoading();
			ToastUtil.showTip(activity, R.drawable.tips_error,
					R.string.user_no_shopingbook);
			backToMain();
		}
	};

	/**
	 * 下载图书
	 */
	private void downloadBooks(String selectedBooks) {
		// No network or a WAP connection ends the flow with a tip, without leaving the page.
		if (!NetworkUtil.isNetworkAvailable(activity)
				|| NetworkUtil.isWapNetwork(activity)) {
			dismissLoading();
			ToastUtil.showTip(activity, R.drawable.tips_warning,
					R.string.please_online_fault);
			return;
		}
		String uid = PageExtra.getUid();
		String time = DateUtil.format(new Date());
		// The signature covers uid, the book id string, the timestamp and the app key, in that
		// order, and is hashed with the salted Md5 call. For example, uid "u1", ids "b1,b2" and
		// time T give rawKey "u1b1,b2T" followed by the key. The same uid, time and ids are also
		// sent as plain parameters.
		String rawKey = uid + selectedBooks + time + ApiUtil.getKey();
		String pkey = Md5.encryptSalted(rawKey);
		Map<String, String> params = new HashMap<String, String>();
		params.put("pkey", pkey);
		params.put("time", time);
		params.put("uid", uid);
		params.put("ebookIDs", selectedBooks);
		String url = UrlUtil.buildUrl(
				ApiUtil.getBaseUrl() + AppConstants.downloadUrl,
				params);
		// 创建请求
		BaseApplication.getInstance().getRequestQueue()
				.add(new BookListRequest(url, downloadListener, downloadErrorListener));
	}

	/**
	 * 下载列表请求成功的回调
	 */
	Response.Listener<List<BookItem>> downloadListener = new Response.Listener<List<BookItem>>() {

		// 图书下载代码
		@Override
		public void onResponse(List<BookItem> response) {
			// The cast requires the request to deliver an ArrayList; a null response passes the
			// cast and takes the failure branch, as an empty one does.
			bookList = (ArrayList<BookItem>) response;
			if (bookList != null && bookList.size() > 0) {
				new Thread(new BookDownloadTask(activity,
						messageHandler, bookList, PageExtra.getUid())).start();
			} else {
				dismissLoading();
				ToastUtil.showTip(activity, R.drawable.tips_error,
						R.string.book_download_fault);
				backToMain();
			}
		}
	};

	/**
	 * 下载列表请求失败的回调
	 */
	Response.ErrorListener downloadErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissLoading();
			ToastUtil.showTip(activity, R.drawable.tips_error,
					R.string.book_download_fault);
			backToMain();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key only closes the loading dialog and logs the event; the key then goes on to
		// the default handling.
		case KeyEvent.KEYCODE_BACK:
			dismissLoading();
			EventLogger.logEvent(ModelApplication.getContext(), "ZF_FH");
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void dismissLoading() {
		// Does nothing when the inherited context is null or no loading dialog exists, so repeated
		// calls are harmless. Nulling the field lets showLoading create a fresh dialog.
		if (context != null && loadingDialog != null) {
			loadingDialog.cancel();
			loadingDialog = null;
		}
	}

	@Override
	public void showLoading(String msg) {
		if (context == null) {
			return;
		}
		// Any earlier dialog is cancelled first, so only one loading dialog is tracked at a time.
		if (loadingDialog != null) {
			loadingDialog.cancel();
			loadingDialog = null;
		}
		loadingDialog = LoadingDialog.create(this, msg);
		// Not cancelable, so it stays until dismissLoading runs.
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}

	/**
	 * 显示支付失败通知
	 */
	private void showPayFailDialog(String ts) {
		// Retry resubmits the method stored in payType; cancel logs the event and finishes the
		// page.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(ts);
		builder.setCancelable(false);
		builder.setPositiveButton("重试", retryPayListener);
		builder.setNegativeButton("取消", cancelPayListener);
		alertDialog = builder.create();
		alertDialog.show();
	}

	private DialogInterface.OnClickListener retryPayListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			// Chooses by the payType set at the last payment click; if none matches, the dialog
			// just closes.
			if ("wangxiaoPay".equals(payType)) {
				submitWangxiaoPay();
			} else if ("yinlianPay".equals(payType)) {
				submitUnionPay();
			} else if ("zhifubaoPay".equals(payType)) {
				submitAlipay();
			}
		}
	};

	private DialogInterface.OnClickListener cancelPayListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			// Logs the same event id as the back key.
			EventLogger.logEvent(ModelApplication.getContext(), "ZF_FH");
			activity.finish();
		}
	};

	/**
	 * 显示订单结果通知 消息 内容
	 */
	private void showRetryDialog(String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setCancelable(false);
		// Retry requests the order again with the same book ids; cancel finishes the page.
		builder.setPositiveButton("重试", retryOrderListener);
		builder.setNegativeButton("取消", finishListener);
		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * 重试订单
	 */
	private DialogInterface.OnClickListener retryOrderListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			loadOrder(selectedBooks);
		}
	};

	/**
	 * 结束信息
	 */
	private DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			activity.finish();
		}
	};

	/**
	 * 显示购买书籍成功提示框
	 */
	private void showBuySuccessDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(msg);
		builder.setCancelable(false);
		// The shelf button returns to MainActivity; the continue button finishes with RESULT_OK.
		builder.setPositiveButton("去往书架", goShelfListener);
		builder.setNegativeButton("继续购书", continueBuyListener);
		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * 返回主界面
	 */
	private void backToMain() {
		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		// CLEAR_TOP removes activities above an existing MainActivity and NO_ANIMATION suppresses
		// its start animation; the transition below applies to this activity's finish.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP // 关闭activity往上的所有Activity
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
		activity.finish();
		activity.overridePendingTransition(R.anim.activity_anim,
				R.anim.activity_setting_in);
	}

	/**
	 * 点击去往书架
	 */
	private DialogInterface.OnClickListener goShelfListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			backToMain();
		}
	};

	/**
	 * 点击 继续购书
	 */
	private DialogInterface.OnClickListener continueBuyListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			finishWithResult();
		}
	};

	/**
	 * 设置结果并结束当前页面
	 */
	private void finishWithResult() {
		// RESULT_OK lets a caller that started this page for a result tell continued shopping
		// apart from the other exits.
		setResult(RESULT_OK);
		activity.finish();
		activity.overridePendingTransition(R.anim.activity_anim,
				R.anim.activity_setting_in);
	}

	/**
	 * 打开卡校验界面
	 */
	private void openCardVerify() {
		EventLogger.logEvent(ModelApplication.getContext(), "GWC_ZF_XXK");
		// Started with startActivity, not for a result; on return, onResume loads the order again.
		startActivity(new Intent(activity, BookVerifyActivity.class));
		activity.overridePendingTransition(R.anim.activity_left_out,
				R.anim.activity_anim);
	}

	/**
	 * 处理订单信息的回调
	 */
	@Override
	public void onOrderLoaded(OrderResult result) {
		dismissLoading();
		// The cast assumes OrderLoader delivers an OrderResultData whose "map" value is a string
		// map.
		OrderResultData resultData = (OrderResultData) result;
		Map<String, String> map = (Map<String, String>) resultData.getValue("map");
		// This second call finds the field already null and does nothing.
		dismissLoading();
		// The keys read are cardMoney, payMoney, usercard and orderid; an absent key leaves its
		// field null, and showOrderInfo then skips it.
		cardMoney = map.get("cardMoney");
		payMoney = map.get("payMoney");
		extraInfo = map.get("");
		userCard = map.get("usercard");
		orderId = map.get("orderid");
		showOrderInfo();
	}

	/**
	 * 数据加载失败的回调
	 */
	@Override
	public void onLoadError() {
		dismissLoading();
		// The dialog's retry loads the order again with the stored book ids.
		showRetryDialog("数据加载错误");
	}

	/**
	 * 网校支付保存后的回调
	 */
	@Override
	public void onOrderSaved() {
		ToastUtil.showTip(activity, R.drawable.tips_smile,
				R.string.order_success_ok);
		// Saves through the order helper before reloading book info, which leads to import and
		// download of the purchased books.
		orderHelper.saveOrder();
		loadBookInfo();
	}

	/**
	 * 加载书籍信息
	 */
	private void loadBookInfo() {
		// Unlike in downloadBooks, a missing network here also returns to MainActivity.
		if (!NetworkUtil.isNetworkAvailable(activity)
				|| NetworkUtil.isWapNetwork(activity)) {
			dismissLoading();
			ToastUtil.showTip(activity, R.drawable.tips_warning,
					R.string.please_online_fault);
			backToMain();
			return;
		}

		String time = DateUtil.format(new Date());
		// This signature covers only uid, time and app key, with plain Md5.encrypt, unlike the
		// salted book-id signature in downloadBooks.
		String rawKey = PageExtra.getUid() + time + ApiUtil.getKey();
		String pkey = Md5.encrypt(rawKey);
		Map<String, String> params = new HashMap<String, String>();
		params.put("pkey", pkey);
		params.put("time", time);
		params.put("uid", PageExtra.getUid());
		params.put("classIDs", AppSettings.getInstance().getClassIds());
		params.put("smallClassIDs", "");
		params.put("phoneType", "0");
		String url = UrlUtil.buildUrl(
				ApiUtil.getBaseUrl()
						+ AppConstants.bookInfoUrl, params);
		// Opens progressDialog, which both book-info callbacks dismiss.
		showProgress("正在加载图书信息...");
		BaseApplication.getInstance().getRequestQueue()
				.add(new BookInfoRequest(url, orderListener, orderErrorListener));
	}

	/**
	 * 数据加载失败的回调
	 */
	@Override
	public void onDataLoadFailed() {
		dismissLoading();
		showRetryDialog("数据加载错误");
	}

	/**
	 * 支付保存后的回调
	 */
	@Override
	public void onPaySaved() {
		// Same steps as onOrderSaved: a tip, saveOrder, then the book-info load that leads to
		// import and download.
		ToastUtil.showTip(activity, R.drawable.tips_smile,
				R.string.order_success_ok);
		orderHelper.saveOrder();
		loadBookInfo();
	}

	/**
	 * 支付宝支付失败的回调方法
	 */
	@Override
	public void onAlipayFailed() {
		dismissLoading();
		showPayFailDialog("支付宝支付失败");
	}

	// 消费成功后取得的返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (intent == null) {
			return;
		}
		// Any request code is accepted. The "pay_result" extra, compared case-insensitively, picks
		// the branch, and other values are ignored.
		String str = intent.getExtras().getString("pay_result");
		if (str == null) {
			return;
		}
		if (str.equalsIgnoreCase("success")) {
			// confirmPay uses the requester built by submitUnionPay, with the current session id.
			payRequester.confirmPay(PageExtra.getSessionId());
		} else if (str.equalsIgnoreCase("fail")) {
			onUnionPayFailed();
		} else if (str.equalsIgnoreCase("cancel")) {
			showPayFailDialog("您取消了支付");
		}
	}

	/**
	 * 银联支付成功后的回调方法
	 */
	@Override
	public void onUnionPaySuccess() {
		ToastUtil.showTip(activity, R.drawable.tips_success,
				R.string.order_success_yinlian);
		// Unlike onPaySaved, no saveOrder call comes before the book-info load here.
		loadBookInfo();
	}

	/**
	 * 支付结束动画隐藏
	 */
	@Override
	public void onPayDismissed() {
		dismissLoading();
	}

	/**
	 * 银联支付失败后的回调方法
	 */
	@Override
	public void onUnionPayFailed() {
		showPayFailDialog("银联支付失败");
	}

	@Override
	protected void onDestroy() {
		// Dropping pending messages keeps a late code 30 from showing the purchase dialog on a
		// destroyed page.
		messageHandler.removeCallbacksAndMessages(null);
		super.onDestroy();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
