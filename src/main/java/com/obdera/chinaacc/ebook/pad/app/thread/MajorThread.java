/*
 * Replaces the locally stored majors with a fetched list on a background thread. Inside one
 * transaction it deletes every stored major and inserts each non-null entry, so the delete and the
 * inserts are committed together. It then sends message 3 to the handler.
 */
package com.obdera.chinaacc.ebook.pad.app.thread;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.obdera.chinaacc.ebook.pad.app.entity.LeadMajor;
import com.obdera.chinaacc.ebook.pad.app.service.MajorService;
import com.obdera.frame.db.DBHelper;

import java.util.List;

public class MajorThread implements Runnable {

    // 上下文
    private Context context;
    private Handler handler;
    // 专业
    private List<LeadMajor> majors;

    // 数据库程序
    private SQLiteDatabase db;

    private MajorService majorService;

    public MajorThread(Context _context, Handler _handler,
                       List<LeadMajor> _majors) {
        context = _context;
        handler = _handler;
        majors = _majors;

        db = DBHelper.getInstance().getDatabase();
        majorService = new MajorService(context);
    }

    @Override
    public void run() {
        // A null or empty list leaves the stored majors untouched and sends no message, so the
        // caller gets no callback in that case.
        if (majors != null && majors.size() > 0) {
            // 开始事务
            db.beginTransaction();
            majorService.deleteAllMajor();
            for (int i = 0; i < majors.size(); i++) {
                LeadMajor major = majors.get(i);

                if (major != null) {
                    // 插入到专业
                    majorService.insertMajor(major);
                }
            }

            // 标记事务成功
            db.setTransactionSuccessful();
            // 提交同步
            db.endTransaction();
            // 通知页面
            handler.sendEmptyMessage(3);
        }

    }
}
