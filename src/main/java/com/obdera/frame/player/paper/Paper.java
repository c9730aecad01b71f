/*
 * Fetches the lecture-notes HTML for one video and hands it to listeners, either from a server or
 * from an encrypted local file. load() clears readiness and then branches on connectivity. With a
 * network it calls requestNewPaper(), whose error path falls back to requestOldPaper(). Offline it
 * decrypts paper.xml itself and asks Timelist to read local time points. Server responses go to
 * abstract handlers that subclasses implement, while only the local path sets html and isReady
 * here. context, videoid, cwareID and cwareUrl must be set before any load, since the requests and
 * error messages read them.
 */
package com.obdera.frame.player.paper;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.VolleyErrorHelper;
import com.android.volley.toolbox.InputStreamRequest;
import com.obdera.R;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.PlayerPreference;
import com.obdera.lib.crypto.AES;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.utils.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.BadPaddingException;

// 课件页面
public abstract class Paper {
	/**
	 * Set by subclasses and used for connectivity checks and error strings; load() casts it to
	 * Activity when offline.
	 */
	protected Context context = null;
	/**
	 * Taken from BaseConfig at construction and read for PERSONAL_KEY1, classapi and classxapi.
	 */
	protected Properties property = null;
	protected String videoid;
	protected String cwareID;
	/**
	 * Set true here only after local notes decrypt; reset() clears it, and PaperUI checks it
	 * before showing or syncing.
	 */
	protected boolean isReady = false;
	protected String cwareUrl;
	/**
	 * Cleared by both old-endpoint requests before they are queued, so after a fallback it reads
	 * false.
	 */
	protected boolean isNewPaper = true;
	protected String html;
	public ITimelistSuccessListener timelistSuccessListener = null;
	public ITimelistLocalListener timelistLocalListener = null;// 加载本地时间点监听
	public IPaperSuccessListener paperSuccessListener = null;
	public IPaperSuccessListener oldPaperSuccessListener = null;
	/**
	 * Appended last to the string that requestNewPaper() hashes into its key parameter.
	 */
	public final static String M_KEY_END = "md5kcjyKey";
	public final static String TAG = "Paper";

	/**
	 * Receives the raw success stream of requestOldpaperTimelist() together with the path given to
	 * that call.
	 */
	protected abstract void getOldPaperTimeListResponseSuccess(InputStream is, String path);

	public Paper() {
		super();
		// Loads the shared configuration once, so every request built by this instance reads the
		// same properties.
		property = BaseConfig.getInstance().getConfig();
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public boolean isReady() {
		return isReady;
	}

	public void setReady(boolean isReady) {
		this.isReady = isReady;
	}

	public boolean isNewPaper() {
		return isNewPaper;
	}

	public void setNewPaper(boolean isNewPaper) {
		this.isNewPaper = isNewPaper;
	}

	public void setOnTimelistSuccessListener(ITimelistSuccessListener timelistSuccessListener) {
		this.timelistSuccessListener = timelistSuccessListener;
	}

	public void setOnTimelistLocalListener(ITimelistLocalListener timelistLocalListener) {
		this.timelistLocalListener = timelistLocalListener;
	}

	public void setOnPaperSuccessListener(IPaperSuccessListener paperSuccessListener) {
		this.paperSuccessListener = paperSuccessListener;
	}

	public void setOnOldPaperSuccessListener(IPaperSuccessListener oldPaperSuccessListener) {
		this.oldPaperSuccessListener = oldPaperSuccessListener;
	}

	/**
	 * Does nothing offline. Volley errors are only logged here, with no further fallback after
	 * this endpoint.
	 */
	protected void requestOldPaper() {
		if (NetUtil.detectAvailable(context)) {
			isNewPaper = false;
			Map<String, String> paramsMap = new HashMap<String, String>();
			// One time string feeds both the MD5 input and the Ptime parameter, so the key and the
			// sent time always agree.
			String Ptime = DateUtil.getString(new Date());
			String Pkey = MD5.getMD5Asp(property.getProperty("PERSONAL_KEY1") + Ptime);
			paramsMap.put("Pkey", Pkey);
			paramsMap.put("Ptime", Ptime);
			paramsMap.put("id", StringUtil.formatVid(videoid));
			paramsMap.put("pathurl", cwareUrl);
			String url = StringUtil.getRequestUrl(property.getProperty("classapi")
					+ "/wangxiao/api/getKcjy.ashx", paramsMap);
			InputStreamRequest request = new InputStreamRequest(Method.GET, url,
					new Listener<InputStream>() {
						public void onResponse(InputStream response) {
							getOldPaperResponseSuccess(response);
						};
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							String message = VolleyErrorHelper.getMessage(error, context);
							Logger.e(TAG, message + error.toString());
						}
					});
			Logger.i(TAG, "请求旧讲义url=" + url);
			// Queued under TAG, so pending requests can be cancelled by that tag.
			BaseApplication.getInstance().addToRequestQueue(request, TAG);
		}
	}

	/**
	 * Builds the same signed parameters as requestOldPaper() but calls getTime.ashx. path is final
	 * so the listener can pass it to the abstract handler.
	 */
	protected void requestOldpaperTimelist(final String path) {
		if (NetUtil.detectAvailable(context)) {
			isNewPaper = false;
			Map<String, String> paramsMap = new HashMap<String, String>();
			String Ptime = DateUtil.getString(new Date());
			String Pkey = MD5.getMD5Asp(property.getProperty("PERSONAL_KEY1") + Ptime);
			paramsMap.put("Pkey", Pkey);
			paramsMap.put("Ptime", Ptime);
			paramsMap.put("id", StringUtil.formatVid(videoid));
			paramsMap.put("pathurl", cwareUrl);
			String url = StringUtil.getRequestUrl(property.getProperty("classapi")
					+ "/wangxiao/api/getTime.ashx", paramsMap);
			InputStreamRequest request = new InputStreamRequest(Method.GET, url,
					new Listener<InputStream>() {
						public void onResponse(InputStream response) {
							getOldPaperTimeListResponseSuccess(response, path);
						};
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							String message = VolleyErrorHelper.getMessage(error, context);
							Logger.e(TAG, message + error.toString());
						}
					});
			Logger.i(TAG, "请求旧讲义url=" + url);
			BaseApplication.getInstance().addToRequestQueue(request, TAG);
		}
	}

	/**
	 * Receives the raw stream of a successful old-endpoint notes request.
	 */
	protected abstract void getOldPaperResponseSuccess(InputStream is);

	/**
	 * Receives the raw stream of a successful new-endpoint notes request.
	 */
	protected abstract void getNewPaperResponseSuccess(InputStream is);

	/**
	 * 请求新讲义，失败时请求旧讲义
	 */
	public void requestNewPaper() {
		String vid = StringUtil.formatVid(videoid);
		String keytime = DateUtil.getString(new Date());
		// The key is the MD5 of cwareID, the formatted vid, keytime and M_KEY_END joined in that
		// order; the same keytime is also sent as a parameter.
		String KeyCokeStr = cwareID + vid + keytime + M_KEY_END;
		String key = MD5.getMD5(KeyCokeStr);
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("cwareID", cwareID);
		paramsMap.put("id", vid);
		paramsMap.put("keytime", keytime);
		paramsMap.put("key", key);
		// 请求
		String url = StringUtil.getRequestUrl(property.getProperty("classxapi")
				+ "/Netwangxiao/api/GetKcjy.aspx", paramsMap);
		InputStreamRequest request = new InputStreamRequest(Method.GET, url,
				new Listener<InputStream>() {
					public void onResponse(InputStream response) {
						getNewPaperResponseSuccess(response);
					};
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any Volley error, timeouts included, triggers requestOldPaper(), which
						// repeats its own connectivity check.
						Logger.e(TAG, "请求新讲义错误，继续请求旧讲义" + error.toString());
						requestOldPaper();
					}
				});
		Logger.i(TAG, "请求新讲义url=" + url);
		BaseApplication.getInstance().addToRequestQueue(request, TAG);
	}

	public void load(String basePath, String path, String videoid) {
		// videoid is stored before reset() so both branches use the new id.
		this.videoid = videoid;
		reset();
		if (!isReady) {
			if (NetUtil.detectAvailable(context)) {
				Logger.i(TAG, "开始从服务器加载讲义和时间点");
				requestNewPaper();
			} else {
				Logger.i(TAG, "开始从本地加载讲义和时间点");
				// Offline, nothing loads unless both paths are non-empty.
				if (!StringUtil.isEmpty(basePath) && !StringUtil.isEmpty(path)) {
					loadLocalPaper(basePath, path);
					Timelist.getInstance((Activity) context).readLocal(basePath, path);
				}
			}
		}
	}

	// 加载本地课件
	private void loadLocalPaper(String basePath, String path) {
		// The paper.xml file under basePath is parsed to a string and decrypted with path as the
		// AES key. A missing file returns early with isReady false. On BadPaddingException it
		// retries with a key saved in PlayerPreference under cwareID plus videoid. If that retry
		// fails or no key is saved, isReady stays false.
		if (StringUtil.isNotNull(basePath) && StringUtil.isNotNull(path)) {
			File paperFile = new File(basePath + File.separator, "paper.xml");
			InputStream is;
			try {
				is = new FileInputStream(paperFile);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				Logger.e(TAG, e1.toString());
				isReady = false;
				Logger.e(TAG, context.getString(R.string.player_error_not_found_paper));
				return;
			}
			String result = XmlUtil.parseInputStream(is);
			try {
				html = AES.decrypt(path, result);
				isReady = true;
			} catch (BadPaddingException e) {
				Logger.e("FD002", context.getString(R.string.player_error_decrypt_paper));
				try {
					// 解密失败时尝试使用本地保存的key解密
					String key = PlayerPreference.getInstance().read(cwareID + videoid);
					if (StringUtil.isNotNull(key)) {
						html = AES.decrypt(key, result);
						isReady = true;
					}
				} catch (Exception e1) {
					// Errors from the retry are swallowed, so the outcome is visible only through
					// isReady.
					e1.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(TAG, e.toString());
				isReady = false;
			}
			// The listener fires only after one of the two decryptions succeeded.
			if (isReady) {
				if (paperSuccessListener != null) {
					paperSuccessListener.onSuccess(html);
				}
				Logger.i(TAG, "读取本地讲义成功并显示");
			}
			// Closed after the decrypt attempts, on both the success and the failure path.
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Clears only the readiness flag, and html keeps its previous value.
	 */
	public void reset() {
		isReady = false;
	}
}
