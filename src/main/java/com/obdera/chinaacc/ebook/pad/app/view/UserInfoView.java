/*
 * Shows the signed-in user's name and round avatar, or a sign-in prompt when no one is logged in.
 * loadUserInfo waits half a second on the view's handler, then takes the avatar from the local
 * cache. Otherwise it downloads the avatar with Volley from the URL kept in settings, then formats
 * and caches it. A new picture taken from an intent is saved locally and uploaded. The uploader
 * returns a new URL, which is stored and sent to the member API in a signed query string; a reply
 * of "1" makes the picture current and reloads the view. avatarUrl and the two bitmaps are shared
 * across all these callbacks.
 */
package com.obdera.chinaacc.ebook.pad.app.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.config.AppConstants;
import com.obdera.chinaacc.ebook.pad.app.config.AppSettings;
import com.obdera.chinaacc.ebook.pad.app.request.AvatarRequest;
import com.obdera.chinaacc.ebook.pad.app.request.AvatarUploader;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.util.BitmapUtil;
import com.obdera.chinaacc.ebook.pad.widget.circle.CircleImageView;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.TimeUtil;
import com.obdera.frame.util.UrlUtil;
import com.obdera.frame.widget.ToastHelper;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class UserInfoView extends LinearLayout {

	private CircleImageView userPhoto; // 用户头像
	private TextView usernameView; // 用户名
	private Context context;

	private ImageView notLoginImage; // 登陆标志

	private UserInfoListener listener; // 回调

	/**
	 * The last avatar shown; the failure paths put it back on screen.
	 */
	private Bitmap avatarBitmap; // 头像

	/**
	 * The picture from the intent, held until the server confirms the change.
	 */
	private Bitmap cameraBitmap;

	/**
	 * Used only for the delayed post in loadUserInfo, so handleMessage does nothing.
	 */
	private  Handler handler = new  Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	public UserInfoView(Context context) {
		super(context);
		initView(context);
	}

	public UserInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_userinfo, this,
				true);
		userPhoto = (CircleImageView) findViewById(R.id.user_photo);
		notLoginImage = (ImageView) findViewById(R.id.notlogin);
		usernameView = (TextView) findViewById(R.id.tv_username);
	}

	/**
	 * 加载用户信息 如果缓存中存在，则不访问
	 */
	public void loadUserInfo() {
		// The 500 ms delay runs the whole check later on the handler's thread, not during the
		// call.
		handler.postDelayed(new  Runnable() {  
		    @Override
		    public void run() {  
				if (PageExtra.isLogin()) {
					notLoginImage.setVisibility(View.GONE); // 隐藏提示
					setUsername(PageExtra.getUserName());
					// 到对应的本地文件夹中获取头像数据
					avatarUrl = AppSettings.getInstance().getAvatarUrl(
							PageExtra.getUid());
					Bitmap bitmap = BitmapUtil.getInstance().getAvatar(
							PageExtra.getUid(),context);
					// A download is tried only when no cached bitmap exists, the saved URL is
					// non-empty and the network is up; otherwise the placeholder is shown.
					if (bitmap != null) {
						// 如果头像存在,直接显示
						UserInfoView.this.avatarBitmap = bitmap;
						UserInfoView.this.userPhoto
								.setImageBitmap(avatarBitmap);

					} else if(bitmap == null && UserInfoView.this.avatarUrl != null
							&& UrlUtil.isNotEmpty(UserInfoView.this.avatarUrl)){
						// 判断当前网络是否可用
						if (NetworkUtil.isNetworkAvailable(context)) {
							// A max size of 0 by 0 decodes the image at full size in RGB_565; on
							// success photoLoadListener formats and caches it.
							try {
								// 请求、显示、保存用户头像
								BaseApplication.getInstance().addToRequestQueue(
										new ImageRequest(avatarUrl, photoLoadListener, 0, 0,
												Bitmap.Config.RGB_565,
												photoLoadErrorListener));
							} catch (Exception e) {
								e.printStackTrace();
								UserInfoView.this.userPhoto
										.setImageResource(R.drawable.photo_notlogin); // 头像加载失败
							}

						} else {
							UserInfoView.this.userPhoto
									.setImageResource(R.drawable.photo_notlogin); // 头像加载失败
						}
					} else {
						UserInfoView.this.userPhoto
						.setImageResource(R.drawable.photo_notlogin); // 头像加载失败
					}
				} else {
					showLoginPrompt();
				}
		    }  
		}, 500); 


	}

	/**
	 * 设置用户名
	 */
	public void setUsername(String userName) {
		// Wraps the name in big tags so Html.fromHtml renders it larger.
		String username = "<big>" + userName + "</big>";
		usernameView.setText(Html.fromHtml(username));
	}

	/**
	 * 功能描述：显示登陆提示
	 */
	public void showLoginPrompt() {
		userPhoto.setImageResource(R.drawable.photo_notlogin);
		usernameView
				.setText(Html
						.fromHtml("<big><font color='#333333' size='15sp'>立即登录</font></big><br/><font color='#999999' size='10sp'>登录后享受更多服务</font>"));
	}

	/**
	 * 保存返回的图片并上传头像
	 * 
	 * @param data 带有图片数据的Intent
	 */
	private void setPicToView(Intent data) {
		// Expects the picture as a Bitmap under the "data" extra; with no extras, the current
		// avatar is simply shown again.
		Bundle bundle = data.getExtras();
		if (bundle != null) {
			Bitmap bitmap = (Bitmap) bundle.get("data");
			// The cache file is overwritten at once because uploadAvatar reads this file;
			// cameraBitmap waits for the server's reply.
			cameraBitmap = bitmap;
			avatarBitmap = bitmap;
			BitmapUtil.getInstance().saveAvatar(PageExtra.getUid(), bitmap,
					context);

			uploadAvatar();
		} else {
			userPhoto.setImageBitmap(avatarBitmap);
		}
	}

	public void setUserInfoViewListener(UserInfoListener listener) {
		this.listener = listener;
	}

	private void uploadAvatar() { // 上传头像
		if (NetworkUtil.isNetworkAvailable(context)) {
			// 获得被选择的头像文件

			String imagePath = BitmapUtil.getInstance().getAvatarFile(
					PageExtra.getUid(),context).toString();
			// Two steps: the uploader stores the file and reports a URL, then AvatarRequest tells
			// the member API to use that URL.
			AvatarUploader uploader = new AvatarUploader(
					new AvatarUploader.UploadCallback() {

						@Override
						public void onSuccess(String newURL) {
							Logger.log("BookShelfLeftFragment", newURL);
							// Must be set before getRequestUrl runs, since that method signs and
							// sends avatarUrl.
							avatarUrl = newURL;
							AppSettings.getInstance().setAvatarUrl(
									PageExtra.getUid(), newURL);
							BaseApplication
									.getInstance()
									.getRequestQueue()
									.add(new AvatarRequest(
											getRequestUrl(),
											uploadSuccessListener,
											uploadErrorListener));
						}

						@Override
						public void onFailure() {
							ToastHelper.show(context, "上传头像失败");
							userPhoto.setImageBitmap(avatarBitmap);
						}
					});

			uploader.upload(imagePath);
		} else {
			ToastHelper.show(context,
					"当前网络不可用 请检查您的网络连接");
		}
	}

	public interface UserInfoListener {
	}
	
	
	/**
	 * On a null response nothing is cached, and the previous avatarBitmap, possibly null, is shown
	 * instead.
	 */
	private Listener<Bitmap> photoLoadListener = new Listener<Bitmap>() {

		@Override
		public void onResponse(Bitmap response) { // 显示用户头像
			// 如果成功显示 则缓存
			if (response != null) {
				UserInfoView.this.avatarBitmap = BitmapUtil
						.getInstance().formatAvatar(response);

				BitmapUtil.getInstance()
						.saveAvatar(PageExtra.getUid(),
								UserInfoView.this.avatarBitmap,
								context);
			}
			UserInfoView.this.userPhoto
					.setImageBitmap(UserInfoView.this.avatarBitmap);
		}
	};

	private ErrorListener photoLoadErrorListener = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) { // 显示用户头像错误提示
			if (error != null && error.getMessage() != null) {
				Logger.log(UserInfoView.this.logTag,
						error.getMessage());
			}
			// Falls back to whatever avatarBitmap holds, which is still null on a first load with
			// no cache.
			UserInfoView.this.userPhoto
					.setImageBitmap(UserInfoView.this.avatarBitmap);
		}
	};



	/**
	 * Starts empty, so a signed request built before any load or upload carries an empty imgurl.
	 */
	private String avatarUrl = "";

	File photoFile = null;

	/** volley载入完成回调接口 **/
	private Listener<String> uploadSuccessListener = new Listener<String>() {

		@Override
		public void onResponse(String response) {
			// Only the exact reply "1" counts as success; any other body is reported as a failure.
			if ("1".equals(response)) {
				UserInfoView.this.avatarBitmap = cameraBitmap;
				userPhoto.setImageBitmap(avatarBitmap);

				AppSettings.getInstance().setAvatarUrl(
						PageExtra.getUid(), avatarUrl);

				BitmapUtil.getInstance().saveAvatar(
						PageExtra.getUid(), avatarBitmap, context);
				// Reloading reads the just-saved cache file after the 500 ms delay, so the new
				// picture shows without a download.
				loadUserInfo();
				Logger.log(logTag, "个人头像修改成功");
				ToastHelper.show(context, "个人头像修改成功");
			} else {
				ToastHelper.show(context, "个人头像修改失败 请重试");
				Logger.log(logTag, "个人头像修改失败 请重试");
			}
		}
	};

	/** Volley载入失败回调接口 **/

	private ErrorListener uploadErrorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (error != null && error.getMessage() != null) {
				Logger.log("BookShelfLeftFragment", error.getMessage());
			}
			ToastHelper.show(context, "个人头像修改失败 请重试");
			Logger.log(logTag, "个人头像修改失败 请重试 onerror");
		}
	};

	String logTag = "BookShelfLeftFragment";

	/**
	 * The signature is the MD5 of uid, avatarUrl, time and the personal key joined in that order.
	 * The key itself is never put in the URL, only its hash together with the other values.
	 */
	public String getRequestUrl() {
		Properties prop = com.obdera.frame.config.ConfigManager.getInstance()
				.getProperties();
		String time = TimeUtil.format(new Date());
		Map<String, String> params = new HashMap<String, String>();
		if (TextUtils.isEmpty(prop.getProperty("platformsource"))) {
		}
		String uid = PageExtra.getUid();
		String key = prop.getProperty("personal_key");
		String pkey = Md5.encode(uid + avatarUrl + time + key);
		params.put("pkey", pkey);
		params.put("time", time);
		params.put("uid", uid);
		params.put("imgurl", avatarUrl);
		// The base address is the memberapi property followed by the avatar update path.
		return appendQueryParams(
				prop.getProperty("memberapi") + AppConstants.AVATAR_UPDATE_PATH,
				params);
	}

	public String appendQueryParams(String url, Map<String, String> params) {
		if (url != null && params != null) {
			Builder builder = Uri.parse(url).buildUpon();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				builder.appendQueryParameter(entry.getKey(), entry.getValue());
			}
			url = builder.toString();
		}
		return url;
	}

}
