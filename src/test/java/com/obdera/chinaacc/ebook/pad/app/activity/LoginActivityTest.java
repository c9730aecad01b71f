package com.obdera.chinaacc.ebook.pad.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.Screens;
import com.obdera.chinaacc.ebook.pad.app.config.Constants;
import com.obdera.chinaacc.ebook.pad.app.config.Preference;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.service.UserService;
import com.obdera.chinaacc.ebook.pad.bookshelf.activity.BookshelfActivity;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.Book;
import com.obdera.chinaacc.ebook.pad.bookshelf.service.BookshelfService;
import com.obdera.lib.crypto.AES;
import com.obdera.lib.crypto.MD5;

import com.obdera.chinaacc.ebook.pad.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Rule
	public final ServerRule server = new ServerRule();

	/** Fills the log-in form, presses the button and lets the answers come in; returns the message line. */
	static String login(Activity login, String name, String psw) throws InterruptedException {
		((EditText) login.findViewById(R.id.userNameEditText)).setText(name);
		((EditText) login.findViewById(R.id.userPswEditText)).setText(psw);
		TextView msg = (TextView) login.findViewById(R.id.msg_tv);
		msg.setText("");
		login.findViewById(R.id.login_btn).performClick();
		Screens.until(() -> msg.length() > 0, 10000);
		return msg.getText().toString();
	}

	@Test
	public void fromTheChoiceOfMajorTheRightPasswordShelvesTheUsersBooksOthersShowTheMessageAndStay() throws Exception {
		Screens.letFramesComeOnlyAsTheClockRuns();
		server.get().grantBook("100002", "3001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
				.putExtra("majorTag", "LeadMajorActivity"); // as LeadMajorActivity's button starts it
		Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

		assertEquals("请输入用户名", login(login, "", "secret99"));
		assertEquals("请输入密码", login(login, "student2", ""));
		assertEquals("用户名或密码错误", login(login, "student2", "wrong"));
		assertFalse(login.isFinishing());
		assertFalse(PageExtra.isLogin());

		// the server refuses a request whose pkey is not md5(username + domain + passwd + memberlevel + login key)
		String url = "http://portal.example/interface/login.php?username=student2&passwd=secret99&domain=%40chinaacc.com&memberlevel=android&pkey=";
		assertTrue(get(url + MD5.getMD5("student2@chinaacc.comsecret99android" + "LOGIN_REGISTER_KEY_PLACEHOLDER")).contains("<code>0</code>"));
		assertTrue(get(url + MD5.getMD5("student2@chinaacc.comsecret99android" + "another key")).contains("<code>-1</code>"));

		assertEquals("登录成功", login(login, "student2", "secret99"));
		Activity shelf = Screens.follow(login, 20000);
		assertEquals(Screens.describe(shelf), BookshelfActivity.class, shelf.getClass());
		assertTrue(PageExtra.isLogin());
		assertEquals("100002", PageExtra.getUid());
		assertEquals("100002", Preference.getInstance().readLastUID());
		// the password went in the request's body, not its address
		assertFalse(server.get().lastQuery("/interface/login.php").contains("secret99"));
		String stored = new UserService(shelf).readUser("100002").getPsw();
		assertEquals("secret99", AES.decrypt(Constants.ANDROID_ID, stored));
		List<String> owned = new ArrayList<String>();
		for (Book b : new BookshelfService(shelf).selectBookShelf("100002")) {
			owned.add(b.getBookId() + (b.getIsBuy() == 1 ? " bought" : ""));
		}
		assertTrue(owned.toString(), owned.contains("3001 bought"));
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
