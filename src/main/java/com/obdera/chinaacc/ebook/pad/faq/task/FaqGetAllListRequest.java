/*
 * Loads the full question list with a Volley POST, turning each faqList entry of the JSON reply
 * into a Faq and passing the list to the success listener. parseNetworkResponse decodes the body
 * and calls parseFaqList on Volley's worker thread, and deliverResponse then forwards the result.
 * Empty bodies and codes other than "1" yield null, which still arrives as a success.
 */
package com.obdera.chinaacc.ebook.pad.faq.task;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.ebook.pad.faq.entity.Faq;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 答疑 全部列表
 */
public class FaqGetAllListRequest extends Request<List<Faq>> {
	private Response.Listener<List<Faq>> successListener;
	private String TAG = "FaqGetAllListRequest";
	/**
	 * Returned by getParams as the POST form body; it is created empty in the constructor.
	 */
	Map<String, String> map = null;
	/**
	 * 
	 * @param url
	 *            服务器请求地址
	 * @param listener
	 *            关于网络请求返回的回调
	 */
	public FaqGetAllListRequest(String url, Response.Listener<List<Faq>> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.successListener = listener;
		 map = new HashMap<String, String>();
	}

	@Override
	protected Response<List<Faq>> parseNetworkResponse(NetworkResponse response) {
		List<Faq> list = null;
		try {
			// parseCharset falls back to ISO-8859-1 when Content-Type names no charset, so the
			// server's header must name its charset for Chinese text to decode correctly.
			String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			Logger.i(TAG, "response result = " + result);
			if (!TextUtils.isEmpty(result)) {
				list = parseFaqList(result);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return Response.success(list, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(List<Faq> response) {
		if (successListener != null) {
			successListener.onResponse(response);
		}
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		return map;
	}

	/**
	 * 解析FAQ list
	 * 
	 * @param result
	 *            服务器返回的json
	 * @return list
	 */
	private List<Faq> parseFaqList(String result) {
		JSONObject jsonObject;
		List<Faq> list = new ArrayList<Faq>();
		if (StringUtil.isNotNull(result)) {
			try {
				jsonObject = new JSONObject(result);
				String code = jsonObject.optString("code");
				if (code != null && code.equals("1")) {
					if (jsonObject.has("faqList")) {
						JSONArray faqList = jsonObject.getJSONArray("faqList");
						int listSize = faqList.length();
						// Each field is read with optString, so a missing key becomes "" instead
						// of failing. An entry that is not an object throws and ends the loop, and
						// the list keeps only the items parsed before it.
						for (int i = 0; i < listSize; i++) {
							JSONObject jb = faqList.getJSONObject(i);
							Faq faq = new Faq();
							faq.setSubmitDate(jb.optString("createTime"));
							faq.setAnswerer(jb.optString("answerer"));
							faq.setFaqId(jb.optString("faqID"));
							faq.setFaqContent(jb.optString("content"));
							faq.setIsTopic(jb.optString("isTopic"));
							faq.setBoardId(jb.optString("boardID"));
							faq.setTopicId(jb.optString("topicID"));
							faq.setCategoryId(jb.optString("categoryID"));
							faq.setIsAnswer(jb.optString("isAnswer"));
							faq.setBookId(jb.optString("productID"));
							faq.setBookName(jb.optString("productName"));
							faq.setChapterId(jb.optString("chapterID"));
							faq.setChapterName(jb.optString("chapterName"));
							faq.setSectionId(jb.optString("sectionID"));
							// Several JSON keys differ from the setter names: selectionName,
							// pointContext, answer1, faqFlag and preContext feed section name,
							// quote content, answer content, FAQ type and old content.
							faq.setSectionName(jb.optString("selectionName"));
							faq.setQuestionId(jb.optString("questionID"));
							faq.setQuoteContent(jb.optString("pointContext"));
							faq.setIsRead(jb.optString("isRead"));
							faq.setAnswerDate(jb.optString("answerTime"));
							faq.setFaqType(jb.optString("faqFlag"));
							faq.setAnswerContent(jb.optString("answer1"));
							faq.setStartPtag(jb.optString("startPtag"));
							faq.setStartPosition(jb.optString("startPosition"));
							faq.setEndPtag(jb.optString("endPtag"));
							faq.setEndPosition(jb.optString("endPosition"));
							faq.setPieceId(jb.optString("pieceID"));
							faq.setPieceName(jb.optString("pieceName"));
							// The draft flag is not read from the reply; every item parsed here is
							// marked "0".
							faq.setIsDraft("0");
							faq.setOldContent(jb.optString("preContext"));
							list.add(faq);
						}
					}
				} else {
					String msg = jsonObject.optString("msg");
					list = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
