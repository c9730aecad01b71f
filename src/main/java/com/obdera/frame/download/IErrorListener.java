/*
 * Callback that receives a single message string when an error is reported.
 */
package com.obdera.frame.download;

public interface IErrorListener {
	/**网络异常*/
	public void onError(String msg);
}
