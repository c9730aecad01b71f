/*
 * A full-screen popup that shares a recommendation text to WeChat, either to a chat or to the
 * timeline. The constructor inflates the panel and then calls init(), findView() and setListener()
 * in that order. Each share button checks the network, then calls shareByWeixin() with a scene
 * number. shareByWeixin() builds a text message from ReadActivity.cruBookName and the share path
 * read in init(), and sends it through the WeChat SDK with the app id from BaseConfig. A tap on
 * the root view dismisses the popup.
 */
package com.obdera.chinaacc.ebook.pad.read.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.uitl.PathUtil;
import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;
import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyToast;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.io.File;

/**
 * 类说明:分享功能
 */
public class SharePopupWindow extends PopupWindow implements
        View.OnClickListener {
    private View shareView;
    private View weixin;
    private View weixinFriend;
    private Resources rs;
    private String shareContent;
    private String shareUrl = null;
    private String weixinID;
    private int sence = 0;// 0为微信好友 1为朋友圈
    private Context context;

    /**
     * The order matters: findView() must fill weixinFriend and weixin before setListener()
     * attaches this listener to them, or setListener() throws a NullPointerException.
     */
    public SharePopupWindow(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        shareView = inflater.inflate(R.layout.view_read_share, null);
        this.setContentView(shareView);
        init();
        findView();
        this.setListener();
    }

    /**
     * Reads the WeChat app id from the "weixinappid" config property and the share link from
     * PathUtil. It also sizes the popup to fill its parent, so the whole screen behind the panel
     * is covered.
     */
    private void init() {
        shareContent = "分享给好友";
        weixinID = BaseConfig.getInstance().getConfig()
                .getProperty("weixinappid");
        Logger.i("sharepopupWindow", "weixinappkey----" + weixinID);
        rs = context.getResources();
        this.setWidth(LayoutParams.FILL_PARENT);
        this.setHeight(LayoutParams.FILL_PARENT);
        // 0x44000000 is ARGB: alpha 0x44 (68 of 255, about 27% opaque) over black, which gives a
        // light dim behind the share buttons.
        ColorDrawable dw = new ColorDrawable(0x44000000);
        this.setBackgroundDrawable(dw);
        shareUrl = PathUtil.getSharePath();
    }

    private void findView() {
        weixinFriend = this.shareView.findViewById(R.id.friend_share);
        weixin = this.shareView.findViewById(R.id.weixin_share);
    }

    private void setListener() {
        weixinFriend.setOnClickListener(this);
        weixin.setOnClickListener(this);
        shareView.findViewById(R.id.root_view).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The root view is the full-screen layer, so a tap that lands on it dismisses the popup.
        // Both share buttons show a toast asking the user to connect to the network, and send
        // nothing, when NetUtil reports no connection.
        switch (v.getId()) {
            case R.id.root_view:
                dismiss();
                break;

            case R.id.weixin_share: {
                if (NetUtil.detectAvailable(context)) {
                    shareByWeixin(0);
                } else {
                    MyToast.show(context, "请先连接网络...");
                }

            }
            break;
            case R.id.friend_share: {
                if (NetUtil.detectAvailable(context)) {
                    shareByWeixin(1);
                } else {
                    MyToast.show(context, "请先连接网络...");
                }

            }
            break;
        }
    }

    /**
     * Only 0 and 1 are handled; any other value does nothing. The two branches build the same
     * text, except that scene 1 also sets a message title. Each branch creates a new IWXAPI and
     * registers the app id before sending. If WeChat is not installed, it shows a toast and sends
     * nothing.
     */
    private void shareByWeixin(int sence) {
        if (sence == 0) {
            final IWXAPI wxApi = WXAPIFactory.createWXAPI(context, weixinID);
            if (wxApi.isWXAppInstalled()) {
                wxApi.registerApp(weixinID);
                final WXTextObject textObj = new WXTextObject();
                String name = "";
                // The book-title phrase is added only when StringUtil.isNotNull accepts the
                // current book name; otherwise name stays empty and the text goes straight on to
                // the recommendation and the link.
                if (StringUtil.isNotNull(ReadActivity.cruBookName)) {
                    name = "看“" + ReadActivity.cruBookName + "”的图书";
                }
                textObj.text = "我正使用“梦想成真电子书”软件" + name
                        + "，能看书的同时也可以做题，提高了不少我的学习效率，推荐你也使用一下：" + shareUrl;
                final WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = textObj;
                msg.description = "我正使用“梦想成真电子书”软件" + name
                        + "，能看书的同时也可以做题，提高了不少我的学习效率，推荐你也使用一下：" + shareUrl;
                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Gives each request its own id, "text" plus the current milliseconds.
                req.transaction = buildTransaction("text");
                req.message = msg;
                // In the WeChat SDK, scene 0 sends to a chat session and scene 1 posts to the
                // timeline.
                req.scene = sence;
                wxApi.sendReq(req);
            } else {
                MyToast.show(context, "抱歉，您未安装微信应用，不能分享到微信朋友圈");
            }
        } else if (sence == 1) {
            final IWXAPI wxApi = WXAPIFactory.createWXAPI(context, weixinID);
            if (wxApi.isWXAppInstalled()) {
                wxApi.registerApp(weixinID);
                final WXTextObject textObj = new WXTextObject();
                String name = "";
                if (StringUtil.isNotNull(ReadActivity.cruBookName)) {
                    name = "看“" + ReadActivity.cruBookName + "”的图书";
                }
                textObj.text = "我正使用“梦想成真电子书”软件" + name
                        + "，能看书的同时也可以做题，提高了不少我的学习效率，推荐你也使用一下：" + shareUrl;
                final WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = textObj;
                msg.title = "title";
                msg.description = "我正使用“梦想成真电子书”软件" + name
                        + "，能看书的同时也可以做题，提高了不少我的学习效率，推荐你也使用一下：" + shareUrl;
                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("text");
                req.message = msg;
                req.scene = sence;
                wxApi.sendReq(req);
            } else {
                MyToast.show(context, "抱歉，您未安装微信应用，不能分享到微信朋友圈");
            }
        }
    }

    @SuppressLint("SdCardPath")
    private boolean QQIsInstall() {
        String qqPackage = "com.tencent.mobileqq";
        return new File("/data/data/" + qqPackage).exists();
    }

    /**
     * Example: type "text" at millisecond 123456 gives "text123456"; a null type gives just
     * "123456".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }
}
