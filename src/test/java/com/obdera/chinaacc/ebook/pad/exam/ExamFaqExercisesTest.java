package com.obdera.chinaacc.ebook.pad.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.Screens;
import com.obdera.chinaacc.ebook.pad.exam.activity.ExamBaseActivity;
import com.obdera.chinaacc.ebook.pad.exam.db.ExamRecordService;

import com.obdera.chinaacc.ebook.pad.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExamFaqExercisesTest {

	@Rule
	public final ServerRule server = new ServerRule();

	private static String text(ExamBaseActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void sectionExercisesComeFromTheServerAndCommittingScoresAndRecordsThem() throws Exception {
		server.get().grantBook("100001", "1001");
		Screens.logInThroughTheLoginScreen("student1", "pass1234");

		// a section without exercises on the server: told so, and the screen closes
		ExamBaseActivity none = ExamFaqScreens.sectionExercises("12", "第二章 资产", "121");
		assertTrue(none.isFinishing());
		assertEquals("本节暂无试题", Screens.toast());

		ExamBaseActivity exam = ExamFaqScreens.sectionExercises("11", "第一章 总论", "111");
		ListView lv = (ListView) exam.findViewById(R.id.exam_listview);
		assertEquals("3", text(exam, R.id.tv_total_num));
		assertEquals("一、单项选择题(1/3)", text(exam, R.id.title));
		lv.performItemClick(null, 1, 0); // A, right; goes on by itself
		assertTrue(Screens.until(() -> text(exam, R.id.title).equals("二、多项选择题(2/3)"), 5000));
		lv.performItemClick(null, 1, 0);
		lv.performItemClick(null, 2, 0);
		lv.performItemClick(null, 4, 0); // ABD, right
		exam.findViewById(R.id.tv_next).performClick();
		assertTrue(Screens.until(() -> text(exam, R.id.title).equals("三、判断题(3/3)"), 5000));
		lv.performItemClick(null, 2, 0); // B, wrong; all done: the app offers to hand in
		Screens.until(() -> false, 1000);
		assertEquals("3", text(exam, R.id.tv_have_done_num));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.until(() -> false, 500);

		assertEquals("答题结果", text(exam, R.id.tv_top_title));
		assertEquals("66.7%", text(exam, R.id.tv_correct_rate));
		assertEquals("3", text(exam, R.id.tv_total_questions));
		assertEquals("2", text(exam, R.id.tv_correct_num));
		assertEquals("1", text(exam, R.id.tv_error_num));
		assertEquals("0", text(exam, R.id.tv_undo_num));
		assertTrue(new ExamRecordService("100001", "1001", exam).isExistRecordBySectionID("111"));

		exam.findViewById(R.id.ib_left_button).performClick(); // back to the reader with the result
		assertEquals(1988, shadowOf(exam).getResultCode());
	}
}
