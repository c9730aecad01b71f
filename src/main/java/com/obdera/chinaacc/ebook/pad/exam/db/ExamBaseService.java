package com.obdera.chinaacc.ebook.pad.exam.db;

import android.database.sqlite.SQLiteDatabase;

import com.obdera.frame.db.DBHelper;

import java.util.List;

/**
 * 试卷维护接口
 */
public abstract class ExamBaseService<T> {
	protected SQLiteDatabase db;
	public ExamBaseService() {
		db = DBHelper.getInstance().getDatabase();
	}

	/**
	 * 添加
	 * 
	 * @param t
	 */
	public abstract void add(T t);

	/**
	 * 更新
	 * 
	 * @param t
	 * @return
	 */
	public abstract int update(T t);

	/**
	 * 删除
	 * 
	 * @param t
	 */
	public abstract void delete(T t);

	/**
	 * 查询
	 * 
	 * @param sql
	 *            查询参数
	 * @return
	 */
	public abstract T query(String... sql);

	/**
	 * 批量查询
	 * 
	 * @param sql
	 *            查询参数
	 * @return
	 */
	public abstract List<T> queryAll(String... sql);

	/**
	 * 批量添加
	 * 
	 * @param ts
	 */
	public abstract void addAll(List<T> ts);

	/**
	 * 批量更新
	 * 
	 * @param ts
	 */
	public abstract void updateAll(List<T> ts);

	/**
	 * 批量删除
	 * 
	 * @param ts
	 */
	public abstract void deleteAll(List<T> ts);

}
