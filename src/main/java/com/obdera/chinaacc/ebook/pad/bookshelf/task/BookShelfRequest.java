/*
 * Fetches the bookshelf with a Volley GET request and turns the JSON body into a list of Book
 * objects. Volley calls parseNetworkResponse, which decodes the bytes with the charset named in
 * the response headers and passes the text to parseBook. deliverResponse then hands the result to
 * the success listener. The result is reported as success even when it is null, so listeners must
 * handle a null list.
 */
package com.obdera.chinaacc.ebook.pad.bookshelf.task;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.Book;
import com.obdera.lib.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookShelfRequest extends Request<List<Book>> {

	/**
	 * May be null, in which case deliverResponse drops the parsed result without notice.
	 */
	private Response.Listener<List<Book>> successListener;

	public BookShelfRequest(String url,
			Response.Listener<List<Book>> successListener,
			Response.ErrorListener errorListener) {
		// Network failures reach errorListener through Volley, but parse failures in this class
		// never do.
		super(Method.GET, url, errorListener);
		this.successListener = successListener;
	}

	@Override
	protected Response<List<Book>> parseNetworkResponse(NetworkResponse response) {
		// Stays null when the body is empty or the charset is unsupported, and that null is still
		// delivered as a success.
		List<Book> books = null;
		String parsed;
		try {
			parsed = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			if(!TextUtils.isEmpty(parsed)){
				books = parseBook(parsed);
			}	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return Response.success(books,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(List<Book> response) {
		if (successListener != null) {
			successListener.onResponse(response);
		}
	}

	/**
	 * Returns null unless the JSON has code "1". With code "1" and neither list present, it
	 * returns an empty list. Recommended books come first with isBuy 0, followed by purchased
	 * books with isBuy 1, so callers can tell the two apart by that flag.
	 */
	private List<Book> parseBook(String result) {
		List<Book> list = null;
		if (StringUtil.isNotNull(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// getString throws when code is missing, which lands in the catch and leaves list
				// null.
				String code = jsonObject.getString("code");
				if ("1".equals(code)) {
					// The list is created before the loops, so a JSONException partway through
					// returns the books parsed so far rather than null.
					list = new ArrayList<Book>();
					if (jsonObject.has("recommendList")) {
						JSONArray recommend = jsonObject.getJSONArray("recommendList");
						int recommendListSize = recommend.length();
						for (int i = 0; i < recommendListSize; i++) {
							JSONObject jb = recommend.getJSONObject(i);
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
							// optBoolean yields false when the key is absent or cannot be read as
							// a boolean, so a missing flag maps to 0. For example, "canUseCard":
							// true gives 1.
							if (jb.optBoolean("canUseCard"))
								book.setBookCanUseCard(1);
							else
								book.setBookCanUseCard(0);
							if (jb.optBoolean("oos"))
								book.setBookOos(1);
							else
								book.setBookOos(0);
							book.setBookIsbn(jb.optString("isbn"));
							book.setIsBuy(0);
							list.add(book);
						}
					}
					if (jsonObject.has("userOrderList")) {
						JSONArray userOrder = jsonObject.getJSONArray("userOrderList");
						int userOrderListSize = userOrder.length();
						for (int i = 0; i < userOrderListSize; i++) {
							JSONObject jb = userOrder.getJSONObject(i);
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
							// Only purchased entries carry a close date; recommended entries leave
							// it unset.
							book.setCloseTime(jb.optString("closeDate"));
							if (jb.optBoolean("canUseCard"))
								book.setBookCanUseCard(1);
							else
								book.setBookCanUseCard(0);
							if (jb.optBoolean("oos"))
								book.setBookOos(1);
							else
								book.setBookOos(0);
							book.setBookIsbn(jb.optString("isbn"));
							book.setIsBuy(1);
							list.add(book);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

}
