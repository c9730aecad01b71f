package com.obdera.chinaacc.ebook.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obdera.frame.push.download.DownLoadDailog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class PushDownloadTest {

	@Rule
	public final ServerRule server = new ServerRule();

	@Test
	public void anOfferedAppOpensTheDeclaredDownloadScreenWhoseDownloadFetchesAndInstallsIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// ApkDownloader's own HTTP client takes no proxy setting: the message names the server replacement's address
		String uri = "http://127.0.0.1:" + server.get().port() + "/apk/ebookpad.apk";
		app.sendBroadcast(new Intent(app.getPackageName() + ".push.SHOW_NOTIFICATION").setPackage(app.getPackageName())
				.putExtra("NOTIFICATION_ACTION", "2").putExtra("NOTIFICATION_TITLE", "会计题库")
				.putExtra("NOTIFICATION_MESSAGE", "新版题库上线").putExtra("NOTIFICATION_URI", uri));
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(app.getPackageManager().resolveActivity(started, 0));
		Activity dialog = Robolectric.buildActivity(DownLoadDailog.class, started).setup().get();
		assertEquals("会计题库", ((TextView) dialog.findViewById(R.id.activity_dailog_title)).getText().toString());
		assertEquals("新版题库上线", ((TextView) dialog.findViewById(R.id.activity_dailog_msg)).getText().toString());

		dialog.findViewById(R.id.activity_dailog_download).performClick();
		assertEquals("apk 1.0 (1)", Screens.apkHandedToTheInstaller(dialog));
		assertTrue(dialog.isFinishing());
	}
}
