package com.obdera.chinaacc.ebook.pad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.read.entity.PageWordRect;
import com.obdera.chinaacc.ebook.pad.read.entity.Settings;
import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.pad.read.view.ReadView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** What the Reader tests share: the reader opened as the book details screen opens it, its pages, its lists, and a selection made as a long press makes it. */
class ReaderScreens {

	/** The reader of the book, created as BookDetailsActivity (e.g. its intentTryRead) starts it. */
	static ActivityController<ReadActivity> startReader(String bookId, boolean isBuy, String bookName) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class)
				.putExtra("bookId", bookId).putExtra("isBuy", isBuy).putExtra("bookName", bookName);
		return Robolectric.buildActivity(ReadActivity.class, intent).setup();
	}

	/** The SD card (a lower-case path, as the reader needs) and the reader on the first page of the book. */
	static ReadActivity open(String bookId, boolean isBuy, String bookName) throws Exception {
		Screens.mountSdCardWithLowerCasePath();
		ReadActivity read = startReader(bookId, isBuy, bookName).get();
		assertTrue(Screens.until(() -> page(read).startsWith("1/"), 20000));
		return read;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String page(ReadActivity read) {
		return text(read, R.id.page_index_left);
	}

	static void turnTo(ReadActivity read, boolean next, String page) throws InterruptedException {
		ReadView view = (ReadView) read.findViewById(R.id.read);
		read.runOnUiThread(next ? view::turnToNext : view::turnToPre);
		assertTrue(Screens.until(() -> page(read).equals(page), 5000));
	}

	/** A long press on the left page, from the top down, until it falls on a line: that line is selected and the menu shows. */
	static void selectFirstLine(ReadActivity read) {
		ReadView view = (ReadView) read.findViewById(R.id.read);
		for (int y = 0; y < view.getHeight() && !PageWordRect.getInstance().DropIsShowing(); y += 4) {
			long now = SystemClock.uptimeMillis();
			view.onLongPress(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, Settings.deviceWidth / 4f, y, 0));
		}
		assertTrue(PageWordRect.getInstance().DropIsShowing());
		assertTrue(read.findViewById(R.id.high_btn).isShown());
	}

	/** Opens a list from the title bar (button id) and returns the screen it starts. */
	static Activity list(ReadActivity read, int button) throws InterruptedException {
		read.findViewById(button).performClick();
		return Screens.follow(read, 5000);
	}

	/** Row {@code position} of a list as the list would show it. */
	static View row(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		return list.getAdapter().getView(position, null, new FrameLayout(a));
	}

	/** Hands the list's result back to the reader, as the system does when the list closes. */
	static void back(ReadActivity read, Activity list) {
		ShadowActivity.IntentForResult asked = shadowOf(read).getNextStartedActivityForResult();
		shadowOf(read).receiveResult(asked.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}
}
