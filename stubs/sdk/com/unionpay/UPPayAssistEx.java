// Stand-in for the UnionPay plugin SDK class com.unionpay.UPPayAssistEx (UPPayPluginEx.jar, not on Maven Central).
// There is no UnionPay plugin here: startPay answers "plugin not installed" (-1) and pays nothing.
package com.unionpay;

import android.app.Activity;

public class UPPayAssistEx {

    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        return -1; // -1 plugin not installed, 2 plugin needs upgrade, 0 plugin started
    }
}
