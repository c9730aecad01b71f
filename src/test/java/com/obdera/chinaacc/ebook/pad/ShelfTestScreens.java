package com.obdera.chinaacc.ebook.pad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obdera.chinaacc.ebook.pad.app.activity.LoginActivity;
import com.obdera.chinaacc.ebook.pad.bookshelf.activity.BookshelfActivity;
import com.obdera.chinaacc.ebook.pad.download.BookDownloadService;
import com.obdera.frame.cwarepackage.download.model.DownloadPreference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The shelf tests' way onto the shelf and their look at it. */
public class ShelfTestScreens {

	static final int[] BOOKS = { R.id.book_1, R.id.book_2, R.id.book_3, R.id.book_4 };
	static final int[] PROGRESS = { R.id.book_pro_1, R.id.book_pro_2, R.id.book_pro_3, R.id.book_pro_4 };
	static final int[] STATES = { R.id.download_relayout_1, R.id.download_relayout_2, R.id.download_relayout_3, R.id.download_relayout_4 };
	static final int[] UNLOADED = { R.id.download_textdef_1, R.id.download_textdef_2, R.id.download_textdef_3, R.id.download_textdef_4 };
	static final int[] TRIAL = { R.id.book_try1, R.id.book_try2, R.id.book_try3, R.id.book_try4 };
	static final int[] PAUSED = { R.id.download_linlay_1, R.id.download_linlay_2, R.id.download_linlay_3, R.id.download_linlay_4 };

	/** The SD card mounted, and downloads allowed not only over WLAN, as each start of the splash sets them. */
	static void mountSdCardAndAllowDownloadsBeyondWlan() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DownloadPreference.getInstance().writeDownLoadCheck(false);
	}

	/** Logs student1 in on the log-in screen as the major choice opens it; the log-in then opens the shelf. */
	static BookshelfActivity logInToShelf() throws InterruptedException {
		Screens.letFramesComeOnlyAsTheClockRuns();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("majorTag", "LeadMajorActivity");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		Screens.typeNameAndPasswordAndPressLogIn(login, "student1", "pass1234");
		Activity shelf = Screens.follow(login, 20000);
		assertEquals(Screens.describe(shelf), BookshelfActivity.class, shelf.getClass());
		return (BookshelfActivity) shelf;
	}

	/** Taps the owned book on the shelf once its download address is known and runs the download service that the tap starts. */
	static void tapToDownload(BookshelfActivity shelf, String bookId) throws InterruptedException {
		Screens.until(() -> "click to download".equals(state(shelf, bookId)), 20000);
		assertEquals(Screens.describe(shelf), "click to download", state(shelf, bookId));
		cover(shelf, bookId).performClick();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(BookDownloadService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(BookDownloadService.class, start).create().startCommand(0, 1);
	}

	/** The cover of the book as the shelf's list shows it now (its cell is the parent; the cell's progress bar carries the book id), or null. */
	static View cover(Activity shelf, String bookId) {
		ListView list = (ListView) shelf.findViewById(R.id.bookshelf_list);
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		for (int row = 0; adapter != null && row < adapter.getCount(); row++) {
			View view = adapter.getView(row, null, list);
			for (int i = 0; i < BOOKS.length; i++) {
				View book = view.findViewById(BOOKS[i]);
				if (book.getVisibility() == View.VISIBLE && bookId.equals(view.findViewById(PROGRESS[i]).getTag())) {
					return book;
				}
			}
		}
		return null;
	}

	/** What the shelf's cell of the book shows: null (no such book), "trial", "click to download", "downloading", "paused" or "on the shelf". */
	static String state(Activity shelf, String bookId) {
		View cover = cover(shelf, bookId);
		if (cover == null) {
			return null;
		}
		View cell = (View) cover.getParent();
		for (int i = 0; i < STATES.length; i++) {
			View overlay = cell.findViewById(STATES[i]);
			if (overlay != null) {
				if (cell.findViewById(TRIAL[i]).getVisibility() == View.VISIBLE) {
					return "trial";
				}
				if (overlay.getVisibility() != View.VISIBLE) {
					return "on the shelf";
				}
				if (cell.findViewById(UNLOADED[i]).getVisibility() == View.VISIBLE) {
					return "click to download";
				}
				return cell.findViewById(PAUSED[i]).getVisibility() == View.VISIBLE ? "paused" : "downloading";
			}
		}
		return null;
	}
}
