package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 
* @ClassName: BaseRequest 
* @Description: 请求类，可以动态设置参数
 *
 * @param <T>
 */
public abstract class BaseRequest<T> extends Request<T> {

	private Response.Listener<T> mListener;
	private Map<String, String> params;
	
	public BaseRequest(int method, String url, Response.ErrorListener errListener, Response.Listener<T> successlistener) {
		super(method, url, errListener);
		this.mListener=successlistener;
		this.params=new HashMap<String, String>();
	}
	
	@Override
	protected void deliverResponse(T response) {
		if(null != mListener)
			mListener.onResponse(response);
	}
	@Override
	public Map<String, String> getParams() {   
        return params;   
     }  
}
