/*
 * Shows a kick-out message and logs the user out. It acts only when the broadcast's package extra
 * equals this app's package, a user id is set, the action is the kick action and the message extra
 * is non-empty.
 */
package com.obdera.chinaacc.ebook.pad.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.util.ToastUtil;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.UrlUtil;

public class KickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        String pakagename = intent.getStringExtra("pakagename");
        boolean flag = false;
        if (BaseApplication.appContext.getPackageName().equals(pakagename) && !TextUtils.isEmpty(PageExtra.getUid())) {
            flag = true;
        }
        if (flag) {
            if ("android.intent.action.BRAOADCAST_ACTION_KICK".equals(intent.getAction())) {
                String kickMessage = intent.getExtras().getString("WatchDog_message");
                if (!UrlUtil.isEmpty(kickMessage)) {
                    // A duration of 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(context, kickMessage, 0).show(); // 显示被踢信息
                    ToastUtil.logout(context);
                }

            }
        }

    }

}
