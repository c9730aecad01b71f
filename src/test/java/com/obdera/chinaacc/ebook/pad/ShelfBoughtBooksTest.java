package com.obdera.chinaacc.ebook.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.app.activity.AlreadyBuyBooksActivity;
import com.obdera.chinaacc.ebook.pad.app.activity.SettingActivity;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.bookshelf.activity.BookshelfActivity;
import com.obdera.chinaacc.ebook.pad.bookshelf.service.BookshelfService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShelfBoughtBooksTest {

	@Rule
	public final ServerRule server = new ServerRule();

	@Test
	public void theSettingsListTheBooksTheUserBoughtWhichCanBeTakenOffTheShelfAndPutBack() throws Exception {
		server.get().grantBook("100001", "1001");
		server.get().grantBook("100001", "3001");
		BookshelfActivity shelf = ShelfTestScreens.logInToShelf();
		assertTrue(Screens.until(() -> "click to download".equals(ShelfTestScreens.state(shelf, "1001")), 20000));
		shelf.findViewById(R.id.setting_button).performClick();
		Activity setting = Screens.follow(shelf, 5000);
		assertEquals(SettingActivity.class, setting.getClass());
		setting.findViewById(R.id.tv_already_buy_books).performClick();
		Activity bought = Screens.follow(setting, 5000);
		assertEquals(Screens.describe(bought), AlreadyBuyBooksActivity.class, bought.getClass());

		ListView list = (ListView) bought.findViewById(R.id.lv_already_buy_books);
		assertEquals(List.of("初级会计实务:删除", "会计:删除"), rows(list));
		row(list, 1).findViewById(R.id.already_buy_button).performClick();
		assertEquals(List.of("初级会计实务:删除", "会计:恢复"), rows(list));
		assertEquals(1, new BookshelfService(bought).selectBookShelf(PageExtra.getUid()).stream().filter(b -> b.getIsBuy() == 1).count());
		row(list, 1).findViewById(R.id.already_buy_button).performClick();
		assertEquals(List.of("初级会计实务:删除", "会计:删除"), rows(list));
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = row(list, i);
			rows.add(((TextView) row.findViewById(R.id.already_buy_name)).getText() + ":"
					+ ((Button) row.findViewById(R.id.already_buy_button)).getText());
		}
		return rows;
	}
}
