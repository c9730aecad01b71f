package com.obdera.chinaacc.ebook.pad;

import static com.obdera.chinaacc.ebook.pad.ReaderScreens.page;
import static com.obdera.chinaacc.ebook.pad.ReaderScreens.row;
import static com.obdera.chinaacc.ebook.pad.ReaderScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.read.ui.BookmarkActivity;
import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.pad.read.view.ReadView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Bookmarks: marking a page in the reader, finding it in the list, going back to it, deleting it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderBookmarkTest {

	@Rule
	public final ServerRule server = new ServerRule();

	@Before
	public void setUp() throws Exception {
		Screens.mountSdCardWithLowerCasePath();
	}

	private static BookmarkActivity bookmarks(ReadActivity read) throws InterruptedException {
		return (BookmarkActivity) ReaderScreens.list(read, R.id.bookmark);
	}

	@Test
	public void aMarkedPageIsListedLeadsBackToThePageAndCanBeDeleted() throws Exception {
		ReadActivity read = ReaderScreens.startReader("1001", false, "初级会计实务").get();
		assertTrue(Screens.until(() -> page(read).equals("1/10"), 20000));
		ReaderScreens.turnTo(read, true, "3/10");

		read.findViewById(R.id.addmark).performClick();
		assertEquals("成功标记书签", Screens.toast());
		ReaderScreens.turnTo(read, false, "1/10");

		// the list shows the chapter and the mark with the page's first words; choosing it returns to that page
		BookmarkActivity marks = bookmarks(read);
		assertEquals("共找到1条书签", text(marks, R.id.total_num));
		View item = row(marks, R.id.mark_all, 1);
		assertEquals("理工作。", ((TextView) item.findViewById(R.id.content)).getText().toString()); // the page's first line, the end of the first paragraph
		item.findViewById(R.id.sesion_content).performClick();
		ReaderScreens.back(read, marks);
		assertTrue(Screens.until(() -> page(read).equals("3/10"), 10000));
		assertEquals(0, ReadView.getHtmlIndex());

		// managing the list: select all, delete
		marks = bookmarks(read);
		marks.findViewById(R.id.manager).performClick();
		marks.findViewById(R.id.selsect_all).performClick();
		marks.findViewById(R.id.delete_btn).performClick();
		assertEquals("暂无书签", text(marks, R.id.no_data_text1));
		assertEquals(View.VISIBLE, marks.findViewById(R.id.no_data_lay).getVisibility());
		marks.finish();
		assertEquals(View.VISIBLE, bookmarks(read).findViewById(R.id.no_data_lay).getVisibility()); // gone from the database too
	}
}
