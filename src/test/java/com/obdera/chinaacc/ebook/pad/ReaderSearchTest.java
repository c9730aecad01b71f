package com.obdera.chinaacc.ebook.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.pad.read.ui.SeachActivity;
import com.obdera.chinaacc.ebook.pad.read.view.ReadView;
import com.obdera.stub.server.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Searching the book's stored sections from the reader's title bar; a result opens the reader at its page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderSearchTest {

	private SchoolServer server;
	private File sdcard;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sdcard = Files.createTempDirectory("sdcard").toFile(); // lower-case path, as the reader needs
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		server = SchoolServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aFoundPassageOpensTheReaderAtItsPage() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class)
				.putExtra("bookId", "1002").putExtra("isBuy", false).putExtra("bookName", "经济法基础");
		ActivityController<ReadActivity> controller = Robolectric.buildActivity(ReadActivity.class, intent).setup();
		ReadActivity read = controller.get();
		assertTrue(Screens.until(() -> text(read, R.id.page_index_left).startsWith("1/"), 20000));
		// the reader fetches the neighbouring section in the background; the search reads the stored sections (this book is all free)
		assertTrue(Screens.until(() -> new File(sdcard, "chinaacc/ebookpad/trybook/1002/htm/212.htm").isFile(), 10000));

		read.findViewById(R.id.seach).performClick();
		SeachActivity search = (SeachActivity) Screens.follow(read, 5000);
		EditText words = (EditText) search.findViewById(R.id.seach_edit);
		words.requestFocus(); // the user types into it (Robolectric keeps the activity's focus apart)
		shadowOf(search).setCurrentFocus(words);
		words.setText("智力成果");
		search.findViewById(R.id.seachbtn).performClick();
		assertTrue(Screens.until(() -> "已查找出全部数据".equals(Screens.toast()), 10000));
		ListView results = (ListView) search.findViewById(R.id.result);
		assertEquals(1, results.getAdapter().getCount() - results.getHeaderViewsCount() - results.getFooterViewsCount());
		TextView found = (TextView) results.getAdapter().getView(1, null, new FrameLayout(search)).findViewById(R.id.search_result_content);
		assertTrue(found.getText().toString().contains("智力成果"));

		// choosing it: the search closes and the reader (single task) gets the place and turns to that page
		results.performItemClick(results, 1, 0);
		assertTrue(search.isFinishing());
		Intent back = shadowOf(search).getNextStartedActivity();
		assertEquals("search", back.getStringExtra("from"));
		controller.newIntent(back);
		assertEquals(1, back.getIntExtra("pageIndex", -1)); // 第二节
		assertTrue(Screens.until(() -> ReadView.getHtmlIndex() == 1 && text(read, R.id.page_index_left).equals("7/8"), 10000));
	}
}
