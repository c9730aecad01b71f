package com.obdera.chinaacc.ebook.pad.exam;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.Screens;
import com.obdera.chinaacc.ebook.pad.app.activity.LoginActivity;
import com.obdera.chinaacc.ebook.pad.exam.activity.ExamBaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** What the ExamFaq tests share: a log-in through the app's login screen and the exercise screen as the catalogue opens it. */
class ExamFaqScreens {

	/**
	 * Logs in on LoginActivity; its online login stores the user and the shelf that the server sends. The app's loading
	 * spinners repeat for ever, so frames come only as the clock runs (else Robolectric's idling would never end).
	 */
	static void login(String name, String password) throws InterruptedException {
		ShadowChoreographer.setPaused(true);
		Activity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.userNameEditText)).setText(name);
		((EditText) login.findViewById(R.id.userPswEditText)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(Screens.describe(login), Screens.until(login::isFinishing, 20000));
	}

	/** ExamBaseActivity with the extras that CatalogTwoAdapter gives for a section's exercises, once it has loaded. */
	static ExamBaseActivity sectionExercises(String chapterId, String chapterName, String sectionId) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamBaseActivity.class)
				.putExtra("chapterId", chapterId).putExtra("subjectName", chapterName).putExtra("sectionID", sectionId)
				.putExtra("ebookId", "1001").putExtra("source_type", 10);
		ExamBaseActivity exam = Robolectric.buildActivity(ExamBaseActivity.class, intent).setup().get();
		ListView lv = (ListView) exam.findViewById(R.id.exam_listview);
		Screens.until(() -> exam.isFinishing() || lv.getAdapter() != null, 20000);
		return exam;
	}
}
