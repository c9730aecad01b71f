package com.obdera.chinaacc.ebook.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;

import com.obdera.chinaacc.ebook.pad.app.uitl.PathUtil;
import com.obdera.chinaacc.ebook.pad.bookshelf.activity.BookshelfActivity;
import com.obdera.chinaacc.ebook.pad.bookshelf.service.BookshelfService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShelfDeleteTest {

	@Rule
	public final ServerRule server = new ServerRule();

	@Test
	public void aLongPressLetsTheUserTickADownloadedBookAndDeleteItsFilesFromTheShelf() throws Exception {
		ShelfTestScreens.mountSdCardAndAllowDownloadsBeyondWlan();
		server.get().grantBook("100001", "1001");
		BookshelfActivity shelf = ShelfTestScreens.logInToShelf();
		ShelfTestScreens.tapToDownload(shelf, "1001");
		File book = new File(Environment.getExternalStorageDirectory(), PathUtil.getPathBook() + "/1001");
		assertTrue(Screens.until(() -> "on the shelf".equals(ShelfTestScreens.state(shelf, "1001")), 30000));
		assertTrue(new File(book, "list.xml").exists());

		ShelfTestScreens.cover(shelf, "1001").performLongClick();
		Screens.until(() -> false, 600);
		View remove = shelf.findViewById(R.id.book_remove);
		assertEquals(View.VISIBLE, remove.getVisibility());
		remove.performClick(); // nothing ticked yet
		assertEquals("请选择要删除的图书", Screens.toast());

		ShelfTestScreens.cover(shelf, "1001").performClick(); // ticks it
		remove.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除图书将清空全部的笔记、高亮等数据，请确认？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.describe(shelf), Screens.until(() -> ShelfTestScreens.state(shelf, "1001") == null, 10000));
		assertFalse(book.exists());
		assertEquals("trial", ShelfTestScreens.state(shelf, "1002")); // the others stay
		assertEquals(0, new BookshelfService(shelf).selectDownBook("1001", "100001").getLoadState());
	}
}
