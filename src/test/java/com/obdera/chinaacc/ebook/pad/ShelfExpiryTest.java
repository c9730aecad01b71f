package com.obdera.chinaacc.ebook.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.bookshelf.activity.BookshelfActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class ShelfExpiryTest {

	@Rule
	public final ServerRule server = new ServerRule();

	@Test
	public void theShelfWarnsOnceOfAnOwnedBookThatClosesWithinTenDaysAndNoLongerOffersAClosedOneToDownload() throws Exception {
		server.get().grantBook("100001", "1001", LocalDate.now().plusDays(5).toString());
		server.get().grantBook("100001", "2001", LocalDate.now().plusDays(20).toString()); // not soon: no warning
		server.get().grantBook("100001", "1002", LocalDate.now().minusDays(1).toString()); // closed: no longer owned
		BookshelfActivity first = ShelfTestScreens.logInToShelf();
		assertTrue(Screens.until(() -> "click to download".equals(ShelfTestScreens.state(first, "1001")), 20000));
		assertEquals("a closed book is offered on trial again, not to download", "trial", ShelfTestScreens.state(first, "1002"));
		assertNull("the shelf that the log-in opens has not read the closing dates yet", ShadowDialog.getLatestDialog());

		// the shelf as the app opens it next (the splash or a payment): it shows the warning
		open();
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning != null && warning.isShowing());
		ListAdapter books = ((ListView) warning.findViewById(R.id.clostbook_list)).getAdapter();
		assertEquals(1, books.getCount());
		android.view.View row = books.getView(0, null, null);
		assertEquals("初级会计实务", ((TextView) row.findViewById(R.id.bookname)).getText().toString());
		assertEquals("图书还有 5天到期", ((TextView) row.findViewById(R.id.bookclosetime)).getText().toString());
		warning.findViewById(R.id.successbutton).performClick();
		assertTrue(!warning.isShowing());

		// warned once: the next opening says nothing
		ShadowDialog.reset();
		open();
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Opens the shelf and lets its window be laid out (attached), where it looks for closing books. */
	private static void open() throws InterruptedException {
		Robolectric.buildActivity(BookshelfActivity.class, new Intent(RuntimeEnvironment.getApplication(), BookshelfActivity.class)).setup();
		Screens.until(() -> ShadowDialog.getLatestDialog() != null, 2000);
	}
}
