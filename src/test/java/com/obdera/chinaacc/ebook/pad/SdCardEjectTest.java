package com.obdera.chinaacc.ebook.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.obdera.chinaacc.ebook.pad.bookshelf.activity.BookshelfActivity;
import com.obdera.frame.app.UsbBroadCastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SdCardEjectTest {

	@Test
	public void removingTheCardWhileAScreenIsOpenClosesTheScreensAndEndsTheProcess() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File sdcard = Screens.mountSdCardWithLowerCasePath();
		// the system's media broadcast names the card as a file: URI
		Intent eject = new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(sdcard));
		assertEquals(UsbBroadCastReceiver.class.getName(),
				app.getPackageManager().queryBroadcastReceivers(eject, 0).get(0).activityInfo.name);

		Activity shelf = Robolectric.buildActivity(BookshelfActivity.class,
				new Intent().setClass(app, BookshelfActivity.class)).setup().get();
		// Robolectric hands a manifest receiver only an intent without data
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT));
		assertTrue(Screens.until(() -> ShadowProcess.wasKilled(android.os.Process.myPid()), 5000));
		assertTrue(shelf.isFinishing());
	}
}
