package com.obdera.frame.db;

import android.content.Context;

import com.obdera.frame.log.Logger;

/**
 * 数据库升级服务基类，由UpdateDBThread在后台执行
 */
public abstract class BaseUpdateDBService extends BaseDBService {

    private static final String TAG = "BaseUpdateDBService";

    public BaseUpdateDBService(Context context) {
        super(context);
    }

    /**
     * 升级表结构
     */
    public void updateTable() {
        try {
            alterTable();
        } catch (Exception e) {
            Logger.e(TAG, "升级数据库失败" + e.toString());
        }
    }

    /**
     * 修改表结构，子类实现
     */
    protected abstract void alterTable() throws Exception;
}
