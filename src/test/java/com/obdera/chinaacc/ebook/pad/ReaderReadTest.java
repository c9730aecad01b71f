package com.obdera.chinaacc.ebook.pad;

import static com.obdera.chinaacc.ebook.pad.ReaderScreens.page;
import static com.obdera.chinaacc.ebook.pad.ReaderScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ExpandableListView;
import android.widget.SeekBar;

import com.obdera.chinaacc.ebook.pad.app.activity.ReadBuyActivity;
import com.obdera.chinaacc.ebook.pad.read.entity.BookCatalog;
import com.obdera.chinaacc.ebook.pad.read.label.BasicLabel;
import com.obdera.chinaacc.ebook.pad.read.task.GetHtmlContentTask;
import com.obdera.chinaacc.ebook.pad.read.label.TextLabel;
import com.obdera.chinaacc.ebook.pad.read.ui.CatalogActivity2;
import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.pad.read.view.ReadView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/** Reading a book on trial, as the store's book page opens it: catalogue and text from the server, paging, the table of contents. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the reader lays pages out by measured text
public class ReaderReadTest {

	@Rule
	public final ServerRule server = new ServerRule();
	private File sdcard;

	@Before
	public void setUp() throws Exception {
		sdcard = Screens.mountSdCardWithLowerCasePath();
	}

	private static String labels(int htmlIndex, Activity a) {
		StringBuilder sb = new StringBuilder();
		for (BasicLabel l : BookCatalog.getInstance().getAllSection().get(htmlIndex).getCruLabels(a)) {
			sb.append(l instanceof TextLabel ? ((TextLabel) l).content : "").append('\n');
		}
		return sb.toString();
	}

	@Test
	public void trialReadingPagesThroughTheFreeChapterAndTheCatalogueLeadsToASection() throws Exception {
		// as BookDetailsActivity.intentTryRead starts it
		ReadActivity read = ReaderScreens.startReader("1001", false, "初级会计实务").get();
		assertTrue(Screens.until(() -> page(read).equals("1/10"), 20000));
		assertEquals("第一章 总论", text(read, R.id.chapter_name));
		assertEquals(3, BookCatalog.getInstance().getAllSection().size());
		assertTrue(labels(0, read).contains("会计是以货币为主要计量单位，反映和监督一个单位经济活动的一种经济管理工作。"));
		// the catalogue and the free section are kept in the trial folder, the section as plain html
		File book = new File(sdcard, "chinaacc/ebookpad/trybook/1001");
		assertTrue(new File(book, "list.xml").isFile());
		assertTrue(new String(Files.readAllBytes(new File(book, "htm/111.htm").toPath()), "UTF-8").contains("<h2>第一节 会计概述</h2>"));

		// turning the page (the end of the tap / swipe gesture) shows the next two pages
		ReaderScreens.turnTo(read, true, "3/10");
		assertEquals(2, ReadView.getPageIndex());

		// table of contents from the title bar: choosing 第二节 returns to the reader at that section
		CatalogActivity2 catalog = (CatalogActivity2) ReaderScreens.list(read, R.id.catalog);
		ExpandableListView list = (ExpandableListView) catalog.findViewById(R.id.catalog_list);
		assertEquals(3, list.getExpandableListAdapter().getGroupCount()); // the volume and two chapters
		assertEquals("第二节 会计要素", name(list, 1, 1));
		list.performItemClick(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
		assertTrue(catalog.isFinishing());
		ShadowActivity.IntentForResult asked = shadowOf(read).getNextStartedActivityForResult();
		shadowOf(read).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(catalog).getResultIntent());
		assertTrue(Screens.until(() -> ReadView.getHtmlIndex() == 1 && page(read).startsWith("1/"), 10000));
		assertTrue(labels(1, read).contains("企业会计要素分为资产、负债、所有者权益、收入、费用和利润六大类。"));

		// a chapter beyond the trial: the catalogue offers to buy it
		catalog = (CatalogActivity2) ReaderScreens.list(read, R.id.catalog);
		list = (ExpandableListView) catalog.findViewById(R.id.catalog_list);
		list.performItemClick(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)), 0);
		assertFalse(catalog.isFinishing());
		assertEquals(ReadBuyActivity.class.getName(), shadowOf(catalog).getNextStartedActivity().getComponent().getClassName());
		shadowOf(read).getNextStartedActivityForResult();

		// the bottom bar's slider reaches only the free sections
		assertEquals(1, ((SeekBar) read.findViewById(R.id.seekbar)).getMax());
		// and the server keeps the text of that chapter back: the reader's content task reports a failure (431) and stores nothing
		java.util.List<Integer> what = new java.util.ArrayList<>();
		new GetHtmlContentTask(read, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				what.add(msg.what);
			}
		}, false, BookCatalog.getInstance().getAllSection().get(2)).run();
		assertTrue(Screens.until(() -> what.contains(431), 5000));
		assertFalse(new File(book, "htm/121.htm").exists());
	}

	private static String name(ExpandableListView list, int group, int child) {
		return ((com.obdera.chinaacc.ebook.pad.read.entity.CatalogItemTwo) list.getExpandableListAdapter().getChild(group, child)).getName();
	}
}
