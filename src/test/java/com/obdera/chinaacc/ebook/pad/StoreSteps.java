package com.obdera.chinaacc.ebook.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.obdera.chinaacc.ebook.pad.app.activity.LeadMajorActivity;
import com.obdera.chinaacc.ebook.pad.app.activity.SplashActivity;
import com.obdera.chinaacc.ebook.pad.app.config.Preference;
import com.obdera.chinaacc.ebook.pad.bookshelf.activity.BookshelfActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.stub.server.SchoolServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.util.Set;

/** The store tests' way in: the start behind the genuine-client check, a major chosen, the shelf; and logging in. */
public class StoreSteps {

	/**
	 * Starts the launcher while no server is reachable (the genuine-client check fails and the app does nothing about it),
	 * then starts the server: the splash's delayed hand-over stores the server's majors and, with no user and no books,
	 * opens the choice of a major. Choosing the major at this place of the grid shelves its books and opens the shelf.
	 */
	static BookshelfActivity shelf(SchoolServer[] server, int major) throws Exception {
		ShadowChoreographer.setPaused(true); // frames only as the clock goes (the app's endless loading animations)
		Preference.getInstance_2().writeVersion(1); // this version has run before: no guide
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		RequestQueue queue = BaseApplication.getInstance().getRequestQueue();
		Field f = RequestQueue.class.getDeclaredField("mCurrentRequests");
		f.setAccessible(true);
		Set<?> current = (Set<?>) f.get(queue);
		long end = System.currentTimeMillis() + 20000;
		while (!current.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		server[0] = SchoolServer.start();
		LeadMajorActivity lead = next(splash, LeadMajorActivity.class);
		GridView grid = (GridView) lead.findViewById(R.id.lead_major_gridview);
		assertTrue(Screens.until(() -> grid.getAdapter() != null, 10000));
		grid.getAdapter().getView(major, null, grid).findViewById(R.id.lead_major_name).performClick();
		return next(lead, BookshelfActivity.class);
	}

	/** Types the user's name and password into the log-in screen and logs in; the screen closes when done. */
	static void logIn(Activity login, String name, String password) throws InterruptedException {
		((EditText) login.findViewById(R.id.userNameEditText)).setText(name);
		((EditText) login.findViewById(R.id.userPswEditText)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(Screens.describe(login), Screens.until(login::isFinishing, 20000));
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
