package com.obdera.chinaacc.ebook.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.app.activity.LoginActivity;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.bookshelf.activity.BookshelfActivity;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.Book;
import com.obdera.chinaacc.ebook.pad.bookshelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.pad.shopping.activity.BookCardValidateActivity;
import com.obdera.chinaacc.ebook.pad.shopping.activity.BookListActivity;
import com.obdera.chinaacc.ebook.pad.shopping.activity.BookVerifyActivity;
import com.obdera.chinaacc.ebook.pad.shopping.activity.OrderActivity;
import com.obdera.chinaacc.ebook.pad.shopping.activity.SelectBookActivity;
import com.obdera.chinaacc.ebook.pad.shopping.activity.ValidateResultActivity;
import com.obdera.stub.server.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreCardTest {

	@Test
	public void aLearningCardOnlyATestAddedPaysAnOrderAndABookCardUnlocksOneOfItsBooks() throws Exception {
		Screens.mountSdCardWithLowerCasePath();
		SchoolServer[] server = new SchoolServer[1];
		try {
			BookshelfActivity shelf = StoreSteps.shelf(server, 0);
			// logged in as the settings open the log-in
			Screens.logIn(Robolectric.buildActivity(LoginActivity.class, new Intent(shelf, LoginActivity.class)).setup().get(),
					"student1", "pass1234");

			// the order (as the cart opens it) is paid with a learning card
			OrderActivity order = Robolectric.buildActivity(OrderActivity.class,
					new Intent(shelf, OrderActivity.class).putExtra("selectBooks", "1002")).setup().get();
			assertTrue(Screens.until(() -> "32.00".equals(text(order, R.id.orderMoneyTX)), 10000));
			StoreSteps.click(order, R.id.bookpay);
			BookVerifyActivity verify = StoreSteps.next(order, BookVerifyActivity.class);
			server[0].addCard("88880001", "50");
			assertEquals("验证失败，请检查重试", enterCard(verify, "99990000")); // no such card
			assertEquals("", ((EditText) verify.findViewById(R.id.codetext)).getText().toString());
			assertEquals("验证成功,已充入您的学习卡余额", enterCard(verify, "88880001"));
			assertTrue(verify.isFinishing());
			StoreSteps.back(order);
			assertTrue(Screens.until(() -> "0.00".equals(text(order, R.id.orderMoneyTX)), 10000));
			assertEquals("50.00 元", text(order, R.id.LearnMoneyTX));
			// a card pays only once
			Activity again = Robolectric.buildActivity(BookVerifyActivity.class, new Intent(order, BookVerifyActivity.class)).setup().get();
			assertEquals("验证失败，请检查重试", enterCard(again, "88880001"));

			// the store's card button validates a book card
			StoreSteps.click(shelf, R.id.shopping_button);
			BookListActivity store = StoreSteps.next(shelf, BookListActivity.class);
			StoreSteps.click(store, R.id.bookcard);
			BookCardValidateActivity card = StoreSteps.next(store, BookCardValidateActivity.class);
			((EditText) card.findViewById(R.id.et_input)).setText("123");
			StoreSteps.click(card, R.id.btn_validate);
			assertEquals("输入不合法，至少大于4位", ShadowToast.getTextOfLatestToast());
			((EditText) card.findViewById(R.id.et_input)).setText("66668888");
			StoreSteps.click(card, R.id.btn_validate);
			ValidateResultActivity refused = StoreSteps.next(card, ValidateResultActivity.class);
			assertEquals("验证失败", text(refused, R.id.tv_validate_desc1));
			assertEquals("图书卡卡号无效或已使用", text(refused, R.id.tv_validate_desc2));
			StoreSteps.click(refused, R.id.btn_retry);
			assertTrue(refused.isFinishing());

			// a card added by the test lists its books; the one the user owns can't be chosen
			server[0].grantBook("100001", "2001");
			server[0].addBookCard("66668888", "1001", "2001");
			StoreSteps.click(card, R.id.btn_validate);
			SelectBookActivity select = StoreSteps.next(card, SelectBookActivity.class);
			ListView books = (ListView) select.findViewById(R.id.lv_select_book);
			List<String> rows = new ArrayList<String>();
			for (int i = 0; i < books.getAdapter().getCount(); i++) {
				android.view.View row = books.getAdapter().getView(i, null, books);
				rows.add(((TextView) row.findViewById(R.id.select_book_name)).getText() + " "
						+ ((TextView) row.findViewById(R.id.select_book_state)).getText());
			}
			assertEquals(List.of("初级会计实务 选择", "中级会计实务 已拥有"), rows);
			books.getAdapter().getView(0, null, books).performClick();
			assertTrue(select.isFinishing());
			shadowOf(card).receiveResult(shadowOf(card).getNextStartedActivityForResult().intent, shadowOf(select).getResultCode(),
					shadowOf(select).getResultIntent());

			// the card unlocks the book: the shelf is refreshed and the result leads to the shelf
			ValidateResultActivity done = StoreSteps.next(card, ValidateResultActivity.class);
			assertEquals("验证成功", text(done, R.id.tv_validate_desc1));
			List<String> bought = new ArrayList<String>();
			for (Book b : new BookshelfService(done).selectBookBuyManager(PageExtra.getUid())) {
				bought.add(b.getBookId());
			}
			assertTrue(bought.toString(), bought.contains("1001"));
			StoreSteps.click(done, R.id.btn_retry);
			StoreSteps.next(done, BookshelfActivity.class);
		} finally {
			if (server[0] != null) {
				server[0].stop();
			}
		}
	}

	/** Enters the card number on the card screen and returns what the answer's dialog says, then closes the dialog. */
	private static String enterCard(Activity verify, String number) throws InterruptedException {
		Dialog before = ShadowDialog.getLatestDialog();
		((EditText) verify.findViewById(R.id.codetext)).setText(number);
		StoreSteps.click(verify, R.id.certainbutton);
		assertTrue(Screens.until(() -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().findViewById(R.id.verifytextview) != null, 10000));
		Dialog answer = ShadowDialog.getLatestDialog();
		String said = ((TextView) answer.findViewById(R.id.verifytextview)).getText().toString();
		answer.findViewById(R.id.sumbitbutton).performClick();
		return said;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
