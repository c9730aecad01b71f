package com.obdera.chinaacc.ebook.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.bookshelf.activity.BookshelfActivity;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.Book;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.BookList;
import com.obdera.chinaacc.ebook.pad.read.entity.CatalogItemTwo;
import com.obdera.chinaacc.ebook.pad.shopping.activity.BookDetailsActivity;
import com.obdera.chinaacc.ebook.pad.shopping.activity.BookListActivity;
import com.obdera.chinaacc.ebook.pad.shopping.activity.HasSelectedActivity;
import com.obdera.chinaacc.ebook.pad.shopping.service.HasSelectedService;
import com.obdera.chinaacc.ebook.pad.view.xlist.XListView;
import com.obdera.stub.server.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreBrowseTest {

	@Test
	public void theStoreListsBooksByMajorAndABooksDetailsShowItsCatalogueAndPutItInTheCart() throws Exception {
		Screens.mountSdCardWithLowerCasePath(); // the catalogue is kept on the SD card
		SchoolServer[] server = new SchoolServer[1];
		try {
			BookshelfActivity shelf = StoreSteps.shelf(server, 0);
			// the shelf's store button opens the store with all books of all majors
			StoreSteps.click(shelf, R.id.shopping_button);
			BookListActivity store = StoreSteps.next(shelf, BookListActivity.class);
			XListView list = (XListView) store.findViewById(R.id.bookshop_list);
			assertTrue(Screens.until(() -> list.getAdapter() != null, 10000));
			assertEquals("书城-全部", ((TextView) store.findViewById(R.id.shopingTitleText)).getText().toString());
			assertEquals(List.of("1001", "1002", "2001", "3001"), ids(list));

			// the title opens the majors; choosing one lists its books only
			StoreSteps.click(store, R.id.booklist_title_layout);
			GridView majors = popupGrid();
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < majors.getAdapter().getCount(); i++) {
				names.add(((Button) majors.getAdapter().getView(i, null, majors).findViewById(R.id.bookshop_text)).getText().toString());
			}
			assertEquals(List.of("全部", "初级会计职称", "中级会计职称", "注册会计师"), names);
			majors.getAdapter().getView(1, null, majors).findViewById(R.id.bookshop_text).performClick();
			assertEquals("书城-初级会计职称", ((TextView) store.findViewById(R.id.shopingTitleText)).getText().toString());
			assertTrue(Screens.until(() -> ids(list).equals(List.of("1001", "1002")), 10000));

			// the list's foot asks for the next page: there are no more books
			View foot = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
			assertTrue(foot.performClick());
			assertTrue(Screens.until(() -> text(foot).contains("已是全部图书了"), 10000));
			assertEquals(List.of("1001", "1002"), ids(list));

			// a cover opens the book's details, whose catalogue comes from the server; the first chapter is free
			ListAdapter rows = StoreSteps.items(list);
			rows.getView(0, null, list).findViewById(R.id.book_1).performClick();
			BookDetailsActivity details = StoreSteps.next(store, BookDetailsActivity.class);
			assertEquals("初级会计实务", ((TextView) details.findViewById(R.id.tv_bookName)).getText().toString());
			assertEquals("38.00", ((TextView) details.findViewById(R.id.tv_price)).getText().toString());
			ExpandableListView catalogue = (ExpandableListView) details.findViewById(R.id.catalog_list);
			assertTrue(Screens.until(() -> catalogue.getExpandableListAdapter() != null
					&& catalogue.getExpandableListAdapter().getGroupCount() > 0, 10000));
			List<String> chapters = new ArrayList<String>();
			for (int i = 0; i < catalogue.getExpandableListAdapter().getGroupCount(); i++) {
				CatalogItemTwo item = (CatalogItemTwo) catalogue.getExpandableListAdapter().getGroup(i);
				chapters.add(item.getName() + (item.isShowFree() ? " (free)" : ""));
			}
			assertEquals(List.of("初级会计实务", "第一章 总论 (free)", "第二章 资产"), chapters);
			assertEquals(View.VISIBLE, details.findViewById(R.id.bt_tryRead).getVisibility());

			// into the cart: the cart opens with the book in it
			StoreSteps.click(details, R.id.bt_putShoppingCar);
			HasSelectedActivity cart = StoreSteps.next(details, HasSelectedActivity.class);
			assertEquals("1001", new HasSelectedService(cart).selectBookid());
			assertTrue(details.isFinishing());
		} finally {
			if (server[0] != null) {
				server[0].stop();
			}
		}
	}

	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			sb.append(text(((android.view.ViewGroup) view).getChildAt(i))).append('\n');
		}
		return sb.toString();
	}

	private static List<String> ids(XListView list) {
		List<String> ids = new ArrayList<String>();
		ListAdapter rows = StoreSteps.items(list);
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			BookList row = (BookList) rows.getItem(i);
			for (Book b : new Book[] { row.getBook1(), row.getBook2(), row.getBook3(), row.getBook4() }) {
				if (b != null) {
					ids.add(b.getBookId());
				}
			}
		}
		return ids;
	}

	/** The majors' grid in the store's drop-down (a window of its own). */
	@SuppressWarnings("unchecked")
	private static GridView popupGrid() throws Exception {
		Class<?> global = Class.forName("android.view.WindowManagerGlobal");
		Object instance = global.getMethod("getInstance").invoke(null);
		java.lang.reflect.Field views = global.getDeclaredField("mViews");
		views.setAccessible(true);
		for (View root : (List<View>) views.get(instance)) {
			View grid = root.findViewById(R.id.bookshop_gridview);
			if (grid != null) {
				return (GridView) grid;
			}
		}
		throw new AssertionError("no majors drop-down");
	}
}
