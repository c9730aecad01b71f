/*
 * Stores a list of app entries in the local database on a background thread without reporting
 * back. Within one transaction each non-null entry is looked up by app id, then updated if present
 * or inserted otherwise. This run never deletes entries, so apps missing from the list stay
 * stored.
 */
package com.obdera.chinaacc.ebook.pad.app.thread;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.ebook.pad.app.entity.MoreAppInfo;
import com.obdera.chinaacc.ebook.pad.app.service.MoreAppService;
import com.obdera.frame.db.DBHelper;

import java.util.List;

public class MoreAppThread implements Runnable {

    // 上下文
    private Context context;

    // 应用
    private List<MoreAppInfo> apps;

    // 数据库程序
    private SQLiteDatabase db;

    private MoreAppService appService;

    public MoreAppThread(Context _context, List<MoreAppInfo> _apps) {
        context = _context;
        apps = _apps;

        db = DBHelper.getInstance().getDatabase();
        appService = new MoreAppService(context);

    }

    @Override
    public void run() {
        // A null or empty list does nothing, and no transaction is opened.
        if (apps != null && apps.size() > 0) {
            // 开始事务
            db.beginTransaction();

            for (int i = 0; i < apps.size(); i++) {
                MoreAppInfo appInfo = apps.get(i);

                if (appInfo != null) {
                    if (appService.isSelectApp(appInfo.getAppId())) {
                        // 修改应用
                        appService.updateApp(appInfo);
                    } else {
                        // 插入应用
                        appService.insertApp(appInfo);
                    }
                }
            }

            // 标记事务成功
            db.setTransactionSuccessful();
            // 提交同步
            db.endTransaction();
        }
    }
}
