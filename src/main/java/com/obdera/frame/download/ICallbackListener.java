package com.obdera.frame.download;

/**
 * 回调函数接口
 */
public interface ICallbackListener {
	/** 成功返回 */
	public void setOnSucess(ISuccessListener iSuclis);

	/** 错误返回 */
	public void setOnError(IErrorListener iErrlis);
}
