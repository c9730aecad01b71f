/*
 * Turns a broadcast's integer "state" extra into callbacks. A value of 0 calls the plug-out
 * listener and 1 calls the plug-in listener. Any other value, or a missing extra, does nothing.
 * Either listener may be unset and is then skipped.
 */
package com.obdera.frame.player.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeadPhonePlugReceiver extends BroadcastReceiver {

    private IPlugInListener plugInListener;
    private IPlugOutListener plugOutListener;

    public void setPlugInListenr(IPlugInListener plugInListener) {
        this.plugInListener = plugInListener;
    }

    public void setPlugOutListenr(IPlugOutListener plugOutListener) {
        this.plugOutListener = plugOutListener;
    }

    /**
     * The extra is read with a default of 0, so the hasExtra check is what keeps an absent extra
     * from counting as unplugged.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        //如果有变化
        if (intent.hasExtra("state")) {
            //如果拔出
            if (intent.getIntExtra("state", 0) == 0) {
                if (plugOutListener != null) {
                    plugOutListener.plugOut();
                }
                //如果插入
            } else if (intent.getIntExtra("state", 0) == 1) {
                if (plugInListener != null) {
                    plugInListener.plugIn();
                }
            }
        }
    }
}
