/*
 * Shows one shop book's detail page and lets the user try-read, read, buy or share it. The page
 * starts from a Book passed in the Intent and sends a signed detail request. The response callback
 * fills in the shared book, comments and similar-book fields, then binds the views and looks for a
 * local epub. If an epub is found, its parts, units and sections are flattened into parallel group
 * and child lists for the catalog screen; if not, a directory request is sent and the lookup runs
 * again when it succeeds. The button labels hold the state: onClick compares their text to pick
 * the action, and onResume resets them from the database.
 */
package com.obdera.chinaacc.ebook.pad.bookshop.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.config.AppConstants;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.ui.ModelApplication;
import com.obdera.chinaacc.ebook.pad.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.ebook.pad.app.util.ApiUtil;
import com.obdera.chinaacc.ebook.pad.app.util.BitmapUtil;
import com.obdera.chinaacc.ebook.pad.app.util.DateUtil;
import com.obdera.chinaacc.ebook.pad.app.util.EventLogger;
import com.obdera.chinaacc.ebook.pad.app.util.ToastUtil;
import com.obdera.chinaacc.ebook.pad.bookshelf.dao.BookDao;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.Book;
import com.obdera.chinaacc.ebook.pad.bookshelf.task.AddToShelfTask;
import com.obdera.chinaacc.ebook.pad.bookshop.dao.ShoppingCartDao;
import com.obdera.chinaacc.ebook.pad.bookshop.entity.Comment;
import com.obdera.chinaacc.ebook.pad.bookshop.request.BookDetailRequest;
import com.obdera.chinaacc.ebook.pad.bookshop.request.BookDirectoryRequest;
import com.obdera.chinaacc.ebook.pad.bookshop.util.ShoppingCartUtil;
import com.obdera.chinaacc.ebook.pad.read.bean.CatalogItem;
import com.obdera.chinaacc.ebook.pad.read.bean.CatalogPart;
import com.obdera.chinaacc.ebook.pad.read.bean.CatalogSection;
import com.obdera.chinaacc.ebook.pad.read.bean.CatalogUnit;
import com.obdera.chinaacc.ebook.pad.read.bean.EpubBook;
import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.pad.widget.circle.CircleImageView;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.MD5;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.VersionUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 图书详情
 */
@SuppressWarnings({"deprecation", "unchecked"})
public class BookDetailsActivity extends AppBaseActivity {
    // Self reference used as the Context throughout; it is assigned in initData, so any code that
    // runs before that sees null.
    private BookDetailsActivity activity;
    private TextView headTitle;
    private ImageView headLeft;
    private Button tryReadButton;
    private Button buyButton;
    private ImageView bookIcon;
    private TextView priceView;
    private TextView bookNameView;
    private TextView shareView;
    private String bookPicUrl;
    private String bookId;
    private String bookName;

    private RelativeLayout descLayout;
    private RelativeLayout catalogLayout;
    // The epub found on disk by findEbookFile, or null when none was found.
    private File ebookFile;
    private BookDao bookDao;
    // Parsed epub used only to build the catalog lists; parseCatalog reads its parts and
    // readPosition.
    private EpubBook readBook;
    // Catalog rows for levels 1 and 2, kept in step with catalogChildren: each group has exactly
    // one child list at the same index. Both stay null until parseCatalog runs.
    private List<CatalogItem> catalogGroups;
    private List<List<CatalogItem>> catalogChildren;
    // Whether the logged-in user owns this book, read from BookDao; onResume reloads it on every
    // return to the page.
    private boolean isBought;
    // Full book returned by the detail request; null until detailListener receives a response, so
    // every click path checks it.
    private Book book;
    // Lightweight book from the calling screen, used only for its id, name, picture URL and class
    // id before the detail arrives.
    private Book intentBook;
    // Overlay layer made for the most recent add-to-cart animation; the animation end listener
    // empties it.
    private ViewGroup animContainer;
    // Set to true only in bindBookInfo when the server's canRead is "1". It gates both reading
    // modes and catalog loading.
    private boolean canReadFree = false;

    @Override
    protected void initContentView() {
        setContentView(R.layout.shopping_book_details);
    }

    @Override
    protected void initData() {
        activity = this;
        // BookDao kept for the read-list update; isBought checks create their own BookDao
        // instances.
        bookDao = new BookDao(activity);
        //获得上个页面传过来的intent数据
        intentBook = (Book) getIntent().getSerializableExtra("book");
        // Without a book extra there is nothing to request, so the page closes at once with the
        // slide-out transition.
        if (intentBook != null) {
            bookId = intentBook.getBookId();
            bookName = intentBook.getBookName();
            bookPicUrl = intentBook.getPicUrl();
            classId = intentBook.getClassId();

            // Logged-out users are always treated as not having bought the book, and the database
            // is not queried for them.
            if (PageExtra.isLogin()) {
                isBought = new BookDao(this).isBought(PageExtra.getUid(), bookId);
            } else {
                isBought = false;
            }
        } else {
            finish();
            activity.overridePendingTransition(R.anim.activity_anim, R.anim.activity_setting_in);
        }

        // 图片加载配置
        displayOptions = new com.b.a.b.c_2.a_2()
                .a(R.drawable.img_book)
                .c(R.drawable.img_book)
                .a(Bitmap.Config.RGB_565)
                .b()
                .c()
                .d();
        // The options chain above passes img_book and RGB_565 to the builder, and is shared by the
        // cover and similar-book pictures. imageListener is the callback passed with every picture
        // call on this page.
        imageListener = new FadeInImageListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses activity, so initData must already have run inside super.onCreate. These labels are
        // compared later against button text to decide what a tap does.
        resources = activity.getResources();
        tryReadText = resources
                .getString(R.string.book_detail_tryread);
        readText = resources.getString(R.string.shopping_item_read);
        buyText = resources.getString(R.string.shopping_item_buy);
        inCartText = resources.getString(R.string.shopping_item_in_cart1);
        hasBoughtText = resources.getString(R.string.shopping_item_has_buy);

        outToLeftAnim = AnimationUtils.loadAnimation(this,
                R.anim.out_to_left);
        inFromRightAnim = AnimationUtils.loadAnimation(this,
                R.anim.in_from_right);
        inFromLeftAnim = AnimationUtils.loadAnimation(this,
                R.anim.in_from_left);
        outToRightAnim = AnimationUtils.loadAnimation(this,
                R.anim.out_to_right);

        // Slides the page in from the right. The back button uses the reverse pair when it
        // finishes.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @SuppressLint({"ResourceAsColor", "SetJavaScriptEnabled"})
    @Override
    protected void initViews() {
        headTitle = (TextView) findViewById(R.id.head_title);
        headLeft = (ImageView) findViewById(R.id.head_left);
        // Fixed title text. The cart layout's click listener is registered here, separately from
        // initListeners.
        headTitle.setText("图书详情");

        tryReadButton = (Button) findViewById(R.id.bt_tryRead);
        buyButton = (Button) findViewById(R.id.bt_putShoppingCar);

        bookIcon = (ImageView) findViewById(R.id.iv_bookIcn);
        priceView = (TextView) findViewById(R.id.tv_price);
        shareView = (TextView) findViewById(R.id.tv_share);
        bookNameView = (TextView) findViewById(R.id.tv_bookName);

        descView = (TextView) findViewById(R.id.book_detail_desc);
        descLayout = ((RelativeLayout) findViewById(R.id.desc_layout));
        catalogLayout = ((RelativeLayout) findViewById(R.id.catalog_layout));

        // 用户1评论
        comment0Layout = (RelativeLayout) findViewById(R.id.comment0_rl);
        user0Icon = (CircleImageView) findViewById(R.id.user_icon_0);
        user0Name = (TextView) findViewById(R.id.user0_name);
        user0Comment = (TextView) findViewById(R.id.user0_comment);
        // 用户2评论
        comment1Layout = (RelativeLayout) findViewById(R.id.comment1_rl);
        user1Icon = (CircleImageView) findViewById(R.id.user_icon_1);
        user1Name = (TextView) findViewById(R.id.user1_name);
        user1Comment = (TextView) findViewById(R.id.user1_comment);

        commentLayout = (LinearLayout) findViewById(R.id.comment_ll);

        // 同类书籍
        alikeLayout = (LinearLayout) findViewById(R.id.alike_ll);
        // 同类书籍0
        alike0Layout = (LinearLayout) findViewById(R.id.alike0_ll);
        alikeBook0Pic = (ImageView) findViewById(R.id.alike_book0_pic);
        alikeBook0Name = (TextView) findViewById(R.id.alike_book0_name);
        alikeBook0Price = (TextView) findViewById(R.id.alike_book0_price);
        alikeBook0CommentCount = (TextView) findViewById(R.id.alike_book0_comment_count);
        // 同类书籍1
        alike1Layout = (LinearLayout) findViewById(R.id.alike1_ll);
        alikeBook1Pic = (ImageView) findViewById(R.id.alike_book1_pic);
        alikeBook1Name = (TextView) findViewById(R.id.alike_book1_name);
        alikeBook1Price = (TextView) findViewById(R.id.alike_book1_price);
        alikeBook1CommentCount = (TextView) findViewById(R.id.alike_book1_comment_count);
        // 购物车
        cartLayout = (FrameLayout) findViewById(R.id.shopping_cart_rl);
        cartBookCount = (TextView) findViewById(R.id.shopping_cart_book_count);
        cartLayout.setOnClickListener(this);
        // 用来做购物车图标行为的ImageView
        cartIcon = (ImageView) findViewById(R.id.shopping_cart_iv);
    }

    @Override
    protected void initListeners() {
        catalogLayout.setOnClickListener(this);
        shareView.setOnClickListener(this);
        headLeft.setOnClickListener(this);
        tryReadButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        descLayout.setOnClickListener(this);
        alike0Layout.setOnClickListener(this);
        alike1Layout.setOnClickListener(this);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the cart badge on every return, for example after the user comes back from the
        // cart screen opened by the buy button.
        ShoppingCartUtil.updateCartCount(this, cartBookCount, cartLayout);

        // Re-reads ownership each time so a purchase made elsewhere flips the buttons to the read
        // / already-bought state. On first start this runs before the detail response, using the
        // bookId from the Intent.
        isBought = new BookDao(context).isBought(PageExtra.getUid(), bookId);
        updateActionButtons(isBought);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id. For the two action buttons, the button's current text, set by
        // updateActionButtons or refreshBuyButton, picks the branch.
        switch (view.getId()) {
            case R.id.shopping_cart_rl: // 购物车
                EventLogger.onEvent(ModelApplication.getContext(), "SC_TSXQ_GWC");
                Intent intent = new Intent(activity, HasSelectedActivity.class);
                startActivity(intent);
                break;
            case R.id.head_left: // 返回按钮
                EventLogger.onEvent(ModelApplication.getContext(), "SC_TSXQ_FH");
                activity.finish();
                activity.overridePendingTransition(
                        R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.alike0_ll: // 同类书籍0
                // The similar-book rows can exist with fewer loaded books, so the index is checked
                // against the list size before use. For example, tapping row 1 with one book
                // returns without action.
                if (alikeBooks == null || alikeBooks.size() < 1) {
                    return;
                }

                EventLogger.onEvent(ModelApplication.getContext(), "SC_TSXQ_TJSJ");
                Intent intent0 = new Intent(activity, BookDetailsActivity.class);
                intent0.putExtra("book", alikeBooks.get(0));
                startActivity(intent0);
                // Opens a new instance of this page for the chosen book and closes the current
                // one, so the back stack does not grow with each recommendation.
                this.finish();
                break;
            case R.id.alike1_ll: // 同类书籍1
                if (alikeBooks == null || alikeBooks.size() < 2) {
                    return;
                }

                EventLogger.onEvent(ModelApplication.getContext(), "SC_TSXQ_TJSJ");
                Intent intent1 = new Intent(activity, BookDetailsActivity.class);
                intent1.putExtra("book", alikeBooks.get(1));
                startActivity(intent1);
                this.finish();
                break;
            case R.id.bt_tryRead: // 试读或阅读按钮
                // Status "1" blocks reading before the label check and shows book_oos_tip.
                // Comparing String.valueOf keeps the check independent of the getter's type.
                if (book != null && "1".equals(String.valueOf(book.getStatus()))) {
                    ToastUtil.showToast(activity, R.drawable.tips_smile, R.string.book_oos_tip);
                    break;
                }

                // The label chooses the mode: readText (owned) calls openReader(1), and
                // tryReadText calls openReader(0). Any other text does nothing.
                if (readText.equals(tryReadButton.getText())) {
                    openReader(1);
                } else if (tryReadText.equals(tryReadButton.getText())) {
                    EventLogger.onEvent(ModelApplication.getContext(), "SC_TSXQ_SD");
                    openReader(0);
                }
                break;
            case R.id.bt_putShoppingCar: // 放入购物车按钮
                // When the button reads already-bought, only a toast is shown: the out-of-stock
                // tip for status "1", otherwise the already-ordered tip.
                if (hasBoughtText.equals(buyButton.getText())) {
                    if (book != null && "1".equals(String.valueOf(book.getStatus()))) {
                        ToastUtil.showToast(activity, R.drawable.tips_smile, R.string.book_oos_tip);
                    } else {
                        ToastUtil.showToast(activity, R.drawable.tips_smile, R.string.bookdetails_book_isorder);
                    }
                } else if (buyText.equals(buyButton.getText()) && book != null) {
                    EventLogger.onEvent(ModelApplication.getContext(), "SC_TSXQ_JR");
                    // The buy branch needs book non-null for the prices. Adding to the cart comes
                    // first so refreshBuyButton sees the book in the cart and disables the button,
                    // which blocks a second add.
                    ShoppingCartUtil.addToCart(activity, bookId, bookName, book.getPrice(), book.getMarketPrice(), bookPicUrl);
                    refreshBuyButton();
                    int[] imageLoc = new int[2];
                    // The cover's window position is the animation's start point. The drawing
                    // cache supplies a copy of the cover to fly toward the cart icon.
                    bookIcon.getLocationInWindow(imageLoc);
                    bookIcon.setDrawingCacheEnabled(true);
                    Drawable drawable = BitmapUtil.toDrawable(activity, bookIcon.getDrawingCache());
                    playAddToCartAnimation(drawable, imageLoc);
                    // 设置悬浮购物车的新书数
                    ShoppingCartUtil.updateCartCount(activity, cartBookCount, cartLayout);

                    // Opens the cart screen straight after the add, while the animation is still
                    // playing on this page's window.
                    Intent intent2 = new Intent(activity,
                            HasSelectedActivity.class);
                    startActivity(intent2);
                } else if (inCartText.equals(buyButton.getText())) {
                    ToastUtil.showToast(activity, R.drawable.tips_smile, R.string.bookdetails_book_hasselect);
                }
                break;
            case R.id.tv_share: // 分享按钮
                // Share does nothing until the detail has loaded, because the name comes from the
                // server book.
                if (book != null) {
                    EventLogger.onEvent(ModelApplication.getContext(), "SC_TSXQ_FX");
                    Intent tent = new Intent(this, DetailShareActivity.class);
                    tent.putExtra("cruBookName", book.getBookName());
                    startActivity(tent);
                }
                break;
            case R.id.desc_layout: // 图书介绍
                openDescription();
                break;
            case R.id.catalog_layout: // 图书目录
                // The catalog lists are passed as Serializable. They are null if no epub has been
                // parsed yet, and the bundle carries them as they are.
                if (book == null) {
                    break;
                }
                EventLogger.onEvent(ModelApplication.getContext(), "SC_TSXQ_ML");
                Intent intent2 = new Intent(this, DetailCatalogActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("group", (Serializable) this.catalogGroups);
                bundle.putSerializable("child", (Serializable) this.catalogChildren);
                bundle.putBoolean("isBuy", this.isBought);
                bundle.putString("bookId", book.getBookId());
                bundle.putSerializable("newBook", book);
                intent2.putExtra("data", bundle);
                startActivity(intent2);
                break;
        }
        // The parent's onClick runs after every branch except the two size checks, which return
        // early.
        super.onClick(view);
    }

    @Override
    protected void loadData() {
        requestBookDetail();
    }

    /**
     * 请求图书详细数据
     */
    public void requestBookDetail() {
        // Without a network the page shows a warning and closes, since nothing on it can be
        // filled.
        if (NetUtil.isNetworkAvailable(activity)) {
            String time = DateUtil.formatDate(new Date());
            StringBuilder str = new StringBuilder();
            {
                // The signature input is the literal "1", then uid, classId, bookId, time and the
                // personal key, in that order. For example, uid "42", class "7" and book "100"
                // give "1427100" followed by the time and key; the server must rebuild the same
                // string.
                str.append("1").append(PageExtra.getUid()).append(classId).append(intentBook.getBookId()).append(time).append(ApiUtil.getPersonalKey());
            }
            // pkey is the MD5 of that string and is sent together with the same time value, so
            // both must come from this one call.
            String pkey = MD5.getMD5(str.toString());

            Map<String, String> param = new HashMap<String, String>();
            // 具体参数
            param.put("pkey", pkey);
            param.put("time", time);
            param.put("uid", PageExtra.getUid());
            param.put("classID", classId);
            param.put("bookID", bookId);
            param.put("phoneType", "1");
            param.put("version", VersionUtil.getVersionName(activity));
            param.put("platformSource", "1");
            // Builds the GET URL from the API domain, the detail path and the parameter map, and
            // logs it before queuing.
            String url = StringUtil.buildUrl(ApiUtil.getApiDomain() + AppConstants.BOOK_DETAIL_URL, param);
            Logger.log("BookDetailRequest", url);
            // Errors are passed to an empty listener, so a failed request leaves the page showing
            // only the Intent data.
            BookDetailRequest book = new BookDetailRequest(url, detailListener, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError arg0) {
                }
            });
            BaseApplication.getInstance().getRequestQueue().add(book);
        } else {
            ToastUtil.showToast(activity, R.drawable.tips_warning, R.string.please_online_fault);
            finish();
        }
    }

    /**
     * 图书详情返回监听
     */
    Response.Listener<HashMap<String, Object>> detailListener = new Response.Listener<HashMap<String, Object>>() {
        // Runs once the detail request completes. A null map is ignored.
        public void onResponse(HashMap<String, Object> object) {
            if (object != null) {
                book = (Book) object.get("book");
                // A response without a book closes the page and shows the server's msg text as a
                // toast.
                if (book == null) {
                    finish();
                    String msg = (String) object.get("msg");
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                } else {
                    // The similar books and comments must be stored before bindBookInfo, which
                    // reads both fields. prepareEbook comes after binding because it depends on
                    // canReadFree, which binding sets.
                    alikeBooks = (ArrayList<Book>) object
                            .get("alikebooks");
                    comments = (ArrayList<Comment>) object.get("comments");

                    bindBookInfo();
                    prepareEbook();
                }
            }
        }
    };
    // Passed with every picture call on this page; one FadeInImageListener instance is created in
    // initData.
    private com.b.a.b.a.c_2 imageListener;
    private com.b.a.b.c_2 displayOptions;
    // Button labels loaded once in onCreate. Equality with these strings is how onClick tells the
    // button states apart.
    private String tryReadText;
    private String classId;
    private TextView descView;
    TextView user0Name;
    TextView user0Comment;
    CircleImageView user0Icon;
    CircleImageView user1Icon;
    TextView user1Name;
    TextView user1Comment;
    LinearLayout commentLayout;
    RelativeLayout comment0Layout;
    RelativeLayout comment1Layout;
    LinearLayout alikeLayout;
    LinearLayout alike0Layout;
    ImageView alikeBook0Pic;
    TextView alikeBook0Name;
    TextView alikeBook0Price;
    TextView alikeBook0CommentCount;
    LinearLayout alike1Layout;
    ImageView alikeBook1Pic;
    TextView alikeBook1Name;
    TextView alikeBook1Price;
    TextView alikeBook1CommentCount;
    // Similar books from the last detail response. Only indexes 0 and 1 are ever shown or opened.
    ArrayList<Book> alikeBooks = null;
    ArrayList<Comment> comments = null;
    ImageView cartIcon;
    TextView cartBookCount;
    FrameLayout cartLayout;
    private Resources resources;
    private String readText;
    private String buyText;
    private String inCartText;
    private String hasBoughtText;
    Animation outToLeftAnim;
    Animation inFromRightAnim;
    Animation inFromLeftAnim;
    Animation outToRightAnim;
    // Duration in milliseconds shared by the scale and translate parts of the add-to-cart
    // animation.
    private int animDuration = 800;

    // mode 0 is a try-read and any other value a full read. Both need canReadFree and show
    // different tips when it is false; after that the book is added to the shelf and the reader
    // opens.
    private void openReader(int mode) {// 读书

        if (mode == 0) { // 试读
            if (!canReadFree) {
                ToastUtil.showToast(activity, R.drawable.tips_smile,
                        R.string.shopping_booklist_taocan_yuedu);
                return;
            }
        } else {// 完全读
            if (!canReadFree) {
                ToastUtil.showToast(activity, R.drawable.tips_smile,
                        R.string.shopping_booklist_taocan_shidu);
                return;
            }
        }

        // The shelf is updated before the reader starts, so the book appears there even if the
        // reader is left at once.
        addToReadList();

        // The reader receives only the id, ownership flag and name; it finds the content from
        // those.
        Intent intent = new Intent(activity, ReadActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("isBuy", isBought);
        intent.putExtra("bookName", bookName);
        startActivity(intent);
    }

    // Copies the book onto the local shelf with its current ownership flag. It does nothing until
    // the detail has loaded.
    private void addToReadList() {
        if (book != null) {
            List<Book> list = new ArrayList<Book>();
            // The bought flag is stored as 1 or 0 on the shared book object itself, so later uses
            // of book see it too.
            book.setBought(isBought ? 1 : 0);
            list.add(book);

            // 强制刷新书架
            PageExtra.setNeedRefresh(true);
            // The shelf-refresh flag is set first so the shelf reloads. The database insert runs
            // on a background thread, while updateNewFlag runs here on the calling thread.
            new Thread(new AddToShelfTask(activity, null, list,
                    PageExtra.getUid(), "BookDetailsActivity", false)).start();

            // 更新新书标志
            bookDao.updateNewFlag(book.getBookId());
        }
    }

    // Opens the full description screen. The desc extra is added only when the detail has loaded.
    public void openDescription() {// 书籍介绍
        EventLogger.onEvent(ModelApplication.getContext(), "SC_TSXQ_JJ");
        Intent intent = new Intent(this, DetailDescActivity.class);
        if (book != null) {
            intent.putExtra("desc", book.getDescription() + "");
        }
        startActivity(intent);
    }

    /**
     * 刷新购买按钮状态
     */
    private void refreshBuyButton() {
        // Cart membership is read from the local ShoppingCartDao. A book in the cart gets the
        // in-cart label, the bought-style background and a disabled button.
        ShoppingCartDao sdao = new ShoppingCartDao(activity);
        if (sdao.isInCart(bookId)) {
            buyButton.setText(inCartText);
            buyButton.setBackgroundResource(R.drawable.xiangqing_buttn_ygm);
            buyButton.setEnabled(false);
        } else {
            buyButton.setText(buyText);
            buyButton.setBackgroundResource(R.drawable.xiangqing_buttn_ljgm);
            buyButton.setEnabled(true);
        }

    }

    /**
     * 绑定数据
     */
    public void bindBookInfo() {
        // Both a non-empty check and equality with "1" are needed to set canReadFree. Any other
        // value leaves it at its earlier value, false on a fresh page.
        if (!StringUtil.isEmpty(book.getCanRead())) {
            if ("1".equals(book.getCanRead())) {
                canReadFree = true;
            }
        }

        bookNameView.setText(bookName);
        String oPrice = book.getOriginalPrice();
        String dPrice = book.getStatus();

        Resources res = activity.getResources();
        priceView.setText("\u00A5 " + book.getPrice());// 价钱
        // 设置图片
        com.b.a.b.d_2.a().a(book.getPicUrl(), bookIcon, displayOptions, imageListener);

        // Bought state comes from the database, not the response. The labels set here decide what
        // the buttons do in onClick.
        updateActionButtons(isBought);

        // 用户评论
        bindComments();
        // 同类书推荐
        bindAlikeBooks();

        // Html.fromHtml strips markup. Trimming and removing tabs and newlines keeps the preview
        // on continuous lines.
        String desc = Html.fromHtml(book.getDescription()).toString().trim().replace("\t", "").replace("\n", "");
        // Previews longer than 100 characters are cut. For example, a 150-character text shows its
        // first 100 characters plus "...", and one of 80 shows in full.
        descView.setText(desc.length() > 100 ? desc.substring(0, 100) + "..." : desc);
    }

    // Fills the two comment rows with a separate option set whose placeholder is photo_notlogin.
    // Only counts of exactly one or two fill any rows.
    private void bindComments() {
        if (comments != null) {
            com.b.a.b.c_2 displayOptions2 = new com.b.a.b.c_2.a_2()
                    .a(R.drawable.photo_notlogin)
                    .c(R.drawable.photo_notlogin)
                    .a(Bitmap.Config.RGB_565)
                    .b()
                    .c()
                    .d();
            // A null list leaves the comment section as the layout defines it.
            int count = comments.size();
            if (count > 0) {
                commentLayout.setVisibility(View.VISIBLE);

                // With one comment the name is used after trim without further checks.
                if (count == 1) { // 显示1条评论
                    comment0Layout.setVisibility(View.VISIBLE);
                    com.b.a.b.d_2.a().a(comments.get(0).getUserIcon(), user0Icon, displayOptions2,
                            imageListener);
                    user0Name.setText(comments.get(0).getUserName().trim()
                            + " 发表了评论");
                    user0Comment.setText(comments.get(0).getContent());
                }

                // With two comments each name is shown only when it is non-empty and not the
                // literal text "null". Otherwise the row keeps its layout default.
                if (count == 2) { // 显示2条评论
                    comment0Layout.setVisibility(View.VISIBLE);
                    com.b.a.b.d_2.a().a(comments.get(0).getUserIcon(), user0Icon, displayOptions2,
                            imageListener);
                    String user0 = comments.get(0).getUserName().trim();
                    if (StringUtil.isNotEmpty(user0) && !"null".equals(user0)) {
                        user0Name.setText(comments.get(0).getUserName().trim()
                                + " 发表了评论");
                    }
                    user0Comment.setText(comments.get(0).getContent());

                    comment1Layout.setVisibility(View.VISIBLE);
                    com.b.a.b.d_2.a().a(comments.get(1).getUserIcon(), user1Icon, displayOptions2,
                            imageListener);
                    String user1 = comments.get(1).getUserName().trim();
                    if (StringUtil.isNotEmpty(user1) && !"null".equals(user1)) {
                        user1Name.setText(comments.get(1).getUserName().trim()
                                + " 发表了评论");
                    }
                    user1Comment.setText(comments.get(1).getContent());
                }
            }
        }
    }

    // Shows up to two similar books with their picture, name, price and struck-through market
    // price. A count of zero hides the whole section.
    private void bindAlikeBooks() {
        if (alikeBooks != null) {
            int count = alikeBooks.size();
            // With exactly one book only row 0 is made visible; row 1 keeps its layout visibility.
            if (count == 1) { // 1本同类书籍
                alikeLayout.setVisibility(View.VISIBLE);
                alike0Layout.setVisibility(View.VISIBLE);
                com.b.a.b.d_2.a().a(alikeBooks.get(0).getPicUrl(), alikeBook0Pic, displayOptions,
                        imageListener);
                alikeBook0Name.setText(alikeBooks.get(0).getBookName());
                alikeBook0Price.setText("\u00A5 " + alikeBooks.get(0).getPrice());
                alikeBook0CommentCount.setText("\u00A5 " + alikeBooks.get(0).getMarketPrice());
                // The strike-through flag is combined with anti-aliasing because setFlags replaces
                // every paint flag the text view had.
                alikeBook0CommentCount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                // Prices are compared as strings, so "30" and "30.00" count as different and both
                // are shown.
                if (alikeBooks.get(0).getPrice().equals(alikeBooks.get(0).getMarketPrice())) {// 价格相等
                    alikeBook0CommentCount.setVisibility(View.GONE);
                }
            } else if (count >= 2) {
                // With two or more books, rows 0 and 1 are filled from the first two entries and
                // any further books are ignored.
                alikeLayout.setVisibility(View.VISIBLE);
                alike0Layout.setVisibility(View.VISIBLE);
                alike1Layout.setVisibility(View.VISIBLE);
                com.b.a.b.d_2.a().a(alikeBooks.get(0).getPicUrl(), alikeBook0Pic, displayOptions,
                        imageListener);
                alikeBook0Name.setText(alikeBooks.get(0).getBookName());
                alikeBook0Price.setText("\u00A5 " + alikeBooks.get(0).getPrice());
                alikeBook0CommentCount.setText("\u00A5 " + alikeBooks.get(0).getMarketPrice());
                alikeBook0CommentCount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
                        | Paint.ANTI_ALIAS_FLAG);
                if (alikeBooks.get(0).getPrice().equals(alikeBooks.get(0).getMarketPrice())) {// 价格相等
                    alikeBook0CommentCount.setVisibility(View.GONE);
                }

                com.b.a.b.d_2.a().a(alikeBooks.get(1).getPicUrl(), alikeBook1Pic, displayOptions,
                        imageListener);
                alikeBook1Price.setText("\u00A5 " + alikeBooks.get(1).getPrice());
                alikeBook1Name.setText(alikeBooks.get(1).getBookName());
                alikeBook1CommentCount.setText("\u00A5 " + alikeBooks.get(1).getMarketPrice());
                alikeBook1CommentCount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                if (alikeBooks.get(1).getPrice().equals(alikeBooks.get(1).getMarketPrice())) {// 价格相等
                    alikeBook1CommentCount.setVisibility(View.GONE);
                }
            } else if (count == 0) {// 0本同类书籍
                // An empty list hides the section, and onClick's size checks then block taps on
                // the rows.
                alikeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置按钮
     *
     * @param isBought 是否购买过
     */
    private void updateActionButtons(boolean isBought) {
        // An owned book shows the read label with white text and a disabled already-bought button.
        // Otherwise the try label is shown and the buy button follows cart state.
        if (isBought) {
            tryReadButton.setText(readText);
            tryReadButton.setBackgroundResource(R.drawable.xiangqing_buttn_ljgm);
            tryReadButton.setTextColor(getResources().getColor(R.color.white));

            buyButton.setText(hasBoughtText);
            buyButton.setBackgroundResource(R.drawable.xiangqing_buttn_ygm);
            buyButton.setEnabled(false);
        } else {
            tryReadButton.setText(tryReadText);

            // Only the unbought path looks at the cart, because a bought book cannot be added
            // again.
            refreshBuyButton();
        }
    }

    // Parses the local epub when one exists under epubPath. Otherwise it asks the server, whose
    // success callback runs prepareEbook and so repeats this search.
    private void loadCatalog(String epubPath) {
        ebookFile = findEbookFile(epubPath);
        if (ebookFile != null && ebookFile.exists()) {
            // EpubBook is obtained through getInstance and parsed again here with this page's path
            // and bookId before the catalog is built.
            readBook = EpubBook.getInstance();
            readBook.parse(ebookFile.getAbsolutePath(), bookId);
            parseCatalog();
        } else {
            // A directory with no matching epub, or a path that does not exist, takes this branch.
            getBookDirs();
        }
    }

    // 开始准备下载数据的条件
    private void prepareEbook() {
        // Runs after each detail response and after each successful directory request. It stops
        // with a tip when free reading is off, and stops silently for status "1".
        if (!canReadFree) {
            ToastUtil.showToast(activity, R.drawable.tips_error, R.string.shopping_booklist_taocan_mulu);

            return;
        } else
        //书籍下架
        if ("1".equals(String.valueOf(book.getStatus()))) {
            // Status "1" skips the catalog entirely, so catalogGroups stays null.
            return;
        } else {
            // The epub folder is the external storage root, then the buy or try folder from
            // ApiUtil, then the bookId. For example, book "100" ends in the separator followed by
            // 100.
            String pathSdcard = Environment.getExternalStorageDirectory().toString() + File.separator;
            String ebookPath = File.separator + bookId;
            // Only a logged-in owner reads from the bought folder; everyone else uses the try-read
            // folder.
            if (PageExtra.isLogin() && isBought) {
                // epub存放路径
                String epubPath = pathSdcard + ApiUtil.getBuyBookPath() + ebookPath;
                loadCatalog(epubPath);
            } else {
                // epub存放路径
                String epubPath = pathSdcard + ApiUtil.getTryBookPath() + ebookPath;
                loadCatalog(epubPath);
            }
        }
    }

    /**
     * 请求图书目录
     */
    private void getBookDirs() {
        // Sends the directory request for this book, signed like the detail request but with a
        // shorter input.
        String time = DateUtil.formatDate(new Date());
        StringBuffer str = new StringBuffer();
        {
            // The signature input is bookId, time and the personal key. For example, book "100"
            // gives "100" followed by the time and key, and its MD5 becomes pkey.
            str.append(bookId).append(time).append(ApiUtil.getPersonalKey());
        }

        String pkey = MD5.getMD5(str.toString());

        Map<String, String> param = new HashMap<String, String>();
        // 具体参数
        param.put("pkey", pkey);
        param.put("time", time);
        param.put("ebookid", bookId);

        String url = StringUtil.buildUrl(ApiUtil.getApiDomain() + AppConstants.BOOK_DIRECTORY_URL, param);
        Logger.log("BookDetailsActivity", "directory url = " + url);
        // The request gets the book id, login state and ownership along with the URL; its listener
        // receives only a success flag.
        BookDirectoryRequest dirRequest = new BookDirectoryRequest(bookId,
                Boolean.valueOf(PageExtra.isLogin()), isBought, url,
                new Response.Listener<Boolean>() {
                    public void onResponse(Boolean isSuccess) {
                        // On success prepareEbook runs again, so canReadFree and status are
                        // checked again before the disk search is repeated.
                        if (isSuccess) {
                            prepareEbook();
                        } else {
                            if (null != book) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        BaseApplication.getInstance().getRequestQueue().add(dirRequest);
    }

    /**
     * 查找epub文件
     *
     * @param path epub文件目录
     */
    public File findEbookFile(String path) {
        // Depth-first search for the first file whose lower-cased name equals
        // ApiUtil.getEpubFileName(). listFiles returns null for a missing or unreadable path,
        // which yields null.
        File[] files = new File(path).listFiles();
        File file = null;
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // Subdirectories are searched before later siblings, and a hit at any depth stops
                // the loop at once.
                if (files[i].isDirectory()) {
                    file = findEbookFile(files[i].getAbsolutePath());
                    if (file != null) {
                        break;
                    }
                } else if (ApiUtil.getEpubFileName().equals(
                        files[i].getName().toLowerCase(Locale.getDefault()))) {
                    // Lower-casing the name means "BOOK.EPUB" matches when the expected name is
                    // lower case; the locale used is the device default.
                    file = new File(files[i].getAbsolutePath());
                    break;
                }
            }
        }
        // Null means nothing matched anywhere under the path.
        return file;
    }

    // Flattens readBook into catalogGroups and catalogChildren and marks units before the saved
    // reading position as read.
    private void parseCatalog() {
        int readPos = 0;
        try {
            // A missing, non-numeric or null position, or a null readBook, lands in the catch and
            // leaves readPos at 0, so nothing is marked read.
            readPos = Integer.parseInt(readBook.readPosition);
        } catch (Exception e) {

        }
        CatalogItem catalog = null;
        catalogGroups = new ArrayList<CatalogItem>();
        catalogChildren = new ArrayList<List<CatalogItem>>();
        List<CatalogItem> childItems = null;
        int i = 0, size = 0;
        int total = 0; // 已遍历的单元数
        // A null book or part list gives zero parts, so both lists stay empty instead of null.
        size = (readBook == null) ? 0 : (readBook.parts == null) ? 0 : readBook.parts.size();
        for (i = 0; i < size; i++) {
            CatalogPart cata = readBook.parts.get(i);
            // Named parts become level-1 groups with an empty child list. Unnamed parts add
            // nothing, but their units are still walked.
            if (StringUtil.isNotEmpty(cata.name)) {
                catalog = new CatalogItem();
                catalog.setLevel(1);
                catalog.setName(cata.name);
                catalog.setHref(cata.href);
                catalogGroups.add(catalog);
                catalogChildren.add(new ArrayList<CatalogItem>());
            }
            // 循环单元
            for (CatalogUnit unit : cata.units) {
                // Named units become level-2 groups; their named sections become level-3 children,
                // which carry the unit id and name for navigation.
                if (StringUtil.isNotEmpty(unit.name)) {
                    catalog = new CatalogItem();
                    catalog.setLevel(2);
                    catalog.setName(unit.name);
                    catalog.setHref(unit.href);
                    catalog.setChapterId(unit.chapterId);
                    catalog.setUnitId(unit.id);
                    catalog.setUnitName(unit.name);
                    catalogGroups.add(catalog);
                    // total is the index of the unit across all parts. For example, with readPos
                    // 2, units 0 and 1 and their sections are marked read and unit 2 is not.
                    if (total < readPos) {
                        catalog.setRead(true);
                    }
                    childItems = new ArrayList<CatalogItem>();
                    // 循环子项
                    for (CatalogSection sub : unit.sections) {
                        if (StringUtil.isNotEmpty(sub.name)) {
                            catalog = new CatalogItem();
                            catalog.setLevel(3);
                            catalog.setName(sub.name);
                            catalog.setHref(sub.href);
                            catalog.setChapterId(sub.chapterId);
                            catalog.setUnitId(unit.id);
                            catalog.setUnitName(unit.name);
                            catalog.setSectionId(sub.id);
                            childItems.add(catalog);
                            if (total < readPos) {
                                catalog.setRead(true);
                            }
                        }
                    }
                    // Added once per named unit so its child list sits at the same index as the
                    // unit in catalogGroups.
                    catalogChildren.add(childItems);
                }
                // Counted for every unit, named or not, so positions keep matching the book's unit
                // order.
                total++;
            }
        }
    }

    // Adds a transparent full-window LinearLayout to the decor view so the flying image can move
    // over the whole screen, outside this page's own layout.
    private ViewGroup createOverlayLayer() {
        ViewGroup overlay = (ViewGroup) getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(params);
        // Integer.MAX_VALUE serves as this layer's view id.
        animLayout.setId(Integer.MAX_VALUE);
        animLayout.setBackgroundResource(android.R.color.transparent);
        // Each call attaches a new layer; the animation end listener empties it with
        // removeAllViews.
        overlay.addView(animLayout);
        return animLayout;
    }

    // Places view at a window position inside parent using margins. This only works because parent
    // is the LinearLayout from createOverlayLayer, which reads these LinearLayout margins.
    private View addViewAt(ViewGroup parent, View view, int[] location) {
        int x = location[0];
        int y = location[1];
        parent.addView(view);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // location comes from getLocationInWindow, so the margins match window coordinates, and
        // the overlay covers the whole window.
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        view.setLayoutParams(layoutParams);
        return view;
    }

    // Moves a copy of the cover from its window position toward the cart icon while shrinking it,
    // then clears the overlay.
    public void playAddToCartAnimation(Drawable drawable, int[] startLocation) {
        final ImageView iview = new ImageView(BookDetailsActivity.this);
        iview.setImageDrawable(drawable);
        animContainer = null;
        // A fresh overlay is created for each add; the field is used only by this call's end
        // listener.
        animContainer = createOverlayLayer();
        View view = addViewAt(animContainer, iview, startLocation);

        int endLocation[] = new int[2];// 存储动画结束位置的X、Y坐标
        cartIcon.getLocationInWindow(endLocation);// 获取购物车的位置

        int x = endLocation[0];// 动画结束的x坐标
        // Translate targets are offsets from the start view. Y is the cart's y minus the start y,
        // while x is the cart's window x as it is. For example, start (40, 300) and cart (900, 60)
        // move the view by (900, -240).
        int y = endLocation[1] - startLocation[1];// 动画结束的y坐标

        // Both animations use animDuration, so they finish together.
        Animation translateAnim = new TranslateAnimation(0, x, 0, y);
        translateAnim.setDuration(animDuration);

        // 加入缩放效果
        Animation scaleAnim = new ScaleAnimation(1.5f, 0.1f, 1.5f, 0.1f,
                Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF,
                0.1f);
        // The scale goes from 1.5 to 0.1 of the view's size, pivoting at 10% of its own width and
        // height, so the image shrinks toward its top-left area as it moves.
        scaleAnim.setDuration(animDuration);
        scaleAnim.setFillAfter(true);

        // 组合动画
        AnimationSet animationSet = new AnimationSet(false);
        // AnimationSet(false) keeps each child's own interpolator. fillAfter is off on the set,
        // and the end listener hides the view anyway.
        animationSet.setFillAfter(false);
        animationSet.addAnimation(scaleAnim);
        animationSet.addAnimation(translateAnim);
        view.startAnimation(animationSet);
        // The listener is attached after startAnimation; the end callback only hides the copy and
        // empties the overlay.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the copy and removing all views from the overlay leaves no image on
                // screen after the flight.
                iview.setVisibility(View.GONE);
                animContainer.removeAllViews();
            }
        });

    }

    // Callback passed with every picture call on this page. Its override runs with the URI, the
    // target view and the resulting bitmap.
    private static class FadeInImageListener extends com.b.a.b.a.h {

        /**
         * Static and synchronized, so it is shared by every instance and outlives the activity.
         * URIs recorded here are remembered for the life of the process.
         */
        static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void a(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Only the first time a URI is seen does the call with 1000 run; later displays of
                // the same URI, on any page instance, skip it. contains walks the whole list each
                // time.
                boolean firstDisplay = !loadedUrls.contains(imageUri);
                if (firstDisplay) {
                    com.b.a.b.c.b_2.a(imageView, 1000);
                    loadedUrls.add(imageUri);
                }
            }
        }
    }
}
