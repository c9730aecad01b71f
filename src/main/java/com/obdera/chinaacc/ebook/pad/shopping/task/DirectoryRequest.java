package com.obdera.chinaacc.ebook.pad.shopping.task;

import android.os.Environment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.ebook.pad.app.uitl.PathUtil;
import com.obdera.lib.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * 获取图书目录(getEbookDirectory),把返回的目录(list.xml)保存到已购或试读图书文件夹,成功返回true
 */
public class DirectoryRequest extends Request<Boolean> {

	private Response.Listener<Boolean> successListener;
	private String bookId;
	private boolean isLogin;
	private boolean isBuy;

	public DirectoryRequest(String bookId, boolean isLogin, boolean isBuy, String url,
			Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.bookId = bookId;
		this.isLogin = isLogin;
		this.isBuy = isBuy;
		successListener = listener;
	}

	@Override
	protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
		boolean saved = false;
		try {
			String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			JSONObject result = new JSONObject(str);
			String directory = result.optString("directory");
			if ("1".equals(result.getString("code")) && StringUtil.isNotNull(directory)) {
				String root = (isLogin && isBuy) ? PathUtil.getPathBook() : PathUtil.getPathTryBook();
				File dir = new File(Environment.getExternalStorageDirectory(), root + File.separator + bookId);
				dir.mkdirs();
				OutputStream out = new FileOutputStream(new File(dir, PathUtil.getbookDirectory()));
				try {
					out.write(directory.getBytes("UTF-8"));
				} finally {
					out.close();
				}
				saved = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Response.success(saved, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(Boolean response) {
		if (successListener != null) {
			successListener.onResponse(response);
		}
	}
}
