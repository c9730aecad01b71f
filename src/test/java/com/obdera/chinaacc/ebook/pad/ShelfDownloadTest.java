package com.obdera.chinaacc.ebook.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.obdera.chinaacc.ebook.pad.app.uitl.PathUtil;
import com.obdera.chinaacc.ebook.pad.bookshelf.activity.BookshelfActivity;
import com.obdera.chinaacc.ebook.pad.read.entity.BookCatalog;
import com.obdera.chinaacc.ebook.pad.read.util.ReadUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShelfDownloadTest {

	@Rule
	public final ServerRule server = new ServerRule();

	@Test
	public void anOwnedBookTappedOnTheShelfIsDownloadedAndUnpackedWhereTheReaderReadsIt() throws Exception {
		ShelfTestScreens.mountSdCardAndAllowDownloadsBeyondWlan();
		server.get().grantBook("100001", "1001");
		BookshelfActivity shelf = ShelfTestScreens.logInToShelf();
		ShelfTestScreens.tapToDownload(shelf, "1001");
		// the package arrives before the main thread hands on the answer to the book key's request
		Thread.sleep(3000);

		File book = new File(Environment.getExternalStorageDirectory(), PathUtil.getPathBook() + "/1001");
		assertTrue(Screens.describe(shelf), Screens.until(() -> "on the shelf".equals(ShelfTestScreens.state(shelf, "1001")), 30000));
		assertFalse("the package is removed once unpacked", new File(Environment.getExternalStorageDirectory(),
				PathUtil.getPathBookDownload() + "/1001.zip").exists());
		// the reader's catalogue and the section text, decrypted with this device's key
		BookCatalog.getInstance().setData(new File(book, "list.xml").getAbsolutePath(), "1001");
		assertEquals(3, BookCatalog.getInstance().getAllSection().size());
		String link = BookCatalog.getInstance().getAllSection().get(0).link;
		String html = ReadUtil.readHTML(book + "/htm/" + link.substring(link.lastIndexOf('/') + 1), true);
		assertNotNull(html);
		assertTrue(html, html.contains("<h2>第一节 会计概述</h2><p>会计是以货币为主要计量单位"));
	}
}
