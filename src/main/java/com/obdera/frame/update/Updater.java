/*
 * Checks a server for a newer app version, either by fetching an XML document from a given URL or
 * by sending a signed JSON request on the application's Volley queue tagged TAG. Either response
 * is parsed into the shared updateInfo field, and its version code is compared with the installed
 * one. When the server version is newer, a non-cancelable dialog is shown; accepting it downloads
 * the APK into the cache directory with FileDownloader, opens the package installer and closes the
 * app. Outcomes go to the listeners from setOnSucess/setOnError, which must be set before a check
 * to receive anything. release() drops the listeners and cancels pending requests.
 */
package com.obdera.frame.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Html;
import android.util.Xml;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyErrorHelper;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.StringRequestWithBody;
import com.obdera.R;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.IRelease;
import com.obdera.frame.app.AppUtil;
import com.obdera.frame.cache.ApiCache;
import com.obdera.frame.download.FileDownloader;
import com.obdera.frame.download.ICallbackListener;
import com.obdera.frame.download.IErrorListener;
import com.obdera.frame.download.ISuccessListener;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.PhoneUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 自动更新的类
 * 
 */
public class Updater implements ICallbackListener, IRelease {

	/**
	 * Appended to the update host in checkUpdate() and passed to ApiCache.setNowCacheFlag once a
	 * JSON response parses.
	 */
	public static String API = "/getUpdateInfo.shtm";

	/**
	 * downFile saves the APK under this name and startUpdate() rebuilds the same path by
	 * concatenation, so both read this field to stay in step.
	 */
	public static String TEMPAPK = "/temp.apk";

	private Activity context;

	/**
	 * Created anew for each download in downFile; release() releases it when one exists.
	 */
	private FileDownloader downloader;

	// 成功回调接口
	private ISuccessListener successListener;

	// 失败回调接口
	private IErrorListener errorListener;

	// 是否忽略更新提示
	private boolean ignoreUpdate = true;
	/**
	 * Built once by showUpdateDialog and reused, so its buttons and message come from the first
	 * call.
	 */
	private AlertDialog updateDialog;
	/**
	 * Holds the result of the most recent parse; null when that parse failed.
	 */
	private UpdateInfo updateInfo = null;
	private final String TAG = "Updater";

	/**
	 * isIgnore picks ignore mode: a neutral ignore button and a silent check against the stored
	 * skipped version, instead of a cancel button and a latest-version toast.
	 */
	public Updater(Activity context, boolean isIgnore) {
		this.context = context;
		this.ignoreUpdate = isIgnore;
	}

	public UpdateInfo getUpdateInfo() {
		return updateInfo;
	}

	// 点击更新
	private DialogInterface.OnClickListener updateOkClickListener = new DialogInterface.OnClickListener() {

		// The download result then leads either to startUpdate() or to the error callback.
		public void onClick(DialogInterface dialog, int whichButton) {
			updateDialog.dismiss();
			downFile();
		}
	};

	// 下面两个分别为忽略、不更新按钮

	private DialogInterface.OnClickListener updateNeutralClickListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int whichButton) {
			updateDialog.dismiss();
			if (updateInfo != null) {
				// A forceUpdate value of "1" means the version can't be skipped, so ignoring it
				// closes the app and records nothing.
				if ("1".equals(updateInfo.getIsForce())) {
					Logger.e(TAG, context.getString(R.string.update_force));
					// 强制更新且忽略更新 不会忽略版本
					AppUtil.closeApp(context);
				} else {
					// 如果存的版本code小于这次的版本code则替换
					int appCode = Integer.parseInt(updateInfo.getVerCode());
					SharedPreferences updateFlag = context.getSharedPreferences(
							"updateFlag", Context.MODE_PRIVATE);
					// Highest version code the user chose to skip, 0 if none. It is only raised:
					// ignoring 12 after 15 keeps 15.
					int aCode = updateFlag.getInt("code", 0);
					if (aCode < appCode) {
						SharedPreferences.Editor editor = updateFlag.edit();
						editor.putInt("code", appCode);
						editor.commit();
					}
					// 选择忽略，仍显示更新标示
					MyToast.showAtCenter(context, "\u5ffd\u7565\u540e\u4ecd\u53ef\u5728\u8bbe\u7f6e\u4e2d\u624b\u52a8\u5347\u7ea7");
					// Reports success with the server code even though nothing was installed, so
					// the caller carries on.
					sendSuccessCallBack(String.valueOf(appCode),
							updateInfo.getNewInfo());
				}

			}
		}
	};
	private DialogInterface.OnClickListener updateCancelClickListener = new DialogInterface.OnClickListener() {

		// Cancel records no skipped version, so the dialog can appear again on the next check.
		public void onClick(DialogInterface dialog, int whichButton) {
			updateDialog.dismiss();
			// 不更新就不关闭了 继续使用
			// 返回前在此做一个判断
			if (updateInfo != null) {
				sendSuccessCallBack(updateInfo.getVerCode(),
						updateInfo.getNewInfo());
			}
		}
	};

	// 下载更新内容
	private void downFile() {

		// A missing download path is reported as an error and no download starts.
		if (updateInfo == null || !StringUtil.isNotNull(updateInfo.getPath())) {
			sendErrorCallBack("updateInfo\u5bf9\u8c61\u4e3a\u7a7a");
		} else {

			// The APK goes into the app's private cache directory, which is why startUpdate()
			// changes its permissions before installing.
			File aFile = context.getCacheDir();
			String savePath = aFile.getAbsolutePath();
			downloader = new FileDownloader(context, updateInfo.getPath(),
					savePath, TEMPAPK);
			downloader.setOnError(new IErrorListener() {

				@Override
				public void onError(String msg) {
					sendErrorCallBack(msg);

				}
			});

			downloader.setOnSucess(new ISuccessListener() {

				@Override
				public void onSucess(String... params) {
					// The success params are ignored; startUpdate() rebuilds the file path itself.
					startUpdate();
				}
			});

			downloader.startDownlaod();

		}

	}

	/**
	 * 显示更新对话框
	 * 
	 * @param update
	 *            更新描述内容
	 */
	private void showUpdateDialog(CharSequence update) {

		// With no live activity the dialog is skipped, and in that case no callback is sent.
		if (context == null || !(context instanceof Activity)
				|| context.isFinishing()) {
			return;
		}
		if (updateDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("\u7248\u672c\u66f4\u65b0");
			if (update != null) {
				builder.setMessage(Html.fromHtml(update.toString()));
			}
			builder.setCancelable(false);
			builder.setPositiveButton("\u66f4\u65b0", updateOkClickListener);
			// setCancelable(false) means the back key can't close the dialog, so the user must
			// press update or one of these buttons.
			if (ignoreUpdate) {
				builder.setNeutralButton("\u5ffd\u7565", updateNeutralClickListener);
			} else {
				builder.setNegativeButton("\u53d6\u6d88", updateCancelClickListener);
			}
			updateDialog = builder.create();
		}
		if (!updateDialog.isShowing()) {
			updateDialog.show();
		}
	}

	/**
	 * 取消dialog
	 */
	private void cancelDialog() {
		if (context != null) {
			updateDialog.cancel();
		}
	}

	/**
	 * Opens the installer for the given file and closes the app; an empty path does nothing.
	 */
	private void startUpdate(String path) {
		if (StringUtil.isNotNull(path)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(path)),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
			AppUtil.closeApp(context);
		}
	}

	/**
	 * 开始更新
	 */
	private void startUpdate() {

		try {

			File aFile = context.getCacheDir();
			String savePath = aFile.getAbsolutePath();
			String apkPath = savePath + TEMPAPK;
			// Opens up the file's permissions so the installer, which runs outside this app, can
			// read it from the private cache.
			FileUtil.chmod("777", apkPath);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.parse("file://" + apkPath);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			context.startActivity(intent);
			AppUtil.closeApp(context);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed chmod or intent launch is reported through the error callback instead of
			// crashing.
			sendErrorCallBack(e.toString());
		}

	}

	/**
	 * 检测更新(XML格式)
	 */
	public void checkUpdate(final String xmlURL) {
		// An empty URL sends no request and fires no callback.
		if (StringUtil.isNotNull(xmlURL)) {
			Request<String> request = new StringRequest(xmlURL,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							updateInfo = parseUpdate(response);
							if (updateInfo != null) {
								// On this XML path the dialog appears for any newer version,
								// without checking the stored skipped code, and the success
								// callback fires at once without waiting for the user's choice.
								int appCode = Integer.parseInt(updateInfo.getVerCode());
								// 对比版本号码，如果服务器版本号码比本机大，提示用户更新
								if (appCode > PhoneUtil.getVerCode(context)) {
									showUpdateDialog(updateInfo.getNewInfo());
								}
								sendSuccessCallBack(String.valueOf(appCode),
										updateInfo.getNewInfo());
							} else {
								sendErrorCallBack("updateInfo\u5bf9\u8c61\u4e3a\u7a7a");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// The helper's message is only logged; the callback gets
							// error.toString().
							String detaiMsg = VolleyErrorHelper.getMessage(error,
									context);
							Logger.e(TAG, detaiMsg + error.toString());
							sendErrorCallBack(error.toString());
						}
					});

			BaseApplication.getInstance()
					.addToRequestQueue(request, TAG);
		}
	}

	/**
	 * 解析版本信息 XML格式
	 */
	private UpdateInfo parseUpdate(String xml) {
		UpdateInfo info = null;
		boolean result = StringUtil.isNotNull(xml);
		try {
			if (result) {
				// The pull parser is given the string's bytes and told to read them as UTF-8.
				ByteArrayInputStream inStream = new ByteArrayInputStream(xml.getBytes());
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(inStream, "UTF-8");
				int eventType = parser.getEventType();
				// Created before the loop, so a document with none of the expected tags yields an
				// UpdateInfo with every field unset rather than null.
				info = new UpdateInfo();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_TAG:
							// Tag names match case-insensitively, other tags are skipped, and a
							// repeated tag overwrites the earlier value.
							if (parser.getName().equalsIgnoreCase("verName")) {
								info.setVerName(parser.nextText());
							} else if (parser.getName().equalsIgnoreCase("verCode")) {
								info.setVerCode(parser.nextText());
							} else if (parser.getName().equalsIgnoreCase("apkPath")) {
								info.setPath(parser.nextText());
							} else if (parser.getName().equalsIgnoreCase("forceUpdate")) {
								info.setIsForce(parser.nextText());
							} else if (parser.getName().equalsIgnoreCase("info")) {
								info.setNewInfo(parser.nextText());
							}
							break;
						default:
							break;
					}
					eventType = parser.next();
				}
			}
		} catch (Exception e) {
			// Any parse error discards the partly filled object, so the caller sees null and
			// reports an error.
			info = null;
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 解析版本信息 JSON格式
	 */
	public UpdateInfo parseUpdate(JSONObject jsonObject) {
		UpdateInfo info = null;
		try {
			if (jsonObject != null) {
				info = new UpdateInfo();
				// getString throws when a key is missing, so all five keys are required; one
				// missing key makes the result null.
				info.setPath(jsonObject.getString("downloadpath"));
				info.setIsForce(jsonObject.getString("forceupdate"));
				info.setVerName(jsonObject.getString("vername"));
				info.setVerCode(jsonObject.getString("vercode"));
				info.setNewInfo(jsonObject.getString("info"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
			Logger.e(TAG, e.toString());
		}

		return info;
	}

	/**
	 * 检测更新
	 */
	public void checkUpdate() {
		String appKey = PhoneUtil.getAppKey(context);
		// Without an app key no request is sent and no callback fires.
		if (StringUtil.isNotNull(appKey)) {
			HashMap<String, String> params = new HashMap<String, String>();
			String time = DateUtil.getString(new Date());
			// 请求签名：时间加密钥取MD5
			String pkey = MD5.getMD5Asp(time + "YOUR_PKEY_SALT");
			params.put("time", time);
			params.put("pkey", pkey);
			params.put("appkey", appKey);
			// time, pkey and appkey are encoded into the request URL by StringUtil.getRequestUrl.
			String requestUrl = StringUtil.getRequestUrl("http://update.example/analysisApi"
					+ API, params);
			StringRequestWithBody request = new StringRequestWithBody(
					requestUrl, new SuccessListener(),
					new UpdateErrorListener());
			BaseApplication.getInstance().addToRequestQueue(request,
					TAG);

		}
	}

	/**
	 * 返回错误消息
	 * 
	 * @param msg
	 */
	private void sendErrorCallBack(String msg) {
		// With no listener set, including after release(), the message is dropped.
		if (errorListener != null) {
			errorListener.onError(msg);
		}
	}

	/**
	 * 返回成功结果
	 * 
	 * @param code
	 * @param msg
	 */
	private void sendSuccessCallBack(String code, String msg) {
		if (successListener != null) {
			successListener.onSucess(code, msg);
		}
	}

	@Override
	public void setOnSucess(ISuccessListener successListener) {
		this.successListener = successListener;
	}

	@Override
	public void setOnError(IErrorListener errorListener) {
		this.errorListener = errorListener;

	}

	@Override
	public void release() {
		// Clears the references and cancels requests tagged TAG, so responses that arrive later
		// reach no released listener.
		context = null;
		successListener = null;
		errorListener = null;
		cancelDialog();
		if (downloader != null) {
			downloader.release();
		}
		BaseApplication.getInstance().cancelPendingRequests(
				TAG);
	}

	class SuccessListener implements Response.Listener<String> {
		@Override
		public void onResponse(String result) {
			// An empty body produces no callback at all.
			if (!StringUtil.isEmpty(result)) {
				try {
					JSONObject json = new JSONObject(result);
					String code = json.getString("code");
					// Only a code of "1" counts as success; any other value is reported as an
					// error.
					boolean flag = "1".equals(code) ? true : false;

					if (flag) {
						updateInfo = parseUpdate(json);
						if (updateInfo == null) {
							sendErrorCallBack("updateInfo\u5bf9\u8c61\u4e3a\u7a7a");
						} else {

							ApiCache.setNowCacheFlag(API);

							boolean hasVersion = false;
							String update = updateInfo.getNewInfo();
							int appCode = Integer.parseInt(updateInfo
									.getVerCode());
							// For example, server code 15 and installed code 14 set hasVersion.
							if (appCode > PhoneUtil.getVerCode(context)) {
								hasVersion = true;
							}
							if (!hasVersion) {
								// Only outside ignore mode is the user told the app is up to date;
								// ignore-mode checks stay silent.
								if (!ignoreUpdate) {
									MyToast.showAtCenter(
											context.getApplicationContext(),
											"\u5df2\u662f\u6700\u65b0\u7248\u672c");
								}
								sendSuccessCallBack(String.valueOf(appCode),
										update);

							} else {
								if (!ignoreUpdate) {
									showUpdateDialog(update);
								} else {
									// In ignore mode a newer version is offered only above the
									// stored skipped code: with stored 15, server 15 fires the
									// success callback without a dialog, while server 16 shows it.
									SharedPreferences updateFlag = context
											.getSharedPreferences("updateFlag",
													Context.MODE_PRIVATE);
									int aCode = updateFlag.getInt("code", 0);
									if (appCode > aCode) {
										showUpdateDialog(update);
									} else {
										sendSuccessCallBack(
												String.valueOf(appCode),
												update);
									}
								}

							}
						}

					} else {
						sendErrorCallBack("\u8fd4\u56de\u503c\u4e2dcode\u4e0d\u7b49\u4e8e\uff11");
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Covers malformed JSON, a missing key and a non-numeric vercode.
					sendErrorCallBack(e.toString());
				}
			}
		}
	}

	class UpdateErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			Logger.e(TAG, error.toString());
			sendErrorCallBack(error.toString());
		}
	}
}
