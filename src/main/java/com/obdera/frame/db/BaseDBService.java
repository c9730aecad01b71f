/*
 * Base class for database services. The constructor keeps the context and caches the DBHelper
 * singleton's database in mDB, while getdb asks the singleton again on each call.
 */
package com.obdera.frame.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库操作基类
 */

public abstract class BaseDBService {

    /**
     * 数据库
     */
    protected SQLiteDatabase mDB;

    /**
     * context
     */
    protected Context mContext;

    public BaseDBService(Context context) {
        super();
        mContext = context;
        mDB = DBHelper.getInstance().getDatabase();
    }

    public SQLiteDatabase getdb() throws Exception {
        return DBHelper.getInstance().getDatabase();
    }
}
