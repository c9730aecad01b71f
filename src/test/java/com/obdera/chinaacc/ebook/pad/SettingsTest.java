package com.obdera.chinaacc.ebook.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.app.activity.SettingActivity;
import com.obdera.chinaacc.ebook.pad.app.config.Preference;
import com.obdera.stub.server.SettingsRoutes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Rule
	public final ServerRule server = new ServerRule();

	private static int syncSwitch(Activity setting) {
		TextView sync = (TextView) setting.findViewById(R.id.tv_data_sync);
		return shadowOf(sync.getCompoundDrawables()[2]).getCreatedFromResId();
	}

	@Test
	public void dataSyncSwitchIsStoredFeedbackReachesTheServerAndTheVersionIsTheNewest() throws Exception {
		// a device has an ANDROID_ID (the feedback's deviceid when there is no IMEI); Robolectric's has none
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// data sync: on by default; a tap turns it off, and the next visit shows it off
		Activity setting = Screens.settings();
		assertEquals(Screens.describe(setting), SettingActivity.class, setting.getClass());
		assertEquals(R.drawable.btn_on, syncSwitch(setting));
		setting.findViewById(R.id.tv_data_sync).performClick();
		assertEquals(R.drawable.btn_off, syncSwitch(setting));
		assertFalse(Preference.getInstance().readDataSync());
		setting.finish();
		setting = Screens.settings();
		assertEquals(R.drawable.btn_off, syncSwitch(setting));

		// feedback: the contact must be a mobile number and the text not empty, else nothing is sent
		setting.findViewById(R.id.tv_suggestion_feedback).performClick();
		TextView submit = (TextView) setting.findViewById(R.id.tv_close);
		assertEquals("提交", submit.getText().toString());
		EditText contact = (EditText) setting.findViewById(R.id.et_contact);
		EditText text = (EditText) setting.findViewById(R.id.et_user_suggestion);
		submit.performClick();
		assertEquals("联系方式没有输入哦", Screens.toast());
		contact.setText("12345678901");
		submit.performClick();
		assertEquals("请输入正确的手机号码", Screens.toast());
		contact.setText("13812345678");
		submit.performClick();
		assertEquals("您还没有提建议了", Screens.toast());
		text.setText("希望增加夜间模式");
		submit.performClick();
		Activity sent = setting;
		assertTrue(Screens.until(sent::isFinishing, 10000));
		assertEquals("反馈成功，感谢您的宝贵意见！", Screens.toast());
		List<Map<String, String>> feedback = SettingsRoutes.feedback(server.get());
		assertEquals(1, feedback.size());
		assertEquals("希望增加夜间模式", feedback.get(0).get("content"));
		assertEquals("13812345678", feedback.get(0).get("email"));
		assertEquals("1.0", feedback.get(0).get("version"));

		// update check: the server's newest version is this one
		setting = Screens.settings();
		setting.findViewById(R.id.tv_check_update).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(Screens.until(() -> "已是最新版本".equals(Screens.toast()), 10000));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
