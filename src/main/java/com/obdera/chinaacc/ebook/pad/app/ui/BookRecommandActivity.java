/*
 * Shows recommended books in a grid, lets the user pick some, imports them and then opens the main
 * screen. Loading first marks the recommendation page as shown. If the device is online, a
 * BookLoader reports back through onRecommendLoaded or onRecommendFailed; if not, a tip is shown.
 * Starting to read takes the adapter's selected books and goes straight to main when there are
 * none. Otherwise it sets waitingForBooks and runs a BookImportTask on a new thread. The same
 * handler goes to BookLoader and BookImportTask, and a message with what 6 closes the dialog and
 * opens main.
 */
package com.obdera.chinaacc.ebook.pad.app.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.adapter.BookAdapter;
import com.obdera.chinaacc.ebook.pad.app.config.AppSettings;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.ebook.pad.app.util.EventLogger;
import com.obdera.chinaacc.ebook.pad.app.util.LoadingDialog;
import com.obdera.chinaacc.ebook.pad.app.util.ToastUtil;
import com.obdera.chinaacc.ebook.pad.bookshelf.model.Book;
import com.obdera.chinaacc.ebook.pad.bookshelf.task.BookImportTask;
import com.obdera.chinaacc.ebook.pad.bookshelf.task.BookLoader;
import com.obdera.frame.util.NetworkUtil;

import java.util.List;

public class BookRecommandActivity extends AppBaseActivity implements BookLoader.BookLoadListener  {
	private RelativeLayout topBar;
	private ImageView backButton;
	private TextView titleText, skipText;
	private GridView bookGrid;
	private RelativeLayout startReadLayout;
	LoadingDialog loadingDialog;
	private List<Book> recommendList;
	private BookAdapter bookAdapter;

	/**
	 * Set only in startReading just before the import thread starts. The handler clears it before
	 * navigating, so a second what-6 message does not start MainActivity again.
	 */
	private boolean waitingForBooks;

	/**
	 * Created on the UI thread, so handleMessage runs there and may touch the dialog even when the
	 * message comes from the import thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				if (waitingForBooks) {
					waitingForBooks = false;
					hideLoading();
					goToMain();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void initContent() {
		super.initContent();
		setContentView(R.layout.activity_bookrecommand);
	}

	@Override
	protected void initViews() {
		topBar = (RelativeLayout) findViewById(R.id.rl_title);
		backButton = (ImageView) topBar.findViewById(R.id.head_left);
		titleText = (TextView) topBar.findViewById(R.id.head_title);
		skipText = (TextView) topBar.findViewById(R.id.head_right_tv);
		titleText.setText("推荐书籍");
		skipText.setText("跳过");
		skipText.setVisibility(View.VISIBLE);
		bookGrid = (GridView) findViewById(R.id.gv_bookrecommand);
		startReadLayout = (RelativeLayout) findViewById(R.id.rl_startread);
	}

	@Override
	protected void bindEvents() {
		super.bindEvents();
		backButton.setOnClickListener(this);
		skipText.setOnClickListener(this);
		startReadLayout.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		super.loadData();
		// 设置已经显示过推荐页的标志
		AppSettings.getInstance().setRecommendShown(true);
		// 加载推荐书籍
		loadRecommendBooks();
	}

	private void loadRecommendBooks() {
		// 显示loading
		showLoading("加载中...");
		// 判断网络
		if (NetworkUtil.isConnected(context)) {
			// Passing this activity as listener routes the result into onRecommendLoaded or
			// onRecommendFailed, and each of them hides the loading dialog.
			BookLoader loader = new BookLoader(context,
					"LeadMajorActivity",this.handler);
			loader.setListener(this);
			loader.load();
		} else { // 无网络
			hideLoading();
			ToastUtil.showTip(context, R.drawable.tips_warning,
					R.string.please_online_fault);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_startread:
			startReading();
			EventLogger.logEvent(getApplicationContext(), "TJSJ_XL_01\t");
			break;
		case R.id.head_left:
			// Back returns explicitly to LeadMajorActivity and finishes this page rather than
			// relying on the back stack.
			startActivity(new Intent(context, LeadMajorActivity.class));
			finish();
			break;
		case R.id.head_right_tv:
			goToMain();
			EventLogger.logEvent(getApplicationContext(), "TJSJ_TG_01");
			break;

		default:
			break;
		}
	}

	private void startReading() {
		if (bookAdapter != null) {
			// bookAdapter exists only after a non-empty recommendation result. If loading failed
			// or returned nothing, recommendList stays null and the next check sends the user
			// straight to main.
			recommendList = bookAdapter.getSelectedBooks();
		}
		if (recommendList == null || recommendList.size() == 0) {
			goToMain();
		} else {
			// Must be set before the thread starts so that the handler's check sees it when the
			// completion message arrives.
			waitingForBooks = true;
			showLoading("请稍候..");
			new Thread(new BookImportTask(context, handler, recommendList, PageExtra.getUid(),
							"LeadMajorActivity", false)).start();
		}
	}

	private void goToMain() {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		// Finishing removes this page, so back from main does not return here.
		finish();
	}

	@Override
	public void onRecommendLoaded(List<Book> allBooks,
			List<Book> recommendBooks) {
		hideLoading();
		// 显示推荐书籍
		if (recommendBooks == null || recommendBooks.size() <= 0) {
			Toast.makeText(context, "该科目无推荐书籍", Toast.LENGTH_SHORT).show();
		} else {
			recommendList = recommendBooks;
			showBooks();
		}
	}

	private void showBooks() {
		// The first result creates the adapter; later results reuse it through updateBooks.
		if (bookAdapter == null) {
			bookAdapter = (BookAdapter) bookGrid.getAdapter();
			bookAdapter = new BookAdapter(context, recommendList);
			bookGrid.setAdapter(bookAdapter);
		} else {
			bookAdapter.updateBooks(recommendList);
		}

	}

	@Override
	public void onRecommendFailed(String retMsg) {
		hideLoading();
		ToastUtil.showTip(context, R.drawable.tips_error,
				R.string.please_date_fault);
	}

	@Override
	public void showLoading(String msg) {

		if (loadingDialog == null) {
			// The dialog is built once with the first message and reused by later calls.
			loadingDialog = new LoadingDialog(this, msg);
		}
		// Skips showing while the activity is closing, since a dialog cannot be shown over a
		// finishing window.
		if (!this.isFinishing()) {
			loadingDialog.show(); // loading对话框
		}
	}

	@Override
	public void hideLoading() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key takes the same path as the title-bar back button.
			onClick(backButton);
		}
		return false;
	}
	


}
