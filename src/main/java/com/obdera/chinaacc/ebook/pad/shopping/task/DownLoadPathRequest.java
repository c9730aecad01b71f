package com.obdera.chinaacc.ebook.pad.shopping.task;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.ebook.pad.shopping.entity.DownLoadBook;
import com.obdera.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取已购图书的下载地址(getdownEbookURL)
 */
public class DownLoadPathRequest extends Request<List<DownLoadBook>> {

	private Response.Listener<List<DownLoadBook>> successListener;

	public DownLoadPathRequest(String url, Response.Listener<List<DownLoadBook>> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		successListener = listener;
	}

	@Override
	protected Response<List<DownLoadBook>> parseNetworkResponse(NetworkResponse response) {
		ArrayList<DownLoadBook> books = null;
		try {
			String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			if (StringUtil.isNotNull(str)) {
				JSONObject result = new JSONObject(str);
				if ("1".equals(result.getString("code"))) {
					books = new ArrayList<DownLoadBook>();
					JSONArray array = result.getJSONArray("ebookList");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jb = array.getJSONObject(i);
						DownLoadBook book = new DownLoadBook();
						book.setBookId(jb.optString("productID"));
						book.setBookName(jb.optString("productName"));
						book.setDownLoadPath(jb.optString("downloadUrl"));
						book.setFileSize(jb.optInt("fileSize"));
						books.add(book);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Response.success((List<DownLoadBook>) books, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(List<DownLoadBook> response) {
		if (successListener != null) {
			successListener.onResponse(response);
		}
	}
}
