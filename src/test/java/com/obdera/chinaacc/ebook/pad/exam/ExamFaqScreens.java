package com.obdera.chinaacc.ebook.pad.exam;

import android.content.Intent;
import android.widget.ListView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.Screens;
import com.obdera.chinaacc.ebook.pad.exam.activity.ExamBaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the ExamFaq tests share: the exercise screen as the catalogue opens it. */
class ExamFaqScreens {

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
