package com.obdera.chinaacc.ebook.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.read.ui.BookmarkActivity;
import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.pad.read.view.ReadView;
import com.obdera.stub.server.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;

/** Bookmarks: marking a page in the reader, finding it in the list, going back to it, deleting it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderBookmarkTest {

	private SchoolServer server;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("sdcard")); // lower-case path, as the reader needs
		server = SchoolServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static BookmarkActivity bookmarks(ReadActivity read) throws InterruptedException {
		read.findViewById(R.id.bookmark).performClick();
		return (BookmarkActivity) Screens.follow(read, 5000);
	}

	@Test
	public void aMarkedPageIsListedLeadsBackToThePageAndCanBeDeleted() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class)
				.putExtra("bookId", "1001").putExtra("isBuy", false).putExtra("bookName", "初级会计实务");
		ReadActivity read = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
		ReadView view = (ReadView) read.findViewById(R.id.read);
		assertTrue(Screens.until(() -> text(read, R.id.page_index_left).equals("1/10"), 20000));
		read.runOnUiThread(view::turnToNext);
		assertTrue(Screens.until(() -> text(read, R.id.page_index_left).equals("3/10"), 5000));

		read.findViewById(R.id.addmark).performClick();
		assertEquals("成功标记书签", Screens.toast());
		read.runOnUiThread(view::turnToPre);
		assertTrue(Screens.until(() -> text(read, R.id.page_index_left).equals("1/10"), 5000));

		// the list shows the chapter and the mark with the page's first words; choosing it returns to that page
		BookmarkActivity marks = bookmarks(read);
		assertEquals("共找到1条书签", text(marks, R.id.total_num));
		ListView list = (ListView) marks.findViewById(R.id.mark_all);
		View item = list.getAdapter().getView(1, null, new FrameLayout(marks));
		assertTrue(((TextView) item.findViewById(R.id.content)).getText().toString().startsWith("会计的基本职能是核算和监督"));
		item.findViewById(R.id.sesion_content).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(read).getNextStartedActivityForResult();
		shadowOf(read).receiveResult(asked.intent, shadowOf(marks).getResultCode(), shadowOf(marks).getResultIntent());
		assertTrue(Screens.until(() -> text(read, R.id.page_index_left).equals("3/10"), 10000));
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
