package com.obdera.frame.config;

import android.content.Context;

import com.obdera.frame.log.Logger;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 全局配置：读取assets下的properties配置文件
 */
public class BaseConfig implements IConfig {

	private static final String TAG = "BaseConfig";
	/** 默认配置文件 */
	private static final String DEFAULT_CONFIG = "config.properties";

	private static BaseConfig instance;

	private Properties properties = new Properties();

	private BaseConfig() {}

	public static synchronized BaseConfig getInstance() {
		if (instance == null) {
			instance = new BaseConfig();
		}
		return instance;
	}

	@Override
	public void init(Context context) {
		init(context, DEFAULT_CONFIG);
	}

	@Override
	public void init(Context context, String cusProFilePath) {
		InputStream in = null;
		try {
			in = context.getAssets().open(cusProFilePath);
			Properties p = new Properties();
			p.load(new InputStreamReader(in, "UTF-8"));
			properties = p;
		} catch (Exception e) {
			Logger.e(TAG, "读取配置文件失败" + cusProFilePath + e.toString());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public Properties getConfig() {
		return properties;
	}
}
