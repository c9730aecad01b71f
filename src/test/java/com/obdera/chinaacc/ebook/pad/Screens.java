package com.obdera.chinaacc.ebook.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.obdera.chinaacc.ebook.pad.app.activity.LoginActivity;
import com.obdera.chinaacc.ebook.pad.app.activity.SplashActivity;
import com.obdera.chinaacc.ebook.pad.bookshelf.activity.BookshelfActivity;
import com.obdera.frame.activity.BaseApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Set;

/** Runs the app's screens under Robolectric the way the system would: the launcher first, then each started activity. */
public class Screens {

	/** Starts the launcher from the manifest and follows its hand-over. */
	public static Activity launch() throws InterruptedException {
		return follow(splash(), 30000);
	}

	/** Creates the launcher's screen as the system does. */
	public static Activity splash() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
	}

	/**
	 * The app's loading spinners repeat for ever (Integer.MAX_VALUE times): with frames that move the clock themselves,
	 * Robolectric's idling would play them for ever, so from now on frames come only as the tests let the clock run.
	 */
	public static void letFramesComeOnlyAsTheClockRuns() {
		ShadowChoreographer.setPaused(true);
	}

	/**
	 * Mounts an SD card at a new temporary folder and returns that folder. Its path is in lower case, as on a device:
	 * the app takes the SD card's path in lower case (e.g. ReadActivity.getSDBookDirectory, where the reader finds list.xml).
	 */
	public static File mountSdCardWithLowerCasePath() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sdcard = Files.createTempDirectory("sdcard").toFile();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		return sdcard;
	}

	/**
	 * Starts the launcher while no server is reachable: its genuine-client check, version check and phone info fail
	 * (the app then does nothing about the check). Their failures are delivered without moving the clock, so the
	 * splash's delayed hand-over is still to come when this returns the splash; start the server, then follow it.
	 */
	public static SplashActivity startTheSplashWhileNoServerIsReachable() throws Exception {
		letFramesComeOnlyAsTheClockRuns();
		SplashActivity splash = (SplashActivity) splash();
		long end = System.currentTimeMillis() + 20000;
		while (!allRequestsAreDone() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return splash;
	}

	/** Whether the app's request queue has no request running or waiting. */
	public static boolean allRequestsAreDone() throws ReflectiveOperationException {
		RequestQueue queue = BaseApplication.getInstance().getRequestQueue();
		Field currentRequests = RequestQueue.class.getDeclaredField("mCurrentRequests");
		currentRequests.setAccessible(true);
		return ((Set<?>) currentRequests.get(queue)).isEmpty();
	}

	/** Types the user's name and password into the log-in screen and presses its log-in button. */
	public static void typeNameAndPasswordAndPressLogIn(Activity login, String name, String password) {
		((EditText) login.findViewById(R.id.userNameEditText)).setText(name);
		((EditText) login.findViewById(R.id.userPswEditText)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
	}

	/** Types the user's name and password into the log-in screen and logs in; the screen closes when done. */
	public static void logIn(Activity login, String name, String password) throws InterruptedException {
		typeNameAndPasswordAndPressLogIn(login, name, password);
		assertTrue(describe(login), until(login::isFinishing, 20000));
	}

	/** Logs in on LoginActivity opened without extras (its online login stores the user and the shelf the server sends). */
	public static void logInThroughTheLoginScreen(String name, String password) throws InterruptedException {
		letFramesComeOnlyAsTheClockRuns();
		Activity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
		logIn(login, name, password);
	}

	/** The settings screen as the bookshelf (opened as the splash opens it, without extras) starts it from its settings button. */
	public static Activity settings() throws InterruptedException {
		Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), BookshelfActivity.class);
		Activity shelf = Robolectric.buildActivity(BookshelfActivity.class, intent).setup().get();
		shelf.findViewById(R.id.setting_button).performClick();
		return follow(shelf, 5000);
	}

	/** Lets the main looper and the app's threads run until the screen starts another one (which is then created), or the time is up. */
	public static Activity follow(Activity from, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end && !ShadowProcess.wasKilled(Process.myPid())) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				if (next.getComponent() == null) {
					return from;
				}
				try {
					Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
					return Robolectric.buildActivity(type, next).setup().get();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
			Thread.sleep(20);
		}
		return from;
	}

	/** Runs the main looper until the condition holds or the time is up. */
	public static boolean until(java.util.function.BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		return true;
	}

	/** The screen's class and the texts that it shows, and the last toast. */
	public static String describe(Activity activity) {
		StringBuilder sb = new StringBuilder(activity.getClass().getName());
		sb.append(activity.isFinishing() ? " (finished)" : "");
		sb.append(ShadowProcess.wasKilled(Process.myPid()) ? ", the app closed" : "").append('\n');
		texts(activity.getWindow().getDecorView(), sb);
		String toast = toast();
		if (toast != null) {
			sb.append("toast: ").append(toast).append('\n');
		}
		return sb.toString();
	}

	/** Waits until the app hands an apk to the installer, checks that it is the cache's temp.apk, and returns its contents. */
	public static String apkHandedToTheInstaller(Activity from) throws Exception {
		Intent[] install = new Intent[1];
		assertTrue(until(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		assertEquals(new File(from.getCacheDir(), "temp.apk"), apk);
		return new String(Files.readAllBytes(apk.toPath()), "UTF-8");
	}

	/** The text of the last toast, also of one that shows its own view. */
	public static String toast() {
		if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null) {
			StringBuilder sb = new StringBuilder();
			texts(ShadowToast.getLatestToast().getView(), sb);
			return sb.toString().trim();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
