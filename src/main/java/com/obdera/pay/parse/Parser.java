/*
 * Turns a server JSON reply into a string map whose code and status entries report the outcome.
 * Each public parser starts from a fresh map from one of the two private builders, then copies
 * reply fields into it. Null input or any exception while parsing yields the plain failure map,
 * with code "0" and status "false".
 */
package com.obdera.pay.parse;

import java.util.HashMap;

import org.json.JSONObject;

public class Parser {
	// 失败结果集
	private HashMap<String,String> failMap(){
		// A new map is built on each call, so entries added to one result never show up in
		// another.
		HashMap<String,String> fMap = new HashMap<String, String>();
		fMap.put("code", "0");
		fMap.put("status", String.valueOf(false));
		return fMap;
	}
	// 成功结果集
	private HashMap<String,String> successMap(){
		HashMap<String,String> sMap = new HashMap<String, String>();
		sMap.put("code", "1");
		sMap.put("status", String.valueOf(true));
		return sMap;
	}
	/**
	 * 
	 * @param result
	 *            服务器返回的JSON字符串
	 * @return HashMap<String,String>
	 */
	public HashMap<String, String> accountPayerParser(String result) {

		HashMap<String, String> resultMap = null;
		if (result != null && "" != result) {
			try {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				JSONObject jo = new JSONObject(result);
				String code = jo.getString("code");
				// Only code "1" counts as success; status is then taken from the reply's boolean,
				// so code 1 with status false returns status "false".
				if (code != null && "1".equals(code)) {
					resultMap = successMap();
					Boolean info = jo.getBoolean("status");
					if (info!=null && info == true) {
						resultMap.put("status", String.valueOf(info));
					}else{
						resultMap.put("status", String.valueOf(info));
					}
				} else {
					resultMap = failMap();
					// Failure keeps the server's own code, for example "2", in place of "0".
					resultMap.put("code", code);
				}
			} catch (Exception e) {
				// 失败
				resultMap = failMap();
			}
		}
		else{
			resultMap = failMap();
		}
		return resultMap;
	}

	public HashMap<String, String> StudyCardParser(String result) {

		HashMap<String, String> resultMap = null;
		if (result != null && "" != result) {
			try {

				HashMap<String, String> hashMap = new HashMap<String, String>();
				JSONObject jsonObj = new JSONObject(result);
				String code = jsonObj.getString("code");
				if (code != null && "1".equals(code)) {
					resultMap = successMap();
					// Both amounts are required; if either key is missing, getString throws and
					// the catch returns the plain failure map.
					resultMap.put("cardMoney", jsonObj.getString("cardMoney"));
					resultMap.put("recharegeMoney", jsonObj.getString("recharegeMoney"));
				} else {
					resultMap = failMap();
					resultMap.put("code", code);
					resultMap.put("msg", jsonObj.getString("msg"));
				}
			} catch (Exception e) {
				resultMap = failMap();
				
			}
		}
		else{
			resultMap = failMap();
		}
		return resultMap;
	}

	public HashMap<String, String> aliPayParser(String result) {

		HashMap<String, String> resultMap = null;
		if (result != null && "" != result) {
			try {

				HashMap<String, String> hashMap = new HashMap<String, String>();
				JSONObject jsonObj = new JSONObject(result);
				String code = jsonObj.getString("code");
				if (code != null && "1".equals(code)) {
					resultMap = successMap();
					resultMap.put("signBack", jsonObj.getString("signBack"));
				} else {
					resultMap = failMap();
					resultMap.put("code", code);
					// msg is set empty here, while the study card parser copies the reply's msg.
					resultMap.put("msg", "");
				}
			} catch (Exception e) {
				resultMap = failMap();
			}
		}
		else{
			resultMap = failMap();
		}
		return resultMap;
	}
}
