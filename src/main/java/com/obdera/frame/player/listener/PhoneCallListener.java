/*
 * Maps telephony call-state changes onto the same plug-in and plug-out callbacks that
 * HeadPhonePlugReceiver uses, so one pair of handlers can react to both headphones and calls. The
 * idle state fires plug-in, ringing and off-hook fire plug-out, and other states do nothing.
 */
package com.obdera.frame.player.listener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneCallListener extends PhoneStateListener {

    private IPlugInListener plugInListener;
    private IPlugOutListener plugOutListener;

    public void setPlugInListenr(IPlugInListener plugInListener) {
        this.plugInListener = plugInListener;
    }

    public void setPlugOutListenr(IPlugOutListener plugOutListener) {
        this.plugOutListener = plugOutListener;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            // An answered incoming call passes through ringing and then off-hook, so plug-out
            // fires twice before idle fires plug-in once.
            case TelephonyManager.CALL_STATE_IDLE:
                //call is finished
                if (plugInListener != null) {
                    plugInListener.plugIn();
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //received a call
                if (plugOutListener != null) {
                    plugOutListener.plugOut();
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                //incoming call
                if (plugOutListener != null) {
                    plugOutListener.plugOut();
                }
                break;
            default:
                break;
        }
        super.onCallStateChanged(state, incomingNumber);
    }
}
