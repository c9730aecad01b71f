/*
 * Callback that receives a result as zero or more strings on success.
 */
package com.obdera.frame.download;

public interface ISuccessListener {
	/** 返回数据 */
	public void onSucess(String... result);
}
