package com.obdera.chinaacc.ebook.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obdera.chinaacc.ebook.pad.app.activity.LeadMajorActivity;
import com.obdera.chinaacc.ebook.pad.app.activity.SplashActivity;
import com.obdera.chinaacc.ebook.pad.app.config.Preference;
import com.obdera.chinaacc.ebook.pad.bookshelf.activity.BookshelfActivity;
import com.obdera.stub.server.SchoolServer;

/** The store tests' way in: the start behind the genuine-client check, a major chosen, the shelf. */
public class StoreSteps {

	/**
	 * Starts the launcher while no server is reachable (the genuine-client check fails and the app does nothing about it),
	 * then starts the server: the splash's delayed hand-over stores the server's majors and, with no user and no books,
	 * opens the choice of a major. Choosing the major at this place of the grid shelves its books and opens the shelf.
	 */
	static BookshelfActivity shelf(SchoolServer[] server, int major) throws Exception {
		Preference.getInstance().writeVersion(1); // this version has run before: no guide
		SplashActivity splash = Screens.startTheSplashWhileNoServerIsReachable();
		server[0] = SchoolServer.start();
		LeadMajorActivity lead = next(splash, LeadMajorActivity.class);
		GridView grid = (GridView) lead.findViewById(R.id.lead_major_gridview);
		assertTrue(Screens.until(() -> grid.getAdapter() != null, 10000));
		grid.getAdapter().getView(major, null, grid).findViewById(R.id.lead_major_name).performClick();
		return next(lead, BookshelfActivity.class);
	}

	/** The screen that this one opens next, which must be of this type. */
	static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		Activity next = Screens.follow(from, 20000);
		assertEquals(Screens.describe(next), type, next.getClass());
		return type.cast(next);
	}

	/** The adapter of a list, without its header and footer. */
	static ListAdapter items(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The user comes back to this screen (the one on top has closed): it is paused and resumed as the system does. */
	static void back(Activity activity) {
		android.app.Instrumentation instrumentation = new android.app.Instrumentation();
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnResume(activity);
	}

	static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(view.performClick());
	}
}
