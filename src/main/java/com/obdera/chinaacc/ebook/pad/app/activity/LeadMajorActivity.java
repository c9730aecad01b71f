/*
 * Shows a grid of majors, loaded on a background thread through MajorService, and sends the user
 * to the bookshelf once the books for a chosen major are fetched. While any load runs,
 * showLoadingDialog hides the grid behind a spinning indicator and hideLoadingDialog reverses it.
 * Worker threads and Volley callbacks report back through the shared Handler, whose message codes
 * decide whether to refresh the grid, show a toast or move on. startMain fires a signed Volley
 * request; a non-empty book list is handed to BookThread with that Handler, while an empty list or
 * an error goes straight to the bookshelf.
 */
package com.obdera.chinaacc.ebook.pad.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.adapter.LeadMajorAdapter;
import com.obdera.chinaacc.ebook.pad.app.config.Preference;
import com.obdera.chinaacc.ebook.pad.app.entity.LeadMajor;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.service.MajorService;
import com.obdera.chinaacc.ebook.pad.app.thread.BookThread;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppUtil;
import com.obdera.chinaacc.ebook.pad.app.uitl.PathUtil;
import com.obdera.chinaacc.ebook.pad.bookshelf.activity.BookshelfActivity;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.Book;
import com.obdera.chinaacc.ebook.pad.bookshelf.task.BookShelfRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图书导航-专业选择类
 *
 */
public class LeadMajorActivity extends AppBaseActivity {

    private LeadMajorActivity context;
    private GridView majorGridView;
    private List<LeadMajor> majorLists;// 专业list
    private LeadMajorAdapter majorAdapter;// 专业gridview的adapter

    private MajorService majorService;// 和专业相关的接口

    private Button majorButton;

    /**
     * Created in handleMessage(); it must exist before fillData's worker thread sends code 40, or
     * that send fails with a null handler.
     */
    private Handler handler;

    private ProgressDialog progressDialog;// 加载列表的Dialog;
    private LinearLayout ll_progress;
    private ImageView iv_loading;
    private TextView tv_loading_text;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_leadmajor_main);
    }

    @Override
    protected void init() {
        context = this;
        majorService = new MajorService(context);
    }

    @Override
    protected void findViews() {
        majorGridView = (GridView) this.findViewById(R.id.lead_major_gridview);
        majorButton = (Button) this.findViewById(R.id.major_login_button);
        ll_progress = (LinearLayout) this.findViewById(R.id.ll_progress);
        iv_loading = (ImageView) this.findViewById(R.id.iv_loading);
        tv_loading_text = (TextView) this.findViewById(R.id.tv_loading_text);
    }

    @Override
    protected void setListeners() {
        majorButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.major_login_button:
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("majorTag", "LeadMajorActivity");
                startActivity(intent);
                context.overridePendingTransition(R.anim.push_bottom_in, R.anim.activity_anim);
                break;

            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    protected void handleMessage() {
        // Messages are handled on the thread that created this Handler, so the UI calls below run
        // there even when the message comes from a worker thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 加载书籍成功
                    case 6:
                        // Same move as intentBookshelf(): open the bookshelf and finish this
                        // screen so Back does not return to it.
                        Intent intent = new Intent(context, BookshelfActivity.class);
                        startActivity(intent);
                        context.overridePendingTransition(R.anim.activity_left_out, R.anim.activity_anim);
                        finish();
                        break;
                    // 加载书籍失败
                    case 7:
                        // Failure only clears the indicator, so the user stays on the grid and can
                        // pick a major again.
                        hideLoadingDialog();
                        break;
                    // 加载专业数据完成
                    case 40:
                        hideLoadingDialog();
                        // Runs after the worker has stored majorLists, so the list is read only
                        // once the load has finished.
                        updateMajorList();
                        break;
                    // 联网失败
                    case 404:
                        hideLoadingDialog();
                        AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
                        break;
                    // 未获取到该专业主修课对应的图书
                    case 38:
                        hideLoadingDialog();
                        AppUtil.showToast(context, R.drawable.tips_error, R.string.user_no_shopingbook);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }

        };

    }

    /**
     * 展示专业列表
     */
    private void updateMajorList() {
        // The adapter is built only the first time; if one is already attached, a later call
        // leaves the grid unchanged.
        majorAdapter = (LeadMajorAdapter) majorGridView.getAdapter();
        if (majorAdapter == null) {
            // A null or empty result shows the no-major toast and leaves the grid without an
            // adapter, so the next resume retries the load.
            if (majorLists != null && majorLists.size() > 0) {
                majorAdapter = new LeadMajorAdapter(majorLists, context);
                majorGridView.setAdapter(majorAdapter);
            } else {
                AppUtil.showToast(context, R.drawable.tips_error, R.string.booklead_no_major);
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the button text reflects a login made in LoginActivity when the
        // user comes back.
        fillData();
        super.onResume();
    }

    private void fillData() {
        if (PageExtra.isLogin()) {
            majorButton.setText("已登录");
            majorButton.setFocusable(false);
            majorButton.setClickable(false);
        } else {
            majorButton.setText("登录·注册");
            majorButton.setClickable(true);
            majorButton.setFocusable(true);
        }
        // Fetch only while no majors are held; after one successful load, resuming reuses the list
        // and only clears the indicator.
        if (majorLists == null || majorLists.isEmpty()) {// 更新专业列表
            showLoadingDialog("正在获取数据，请稍候...");
            new Thread() {
                public void run() {
                    // selectMajor runs on this worker thread, and code 40 passes control back to
                    // the Handler to show the result.
                    majorLists = majorService.selectMajor();
                    handler.sendEmptyMessage(40);

                }
            }.start();
        } else {
            hideLoadingDialog();
        }

    }

    /**
     * 用户点击专业主修课时,跳转到书架
     *
     * @param majorid 当前点击的主修课majorid
     */
    public void startMain(String majorid) {
        // 开始在线取书
        startOnlineDate(majorid);
        // 存储点击的majorid
        Preference.getInstance().writeMajorid(majorid);

    }

    /**
     * 开始在线加载图书数据
     *
     * @param majorid
     */
    private void startOnlineDate(String majorid) {

        // Online loading needs a usable connection that is not WAP; the second check uses the
        // app's own NetUtil, which is why it is fully qualified.
        if (NetUtil.detectAvailable(context) && !com.obdera.chinaacc.ebook.pad.app.uitl.NetUtil.detectWap(context)) {
            showLoadingDialog("正在为您获取图书信息");
            String ptime = DateUtil.getString(new Date());
            // The key is the MD5 of uid, time and person key joined in that order; for uid "12" it
            // hashes "12" + ptime + the person key, and the same ptime is sent as "time".
            String pkey = MD5.getMD5(PageExtra.getUid() + ptime + PathUtil.getPersonkey());
            Map<String, String> map = new HashMap<String, String>();
            map.put("pkey", pkey);
            map.put("time", ptime);
            map.put("uid", PageExtra.getUid());
            map.put("classIDs", majorid);
            map.put("smallClassIDs", "");
            map.put("phoneType", "0");
            // The map entries become the query parameters of the getUserOrderBook URL.
            String url = StringUtil.getRequestUrl(PathUtil.getMemberApi() + "/mobile/bookshop/getUserOrderBook.shtm",
                    map);
            // The request runs asynchronously on the shared Volley queue; this method returns at
            // once and one of the two listeners below handles the result.
            BaseApplication.getInstance().getRequestQueue()
                    .add(new BookShelfRequest(url, userBookSuccessListener, userBookErrorListener));
        } else {
            // Offline, nothing is requested and the indicator is never shown, so the grid stays
            // usable.
            AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
        }

    }

    // 获取书籍信息成功监听器
    Response.Listener<List<Book>> userBookSuccessListener = new Response.Listener<List<Book>>() {
        @Override
        public void onResponse(List<Book> response) {
            List<Book> list = response;
            // 联网请求到数据，保存到本地，以供下次联网失败时获取
            if (list != null && list.size() > 0) {
                // BookThread gets the Handler and the tag "LeadMajorActivity", so it can post back
                // to this screen.
                new Thread(new BookThread(context, handler, list, PageExtra.getUid(), "LeadMajorActivity")).start();
            } else {
                // 未获取到该专业主修课对应的图书
                intentBookshelf();
            }
        }

    };

    // 获取书籍信息失败监听器
    Response.ErrorListener userBookErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // After the error toast the user is still sent to the bookshelf, so a failed request
            // never leaves this screen waiting.
            AppUtil.showToast(context, R.drawable.tips_error, R.string.please_date_fault);
            intentBookshelf();
        }
    };

    /**
     * 显示加载中dialog
     */
    private void showLoadingDialog(String text) {
        majorGridView.setVisibility(View.GONE);
        ll_progress.setVisibility(View.VISIBLE);
        tv_loading_text.setText(text);
        // Both pivots at 0.5 relative to the image rotate it around its own center, one full 0 to
        // 360 turn.
        RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
                0.5F);
        // With 1000 ms per turn, linear speed and Integer.MAX_VALUE repeats, the image spins
        // evenly until clearAnimation() in hideLoadingDialog.
        ra.setDuration(1000);// Duration -- 动画持续时间
        ra.setInterpolator(new LinearInterpolator());
        ra.setRepeatCount(Integer.MAX_VALUE);// 重复次数
        // 定义RotateAnimation，四个参数是以自身图片的哪个点为中心进行旋转
        iv_loading.startAnimation(ra);
    }

    /**
     * 隐藏加载中dialog
     */
    private void hideLoadingDialog() {
        // Exact reverse of showLoadingDialog; calling it when no load is showing is harmless, as
        // fillData does.
        ll_progress.setVisibility(View.GONE);
        majorGridView.setVisibility(View.VISIBLE);
        iv_loading.clearAnimation();
    }

    /**
     * 跳转到书架
     */
    private void intentBookshelf() {
        // Finishing after the transition removes this screen from the back stack.
        Intent intent = new Intent(context, BookshelfActivity.class);
        startActivity(intent);
        context.overridePendingTransition(R.anim.activity_left_out, R.anim.activity_anim);
        finish();
    }

}
