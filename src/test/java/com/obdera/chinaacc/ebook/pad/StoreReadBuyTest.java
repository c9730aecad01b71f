package com.obdera.chinaacc.ebook.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.app.activity.LoginActivity;
import com.obdera.chinaacc.ebook.pad.app.activity.ReadBuyActivity;
import com.obdera.chinaacc.ebook.pad.bookshelf.activity.BookshelfActivity;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.Book;
import com.obdera.chinaacc.ebook.pad.shopping.activity.BookCardValidateActivity;
import com.obdera.chinaacc.ebook.pad.shopping.activity.HasSelectedActivity;
import com.obdera.chinaacc.ebook.pad.shopping.activity.ValidateResultActivity;
import com.obdera.chinaacc.ebook.pad.shopping.service.HasSelectedService;
import com.obdera.stub.server.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreReadBuyTest {

	@Test
	public void theReadersBuyPromptPutsTheBookInTheCartOrValidatesACardForJustThatBook() throws Exception {
		SchoolServer[] server = new SchoolServer[1];
		try {
			BookshelfActivity shelf = StoreSteps.shelf(server, 0);
			// the prompt as the reader opens it at the end of the free chapters
			Intent prompt = new Intent(shelf, ReadBuyActivity.class).putExtra("bookid", "1001");
			ReadBuyActivity buy = Robolectric.buildActivity(ReadBuyActivity.class, prompt).setup().get();
			assertEquals("初级会计实务 电子书", text(buy, R.id.read_bookname));
			assertEquals("优惠价：38.00元", text(buy, R.id.read_bookprice));
			StoreSteps.click(buy, R.id.read_buy);
			HasSelectedActivity cart = StoreSteps.next(buy, HasSelectedActivity.class);
			assertEquals("1001", new HasSelectedService(cart).selectBookid());
			assertTrue(Screens.until(() -> "38.0".equals(text(cart, R.id.bookmoney)), 10000));

			// logged in (as the settings open the log-in), the card button validates a card for this book only
			Screens.logIn(Robolectric.buildActivity(LoginActivity.class, new Intent(shelf, LoginActivity.class)).setup().get(),
					"student1", "pass1234");
			ReadBuyActivity again = Robolectric.buildActivity(ReadBuyActivity.class, prompt).setup().get();
			StoreSteps.click(again, R.id.read_verify);
			BookCardValidateActivity card = StoreSteps.next(again, BookCardValidateActivity.class);
			assertEquals("1001", ((Book) card.getIntent().getSerializableExtra("book")).getBookId());
			server[0].addBookCard("55551111", "1002");
			server[0].addBookCard("55552222", "1001", "1002");
			assertEquals("此卡不能兑换这本书", validate(card, "55551111", "验证失败"));
			assertEquals("图书已经添加到书架中", validate(card, "55552222", "验证成功"));
		} finally {
			if (server[0] != null) {
				server[0].stop();
			}
		}
	}

	/** Validates the card and returns the second line of the result page, whose first line must be as given. */
	private static String validate(Activity card, String number, String first) throws InterruptedException {
		((EditText) card.findViewById(R.id.et_input)).setText(number);
		StoreSteps.click(card, R.id.btn_validate);
		ValidateResultActivity result = StoreSteps.next(card, ValidateResultActivity.class);
		assertEquals(first, text(result, R.id.tv_validate_desc1));
		return text(result, R.id.tv_validate_desc2);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
