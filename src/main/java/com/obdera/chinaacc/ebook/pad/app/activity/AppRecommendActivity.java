/*
 * Fetches a list of recommended apps from a remote API through the Volley request queue and shows
 * it in a ListView. handleMessage starts the fetch, and the request runs only when the network is
 * available and not a WAP connection; otherwise a warning toast is shown. On a non-empty reply the
 * list is saved in the background for later offline use and displayed. An empty reply or a network
 * error falls back to apps already stored through MoreAppService, and shows an error toast when
 * none are stored. setAdapter attaches the adapter only once.
 */
package com.obdera.chinaacc.ebook.pad.app.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.adapter.AppRecommendAdapter;
import com.obdera.chinaacc.ebook.pad.app.entity.MoreAppInfo;
import com.obdera.chinaacc.ebook.pad.app.service.MoreAppService;
import com.obdera.chinaacc.ebook.pad.app.task.MoreAppRequest;
import com.obdera.chinaacc.ebook.pad.app.thread.MoreAppThread;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppUtil;
import com.obdera.chinaacc.ebook.pad.app.uitl.PathUtil;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.PhoneUtil;
import com.obdera.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用推荐类
 *
 */
public class AppRecommendActivity extends AppBaseActivity {
    private AppRecommendActivity context;
    private View ib_left_button;
    private ListView lv_recommend;

    private MoreAppService appService;
    private List<MoreAppInfo> applist;
    private AppRecommendAdapter appAdapter;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_app_recmmend);

    }

    @Override
    protected void init() {
        context = this;
        appService = new MoreAppService(context);
        applist = new ArrayList<MoreAppInfo>();
    }

    @Override
    protected void findViews() {
        ib_left_button = findViewById(R.id.ib_left_button);
        TextView tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
        tv_middle_title.setText("应用推荐");
        lv_recommend = (ListView) findViewById(R.id.lv_recommend);
    }

    @Override
    protected void setListeners() {
        // The activity itself handles the click; onClick checks the view id and finishes on the
        // back button.
        ib_left_button.setOnClickListener(this);

    }

    @Override
    protected void handleMessage() {
        // Every handleMessage call sends a new network request.
        moreAppTask();
    }

    /**
     * 展示更多应用列表
     */
    private void setAdapter() {
        // The adapter is only created when none is attached; a later call with an adapter already
        // set does nothing, so newer data would not replace the list on screen.
        appAdapter = (AppRecommendAdapter) lv_recommend.getAdapter();
        if (appAdapter == null) {
            if (applist != null && !applist.isEmpty()) {
                appAdapter = new AppRecommendAdapter(context, applist);
                lv_recommend.setAdapter(appAdapter);
            } else {
                AppUtil.showToast(context, R.drawable.tips_error, R.string.please_date_fault);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_left_button:
                finish();
                break;
        }
    }

    /**
     * 获取更多应用
     */
    private void moreAppTask() {
        // Both checks must pass: the network must be available and the connection must not be WAP,
        // or no request is made and only a warning toast appears.
        if (NetUtil.detectAvailable(context) && !com.obdera.chinaacc.ebook.pad.app.uitl.NetUtil.detectWap(context)) {
            String appKey = PhoneUtil.getAppKey(context);
            String preTime = "";
            String ptime = DateUtil.getString(new Date());
            // pkey is the MD5 of ptime, appKey and the login key joined in that order; the same
            // ptime is also sent as the time parameter, so both must come from this one value.
            String pkey = MD5.getMD5(ptime + appKey + PathUtil.getLoginKey());
            Map<String, String> map = new HashMap<String, String>();
            map.put("pkey", pkey);
            map.put("time", ptime);
            map.put("appKey", appKey);
            map.put("preTime", preTime);
            String url = StringUtil.getRequestUrl("http://api.example/analysisApi/getReccommendList.shtm", map);
            // The request is asynchronous, so the results arrive later through appSuccessListener
            // or appErrorListener.
            BaseApplication.getInstance().getRequestQueue()
                    .add(new MoreAppRequest(url, appSuccessListener, appErrorListener));
        } else {
            AppUtil.showToast(context, R.drawable.tips_warning, R.string.please_online_fault);
        }
    }

    // 获取更多应用成功监听器
    Response.Listener<List<MoreAppInfo>> appSuccessListener = new Response.Listener<List<MoreAppInfo>>() {
        @Override
        public void onResponse(List<MoreAppInfo> response) {
            if (response != null && response.size() > 0) {
                // 先存起来,以便下次联网失败的时候读取
                new Thread(new MoreAppThread(context, response)).start();
                applist = response;
                setAdapter();
            } else {
                // A null or empty reply is treated like a failure and falls back to the locally
                // stored apps when there are any.
                if (appService.hasApp()) {
                    applist = appService.selectApps();
                    setAdapter();
                } else {
                    AppUtil.showToast(context, R.drawable.tips_error, R.string.mareapp_online_fault);
                }
            }
        }
    };

    // 获取更多应用失败监听器
    Response.ErrorListener appErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // On a network or parse error the list comes from the local store, and an error toast
            // is shown only when nothing was stored before.
            if (appService.hasApp()) {
                applist = appService.selectApps();
                setAdapter();
            } else {
                AppUtil.showToast(context, R.drawable.tips_error, R.string.mareapp_online_fault);
            }
        }
    };
}
