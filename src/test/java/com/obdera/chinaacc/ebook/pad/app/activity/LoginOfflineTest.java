package com.obdera.chinaacc.ebook.pad.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.Screens;
import com.obdera.chinaacc.ebook.pad.app.config.Constants;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.service.UserService;
import com.obdera.lib.crypto.AES;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginOfflineTest {

	@Test
	public void offlineAStoredAccountOpensOnlyWithItsOwnPassword() throws Exception {
		UserService users = new UserService(RuntimeEnvironment.getApplication());
		users.insertUser("100001", "student1", AES.encrypt(Constants.ANDROID_ID, "pass1234"));
		users.insertUser("100002", "student2", "secret99"); // a stored password that does not decrypt
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		((EditText) login.findViewById(R.id.userNameEditText)).setText("student2");
		((EditText) login.findViewById(R.id.userPswEditText)).setText("pass1234");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("登录失败，请稍后重试", Screens.toast());
		assertFalse(PageExtra.isLogin());

		((EditText) login.findViewById(R.id.userNameEditText)).setText("student1");
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(PageExtra.isLogin());
		assertEquals("100001", PageExtra.getUid());
	}
}
