package com.obdera.chinaacc.ebook.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.bookshelf.activity.BookshelfActivity;
import com.obdera.chinaacc.ebook.pad.push.ui.PushMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsPushTest {

	private static boolean bold(TextView title) {
		return title.getTypeface() != null && (title.getTypeface().getStyle() & Typeface.BOLD) != 0;
	}

	private static Activity shelf() {
		Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), BookshelfActivity.class);
		return Robolectric.buildActivity(BookshelfActivity.class, intent).setup().get();
	}

	/** The badges of the shelf and of the settings, and the message screen that the settings open. */
	private static Activity messages(int badgeVisibility, String count) throws InterruptedException {
		Activity shelf = shelf();
		assertEquals(badgeVisibility, shelf.findViewById(R.id.pushimage).getVisibility());
		shelf.findViewById(R.id.setting_button).performClick();
		Activity setting = Screens.follow(shelf, 5000);
		TextView num = (TextView) setting.findViewById(R.id.tv_message_num);
		assertEquals(badgeVisibility, num.getVisibility());
		assertEquals(count, num.getVisibility() == View.VISIBLE ? num.getText().toString() : null);
		setting.findViewById(R.id.rl_push_message).performClick();
		Activity messages = Screens.follow(setting, 5000);
		assertEquals(PushMessageActivity.class, messages.getClass());
		return messages;
	}

	private static void push(String title) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(app.getPackageName() + ".push.SHOW_NOTIFICATION").setPackage(app.getPackageName())
				.putExtra("NOTIFICATION_TITLE", title).putExtra("NOTIFICATION_MESSAGE", title));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void storedMessagesBadgeTheShelfAndSettingsAndAreListedAndMarkedRead() throws Exception {
		Activity none = messages(View.GONE, null);
		assertEquals("暂无消息", Screens.toast());
		assertNull(((ListView) none.findViewById(R.id.msgListView)).getAdapter());

		// two plain messages (no action) arrive through the push client
		push("新书上架：初级会计实务");
		Thread.sleep(1100);
		push("考试报名提醒");

		ListView list = (ListView) messages(View.VISIBLE, "2").findViewById(R.id.msgListView);
		ListAdapter adapter = list.getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView title = (TextView) adapter.getView(i, null, list).findViewById(R.id.push_msg_title);
			titles.add(title.getText().toString());
			assertTrue(bold(title)); // unread when listed
		}
		assertEquals(List.of("考试报名提醒", "新书上架：初级会计实务"), titles);

		// now read: no badge any more, the list shows them as read
		list = (ListView) messages(View.GONE, null).findViewById(R.id.msgListView);
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.push_msg_title);
		assertFalse(bold(title));
	}
}
