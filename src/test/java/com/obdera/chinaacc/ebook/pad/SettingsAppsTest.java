package com.obdera.chinaacc.ebook.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.app.activity.AppRecommendActivity;
import com.obdera.chinaacc.ebook.pad.app.service.MoreAppService;
import com.obdera.stub.server.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsAppsTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The app is not installed: the installer asks, and "yes" opens its download link. */
	private static Intent download() {
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否下载此应用 ？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		return open;
	}

	private static List<String> names(Activity recommend) throws InterruptedException {
		ListView list = (ListView) recommend.findViewById(R.id.lv_recommend);
		assertTrue(Screens.describe(recommend), Screens.until(() -> list.getAdapter() != null, 20000));
		ListAdapter apps = list.getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < apps.getCount(); i++) {
			names.add(((TextView) apps.getView(i, null, list).findViewById(R.id.app_recommend_name)).getText().toString());
		}
		return names;
	}

	@Test
	public void theServersAppsAreListedStoredShownInSettingsAndOfferedForDownload() throws Exception {
		SchoolServer server = SchoolServer.start();
		try {
			// nothing stored yet: the settings show the three built-in apps
			Activity setting = Screens.settings();
			assertEquals(List.of("会计移动课堂", "会计移动班", "会计继续教育"),
					List.of(text(setting, R.id.app_text1), text(setting, R.id.app_text2), text(setting, R.id.app_text3)));
			setting.findViewById(R.id.app1).performClick();
			assertEquals("http://www.apps.example/android/course.apk", download().getDataString());

			// the recommendation screen lists the server's apps; tapping one offers its download
			setting.findViewById(R.id.rl_recommand).performClick();
			Activity recommend = Screens.follow(setting, 5000);
			assertEquals(AppRecommendActivity.class, recommend.getClass());
			assertEquals(List.of("随时随地听课", "考前练习"), names(recommend));
			ListView list = (ListView) recommend.findViewById(R.id.lv_recommend);
			list.getAdapter().getView(1, null, list).performClick();
			assertEquals("http://www.apps.example/android/exam.apk", download().getDataString());

			// they are stored, and the settings now show them (by their order)
			assertTrue(Screens.until(() -> new MoreAppService(recommend).hasApp(), 10000));
			setting = Screens.settings();
			assertEquals(List.of("考前练习", "随时随地听课"), List.of(text(setting, R.id.app_text1), text(setting, R.id.app_text2)));

			// without the server the recommendation screen shows the stored apps
			server.stop();
			setting.findViewById(R.id.iv_command_arrow).performClick();
			assertEquals(List.of("考前练习", "随时随地听课"), names(Screens.follow(setting, 5000)));
		} finally {
			server.stop();
		}
	}
}
