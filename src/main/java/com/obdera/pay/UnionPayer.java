/*
 * UnionPayer runs a UnionPay payment in two server round trips that it hands to an IUnionPay
 * implementation: pay asks for a transaction number, and verify asks for the payment notification.
 * Both requests receive an EventHandler bound to a looper, and the implementation reports back by
 * posting messages whose what values are the IUnionPay constants. For a transaction number,
 * startYinLian parses the JSON, stores exterNalId for the later verify call, and launches the
 * UnionPay plugin. If the plugin is missing or outdated, it offers to install a bundled APK.
 * Outcomes reach the app only through the optional UnionPayerCallback, so verify sends a null
 * exterNalId unless a pay response was parsed first.
 */
package com.obdera.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obdera.pay.util.ApkInstaller;
import com.unionpay.UPPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银联支付
 */
public class UnionPayer{
    private static final String TAG = "UnionPayer";
    /**
     * Return values of UPPayAssistEx.startPay that lead to the install prompt in startYinLian.
     */
    private static final int PLUGIN_NOT_INSTALLED = -1;
    private static final int PLUGIN_NEED_UPGRADE = 2;

    /**
     * IUnionPay implementations post their results here, and handleMessage turns them into
     * callback calls.
     */
    private EventHandler mEventHandler; // 异步调用接口，处理回调信息
    private IUnionPay iUnionPay; //交互操作接口
    private Activity activity;
    private UnionPayerCallback callback;
    /**
     * Set from the transaction number JSON in startYinLian and sent by verify; each new parse
     * replaces it.
     */
    private String exterNalId;

    public UnionPayer(Activity activity, IUnionPay iUnionPay) {
        this.activity = activity;
        this.iUnionPay = iUnionPay;
        // The check runs after the fields are assigned, but the throw aborts construction, so no
        // half-built instance escapes.
        if(activity == null || iUnionPay == null) {
            throw new RuntimeException("UnionPayer:参数不能为NULL!");
        }
        Looper looper;
        // The calling thread's looper is preferred, so results are handled on the thread that
        // created the payer; otherwise they go to the main thread.
        if((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
    }

    /* 获取交易流水号并发起银联支付 */
    public void pay(String sid, String orderId, String payMoney) {
        // Null arguments are only logged, and no callback fires, so the caller gets no outcome at
        // all.
        if(sid == null || orderId == null || payMoney == null) {
            Log.e(TAG, "pay参数为NULL!");
        } else {
            if(iUnionPay!=null){
                iUnionPay.getTransactionNum(activity, mEventHandler, sid, orderId, payMoney);
            }
        }
    }

    /* 银联支付回调验证 */
    public void verify(String sid) {
        if(sid == null ) {
            Log.e(TAG, "verify参数为NULL!");
        } else {
            if(iUnionPay!=null){
                // Uses whatever exterNalId the last successful startYinLian parse stored.
                iUnionPay.getPayNotify(activity, mEventHandler, sid, exterNalId);
            }
        }
    }

    /**
     * 解析返回的交易号并启动银联支付控件
     * @param jsonStr
     */
    private void startYinLian(String jsonStr) {
        // tranNum stays null unless the JSON parses and code equals "1"; for example, {"code":"0"}
        // goes straight to onUnionPayFal.
        String tranNum = null;
        try {
            JSONObject jo = new JSONObject(jsonStr);
            // getString throws when code is absent, which is logged and then treated like a
            // failure below.
            String code = jo.getString("code");
            if ("1".equals(code)) {
                tranNum = jo.optString("tranNum");
                exterNalId = jo.optString("exterNalId");
            }
        } catch (JSONException e) {
            Log.e("银联支付异常", e.toString());
        }
        if (tranNum == null) {
            if(callback!=null){
                callback.onUnionPayFal();
            }
            return;
        }
        String mode = "00";//00是正式环境
        // The plugin is started with the activity and the parsed transaction number; its int
        // result picks the branch below.
        int ret=UPPayAssistEx.startPay(activity, null, null, tranNum, mode);
        if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("提示");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
            // Both buttons dismiss the dialog and then report onUnionPayCancelInstall; only this
            // one also installs the bundled plugin.
            builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ApkInstaller.installFromRaw(activity, R.raw.uppay_plugin);
                    dialog.dismiss();
                    if(callback!=null){
                        callback.onUnionPayCancelInstall();
                    }
                }
            });
            builder.setPositiveButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(callback!=null){
                                callback.onUnionPayCancelInstall();
                            }
                        }
                    });
            builder.create().show();
        } else if(ret==0){
            if(callback!=null){
                callback.onUnionPayCancelInstall();
            }
        }
    }

    /**
     * 回调接口
     */
    public interface UnionPayerCallback {
        /**
         * 银联支付成功
         */
        public void onUnionPaySuc();
        /**
         * 银联支付失败
         */
        public void onUnionPayFal();
        /**
         * 取消安装支付控件
         */
        public void onUnionPayCancelInstall();
    }

    /**
     * Handler类接受并处理消息
     *
     */
    private class EventHandler extends Handler {
        private UnionPayer unionPayer;

        public EventHandler(UnionPayer unionPayer, Looper looper) {
            super(looper);
            this.unionPayer = unionPayer;
        }

        /**
         * Runs on the looper chosen in the constructor and reads callback at delivery time, so the
         * callback set most recently receives the result.
         */
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case IUnionPay.UNION_GET_TN_SUC:
                    // msg.obj is expected to be the JSON string; a null obj reports failure
                    // without starting the plugin.
                    String tnResult = (String) msg.obj;
                    if(tnResult == null) {
                        if(callback!=null) {
                            callback.onUnionPayFal();
                        }
                        break;
                    }
                    startYinLian(tnResult);
                    break;
                case IUnionPay.UNION_GET_TN_FAL:
                    if(callback!=null){
                        callback.onUnionPayFal();
                    }
                    break;
                case IUnionPay.UNION_GET_NOTIFY_SUC:
                    String result = (String) msg.obj;
                    try {
                        JSONObject jo = new JSONObject(result);
                        String code = jo.getString("code");
                        // Only code "1" counts as paid; any other code, a missing code, or
                        // unparseable JSON reports onUnionPayFal.
                        if ("1".equals(code)) {
                            if(callback!=null){
                                callback.onUnionPaySuc();
                            }
                        } else {
                            if(callback!=null){
                                callback.onUnionPayFal();
                            }
                        }
                    } catch (JSONException e) {
                        if(callback!=null){
                            callback.onUnionPayFal();
                        }
                    }
                    break;
                case IUnionPay.UNION_GET_NOTIFY_FAL:
                    if(callback!=null){
                        callback.onUnionPayFal();
                    }
                    break;
                // Messages with unknown what values are ignored.
                default:
                    break;
            }
        }

    }

    /**
     * 供外部调用的支付接口
     */
    public static interface IUnionPay {
        /**
         * The tens digit names the request (1 transaction number, 2 notify) and the units digit
         * the result (1 success, 0 failure).
         */
        public static final int UNION_GET_TN_SUC = 11;
        public static final int UNION_GET_TN_FAL = 10;
        public static final int UNION_GET_NOTIFY_SUC = 21;
        public static final int UNION_GET_NOTIFY_FAL = 20;

        /**
         * 用来获取交易流水号的方法，结果通过Handler返回。
         *
         * @param activity		调用支付的Context
         * @param handler		接受结果数据的Handler
         * @param sid			网校编码
         * @param orderId		订单号
         * @param price		    价格
         * UNION_GET_TN_SUC: 成功返回，msg.obj为返回的JSON字符串
         * UNION_GET_TN_FAL: 获取失败
         *
         */
        void getTransactionNum(Context activity, Handler handler, String sid, String orderId, String price);

        /**
         * 获取银联支付结果的验证信息，结果通过Handler返回。
         * UNION_GET_NOTIFY_SUC：成功返回，msg.obj为返回的JSON字符串。
         * UNION_GET_NOTIFY_FAL：获取失败。
         *
         */
        void getPayNotify(Context activity, Handler handler, String sid, String externalId);
    }
    /**
     * It can be called at any time; with a null callback every outcome is silently dropped.
     */
    public void setCallback(UnionPayerCallback callback) {
        this.callback = callback;
    }
}
