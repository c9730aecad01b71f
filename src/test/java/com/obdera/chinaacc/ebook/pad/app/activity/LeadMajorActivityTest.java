package com.obdera.chinaacc.ebook.pad.app.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.Screens;
import com.obdera.chinaacc.ebook.pad.app.config.Preference;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.bookshelf.activity.BookshelfActivity;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.Book;
import com.obdera.chinaacc.ebook.pad.bookshelf.service.BookshelfService;
import com.obdera.stub.server.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LeadMajorActivityTest {

	@Test
	public void withoutUserTheStartOpensTheServersMajorsAndChoosingOneShelvesItsBooks() throws Exception {
		Preference.getInstance().writeVersion(1); // this version has run before: no guide
		SchoolServer[] server = new SchoolServer[1];
		try {
			Activity lead = SplashHandOverTest.behindTheCheck(server);
			assertEquals(Screens.describe(lead), LeadMajorActivity.class, lead.getClass());
			GridView grid = (GridView) lead.findViewById(R.id.lead_major_gridview);
			Screens.until(() -> grid.getAdapter() != null, 10000);
			ListAdapter majors = grid.getAdapter();
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < majors.getCount(); i++) {
				names.add(((Button) majors.getView(i, null, grid).findViewById(R.id.lead_major_name)).getText().toString());
			}
			assertEquals(List.of("初级会计职称", "中级会计职称", "注册会计师"), names);

			majors.getView(1, null, grid).findViewById(R.id.lead_major_name).performClick();
			Activity shelf = Screens.follow(lead, 20000);
			assertEquals(Screens.describe(shelf), BookshelfActivity.class, shelf.getClass());
			assertEquals("2", Preference.getInstance().readMajorid());
			List<String> books = new ArrayList<String>();
			for (Book b : new BookshelfService(shelf).selectBookShelf(PageExtra.getUid())) {
				books.add(b.getBookId());
			}
			assertEquals(List.of("2001"), books);
		} finally {
			if (server[0] != null) {
				server[0].stop();
			}
		}
	}
}
