/*
 * Android application entry point: on start it runs the base setup, then sets the static key and
 * log settings, runs initApplication, and initializes the reader engine with the shared context.
 * Overrides fill in brand selection, which loads a brand properties file and the URL table, and
 * SD-card folder creation, which builds folders from names in those properties. getContext gives
 * static access to the context field inherited from BaseApplication.
 */
package com.obdera.chinaacc.ebook.pad.app.ui;

import android.content.Context;
import android.os.Environment;

import com.obdera.chinaacc.ebook.pad.app.config.AppConfig;
import com.obdera.chinaacc.ebook.pad.app.config.AppSettings;
import com.obdera.chinaacc.ebook.pad.app.config.UrlConfig;
import com.obdera.chinaacc.ebook.pad.read.engine.ReaderInitializer;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.core.PropertiesConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.KeyUtil;
import com.obdera.frame.util.StorageUtil;
import com.obdera.frame.util.UrlUtil;

import java.io.File;
import java.util.Properties;

/**
 * 初始化
 */
public class ModelApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // initConfig runs before initApplication and the reader setup, so AppConfig.key and
        // Logger.settings are already assigned when those later steps run.
        this.initConfig();
        this.initApplication();
        ReaderInitializer.init(context);
    }

    /**
     * 创建SD卡文件夹
     */
    @Override
    protected void createDirectories() {
        // Without mounted external storage no folders are made; only a log line records it.
        if (StorageUtil.isSdCardMounted()) {
            String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // Folder names come from the properties PropertiesConfig holds, which initBrand fills
            // from the brand file.
            Properties properties = PropertiesConfig.getInstance().getProperties();

            createDirectory(basePath, properties.getProperty("dbpath"));
            createDirectory(basePath, properties.getProperty("downloadpath"));
            createDirectory(basePath, properties.getProperty("imagepath"));
            createDirectory(basePath, properties.getProperty("bookpath"));
            createDirectory(basePath, properties.getProperty("trypath"));
            createDirectory(basePath, properties.getProperty("hidepath"));
            createDirectory(basePath, properties.getProperty("recordpath"));
        } else {
            Logger.info("BaseApplication", "没有SD卡!");
        }
    }

    private void createDirectory(String basePath, String directory) {
        // For example, base "/storage/emulated/0" and "books" give "/storage/emulated/0/books"; a
        // missing property puts the text "null" in the path. Success is logged, failure passes
        // silently.
        if (FileUtil.createDir(basePath + File.separator + directory)) {
            Logger.info("BaseApplication", "成功创建SD卡目录" + directory);
        }
    }

    @Override
    protected void initBrand() {
        // The branch taken sets appKey, the properties file to load and the mail domain together.
        if(UrlUtil.isEmpty("kjbook7") || "kjbook7".equals("kjbook7")){
            appKey = "kjbook7";
            PropertiesConfig.getInstance().load(context, "@chinaacc.com.properties");
            domain = "@finance-exam.example";
        }else if("kjbook7".equals("yxbook7")){
            appKey = "yxbook7";
            PropertiesConfig.getInstance().load(context, "@med66.com.properties");
            domain = "@health-exam.example";
        }else if ("kjbook7".equals("jzbook7")) {
            appKey = "jzbook7";
            PropertiesConfig.getInstance().load(context, "@jianshe99.com.properties");
            domain = "@build-exam.example";
        } else if ("kjbook7".equals("flbook7")) {
            appKey = "flbook7";
            PropertiesConfig.getInstance().load(context, "@chinalawedu.com.properties");
            domain = "@legal-exam.example";
        } else if ("kjbook7".equals("zkbook7")) {
            appKey = "zkbook7";
            PropertiesConfig.getInstance().load(context, "@zikao365.com.properties");
            domain = "@adult-exam.example";
        }

        // URL配置
        UrlConfig.getInstance().load(context, "url.properties");
    }

    private void initConfig() {
        // Derives the key from the context and keeps it in a static field for other classes.
        AppConfig.key = KeyUtil.getKey(context);
        Logger.settings = AppSettings.getInstance().getLogSettings();
    }

    public static Context getContext() {
        return context;
    }
}
