package com.obdera.frame.config;

import android.content.Context;

import java.util.Properties;

/**
 * 配置接口，实现自定义配置文件的扩展
 */
public interface IConfig {
	/**
	 * 加载配置文件，读取
	 * 
	 * @param context
	 *            上下文
	 */
	void init(Context context);

	/**
	 * 加载指定配置文件，读取相关配置
	 * 
	 * @param context
	 *            上下文
	 * @param cusProFilePath
	 *            配置文件路径
	 */
	void init(Context context, String cusProFilePath);

	/**
	 * 获取配置相关信息
	 * 
	 * @return 全局配置
	 */
	Properties getConfig();

}
