/*
 * Turns question-type JSON, given already parsed or as raw text, into QuesType entities, either
 * one object or a whole array. The string overloads parse the text and hand off to the
 * JSONObject/JSONArray overloads, and the list parser runs the object parser on each element.
 */
package com.obdera.chinaacc.ebook.pad.exam.parser;

import com.obdera.chinaacc.ebook.pad.exam.db.entity.QuesType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuesTypeParser {
	/**
	 * Returns null for a null object. Each field is read with optString, so a missing key yields a
	 * default string instead of throwing.
	 */
	public QuesType parseJsonObj(JSONObject jObject) {
		QuesType quesType = null;
		if (jObject != null) {
			quesType = new QuesType();
			quesType.setQuesTypeID(jObject.optString("quesTypeID"));
			quesType.setCreateTime(jObject.optString("createTime"));
			quesType.setPaperTypeName(jObject.optString("paperTypeName"));
			quesType.setQuesViewType(jObject.optString("quesViewType"));
			quesType.setStatus(jObject.optString("status"));
			quesType.setDescription(jObject.optString("description"));
			quesType.setSequence(jObject.optString("sequence"));
			quesType.setViewTypeName(jObject.optString("viewTypeName"));
			quesType.setCreator(jObject.optString("creator"));
		}
		return quesType;
	}

	public QuesType parseJsonObj(String json) throws JSONException {
		JSONObject jObject = new JSONObject(json);
		return parseJsonObj(jObject);
	}

	/**
	 * Returns null, not an empty list, for a null or empty array; an element that is not a JSON
	 * object makes getJSONObject throw.
	 */
	public List<QuesType> parseJsonList(JSONArray array) throws JSONException {
		List<QuesType> list = null;
		if (array != null && array.length() > 0) {
			list = new ArrayList<QuesType>();
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject jObject = array.getJSONObject(i);
				list.add(parseJsonObj(jObject));
			}
		}
		return list;
	}

	public List<QuesType> parseJsonList(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		return parseJsonList(array);
	}
}
