package com.obdera.chinaacc.ebook.pad.faq.util;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.obdera.chinaacc.ebook.pad.app.config.IConstants;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.uitl.PathUtil;
import com.obdera.chinaacc.ebook.pad.faq.entity.Faq;
import com.obdera.chinaacc.ebook.pad.faq.service.FaqService;
import com.obdera.chinaacc.ebook.pad.faq.task.FaqSubmitRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.StringUtil;

import java.util.Date;
import java.util.Map;

/**
 * 答疑上传
 */
public class FaqUpDownLoadUtil {

	private static final String TAG = "FaqUpDownLoadUtil";

	/**
	 * 先把问题存到本地数据库(已有_id则更新)，再提交到服务器
	 * 
	 * @return 本地数据库中的_id
	 */
	public static String uploadFaq(Activity activity, Faq faq, Listener<Map<String, Object>> listener, ErrorListener errorListener) {
		FaqService faqService = new FaqService(activity);
		String _id = faq.get_id();
		if (StringUtil.isEmpty(_id)) {
			faqService.insertFaq(faq);
			_id = faqService.queryFaq_IdFromDate(faq.getSubmitDate());
		} else {
			faqService.updateFaqFromId(faq);
		}

		String uid = PageExtra.getUid();
		String ptime = DateUtil.getString(new Date());
		String pkey = MD5.getMD5(uid + ptime + PathUtil.getPersonkey());
		String url = PathUtil.getMemberApi() + IConstants.FAQ_UPLOAD_INTERFACE;
		FaqSubmitRequest request = new FaqSubmitRequest(url, listener, errorListener);
		try {
			Map<String, String> map = request.getParams();
			map.put("uid", uid);
			map.put("time", ptime);
			map.put("pkey", pkey);
			put(map, "productID", faq.getBookId());
			put(map, "chapterID", faq.getChapterId());
			put(map, "sectionID", faq.getSectionId());
			put(map, "pieceID", faq.getPieceId());
			put(map, "questionID", faq.getQuestionId());
			put(map, "content", faq.getFaqContent());
			put(map, "faqFlag", faq.getFaqType());
			put(map, "pointContext", faq.getQuoteContent());
			put(map, "startPtag", faq.getStartPtag());
			put(map, "startPosition", faq.getStartPosition());
			put(map, "endPtag", faq.getEndPtag());
			put(map, "endPosition", faq.getEndPosition());
			if (Faq.NO_TOPIC.equals(faq.getIsTopic())) {
				// 追问
				put(map, "faqID", faq.getFaqId());
				put(map, "topicID", faq.getTopicId());
			}
			Logger.i(TAG, "uploadFaq url = " + StringUtil.getRequestUrl(url, map));
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
		BaseApplication.getInstance().getRequestQueue().add(request);
		return _id;
	}

	private static void put(Map<String, String> map, String key, String value) {
		if (value != null) {
			map.put(key, value);
		}
	}
}
