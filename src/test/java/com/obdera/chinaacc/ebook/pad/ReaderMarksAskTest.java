package com.obdera.chinaacc.ebook.pad;

import static com.obdera.chinaacc.ebook.pad.ReaderScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.obdera.chinaacc.ebook.pad.app.activity.ReadBuyActivity;
import com.obdera.chinaacc.ebook.pad.faq.entity.Faq;
import com.obdera.chinaacc.ebook.pad.faq.service.FaqService;
import com.obdera.chinaacc.ebook.pad.read.entity.PageWordRect;
import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;
import com.obdera.stub.server.ExamFaqRoutes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

/** Asking a teacher about selected words: only for a bought book; the question reaches the server and the app keeps it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderMarksAskTest {

	@Rule
	public final ServerRule server = new ServerRule();

	@Test
	public void aQuestionOnSelectedWordsOfABoughtBookIsStoredByTheServer() throws Exception {
		Screens.logInThroughTheLoginScreen("student1", "pass1234");
		ReadActivity trial = ReaderScreens.open("1001", false, "初级会计实务");
		ReaderScreens.selectFirstLine(trial);
		trial.findViewById(R.id.pop_faq_btn).performClick();
		assertEquals("请先购买本书", Screens.toast());
		Intent buy = shadowOf(trial).getNextStartedActivity();
		assertEquals(ReadBuyActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("1001", buy.getStringExtra("bookid"));
		long now = SystemClock.uptimeMillis(); // back in the reader, a touch away from the words ends the selection
		trial.findViewById(R.id.read).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse(PageWordRect.getInstance().DropIsShowing());
		trial.finish();

		server.get().grantBook("100001", "1001");
		Screens.logInThroughTheLoginScreen("student1", "pass1234"); // the log-in fetches the shelf again
		ReadActivity read = ReaderScreens.open("1001", true, "初级会计实务");
		ReaderScreens.selectFirstLine(read);
		read.findViewById(R.id.pop_faq_btn).performClick();
		String quote = text(read, R.id.ask_reference).replaceFirst("^引用原文：", "");
		assertTrue(quote, quote.length() > 1 && "第一节 会计概述".startsWith(quote)); // the page's first line: the heading
		read.findViewById(R.id.ask_commit).performClick(); // nothing written yet
		assertEquals("请输入提问内容", Screens.toast());
		((EditText) read.findViewById(R.id.ask_content)).setText("核算和监督哪个在先？");
		read.findViewById(R.id.ask_commit).performClick();
		assertTrue(Screens.until(() -> "提问成功，请等待老师回复".equals(Screens.toast()), 10000));
		read.findViewById(R.id.back).performClick(); // the question sent, the title bar's back leaves the reader
		assertTrue(read.isFinishing());

		List<Map<String, String>> asked = ExamFaqRoutes.faqsOf(server.get(), "100001");
		assertEquals(1, asked.size());
		Map<String, String> q = asked.get(0);
		assertEquals(List.of("核算和监督哪个在先？", "1001", "11", "111"),
				List.of(q.get("content"), q.get("productID"), q.get("chapterID"), q.get("sectionID")));
		List<Faq> mine = new FaqService(read).queryAllFaqsOfBook("1001"); // the app's own copy, no longer a draft
		assertEquals(1, mine.size());
		assertEquals(q.get("faqID"), mine.get(0).getFaqId());
		assertEquals(Faq.NO_DRAFT, mine.get(0).getIsDraft());
		assertEquals(quote, mine.get(0).getQuoteContent());
	}
}
