package com.obdera.frame.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.obdera.frame.db.BaseUpdateDBService;
import com.obdera.frame.db.UpdateDBThread;
import com.obdera.frame.push.client.PushClient;

/**
 * 应用基类：全局单例、网络请求队列、页面栈，以及配置、目录、图片、数据库、推送的初始化
 */
public abstract class BaseApplication extends Application {

	private static final String TAG = "BaseApplication";

	private static BaseApplication instance;

	protected Context mContext;

	private RequestQueue mRequestQueue;

	private final ActivityStackManager activityManager = new ActivityStackManager();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mContext = getApplicationContext();
		initDomain();
		initDirs();
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	/**
	 * 加载域名等配置
	 */
	protected abstract void initDomain();

	/**
	 * 创建SD卡目录
	 */
	protected abstract void initDirs();

	/**
	 * 初始化图片加载
	 */
	protected void initImage() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 后台升级数据库
	 */
	protected void updateDB(BaseUpdateDBService service) {
		new Thread(new UpdateDBThread(service)).start();
	}

	/**
	 * 保存通知栏图标，供推送通知使用，并启动推送客户端
	 */
	protected void initPush(int icon) {
		SharedPreferences sp = mContext.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		sp.edit().putInt("NOTIFICATION_ICON", icon).commit();
		PushClient.start(mContext);
	}

	public ActivityStackManager getActivityManager() {
		return activityManager;
	}

	public synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		return mRequestQueue;
	}

	/**
	 * 加入请求队列，tag用于取消
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	/**
	 * 取消tag对应的请求
	 */
	public void cancelPendingRequests(Object tag) {
		if (mRequestQueue != null && tag != null) {
			mRequestQueue.cancelAll(tag);
		}
	}
}
