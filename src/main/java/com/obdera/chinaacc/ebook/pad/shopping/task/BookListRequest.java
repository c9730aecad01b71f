package com.obdera.chinaacc.ebook.pad.shopping.task;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.Book;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书城图书列表(getBookInfoById),返回 code、msg、bookListInfo(List&lt;Book&gt;)
 */
public class BookListRequest extends Request<Map<String, Object>> {

	private Response.Listener<Map<String, Object>> successListener;

	public BookListRequest(String url, Response.Listener<Map<String, Object>> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		successListener = listener;
	}

	@Override
	protected Response<Map<String, Object>> parseNetworkResponse(NetworkResponse response) {
		Map<String, Object> map = null;
		try {
			String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			JSONObject result = new JSONObject(str);
			String code = result.getString("code");
			map = new HashMap<String, Object>();
			map.put("code", code);
			map.put("msg", result.optString("msg", null));
			if ("1".equals(code)) {
				List<Book> books = new ArrayList<Book>();
				JSONArray array = result.optJSONArray("bookListInfo");
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject jb = array.getJSONObject(i);
					Book book = new Book();
					book.setBookId(jb.optString("productID"));
					book.setBookMajorId(jb.optString("classID"));
					book.setBookTopicId(jb.optString("smallClassID"));
					book.setBookMajorName(jb.optString("publisher"));
					book.setBookName(jb.optString("productName"));
					book.setBookUrl(jb.optString("picPath"));
					book.setBookAuthor(jb.optString("author"));
					book.setBookIntroAuthor(jb.optString("introAuthor"));
					book.setBookPublisher(jb.optString("publisher"));
					book.setBookPublishDate(jb.optString("publishDate"));
					book.setBookPage(jb.optString("page"));
					book.setBookContent(jb.optString("content"));
					book.setBookInitPrice(jb.optString("initPrice"));
					book.setBookPrice(jb.optString("price"));
					book.setBookRecommend(jb.optString("recommend"));
					book.setBookCanUseCard(jb.optBoolean("canUseCard") ? 1 : 0);
					book.setBookOos(jb.optBoolean("oos") ? 1 : 0);
					book.setBookIsbn(jb.optString("isbn"));
					books.add(book);
				}
				map.put("bookListInfo", books);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Response.success(map, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(Map<String, Object> response) {
		if (successListener != null) {
			successListener.onResponse(response);
		}
	}
}
