/*
 * Redeems a book card for the logged-in user inside a window sized like a dialog. A click first
 * checks the network, the login state and the card length. If the launching intent carries a
 * "book" extra, the card is validated against that book. Otherwise the card's book list is fetched
 * and SelectBookActivity opens for a choice, whose result returns through onActivityResult and
 * triggers validation. On success code "1", the user's purchased books are refreshed from the
 * server, download URLs for the chosen book are requested, and a download thread starts before
 * ValidateResultActivity is shown. The fields selectBook, productID and code carry state between
 * these asynchronous Volley callbacks, so each stage reads values set by an earlier one.
 */
package com.obdera.chinaacc.ebook.pad.shopping.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.config.Preference;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.thread.BookThread;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppUtil;
import com.obdera.chinaacc.ebook.pad.app.uitl.PathUtil;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.Book;
import com.obdera.chinaacc.ebook.pad.bookshelf.task.BookShelfRequest;
import com.obdera.chinaacc.ebook.pad.exam.uitl.RandomUtil;
import com.obdera.chinaacc.ebook.pad.shopping.entity.DownLoadBook;
import com.obdera.chinaacc.ebook.pad.shopping.task.DownLoadPathRequest;
import com.obdera.chinaacc.ebook.pad.shopping.thread.DownLoadBookThrad;
import com.obdera.frame.activity.BaseActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图书校验
 *
 */
public class BookCardValidateActivity extends BaseActivity {

	public static final String TAG = "BookCardValidateActivity";
	/**
	 * 请求验证结果的返回码
	 */
	public final static int RESULT_CODE_SEND =1;
	/**
	 * 卡验证对象
	 */
	private Intent intent;
	
	private Button btn_validate;

	private EditText et_input;

	private TextView back;

	/**
	 * Holds this activity so the anonymous listeners below can pass it to toasts, network checks
	 * and worker threads.
	 */
	private BookCardValidateActivity context;

	/**
	 * Created in handleMessage and handed to BookThread and DownLoadBookThrad.
	 */
	private Handler handler;
	
	/**
	 * Set from the launching intent's "book" extra or from the SelectBookActivity result; read
	 * later by addBookToShelf and userBookSuccessListener.
	 */
	private Book selectBook;
	/**
	 * 下载书的id
	 */
	private String productID;
	/**
	 * 返回码
	 */
	private String code;

	/**
	 * Read once in setContentView and used in both card-check signatures; startOnlineDate and
	 * downLoadBook read the uid again instead.
	 */
	private String uid;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_book_card_validate);
		uid = PageExtra.getUid();
		context = this;
	}

	@Override
	protected void init() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		LayoutParams p = getWindow().getAttributes();
		// Sizes the window to 90% of the display height and half its width, e.g. a 1280x800
		// display gives a 640x720 window.
		p.height = (int) (d.getHeight() * 0.9);
		p.width = (int) (d.getWidth() * 0.5f);
		p.alpha = 1.0f;
		// The window itself stays fully opaque while whatever lies behind it is dimmed by half.
		p.dimAmount = 0.5f;
		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void findViews() {
		back = (TextView) findViewById(R.id.back);
		et_input = (EditText) findViewById(R.id.et_input);
		btn_validate = (Button) findViewById(R.id.btn_validate);
	}

	@Override
	protected void setListeners() {
		back.setOnClickListener(this);
		btn_validate.setOnClickListener(this);
	}

	@Override
	protected void handleMessage() {
		handler = new Handler();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
                finish();
			break;
		case R.id.btn_validate:
                validateBookCard();
			break;
		default:
			break;
		}
		// The base class still receives every click, handled ids included.
		super.onClick(v);
	}

	private void validateBookCard() {
		// Checks run in order: network, login, empty input, length. The first failure shows a
		// toast and returns before any progress dialog appears.
		if(!NetUtil.detectAvailable(this)){
			Toast.makeText(this, R.string.net_error_desc, Toast.LENGTH_SHORT).show();
			return;
		}
		//校验登录状态的合法性
		boolean isLogin = PageExtra.isLogin();
		if(!isLogin){
			Toast.makeText(this,"您暂未登录,请登录后再试!",Toast.LENGTH_SHORT).show();
			return;
		}
		//校验卡号是否合法
		String cardNum = et_input.getText().toString();
		if(TextUtils.isEmpty(cardNum)){
			Toast.makeText(this,"你还未输入哦!",Toast.LENGTH_SHORT).show();
			return;
		}
		//卡号位数校验
		if(cardNum.length() < 4){
			Toast.makeText(this, "输入不合法，至少大于4位", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Re-read on every click; whether the "book" extra is present decides which request branch
		// follows.
		intent = getIntent();
		selectBook = (Book) intent.getSerializableExtra("book");
		// Shown before either request; each request's response or error listener dismisses it.
		showDialog();
		
		if(selectBook == null){
			// 校验成功后取这个卡号下的图书列表
			getBookListByCardNum(cardNum);
		}else{
			validateCardNum(cardNum,selectBook.getBookId());
		}
	}

	
	/**
	 * 校验卡号的正确性
	 * @param cardNum
	 */
	private void validateCardNum(String cardNum,String productID) {
		String time = DateUtil.getString(new Date());
		String personkey = "YOUR_PERSON_KEY";
		String username = PageExtra.getUserName();
		
		// The signature is the MD5 (via getMD5Asp) of uid, username, productID, cardNum, time and
		// personkey concatenated in exactly this order, so reordering or dropping a part changes
		// pkey.
		String Pkey = MD5.getMD5Asp(uid + username + productID + cardNum + time + personkey);
		Map<String, String> map = RandomUtil.putRandom(null);
		
		map.put("pkey", Pkey);
		map.put("time", time);
		map.put("uid", uid);
		map.put("userName",username);
		map.put("cardNum", cardNum);
		map.put("productID", productID);
		
		String api = "http://api.example/mobile/bookshop/checkCardReturn.shtm";
		
		// Builds the GET URL from the endpoint and the parameter map.
		String url = StringUtil.getRequestUrl(api, map);
		Logger.i(TAG, "validateCardNum:" + url);
		StringRequest request = new StringRequest(Method.GET, url, 
				new Listener<String>() {
			@Override
			public void onResponse(String response) {
				Logger.i(TAG, "checkCardReturn : " + response);
				//解析验证结果
				dismissDialog();
				parseValidateResult(response);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
				// Transport or server errors show a fixed code "-1" with a generic message on the
				// result screen.
				jumpValidateResult("-1","验证失败，请检查图书卡卡号！");
			}
		});
		BaseApplication.getInstance().getRequestQueue().add(request);
		
	}

	private void parseValidateResult(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String msg = jsonObject.optString("msg");
			// Kept in a field because pathSuccessListener later forwards it to
			// ValidateResultActivity.
			code = jsonObject.optString("code");
			// Only "1" counts as success; any other value, including the empty string optString
			// gives for a missing key, goes to the result screen with the server's msg.
			if("1".equals(code)){ // 验证成功
				//添加这本书到书架上
				addBookToShelf(selectBook);
			}else{ //验证失败,跳转验证结果界面
				jumpValidateResult(code, msg);
			}
		} catch (JSONException e) {
			// Unparseable JSON only prints the trace; no result screen is opened.
			e.printStackTrace();
		}
	}
	
	

	/**
	 * 这里添加这本书到书架上
	 * @param book
	 * 
	 */
	private void addBookToShelf(Book book) {
		// A null book here means neither the launching extra nor the picker result supplied one,
		// so nothing is refreshed or downloaded.
		if(book == null){
			Logger.i(TAG, "addBookToShelf select book 为null");
		}else{
			//重新刷新书架上的图书，到服务器获取数据
			startOnlineDate(book);
		}
		
	}

	/**
	 * 获取这个卡号下可以用的图书列表
	 * @param cardNum
	 * 
	 */
	private void getBookListByCardNum(String cardNum) {
		String time = DateUtil.getString(new Date());
		String personkey = "YOUR_PERSON_KEY";
		
		Logger.i(TAG, "uid:"+uid+", cardNum:"+cardNum+", time:" + time);
		// Unlike validateCardNum, this signature covers only uid, cardNum, time and personkey, in
		// that order.
		String Pkey = MD5.getMD5Asp(uid + cardNum + time + personkey);
		
		Map<String, String> map = RandomUtil.putRandom(null);
		map.put("pkey", Pkey);
		map.put("time", time);
		map.put("uid", uid);
		map.put("cardNum",cardNum);
		map.put("phoneType", "0");
		
		String api = "http://api.example/mobile/bookshop/getEbookListByCard.shtm";
		
		String url = StringUtil.getRequestUrl(api, map);
		Logger.i(TAG, "getBookListByCardNum:" + url);
		
		StringRequest request = new StringRequest(Method.GET, url, 
				new Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissDialog();
				//解析这本图书列表信息
				Map<String, Object> map = parseBook(response);
				//返回码
				String code = (String)map.get("code");
				if("1".equals(code)){
					//取这张卡下的图书列表
					ArrayList<Book> bookList = (ArrayList<Book>) map.get("bookListInfo");
					//跳转到这个列表界面
                    Intent intent = new Intent(mContext,SelectBookActivity.class);
                    intent.putExtra("bookList",bookList);
                    // The result is handled in onActivityResult, which ignores the request and
                    // result codes and acts on any non-null data.
                    startActivityForResult(intent, 0);
				}else{
					String msg = (String)map.get("msg");
					jumpValidateResult(code, msg);
				}
				
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
				jumpValidateResult("-1","验证失败，请检查图书卡卡号！");
			}
		});
		BaseApplication.getInstance().getRequestQueue().add(request);

		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only non-null returned data triggers validation; the card number is re-read from the
		// input field, and the picked productID and book replace the earlier values.
		if (data != null) {
			productID = data.getStringExtra("productID");
			selectBook = (Book) data.getSerializableExtra("book");
			String cardNum = et_input.getText().toString();
			showDialog();
			validateCardNum(cardNum,productID);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 解析图书信息
	 * 
	 * @param result
	 */
	public Map<String, Object> parseBook(String result) {

		// The returned map always has the keys code, msg and bookListInfo. code is null if parsing
		// fails before it is read, msg is null on success, and the list is empty unless code is
		// "1". An exception partway through the loop leaves the books parsed so far.
		Map<String, Object> map = new HashMap<String, Object>();
		String code = null;
		String msg = null;
		List<Book> bookList = new ArrayList<Book>();
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(result);
			// getString throws when "code" is absent; the catch below then leaves code null.
			code = jsonObj.getString("code");
		    if (code != null && code.equals("1")) { //成功返回book列表
		    	
		    	JSONArray jsonBookList = jsonObj.getJSONArray("bookListInfo");
				for (int i = 0; i < jsonBookList.length(); i++) {
					JSONObject object = (JSONObject) jsonBookList.get(i);
					Book book = new Book();
					book.setBookId(object.optString("productID"));
					book.setBookMajorId(object.optString("classID"));
					book.setBookTopicId(object.optString("smallClassID"));
					// 采用出版社代替专业
					book.setBookMajorName(object.optString("publisher"));
					book.setBookName(object.optString("productName"));
					book.setBookUrl(object.optString("picPath"));
					book.setBookAuthor(object.optString("author"));
					book.setBookIntroAuthor(object.optString("introAuthor"));
					book.setBookPublisher(object.optString("publisher"));
					book.setBookPublishDate(object.optString("publishDate"));
					book.setBookPage(object.optString("page"));
					book.setBookContent(object.optString("content"));
					book.setBookInitPrice(object.optString("initPrice"));
					book.setBookPrice(object.optString("price"));
					book.setBookRecommend(object.optString("recommend"));

					// optBoolean yields false for a missing or non-boolean value, so absent flags
					// become 0.
					boolean canUseCard = object.optBoolean("canUseCard");
					if (canUseCard) {
						book.setBookCanUseCard(1);
					} else {
						book.setBookCanUseCard(0);
					}
					boolean oos = object.optBoolean("oos");
					if (oos) {
						book.setBookOos(1);
					} else {
						book.setBookOos(0);
					}

					// Only a flag of exactly 1 marks the book as bought; a flag of 2 or a missing
					// flag gives 0.
					int plag = object.optInt("flag");
					if(1 == plag){
						book.setIsBuy(1);
					}else{
						book.setIsBuy(0);
					}
					book.setBookIsbn(object.optString("isbn"));
					bookList.add(book);
				}
		    } else { //失败
		    	// getString throws if msg is absent, leaving msg null in the result.
		    	msg= jsonObj.getString("msg");
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("code", code);
		map.put("msg", msg);
		map.put("bookListInfo", bookList);
		return map;
	}
	/**
	 * 跳转验证结果界面
	 * @param code
	 * @param msg
	 */
	private void jumpValidateResult(String code,String msg) {
		Intent intent = new Intent(this,ValidateResultActivity.class);
		intent.putExtra("code", code);
		intent.putExtra("msg", msg);
		startActivity(intent);
		
	}

	/**
	 * 显示正在加载框
	 */
	private ProgressDialog pd;

	private void showDialog() {
		// The progress dialog is created on first use and reused by later calls.
		if (pd == null) {
			pd = new ProgressDialog(this);
		}
		pd.setMessage("正在校验中...");
		pd.show();
	}

	/**
	 * 隐藏加载框
	 */
	private void dismissDialog() {
		// Does nothing if the dialog was never created.
		if (pd != null) {
			pd.dismiss();
		}
	}

	@Override
	protected void release() {
		
	}
	/**
	 * 初始化书架数据-从服务器上
	 * 
	 * @param book
	 */

	private void startOnlineDate(Book book) {
		// 1.判断网络是否可用
		if (!NetUtil.detectAvailable(context)
				|| com.obdera.chinaacc.ebook.pad.app.uitl.NetUtil.detectWap(context)) {
			// A WAP connection is treated like no network here, and neither the refresh nor the
			// download runs.
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
			return;
		}
		
		// 2.提交获取已购买图书的请求
		String uid = PageExtra.getUid();
		String ptime = DateUtil.getString(new Date());
		// This signature uses MD5.getMD5 rather than getMD5Asp, over uid, ptime and the personkey
		// from PathUtil.
		String pkey = MD5.getMD5(uid + ptime + PathUtil.getPersonkey());
		Map<String, String> map = new HashMap<String, String>();
		map.put("pkey", pkey);
		map.put("time", ptime);
		map.put("uid", PageExtra.getUid());
		// Sends the stored major id as classIDs together with an empty smallClassIDs.
		map.put("classIDs", Preference.getInstance().readMajorid());

		map.put("smallClassIDs", "");
		map.put("phoneType", "0");

		String url = StringUtil.getRequestUrl(
				PathUtil.getMemberApi() + "/mobile/bookshop/getUserOrderBook.shtm",
				map);
		BaseApplication.getInstance().getRequestQueue()
				.add(new BookShelfRequest(url, userBookSuccessListener, userBookErrorListener));
	}
	
	Listener<List<Book>> userBookSuccessListener = new Listener<List<Book>>() {
		@Override
		public void onResponse(List<Book> response) {
			Logger.i(TAG, "userBookSuccessListener : " + response);
			List<Book> onlineDate = response;
			// BookThread starts only for a non-empty list, but the download request below runs
			// either way.
			if (onlineDate != null && onlineDate.size() > 0) {
				String fromAtivity = "OrderActivity";
				// 新开一下载线程
				new Thread(new BookThread(context, handler, onlineDate, PageExtra.getUid(),
						fromAtivity)).start();
			} 
			// A productID returned from the picker takes priority over selectBook's id.
			if(StringUtil.isNotNull(productID)){
				downLoadBook(productID);
			}else if(selectBook != null){
				downLoadBook(selectBook.getBookId());
			}
		}
	};

	ErrorListener userBookErrorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// After a refresh error no download is requested.
			AppUtil.showToast(context, R.drawable.tips_error,
					R.string.user_no_shopingbook);
		}
	};
	
	 /**
	 * 下载图书
	 */
	private void downLoadBook(String bookids) {

		Logger.i(TAG, "当前下载数的id:" + bookids);
		if (!NetUtil.detectAvailable(context)
				|| com.obdera.chinaacc.ebook.pad.app.uitl.NetUtil.detectWap(context)) {
			AppUtil.showToast(context, R.drawable.tips_warning,
					R.string.please_online_fault);
			return;
		}
		String uid = PageExtra.getUid();
		String ptime = DateUtil.getString(new Date());
		// The signature covers uid, bookids, ptime and personkey in that order, via getMD5Asp.
		String pkey = MD5.getMD5Asp(uid + bookids + ptime
				+ PathUtil.getPersonkey());
		Map<String, String> map = new HashMap<String, String>();
		map.put("pkey", pkey);
		map.put("time", ptime);
		map.put("uid", uid);
		// The single book id is sent as the ebookIDs value.
		map.put("ebookIDs", bookids);
		String url = StringUtil.getRequestUrl(PathUtil.getMemberApi()
				+ "/mobile/bookshop/getdownEbookURL.shtm", map);
		
		BaseApplication.getInstance().getRequestQueue()
			.add(new DownLoadPathRequest(url, pathSuccessListener, pathErrorListener));
	}

	 /**
	 * 下载请求成功回调接口回调函数
	 */
	Listener<List<DownLoadBook>> pathSuccessListener = new Listener<List<DownLoadBook>>() {
		@Override
		public void onResponse(List<DownLoadBook> response) {
			dismissDialog();
			ArrayList<DownLoadBook> downBooks = (ArrayList<DownLoadBook>) response;
			if (downBooks != null && downBooks.size() > 0) {
				// 新开线程下载图书
				new Thread(new DownLoadBookThrad(context, handler, downBooks,
						PageExtra.getUid())).start();
				Intent intent = new Intent(mContext, ValidateResultActivity.class);
				intent.putExtra("code", code);
				startActivity(intent);
			} else { // 没有下载地址
				AppUtil.showToast(context, R.drawable.tips_warning,
						R.string.book_download_fault);
			}
		}
	};
	/**
	 * 下载请求错误
	 */
	ErrorListener pathErrorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			AppUtil.showToast(context, R.drawable.tips_error,
					R.string.book_download_fault);
		}
	};
}
