/*
 * Runs a paged book reader: it stores screen metrics in the shared Settings, works out which book
 * and start position to open from the launching intent, loads the book's catalog from local
 * storage or over the network, then parses the current section's HTML on a worker thread and shows
 * it in ReadView. A main-thread Handler receives load-complete, load-failure, delayed-refresh and
 * clock-tick messages from worker threads, from the settings panel and from itself. The title bar,
 * bottom seek bar, note editor, action list, settings panel and question panel are stacked into
 * one root FrameLayout and report back through listener fields. Static bitmaps, the current book
 * id and the purchase flag are shared with other classes and are released in onDestroy. Question
 * drafts and submissions go through FaqService and an upload helper whose callbacks clear the
 * current question state.
 */
package com.obdera.chinaacc.ebook.pad.read.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.activity.AppBaseActivity;
import com.obdera.chinaacc.ebook.pad.app.activity.LoginActivity;
import com.obdera.chinaacc.ebook.pad.app.activity.ModelApplication;
import com.obdera.chinaacc.ebook.pad.app.activity.ReadBuyActivity;
import com.obdera.chinaacc.ebook.pad.app.config.Preference;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppUtil;
import com.obdera.chinaacc.ebook.pad.app.uitl.CustomDialogLoading;
import com.obdera.chinaacc.ebook.pad.app.uitl.PathUtil;
import com.obdera.chinaacc.ebook.pad.bookshelf.service.BookshelfService;
import com.obdera.chinaacc.ebook.pad.faq.config.FaqPreference;
import com.obdera.chinaacc.ebook.pad.faq.entity.Faq;
import com.obdera.chinaacc.ebook.pad.faq.service.FaqService;
import com.obdera.chinaacc.ebook.pad.faq.util.FaqUpDownLoadUtil;
import com.obdera.chinaacc.ebook.pad.read.adapter.ActionListAdapter;
import com.obdera.chinaacc.ebook.pad.read.adapter.ThemeAdapter;
import com.obdera.chinaacc.ebook.pad.read.entity.BookCatalog;
import com.obdera.chinaacc.ebook.pad.read.entity.Note;
import com.obdera.chinaacc.ebook.pad.read.entity.PageBitmap;
import com.obdera.chinaacc.ebook.pad.read.entity.PageWordRect;
import com.obdera.chinaacc.ebook.pad.read.entity.ReadAction;
import com.obdera.chinaacc.ebook.pad.read.entity.ReadActionCruHTML;
import com.obdera.chinaacc.ebook.pad.read.entity.ReadDBHelper;
import com.obdera.chinaacc.ebook.pad.read.entity.Section;
import com.obdera.chinaacc.ebook.pad.read.entity.Settings;
import com.obdera.chinaacc.ebook.pad.read.task.GetHtmlContentBackTask;
import com.obdera.chinaacc.ebook.pad.read.task.GetHtmlContentTask;
import com.obdera.chinaacc.ebook.pad.read.util.ReadUtil;
import com.obdera.chinaacc.ebook.pad.read.view.ActionListView;
import com.obdera.chinaacc.ebook.pad.read.view.BottomBarView;
import com.obdera.chinaacc.ebook.pad.read.view.NoteEditView;
import com.obdera.chinaacc.ebook.pad.read.view.ReadView;
import com.obdera.chinaacc.ebook.pad.read.view.SettingView;
import com.obdera.chinaacc.ebook.pad.read.view.TitleBarView;
import com.obdera.chinaacc.ebook.pad.shopping.activity.OrderActivity;
import com.obdera.chinaacc.ebook.pad.shopping.task.DirectoryRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.MD5;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.MyToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ReadActivity extends AppBaseActivity {
	/**
	 * Decoded in setContentView and recycled and nulled in onDestroy; backgroundBitmap is also
	 * replaced on theme changes in refreshBitmapPage, with the old one parked in recyleBitmap
	 * until it can be recycled.
	 */
	public static Bitmap backgroundBitmap;
	public static Bitmap noteLogoBitmap;
	public static Bitmap faqLogoBitmap;
	public static Bitmap wave;
	
	
	/**
	 * Handler message codes: getCruHtmlInfoTask sends LOAD_COMP when it parses the section and
	 * LOAD_FAIL when it does not; REFRESH_PAGE is posted with a 500 ms delay by the settings
	 * panel's refresh callback.
	 */
	public static final int CODE_OF_LOAD_COMP = 255;
	public static final int CODE_OF_LOAD_FAIL = 256;
	public static final int CODE_OF_REFRESH_PAGE = 257;

	/**
	 * Roots for purchased and trial copies, computed once when the class loads; isBuy picks one
	 * when building a section path of the form root + "/" + bookId + "/htm/" + file name.
	 */
	public static final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
			+ PathUtil.getPathBook();
	public static final String freePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
			+ PathUtil.getPathTryBook();
	public static String TAG = "ReadActivity";
	/**
	 * Set in setContentView and cleared in onDestroy; onResume finishes the activity when it is
	 * null or empty.
	 */
	public static String cruBookId;
	public static String cruBookName;
	/**
	 * Starts from the intent extra, is forced true for a FAQ launch that finds its read action,
	 * and is compared again with the bookshelf record in onResume.
	 */
	public static boolean isBuy = false;
	private ModelApplication model;

	/**
	 * Pick the branch taken by getCruHtmlInfoTask; each branch resets its own flag, so only the
	 * first load after a launch or result honours it.
	 */
	public static boolean START_FROM_DETAIL = false;
	public static boolean START_FROM_FAQ = false;

	/**
	 * onActivityResult acts specifically on REQUEST_CODE (jump to a position) and
	 * REQUEST_CODE_EXAM (redraw after a submitted paper); any other request code gets only the
	 * common refresh.
	 */
	public static final int REQUEST_CODE = 1987;
	public static final int REQUEST_CODE_EXAM = 1988;
	public static final int REQUEST_CODE_CATALOG = 1842;
	public static final int REQUEST_CODE_BOOKMARK = 1843;
	public static final int REQUEST_CODE_NOTE = 1844;
	public static final int REQUEST_CODE_SIGN = 1845;
	public static final int REQUEST_CODE_SEARCH = 1846;
	public static final int REQUEST_CODE_FAQ = 1847;

	private FrameLayout rootView;
	private LinearLayout leftBgView;
	private LinearLayout rightBgView;
	private ReadView readView;
	private View pb;
	/**
	 * Target position used by the FAQ and result paths: htmlIndex selects the section, pid is a
	 * label id compared with ReadActionCruHTML.compareTo, and offset is a text position within
	 * that label; pid "0" means page 0.
	 */
	private int offset = 0;
	private String pid = "";
	private int htmlIndex = 0;
	private View progressView;
	private LinearLayout lin_fail;
	private TextView fail_txt;
	private Button failBtn;
	private TextView pageIndexLeft;
	private TextView pageIndexRight;
	private TextView timeView;
	private TextView chapterNameView;
	private TextView batteryView;
	RotateAnimation ra;
	private TitleBarView titleBarView;
	private BottomBarView bottomBarView;
	private NoteEditView noteEditView;
	private SettingView settingView;
	/**
	 * Database helper for read actions: notes, marks, question anchors and the saved reading
	 * position.
	 */
	private ReadDBHelper readActionService = new ReadDBHelper();
	/**
	 * startTime and restTime drive the rest reminder in refreshTimeView; restTime is a duration in
	 * milliseconds taken from SettingView.REST_REMINDER_TIME.
	 */
	private long startTime;
	private int restTime;
	private ActionListView actionListView;
	/**
	 * Holds the previous background after a theme change; when text size also changed, the
	 * re-layout finishes asynchronously, so recycling waits for the handler's LOAD_COMP or
	 * LOAD_FAIL case.
	 */
	private Bitmap recyleBitmap;
	
	private int failHtmlIndex = -1;// 加载失败的htmlIndex
	private int beforHtmlIndex = -1;// 跳转之前的HtmlIndex
	private int beforPageIndex = -1;// 跳转之前的PageIndex
	/**
	 * Change flags collected across debounced refresh requests; refreshIsRunning is true only
	 * while refreshBitmapPage executes.
	 */
	private boolean themeChanged = false;
	private boolean textSizeChanged = false;
	private boolean refreshIsRunning = false;
	private int sysTimeOut;// 系统原本的Timeout

	/**
	 * Created on the thread that builds the activity, so handleMessage runs on the main thread and
	 * may touch views; worker threads reach the UI by sending codes here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// A section failed to parse: show the failure panel, then rerun the page refresh so
			// the labels and seek bar match the failed section.
			case CODE_OF_LOAD_FAIL:
				Logger.d("TAG", "CODE_OF_LOAD_FAIL");
				loadFail(false);
				HtmlOrPageChanged();
				// The old background is released only now, after the asynchronous re-layout that
				// replaced it has ended.
				if (recyleBitmap != null) {
					recyleBitmap.recycle();
					recyleBitmap = null;
				}
				break;
			case CODE_OF_LOAD_COMP:
				Logger.d("TAG", "CODE_OF_LOAD_COMP");
				readView.invalidate();
				readView.setVisibility(View.VISIBLE);
				failBtn.setVisibility(View.INVISIBLE);
				hideZBDialog();
				if (recyleBitmap != null) {
					recyleBitmap.recycle();
					recyleBitmap = null;
				}
				
				// Prefetch neighbouring sections in the background after a successful load.
				// Example with 5 sections: at index 4 the next check is 5 > 5, false, so only
				// section 3 is fetched; at index 0 the previous check fails because the index is
				// below 1.
				if (BookCatalog.getInstance().getAllSection().size() > ReadView.getHtmlIndex() + 1) {
					new GetHtmlContentBackTask(mContext, isBuy, BookCatalog.getInstance().getAllSection()
							.get(ReadView.getHtmlIndex() + 1)).start();
				}

				if (BookCatalog.getInstance().getAllSection().size() > ReadView.getHtmlIndex() - 1
						&& ReadView.getHtmlIndex() >= 1) {
					new GetHtmlContentBackTask(mContext, isBuy, BookCatalog.getInstance().getAllSection()
							.get(ReadView.getHtmlIndex() - 1)).start();
				}
				
				break;
			case CODE_OF_REFRESH_PAGE:
				// Debounce: while a refresh is in progress the request is pushed back another 500
				// ms instead of running a second refresh on top of it.
				if(refreshIsRunning){
					handler.removeMessages(CODE_OF_REFRESH_PAGE);
					handler.sendEmptyMessageDelayed(CODE_OF_REFRESH_PAGE, 500);
					return;
				}
				handler.removeMessages(CODE_OF_REFRESH_PAGE);
				// Snapshot and clear the shared flags before refreshing, so requests that arrive
				// during the refresh set them again for the next pass.
				boolean themeChanged = ReadActivity.this.themeChanged;
				boolean textSizeChanged = ReadActivity.this.textSizeChanged;
				ReadActivity.this.themeChanged = false;
				ReadActivity.this.textSizeChanged = false;
				refreshBitmapPage(themeChanged, textSizeChanged);
				break;
			// Logged as the content-fetched result of GetHtmlContentTask; the section is
			// re-parsed, and with no start flag set the task takes its retry branch on
			// failHtmlIndex.
			case 430:
				Logger.d("TAG", "ReadConfig.GET_HTML_CONTENT_OK");
				new getCruHtmlInfoTask().start();
				break;
			case 431:
				Logger.d("TAG", "ReadConfig.GET_HTML_CONTENT_FAIL");
				loadFail(false);
				break;
			// Clock tick: updates the time label and reschedules itself every 30 seconds; onPause
			// removes it and onResume and the settings close callback restart it.
			case 428:
				refreshTimeView();
				handler.sendEmptyMessageDelayed(428, 30 * 1000);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The retry button's action is chosen by the exact text loadFail put in fail_txt, so those
	 * strings and these comparisons must change together.
	 */
	private View.OnClickListener loadFailClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Catalog failure ("loading failed, check the network"): reload the whole catalog.
			if (fail_txt.getText().equals("加载失败，请检查网络后重试")) {
				initBookCatalog();
				readView.setVisibility(View.INVISIBLE);
				lin_fail.setVisibility(View.INVISIBLE);
				showZBDialog();
			} else if (fail_txt.getText().equals("获取内容失败，点击重试。")) {
				readView.setVisibility(View.INVISIBLE);
				lin_fail.setVisibility(View.INVISIBLE);
				showZBDialog();
				new GetHtmlContentTask(mContext, handler, isBuy, BookCatalog.getInstance().getAllSection()
						.get(ReadView.getHtmlIndex())).start();
			} else if (fail_txt.getText().equals("非试读章节，点击去购买。")) {
				if (PageExtra.isLogin()) {
					Intent intent = new Intent(mContext, OrderActivity.class);
					intent.putExtra("selectBooks", cruBookId);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, LoginActivity.class);
					intent.putExtra("selectBooks", cruBookId);
					mContext.startActivity(intent);
				}
				mContext.finish();
			}
			
		}
	};
	private TitleBarView.OnTitleBarClick onTitleBarClick = new TitleBarView.OnTitleBarClick() {
	
		@Override
		public void onSettingBtnClick(View v) {
			// Save the reading position before the settings panel opens, since its changes can
			// repaginate the book.
			readView.recordReadPosition();
			settingView.showOut();
		}

		@Override
		public void onMarkBtnClick(View v) {
			readView.setBookMark();
			titleBarView.setMarkBtnState(readView.hasBookMark());
			Toast.makeText(mContext, readView.hasBookMark() ? "成功标记书签" : "已取消书签", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSeachBtnClick(View v) {

		}


		@Override
		public void onBackBtnClick(View v) {
			// Back closes an attached question panel first; only with no panel open does it leave
			// the reader.
			if (askView != null && askView.getParent() != null)
				hideAskView();
			else
				finish();
		}

		@Override
		public void onBackTitleClick(View v) {
			hidetoolbar();
		}

		@Override
		public void onbuyClick(View v) {
			Intent it = new Intent(ReadActivity.this, ReadBuyActivity.class);
			it.putExtra("bookid", cruBookId);
			startActivity(it);
		}
	};
	BottomBarView.OnStopTrackingTouchListener stopTrackingTouch = new BottomBarView.OnStopTrackingTouchListener() {

		@Override
		public void onStopTrackingTouch(int htmlIndex) {
			// Remember the position before a seek-bar jump so onBackToBefor can return to it; the
			// jump always lands on page 0 of the chosen section.
			beforHtmlIndex = ReadView.getHtmlIndex();
			beforPageIndex = ReadView.getPageIndex();
			readView.setHtmlIndex(htmlIndex);
			readView.setPageIndex(0);
			readView.invalidate();
			HtmlOrPageChanged();
		}

		@Override
		public void onBackToBefor() {
			// -1 in either field means there is nothing to return to; both are reset after use, so
			// a return works once per jump.
			if(beforHtmlIndex>=0&&beforPageIndex>=0){
				readView.setHtmlIndex(beforHtmlIndex);
				readView.setPageIndex(beforPageIndex);
				beforHtmlIndex = -1;
				beforPageIndex = -1;
				readView.invalidate();
				HtmlOrPageChanged();
			}
		}

	};
	NoteEditView.OnNoteEvenListener onNoteEvenListener = new NoteEditView.OnNoteEvenListener() {

		@Override
		public void onSaveNote(String content) {
			readView.saveNote(content);
		}

		@Override
		public void ondeleteNote(String oid, String note_id, int showType) {
			// After deleting, the word rectangles are rebuilt and the view redrawn so the note
			// marker disappears from the page.
			readActionService.deleteNoteByNoteid(note_id, oid, showType);
			readView.refreshPageWordRect();
			readView.invalidate();
		}
	};
	private SettingView.OnCloseLisenter settingViewCloseListener = new SettingView.OnCloseLisenter() {

		@Override
		public void close(boolean themeChanged, boolean textSizeChanged, boolean restTimeChanged) {
			// The turn-page animation is applied on every close; only a changed rest setting
			// restarts the rest timer and fires an immediate clock tick.
			readView.setAnimType(Preference.getInstance().readModelOfTurnPage());
			if (restTimeChanged) {
				startTime = System.currentTimeMillis();
				restTime = SettingView.REST_REMINDER_TIME[Preference.getInstance().readRestReminder()];
				handler.removeMessages(428);
				handler.sendEmptyMessage(428);
			}
		}

		@Override
		public void refreshBitmapPage(boolean themeChanged, boolean textSizeChanged) {
			// Flags are only ever raised here, so a later request with false cannot cancel an
			// earlier pending true; the 500 ms delay merges rapid changes into one refresh.
			if (themeChanged)
				ReadActivity.this.themeChanged = true;
			if (textSizeChanged)
				ReadActivity.this.textSizeChanged = true;
			handler.removeMessages(CODE_OF_REFRESH_PAGE);
			handler.sendEmptyMessageDelayed(CODE_OF_REFRESH_PAGE, 500);
		}
	};
	private ReadView.ReadViewActionListener readViewActionListener;


	private FaqService faqService;
	PopupWindow popupWindow;
	
	private LinearLayout ll_progress;
	private ImageView iv_loading;
	private TextView tv_loading_text;
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Handles a jump from search or from a question while the reader is open, only once a
		// catalog is loaded; this local pid shadows the field, and a -1 section index with no pid
		// skips the jump.
		String from = intent.getStringExtra("from");
		String oid = intent.getStringExtra("oid");
		String pid = "";
		if (StringUtil.isNotNull(from) && from.equals("search")
				&& BookCatalog.getInstance().getAllSection().size() > 0) {
			htmlIndex = intent.getIntExtra("pageIndex", -1);
			offset = intent.getIntExtra("offset", 0);
			pid = intent.getStringExtra("pid");
		} else if (StringUtil.isNotNull(from) && from.equals("faq") && StringUtil.isNotNull(oid)
				&& BookCatalog.getInstance().getAllSection().size() > 0) {
			String uid = PageExtra.getUid();
			ReadAction readAction = readActionService.selectReadActionByOid(uid, oid);
			if (readAction != null) {
				htmlIndex = readAction.htmlIndex;
				offset = readAction.startOffSet;
				pid = readAction.pid;
				// A stored read action may lack a section index, so the section is found by its
				// section id instead.
				if (htmlIndex == -1 && BookCatalog.getInstance().getAllSection().size() > 0) {
					// 没有htmlIndex时按章节id查找
					htmlIndex = BookCatalog.getInstance().FindIndex(readAction.section_id);
				}
			}
		}
		// Find the page that holds the target: walk the section's pages and compare each page's
		// first label id with pid. Example: page labels 1,1,2,3, pid 2, offset 10, page 2 starting
		// at text 0: the equal label does not end the search (0 is not above 10), page 3's label 3
		// is greater, so page 2 is chosen. No match gives -1, and so does a stop at page 0; both
		// select the last page.
		if (htmlIndex >= 0 && StringUtil.isNotNull(pid)) {
			this.showZBDialog();
			readView.setHtmlIndex(htmlIndex);
			int PageIndex = -1;
			for (int i = 0; i < BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex())
					.getPageReads(mContext).size(); i++) {
				int iindex = BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex()).pageReads.get(i).BasicLabelsIndex;

				if (ReadActionCruHTML.compareTo(BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex())
						.getCruLabels(mContext).get(iindex).labelId, pid) == 0) {// 本页
					int textt = BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex()).pageReads
							.get(i).textIndex;
					if (textt > offset) {
						PageIndex = i - 1;
						break;
					}
				} else if (ReadActionCruHTML.compareTo(BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex())
						.getCruLabels(mContext).get(iindex).labelId, pid) > 0) {
					PageIndex = i - 1;
					break;
				}

			}
			readView.setPageIndex(PageIndex == -1 ? BookCatalog.getInstance().getAllSection()
					.get(ReadView.getHtmlIndex()).pageReads.size() - 1 : PageIndex);
			HtmlOrPageChanged();
			// 初始化ReadActionCruHTML
			ReadActionCruHTML.getInstance(1).refresh(PageExtra.getUid());
			ReadActionCruHTML.getInstance(2).refresh(PageExtra.getUid());
			ReadActionCruHTML.getInstance(3).refresh(PageExtra.getUid());
			PageBitmap.recyleAll();
			readView.setPageIndex(ReadView.getPageIndex());
			readView.setVisibility(View.VISIBLE);
			readView.invalidate();
			// Cached bookmark ids are cleared before hasBookMark is queried for the title bar
			// button.
			readView.cruPageBookMarkPids = "";
			readView.cruHtmlBookMarkPids = null;
			titleBarView.setMarkBtnState(readView.hasBookMark());
			lin_fail.setVisibility(View.INVISIBLE);
			readView.refreshPageWordRect();
			hideZBDialog();
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		Log.e(TAG, "ReadAC onCreate");
		// Screen metrics are written into Settings before super.onCreate runs. centerRect covers
		// the middle half of the width at full height; for a 1280-pixel width it spans 320 to 960
		// (1280/4*3 in integer arithmetic).
		WindowManager wm = (WindowManager)getWindowManager();
		Display display = wm.getDefaultDisplay();
		Settings.deviceWidth = display.getWidth();
		Settings.deviceHeigh = display.getHeight();
		Settings.centerRect.left = Settings.deviceWidth/4;
		Settings.centerRect.top = 0;
		Settings.centerRect.bottom = Settings.deviceHeigh;
		Settings.centerRect.right = Settings.deviceWidth /4*3;
		Settings.density = getResources().getDisplayMetrics().density;
		super.onCreate(bundle);
		// Slide animations for adding and removing the question panel.
		removeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_out);
		addAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in);
	}

	@Override
	protected void onStart() {
		Log.e(TAG, "ReadAC onStart");
		/** 注册电池信息接收器 */
		registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Purchase state is checked again on each resume; if it changed while away, the loaded
		// catalog belongs to the other copy, so the reader closes with a message to reopen it from
		// the shelf.
		if (cruBookId != null && !cruBookId.equalsIgnoreCase("")) {
			boolean nowIsBuy = new BookshelfService(mContext).selectBookShop(PageExtra.getUid(), cruBookId);
			if (isBuy != nowIsBuy) {
				isBuy = nowIsBuy;
				Toast.makeText(mContext, "加载图书失败，请到书架重新阅读", 500).show();
				finish();
			}
			// Reapply reader brightness and screen timeout, restart the rest timer and start the
			// clock tick.
			setReaderSetting();
			startTime = System.currentTimeMillis();
			handler.removeMessages(428);
			handler.sendEmptyMessage(428);
			readView.onActivityResume();
		} else {
			Toast.makeText(mContext, "加载图书失败，请到书架重新阅读", 500).show();
			finish();
		}
		showImageFaq();
		super.onResume();
	}
	
	public void showImageFaq() {
		if (PageExtra.isLogin()) {
			String spCount = FaqPreference.readAnswerCountBook(getApplicationContext(), cruBookId);
			Integer.parseInt(spCount);
		}
	}

	@Override
	protected void onPause() {
		// Restore the system screen timeout saved in getSystemSetting while the reader is not in
		// front.
		ghostSystemSetting();
		readView.onActivityPaused();
		handler.removeMessages(428);
		super.onPause();
	}

	@Override
	protected void onStop() {
		readView.onstop();
		unregisterReceiver(mBatteryInfoReceiver);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Releases the static bitmaps and the shared catalog, page and mark caches so the next
		// book starts from empty state.
		readView.onDestroy();
		cruBookId = null;
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		if(noteLogoBitmap!=null){
			noteLogoBitmap.recycle();
			noteLogoBitmap = null;
		}
		if(faqLogoBitmap!=null){
			faqLogoBitmap.recycle();
			faqLogoBitmap = null;
		}
		if(wave!=null){
			wave.recycle();
			wave=null;
		}
		PageBitmap.recyleAll();
		BookCatalog.recyle();
		ReadActionCruHTML.recyleAll();
		PageWordRect.clearAllData();
		super.onDestroy();
	}

	@Override
	protected void findViews() {
		// Spinner rotation for the loading overlay: one turn per second at constant speed,
		// repeating.
		ra = new RotateAnimation(0f,360f,
		        Animation.RELATIVE_TO_SELF, 0.5f,
		        Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(1000);
		ra.setInterpolator(new LinearInterpolator());
		ra.setRepeatCount(Integer.MAX_VALUE);
		rootView = (FrameLayout) findViewById(R.id.root_view);
		readView = (ReadView) findViewById(R.id.read);

		// This overlay holds the failure panel and the footer labels (page numbers, time, chapter,
		// battery); it is inflated here and added to the root later.
		pb = LayoutInflater.from(mContext).inflate(R.layout.view_read_progress, null);
		leftBgView = (LinearLayout) findViewById(R.id.left_back);
		rightBgView = (LinearLayout) findViewById(R.id.right_back);
		{
			lin_fail = (LinearLayout) pb.findViewById(R.id.progress_loadfail);
			fail_txt = (TextView) pb.findViewById(R.id.load_txt_fail);
			failBtn = (Button) pb.findViewById(R.id.load_fail);
			progressView = pb.findViewById(R.id.progress_lay);
			progressView.setVisibility(View.INVISIBLE);
			pageIndexLeft = ((TextView) pb.findViewById(R.id.page_index_left));
			pageIndexRight = ((TextView) pb.findViewById(R.id.page_index_right));
			timeView = ((TextView) pb.findViewById(R.id.time));
			chapterNameView = (TextView) pb.findViewById(R.id.chapter_name);
			batteryView = (TextView) pb.findViewById(R.id.battery);
		}
		titleBarView = new TitleBarView(mContext);
		titleBarView.setOnTitleBarClick(onTitleBarClick);
		// Full-size layout anchored at the top for the title bar.
		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		lp1.gravity = Gravity.TOP;
		setBackgroud();
		// One listener object serves both ReadView and ActionListView, so taps in either reach the
		// same handlers.
		readViewActionListener = new ReadView.ReadViewActionListener() {

			@Override
			public void onclick() {
				// A tap toggles the toolbars; an open action list is closed before the toolbars
				// appear.
				if (toolbarIsShow()) {
					hidetoolbar();
				} else {
					if (actionListView.isShowing()) {
						actionListView.hideIn();
					}
					showtoolbar();
				}
			}

			@Override
			public void EditNoteClick(int action, String oid) {
				noteEditView.showOut(action, oid);
			}

			@Override
			public void refreshHtmlIndex(boolean isFreeOver) {
				// A true flag means the reader went past the free part, so the buy screen opens;
				// otherwise the mark caches are reloaded and the page display refreshed for the
				// new section.
				if (isFreeOver) {
					Intent it = new Intent(ReadActivity.this, ReadBuyActivity.class);
					it.putExtra("bookid", cruBookId);
					startActivity(it);
				} else {
					ReadActionCruHTML.getInstance(1).refresh(PageExtra.getUid());
					ReadActionCruHTML.getInstance(2).refresh(PageExtra.getUid());
					ReadActionCruHTML.getInstance(3).refresh(PageExtra.getUid());
					HtmlOrPageChanged();
				}
			}

			@Override
			public void EditNoteClick(int action, Note note) {
				if (actionListView.isShowing()) {
					actionListView.hideIn();
				}
				noteEditView.showOut(note, action);
			}

			@Override
			public void askBtnClick() {
				showAskView(null, ActionListAdapter.faq_add);
			}

			@Override
			public void actionFaqsBtnClick(ArrayList<Faq> faqs) {
				// A single draft question goes straight into the edit panel; any other list is
				// shown in the action list.
				if (faqs != null && faqs.size() == 1 && "1".equals(faqs.get(0).getIsDraft())) {
					showAskView(faqs.get(0), ActionListAdapter.faq_edit);
				} else {
					actionListView.showFaqOut(faqs);
				}
			}

			@Override
			public void actionNoteBtnClick(ArrayList<Note> notes) {
				actionListView.showNoteOut(notes);
			}

			@Override
			public void actionFaqBtnClick(Faq faq, int type) {
				if (actionListView.isShowing()) {
					actionListView.hideIn();
				}
				showAskView(faq, type);
			}

		};
		readView.setReadViewActionListener(readViewActionListener);
		failBtn.setOnClickListener(loadFailClickListener);
		
		// 设置页码、章节名、电量和时间的文字颜色
				String color;
				if (Preference.getInstance().readReadNightModel()) {
					color = "#ffffff";

				} else {
					color = ThemeAdapter.colors[Preference.getInstance().readRreadTheme()];
				}
				pageIndexLeft.setTextColor(Color.parseColor(color));
				pageIndexRight.setTextColor(Color.parseColor(color));
				chapterNameView.setTextColor(Color.parseColor(color));
				batteryView.setTextColor(Color.parseColor(color));
				timeView.setTextColor(Color.parseColor(color));

		// FrameLayout draws later children on top, so this order stacks the footer, title bar,
		// bottom bar, note editor, action list and settings panel from bottom to top; the question
		// panel and result dialog are added later and end up above all of them.
		rootView.addView(pb);
		rootView.addView(titleBarView.getTitleBarView(), lp1);

		bottomBarView = new BottomBarView(mContext);
		FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lp2.gravity = Gravity.BOTTOM;
		bottomBarView.setOnStopTrackingTouch(stopTrackingTouch);
		rootView.addView(bottomBarView.getBottomBarView(), lp2);

		noteEditView = new NoteEditView(mContext);
		noteEditView.setOnNoteEvenListener(onNoteEvenListener);
		noteEditView.addNoteView(rootView);
		
		actionListView = new ActionListView(mContext, readViewActionListener);
		actionListView.addActionListView(rootView);

		settingView = new SettingView(mContext);
		FrameLayout.LayoutParams lp4 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		lp4.gravity = Gravity.CENTER;
		settingView.setOnCloseLisenter(settingViewCloseListener);
		rootView.addView(settingView.getSettingView(), lp4);
		faqService = new FaqService(mContext);
		ll_progress = (LinearLayout) findViewById(R.id.read_progress);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		tv_loading_text = (TextView) findViewById(R.id.tv_loading_text);
		// Toolbars start hidden; the catalog load starts only after every view used by its
		// callbacks exists.
		hidetoolbar();
		initBookCatalog();
	}

	private void showZBDialog(){
		// Posted to the handler because getCruHtmlInfoTask calls this from its worker thread; the
		// view changes then run on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Logger.d(TAG, "showZBDialog--------------------------------");
				iv_loading.startAnimation(ra);
				ll_progress.setVisibility(View.VISIBLE);
				ll_progress.bringToFront();
				tv_loading_text.setText("正在加载中...");
			}
		});
	}
	
	private void hideZBDialog(){
		// Also posted to the main thread; the null check covers calls made before findViews has
		// looked up the overlay.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(ll_progress!=null){
					Logger.d(TAG, "hideZBDialog--------------------------------");
					ll_progress.setVisibility(View.GONE);
					iv_loading.clearAnimation();
				}
			}
		});
	}
	
	/**
	 * 当Html的index 变换 或者 Page 的 Index 变换时，所需的刷新部分。
	 */
	public void HtmlOrPageChanged() {
		// Runs on the UI thread because worker threads call it; it updates the seek bar, bookmark
		// button, page labels and chapter name, then either shows the page or starts fetching its
		// content.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Logger.d(TAG, "HtmlOrPageChanged run...");
					bottomBarView.refreshSeekBar(ReadView.getHtmlIndex());
					readView.cruPageBookMarkPids = "";
					readView.cruHtmlBookMarkPids = null;
					titleBarView.setMarkBtnState(readView.hasBookMark());
					// Page labels use the page count rounded up to even so two-page spreads always
					// pair up. Example: 3 pages gives (3+1)/2*2 = 4; at page index 2 the left
					// label is "3/4" and the right "4/4"; a label whose number exceeds that total
					// stays empty.
					pageIndexLeft.setText((BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex()).pageReads.size() + 1)
							/ 2
							* 2 < ReadView.getPageIndex() + 1 ? "" : (ReadView.getPageIndex() + 1) + "/"
							+ (BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex()).pageReads.size() + 1) / 2
							* 2);
					pageIndexRight.setText((BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex()).pageReads.size() + 1)
							/ 2
							* 2 < ReadView.getPageIndex() + 2 ? "" : (ReadView.getPageIndex() + 2) + "/"
							+ (BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex()).pageReads.size() + 1) / 2
							* 2);
					chapterNameView.setText(BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex()).ChapterName);
					// The page is shown only if its section page exists and the middle cached
					// bitmap is in state 1; otherwise the view hides, the spinner shows,
					// failHtmlIndex records this section for the retry branch, and
					// GetHtmlContentTask reports back with code 430 or 431.
					if (BookCatalog.SectionHtmlPageexExist(mContext, ReadView.getHtmlIndex(), ReadView.getPageIndex())&&PageBitmap.getInstance(2).stateOfBitmap==1) {
						readView.setVisibility(View.VISIBLE);
						lin_fail.setVisibility(View.INVISIBLE);
						readView.invalidate();
						hideZBDialog();
					} else {
						readView.setVisibility(View.INVISIBLE);
						showZBDialog();
						lin_fail.setVisibility(View.INVISIBLE);
						failHtmlIndex = ReadView.getHtmlIndex();
						new GetHtmlContentTask(mContext, handler, isBuy, BookCatalog.getInstance().getAllSection()
								.get(ReadView.getHtmlIndex())).start();
					}
				} catch (Exception e) {
					hideZBDialog();
					Logger.d(TAG, "HtmlOrPageChanged... exception = " + e.getMessage());
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no catalog loaded nothing can be positioned, so the catalog failure panel is shown
		// instead.
		if (BookCatalog.getInstance().getAllSection() == null || BookCatalog.getInstance().getAllSection().size() == 0) {
			loadFail(true);
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE: {
			if (data == null) {
				break;
			}
			// The FAQ flag makes getCruHtmlInfoTask take its FAQ branch, which reads the
			// htmlIndex, offset and pid fields set just below.
			START_FROM_FAQ = true;
			int mhtmlIndex = data.getIntExtra("pageIndex", -1);
			if (mhtmlIndex != -1) {
				htmlIndex = data.getIntExtra("pageIndex", -1);
				offset = data.getIntExtra("offset", 0);
				pid = data.getStringExtra("pid");

				readView.setHtmlIndex(htmlIndex);
				new getCruHtmlInfoTask().start();
			}
			break;
		}
		default:
			break;
		}

		// 初始化ReadActionCruHTML
		ReadActionCruHTML.getInstance(1).refresh(PageExtra.getUid());
		ReadActionCruHTML.getInstance(2).refresh(PageExtra.getUid());
		ReadActionCruHTML.getInstance(3).refresh(PageExtra.getUid());
		PageBitmap.recyleAll();
		readView.setPageIndex(ReadView.getPageIndex());
		readView.setVisibility(View.VISIBLE);
		readView.invalidate();
		readView.cruPageBookMarkPids = "";
		readView.cruHtmlBookMarkPids = null;
		titleBarView.setMarkBtnState(readView.hasBookMark());
		HtmlOrPageChanged();
		failBtn.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.INVISIBLE);
		// After an exam paper is submitted, the middle page bitmap is rebuilt so the page reflects
		// the new state.
		if (requestCode == REQUEST_CODE_EXAM && data != null && data.getBooleanExtra("isCommitPaper", false)) {
			PageBitmap.getInstance(2).refreshBitmap(this);
			HtmlOrPageChanged();
		}
	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected void setContentView() {
		// Reads the book id, name, start section and purchase flag from the intent before any
		// layout is set.
		String from = getIntent().getStringExtra("from");
		String oid = getIntent().getStringExtra("oid");
		String bookid = getIntent().getStringExtra("bookId");
		cruBookName = getIntent().getStringExtra("bookName");
		int htmlIndex = getIntent().getIntExtra("pageIndex", -1);
		isBuy = getIntent().getBooleanExtra("isBuy", false);
		model = (ModelApplication) getApplication();

		// A question launch takes book, position and label from the stored read action and treats
		// the book as purchased.
		if (StringUtil.isNotNull(from) && from.equals("faq") && StringUtil.isNotNull(oid)) { // 来自问答
			START_FROM_FAQ = true;
			String uid = PageExtra.getUid();
			ReadAction readAction = readActionService.selectReadActionByOid(uid, oid);
			if (readAction != null) {
				bookid = readAction.book_id;
				htmlIndex = readAction.htmlIndex;
				offset = readAction.startOffSet;
				pid = readAction.pid;
				isBuy = true;
			}
		}
		if (StringUtil.isNotNull(bookid)) {
			cruBookId = bookid;// 设置当前阅读的BookID
			// The system timeout is saved before the reader's own timeout replaces it; onPause
			// restores it.
			getSystemSetting();
			setReaderSetting();
			int id;
			// 初始化背景
			if (Preference.getInstance().readReadNightModel()) {
				id = R.drawable.black;
			} else {
				id = ThemeAdapter.book_bg[Preference.getInstance().readRreadTheme()];
			}
			// The background is decoded down-sampled to the screen size; the three icons are
			// decoded at full size.
			backgroundBitmap = decodeSampledBitmapFromFile(id, Settings.deviceWidth, Settings.deviceHeigh);
			noteLogoBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.read_note_logo);
			faqLogoBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.read_btn_put_questions_normal);
			wave = BitmapFactory.decodeResource(getResources(),R.drawable.read_img_waveline);
			// 初始化界面视图
			setContentView(R.layout.activity_read_main);
			((ReadView) findViewById(R.id.read)).setHtmlIndex(0);
			START_FROM_DETAIL = false;
			if (htmlIndex != -1) {
				((ReadView) findViewById(R.id.read)).setHtmlIndex(htmlIndex);
				failHtmlIndex = htmlIndex;
				START_FROM_DETAIL = true;
			}
			model = (ModelApplication) getApplication();
		} else {
			// Without a book id there is nothing to read, so the activity closes before any layout
			// is set.
			finish();
		}
	}

	@Override
	protected void init() {
		startTime = System.currentTimeMillis();
		// restTime is looked up by the saved reminder choice; refreshTimeView compares elapsed
		// time against it.
		restTime = SettingView.REST_REMINDER_TIME[Preference.getInstance().readRestReminder()];
	}

	private void initBookCatalog() {
		Logger.d(TAG, "initBookCatalog...");
		// Builds external storage + book or trial directory + "/" + book id; called at the end of
		// findViews, by the retry button, and again after a directory download succeeds.
		String dirPath = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().toString())) + File.separator;
		String filePath = File.separator + cruBookId;
		getBookDirectory(dirPath + (isBuy ? PathUtil.getPathBook() : PathUtil.getPathTryBook()) + filePath);
	}

	/**
	 * 读取本地目录文件，本地没有时从网络获取
	 * 
	 * @param strPath
	 *            图书所在的文件夹
	 */
	private void getBookDirectory(String strPath) {
		Logger.d(TAG, "getBookDirectory...");
		File file = getSDBookDirectory(strPath);
		Logger.d(TAG, "getBookDirectory... file = " + file);
		// Local catalog path. An unreadable or empty catalog file is deleted before failing, so
		// the next retry cannot find it and falls through to the network branch.
		if (file != null && file.exists()) {
			Logger.d(TAG, "getBookDirectory... loading from local file");
			BookCatalog.getInstance().setData(file.getAbsolutePath(), cruBookId);
			bottomBarView.setSeekBarMax();
			if (BookCatalog.getInstance().getAllSection() == null || BookCatalog.getInstance().getAllSection().size() == 0) {
				file.delete();
				loadFail(true);
			} else {
				new getCruHtmlInfoTask().start();
			}
		} else {
			Logger.d(TAG, "getBookDirectory... loading from net");
			// Network path: the request is signed with pkey, the MD5 of book id + time string +
			// person key, and the same time is sent with it.
			String time = DateUtil.getString(new Date());
			String pkey = MD5.getMD5(cruBookId + time + PathUtil.getPersonkey());
			Map<String, String> map = new HashMap<String, String>();
			map.put("pkey", pkey);
			map.put("time", time);
			map.put("ebookid", cruBookId);
			String url = StringUtil.getRequestUrl(PathUtil.getMemberApi() + "/mobile/bookshop/getEbookDirectory.shtm",
					map);
			BaseApplication.getInstance().getRequestQueue()
					.add(new DirectoryRequest(cruBookId, PageExtra.isLogin(), isBuy, url, new Response.Listener<Boolean>() {
						@Override
						public void onResponse(Boolean response) {
							// A true response reruns initBookCatalog, which scans the disk again;
							// false or a transport error shows the catalog failure panel.
							if (response) {
								initBookCatalog();
							} else {
								loadFail(true);
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							loadFail(true);
						}
					}));
		}
	}

	private void getSystemSetting() {
		// Stores the screen timeout in force before the reader changes it.
		sysTimeOut = ReadUtil.getScreenTimeout(this);
	}

	private void setReaderSetting() {
		ReadUtil.setScreenBrightness(this, Preference.getInstance().readReadBrightness());
		ReadUtil.saveTimeout(this, SettingView.READ_TIME_OUT_TIME[Preference.getInstance().readReadTimeOut()]);

	}

	private void ghostSystemSetting() {
		ReadUtil.saveTimeout(this, sysTimeOut);
	}

	/**
	 * Depth-first search under strPath for the first file whose lower-cased name equals
	 * PathUtil.getbookDirectory(); a subdirectory is searched fully before the entries after it in
	 * listFiles order. It returns null when strPath is not a readable directory or nothing
	 * matches, and the returned File is built from the lower-cased absolute path.
	 */
	public File getSDBookDirectory(String strPath) {
		File dir = new File(strPath);
		File[] files = dir.listFiles();
		if (files == null) {
			return null;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				File f = getSDBookDirectory(files[i].getAbsolutePath());
				if (f != null) {
					return f;
				}
			}else{
				String fileName = files[i].getName().toLowerCase();
				if(PathUtil.getbookDirectory().equals(fileName)){
					String FilePath = files[i].getAbsolutePath().toLowerCase();
					System.out.println("FilePath::" + FilePath);
					return new File(FilePath);
				}
			}
		}
		return null;
	}

	@Override
	protected void handleMessage() {

	}

	/**
	 * Worker thread that parses one section's HTML and positions the view. Branches in priority
	 * order: detail launch, question launch, retry of failHtmlIndex, saved reading position, first
	 * section. Parse success decides whether LOAD_COMP or LOAD_FAIL is sent; a branch that skips
	 * parsing leaves isSuecce false.
	 */
	class getCruHtmlInfoTask extends Thread {

		@Override
		public void run() {
			Logger.d(TAG, "getCruHtmlInfoTask run...");
			boolean isSuecce = false;
			showZBDialog();
			if (ReadView.getHtmlIndex() != -1 && START_FROM_DETAIL) {
				Logger.d(TAG, "getCruHtmlInfoTask run...if(ReadView.getHtmlIndex() != -1 && START_FROM_DETAIL)");
				if (BookCatalog.getInstance().getAllSection() != null
						&& BookCatalog.getInstance().getAllSection().size() > 0) {

					try {
						String name = "";
						// The file name is the last segment of the section link; for "a/b/c.htm"
						// it is "c.htm". A null link leaves an empty name, which reads the htm
						// directory path itself.
						if (BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex()) != null
								&& BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex()).link != null) {
							String[] strs = BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex()).link.split("/");
							if (strs != null && strs.length > 0) {
								name = strs[strs.length - 1];
							}
						}
						isSuecce = BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex())
								.makeCruLabels(mContext, ReadUtil.readHTML(new StringBuilder(String.valueOf(isBuy ? path : freePath)) + "/" + cruBookId + "/htm/" + name, isBuy));
						readView.setPageIndex(0); //从详细中进入，默认加载第0页
						HtmlOrPageChanged();
					} catch (Exception ex) {
						ex.printStackTrace();
						Logger.d(TAG, "getCruHtmlInfoTask e = " + ex.getMessage());
					}
				}
				START_FROM_DETAIL = false;
			} else if (ReadView.getHtmlIndex() != -1 && START_FROM_FAQ) {
				Logger.d(TAG, "getCruHtmlInfoTask run...else if(ReadView.getHtmlIndex()!=-1&&START_FROM_FAQ)");
				// This branch uses the htmlIndex field set by onActivityResult or setContentView,
				// not the view's current index.
				failHtmlIndex = htmlIndex;
				readView.setHtmlIndex(htmlIndex);
				if (BookCatalog.getInstance().getAllSection() != null
						&& BookCatalog.getInstance().getAllSection().size() > htmlIndex) {
					try {
						String name = "";
						if (BookCatalog.getInstance().getAllSection().get(htmlIndex) != null
								&& BookCatalog.getInstance().getAllSection().get(htmlIndex).link != null) {
							String[] strs = BookCatalog.getInstance().getAllSection().get(htmlIndex).link.split("/");
							if (strs != null && strs.length > 0) {
								name = strs[strs.length - 1];
							}
						}
						isSuecce = BookCatalog.getInstance()
								.getAllSection()
								.get(htmlIndex)
								.makeCruLabels(
										mContext,
										ReadUtil.readHTML(
												new StringBuilder(String.valueOf(isBuy ? path : freePath)) + "/" + cruBookId + "/htm/"
														+ name, isBuy));
						readView.setHtmlIndex(htmlIndex);
						// Same page search as in onNewIntent; pid "0" skips it and opens page 0.
						if (!pid.equalsIgnoreCase("0")) {
							int PageIndex = -1;
							
							for (int i = 0; i < BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex())
									.getPageReads(mContext).size(); i++) {
								int iindex = BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex()).pageReads
										.get(i).BasicLabelsIndex;
								if (ReadActionCruHTML.compareTo(BookCatalog.getInstance().getAllSection()
										.get(ReadView.getHtmlIndex()).getCruLabels(mContext).get(iindex).labelId, pid) == 0) {// 本页
									int textt = BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex()).pageReads
											.get(i).textIndex;
									if (textt > offset) {
										PageIndex = i - 1;
										break;
									}
								} else if (ReadActionCruHTML.compareTo(BookCatalog.getInstance().getAllSection()
										.get(ReadView.getHtmlIndex()).getCruLabels(mContext).get(iindex).labelId, pid) > 0) {
									PageIndex = i - 1;
									break;
								}

							}
							readView.setPageIndex(PageIndex == -1 ? BookCatalog.getInstance().getAllSection()
									.get(ReadView.getHtmlIndex()).pageReads.size() - 1 : PageIndex);
							HtmlOrPageChanged();
						} else {
							readView.setPageIndex(0);
							HtmlOrPageChanged();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						Logger.d(TAG, "getCruHtmlInfoTask run...ex = " + ex.getMessage());
						// On a parse error the view is still placed at page 0 of the section, and
						// isSuecce stays false so the failure panel follows.
						readView.setHtmlIndex(htmlIndex);
						readView.setPageIndex(0);
					}
				}
				START_FROM_FAQ = false;

			} else if (failHtmlIndex >= 0 && failHtmlIndex < BookCatalog.getInstance().getAllSection().size()) {// 加载失败，重新加载
				Logger.d(TAG, "getCruHtmlInfoTask run...//加载失败，重新加载     failHtmIndex = " + failHtmlIndex);
				try {
					String name = "";
					if (BookCatalog.getInstance().getAllSection().get(failHtmlIndex) != null
							&& BookCatalog.getInstance().getAllSection().get(failHtmlIndex).link != null) {
						String[] strs = BookCatalog.getInstance().getAllSection().get(failHtmlIndex).link.split("/");
						if (strs != null && strs.length > 0) {
							name = strs[strs.length - 1];
						}
					}
					isSuecce = BookCatalog.getInstance()
							.getAllSection()
							.get(failHtmlIndex)
							.makeCruLabels(
									mContext,
									ReadUtil.readHTML(new StringBuilder(String.valueOf(isBuy ? path : freePath)) + "/"
											+ cruBookId + "/htm/" + name, isBuy));
					readView.setHtmlIndex(failHtmlIndex);
					readView.setPageIndex(0);
					HtmlOrPageChanged();
				} catch (Exception ex) {
					ex.printStackTrace();
					Logger.d(TAG, "getCruHtmlInfoTask e = " + ex.getMessage());
				}

			} else {// 根据数据库阅读记录加载
				Logger.d(TAG, "getCruHtmlInfoTask run..normal loading else 根据数据库阅读记录加载  failHtmIndex = " + failHtmlIndex);
				// The saved position is a section index plus a pid stored as a string and parsed
				// to an Integer here.
				Map<String, Object> result = readActionService.selectPositionRecord(PageExtra.getUid(), cruBookId);
				Integer html_index = null;
				Integer pid = null;
				if (result != null && result.get("html_index") != null && result.get("pid") != null) {
					html_index = (Integer) result.get("html_index");
					pid = Integer.parseInt((String) result.get("pid"));
				}
				if (html_index != null && pid != null && !START_FROM_DETAIL) {
					Logger.d(TAG, "getCruHtmlInfoTask run..if (html_index != null && pid != null && !ReadActivity.START_FROM_DETAIL)");
					failHtmlIndex = html_index;
					readView.setHtmlIndex(html_index);
					if (BookCatalog.getInstance().getAllSection() != null
							&& BookCatalog.getInstance().getAllSection().size() > html_index) {
						try {
							String name = "";
							if (BookCatalog.getInstance().getAllSection().get(html_index) != null
									&& BookCatalog.getInstance().getAllSection().get(html_index).link != null) {
								String[] strs = BookCatalog.getInstance().getAllSection().get(html_index).link.split("/");
								if (strs != null && strs.length > 0) {
									name = strs[strs.length - 1];
								}
							}
							isSuecce = BookCatalog.getInstance()
									.getAllSection()
									.get(html_index)
									.makeCruLabels(
											mContext,
											ReadUtil.readHTML(
													new StringBuilder(String.valueOf(isBuy ? path : freePath)) + "/"
															+ cruBookId + "/htm/" + name, isBuy));
							readView.setHtmlIndex(html_index);
							// Pages are searched by BasicLabelsIndex: the first page starting
							// after the saved label is found and the one before it chosen.
							// Example: starts 0,4,9 with pid 6 stop at page 2 and select page 1;
							// pid 20 matches nothing and selects the last page.
							if (pid != 0) {
								int PageIndex = -1;
								for (int i = 0; i < BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex()).pageReads
										.size(); i++) {
									if (BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex()).pageReads
											.get(i).BasicLabelsIndex > pid) {
										PageIndex = i - 1;
										break;
									}
								}
								readView.setPageIndex(PageIndex == -1 ? BookCatalog.getInstance().getAllSection()
										.get(ReadView.getHtmlIndex()).pageReads.size() - 1 : PageIndex);
								HtmlOrPageChanged();
							} else {
								readView.setPageIndex(0);
								HtmlOrPageChanged();
							}

						} catch (Exception ex) {
							ex.printStackTrace();
							Logger.d(TAG, "getCruHtmlInfoTask e = " + ex.getMessage());
							readView.setHtmlIndex(html_index);
							readView.setPageIndex(0);
						}
					}
				} else {
					Logger.d(TAG, "getCruHtmlInfoTask run..Line 1179 else");
					if (BookCatalog.getInstance().getAllSection() != null
							&& BookCatalog.getInstance().getAllSection().size() > 0) {
						// No saved position, or a detail launch still flagged: open page 0 of the
						// first section.
						failHtmlIndex = 0;
						try {
							String name = "";
							if (BookCatalog.getInstance().getAllSection().get(0) != null
									&& BookCatalog.getInstance().getAllSection().get(0).link != null) {
								String[] strs = BookCatalog.getInstance().getAllSection().get(0).link.split("/");
								if (strs != null && strs.length > 0) {
									name = strs[strs.length - 1];
								}
							}
							isSuecce = BookCatalog.getInstance()
									.getAllSection()
									.get(0)
									.makeCruLabels(
											mContext,
											ReadUtil.readHTML(
													new StringBuilder(String.valueOf(isBuy ? path : freePath)) + "/"
															+ cruBookId + "/htm/" + name, isBuy));
							readView.setHtmlIndex(0);
							readView.setPageIndex(0);
							HtmlOrPageChanged();
						} catch (Exception ex) {
							ex.printStackTrace();
							Logger.d(TAG, "getCruHtmlInfoTask run..Line 1200 ex = " + ex.getMessage());

						}

					}
				}
			}
			Logger.d(TAG, "getCruHtmlInfoTask run...isSuecce = " + isSuecce);
			// Reports the result to the main-thread handler, which shows the page or the failure
			// panel.
			if (isSuecce) {
				handler.sendEmptyMessage(ReadActivity.CODE_OF_LOAD_COMP);
			} else {
				handler.sendEmptyMessage(ReadActivity.CODE_OF_LOAD_FAIL);
			}
			super.run();
		}

	}

	/**
	 * Parses the HTML of every section one after another; a failing section is logged and skipped,
	 * and a GC is requested after each one.
	 */
	class getAllHtmlInfoTask extends Thread {

		@Override
		public void run() {
			for (Section section : BookCatalog.getInstance().getAllSection()) {
				try {
					String name = "";
					if (section != null && section.link != null) {
						String[] strs = section.link.split("/");
						if (strs != null && strs.length > 0) {
							name = strs[strs.length - 1];
						}
					}
					section.getHtmlInfo(
							mContext,
							ReadUtil.readHTML(new StringBuilder(String.valueOf(isBuy ? path : freePath)) + "/"
									+ cruBookId + "/htm/" + name, isBuy));
					System.gc();
				} catch (Exception ex) {
					ex.printStackTrace();
					Logger.d(TAG, "getAllHtmlInfoTask e = " + ex.getMessage());
				}
			}
			super.run();
		}
	}

	/**
	 * Called from the debounced handler. A text size change forces full repagination: caches are
	 * cleared and getCruHtmlInfoTask reloads asynchronously, so the old background is recycled
	 * later by the handler. A theme-only change redraws the same page at once and recycles the old
	 * background here.
	 */
	private void refreshBitmapPage(boolean themeChanged, boolean textSizeChanged) {
		refreshIsRunning = true;
		if (textSizeChanged) {
			if (themeChanged) {
				setTextViewColor();
				setBackgroud();
				int id;
				if (Preference.getInstance().readReadNightModel()) {
					id = R.drawable.black;
				} else {
					id = ThemeAdapter.book_bg[Preference.getInstance().readRreadTheme()];
				}
				readView.setVisibility(View.INVISIBLE);
				// The old background is kept in recyleBitmap rather than recycled now, because the
				// view can still be drawn before the asynchronous reload completes.
				recyleBitmap = backgroundBitmap;
				backgroundBitmap = decodeSampledBitmapFromFile(id, Settings.deviceWidth, Settings.deviceHeigh);
				Settings.clearPaint();
			}
			// Cleared so the reload takes the saved-position branch rather than the retry branch.
			failHtmlIndex = -1;
			readView.setVisibility(View.INVISIBLE);
			PageBitmap.recyleAll();
			PageWordRect.clearAllData();
			BookCatalog.getInstance().clearPageInfo();
			Settings.clearTextSizeAndSpace();
			new getCruHtmlInfoTask().start();
		} else {
			if (themeChanged) {
				setTextViewColor();
				setBackgroud();
				int id;
				if (Preference.getInstance().readReadNightModel()) {
					id = R.drawable.black;
				} else {
					id = ThemeAdapter.book_bg[Preference.getInstance().readRreadTheme()];
				}
				readView.setVisibility(View.INVISIBLE);
				recyleBitmap = backgroundBitmap;
				backgroundBitmap = decodeSampledBitmapFromFile(id,
						Settings.deviceWidth, Settings.deviceHeigh);
				Settings.clearPaint();
				PageBitmap.recyleAll();
				// Setting the same page index again after PageBitmap.recyleAll rebuilds the page
				// with the new theme at the unchanged position.
				readView.setPageIndex(ReadView.getPageIndex());
				HtmlOrPageChanged();
				readView.invalidate();
				readView.setVisibility(View.VISIBLE);
				if (recyleBitmap != null) {
					recyleBitmap.recycle();
					recyleBitmap = null;
				}
			}
		}
		refreshIsRunning = false;
	}

	private void refreshTimeView() {
		// Clock in 12-hour "hh:mm" form. The reminder starts a new period on each check once
		// restTime has passed; an entry of -1 in REST_REMINDER_TIME turns off only the toast.
		SimpleDateFormat df = new SimpleDateFormat("hh:mm");
		timeView.setText(df.format(new Date()));
		if (System.currentTimeMillis() - startTime > restTime) {
			startTime = System.currentTimeMillis();
			if (SettingView.REST_REMINDER_TIME[Preference.getInstance().readRestReminder()] != -1) {
				Toast.makeText(mContext,
						"你已经连续学习了" + SettingView.REST_REMINDER_NAME[Preference.getInstance().readRestReminder()]
								+ ",请注意休息。", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void hidetoolbar() {
		bottomBarView.hideIn();
		titleBarView.hideIn();
	}

	public void showtoolbar() {
		bottomBarView.showOut();
		titleBarView.showOut();
	}

	/**
	 * The bottom bar's visibility stands for both toolbars, since hidetoolbar and showtoolbar
	 * always change them together.
	 */
	public boolean toolbarIsShow() {
		return bottomBarView.getBottomBarView().getVisibility() == View.VISIBLE ? true : false;
	}

	/**
	 * true means the catalog itself failed; false means a section failed, and the text depends on
	 * whether the section is readable: bought or free gives the retry text with a visible button,
	 * otherwise the purchase text, whose button visibility is left as it was.
	 */
	private void loadFail(boolean loadBookCatalog) {
		titleBarView.setMarkBtnState(false);
		if (loadBookCatalog) {
			lin_fail = (LinearLayout) findViewById(R.id.progress_loadfail);
			fail_txt = (TextView) findViewById(R.id.load_txt_fail);
			failBtn = (Button) pb.findViewById(R.id.load_fail);
			fail_txt.setText("加载失败，请检查网络后重试");
		} else {
			// An index outside the catalog, including the -1 set before repagination, falls back
			// to the generic retry text.
			if (failHtmlIndex >= 0 && failHtmlIndex < BookCatalog.getInstance().getAllSection().size()) {
				chapterNameView.setText(BookCatalog.getInstance().getAllSection().get(failHtmlIndex).ChapterName);
				if (isBuy || BookCatalog.getInstance().getAllSection().get(failHtmlIndex).isFree) {// 已购买或者是免费章节
					fail_txt.setText("获取内容失败，点击重试。");
					failBtn.setVisibility(View.VISIBLE);
				}else {
					fail_txt.setText("非试读章节，点击去购买。");
				}  				
			} else {
				fail_txt.setText("获取内容失败，点击重试。");
				failBtn.setVisibility(View.VISIBLE);
			}
		}
		readView.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.INVISIBLE);
		hideZBDialog();
		lin_fail.setVisibility(View.VISIBLE);
	}
	/**
	 * Night mode paints both side panels black; theme 0 uses the root background and hides the
	 * side panels; any other theme paints the side panels with its background.
	 */
	private void setBackgroud() {
		if (Preference.getInstance().readReadNightModel()) {
			leftBgView.setBackgroundResource(R.drawable.black);
			rightBgView.setBackgroundResource(R.drawable.black);
			leftBgView.setVisibility(View.VISIBLE);
			rightBgView.setVisibility(View.VISIBLE);
		}else{
			if(Preference.getInstance().readRreadTheme()==0){
				rootView.setBackgroundResource(ThemeAdapter.book_bg[Preference.getInstance().readRreadTheme()]);
				leftBgView.setVisibility(View.INVISIBLE);
				rightBgView.setVisibility(View.INVISIBLE);
			}else{
				leftBgView.setBackgroundResource(ThemeAdapter.book_bg[Preference.getInstance().readRreadTheme()]);
				rightBgView.setBackgroundResource(ThemeAdapter.book_bg[Preference.getInstance().readRreadTheme()]);
				leftBgView.setVisibility(View.VISIBLE);
				rightBgView.setVisibility(View.VISIBLE);
			}
		}
	}

	/** 当前电量 */
	private int crubattery = 50;
	/** 默认用用的电池Id */
	private int batteryView_id[] = { R.drawable.battery0, R.drawable.battery10, R.drawable.battery20, R.drawable.battery30,
			R.drawable.battery40, R.drawable.battery50, R.drawable.battery60, R.drawable.battery70, R.drawable.battery80,
			R.drawable.battery90, R.drawable.battery100 };
	/** 白色用用的电池Id */
	private int batteryView_white_id[] = { R.drawable.white_battery0, R.drawable.white_battery10,
			R.drawable.white_battery20, R.drawable.white_battery30, R.drawable.white_battery40, R.drawable.white_battery50,
			R.drawable.white_battery60, R.drawable.white_battery70, R.drawable.white_battery80, R.drawable.white_battery90,
			R.drawable.white_battery100 };

	/**
	 * Icon index (level+5)/10 rounds to the nearest ten percent: 0–4 gives 0, 45 gives 5, 95–100
	 * gives 10, the last of the 11 entries. Night mode and themes 1 and 3 use the white set.
	 */
	private void onBatteryInfoReceiver(int level) {
		crubattery = level;
		if (Preference.getInstance().readReadNightModel()) {
			batteryView.setBackgroundResource(batteryView_white_id[(crubattery + 5) / 10]);
		} else if (Preference.getInstance().readRreadTheme() == 1 || Preference.getInstance().readRreadTheme() == 3) {
			batteryView.setBackgroundResource(batteryView_white_id[(crubattery + 5) / 10]);
		} else {
			batteryView.setBackgroundResource(batteryView_id[(crubattery + 5) / 10]);
		}

	}

	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				/** 获得当前电量 */
				int level = intent.getIntExtra("level", 0);
				/** 获得手机总电量 */
				int scale = intent.getIntExtra("scale", 100);
				/** 把它转成百分比 */

				onBatteryInfoReceiver(level * 100 / scale);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (readView.childViewBack()) {
				
				if (settingView.isShowing())
					settingView.hideIn();
				else if (noteEditView.isShowing())
					noteEditView.hideIn();
				else if (actionListView.isShowing())
					actionListView.hideIn();
				else if (askView != null && askView.getParent() != null)
					hideAskView();
				else
					break;
			}
			return b;
		}
		b = super.onKeyDown(keyCode, event);
		return b;
	}

	/**
	 * Set while a draft save or commit is in progress so repeated taps are ignored; it is cleared
	 * on every exit path of those handlers.
	 */
	boolean isClick=false;
	private LinearLayout askView;
	private EditText askContent;
	private TextView askQuoteContent;
	/**
	 * Set by showAskView; ZW_FAQ marks a follow-up question, which is stored in zwFaq and copies
	 * its anchor from faq.
	 */
	public static String askViewType = "";
	public static final String NEW_FAQ = "new_faq";
	public static final String EDIT_DRAFT_FAQ = "draft_faq";
	public static final String ZW_FAQ = "zw_faq";
	Animation removeAnimation;
	Animation addAnimation;
	View.OnClickListener askClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.ask_cancel){
				// Cancelling discards the question in progress; nothing is written to the
				// database.
				faq = null;//清空问答
				hideAskView();
				hideSoftInput(v);
			}else if(v.getId()==R.id.ask_draft){
				if(isClick)
					return;
				isClick = true;
				if (StringUtil.isEmpty(((EditText) askView
						.findViewById(R.id.ask_content)).getText().toString())) {
					Toast.makeText(ReadActivity.this.getApplicationContext(),
							R.string.exam_ask_question_tip, Toast.LENGTH_SHORT).show();
					isClick = false;
					return;
				}
				hideSoftInput(v);
				try{
					// New question draft: a type-11 read action anchors the current selection, is
					// added to the cache and saved, and a Faq marked as draft is built from it. A
					// Faq without a local _id is inserted, otherwise updated.
					if(!askViewType.equals(ZW_FAQ)){
						if(faq == null){
							ReadAction readAction = PageWordRect.getInstance().markReadAction(PageExtra.getUid(), 11);
							readAction.htmlIndex = ReadView.getHtmlIndex();
							readAction.type = 11;
							ReadActionCruHTML.getInstance().asks.add(readAction);
							readActionService.insertReadAction(readAction);
							faq = new Faq();
							faq.setOid(readAction.oid);
							faq.setSubmitDate(readAction.date);
							faq.setAnswerDate(readAction.date);
							faq.setQuoteContent(readAction.signContent);
							faq.setIsAnswer("0");//未答复
							faq.setBookName(cruBookName);
							faq.setChapterName(readAction.chapter_name);
							faq.setSectionName(BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex()). name);
							faq.setBookId(cruBookId);
							faq.setChapterId(readAction.chapter_id);
							faq.setPieceId(readAction.piece_id);
							faq.setPieceName(readAction.piece_name);
							faq.setSectionId(readAction.section_id+"");
							faq.setFaqType("2");//自由提问
							faq.setIsTopic("1");//是否是问题，=1，问题  = 0，追问
							
							faq.setIsDraft("1");//草稿
							faq.setStartPtag(readAction.startLabel);
							faq.setStartPosition(String.valueOf(readAction.startOffSet));
							faq.setEndPtag(readAction.endLabel);
							faq.setEndPosition(String.valueOf(readAction.endOffSet));
						}
						
						faq.setFaqContent(((EditText) askView
							.findViewById(R.id.ask_content)).getText().toString());
						// 判断数据库里是否已经有草稿了
						if (StringUtil.isEmpty(faq.get_id())) {
							faqService.insertFaq(faq);
						} else {
							faqService.updateFaqFromId(faq);
						}
					}else{
						// Follow-up draft: the first save copies topic, anchor and location fields
						// from faq; every save inserts a new row.
						if(zwFaq ==null){
							zwFaq = new Faq();
							zwFaq.setIsTopic("0");
							zwFaq.setBookId(faq.getBookId());
							zwFaq.setTopicId(faq.getTopicId());
							zwFaq.setBookName(faq.getBookName());
							zwFaq.setChapterId(faq.getChapterId());
							zwFaq.setChapterName(faq.getChapterName());
							zwFaq.setSectionId(faq.getSectionId());
							zwFaq.setSectionName(faq.getSectionName());
							zwFaq.setQuestionId(faq.getQuestionId());
							zwFaq.setQuoteContent(faq.getQuoteContent());
							zwFaq.setFaqType(faq.getFaqType());
							zwFaq.setOid(faq.getOid());
							zwFaq.setStartPtag(faq.getStartPtag());
							zwFaq.setStartPosition(faq.getStartPosition());
							zwFaq.setEndPtag(faq.getEndPtag());
							zwFaq.setEndPosition(faq.getEndPosition());
							zwFaq.setPieceId(faq.getPieceId());
							zwFaq.setPieceName(faq.getPieceName());
							zwFaq.setIsDraft("1");
						}
						
						zwFaq.setSubmitDate(DateUtil.getString(new Date()));
						zwFaq.setFaqContent(((EditText) askView
								.findViewById(R.id.ask_content)).getText().toString());
						zwFaq.setAnswerDate(zwFaq.getSubmitDate());
						zwFaq.setIsTopic("0");
						faqService.insertFaq(zwFaq);
					}
				}catch(Exception e){
					e.printStackTrace();
					isClick = false;
					return;
				}
				
				AppUtil.showToast(ReadActivity.this.getApplicationContext(), R.drawable.verify_success, R.string.savedraft,R.drawable.bookshelf_addbook_dialog);
				// 隐藏视图
				hideAskView();
				// 释放选择的一句话
				PageWordRect.getInstance().HideDrop();
				readView.refreshPageWordRect();
				readView.invalidate();
				
				isClick = false;
				faq = null;//清空问答
				zwFaq = null;
			}else if(v.getId()==R.id.ask_commit){
				if(isClick)
					return;
				isClick = true;
				if (StringUtil.isEmpty(((EditText) askView.findViewById(R.id.ask_content)).getText().toString())) {
					Toast.makeText(ReadActivity.this.getApplicationContext(), R.string.exam_ask_question_tip,
							Toast.LENGTH_SHORT).show();
					isClick = false;
					return;
				}

				showUploadingPd();

				hideSoftInput(v);
				// 隐藏视图
				hideAskView();

				try{
					if (!askViewType.equals(ZW_FAQ)) {
						if (faq == null) {
							ReadAction readAction = PageWordRect.getInstance().markReadAction(PageExtra.getUid(),
									11);
							readAction.htmlIndex = ReadView.getHtmlIndex();
							readAction.type = 11;
							ReadActionCruHTML.getInstance().asks.add(readAction);
							readActionService.insertReadAction(readAction);
							faq = new Faq();
							faq.setOid(readAction.oid);
							faq.setSubmitDate(readAction.date);
							faq.setAnswerDate(readAction.date);
							faq.setQuoteContent(readAction.signContent);
							faq.setIsAnswer("0");// 未答复
							faq.setBookName(cruBookName);
							faq.setChapterName(readAction.chapter_name);
							faq.setSectionName(BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex()).name);
							faq.setFaqContent(((EditText) askView.findViewById(R.id.ask_content)).getText().toString());
							faq.setBookId(cruBookId);
							faq.setChapterId(readAction.chapter_id);
							faq.setPieceId(readAction.piece_id);
							faq.setPieceName(readAction.piece_name);
							faq.setSectionId(readAction.section_id + "");
							faq.setFaqType("2");// 自由提问
							faq.setIsTopic("1");// 是否是问题，=1，问题 = 0，追问
							faq.setStartPtag(readAction.startLabel);
							faq.setStartPosition(String.valueOf(readAction.startOffSet));
							faq.setEndPtag(readAction.endLabel);
							faq.setEndPosition(String.valueOf(readAction.endOffSet));
						} else {
							faq.setFaqContent(((EditText) askView.findViewById(R.id.ask_content)).getText().toString());
						}

						// 开始上传
						uploadFaq();
						// The local _id is found by the submit date, so two questions with the
						// same date string cannot be told apart here.
						try {
							if (StringUtil.isEmpty(faq.get_id())){
								String _id = faqService.queryFaq_IdFromDate(faq.getSubmitDate());
								faq.set_id(_id);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						if (zwFaq == null) {
							zwFaq = new Faq();
							zwFaq.setIsTopic("0");
							zwFaq.setBookId(faq.getBookId());
							zwFaq.setTopicId(faq.getTopicId());
							zwFaq.setBookName(faq.getBookName());
							zwFaq.setChapterId(faq.getChapterId());
							zwFaq.setChapterName(faq.getChapterName());
							zwFaq.setSectionId(faq.getSectionId());
							zwFaq.setSectionName(faq.getSectionName());
							zwFaq.setQuestionId(faq.getQuestionId());
							zwFaq.setQuoteContent(faq.getQuoteContent());

							zwFaq.setFaqType(faq.getFaqType());
							zwFaq.setOid(faq.getOid());
							zwFaq.setStartPtag(faq.getStartPtag());
							zwFaq.setStartPosition(faq.getStartPosition());
							zwFaq.setEndPtag(faq.getEndPtag());
							zwFaq.setEndPosition(faq.getEndPosition());
							zwFaq.setPieceId(faq.getPieceId());
							zwFaq.setPieceName(faq.getPieceName());
						} else {
							zwFaq.setIsDraft("1");
						}

						zwFaq.setSubmitDate(DateUtil.getString(new Date()));
						zwFaq.setFaqContent(((EditText) askView.findViewById(R.id.ask_content)).getText().toString());

						zwFaq.setIsTopic("0");
						// 开始上传
						uploadFaq();
						// The follow-up's local id is looked up the same way, by its submit date.
						String _id = faqService.queryFaq_IdFromDate(zwFaq.getSubmitDate());
						zwFaq.set_id(_id);
					}
				}catch(Exception e){
					e.printStackTrace();
					isClick = false;
					return;
				}

				// 释放选择的一句话
				PageWordRect.getInstance().HideDrop();

				readView.refreshPageWordRect();
				readView.invalidate();
				isClick = false;
			}
			
		}
		
	};
	
	private static long lastClickTime;
	/**
	 * Maps the adapter type to askViewType; an unrecognised type keeps the previous value. The
	 * panel is inflated once and reused, and its texts are reset on every show.
	 */
	private void showAskView(Faq fq,int type) {
		if(type== ActionListAdapter.faq_add){
			askViewType = NEW_FAQ;
		}else if(type== ActionListAdapter.faq_edit){
			askViewType = EDIT_DRAFT_FAQ;
		}else if(type== ActionListAdapter.faq_askmore){
			askViewType = ZW_FAQ;
		}
		faq = fq;
		if (askView == null) {
			askView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_ask, null);
			askView.findViewById(R.id.ask_cancel).setOnClickListener(askClickListener);
			askView.findViewById(R.id.ask_commit).setOnClickListener(askClickListener);
			askView.findViewById(R.id.ask_draft).setOnClickListener(askClickListener);
			askView.findViewById(R.id.ask_draft).setEnabled(true);
			askContent = (EditText) askView.findViewById(R.id.ask_content);
			askContent.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			askContent.setGravity(Gravity.TOP);
			askContent.setSingleLine(false);
			askContent.setHorizontallyScrolling(false);
			askContent.setOnClickListener(askClickListener);
			
			// 引文输入框的初始化
			askQuoteContent = (TextView) askView.findViewById(R.id.ask_reference);
			askQuoteContent.setOnClickListener(askClickListener);
		}
		/** 每次显示都重置一次内容值 */
		askQuoteContent.setText("");
		askContent.setText("");
		// A new question quotes the current selection, taken from a fresh type-11 read action; an
		// edited draft restores both quote and content; a follow-up shows only the quote.
		if(faq==null){//new question
			ReadAction readAction = PageWordRect.getInstance().markReadAction(PageExtra.getUid(), 11);
			askQuoteContent.setText(getString(R.string.quote_read) + readAction.signContent);
			askContent.requestFocus();
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(askContent, InputMethodManager.SHOW_FORCED);								
		} else if(faq!=null && type==ActionListAdapter.faq_edit){
			askQuoteContent.setText(getString(R.string.quote_read) + faq.getQuoteContent());
			askContent.setText(faq.getFaqContent());
		} else if(faq!=null && type== ActionListAdapter.faq_askmore){
			askQuoteContent.setText(getString(R.string.quote_read) + faq.getQuoteContent());
		}
		askContent.setSelection(askContent.getText().toString().length());
		rootView.addView(askView);
		askView.startAnimation(addAnimation);
		askContent.requestFocus();
		showSoftInput();
	}
	
	private Faq faq;
	private Faq zwFaq;
	private void showSoftInput() {
		// The keyboard toggle runs 300 ms later on a Timer thread, after the panel has been added.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 300);
	}
	private void hideAskView() {
		// Only an attached panel is animated and removed, so calling this twice is harmless.
		if(askView!=null&&askView.getParent()!=null){
			askView.startAnimation(removeAnimation);
			rootView.removeView(askView);
		}
	}
	
	/**
	 * Returns true for a click within 200 ms of the last accepted one without moving the
	 * timestamp. Example: clicks at 1000, 1150 and 1250 ms: 1150 is rejected (150 < 200) and 1250
	 * is accepted (250 from 1000).
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if ( time - lastClickTime < 200) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
	
	/**
	 * Uploads zwFaq for follow-ups and faq otherwise, with the shared success and error listeners.
	 */
	private void uploadFaq(){
		if (!askViewType.equals(ZW_FAQ)) {
			FaqUpDownLoadUtil.uploadFaq(this,faq, successListener,uploadErrorListener);
		}else{
			FaqUpDownLoadUtil.uploadFaq(this,zwFaq, successListener,uploadErrorListener);
		}
	}
	
	private void showUploadingPd() {
		// The dialog is created on first use and reused afterwards.
		if (mCustomDialog == null) {
			mCustomDialog = new CustomDialogLoading(this, R.string.sending);
		}
		mCustomDialog.show();
	}
	
	private void hideUploadingPd() {
		if (mCustomDialog != null) {
			mCustomDialog.dismiss();
		}
	}

	
	CustomDialogLoading mCustomDialog = null;
    /**
     * Code "1": the server's date and ids are stored, the draft flag cleared and the local row
     * updated. A follow-up records the previous content: the topic's own text when faq is a topic,
     * otherwise faq's earlier old content.
     */
    Response.Listener<Map<String, Object>> successListener = new Response.Listener<Map<String, Object>>() {
		@Override
		public void onResponse(Map<String, Object> response) {
			String code = (String)response.get("code");
			if(code!=null&&code.equals("1")){
				String submitDate = (String)response.get("createTime");
				String topicID =  (String)response.get("topicID");
				String faqid = (String)response.get("faqID");
				if(askViewType!=ZW_FAQ){
					faq.setSubmitDate(submitDate);
					faq.setAnswerDate(faq.getSubmitDate());
					faq.setFaqId(faqid);
					faq.setTopicId(topicID);
					faq.setIsDraft("0");
					new FaqService(ReadActivity.this).updateFaqFromId(faq);
				}else{
					zwFaq.setSubmitDate(submitDate);
					zwFaq.setAnswerDate(zwFaq.getSubmitDate());
					zwFaq.setFaqId(faqid);
					zwFaq.setIsDraft("0");
					if("1".equals(faq.getIsTopic())){
						zwFaq.setOldContent(faq.getFaqContent());
					} else if("0".equals(faq.getIsTopic())){
						zwFaq.setOldContent(faq.getOldContent());
					}
					faqService.updateFaqFromId(zwFaq);
				}
				// 成功之后弹出提示框提示成功
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						hideUploadingPd();
						showSuccessToast();
					}
				});
				
			}else{
				String msg =  (String)response.get("msg");
				// Code "2" (the passage does not accept questions): the mark and the local
				// question are deleted and the page redrawn; this path returns before faq and
				// zwFaq are cleared.
				if("2".equalsIgnoreCase(code)){//此文章暂不支持提问
					MyToast.show(ReadActivity.this, R.string.not_support);
					readActionService.deleteSignByOid(faq.getOid(), 0);
					faqService.deleteFaqFromId(faq.get_id());
					readView.refreshPageWordRect();
					readView.invalidate();
					hideUploadingPd();
					return;
				}
				Logger.i(TAG, "upload faq fail. the reponse msg is " + msg);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						hideUploadingPd();
						MyToast.show(ReadActivity.this, R.string.upload_fail);
					}
				});
				
			}
			// Cleared after success or an ordinary failure, so the next panel starts with no
			// question attached.
			faq = null;//清空问答
			zwFaq = null;
			
		}
	};
	
	Response.ErrorListener uploadErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			hideUploadingPd();
			// A null error shows the offline warning and the saved-as-draft message and drops the
			// question; any other error keeps it and offers a resend dialog.
			if(error==null){
				AppUtil.showToast(ReadActivity.this, R.drawable.tips_warning, R.string.please_online_fault);
				Toast.makeText(ReadActivity.this, "已存至草稿到我的提问列表中", Toast.LENGTH_SHORT).show();
				faq = null;//清空问答
				zwFaq = null;
			}else{
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// 如果没有提交成功，则显示一个提示框
						showResultView();
					}
				});
			}
		}
	};

	
	private void showSuccessToast() {
		AppUtil.showToast(this.getApplicationContext(), R.drawable.verify_success, R.string.exam_ask_question_commit_success,R.drawable.bookshelf_addbook_dialog);
	}

	private void hideSoftInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	/**
	 * Night mode uses a fixed grey; other themes take the colour from ThemeAdapter.textColors.
	 */
	private void setTextViewColor(){
		String color;
        if (Preference.getInstance().readReadNightModel()) {
            color = "#bcbfbe";
        } else {
            color = ThemeAdapter.textColors[Preference.getInstance().readRreadTheme()];

        }
        pageIndexLeft.setTextColor(Color.parseColor(color));
        pageIndexRight.setTextColor(Color.parseColor(color));
        timeView.setTextColor(Color.parseColor(color));
        batteryView.setTextColor(Color.parseColor(color));
        chapterNameView.setTextColor(Color.parseColor(color));
	}
	
		 private LinearLayout myDialog;
		 private TextView cancel_tv;
		 private TextView sure_tv;

		 /**
		  * Inflated on first use; a dialog that is already attached is removed first, so it is
		  * added exactly once.
		  */
		 private void showResultView() {
		  if (myDialog == null) {
		   myDialog = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_my_dialog, null);
		   cancel_tv = (TextView) myDialog.findViewById(R.id.cancel_tv);
		   sure_tv = (TextView) myDialog.findViewById(R.id.sure_tv);
		   cancel_tv.setOnClickListener(dialogClickListener);
		   sure_tv.setOnClickListener(dialogClickListener);
		  } else {
		   if (myDialog.getParent() != null) {
		    rootView.removeView(myDialog);
		   }
		  }
		  rootView.addView(myDialog);
		 }

		 /**
		  * myDialog is nulled after removal, so the next showResultView inflates a new dialog.
		  */
		 private void dimissResultView() {
		  if (myDialog.getParent() != null) {
		   rootView.removeView(myDialog);
		   myDialog = null;
		  }
		 }

		 View.OnClickListener dialogClickListener = new View.OnClickListener() {

		  @Override
		  public void onClick(View v) {
		   switch (v.getId()) {
		   // Cancel gives up the retry and drops the pending question.
		   case R.id.cancel_tv:
		    faq = null;//清空问答
		    zwFaq = null;
		    dimissResultView();
		    break;

		   // Confirm resends the question kept from the failed upload, unless it comes within 200
		   // ms of the last accepted click.
		   case R.id.sure_tv:
		    dimissResultView();
		    // 再次提交
		    if (!isFastDoubleClick()) {
		    	uploadFaq();
			}
		    break;
		   }
		  }
		 };
		 
		/**
		 * Two-pass decode: the first pass reads only the dimensions, the second decodes with the
		 * computed sample size to cut memory use.
		 */
		public Bitmap decodeSampledBitmapFromFile(int id, int reqWidth, int reqHeight) {
		
		    // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
		    final BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
		    BitmapFactory.decodeResource(getResources(), id, options);
		
		    // 调用上面定义的方法计算inSampleSize值
		    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		
		    // 使用获取到的inSampleSize值再次解析图片
		    options.inJustDecodeBounds = false;
		    return BitmapFactory.decodeResource(getResources(), id, options);
		}
		
		/**
		 * The ratio is taken on the image's shorter side and rounded. Examples: 2560x1600 against
		 * 1280x800 gives round(1600/800) = 2; 1920x1080 against 1280x800 gives round(1.35) = 1.
		 * BitmapFactory rounds non-power-of-two values down to a power of two.
		 */
		public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		    // 源图片的高度和宽度
		    final int height = options.outHeight;
		    final int width = options.outWidth;
		    int inSampleSize = 1;
		
		    if (height > reqHeight || width > reqWidth) {
		
		        // 按较短的一边计算实际尺寸和目标尺寸的比率
		        if(width>height){
		        	int ration = Math.round((float) height / (float) reqHeight);
		        	inSampleSize = ration;
		        }else{
		            inSampleSize = Math.round((float) width / (float) reqWidth);
		        }
		    }
		
		    return inSampleSize;
		}
}
