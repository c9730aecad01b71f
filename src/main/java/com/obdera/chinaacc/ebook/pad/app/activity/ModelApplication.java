/*
 * Sets up the app when its process starts: onCreate runs the base setup, stores the device Android
 * ID globally, then runs image, database-update and push setup in that order. Overridden hooks
 * load a properties file into BaseConfig and, when an SD card is present, create the app's storage
 * folders from that file's path entries.
 */
package com.obdera.chinaacc.ebook.pad.app.activity;

import android.os.Environment;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.config.Constants;
import com.obdera.chinaacc.ebook.pad.app.service.UpdateService;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.KeyUtil;
import com.obdera.lib.utils.SDCardUtil;

import java.io.File;
import java.util.Properties;

/**
 * 基础框架的初始化类
 */
public class ModelApplication extends BaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		initGlobal();
		initImage();
		UpdateService updateService = new UpdateService(mContext);
		updateDB(updateService);
        initPush(R.drawable.ic_launcher);
	}

	@Override
	protected void initDirs() {
		// Without external storage no folder is made and only a log entry is written.
		if (SDCardUtil.detectAvailable()) {
			String sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath();// 得到sd卡的绝对路径
			Properties properties = BaseConfig.getInstance().getConfig();
			createDir(sdcardDir, properties.getProperty("dbpath")); // 创建数据库目录
			createDir(sdcardDir, properties.getProperty("downloadpath")); // 创建下载目录
			createDir(sdcardDir, properties.getProperty("imagepath")); // 创建图片目录
			createDir(sdcardDir, properties.getProperty("bookpath")); // 创建下载的书籍目录
			createDir(sdcardDir, properties.getProperty("trypath")); // 创建试读下载目录
			createDir(sdcardDir, properties.getProperty("hidepath")); // 创建隐藏目录

		} else {
			Logger.i("BaseApplication", "没有SD卡!");
		}
	}

	private void createDir(String sdcardDir, String path) {
		// Each path is relative to the external storage root; a failed create is not logged.
		boolean isSuccess = FileUtil.createFolder(sdcardDir + File.separator + path);
		if (isSuccess) {
			Logger.i("BaseApplication", "成功创建SD卡目录" + path);
		}
	}

	@Override
	protected void initDomain() {
		BaseConfig.getInstance().init(mContext, "@chinaacc.com.properties");
	}

	private void initGlobal() {
		// 初始化android_id
		String androidIdStr = KeyUtil.getKeyAndroidId(mContext);
		// Kept in a static field so other code can read the ID without a context.
		Constants.ANDROID_ID = androidIdStr;
	}

}
