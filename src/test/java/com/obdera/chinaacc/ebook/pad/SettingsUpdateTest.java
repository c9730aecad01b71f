package com.obdera.chinaacc.ebook.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;

import com.obdera.stub.server.SettingsRoutes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;


@RunWith(RobolectricTestRunner.class)
public class SettingsUpdateTest {

	@Rule
	public final ServerRule server = new ServerRule();

	private static AlertDialog checkUpdate(Activity setting) throws InterruptedException {
		setting.findViewById(R.id.tv_check_update).performClick();
		assertTrue(Screens.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "版本更新".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 10000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修正了若干问题", shadowOf(dialog).getMessage().toString().trim());
		return dialog;
	}

	@Test
	public void aNewerVersionOnTheServerIsOfferedAndItsApkDownloadedAndOpened() throws Exception {
		SettingsRoutes.publish(server.get(), "2.0", 2, "<p>修正了若干问题</p>");
		Activity setting = Screens.settings();

		// "cancel" keeps using this version
		checkUpdate(setting).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.until(() -> false, 500);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// "update" downloads the server's apk and hands it to the installer, then the app closes
		checkUpdate(setting).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("apk 2.0 (2)", Screens.apkHandedToTheInstaller(setting));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
