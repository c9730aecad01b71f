package com.obdera.chinaacc.ebook.pad;

import static com.obdera.chinaacc.ebook.pad.ReaderScreens.page;
import static com.obdera.chinaacc.ebook.pad.ReaderScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.pad.read.ui.SeachActivity;
import com.obdera.chinaacc.ebook.pad.read.view.ReadView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Searching the book's stored sections from the reader's title bar; a result opens the reader at its page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderSearchTest {

	@Rule
	public final ServerRule server = new ServerRule();
	private File sdcard;

	@Before
	public void setUp() throws Exception {
		sdcard = Screens.mountSdCardWithLowerCasePath();
	}

	@Test
	public void aFoundPassageOpensTheReaderAtItsPage() throws Exception {
		ActivityController<ReadActivity> controller = ReaderScreens.startReader("1002", false, "经济法基础");
		ReadActivity read = controller.get();
		assertTrue(Screens.until(() -> page(read).startsWith("1/"), 20000));
		// the reader fetches the neighbouring section in the background; the search reads the stored sections (this book is all free)
		assertTrue(Screens.until(() -> new File(sdcard, "chinaacc/ebookpad/trybook/1002/htm/212.htm").isFile(), 10000));

		SeachActivity search = (SeachActivity) ReaderScreens.list(read, R.id.seach);
		EditText words = (EditText) search.findViewById(R.id.seach_edit);
		words.requestFocus(); // the user types into it (Robolectric keeps the activity's focus apart)
		shadowOf(search).setCurrentFocus(words);
		words.setText("智力成果");
		search.findViewById(R.id.seachbtn).performClick();
		assertTrue(Screens.until(() -> "已查找出全部数据".equals(Screens.toast()), 10000));
		ListView results = (ListView) search.findViewById(R.id.result);
		assertEquals(1, results.getAdapter().getCount() - results.getHeaderViewsCount() - results.getFooterViewsCount());
		TextView found = (TextView) row(search, R.id.result, 1).findViewById(R.id.search_result_content);
		assertTrue(found.getText().toString().contains("智力成果"));

		// choosing it: the search closes and the reader (single task) gets the place and turns to that page
		results.performItemClick(results, 1, 0);
		assertTrue(search.isFinishing());
		Intent back = shadowOf(search).getNextStartedActivity();
		assertEquals("search", back.getStringExtra("from"));
		controller.newIntent(back);
		assertEquals(1, back.getIntExtra("pageIndex", -1)); // 第二节
		assertTrue(Screens.until(() -> ReadView.getHtmlIndex() == 1 && page(read).equals("7/8"), 10000));
	}
}
