package com.obdera.frame.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * 数据库：存放在SD卡的dbpath目录下（无SD卡时存放在应用的数据库目录），
 * 首次打开时按assets中的db.sql建表
 */
public class DBHelper {

    private static final String TAG = "DBHelper";
    /** 数据库文件名 */
    private static final String DB_NAME = "ebookpad.db";
    /** 建表脚本 */
    private static final String SCHEMA_FILE = "db.sql";
    /** 建表后的数据库版本 */
    private static final int DB_VERSION = 1;

    private static DBHelper instance;

    private SQLiteDatabase db;

    /** 打开数据库时的应用，应用重建后重新打开 */
    private Context dbContext;

    private DBHelper() {}

    public static synchronized DBHelper getInstance() {
        if (instance == null) {
            instance = new DBHelper();
        }
        return instance;
    }

    /**
     * 获取数据库，未打开时打开
     */
    public synchronized SQLiteDatabase getDatabase() {
        if (db == null || !db.isOpen() || dbContext != BaseApplication.getInstance()) {
            openSDDatabase();
        }
        return db;
    }

    /**
     * 打开（或重新打开）数据库，如SD卡重新挂载后
     */
    public synchronized void openSDDatabase() {
        if (db != null && db.isOpen()) {
            try {
                db.close();
            } catch (Exception e) {
                Logger.e(TAG, "关闭数据库失败" + e.toString());
            }
        }
        Context context = BaseApplication.getInstance();
        dbContext = context;
        db = SQLiteDatabase.openOrCreateDatabase(getDBFile(context), null);
        if (db.getVersion() < DB_VERSION) {
            createTables(context);
        }
    }

    /**
     * 数据库文件路径
     */
    private File getDBFile(Context context) {
        String dbPath = BaseConfig.getInstance().getConfig().getProperty("dbpath");
        if (dbPath != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = new File(Environment.getExternalStorageDirectory(), dbPath);
            if (dir.isDirectory() || dir.mkdirs()) {
                return new File(dir, DB_NAME);
            }
        }
        File file = context.getDatabasePath(DB_NAME);
        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * 执行建表脚本
     */
    private void createTables(Context context) {
        db.beginTransaction();
        try {
            for (String sql : readSchema(context).split(";")) {
                if (sql.trim().length() > 0) {
                    db.execSQL(sql);
                }
            }
            db.setVersion(DB_VERSION);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(TAG, "建表失败" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    private String readSchema(Context context) throws Exception {
        InputStream in = context.getAssets().open(SCHEMA_FILE);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
