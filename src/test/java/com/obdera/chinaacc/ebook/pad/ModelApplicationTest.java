package com.obdera.chinaacc.ebook.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.ebook.pad.app.activity.ModelApplication;
import com.obdera.chinaacc.ebook.pad.app.service.UpdateService;
import com.obdera.chinaacc.ebook.pad.app.uitl.PathUtil;
import com.obdera.frame.db.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelApplicationTest {

	@Test
	public void startLoadsThePropertiesAndCreatesTheDatabaseThatTheUpgradeRunsOver() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof ModelApplication);
		assertEquals("http://member.example", PathUtil.getMemberApi());

		SQLiteDatabase db = DBHelper.getInstance().getDatabase();
		for (String table : new String[] { "USER", "major", "book_shelf", "bookmark", "user_action_record", "user_faq", "QZ_QUESTION", "msg_push" }) {
			Cursor c = db.rawQuery("select count(*) from " + table, null);
			assertTrue(table, c.moveToFirst());
			c.close();
		}
		// a database of an older version: the upgrade adds what it lacks
		db.execSQL("DROP TABLE bookmark");
		db.execSQL("CREATE TABLE bookmark (book_id TEXT, html_index INTEGER, pid TEXT, content TEXT, date TEXT, uid TEXT, chapter_id TEXT)");
		db.execSQL("DROP TABLE QZ_QUESTION");
		db.execSQL("CREATE TABLE QZ_QUESTION (questionID TEXT, content TEXT, answer TEXT)");
		new UpdateService(RuntimeEnvironment.getApplication()).updateTable();
		Cursor c = db.rawQuery("select progress from bookmark", null);
		assertEquals(0, c.getCount());
		c.close();
		c = db.rawQuery("select sequence, user_answer, uid from QZ_QUESTION", null);
		assertEquals(0, c.getCount());
		c.close();
	}
}
