package com.obdera.chinaacc.ebook.pad.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.Screens;
import com.obdera.chinaacc.ebook.pad.exam.activity.ExamBaseActivity;
import com.obdera.chinaacc.ebook.pad.faq.entity.Faq;
import com.obdera.chinaacc.ebook.pad.faq.service.FaqService;
import com.obdera.chinaacc.ebook.pad.ServerRule;
import com.obdera.stub.server.ExamFaqRoutes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExamFaqAskTest {

	@Rule
	public final ServerRule server = new ServerRule();

	@Test
	public void aQuestionAboutAnExerciseOfABoughtBookIsStoredByTheServer() throws Exception {
		// the free first chapter can be practised without the book, but asking needs it
		Screens.logInThroughTheLoginScreen("student1", "pass1234");
		ExamBaseActivity trial = ExamFaqScreens.sectionExercises("11", "第一章 总论", "111");
		trial.findViewById(R.id.ll_ask).performClick();
		assertEquals("请先下载本书", Screens.toast());
		assertEquals(null, trial.findViewById(R.id.ask_content));

		server.get().grantBook("100001", "1001");
		Screens.logInThroughTheLoginScreen("student1", "pass1234"); // the log-in fetches the shelf again
		ExamBaseActivity exam = ExamFaqScreens.sectionExercises("11", "第一章 总论", "111");
		exam.findViewById(R.id.ll_ask).performClick();
		assertEquals("引用试题：【单选】 会计的基本职能是（ ）。", ((TextView) exam.findViewById(R.id.ask_reference)).getText().toString());
		exam.findViewById(R.id.ask_commit).performClick(); // nothing written yet
		assertEquals("请输入提问内容", Screens.toast());
		((EditText) exam.findViewById(R.id.ask_content)).setText("核算和监督有什么关系？");
		exam.findViewById(R.id.ask_commit).performClick();
		assertTrue(Screens.until(() -> "提问成功，请等待老师回复".equals(Screens.toast()), 10000));

		List<Map<String, String>> asked = ExamFaqRoutes.faqsOf(server.get(), "100001");
		assertEquals(1, asked.size());
		Map<String, String> q = asked.get(0);
		assertEquals(List.of("核算和监督有什么关系？", "1", "90001", "1001", "11", "111", "第一章 总论", "第一节 会计概述"),
				List.of(q.get("content"), q.get("faqFlag"), q.get("questionID"), q.get("productID"), q.get("chapterID"),
						q.get("sectionID"), q.get("chapterName"), q.get("selectionName")));
		List<Faq> mine = new FaqService(exam).queryAllFaqsOfBook("1001"); // the app's own copy, no longer a draft
		assertEquals(1, mine.size());
		assertEquals(q.get("faqID"), mine.get(0).getFaqId());
		assertEquals(Faq.NO_DRAFT, mine.get(0).getIsDraft());
		assertNotNull(mine.get(0).getSubmitDate());
	}
}
