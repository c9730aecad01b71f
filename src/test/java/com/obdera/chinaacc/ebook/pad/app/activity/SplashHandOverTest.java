package com.obdera.chinaacc.ebook.pad.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import com.obdera.chinaacc.ebook.pad.Screens;
import com.obdera.chinaacc.ebook.pad.app.config.Constants;
import com.obdera.chinaacc.ebook.pad.app.config.Preference;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.service.MajorService;
import com.obdera.chinaacc.ebook.pad.app.service.MoreAppService;
import com.obdera.chinaacc.ebook.pad.app.service.UserService;
import com.obdera.lib.crypto.AES;
import com.obdera.stub.server.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashHandOverTest {

	/**
	 * Starts the splash from the launcher while no server is reachable: its genuine-client check, version check and
	 * phone info fail (the app then does nothing about the check). Then the server starts and the splash's own delayed
	 * hand-over runs against it. Returns the screen that the hand-over opens.
	 */
	static Activity behindTheCheck() throws Exception {
		return behindTheCheck(new SchoolServer[1]);
	}

	static Activity behindTheCheck(SchoolServer[] server) throws Exception {
		SplashActivity splash = Screens.startTheSplashWhileNoServerIsReachable();
		assertTrue("the start's requests did not fail", Screens.allRequestsAreDone());
		server[0] = SchoolServer.start();
		return Screens.follow(splash, 20000);
	}

	@Test
	public void storedUserLogsInAgainLoadsMajorsAndAppsAndSeesTheGuideOnceThenAStartWithTheServerIsRefused() throws Exception {
		// the user that a log-in stored (LoginActivity.insertUser and its loginSuccessListener)
		UserService users = new UserService(RuntimeEnvironment.getApplication());
		users.insertUser("100001", "student1", AES.encrypt(Constants.ANDROID_ID, "pass1234"));
		Preference.getInstance().writeLastUID("100001");

		SchoolServer[] server = new SchoolServer[1];
		try {
			Activity next = behindTheCheck(server);
			assertEquals(Screens.describe(next), GuideActivity.class, next.getClass());
			assertTrue(PageExtra.isLogin());
			assertEquals("student1", PageExtra.getUserName());
			assertEquals(32, PageExtra.getSid().length()); // a session of the server
			assertEquals(3, new MajorService(next).selectMajor().size());
			assertTrue(Screens.until(() -> new MoreAppService(next).hasApp(), 10000));
			assertEquals(1, Preference.getInstance().readVersion());

			// a start of a later run, now that the server is reachable, is refused as not genuine and closes the app
			Screens.splash();
			assertTrue(Screens.until(() -> ShadowProcess.wasKilled(Process.myPid()), 10000));
			assertEquals("请使用官方客户端！", ShadowToast.getTextOfLatestToast());
			Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, download.getAction());
		} finally {
			if (server[0] != null) {
				server[0].stop();
			}
		}
	}
}
