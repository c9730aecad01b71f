package com.obdera.chinaacc.ebook.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.obdera.chinaacc.ebook.pad.bookshelf.activity.BookshelfActivity;
import com.obdera.stub.server.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShelfListTest {

	@Test
	public void theShelfShowsTrialBooksAndAPullLoadsABookBoughtMeanwhileOrSaysTheServerCannotBeReached() throws Exception {
		SchoolServer server = SchoolServer.start();
		try {
			BookshelfActivity shelf = ShelfTestScreens.logInToShelf();
			for (String trial : new String[] { "1001", "1002", "2001", "3001" }) {
				assertTrue(trial, Screens.until(() -> "trial".equals(ShelfTestScreens.state(shelf, trial)), 20000));
			}

			// bought meanwhile (the server's own book 1001 has a package): pulling the shelf down loads it from the server
			server.grantBook("100001", "1001");
			pull(shelf);
			assertTrue(Screens.describe(shelf), Screens.until(() -> "click to download".equals(ShelfTestScreens.state(shelf, "1001")), 20000));
			assertEquals("trial", ShelfTestScreens.state(shelf, "2001"));

			// the server gone: the pull says so and the shelf keeps its books
			server.stop();
			server = null;
			pull(shelf);
			assertTrue(Screens.until(() -> "获取图书信息失败".equals(Screens.toast()), 20000));
			assertEquals("click to download", ShelfTestScreens.state(shelf, "1001"));
		} finally {
			if (server != null) {
				server.stop();
			}
		}
	}

	/** A finger pulls the shelf's list down and lets go. */
	private static void pull(BookshelfActivity shelf) throws InterruptedException {
		ListView list = (ListView) shelf.findViewById(R.id.bookshelf_list);
		long t = SystemClock.uptimeMillis();
		int[] ys = { 10, 200, 400, 600, 800 };
		for (int i = 0; i <= ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.onTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[Math.min(i, ys.length - 1)], 0));
		}
		Screens.until(() -> false, 1000);
	}
}
