// Stand-in for the UnionPay plugin SDK class com.unionpay.UPPayAssistEx (UPPayPluginEx.jar, not on Maven Central).
// There is no UnionPay plugin here: startPay answers "plugin not installed" (-1) and pays nothing,
// unless a test sets startPayResult itself.
package com.unionpay;

import android.app.Activity;

public class UPPayAssistEx {

    /** What startPay returns: -1 plugin not installed, 2 plugin needs upgrade, 0 plugin started. */
    public static int startPayResult = -1;

    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        return startPayResult;
    }
}
