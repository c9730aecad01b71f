package com.obdera.frame.player.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdera.lib.utils.NetUtil;

/**
 * 网络变化广播接收者
 */
public class ConnectNetReceiver extends BroadcastReceiver {

    private INetStateListener netStateListener;

    public void setNetStateListener(INetStateListener netStateListener) {
        this.netStateListener = netStateListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (netStateListener == null) {
            return;
        }
        if (NetUtil.detectAvailable(context)) {
            netStateListener.connected();
        } else {
            netStateListener.disconnected();
        }
    }
}
