package com.obdera.chinaacc.ebook.pad.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.Screens;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.bookshelf.service.BookshelfService;
import com.obdera.frame.db.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Test
	public void logoutClearsTheUsersLocalDataAndReturnsToTheChoiceOfMajor() throws Exception {
		Screens.letFramesComeOnlyAsTheClockRuns();
		// what a log-in leaves (LoginActivity's loginSuccessListener, BookThread) and a question the user asked
		PageExtra.setUid("100002");
		PageExtra.setUserName("student2");
		PageExtra.setSid("s1");
		PageExtra.setLogin(true);
		new BookshelfService(RuntimeEnvironment.getApplication()).insertBookShelf(1, "100002", "3001", "2014-01-01 00:00:00", "");
		SQLiteDatabase db = DBHelper.getInstance().getDatabase();
		db.execSQL("insert into user_faq (faq_id, faq_content) values ('1', 'q')");

		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get(); // as the bookshelf's setting button starts it
		setting.findViewById(R.id.tv_quit_login).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("注销后本地数据会被清空，是否继续？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Activity lead = Screens.follow(setting, 10000);
		assertEquals(Screens.describe(lead), LeadMajorActivity.class, lead.getClass());
		assertTrue(setting.isFinishing());
		assertFalse(PageExtra.isLogin());
		assertEquals("", PageExtra.getUid() + PageExtra.getSid() + PageExtra.getUserName() + PageExtra.getLastUid());
		assertFalse(new BookshelfService(lead).isNollBookShelf("100002"));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "user_faq"));
		assertEquals("登录·注册", ((Button) lead.findViewById(R.id.major_login_button)).getText().toString());
	}
}
