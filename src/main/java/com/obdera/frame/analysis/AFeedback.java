/*
 * Sends user feedback text, and optionally an email, to the analysis endpoint through the
 * application's shared Volley queue, with a loading dialog shown while the request is pending.
 * upload builds the request and its two listeners, then fills the parameter map with a timestamp,
 * an MD5 check value over that timestamp, and device and app identifiers. It then shows the dialog
 * and queues the request under TAG. On success the listener toasts, hides the dialog and finishes
 * the hosting activity; on error it only logs and hides the dialog. release cancels by TAG, hides
 * the dialog and drops the activity, after which upload does nothing.
 */
package com.obdera.frame.analysis;

import android.app.Activity;
import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyErrorHelper;
import com.android.volley.toolbox.StringRequestWithBody;
import com.obdera.R;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.PhoneUtil;
import com.obdera.lib.widget.MyDialog;
import com.obdera.lib.widget.MyToast;

import java.util.Date;
import java.util.Map;

/**
 * 提交意见反馈
 */
public class AFeedback implements IAnalysis {

    /**
     * Endpoint path appended to the base analysis URL when the request is built.
     */
    private final String API = "/uploadFeedback.shtm";
    /**
     * Also used as the queue tag, so release cancels by the same value that upload queued with.
     */
    private static final String TAG = "AFeedback";
    private Activity context;
    /**
     * Assigned only in showLoadingDialog, so it stays null until an upload gets past the network
     * check; hideLoadingDialog checks for that.
     */
    private ProgressDialog progressDialog;

    public AFeedback(Activity context) {
        this.context = context;
    }

    /**
     * Does nothing if no dialog was ever shown or the activity reference has already been
     * released.
     */
    public void hideLoadingDialog() {
        if (context != null && progressDialog != null) {
            progressDialog.cancel();
        }
    }

    private void showLoadingDialog(String msg) {
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            // A finishing activity gets no dialog, and progressDialog keeps whatever value it had
            // before.
            if (!activity.isFinishing()) {
                progressDialog = MyDialog.createLoadingDialog(context, msg);
                progressDialog.show();
            }
        }
    }

    @Override
    public void upload(String... strings) {
        // strings[0] is the required feedback content; strings[1], when present, is sent as the
        // contact email and anything after it is ignored.
        if (strings == null || strings.length == 0) {
            return;
        }
        try {
            // Without a context or a usable network the call returns silently, with no dialog, no
            // request and no callback.
            if (context != null && NetUtil.detectAvailable(context)) {
                StringRequestWithBody sRequest = new StringRequestWithBody("http://manage.mobile.example/analysisApi" + API, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any response body counts as success; its text is never inspected.
                        MyToast.show(context.getApplicationContext(), context.getString(R.string.feedback_success));
                        hideLoadingDialog();
                        if (context instanceof Activity) {
                            Activity activity = (Activity) context;
                            context = (Activity) activity;
                            context.finish();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorMsg = VolleyErrorHelper.getMessage(error, context);
                        Logger.e(TAG, errorMsg);
                        hideLoadingDialog();

                    }
                });
                Map<String, String> map = sRequest.getParams();
                String time = DateUtil.getDateString(new Date());
                map.put("time", time);
                // The check value is the MD5 of the same string sent as 'time' followed by a fixed
                // suffix, so it can be recomputed from the time field alone.
                String pkey = MD5.getMD5(time + "YOUR_PKEY_SALT");
                map.put("pkey", pkey);
                map.put("deviceid", PhoneUtil.getDeviceID(context));
                map.put("appkey", PhoneUtil.getAppKey(context));
                map.put("version", PhoneUtil.getVerName(context));
                map.put("content", strings[0]);
                if (strings.length > 1) {
                    map.put("email", strings[1]);
                }
                // The dialog appears only after every parameter is built, so an exception while
                // reading device info skips both the dialog and the request.
                showLoadingDialog(context.getString(R.string.global_uploading));

                BaseApplication.getInstance().addToRequestQueue(sRequest, TAG);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, e.toString());
        }
    }

    @Override
    public void release() {
        // Requests from every AFeedback instance share the static TAG, so this call is given the
        // tag they all were queued with.
        BaseApplication.getInstance().cancelPendingRequests(TAG);
        hideLoadingDialog();
        context = null;
    }

}
