/*
 * Checks a book card number typed by a logged-in user and, once the server accepts it, requests
 * the book's download data and starts the download. validateInput runs local checks and then takes
 * one of two paths: if the launching intent carries a "book", it calls validateCardNum directly;
 * otherwise getBookListByCardNum fetches the books the card covers and opens SelectBookActivity,
 * and onActivityResult feeds the picked book into validateCardNum. A server code of "1" leads
 * through addBookToShelf and openOrderDialog to a BookLoader, whose onLoadSuccess callback calls
 * downloadEbooks; bookListListener then starts a BookDownloadTask thread and opens
 * ValidateResultActivity. The fields selectedBook, productId and resultCode carry state between
 * these asynchronous steps, and failures are reported through ValidateResultActivity or toasts.
 */
package com.obdera.chinaacc.ebook.pad.bookshop.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.util.ApiUtil;
import com.obdera.chinaacc.ebook.pad.app.util.ToastUtil;
import com.obdera.chinaacc.ebook.pad.bookshelf.model.Book;
import com.obdera.chinaacc.ebook.pad.bookshelf.model.BookItem;
import com.obdera.chinaacc.ebook.pad.bookshelf.task.BookLoader;
import com.obdera.chinaacc.ebook.pad.bookshelf.download.BookDownloadTask;
import com.obdera.chinaacc.ebook.pad.bookshelf.download.BookListRequest;
import com.obdera.chinaacc.ebook.pad.bookshop.util.ParamsBuilder;
import com.obdera.chinaacc.ebook.pad.app.constants.AppConstants;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.TimeUtil;
import com.obdera.frame.util.UrlUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: BookCardValidateActivity
 * @Description: 图书卡校验
 */

public class BookCardValidateActivity extends BaseActivity implements BookLoader.BookLoadListener{

    /**
     * Set to this activity in initContent and used as the Context for toasts, the BookLoader and
     * the download task.
     */
    private BookCardValidateActivity activityContext;
    /**
     * Appended last to the strings hashed into "pkey" by validateCardNum and getBookListByCardNum;
     * downloadEbooks uses ApiUtil.getPersonKey() instead.
     */
    private static final String personkey = "PERSON_KEY_PLACEHOLDER"; // 加密秘钥
    private EditText cardNumberInput;// 用户输入的图书卡号码
    private ProgressDialog progressDialog;
    private Handler handler;
    /**
     * Set from the server's "code" in handleValidateResult and later passed to
     * ValidateResultActivity by bookListListener, so on the download path it holds "1".
     */
    private String resultCode; // 返回结果的 code
    private Intent launchIntent;
    /**
     * Read once in initContent and used to sign both card requests, while downloadEbooks reads
     * PageExtra.getUid() again.
     */
    private String userId;
    /**
     * Set only in onActivityResult from the picker's "productID" extra; when non-empty,
     * onLoadSuccess downloads this ID rather than selectedBook's.
     */
    private String productId;
    /**
     * Comes from the launching intent's "book" extra or, on the list path, from the picker's
     * result; addBookToShelf stops if it is null.
     */
    private Book selectedBook;

    @Override protected void initContent() {
        this.setContentView(R.layout.activity_book_card_validate);
        this.userId = PageExtra.getUid();
        this.activityContext = this;
    }

    @Override protected void initWindow() {
        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Sizes the window from the display, e.g. on a 1280x800 display height becomes
        // (int)(800*0.9)=720 and width (int)(1280*0.5)=640.
        lp.height = (int) (display.getHeight() * .9); // 高度设置为屏幕的0.9
        lp.width = (int) (display.getWidth() * .5f); // 宽度设置为屏幕的0.5
        lp.alpha = 1.0f;//设置本身透明度
        lp.dimAmount = 0.5f;//设置黑暗度
        this.getWindow().setAttributes(lp);
        this.getWindow().setGravity(Gravity.CENTER_VERTICAL);
    }

    private TextView backButton;
    private Button validateButton;

    @Override protected void initViews() {
        this.backButton = (TextView) this.findViewById(R.id.back);
        this.cardNumberInput = (EditText) this.findViewById(R.id.et_input);
        this.validateButton = (Button) this.findViewById(R.id.btn_validate);
    }

    @Override protected void initData() {
    }

    @Override protected void bindListeners() {
        this.backButton.setOnClickListener(this);
        this.validateButton.setOnClickListener(this);

    }

    @Override protected void initHandler() {
        // Created on the thread running initHandler and handed to BookLoader and BookDownloadTask;
        // onDestroy clears everything queued on it.
        this.handler = new Handler();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.btn_validate:
                this.validateInput();
                break;
        }
        // The base class handler still runs after the local cases, including right after finish().
        super.onClick(v);
    }

    /**
     * 校验输入的图书卡号
     */
    private void validateInput() {

        // Checks run in this order and each failure shows a toast and returns: no network, not
        // logged in, empty number, then fewer than 4 characters, so "123" passes the empty check
        // but is rejected by the length check.
        if (!NetworkUtil.isNetworkAvailable(this)) { //无网络时
            ToastUtil.show(this.activityContext, R.drawable.tips_warning, R.string.please_online_fault);
            return;
        } else if (!PageExtra.isLogin()) {
            ToastUtil.show(this.activityContext, R.drawable.tips_warning, R.string.shopping_hasselect_nologin);
            return;
        }
        String cardNum = this.cardNumberInput.getText().toString();
        if (TextUtils.isEmpty(cardNum)) {
            ToastUtil.show(this.activityContext, R.drawable.tips_warning, R.string.bookcard_plase_edit);
            return;
        } else if (cardNum.length() < 4) {
            ToastUtil.show(this.activityContext, R.drawable.tips_warning, R.string.bookcard_plase_edit_error);
            return;
        }
        // 获取传入的图书
        this.launchIntent = this.getIntent();
        // The intent is read again on every tap; a missing "book" extra yields null and selects
        // the card-list path below.
        this.selectedBook = (Book) this.launchIntent.getSerializableExtra("book");

        // Shown before either request starts; every response and error listener hides it again.
        this.showProgress();
        //未传入图书时，先根据卡号获取图书列表
        if (this.selectedBook == null) {
            this.getBookListByCardNum(cardNum);
        } else {
            this.validateCardNum(cardNum, this.selectedBook.getProductID());
        }
    }

    //校验图书卡卡号
    private void validateCardNum(String cardNum, String productID) {
        String time = TimeUtil.formatTime(new Date());
        String userName = PageExtra.getUserName();
        // The signature is the MD5 of uid, user name, product ID, card number, time and the key
        // joined with no separators, so changing the order or any part changes the hash; the same
        // time string is sent as "time".
        String perkey = this.userId + userName + productID + cardNum + time + personkey; //personkey
        perkey = Md5.digest(perkey);

        Map<String, String> paramMap = ParamsBuilder.build(null);
        paramMap.put("pkey", perkey);
        paramMap.put("time", time);
        paramMap.put("uid", this.userId);
        paramMap.put("userName", userName);
        paramMap.put("cardNum", cardNum);
        paramMap.put("productID", productID);

        // UrlUtil.buildUrl puts the parameters into a GET URL against the VALIDATE_CARD path.
        String url = UrlUtil.buildUrl(ApiUtil.getBaseUrl() + AppConstants.VALIDATE_CARD, paramMap);
        Logger.info("BookCardValidateActivity", "validateCardNum:" + url);

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override public void onResponse(String result) {
                Logger.info("BookCardValidateActivity", "checkCardReturn : " + result);
                BookCardValidateActivity.this.hideProgress();
                // Volley delivers this on the main thread, so handleValidateResult can touch views
                // and start activities.
                handleValidateResult(result);
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                BookCardValidateActivity.this.hideProgress();
                // Any network or HTTP error is reported the same way, as code "-1" with a fixed
                // message.
                BookCardValidateActivity.this.showResult("-1", "验证失败，请检查图书卡卡号！");
            }
        });
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * A code of "1" continues with addBookToShelf(selectedBook); any other code, including "" when
     * "code" is absent because optString returns "", opens the result screen with the server's
     * msg. If the body is not valid JSON only a stack trace is printed, and the progress dialog
     * has already been hidden.
     */
    private void handleValidateResult(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            String msg = jsonObj.optString("msg");
            this.resultCode = jsonObj.optString("code");
            if ("1".equals(this.resultCode)) { //校验成功
                this.addBookToShelf(this.selectedBook);
            } else { //显示提示框
                this.showResult(this.resultCode, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加书到书架
     */
    private void addBookToShelf(Book book) {
        // A null book ends the flow here with only a log line and no message to the user.
        if (book == null) {
            Logger.info("BookCardValidateActivity", "addBookToShelf select book 为null");
            return;
        }
        // Continues by starting a BookLoader, which calls back onLoadSuccess or onLoadFailed on
        // this activity.
        this.openOrderDialog();
    }

    /**
     * 根据图书卡号码获取图书列表
     */
    private void getBookListByCardNum(String cardNum) {
        String time = TimeUtil.formatTime(new Date());
        Logger.info("BookCardValidateActivity", "uid:" + this.userId + ", cardNum:" + cardNum + ", time:" + time);
        // The list lookup is signed over uid, card number, time and the key only, without user
        // name or product ID.
        String pkey = Md5.digest(this.userId + cardNum + time + personkey);

        Map<String, String> paramMap = ParamsBuilder.build(null);
        paramMap.put("pkey", pkey);
        paramMap.put("time", time);
        paramMap.put("uid", this.userId);
        paramMap.put("cardNum", cardNum);
        // Sent as the constant "0".
        paramMap.put("phoneType", "0");

        String url = UrlUtil.buildUrl(ApiUtil.getBaseUrl() + AppConstants.BOOKLIST_BY_CARD, paramMap);
        Logger.info("BookCardValidateActivity", "getBookListByCardNum:" + url);

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override public void onResponse(String result) {
                Logger.info("BookCardValidateActivity", "getEbookListByCard:" + result);
                BookCardValidateActivity.this.hideProgress();
                // parseBookList always returns the keys "code", "msg" and "bookListInfo"; if
                // "code" could not be read it is null and the else branch passes null to
                // showResult.
                Map<String, Object> map = BookCardValidateActivity.this.parseBookList(result);
                String code = (String) map.get("code");
                if ("1".equals(code)) {   //验证成功，打开选书界面
                    @SuppressWarnings("unchecked") ArrayList<Book> cardBookList = (ArrayList<Book>) map.get("bookListInfo");
                    Intent intent = new Intent(BookCardValidateActivity.this.context, SelectBookActivity.class);
                    intent.putExtra("bookList", cardBookList);
                    // Request code 0; onActivityResult does not check the request or result code,
                    // only whether data is non-null.
                    BookCardValidateActivity.this.startActivityForResult(intent, 0);
                } else {
                    String msg = (String) map.get("msg");
                    BookCardValidateActivity.this.showResult(code, msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                BookCardValidateActivity.this.hideProgress();
                BookCardValidateActivity.this.showResult("-1", "验证失败，请检查图书卡卡号！");
            }
        });
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * A non-null result validates the still-entered card number against the picked product; when
     * the picker returns no data nothing else happens, and the progress dialog was already hidden
     * when the list arrived.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            this.productId = data.getStringExtra("productID");
            this.selectedBook = (Book) data.getSerializableExtra("book");
            String cardNum = this.cardNumberInput.getText().toString();
            this.showProgress();
            // The product ID sent for validation comes from the "productID" extra, while the book
            // kept for later steps comes from the separate "book" extra.
            this.validateCardNum(cardNum, this.productId);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds one Book per element of "bookListInfo" when code is "1"; "publisher" fills both
     * publisher and press. Every exception is caught, so a failure partway through the array still
     * returns the code already read and the books added so far; a missing "code" throws from
     * getString and leaves code null.
     */
    public Map<String, Object> parseBookList(String result) {
        Map<String, Object> resultMaps = new HashMap<String, Object>();
        List<Book> cardBookList = new ArrayList<Book>();
        String code = null, msg = null;
        try {
            JSONObject requestObject = new JSONObject(result);
            code = requestObject.getString("code");
            if (null != code && code.equals("1")) {
                JSONArray bookArray = requestObject.getJSONArray("bookListInfo");

                for (int j = 0; j < bookArray.length(); j++) {
                    JSONObject object = (JSONObject) bookArray.get(j);
                    Book book = new Book();
                    book.setProductID(object.optString("productID"));
                    book.setClassID(object.optString("classID"));
                    book.setSmallClassID(object.optString("smallClassID"));
                    book.setPublisher(object.optString("publisher"));
                    book.setProductName(object.optString("productName"));
                    book.setPicPath(object.optString("picPath"));
                    book.setAuthor(object.optString("author"));
                    book.setIntroAuthor(object.optString("introAuthor"));
                    book.setPress(object.optString("publisher"));
                    book.setPublishDate(object.optString("publishDate"));
                    book.setPage(object.optString("page"));
                    book.setContent(object.optString("content"));
                    book.setInitPrice(object.optString("initPrice"));
                    book.setPrice(object.optString("price"));
                    book.setRecommend(object.optString("recommend"));
                    /**
                     * 默认false：0
                     * true ：1
                     */
                    if (object.optBoolean("canUseCard")) book.setCanUseCard(1); else book.setCanUseCard(0);
                    // JSON booleans are stored as 1 or 0; a missing or non-boolean value gives 0.
                    if (object.optBoolean("oos")) book.setOos(1); else book.setOos(0);
                    // Only an integer 1 maps to 1, e.g. "flag": 2 or a missing flag both give 0.
                    if (1 == object.optInt("flag")) book.setFlag(1); else book.setFlag(0);

                    book.setIsbn(object.optString("isbn"));
                    cardBookList.add(book);
                }
            } else {
                // msg is read only for codes other than "1"; getString throws if it is missing,
                // and msg then stays null.
                msg = requestObject.getString("msg");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        resultMaps.put("code", code);
        resultMaps.put("msg", msg);
        resultMaps.put("bookListInfo", cardBookList);
        return resultMaps;
    }

    /**
     * Opens ValidateResultActivity with "code" and "msg" extras; this activity is not finished and
     * stays beneath it.
     */
    private void showResult(String code, String errorMsg) {
        Intent intent = new Intent(this, ValidateResultActivity.class);
        intent.putExtra("code", code);
        intent.putExtra("msg", errorMsg);
        this.startActivity(intent);
    }

    /**
     * 显示校验进度对话框
     */
    private void showProgress() {
        // Created once on first use and reused for later validations.
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
        }
        this.progressDialog.setMessage("正在校验中...");
        this.progressDialog.show();
    }

    private void hideProgress() {
        // Does nothing if showProgress has never run.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * 加载图书，完成后回调本类
     */
    private void openOrderDialog() {
        if (NetworkUtil.isNetworkAvailable(this.activityContext)) { //网络可用
            // The "OrderActivity" string and this activity's handler are passed to the loader as
            // given; results arrive through the listener set next.
            BookLoader bookLoader = new BookLoader(this.activityContext, "OrderActivity", this.handler);
            bookLoader.setLoadListener(this);
            bookLoader.load();
        } else {
            ToastUtil.show(this.activityContext, R.drawable.tips_warning, R.string.please_online_fault);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on this handler, so nothing
        // queued on it runs after the activity is destroyed.
        this.handler.removeCallbacksAndMessages(null);
    }

    /**
     * Both lists are ignored; the picker's product ID wins if non-empty, otherwise the passed-in
     * book's ID is used, and if neither exists nothing is downloaded.
     */
    @Override public void onLoadSuccess(List<Book> selectBooks, List<Book> deleteBook) {
        if (UrlUtil.isNotEmpty(this.productId)) {
            this.downloadEbooks(this.productId);
        } else if (this.selectedBook != null) {
            downloadEbooks(this.selectedBook.getProductID());
        }
    }

    @Override public void onLoadFailed(String error) {
        ToastUtil.show(this.activityContext, R.drawable.tips_error, R.string.user_no_shopingbook);
    }

    //下载电子书
    private void downloadEbooks(String ebookIds) {
        // Both callers pass a single product ID, which is sent as "ebookIDs".
        Logger.info("BookCardValidateActivity", "下载图书卡id:" + ebookIds);
        if (NetworkUtil.isNetworkAvailable(this.activityContext)) { //网络可用
            String userId = PageExtra.getUid();
            String time = TimeUtil.formatTime(new Date());
            // Signed over uid, IDs, time and ApiUtil.getPersonKey(), and built on a plain HashMap
            // rather than ParamsBuilder.
            String pkey = userId + ebookIds + time + ApiUtil.getPersonKey();
            pkey = Md5.digest(pkey);

            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("pkey", pkey);
            paramMap.put("time", time);
            paramMap.put("uid", userId);
            paramMap.put("ebookIDs", ebookIds);

            String url = UrlUtil.buildUrl(ApiUtil.getBaseUrl() + AppConstants.EBOOK_LIST, paramMap);
            // BookListRequest hands its parsed List<BookItem> to bookListListener, or any failure
            // to bookListErrorListener.
            BaseApplication.getInstance().getRequestQueue().add(new BookListRequest(url, this.bookListListener, this.bookListErrorListener));
        } else {
            ToastUtil.show(this.activityContext, R.drawable.tips_warning, R.string.please_online_fault);
        }
    }

    /**
     * 请求书籍信息回调接口
     */
    Response.Listener<List<BookItem>> bookListListener = new Response.Listener<List<BookItem>>() {
        // The cast requires the delivered list to be an ArrayList. A non-empty list starts
        // BookDownloadTask on a new thread with the handler and current uid, then opens the result
        // screen with resultCode; a null or empty list only shows a download-failure toast.
        @SuppressWarnings("unchecked") @Override public void onResponse(List<BookItem> list) {
            BookCardValidateActivity.this.hideProgress();
            ArrayList<BookItem> bookList = (ArrayList<BookItem>) list;
            if (bookList != null && bookList.size() > 0) {
                new Thread(new BookDownloadTask(BookCardValidateActivity.this.activityContext, BookCardValidateActivity.this.handler, bookList, PageExtra.getUid())).start();

                Intent intent = new Intent(BookCardValidateActivity.this.context, ValidateResultActivity.class);
                intent.putExtra("code", BookCardValidateActivity.this.resultCode);
                BookCardValidateActivity.this.startActivity(intent);
            } else {
                ToastUtil.show(BookCardValidateActivity.this.activityContext, R.drawable.tips_warning, R.string.book_download_fault);
            }

        }
    };
    /**
     * 请求异常回调接口
     */
    Response.ErrorListener bookListErrorListener = new Response.ErrorListener() {
        @Override public void onErrorResponse(VolleyError error) {
            // A failed book-list request only shows a download-failure toast; no result screen is
            // opened.
            ToastUtil.show(BookCardValidateActivity.this.activityContext, R.drawable.tips_error, R.string.book_download_fault);
        }
    };

}
