package com.obdera.chinaacc.ebook.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;

import com.obdera.chinaacc.ebook.pad.bookshelf.activity.BookshelfActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ShelfExitTest {

	@Rule
	public final ServerRule server = new ServerRule();

	@Test
	public void theBackKeyLeavesTheDeleteModeFirstThenAsksAndClosesTheApp() throws Exception {
		server.get().grantBook("100001", "1001");
		BookshelfActivity shelf = ShelfTestScreens.logInToShelf();
		assertTrue(Screens.until(() -> "click to download".equals(ShelfTestScreens.state(shelf, "1001")), 20000));

		ShelfTestScreens.cover(shelf, "1001").performLongClick();
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.book_remove).getVisibility());
		back(shelf);
		assertEquals(View.GONE, shelf.findViewById(R.id.book_remove).getVisibility());
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.shopping_button).getVisibility());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		back(shelf);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您真的要退出吗?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(Screens.until(() -> ShadowProcess.wasKilled(Process.myPid()), 1000));

		back(shelf);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(ask, again);
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.until(() -> ShadowProcess.wasKilled(Process.myPid()), 5000));
	}

	private static void back(BookshelfActivity shelf) {
		shelf.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
