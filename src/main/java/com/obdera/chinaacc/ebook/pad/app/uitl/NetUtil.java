/*
 * Holds one static network check, which ignores the context it receives.
 */
package com.obdera.chinaacc.ebook.pad.app.uitl;

import android.content.Context;

public class NetUtil {
	/**
	 *网络是否是3g网络 代理，目前始终返回 false
	 */
	public static boolean detectWap(Context context) {
	    return false;
	}
}
