/*
 * Shows one push message, read as a PushInfo from the intent extra "push_info". onCreate sets up
 * the WebView and progress bar and reads the PushInfo before the title and content are shown,
 * since both use them. The command picks the path: a web command loads the message URL, a text
 * command downloads HTML through a ContentRequest on the application's Volley queue, and a short
 * or empty command shows the inline content. Inline and downloaded HTML pass through showHtml,
 * which rewrites root-relative image paths against getBaseUrl(). onDestroy cancels any pending
 * download.
 */
package com.obdera.frame.jpush.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.R;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.jpush.bean.PushContent;
import com.obdera.frame.jpush.bean.PushInfo;
import com.obdera.frame.jpush.util.ContentRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MsgDetailActivity extends BaseMsgTitleActivity {

    // Html加载器
    private ContentRequest contentLoader;
    // 内容界面
    private WebView webView;
    // 智能提示进度条
    private ProgressBar progressBar;
    // 消息体内容
    private PushInfo pushInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jpush_msg_detail);
        initWebView();
        readPushInfo();
        showTitle();
        showContent();
    }

    /**
     * 显示消息内容
     */
    private void showContent() {
        // A null pushInfo loads nothing. A non-empty command other than the three compared here
        // also leaves the WebView empty.
        if (pushInfo != null) {
            if (!TextUtils.isEmpty(pushInfo.getCommand())) {
                if (pushInfo.getCommand().equals(
                        "command_action_web")) {
                    // 如果传递过来的是地址，则专程使用webview加载url
                    webView.setWebViewClient(new MessageWebViewClient());
                    webView.loadUrl(pushInfo.getUrl());
                } else if (pushInfo.getCommand().equals(
                        "command_action_text")) {
                    // 如果是http请求的文本信息，则json下载
                    loadRemoteContent();
                } else if (pushInfo.getCommand().equals(
                        "command_action_short")) {
                    // 推送短信息
                    showHtml(pushInfo.getContent());
                }
            } else {
                // 如果传递的命令字段为空,直接显示短消息内容
                showHtml(pushInfo.getContent());
            }
        }
    }

    /**
     * 读取消息数据
     */
    private void readPushInfo() {
        // pushInfo stays null when there are no extras or no "push_info" entry.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getSerializable("push_info") != null) {
                pushInfo = (PushInfo) getIntent()
                        .getExtras().getSerializable("push_info");
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = (WebView) findViewById(R.id.detail_view);
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        // 是否支持放大缩小
        setting.setSupportZoom(false);
        setting.setBuiltInZoomControls(false);
        // 字符编码集
        setting.setDefaultTextEncodingName("UTF-8");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);
    }

    private void showTitle() {
        titleBar.setTitle(pushInfo
                .getTitle());
        titleBar.setRightBtnBackgroundRes(0);
    }

    private void loadRemoteContent() {
        /**
         * 如果附有url地址，则动态加载其中的消息
         */
        if (contentLoader != null)
            contentLoader.cancel();
        // Any earlier request is cancelled and dropped first, so at most one download started here
        // can still deliver a response.
        contentLoader = null;
        // 加载html
        progressBar.setVisibility(View.VISIBLE);
        contentLoader = new ContentRequest(this,
                pushInfo.getTextUrl(),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        webView.loadData("页面请求失败,请检查网络是否异常!",
                                "text/html; charset=UTF-8", null);
                    }
                }, new Response.Listener<PushContent>() {
            @Override
            public void onResponse(PushContent content) {
                // showHtml hides the progress bar, and an empty html string falls back to its
                // failure message.
                String html = content.getHtml();
                showHtml(html);
            }
        });
        BaseApplication.getInstance().addToRequestQueue(
                contentLoader);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling on destroy keeps a late Volley response from being delivered to this finished
        // activity.
        if (contentLoader != null) {
            contentLoader.cancel();
        }
        contentLoader = null;
    };

    /**
     * 点顶一下
     */
    public void onBtnClick_Ding(View view) {
        // The public signature with a View parameter matches what Android requires of an XML
        // onClick handler. It returns the page to its top-left origin.
        webView.scrollTo(0, 0);
    }

    /**
     * 显示html内容
     */
    private void showHtml(String html) {
        progressBar.setVisibility(View.GONE);
        // Null or empty html shows a fixed failure message instead of a blank page. Either way the
        // progress bar is hidden first.
        if (!TextUtils.isEmpty(html)) {
            String data = resolveSingleQuoteImages(html, getBaseUrl());
            webView.loadData(data, "text/html; charset=UTF-8", null);
        } else {
            webView.loadData("页面请求失败!", "text/html; charset=UTF-8",
                    null);
        }
    }

    /**
     * 如果图片路径放在单引号内，则进行替换
     */
    private String resolveSingleQuoteImages(String html, String base) {
        String data = html;
        // Matches a single-quoted path starting with "/" whose last three characters fit the
        // bracket classes, such as '/img/a.jpg'. Group 2 drops the leading slash, so with base
        // "B/" the text becomes "B/img/a.jpg" in double quotes. The matcher is rebuilt after each
        // replace because the string has changed, and replace has already rewritten every copy of
        // that text.
        Pattern patternimage = Pattern.compile("('/([^>]+.[g|j][i|p][f|g])')");
        Matcher matcherimage = patternimage.matcher(data);
        while (matcherimage.find()) {
            data = data.replace(matcherimage.group(1), "\"" + base
                    + matcherimage.group(2) + "\"");
            matcherimage = patternimage.matcher(data);
        }
        // Paths rewritten by the single-quote pass no longer have a slash right after the quote.
        // The double-quote pass therefore leaves them alone, unless base is empty or starts with a
        // slash.
        return resolveDoubleQuoteImages(data, base);
    }

    /**
     * 如果图片路径放在双引号内，则进行替换
     */
    private String resolveDoubleQuoteImages(String html, String base) {
        String data = html;
        // The same scheme with the quotes swapped: "/img/a.jpg" in double quotes becomes
        // 'B/img/a.jpg' in single quotes.
        Pattern patternimage = Pattern.compile("(\"/([^>]+.[g|j][i|p][f|g])\")");
        Matcher matcherimage = patternimage.matcher(data);
        while (matcherimage.find()) {
            data = data.replace(matcherimage.group(1), "'" + base
                    + matcherimage.group(2) + "'");
            matcherimage = patternimage.matcher(data);
        }
        return data;
    }

    // 网站跳转地址
    protected String getBaseUrl() {
        String baseUrl = "http://m.portal-a.example";
        // The == tests compare String references, so a branch applies only when domain holds that
        // same string instance. Otherwise the initial value is returned.
        if (BaseApplication.domain == "@chinaacc.com")
            baseUrl = "http://m.portal-a.example/";
        else if (BaseApplication.domain == "@chinalawedu.com")
            baseUrl = "http://m.portal-b.example/";
        else if (BaseApplication.domain == "@zikao365.com")
            baseUrl = "http://m.portal-c.example/";
        else if (BaseApplication.domain == "@jianshe99.com")
            baseUrl = "http://m.portal-d.example/";
        else if (BaseApplication.domain == "@med66.com")
            baseUrl = "http://m.portal-e.example/";
        else if (BaseApplication.domain == "@g12e.com")
            baseUrl = "http://m.portal-f.example/";
        else if (BaseApplication.domain == "@for68.com")
            baseUrl = "http://m.portal-g.example/";
        else if (BaseApplication.domain == "@cnedu.cn")
            baseUrl = "http://m.portal-h.example/";
        else if (BaseApplication.domain == "@chinatat.com")
            baseUrl = "http://m.portal-i.example/";
        return baseUrl;
    }

    // 显示短信息URL的时候显示加载框
    private class MessageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The default lets the WebView itself load links tapped inside the page.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The bar is shown on every page start, including navigation inside the page, and
            // hidden again in onPageFinished.
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }
}
