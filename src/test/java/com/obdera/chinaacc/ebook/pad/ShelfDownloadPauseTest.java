package com.obdera.chinaacc.ebook.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obdera.chinaacc.ebook.pad.bookshelf.activity.BookshelfActivity;
import com.obdera.chinaacc.ebook.pad.download.BookDownloadService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShelfDownloadPauseTest {

	@Rule
	public final ServerRule server = new ServerRule();

	@Test
	public void aDownloadThatLosesTheNetworkIsShownPausedAndATapContinuesIt() throws Exception {
		ShelfTestScreens.mountSdCardAndAllowDownloadsBeyondWlan();
		server.get().grantBook("100001", "1001");
		BookshelfActivity shelf = ShelfTestScreens.logInToShelf();
		assertTrue(Screens.until(() -> "click to download".equals(ShelfTestScreens.state(shelf, "1001")), 20000));
		ShelfTestScreens.cover(shelf, "1001").performClick();
		assertEquals("downloading", ShelfTestScreens.state(shelf, "1001"));

		// the network goes before the download service gets to it: it gives up all downloads
		ConnectivityManager cm = (ConnectivityManager) shelf.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		service();
		assertTrue(Screens.describe(shelf), Screens.until(() -> "paused".equals(ShelfTestScreens.state(shelf, "1001")), 10000));

		shadowOf(cm).setActiveNetworkInfo(network);
		ShelfTestScreens.cover(shelf, "1001").performClick(); // continue
		service();
		assertTrue(Screens.describe(shelf), Screens.until(() -> "on the shelf".equals(ShelfTestScreens.state(shelf, "1001")), 30000));
	}

	private static void service() {
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(BookDownloadService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(BookDownloadService.class, start).create().startCommand(0, 1);
	}
}
