/*
 * Shows a purchase prompt for one book, whose id arrives as the "bookid" intent extra. init
 * creates the services and image options and findViews binds the widgets, so both must run before
 * onResume calls fillDate, which reads the book and fills the name, price and cover. The buy
 * button records the book through HasSelectedService, opens HasSelectedActivity and closes this
 * screen. The verify button passes the loaded Book to BookCardValidateActivity, and the close
 * label just finishes.
 */
package com.obdera.chinaacc.ebook.pad.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppUtil;
import com.obdera.chinaacc.ebook.pad.bookshelf.entity.Book;
import com.obdera.chinaacc.ebook.pad.bookshelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.pad.shopping.activity.BookCardValidateActivity;
import com.obdera.chinaacc.ebook.pad.shopping.activity.HasSelectedActivity;
import com.obdera.chinaacc.ebook.pad.shopping.service.HasSelectedService;
import com.obdera.lib.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ReadBuyActivity extends AppBaseActivity {
	private ReadBuyActivity context;
	private HasSelectedService hasselectService;
	private BookshelfService bookshelfService;
	private String bookid;
	private Book book;

	@Override
	protected void onResume() {
		super.onResume();
		fillDate();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Re-reads the book on every resume, so the labels reflect the current stored record; a name
	 * "X" with price 30 shows as "X 电子书" and "优惠价：30元".
	 */
	private void fillDate() {
		if (!StringUtil.isEmpty(bookid)) {
			book = bookshelfService.selectreadBook(bookid);
		}
		// With an empty bookid, book keeps its earlier value, null on first display, so the views
		// keep their layout defaults.
		if (book != null) {
			readBookNameTX.setText(book.getBookName() + " 电子书");
			readBookPriceTX.setText("优惠价：" + book.getBookPrice() + "元");
			ImageLoader.getInstance().displayImage(book.getBookUrl(), readbuyImage, options,
				animateFirstListener);
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_readbuy_main);
	}

	@Override
	protected void init() {
		context = this;
		bookshelfService = new BookshelfService(context);
		hasselectService = new HasSelectedService(context);
		// Null when the launching intent has no "bookid" extra; StringUtil.isEmpty guards each
		// use.
		bookid = getIntent().getStringExtra("bookid");

		// The stub and failure images are the same drawable, so a missing cover URL still shows a
		// placeholder.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.img_book)
				.showImageOnFail(R.drawable.img_book).cacheInMemory().cacheOnDisc().build();
		animateFirstListener = new AnimateFirstDisplayListener();
	}

	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	/**
	 * The URI list is static, so a cover fades in only the first time it loads in this process,
	 * even across new instances of this screen.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The list is a synchronized wrapper, but the contains-then-add pair is not
				// atomic, so two near-simultaneous loads of one URI may both animate.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	protected void findViews() {
		readBookNameTX = (TextView) findViewById(R.id.read_bookname);
		readBookPriceTX = (TextView) findViewById(R.id.read_bookprice);
		readBuyBT = (Button) findViewById(R.id.read_buy);
		readVerifyBT = (Button) findViewById(R.id.read_verify);
		readbuyImage = (ImageView) findViewById(R.id.readbuy_image);
		verifyClose = (TextView) findViewById(R.id.verify__close);
	}

	@Override
	protected void setListeners() {

		readBuyBT.setOnClickListener(this);
		readVerifyBT.setOnClickListener(this);
		verifyClose.setOnClickListener(this);
	}

	@Override
	protected void handleMessage() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verify__close:
			finish();
			break;
		case R.id.read_buy:
			// Buying needs only the id, not the loaded Book, so it works even if the lookup
			// returned null.
			if (!StringUtil.isEmpty(bookid)) {
				hasselectService.selectHasSelect(bookid);
				Intent intentBy = new Intent(context, HasSelectedActivity.class);
				startActivity(intentBy);
				finish();
			} else {
				AppUtil.showToast(context, R.drawable.tips_error, R.string.read_buy_error);
			}
			break;
		case R.id.read_verify:
			Intent intentverify = new Intent(context, BookCardValidateActivity.class);
			// Sends the Book from the last fillDate call as a serialized extra; the receiver gets
			// null if none was loaded.
			intentverify.putExtra("book", book);
			startActivity(intentverify);
			break;
		}

		// Runs after the switch, so base-class click handling still happens after this screen
		// finishes.
		super.onClick(v);
	}

	private TextView readBookNameTX;
	private TextView readBookPriceTX;
	private Button readBuyBT;
	private Button readVerifyBT;
	private ImageView readbuyImage;
	private TextView verifyClose;
}
