/*
 * Contract for analytics uploaders: upload sends varargs data, and release frees what the uploader
 * holds.
 */
package com.obdera.frame.analysis;

public interface IAnalysis {
	/** 数据上传 */
	public void upload(String... pvity);

	/** 释放资源 */
	public void release();
}
