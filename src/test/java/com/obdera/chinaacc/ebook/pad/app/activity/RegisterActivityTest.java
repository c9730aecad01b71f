package com.obdera.chinaacc.ebook.pad.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.Screens;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.service.UserService;

import com.obdera.chinaacc.ebook.pad.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Rule
	public final ServerRule server = new ServerRule();

	private static Activity register(String name, String psw) throws InterruptedException {
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get(); // as LoginActivity's "register" starts it
		((EditText) register.findViewById(R.id.userRegisterNameEditText)).setText(name);
		((EditText) register.findViewById(R.id.userRegisterPswEditText)).setText(psw);
		register.findViewById(R.id.rigister_btn).performClick();
		TextView msg = (TextView) register.findViewById(R.id.msg_tv);
		Screens.until(() -> register.isFinishing() || msg.length() > 0 && !"注册成功".contentEquals(msg.getText()), 10000);
		return register;
	}

	@Test
	public void aNewNameIsRegisteredAndLoggedInAndCanLogInAgainATakenNameGetsTheRefusal() throws Exception {
		Screens.letFramesComeOnlyAsTheClockRuns();
		Activity register = register("newuser1", "abc12345");
		assertTrue(Screens.describe(register), register.isFinishing());
		assertEquals("登录成功", ((TextView) register.findViewById(R.id.msg_tv)).getText().toString());
		assertTrue(PageExtra.isLogin());
		assertEquals("newuser1", PageExtra.getUserName());
		String uid = PageExtra.getUid();
		assertEquals("newuser1", new UserService(register).readUser(uid).getName());

		PageExtra.setLogin(false);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("登录成功", LoginActivityTest.login(login, "newuser1", "abc12345"));
		assertEquals(uid, PageExtra.getUid());

		Activity taken = register("student1", "abc12345");
		assertEquals("用户名已存在", ((TextView) taken.findViewById(R.id.msg_tv)).getText().toString());
		assertFalse(taken.isFinishing());
	}
}
