package com.obdera.chinaacc.ebook.pad;

import static com.obdera.chinaacc.ebook.pad.ReaderScreens.page;
import static com.obdera.chinaacc.ebook.pad.ReaderScreens.row;
import static com.obdera.chinaacc.ebook.pad.ReaderScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.read.entity.PageWordRect;
import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Highlights and wavy lines: marking selected words from the selection menu, their lists, going back to one, deleting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderMarksSignTest {

	@Rule
	public final ServerRule server = new ServerRule();

	@Test
	public void highlightsAndWavyLinesAreListedApartLeadBackToTheirPageAndCanBeDeleted() throws Exception {
		ReadActivity read = ReaderScreens.open("1001", false, "初级会计实务");
		ReaderScreens.turnTo(read, true, "3/10");
		ReaderScreens.selectFirstLine(read);
		read.findViewById(R.id.high_btn).performClick();
		assertFalse(PageWordRect.getInstance().DropIsShowing()); // the selection ends with the mark
		ReaderScreens.selectFirstLine(read);
		read.findViewById(R.id.line_btn).performClick();
		ReaderScreens.selectFirstLine(read);
		read.findViewById(R.id.line_btn).performClick(); // the same words again: the wavy line replaces the one there
		ReaderScreens.turnTo(read, false, "1/10");

		// the title bar's highlight list (result 3) shows only the highlight, under its chapter and section; choosing it turns there
		Activity highs = ReaderScreens.list(read, R.id.highlight);
		assertEquals("共找到1条高亮", text(highs, R.id.total_num));
		assertEquals("第一章 总论", ((TextView) row(highs, R.id.chapter_list, 0).findViewById(R.id.chapter_name)).getText().toString());
		View item = row(highs, R.id.chapter_list, 1);
		assertEquals("第一节 会计概述", ((TextView) item.findViewById(R.id.sesion_name)).getText().toString());
		item.findViewById(R.id.sesion_content).performClick();
		ReaderScreens.back(read, highs);
		assertTrue(Screens.until(() -> page(read).equals("3/10"), 10000));

		// the wavy line list (result 2): select all, delete; the highlight stays
		Activity waves = ReaderScreens.list(read, R.id.wavylines);
		assertEquals("共找到1条波浪线", text(waves, R.id.total_num));
		waves.findViewById(R.id.manager).performClick();
		waves.findViewById(R.id.selsect_all).performClick();
		waves.findViewById(R.id.delete_btn).performClick();
		assertEquals("本章暂无波浪线", text(waves, R.id.no_data_text1));
		waves.finish();
		assertEquals(View.VISIBLE, ReaderScreens.list(read, R.id.wavylines).findViewById(R.id.no_data_lay).getVisibility());
		assertEquals("共找到1条高亮", text(ReaderScreens.list(read, R.id.highlight), R.id.total_num));
	}
}
