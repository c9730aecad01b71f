package com.obdera.chinaacc.ebook.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.app.activity.LoginActivity;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.bookshelf.activity.BookshelfActivity;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.Book;
import com.obdera.chinaacc.ebook.pad.bookshelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.pad.read.entity.BookCatalog;
import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.pad.shopping.activity.BookListActivity;
import com.obdera.chinaacc.ebook.pad.shopping.activity.HasSelectedActivity;
import com.obdera.chinaacc.ebook.pad.shopping.activity.OrderActivity;
import com.obdera.chinaacc.ebook.pad.shopping.service.HasSelectedService;
import com.obdera.chinaacc.ebook.pad.shopping.service.ShoppingUtil;
import com.obdera.stub.server.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the reader lays pages out by measured text
public class StoreOrderTest {

	@Test
	public void theCartNeedsALogInAndDropsOwnedBooksAndOnlyABalancePaysTheOrderWhichShelvesTheBookToDownloadAndRead() throws Exception {
		Screens.mountSdCardWithLowerCasePath();
		SchoolServer[] server = new SchoolServer[1];
		try {
			BookshelfActivity shelf = StoreSteps.shelf(server, 0);
			server[0].grantBook("100001", "1001"); // student1 owns this one already
			ShoppingUtil.addBookCar(shelf, "1001", "初级会计实务", "38.00", "http://image.example/cover/1001.jpg");
			ShoppingUtil.addBookCar(shelf, "2001", "中级会计实务", "55.00", "http://image.example/cover/2001.jpg");

			// the store's cart button opens the cart; checking out without a log-in opens the log-in
			StoreSteps.click(shelf, R.id.shopping_button);
			BookListActivity store = StoreSteps.next(shelf, BookListActivity.class);
			StoreSteps.click(store, R.id.shoppingButton);
			HasSelectedActivity cart = StoreSteps.next(store, HasSelectedActivity.class);
			assertTrue(Screens.until(() -> "2".equals(text(cart, R.id.booknum)), 10000));
			assertEquals("93.0", text(cart, R.id.bookmoney));
			StoreSteps.click(cart, R.id.topaybutton);
			assertEquals("请先登录", Screens.toast());
			Screens.logIn(StoreSteps.next(cart, LoginActivity.class), "student1", "pass1234");

			// back in the cart, the server drops the book the user owns
			StoreSteps.back(cart);
			assertTrue(Screens.until(() -> "1".equals(text(cart, R.id.booknum)), 10000));
			assertEquals("已与您账号中的已选图书合并", Screens.toast());
			assertEquals("2001", new HasSelectedService(cart).selectBookid());
			Thread.sleep(1000); // the app ignores clicks within a second of the last
			StoreSteps.click(cart, R.id.topaybutton);
			OrderActivity order = StoreSteps.next(cart, OrderActivity.class);

			// no balance: the order is to be paid in full, and only by the payment services or a card
			assertTrue(Screens.until(() -> "55.00".equals(text(order, R.id.orderMoneyTX)), 10000));
			assertEquals(View.GONE, order.findViewById(R.id.wangxiao).getVisibility());
			assertEquals(View.VISIBLE, order.findViewById(R.id.yinlian).getVisibility());
			// UnionPay: the server gives a transaction number, but there is no UnionPay plugin on the pad
			Thread.sleep(1000);
			StoreSteps.click(order, R.id.yinlian);
			alert("完成购买需要安装银联支付控件，是否安装？").getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 取消
			// Alipay: the server signs the order, but there is no Alipay service on the pad
			Thread.sleep(1000);
			StoreSteps.click(order, R.id.zhifubao);
			assertTrue(Screens.until(() -> "请先安装支付宝安全支付服务".equals(Screens.toast()), 10000));

			// with a balance that covers it (and a second order that it also covers, as the log-in or the reader open one)
			server[0].credit("100001", "60");
			StoreSteps.back(order);
			assertTrue(Screens.until(() -> "0.00".equals(text(order, R.id.orderMoneyTX)), 10000));
			assertEquals("60.00 元", text(order, R.id.reserveMoneyTX));
			assertEquals(View.VISIBLE, order.findViewById(R.id.wangxiao).getVisibility());
			Intent second = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("selectBooks", "1002");
			OrderActivity other = Robolectric.buildActivity(OrderActivity.class, second).setup().get();
			assertTrue(Screens.until(() -> "0.00".equals(text(other, R.id.orderMoneyTX)), 10000));

			// paying from the balance buys the book: the shelf is refreshed, then the app offers the shelf
			Thread.sleep(1000);
			StoreSteps.click(order, R.id.wangxiao);
			AlertDialog done = alert("购买完成,请在书架界面下载");
			assertEquals("", new HasSelectedService(order).selectBookid());
			assertEquals(List.of("1001", "2001"), bought(order));

			// the rest of the balance does not cover the second order: the payment is refused
			Thread.sleep(1000);
			StoreSteps.click(other, R.id.wangxiao);
			alert("数据加载错误");
			assertEquals(List.of("1001", "2001"), bought(order));

			done.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 去往书架
			assertTrue(Screens.until(order::isFinishing, 5000));
			BookshelfActivity shelved = StoreSteps.next(order, BookshelfActivity.class);
			assertFalse(PageExtra.getUid().isEmpty());

			// the bought book downloads from the shelf and opens in the reader
			ShelfTestScreens.tapToDownload(shelved, "2001");
			assertTrue(Screens.until(() -> "on the shelf".equals(ShelfTestScreens.state(shelved, "2001")), 30000));
			ShelfTestScreens.cover(shelved, "2001").performClick();
			ReadActivity read = StoreSteps.next(shelved, ReadActivity.class);
			assertTrue(Screens.until(() -> ReaderScreens.page(read).startsWith("1/"), 20000));
			assertEquals("第一节 财务报告目标", BookCatalog.getInstance().getAllSection().get(0).name);
		} finally {
			if (server[0] != null) {
				server[0].stop();
			}
		}
	}

	/** The alert that shows this title or message, once it shows. */
	private static AlertDialog alert(String text) throws InterruptedException {
		assertTrue(text, Screens.until(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && (text.equals(String.valueOf(org.robolectric.Shadows.shadowOf(d).getTitle()))
					|| text.equals(String.valueOf(org.robolectric.Shadows.shadowOf(d).getMessage())));
		}, 20000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The books the shelf shows as bought by the logged-in user. */
	private static List<String> bought(android.app.Activity activity) {
		List<String> ids = new ArrayList<String>();
		List<Book> books = new BookshelfService(activity).selectBookBuyManager(PageExtra.getUid());
		for (Book b : books == null ? List.<Book>of() : books) {
			ids.add(b.getBookId());
		}
		java.util.Collections.sort(ids);
		return ids;
	}
}
