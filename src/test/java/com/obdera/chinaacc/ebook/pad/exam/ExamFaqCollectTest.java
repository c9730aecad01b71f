package com.obdera.chinaacc.ebook.pad.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.Screens;
import com.obdera.chinaacc.ebook.pad.app.activity.SettingActivity;
import com.obdera.chinaacc.ebook.pad.exam.activity.ExamBaseActivity;
import com.obdera.chinaacc.ebook.pad.exam.activity.QuestionCollectionAct;

import com.obdera.chinaacc.ebook.pad.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExamFaqCollectTest {

	@Rule
	public final ServerRule server = new ServerRule();

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The collected exercises as the settings screen opens them, once loaded. */
	private static Activity collection() throws InterruptedException {
		Activity setting = Robolectric.buildActivity(SettingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
		setting.findViewById(R.id.tv_questions_collect).performClick();
		Activity collect = Screens.follow(setting, 10000);
		assertEquals(QuestionCollectionAct.class, collect.getClass());
		Screens.until(() -> collect.findViewById(R.id.ll_progress).getVisibility() == View.GONE, 10000);
		return collect;
	}

	@Test
	public void aCollectedExerciseIsListedUnderSettingsAndPractisedAgain() throws Exception {
		server.get().grantBook("100001", "1001");
		Screens.logInThroughTheLoginScreen("student1", "pass1234");

		Activity empty = collection(); // nothing collected yet: no practice
		assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_no_data).getVisibility());
		empty.findViewById(R.id.ib_right_button).performClick();
		assertEquals("暂无收藏的试题", Screens.toast());

		ExamBaseActivity exam = ExamFaqScreens.sectionExercises("11", "第一章 总论", "111");
		exam.findViewById(R.id.ll_collect).performClick();
		assertEquals("已收藏", Screens.toast());
		assertEquals("取消收藏", text(exam, R.id.tv_collect));

		Activity collect = collection();
		ListView list = (ListView) collect.findViewById(R.id.collect_listview);
		ListAdapter rows = list.getAdapter();
		assertEquals(1, rows.getCount());
		View row = rows.getView(0, null, list);
		assertEquals("(1/1)单项选择题", text(row, R.id.title));
		assertEquals("1.会计的基本职能是（ ）。", text(row, R.id.content));

		collect.findViewById(R.id.ib_right_button).performClick(); // 组卷练习
		Activity practice = Screens.follow(collect, 10000);
		assertEquals(ExamBaseActivity.class, practice.getClass());
		ListView lv = (ListView) practice.findViewById(R.id.exam_listview);
		assertTrue(Screens.until(() -> lv.getAdapter() != null, 10000));
		assertTrue(text(practice, R.id.title).endsWith("、单项选择题(1/1)")); // the collection gives no type numbers: "零、"
		assertEquals("取消收藏", text(practice, R.id.tv_collect));
	}
}
