package com.obdera.chinaacc.ebook.pad.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.Screens;
import com.obdera.chinaacc.ebook.pad.faq.entity.Faq;
import com.obdera.chinaacc.ebook.pad.faq.service.FaqService;
import com.obdera.chinaacc.ebook.pad.faq.ui.BookListFaqAct;
import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.pad.ServerRule;
import com.obdera.stub.server.ExamFaqRoutes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExamFaqMyQaTest {

	@Rule
	public final ServerRule server = new ServerRule();

	private static String text(View v, int id) {
		TextView t = (TextView) v.findViewById(id);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	@Test
	public void theServersAnswersToMyQuestionsAreListedAndOpeningOneMarksItRead() throws Exception {
		server.get().grantBook("100001", "1001");
		String answered = ExamFaqRoutes.ask(server.get(), "100001", Map.of("productID", "1001", "chapterID", "11", "sectionID", "111",
				"questionID", "90001", "faqFlag", "1", "content", "核算和监督有什么关系？", "pointContext", "会计的基本职能是（ ）。"));
		ExamFaqRoutes.answer(server.get(), answered, "核算是监督的基础，监督是核算的保障。", "网校老师");
		ExamFaqRoutes.ask(server.get(), "100001", Map.of("productID", "1001", "chapterID", "11", "sectionID", "111",
				"questionID", "90002", "faqFlag", "1", "content", "权责发生制为什么不是基本假设？"));
		Screens.logInThroughTheLoginScreen("student1", "pass1234");

		// the reader of the bought book opens "答疑" (TitleBarView)
		ReadActivity.cruBookId = "1001";
		ReadActivity.isBuy = true;
		ActivityController<BookListFaqAct> controller = Robolectric.buildActivity(BookListFaqAct.class,
				new Intent(RuntimeEnvironment.getApplication(), BookListFaqAct.class).putExtra("result", 11)).setup();
		BookListFaqAct faqs = controller.get();
		ListView list = (ListView) faqs.findViewById(R.id.faq_book_list);
		assertTrue(Screens.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2, 10000));
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(2, rows.getCount());
		View first = rows.getView(0, null, list);
		View second = rows.getView(1, null, list);
		assertEquals("问：核算和监督有什么关系？", text(first, R.id.actioncontext));
		assertEquals("答：核算是监督的基础，监督是核算的保障。", text(first, R.id.item_txt_answer));
		assertEquals("问：权责发生制为什么不是基本假设？", text(second, R.id.actioncontext));
		assertEquals("", text(second, R.id.item_txt_answer));
		assertEquals(View.VISIBLE, second.findViewById(R.id.item_action_txt_wait).getVisibility());

		first.performClick(); // shows the exercise asked about, fetched from the server
		ListView exercise = (ListView) faqs.findViewById(R.id.faq_exam_elv);
		assertTrue(Screens.until(() -> exercise.getAdapter() != null, 10000));
		assertEquals("一、单项选择题(1/1)", text(faqs.findViewById(R.id.faq_exam_elv), R.id.title));

		faqs.findViewById(R.id.back).performClick(); // leaving tells the server what was read
		controller.pause().stop().destroy();
		assertTrue(Screens.until(() -> "1".equals(new FaqService(faqs).queryOneFaq(answered).getIsRead()), 10000));
		for (Map<String, String> q : ExamFaqRoutes.faqsOf(server.get(), "100001")) {
			assertEquals(q.get("faqID"), q.get("faqID").equals(answered) ? Faq.YES_READ : Faq.NO_READ, q.get("isRead"));
		}
	}
}
