/*
 * Manages the major table and the major_topic link table through the mDB handle inherited from
 * BaseDBService. Majors are read back in ascending majorseqence order as LeadMajor objects, and
 * writes bind LeadMajor fields or raw ids as SQL parameters. Each method reopens mDB from DBHelper
 * if it has been closed, and prints an exception instead of rethrowing it. deleteAllMajor empties
 * the major table and deleteMajorTopic removes one major's topic links, while the insert methods
 * each add one row.
 */
package com.obdera.chinaacc.ebook.pad.app.service;

import android.content.Context;
import android.database.Cursor;

import com.obdera.chinaacc.ebook.pad.app.entity.LeadMajor;
import com.obdera.frame.db.BaseDBService;
import com.obdera.frame.db.DBHelper;
import com.obdera.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MajorService extends BaseDBService {
    public MajorService(Context context) {
        super(context);
    }

    /**
     * Returns null, not an empty list, when the query throws or the table has no rows, so callers
     * must check for null.
     */
    public List<LeadMajor> selectMajor() {
        List<LeadMajor> majors = null;
        LeadMajor major;
        String sql = "select * from major ORDER BY majorseqence ASC";
        Cursor cursor;
        try {
            if (!mDB.isOpen()) {
                mDB = DBHelper.getInstance().getDatabase();
            }
            cursor = mDB.rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
            return majors;
        }
        // Requiring moveToFirst as well as a positive count makes sure the do-while starts on a
        // valid row.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            majors = new ArrayList<LeadMajor>();
            do {
                major = new LeadMajor();
                major.setMajorId(cursor.getString(cursor.getColumnIndex("majorid")));
                major.setMajorName(cursor.getString(cursor.getColumnIndex("majorname")));
                // majorseqence is read as an int, the same column the query sorts on.
                major.setMajorSeqence(cursor.getInt(cursor.getColumnIndex("majorseqence")));
                // The majorpic column holds the major's color value; insertMajor writes
                // getMajorColor back into that same column.
                major.setMajorColor(cursor.getString(cursor.getColumnIndex("majorpic")));
                majors.add(major);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return majors;
    }

    public void deleteAllMajor() {
        try {
            String sql = "delete from major";
            if (!mDB.isOpen()) {
                mDB = DBHelper.getInstance().getDatabase();
            }
            mDB.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void insertMajor(LeadMajor major) {
        try {
            String sql = "insert into major(majorid,majorname,majorpic,majorseqence) values (?,?,?,?)";
            Object[] obj = { major.getMajorId(), major.getMajorName(), major.getMajorColor(), major.getMajorSeqence() };
            if (!mDB.isOpen()) {
                mDB = DBHelper.getInstance().getDatabase();
            }
            mDB.execSQL(sql, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when majorid fails StringUtil.isNotNull; otherwise removes every major_topic
     * row for that major.
     */
    public void deleteMajorTopic(String majorid) {
        if (StringUtil.isNotNull(majorid)) {
            try {
                String[] arg = { majorid };
                String sql = "delete from major_topic where majorid = ?";
                if (!mDB.isOpen()) {
                    mDB = DBHelper.getInstance().getDatabase();
                }
                mDB.execSQL(sql, arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Adds one link row; no check is made for an existing pair with the same majorid and topicid.
     */
    public void insertMajor_Topic(String majorid, String topicid) {
        try {
            String sql = "insert into major_topic(majorid,topicid) values (?,?)";
            Object[] obj = { majorid, topicid };
            if (!mDB.isOpen()) {
                mDB = DBHelper.getInstance().getDatabase();
            }
            mDB.execSQL(sql, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the major table holds at least one row; a failed query leaves cursor null and
     * counts as no rows.
     */
    public boolean HasMajor() {
        boolean has = false;
        String sql = "select * from major";
        Cursor cursor = null;
        try {
            if (!mDB.isOpen()) {
                mDB = DBHelper.getInstance().getDatabase();
            }
            cursor = mDB.rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                has = true;
            }
            cursor.close();
        }
        return has;
    }

}
