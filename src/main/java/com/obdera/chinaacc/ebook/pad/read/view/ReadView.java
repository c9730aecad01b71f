/*
 * Renders an e-book reader's two-page spread and turns touch input into page turns, text selection
 * and annotation actions. Three cached slots (previous, current, next) in PageBitmap, PageWordRect
 * and ReadActionCruHTML are kept in step by setPageIndex, which rotates or rebuilds them whenever
 * the static htmlIndex/pageIndex pair changes. onTouchEvent sends each gesture to one of three
 * paths: selection-handle dragging, tap handling through useUpAction, or drag tracking in
 * turnByMouseMove. On release the turn finishes at once, through the stepping animation in
 * runUnfinishedAnim, or through the TurnPageAnim scroller polled in computeScroll, depending on
 * animType. The selection menu, the annotation menu and a zoomable image are overlays that this
 * class adds to and removes from the parent view group, and bookmark and reading-position records
 * go through ReadDBHelper.
 */
package com.obdera.chinaacc.ebook.pad.read.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.activity.ReadBuyActivity;
import com.obdera.chinaacc.ebook.pad.app.config.Preference;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.exam.activity.ExamBaseActivity;
import com.obdera.chinaacc.ebook.pad.faq.entity.Faq;
import com.obdera.chinaacc.ebook.pad.faq.service.FaqService;
import com.obdera.chinaacc.ebook.pad.read.entity.BookCatalog;
import com.obdera.chinaacc.ebook.pad.read.entity.Bookmark;
import com.obdera.chinaacc.ebook.pad.read.entity.Note;
import com.obdera.chinaacc.ebook.pad.read.entity.PageBitmap;
import com.obdera.chinaacc.ebook.pad.read.entity.PageRead;
import com.obdera.chinaacc.ebook.pad.read.entity.PageWordRect;
import com.obdera.chinaacc.ebook.pad.read.entity.ReadAction;
import com.obdera.chinaacc.ebook.pad.read.entity.ReadActionCruHTML;
import com.obdera.chinaacc.ebook.pad.read.entity.ReadDBHelper;
import com.obdera.chinaacc.ebook.pad.read.entity.Section;
import com.obdera.chinaacc.ebook.pad.read.entity.Settings;
import com.obdera.chinaacc.ebook.pad.read.entity.TurnPageAnim;
import com.obdera.chinaacc.ebook.pad.read.label.BasicLabel;
import com.obdera.chinaacc.ebook.pad.read.label.ImgLabel;
import com.obdera.chinaacc.ebook.pad.read.label.TextLabel;
import com.obdera.chinaacc.ebook.pad.read.label.VideoLabel;
import com.obdera.chinaacc.ebook.pad.read.service.LaunchOhterAppService;
import com.obdera.chinaacc.ebook.pad.read.task.DownLoadImgTask;
import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.pad.read.util.UIHelper;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.NetUtil;
import com.obdera.lib.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Of the GestureDetector callbacks, only onLongPress does any work; the others return false.
 * DownLoadImgTask calls back into downLoadReady after an image requested by useUpAction has been
 * fetched.
 */
@SuppressLint("NewApi")
public class ReadView extends View implements GestureDetector.OnGestureListener, DownLoadImgTask.DownLoadReadyListener {

	/**
	 * Host callbacks for notes, questions, buy prompts and section refreshes. Most call sites use
	 * this without a null check, so it has to be set before the user can turn pages or press a
	 * menu button.
	 */
	ReadViewActionListener mReadViewActionListener;
	/**
	 * Posted once per ACTION_DOWN. Because mCounter counts the pending posts, only the runnable
	 * from the most recent press can reach performLongClick.
	 */
	private Runnable mLongPressRunnable;
	private GestureDetector gd;
	/**
	 * Set by onLongPress and cleared by the next ACTION_UP, so lifting the finger after a long
	 * press neither counts as a tap nor turns the page. While it is set, turnByMouseMove ignores
	 * moves.
	 */
	private boolean isLongPress = false;
	/**
	 * Selection action bar. It is inflated on first use in showPopView and attached to the parent
	 * view group only while a selection is shown.
	 */
	private LinearLayout pop;
	/**
	 * Drawn at the two ends of a text selection. Their height also offsets the finger position
	 * while a handle is being dragged.
	 */
	private Bitmap startHandle, endHandle;
	/**
	 * One listener serves the selection bar buttons and the annotation menu items, and it
	 * dispatches on the view id. Branches that return early skip the shared tail at the end, which
	 * clears the selection and rebuilds the marks.
	 */
	View.OnClickListener popBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clearing the handle-drag state keeps later MOVE/UP events from being treated as
			// handle drags after a menu button was pressed.
			downAction = 0;

			if (v.getId() == R.id.pop_faq_btn) {
				// 提问
				if (ReadActivity.isBuy) {
					hidePopView();
					mReadViewActionListener.askBtnClick();
				} else {
					Toast.makeText(getContext(), R.string.please_buy_book, Toast.LENGTH_SHORT).show();
					Intent buyIntent = new Intent(getContext(), ReadBuyActivity.class);
					buyIntent.putExtra("bookid", ReadActivity.cruBookId);
					((Activity) getContext()).startActivity(buyIntent);
				}
				return;
			} else if (v.getId() == R.id.note_btn) {
				// 笔记
				hidePopView();
				mReadViewActionListener.EditNoteClick(0, "");
				return;
			} else if (v.getId() == R.id.high_btn) {
				// 焦点
				ReadAction action = PageWordRect.getInstance().markReadAction(getUid(), 3);
				action.htmlIndex = htmlIndex;
				action.type = 3;
				ReadActionCruHTML.getInstance().importants.add(action);
				readActionService.insertReadAction(action);
			} else if (v.getId() == R.id.line_btn) {
				// 波浪线
				ReadAction action = PageWordRect.getInstance().markReadAction(getUid(), 2);
				action.htmlIndex = htmlIndex;
				action.type = 2;
				ReadActionCruHTML.getInstance().waves.add(action);
				readActionService.insertReadAction(action);
			} else if (v.getId() == R.id.look_note) {
				// 查看笔记
				hideDelView();
				// The tag holds the note oid that useUpAction stored on this menu item. One note
				// opens the editor (type 1) and several open a list; a null result does nothing.
				ArrayList<Note> notes = readActionService.selectNoteByOid((String) v.getTag());
				if (notes != null) {
					if (notes.size() == 1) {
						mReadViewActionListener.EditNoteClick(1, notes.get(0));
					} else {
						mReadViewActionListener.actionNoteBtnClick(notes);
					}
				}
				return;
			} else if (v.getId() == R.id.delete_high) {
				// 删除焦点操作
				hideDelView();
				if (v.getTag() != null) {
					// The tag is the oid of the tapped mark, stored by useUpAction. Nothing is
					// deleted when no tag was set.
					readActionService.deleteSignByOid((String) v.getTag(), 0);
				}
			} else if (v.getId() == R.id.delete_wave) {
				// 删除波浪线做操作
				hideDelView();
				if (v.getTag() != null) {
					readActionService.deleteSignByOid((String) v.getTag(), 0);
				}
			} else if (v.getId() == R.id.del) {
				// 关闭删除操作提示窗口
				hideDelView();
			} else if (v.getId() == R.id.look_faq) {
				// 查看问题
				hideDelView();
				if (v.getTag() != null) {
					// Loads the questions linked to the tapped oid and passes them to the host.
					FaqService faqService = new FaqService(null);
					ArrayList<Faq> faqs = faqService.queryAllFaqsFromOid((String) v.getTag());
					if (faqs != null && faqs != null) {
						mReadViewActionListener.actionFaqsBtnClick(faqs);
					}
				}
			}
			// Shared tail for mark creation, deletion and menu closing. It hides the selection and
			// the bar, reloads marks and page bitmaps for all three slots, and redraws.
			PageWordRect.getInstance().HideDrop();
			hidePopView();
			refreshPageWordRect();
			invalidate();
		}
	};

	/**
	 * All three constructors run init before storing mContext, so init must use getContext()
	 * rather than mContext.
	 */
	public ReadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		mContext = context;
	}

	public ReadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		mContext = context;
	}

	public ReadView(Context context) {
		super(context);
		init();
		mContext = context;
	}

	/**
	 * Overlays created on demand: the image viewer, the annotation menu, and the ImageView inside
	 * the viewer.
	 */
	private LinearLayout showImageLy;
	private LinearLayout delText;
	private ImageView imageView;

	/**
	 * Static, so every ReadView instance shares one reading position. After setPageIndex,
	 * pageIndex is always even and names the left page of the spread; htmlIndex is the section
	 * index.
	 */
	private static int pageIndex = 0;
	private static int htmlIndex = 0;

	/**
	 * Bounds of the zoomed ImageView captured at ACTION_DOWN. moveImage offsets these, not the
	 * live bounds.
	 */
	private int downLeft, downRight, downBottom, downTop;

	/**
	 * Cached layout params of the zoomed ImageView, shared by the zoom, reset and move helpers.
	 */
	private LinearLayout.LayoutParams lp;

	/**
	 * Left and right halves for the turn animations: the font pair is the spread that moves, the
	 * back pair is the one revealed beneath it.
	 */
	Bitmap fontLeft, backLeft, fontRight, backRight;

	// 触摸模式
	public static final int MODE_NONE = 0;
	public static final int MODE_PINCH = 1;
	public static final int MODE_SCROLL = 2;
	/**
	 * Touch mode of the image overlay only. It does not affect page turning.
	 */
	private int touchMode = MODE_NONE;
	// 两指初始距离
	private float initialDistance;
	// 两指现在距离
	private float currentDistance;
	// 第一个点的坐标
	private float[] firstStart;

	/**
	 * Slot codes that select the previous, current or next cached instance of PageBitmap,
	 * PageWordRect and ReadActionCruHTML.
	 */
	public static final int CODE_OF_PRE_PAGE = 1;
	public static final int CODE_OF_CRU_PAGE = 2;
	public static final int CODE_OF_NEX_PAGE = 3;

	private static final int TOUCH_SLOP = 20;

	/**
	 * Number of long-press runnables still pending. It goes up on each ACTION_DOWN and down in
	 * each run.
	 */
	private int mCounter;

	@SuppressLint("NewApi")
	private void init() {
		mLongPressRunnable = new Runnable() {

			@Override
			public void run() {
				// Every posted runnable decrements the counter, but only the last one, with the
				// counter at zero, fires, and only if the finger is still down and has not moved.
				mCounter--;
				Logger.d("ReadView", "mLongPressRunnable run...mCounter = " + mCounter + " isReleased = " + isReleased + " isMoved = " + isMoved);
				if (mCounter <= 0 && !isReleased && !isMoved) {
					performLongClick();
					Logger.d("ReadView", "performLongClick()");
				}
			}
		};
		// setLayerType exists only from API 11, so the check keeps older devices from calling it.
		if (Integer.parseInt(Build.VERSION.SDK) >= 11)
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Registers this view with the singleton download task so that finished image downloads
		// reach downLoadReady.
		DownLoadImgTask.getInstanc().setDownLoadReadyListener(this);
		// The stored preference replaces the field default of 2. 0 turns pages without animation,
		// 1 slides the spread, and 2 uses TurnPageAnim.
		animType = Preference.getInstance().readModelOfTurnPage();
		animVector = 0;
		mTurnPageAnim = new TurnPageAnim(getContext());
		// Gets every touch event from the normal path of onTouchEvent; it is the source of
		// onLongPress calls.
		gd = new GestureDetector(this);
		startHandle = getBitmapFromResources(getContext(), R.drawable.btn_read_mark_top);
		endHandle = getBitmapFromResources(getContext(), R.drawable.btn_read_mark_bottom);
	}

	public static Bitmap getBitmapFromResources(Context act, int resId) {
		Resources res = act.getResources();
		return BitmapFactory.decodeResource(res, resId);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn when the catalog has no page for the current section and page. When
		// animVector is zero and the current slot is not ready (state 1 with both halves), the
		// method returns without drawing the page.
		if (!BookCatalog.SectionHtmlPageexExist(getContext(),htmlIndex, pageIndex)) {
			super.onDraw(canvas);
			return;
		}
		if (animVector < 0) {
			drawAnim(canvas, animVector);
		} else if (animVector > 0) {
			drawAnim(canvas, animVector);
		} else {
			if (PageBitmap.getInstance(CODE_OF_CRU_PAGE).stateOfBitmap == 1 && PageBitmap.getInstance(CODE_OF_CRU_PAGE).leftBitmap != null
					&& PageBitmap.getInstance(CODE_OF_CRU_PAGE).rightBitmap != null) {
				// While the TurnPageAnim scroller is still running, isAnimDone is false and the
				// static spread is not painted; the selection handles are drawn either way.
				if (isAnimDone) {
					canvas.drawBitmap(PageBitmap.getInstance(CODE_OF_CRU_PAGE).leftBitmap, 0, 0, new Paint());
					canvas.drawBitmap(PageBitmap.getInstance(CODE_OF_CRU_PAGE).rightBitmap, Settings.deviceWidth / 2, 0, new Paint());
				}
				PageWordRect.getInstance().drawDrop(canvas, startHandle, endHandle);
			} else {
				return;
			}
		}
		super.onDraw(canvas);
	}

	private void drawAnim(Canvas canvas, int animVector) {
		// A negative offset (dragging toward the next spread) moves the current spread left by
		// that amount. A positive offset brings the previous spread in from the left. For example,
		// with deviceWidth 1280 and animVector 300, the front spread is drawn at -980; with -300
		// it is drawn at -300.
		int left = animVector;
		if (left > 0) {
			left = animVector - Settings.deviceWidth;
		}
		if (animType == 1) {
			// The back spread stays still and the front spread is drawn shifted on top of it. Each
			// pair is drawn only if it exists and has not been recycled.
			if (backLeft != null && !backLeft.isRecycled()) {
				canvas.drawBitmap(backLeft, 0, 0, new Paint());
				canvas.drawBitmap(backRight, Settings.deviceWidth / 2, 0, new Paint());
			}
			if (fontLeft != null && !fontLeft.isRecycled()) {

				canvas.drawBitmap(fontLeft, left, 0, new Paint());
				canvas.drawBitmap(fontRight, left + Settings.deviceWidth / 2, 0, new Paint());
			}
		} else if (animType == 2) {
			mTurnPageAnim.pageDraw(canvas);
		}
	}

	/**
	 * Largest horizontal and vertical distance from the down point during the current gesture,
	 * reset on every ACTION_DOWN. Comparing them with moveResponse * density separates taps from
	 * drags.
	 */
	private int xjuli = 0;
	private int yjuli = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Set when a move has already turned the page or shown the buy prompt. The rest of that
		// gesture is swallowed until ACTION_UP, and a fresh ACTION_DOWN clears the flag and is
		// then processed normally.
		if (eatTouchAction) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				eatTouchAction = false;
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				eatTouchAction = false;
			}
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Logger.d("ReadView", "ACTION_DOWN");
			xjuli = 0;
			yjuli = 0;
		}
		// 当前有拖拽条在显示,并且按下事件
		if (event.getAction() == MotionEvent.ACTION_DOWN && PageWordRect.getInstance().DropIsShowing()) {
			// downInDrop returns 0 when the press misses the selection; the selection is then
			// dropped and false is returned, so this view gets no more of the gesture. A non-zero
			// result starts a handle drag or a press on the selection.
			downAction = PageWordRect.getInstance().downInDrop((int) event.getX(), (int) event.getY());
			if (downAction == 0) {
				PageWordRect.getInstance().HideDrop();
				hidePopView();
				invalidate();
				return false;
			}
			return true;
		} else if (downAction > 0 && (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP)) {
			if (downAction != 3) {
				int x, y;
				x = (int) (event.getX());
				if (downAction == 1) {
					y = (int) event.getY() - startHandle.getHeight() / 2;
				} else if (downAction == 2) {
					y = (int) event.getY() + startHandle.getHeight() / 2;
				}
				// The reported y is shifted by one handle height: downward for handle 1 and upward
				// for handle 2. With a 40 px handle and the finger at y 500, that gives 540 and
				// 460.
				PageWordRect.getInstance().moveDrop(downAction, x,
						(int) event.getY() + (downAction == 1 ? startHandle.getHeight() : 0 - startHandle.getHeight()));
				invalidate();
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				hidePopView();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				showPopView();
			}
			return true;
		} else {
			// A press during a running turn. Modes 0 and 1 reject it, so the stepping animation
			// continues. In mode 2 the scroller is stopped, and the turn is completed only if its
			// target already lies on the side matching the drag direction.
			if (event.getAction() == MotionEvent.ACTION_DOWN && animVector != 0) {
				if (animType != 2) {
					return false;
				}
				// 触摸点结束动画
				if (PageBitmap.getInstance(CODE_OF_CRU_PAGE).stateOfBitmap == 1 || PageBitmap.getInstance(CODE_OF_CRU_PAGE).stateOfBitmap == 2) {
					mTurnPageAnim.abortAnimation();
					isAnimDone = true;
					if (animVector > 0 && mTurnPageAnim.mScroller.getFinalX() > Settings.deviceWidth / 2) {
						turnToPre();
					} else if (animVector < 0 && mTurnPageAnim.mScroller.getFinalX() < Settings.deviceWidth / 2) {
						turnToNext();
					}
					animVector = 0;
					oldAnimVector = 0;
				}
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Logger.d("ReadView", "ACTION_DOWN downX = " + downX + " downY = " + downY);
				// 记录按下时的坐标
				downX = (int) event.getX();
				downY = (int) event.getY();
				// 点击计数
				mCounter++;
				isReleased = false;
				isMoved = false;
				// 延迟长点的Runnable
				postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// 抬起标志
				Logger.d("ReadView", "ACTION_UP isLongPress = " + isLongPress);
				// Marking the release makes any pending long-press runnable give up.
				isReleased = true;
				// 检查长点标志
				if (isLongPress) {
					isLongPress = false;
					return true;
				}
				// 其它点击事件
				if (animVector == 0) { // 图片单击操作或者触屏切换页面
					// A tap is a gesture whose largest displacement stays under the threshold on
					// both axes. The && chain short-circuits, so useUpAction only runs for taps;
					// when it handles the tap (image, video, exam, note, question or mark menu)
					// the page is not turned.
					if (xjuli < moveResponse * Settings.density && yjuli < moveResponse * Settings.density
							&& !useUpAction(PageWordRect.getInstance().touchInActionType(getContext(), (int) event.getX(), (int) event.getY()), (int) event.getY())
							&& mReadViewActionListener != null) {
						// Settings.centerRect marks the area where a tap goes to the host's
						// onclick instead of turning the page.
						if (Settings.centerRect.contains((int) event.getX(), (int) event.getY())) {
							mReadViewActionListener.onclick();
						} else {

							boolean isTurn = true;
							// Taps on the right quarter simulate a leftward drag: ten moves from
							// the tap x going left in 10 px steps. For example, with width 1280
							// and a tap at 1100, moves run 1100, 1090, … 1010. At density 1.5 the
							// drag starts at 1080, the first step more than 15 px from the down
							// point. The loop stops as soon as turnByMouseMove refuses the turn.
							if (event.getX() > Settings.deviceWidth / 4 * 3) {
								// 模拟一串移动事件来触发翻页
								MotionEvent me = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, event.getX() - 10, event.getY(), 0);
								for (int i = 0; i < 10; i++) {
									me.setLocation(event.getX() - i * 10, event.getY());
									isTurn = turnByMouseMove(me);
									if (!isTurn) {
										break;
									}
								}
							} else {
								// Taps elsewhere outside the center simulate a rightward drag
								// toward the previous spread.
								MotionEvent me = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, event.getX() + 10, event.getY(), 0);
								for (int i = 0; i < 10; i++) {
									me.setLocation(event.getX() + i * 10, event.getY());
									isTurn = turnByMouseMove(me);
									if (!isTurn) {
										break;
									}
								}
							}

							// The simulated drag is then finished as if the finger had been
							// lifted: mode 1 animates the rest, mode 2 hands the up event to
							// TurnPageAnim, and mode 0 turns at once.
							if (isTurn) {
								if (animType == 1) {
									runUnfinishedAnim();
								} else if (animType == 2) {
									mTurnPageAnim.doTouchEvent(ReadView.this, event, animVector);
								} else {
									if (animVector < 0) {
										if (!ReadActivity.isBuy) {
											// Buy gate: if the book is not bought, the current
											// spread is the last of its section (pageReads.size()
											// - 2 <= pageIndex), and the following section is not
											// free, the host gets refreshHtmlIndex(true) instead
											// of a turn. With 10 pages, pageIndex 8 triggers it.
											if (BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads.size() - 2 <= pageIndex && BookCatalog.getInstance().getAllSection().size() > htmlIndex + 1
													&& !BookCatalog.getInstance().getAllSection().get(htmlIndex + 1).isFree) {
												mReadViewActionListener.refreshHtmlIndex(true);
												isAnimDone = true;
												animVector = 0;
												oldAnimVector = 0;
												return false;
											}
										}
										turnToNext();
									} else if (animVector > 0) {
										turnToPre();
									}
									animVector = 0;
									oldAnimVector = 0;
									invalidate();
								}
							}
						}
					}
				} else {
					// Release after a real drag (animVector non-zero). The turn is finished by the
					// same three modes and the same buy gate as a tap on the edge.
					if (animType == 1) {
						runUnfinishedAnim();
					} else if (animType == 2) {
						mTurnPageAnim.doTouchEvent(ReadView.this, event, animVector);
					} else {
						if (animVector < 0) {
							if (!ReadActivity.isBuy) {
								if (BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads.size() - 2 <= pageIndex && BookCatalog.getInstance().getAllSection().size() > htmlIndex + 1
										&& !BookCatalog.getInstance().getAllSection().get(htmlIndex + 1).isFree) {
									mReadViewActionListener.refreshHtmlIndex(true);
									isAnimDone = true;
									animVector = 0;
									oldAnimVector = 0;
									return false;
								}
							}
							turnToNext();
						} else if (animVector > 0) {
							turnToPre();
						}
						animVector = 0;
						oldAnimVector = 0;
						invalidate();
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Every move feeds drag tracking; the return value that signals a blocked turn is
				// not needed here.
				turnByMouseMove(event);
				if (!isMoved) {
					if (xjuli < moveResponse * Settings.density || yjuli < moveResponse * Settings.density) {
						isMoved = true;
						Logger.d("ReadView", "isMoved = true");
					}
				}
			}
			gd.onTouchEvent(event);
			return true;
		}
	}

	/**
	 * If the next slot's bitmap state is not 1, the turn goes straight to page 0 of the following
	 * section. Otherwise the turn moves two pages within the section while another spread exists,
	 * or to the next section's first spread when there is one. For example, with 7 pages, 4 goes
	 * to 6, and 6 goes to the next section. setHtmlIndex has to come before setPageIndex, because
	 * the slot rotation reads htmlIndex.
	 */
	public void turnToNext() {
		if (PageBitmap.getInstance(CODE_OF_NEX_PAGE).stateOfBitmap != 1) {
			getCruPageBitmap();
			// Resetting the per-page bookmark cache makes hasBookMark recompute it for the new
			// spread. Setting the section list to null forces a reload from the database.
			cruPageBookMarkPids = "";
			cruHtmlBookMarkPids = null;
			setHtmlIndex(htmlIndex + 1);
			setPageIndex(0);
			BookCatalog.getInstance().clearSectionLabels(htmlIndex);
			mReadViewActionListener.refreshHtmlIndex(false);
		} else {
			if (BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads.size() - 2 > pageIndex) {
				getCruPageBitmap();
				cruPageBookMarkPids = "";

				setPageIndex(pageIndex + 2);
				mReadViewActionListener.refreshHtmlIndex(false);
			} else if (BookCatalog.getInstance().getAllSection().size() - 1 > htmlIndex) {
				if (BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads.size() > 0) {
					getCruPageBitmap();
					cruPageBookMarkPids = "";
					cruHtmlBookMarkPids = null;
					setHtmlIndex(htmlIndex + 1);
					setPageIndex(0);
					BookCatalog.getInstance().clearSectionLabels(htmlIndex);
					mReadViewActionListener.refreshHtmlIndex(false);
				}
			}
		}
		recyleBitmap();
	}

	/**
	 * Tracks a drag and returns false when the turn is refused: first or last page (state 3), the
	 * buy gate, or an immediate turn in mode 2. Until animVector is non-zero, the horizontal
	 * displacement must exceed moveResponse * density. State-3 notices go through the handler with
	 * a 300 ms delay, and any pending copy is removed first, so repeated moves produce a single
	 * notice.
	 */
	public boolean turnByMouseMove(MotionEvent event) {
		if (isLongPress) {
			return true;
		} else {
			// Keeps the largest displacement seen so far on each axis, not the current one.
			xjuli = (int) (xjuli > Math.abs(downX - event.getX()) ? xjuli : Math.abs(downX - event.getX()));
			yjuli = (int) (yjuli > Math.abs(downY - event.getY()) ? yjuli : Math.abs(downY - event.getY()));

			if (animType == 0) {
				// Mode 0 only records the offset; the page changes on release, so no redraw is
				// requested here.
				if (animVector == 0) {
					if (event.getX() - downX > moveResponse * Settings.density) {
						if (PageBitmap.getInstance(CODE_OF_PRE_PAGE).stateOfBitmap == 1 || PageBitmap.getInstance(CODE_OF_PRE_PAGE).stateOfBitmap == 2) {
							animVector = (int) (event.getX() - downX);
						} else if (PageBitmap.getInstance(CODE_OF_PRE_PAGE).stateOfBitmap == 3) {
							handle.removeMessages(MSG_FIRST_PAGE);
							handle.sendEmptyMessageDelayed(MSG_FIRST_PAGE, 300);
							return false;
						}
					} else if (event.getX() - downX < -moveResponse * Settings.density) {
						if (PageBitmap.getInstance(CODE_OF_NEX_PAGE).stateOfBitmap == 1 || PageBitmap.getInstance(CODE_OF_NEX_PAGE).stateOfBitmap == 2) {
							animVector = (int) (event.getX() - downX);
						} else if (PageBitmap.getInstance(CODE_OF_NEX_PAGE).stateOfBitmap == 3) {
							handle.removeMessages(MSG_LAST_PAGE);
							handle.sendEmptyMessageDelayed(MSG_LAST_PAGE, 300);
							return false;
						}
					}
				} else if (animVector > 0) {
					// Once a direction is chosen, the offset follows the finger but keeps its
					// sign, being clamped to 1 or -1. For example, with downX 500 and a rightward
					// drag, moving back to x 480 gives -20, which becomes 1, so the direction
					// cannot flip mid-gesture.
					animVector = (int) (event.getX() - downX);
					if (animVector <= 0) {
						animVector = 1;
					}
				} else if (animVector < 0) {
					animVector = (int) (event.getX() - downX);
					if (animVector >= 0) {
						animVector = -1;
					}
				}
			} else if (animType == 1) {
				if (animVector == 0) {
					if (event.getX() - downX > moveResponse * Settings.density) {
						if (PageBitmap.getInstance(CODE_OF_PRE_PAGE).stateOfBitmap == 1 || PageBitmap.getInstance(CODE_OF_PRE_PAGE).stateOfBitmap == 2) {
							// Dragging right: the previous spread is the moving front, and the
							// current spread is revealed behind it.
							fontLeft = PageBitmap.getInstance(CODE_OF_PRE_PAGE).leftBitmap;
							backLeft = PageBitmap.getInstance(CODE_OF_CRU_PAGE).leftBitmap;

							fontRight = PageBitmap.getInstance(CODE_OF_PRE_PAGE).rightBitmap;
							backRight = PageBitmap.getInstance(CODE_OF_CRU_PAGE).rightBitmap;

							animVector = (int) (event.getX() - downX);
						} else if (PageBitmap.getInstance(CODE_OF_PRE_PAGE).stateOfBitmap == 3) {
							handle.removeMessages(MSG_FIRST_PAGE);
							handle.sendEmptyMessageDelayed(MSG_FIRST_PAGE, 300);
							return false;
						}
					} else if (event.getX() - downX < -moveResponse * Settings.density) {
						// In mode 1 the buy gate is checked before the next slot is consulted.
						// Swallowing the rest of the gesture stops later moves from starting a
						// turn.
						if (!ReadActivity.isBuy) {
							if (BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads.size() - 2 <= pageIndex && BookCatalog.getInstance().getAllSection().size() > htmlIndex + 1
									&& !BookCatalog.getInstance().getAllSection().get(htmlIndex + 1).isFree) {
								mReadViewActionListener.refreshHtmlIndex(true);
								isAnimDone = true;
								animVector = 0;
								oldAnimVector = 0;
								eatTouchAction = true;
								return false;
							}
						}

						if (PageBitmap.getInstance(CODE_OF_NEX_PAGE).stateOfBitmap == 1 || PageBitmap.getInstance(CODE_OF_NEX_PAGE).stateOfBitmap == 2) {
							// Dragging left: the current spread slides away and reveals the next
							// one.
							fontLeft = PageBitmap.getInstance(CODE_OF_CRU_PAGE).leftBitmap;
							backLeft = PageBitmap.getInstance(CODE_OF_NEX_PAGE).leftBitmap;
							fontRight = PageBitmap.getInstance(CODE_OF_CRU_PAGE).rightBitmap;
							backRight = PageBitmap.getInstance(CODE_OF_NEX_PAGE).rightBitmap;
							animVector = (int) (event.getX() - downX);
						} else if (PageBitmap.getInstance(CODE_OF_NEX_PAGE).stateOfBitmap == 3) {
							handle.removeMessages(MSG_LAST_PAGE);
							handle.sendEmptyMessageDelayed(MSG_LAST_PAGE, 300);
							return false;
						}
					}
				} else if (animVector > 0) {
					animVector = (int) (event.getX() - downX);
					if (animVector <= 0) {
						animVector = 1;
					}
				} else if (animVector < 0) {
					animVector = (int) (event.getX() - downX);
					if (animVector >= 0) {
						animVector = -1;
					}
				}
				// Redraws only when the offset actually changed, which saves repaints for moves
				// that are purely vertical.
				if (oldAnimVector != animVector) {
					oldAnimVector = animVector;
					invalidate();
				}
			} else if (animType == 2) {
				if (animVector == 0) {
					if (event.getX() - downX > moveResponse * Settings.density) {
						if (PageBitmap.getInstance(CODE_OF_PRE_PAGE).stateOfBitmap == 1 || PageBitmap.getInstance(CODE_OF_PRE_PAGE).stateOfBitmap == 2) {
							// A previous slot in state 2 is turned to at once without an
							// animation, and the rest of the gesture is swallowed.
							if (PageBitmap.getInstance(CODE_OF_PRE_PAGE).stateOfBitmap == 2) {
								turnToPre();
								invalidate();
								eatTouchAction = true;
								return false;
							}
							fontLeft = PageBitmap.getInstance(CODE_OF_PRE_PAGE).leftBitmap;
							backLeft = PageBitmap.getInstance(CODE_OF_CRU_PAGE).leftBitmap;

							fontRight = PageBitmap.getInstance(CODE_OF_PRE_PAGE).rightBitmap;
							backRight = PageBitmap.getInstance(CODE_OF_CRU_PAGE).rightBitmap;
							animVector = (int) (event.getX() - downX);
							// Bitmaps are passed to TurnPageAnim only when all four halves exist.
							// The corner calculation and touch forwarding run regardless.
							if (fontLeft != null && backLeft != null && fontRight != null && backRight != null) {
								mTurnPageAnim.setBitmaps(fontLeft, fontRight, backLeft, backRight);
								invalidate();
							}
							mTurnPageAnim.calcCornerXY(event.getX(), event.getY(), animVector);
							mTurnPageAnim.doTouchEvent(ReadView.this, event, animVector);
						} else if (PageBitmap.getInstance(CODE_OF_PRE_PAGE).stateOfBitmap == 3) {
							handle.removeMessages(MSG_FIRST_PAGE);
							handle.sendEmptyMessageDelayed(MSG_FIRST_PAGE, 300);
							return false;
						}
					} else if (event.getX() - downX < -moveResponse * Settings.density) {

						if (PageBitmap.getInstance(CODE_OF_NEX_PAGE).stateOfBitmap == 1 || PageBitmap.getInstance(CODE_OF_NEX_PAGE).stateOfBitmap == 2) {
							if (!ReadActivity.isBuy) {
								if (BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads.size() - 2 <= pageIndex && BookCatalog.getInstance().getAllSection().size() > htmlIndex + 1
										&& !BookCatalog.getInstance().getAllSection().get(htmlIndex + 1).isFree) {
									mReadViewActionListener.refreshHtmlIndex(true);
									isAnimDone = true;
									animVector = 0;
									oldAnimVector = 0;
									eatTouchAction = true;
									return false;
								}
							}
							// Mirrors the previous-page case: a next slot in state 2 is turned to
							// immediately, with no animation.
							if (PageBitmap.getInstance(CODE_OF_NEX_PAGE).stateOfBitmap == 2) {
								turnToNext();
								invalidate();
								eatTouchAction = true;
								return false;
							}

							fontLeft = PageBitmap.getInstance(CODE_OF_CRU_PAGE).leftBitmap;
							backLeft = PageBitmap.getInstance(CODE_OF_NEX_PAGE).leftBitmap;
							fontRight = PageBitmap.getInstance(CODE_OF_CRU_PAGE).rightBitmap;
							backRight = PageBitmap.getInstance(CODE_OF_NEX_PAGE).rightBitmap;
							animVector = (int) (event.getX() - downX);
							if (fontLeft != null && backLeft != null && fontRight != null && backRight != null) {
								mTurnPageAnim.setBitmaps(fontLeft, fontRight, backLeft, backRight);
								invalidate();
							}
							mTurnPageAnim.calcCornerXY(event.getX(), event.getY(), animVector);
							mTurnPageAnim.doTouchEvent(ReadView.this, event, animVector);
						} else if (PageBitmap.getInstance(CODE_OF_NEX_PAGE).stateOfBitmap == 3) {
							handle.removeMessages(MSG_LAST_PAGE);
							handle.sendEmptyMessageDelayed(MSG_LAST_PAGE, 300);
							return false;
						}
					}
				} else if (animVector > 0) {
					animVector = (int) (event.getX() - downX);
					if (animVector <= 0) {
						animVector = 1;
					}
					// While a mode-2 drag continues, each clamped offset is forwarded to
					// TurnPageAnim, which does its own drawing.
					mTurnPageAnim.doTouchEvent(ReadView.this, event, animVector);
				} else if (animVector < 0) {
					animVector = (int) (event.getX() - downX);
					if (animVector >= 0) {
						animVector = -1;
					}
					mTurnPageAnim.doTouchEvent(ReadView.this, event, animVector);
				}
			}
		}
		return true;
	}

	/**
	 * Mirrors turnToNext. Entering the previous section lands on its last spread, ((size - 1) / 2)
	 * * 2: 7 pages give 6, and 8 pages also give 6 (pages 6 and 7). Because setHtmlIndex runs
	 * first, the page list read is that of the new section.
	 */
	public void turnToPre() {
		if (PageBitmap.getInstance(CODE_OF_PRE_PAGE).stateOfBitmap != 1) {
			getCruPageBitmap();
			cruPageBookMarkPids = "";
			cruHtmlBookMarkPids = null;
			setHtmlIndex(htmlIndex - 1);
			setPageIndex(((BookCatalog.getInstance().getAllSection().get(htmlIndex).getPageReads(getContext()).size() - 1) / 2) * 2);
			BookCatalog.getInstance().clearSectionLabels(htmlIndex);
			mReadViewActionListener.refreshHtmlIndex(false);
		} else {
			if (pageIndex > 0) {
				getCruPageBitmap();
				cruPageBookMarkPids = "";
				setPageIndex(pageIndex - 2);
				mReadViewActionListener.refreshHtmlIndex(false);
			} else if (htmlIndex > 0) {
				getCruPageBitmap();
				cruPageBookMarkPids = "";
				cruHtmlBookMarkPids = null;
				setHtmlIndex(htmlIndex - 1);
				setPageIndex(((BookCatalog.getInstance().getAllSection().get(htmlIndex).getPageReads(getContext()).size() - 1) / 2) * 2);
				BookCatalog.getInstance().clearSectionLabels(htmlIndex);
				mReadViewActionListener.refreshHtmlIndex(false);
			}
		}
	}

	private void getCruPageBitmap() {
	}

	private void recyleBitmap() {
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	/**
	 * Only reacts when the finger has not moved past the horizontal threshold. longTouch picks the
	 * selection at the press point, and isLongPress makes the coming ACTION_UP be ignored.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		Logger.d("ReadView", "onLongPress");
		if (xjuli < moveResponse * Settings.density) {
			Logger.d("ReadView", "onLongPress showPopView");
			isLongPress = true;
			PageWordRect.getInstance().longTouch((int) e.getX(), (int) e.getY());
			invalidate();
			showPopView();
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Does nothing when the bar was never inflated or is already detached, so it can be called
	 * repeatedly.
	 */
	private void hidePopView() {
		if (pop != null && pop.getParent() != null) {
			((ViewGroup) pop.getParent()).removeView(pop);
		}
	}

	/**
	 * Positions the bar through padding inside a fill-parent layout in the parent: popw 340 dp,
	 * poph 60 dp. The bar is centered on the selection's mid x and clamped to the view edges. With
	 * density 2 and x 200, 200 - 340 < 0 gives a left padding of 0.
	 */
	private void showPopView() {
		if (PageWordRect.getInstance().DropIsShowing()) {
			int x = (PageWordRect.getInstance().DropStartX + PageWordRect.getInstance().DropEndX) / 2;
			int sy = PageWordRect.getInstance().DropStartY;
			int ey = PageWordRect.getInstance().DropEndY;
			if (pop == null) {
				pop = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_popview, null);
				View button = pop.findViewById(R.id.pop_faq_btn);
				button.setOnClickListener(popBtnOnClickListener);
				button = pop.findViewById(R.id.note_btn);
				button.setOnClickListener(popBtnOnClickListener);
				button = pop.findViewById(R.id.high_btn);
				button.setOnClickListener(popBtnOnClickListener);
				button = pop.findViewById(R.id.line_btn);
				button.setOnClickListener(popBtnOnClickListener);
			}
			if (pop.getParent() == null) {
				ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				int popw = (int) (340 * Settings.density);
				int poph = (int) (60 * Settings.density);
				// For a selection shorter than the bar, the bar goes below the end handle when the
				// selection's midpoint is above the view's center (sy + ey < height), and above
				// the start handle otherwise.
				if (ey - sy < poph) {
					if (sy + ey < this.getHeight()) {
						if (x - popw / 2 < 0) {
							pop.setPadding(0, ey + endHandle.getHeight(), 0, 0);
						} else if (popw / 2 + x > this.getWidth()) {
							pop.setPadding(this.getWidth() - popw, ey + endHandle.getHeight(), 0, 0);
						} else {
							pop.setPadding(x - popw / 2, ey + endHandle.getHeight(), 0, 0);
						}
					} else {
						if (x - popw / 2 < 0) {
							pop.setPadding(0, sy - poph - endHandle.getHeight(), 0, 0);
						} else if (popw / 2 + x > this.getWidth()) {
							pop.setPadding(this.getWidth() - popw, sy - poph - endHandle.getHeight(), 0, 0);
						} else {
							pop.setPadding(x - popw / 2, sy - poph - endHandle.getHeight(), 0, 0);
						}
					}
				} else {
					// For a taller selection, the bar is centered vertically on the middle of the
					// selection.
					if (x - popw / 2 < 0)
						pop.setPadding(0, (ey - sy) / 2 + sy - poph / 2, 0, 0);
					else if (popw / 2 + x > this.getWidth()) {
						pop.setPadding(this.getWidth() - popw, (ey - sy) / 2 + sy - poph / 2, 0, 0);
					} else
						pop.setPadding(x - popw / 2, (ey - sy) / 2 + sy - poph / 2, 0, 0);
				}
				((ViewGroup) this.getParent()).addView(pop, lp);
			}
		}
	}

	/**
	 * markReadAction may return null, in which case nothing is saved. A note saves two records:
	 * the type-4 mark and a Note row tied to it by the mark's oid and given a random UUID as its
	 * own id.
	 */
	public void saveNote(String note) {
		ReadAction action = PageWordRect.getInstance().markReadAction(getUid(), 4);
		if (action != null) {
			action.noteContent = note;
			action.htmlIndex = htmlIndex;
			action.type = 4;
			ReadActionCruHTML.getInstance().notes.add(action);
			readActionService.insertReadAction(action);
			// 操作记录
			Note n = new Note();
			n.setBook_id(action.book_id);
			n.setBook_name(BookCatalog.getInstance().name);
			n.setChapter_id(action.chapter_id);
			n.setChapter_name(action.chapter_name);
			n.setNote_content(note);
			n.setNote_id(UUID.randomUUID().toString());
			n.setOid(action.oid);
			n.setSelection_id(BookCatalog.getInstance().getAllSection().get(getHtmlIndex()).id);
			n.setSelection_name(BookCatalog.getInstance().getAllSection().get(getHtmlIndex()).name);
			n.setSubmit_date(action.date);
			readActionService.insertNote(n);
			PageWordRect.getInstance().HideDrop();
			refreshPageWordRect();
			invalidate();
		}
	}

	/**
	 * Handles a tap using the map returned by touchInActionType, checking in order: an ImgLabel
	 * under key 5, a VideoLabel under key 12, exam keys, then the oid strings under keys 4, 3, 2
	 * and 11. Returns true when the tap was consumed, which stops the page turn.
	 */
	private boolean useUpAction(Map<Integer, Object> info, int downY) {

		Object obj = info.get(5);
		ImgLabel label = null;

		if (obj != null && obj instanceof ImgLabel) {
			label = (ImgLabel) obj;
		}

		// Shows the local image when it exists. For labelSrc "../img/a.png", substring(2) gives
		// "/img/a.png", so the file is root + "/" + bookId + "/img/a.png", the same path the
		// download saves to.
		if (label != null && StringUtil.isNotNull(label.labelSrc) && label.labelSrc.length() > 3) {
			// 看看图，有吗？没有，则下载下来
			if (label.fileExists) {
				String root = ReadActivity.isBuy ? ReadActivity.path : ReadActivity.freePath;
				String path = root + "/" + ReadActivity.cruBookId + label.labelSrc.substring(2);
				showImage(path);
			} else {
				if (NetUtil.detectAvailable(getContext())) {
					Toast.makeText(getContext(), "图片获取中。。。", Toast.LENGTH_SHORT).show();
					// The key uses the "htmlIndex-labelId" form that downLoadReady compares
					// against when deciding which slot to refresh.
					String labelKey = ReadView.htmlIndex + "-" + label.labelId;
					String html = label.HtmlSrc + label.labelSrc.replace("../", "");
					String savePath = (ReadActivity.isBuy ? ReadActivity.path : ReadActivity.freePath) + "/" + ReadActivity.cruBookId
							+ "/" + label.labelSrc.replace("../", "");
					DownLoadImgTask.getInstanc().addTask(labelKey, html, savePath);
				} else {
					Toast.makeText(getContext(), "亲，请检查您的网络！", Toast.LENGTH_SHORT).show();
				}
			}
			// The tap counts as consumed even when the download was only queued or no network was
			// found.
			return true;
		}

		obj = info.get(12);
		VideoLabel videoLabel = null;

		if (obj != null && obj instanceof VideoLabel) {
			videoLabel = (VideoLabel) obj;
		}

		if (videoLabel != null) {
			LaunchOhterAppService helper = new LaunchOhterAppService(mContext);
			helper.launchOhterApp(videoLabel);
			return true;
		}

		if (ifExamTurn(info)) {
			return true;
		}

		String noteOid = "", focusOid = "", descOid = "", questionOid = "";

		obj = info.get(4);

		if (obj != null && obj instanceof String) {
			noteOid = (String) obj;
		}

		obj = info.get(3);

		if (obj != null && obj instanceof String) {
			focusOid = (String) obj;
		}

		obj = info.get(2);

		if (obj != null && obj instanceof String) {
			descOid = (String) obj;
		}

		obj = info.get(11);

		if (obj != null && obj instanceof String) {
			questionOid = (String) obj;
		}

		// No oid at all gives false, so the tap falls through to turning the page or the center
		// click. A note alone or a question alone opens it directly; any other mix, including a
		// lone focus or desc mark, opens the menu.
		if (!StringUtil.isNotNull(noteOid) && !StringUtil.isNotNull(focusOid) && !StringUtil.isNotNull(descOid) && !StringUtil.isNotNull(questionOid)) {
			// 随便点的
		} else if (StringUtil.isNotNull(noteOid) && !StringUtil.isNotNull(focusOid) && !StringUtil.isNotNull(descOid) && !StringUtil.isNotNull(questionOid)) {
			// 只有笔记
			ArrayList<Note> notes = readActionService.selectNoteByOid(noteOid);
			if (notes != null) {
				if (notes.size() == 1) {
					mReadViewActionListener.EditNoteClick(1, notes.get(0));
				} else {
					mReadViewActionListener.actionNoteBtnClick(notes);
				}
			}
			return true;
		} else if (StringUtil.isNotNull(questionOid) && !StringUtil.isNotNull(focusOid) && !StringUtil.isNotNull(descOid) && !StringUtil.isNotNull(noteOid)) {
			// 只有问题
			FaqService faqService = new FaqService(null);
			ArrayList<Faq> faqs = faqService.queryAllFaqsFromOid(questionOid);
			if (faqs != null) {
				mReadViewActionListener.actionFaqsBtnClick(faqs);
			}
			return true;
		} else {
			// 如果点的那个地方即有笔记又有重点等...
			if (delText == null) {
				delText = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_delview, null);
			}
			LinearLayout lookNote = (LinearLayout) delText.findViewById(R.id.look_note);
			TextView lookFaq = (TextView) delText.findViewById(R.id.look_faq);
			LinearLayout deleteFocus = (LinearLayout) delText.findViewById(R.id.delete_high);
			LinearLayout deleteDesc = (LinearLayout) delText.findViewById(R.id.delete_wave);

			View lookNoteLine = (View) delText.findViewById(R.id.look_note_line);
			View deleteFocusLine = (View) delText.findViewById(R.id.delete_high_line);
			View deleteDescLine = (View) delText.findViewById(R.id.delete_wave_line);

			// All separators are first shown and all items hidden. The separator of the first
			// visible item is hidden again below, in item order faq, note, focus, desc.
			lookNoteLine.setVisibility(LinearLayout.VISIBLE);
			deleteFocusLine.setVisibility(LinearLayout.VISIBLE);
			deleteDescLine.setVisibility(LinearLayout.VISIBLE);

			lookNote.setVisibility(LinearLayout.GONE);
			lookFaq.setVisibility(LinearLayout.GONE);
			deleteFocus.setVisibility(LinearLayout.GONE);
			deleteDesc.setVisibility(LinearLayout.GONE);

			lookNote.setOnClickListener(popBtnOnClickListener);
			lookFaq.setOnClickListener(popBtnOnClickListener);
			deleteFocus.setOnClickListener(popBtnOnClickListener);
			deleteDesc.setOnClickListener(popBtnOnClickListener);
			delText.setOnClickListener(popBtnOnClickListener);
			// Detaching first lets the menu be re-added with fresh padding when another mark is
			// tapped while it is open.
			if (delText.getParent() != null) {
				((ViewGroup) delText.getParent()).removeView(delText);
			}
			int howManyItem = 0;
			boolean lookFaqIsShow = false;
			boolean deleteFocusIsShow = false;
			boolean lookNoteIsShow = false;
			if (StringUtil.isNotNull(questionOid)) {
				lookFaq.setVisibility(LinearLayout.VISIBLE);
				lookFaq.setTag(questionOid);
				lookFaqIsShow = true;
				howManyItem++;
			}
			if (StringUtil.isNotNull(noteOid)) {
				lookNote.setVisibility(LinearLayout.VISIBLE);
				lookNote.setTag(noteOid);
				lookNoteIsShow = true;
				howManyItem++;
				if (!lookFaqIsShow) {
					lookNoteLine.setVisibility(LinearLayout.GONE);
				}

			}
			if (StringUtil.isNotNull(focusOid)) {
				deleteFocus.setVisibility(LinearLayout.VISIBLE);
				deleteFocus.setTag(focusOid);
				deleteFocusIsShow = true;
				howManyItem++;
				if (!lookFaqIsShow && !lookNoteIsShow) {
					deleteFocusLine.setVisibility(LinearLayout.GONE);
				}

			}
			if (StringUtil.isNotNull(descOid)) {
				deleteDesc.setVisibility(LinearLayout.VISIBLE);
				deleteDesc.setTag(descOid);
				howManyItem++;
				if (!lookFaqIsShow && !lookNoteIsShow && !deleteFocusIsShow) {
					deleteDescLine.setVisibility(LinearLayout.GONE);
				}
			}
			ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			String leftStr = "";
			obj = info.get(8);
			if (obj != null && obj instanceof String) {
				leftStr = (String) obj;
			}
			String topStr = "";
			obj = info.get(9);
			if (obj != null && obj instanceof String) {
				topStr = (String) obj;
			}
			// Keys 8 and 9 must hold decimal integer strings for Integer.parseInt. The menu is
			// lifted 60 dp above the touch point, and top is clamped to 0.
			int left = Integer.parseInt(leftStr);
			int top = Integer.parseInt(topStr) - (int) (60 * Settings.density);
			// A touch in the right half gets left padding 3/4 width minus 90 per item; otherwise
			// it is the negative of that. With width 1280 and two items, that is 960 - 180 = 780
			// or -960 + 180 = -780.
			if (left >= 0) {
				if (left > Settings.deviceWidth / 2) {
					left = Settings.deviceWidth / 4 * 3;
					left = left - (howManyItem * 90);
				} else {
					left = -Settings.deviceWidth / 4 * 3;
					left = left + (howManyItem * 90);
				}
			} else {
				left = -Settings.deviceWidth / 4 * 3;
				left = left + (howManyItem * 90);
			}
			if (top < 0) {
				top = 0;
			}
			delText.setPadding(left, top, 0, 0);
			((ViewGroup) this.getParent()).addView(delText, lp);
			return true;
		}
		return false;
	}

	/**
	 * Opens the exam screen when any of keys 6, 7 or 71 holds a string. Sections of type 0 pass
	 * section and chapter details with source_type 11; other sections pass their id as chapterId
	 * with source_type 10. A value under key 71 overrides paperId and forces source_type 10.
	 */
	private boolean ifExamTurn(Map<Integer, Object> info) {
		String paperOid = "", qID = "", paperOid2 = "";
		Object obj = info.get(6);
		if (obj != null && obj instanceof String) {
			paperOid = (String) obj;
		}
		obj = info.get(7);
		if (obj != null && obj instanceof String) {
			qID = (String) obj;
		}
		obj = info.get(71);
		if (obj != null && obj instanceof String) {
			paperOid2 = (String) obj;
		}

		if (StringUtil.isNotNull(paperOid) || StringUtil.isNotNull(qID) || StringUtil.isNotNull(paperOid2)) {
			Section tempSection = BookCatalog.getInstance().getAllSection().get(htmlIndex);
			Intent intent = new Intent(getContext(), ExamBaseActivity.class);
			if (tempSection.type == 0) {
				intent.putExtra("sectionID", tempSection.id);
				if (StringUtil.isNotNull(paperOid)) {
					intent.putExtra("paperId", paperOid);
				} else if (StringUtil.isNotNull(qID)) {
					intent.putExtra("questionID", qID);
				}
				intent.putExtra("chapterId", tempSection.chapterId);
				intent.putExtra("subjectName", tempSection.ChapterName);
				intent.putExtra("ebookId", ReadActivity.cruBookId);
				intent.putExtra("sectionName", tempSection.name);
				intent.putExtra("source_type", 11);
			} else {
				intent.putExtra("chapterId", tempSection.id);
				if (StringUtil.isNotNull(paperOid)) {
					intent.putExtra("paperId", paperOid);
				} else if (StringUtil.isNotNull(qID)) {
					intent.putExtra("questionID", qID);
				}
				intent.putExtra("subjectName", tempSection.ChapterName);
				intent.putExtra("paperId", paperOid);
				intent.putExtra("ebookId", ReadActivity.cruBookId);
				intent.putExtra("source_type", 10);
			}
			if (StringUtil.isNotNull(paperOid2)) {
				intent.putExtra("paperId", paperOid2);
				intent.putExtra("source_type", 10);
			}
			// Without a network the tap is still consumed, but only a notice is shown.
			if (!NetUtil.detectAvailable(getContext())) {
				Toast.makeText(getContext(), "亲，请检查您的网络！", Toast.LENGTH_SHORT).show();
			} else {
				((Activity) getContext()).startActivityForResult(intent, 1988);
			}
			return true;
		}

		return false;
	}

	/**
	 * Expects this view to be attached to a ViewGroup parent.
	 */
	public void hideDelView() {
		((ViewGroup) getParent()).removeView(delText);
	}

	/**
	 * Saves the reading position while indices and catalog are still valid, then recycles the
	 * handle and image bitmaps and clears the shared page caches and the download queue.
	 */
	public void onDestroy() {
		if (sharePop != null && sharePop.isShowing()) {
			sharePop.dismiss();
		}
		recordReadPosition();
		if (startHandle != null) {
			startHandle.recycle();
			startHandle = null;
		}
		if (endHandle != null) {
			endHandle.recycle();
			endHandle = null;
		}
		if (showImageBitmap != null) {
			showImageBitmap.recycle();
			showImageBitmap = null;
		}
		PageWordRect.clearAllData();
		PageBitmap.recyleAll();
		DownLoadImgTask.getInstanc().clear();
	}

	public void onstop() {
	}

	public void onActivityPaused() {
	}

	public void onActivityResume() {
	}

	public void setReadViewActionListener(ReadViewActionListener readViewActionListener) {
		this.mReadViewActionListener = readViewActionListener;
	}

	/**
	 * From the calls in this class: EditNoteClick(0, "") starts a new note from the selection, and
	 * EditNoteClick(1, note) opens an existing one. refreshHtmlIndex(true) asks for the buy
	 * prompt, and refreshHtmlIndex(false) follows a completed turn.
	 */
	public interface ReadViewActionListener {
		public void EditNoteClick(int type, Note note);

		public void EditNoteClick(int type, String note);

		public void actionNoteBtnClick(ArrayList<Note> notes);

		public void actionFaqsBtnClick(ArrayList<Faq> faqs);

		public void actionFaqBtnClick(Faq faq, int type);

		public void askBtnClick();

		public void refreshHtmlIndex(boolean isBuyNext);

		public void onclick();
	}

	/**
	 * Handler message codes. MSG_ANIM_RUN repeats one animation step; the other two show
	 * first-page and last-page notices.
	 */
	public static final int MSG_ANIM_RUN = 1506;
	public static final int MSG_FIRST_PAGE = 1517;
	public static final int MSG_LAST_PAGE = 1518;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view.
	 * runUnfinishedAnim re-sends MSG_ANIM_RUN to itself until the turn completes.
	 */
	Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_ANIM_RUN) {
				runUnfinishedAnim();
			} else if (msg.what == MSG_FIRST_PAGE) {
				Toast.makeText(getContext(), "已经是第一页", Toast.LENGTH_SHORT).show();
			} else if (msg.what == MSG_LAST_PAGE) {
				// Each last-page message creates a new popup and replaces the reference, which
				// onDestroy and childViewBack later dismiss.
				sharePop = new SharePopupWindow(getContext());
				sharePop.showAtLocation(ReadView.this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}

	};

	private SharePopupWindow sharePop;

	/**
	 * Writes a record only when both indices fall inside the loaded catalog. The position stored
	 * is the current page's first label index as text, together with the progress string.
	 */
	public void recordReadPosition() {
		if (htmlIndex >= 0 && pageIndex >= 0 && BookCatalog.getInstance().getAllSection() != null && BookCatalog.getInstance().getAllSection().size() > htmlIndex
				&& BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads != null && BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads.size() > pageIndex) {
			String progress = BookCatalog.getInstance().getProgress(getContext(), htmlIndex, pageIndex);
			readActionService.insertPositionRecord(getUid(), ReadActivity.cruBookId, htmlIndex,
					BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads.get(pageIndex).BasicLabelsIndex + "", progress);
		}
	}

	private List<Bitmap> recyleBitmap = new ArrayList<Bitmap>();
	private ReadDBHelper readActionService = new ReadDBHelper();
	/**
	 * Bookmarks on the current spread as "labelId:offset;" entries. hasBookMark fills it, and page
	 * turns and setBookMark clear it.
	 */
	public String cruPageBookMarkPids = "";

	/**
	 * Toggles the bookmark. If the spread already has bookmarks, all of them are deleted;
	 * otherwise one is added at the page's first label and text offset. Nothing happens when the
	 * section's pages or labels can't be loaded or pageIndex is out of range.
	 */
	public void setBookMark() {
		List<PageRead> pringPageReads = null;
		List<BasicLabel> pringCruLabels = null;
		try {
			pringPageReads = BookCatalog.getInstance().getAllSection().get(htmlIndex).getPageReads(getContext());
			pringCruLabels = BookCatalog.getInstance().getAllSection().get(htmlIndex).getCruLabels(getContext());
		} catch (Exception e) {
		}
		if (pringPageReads == null || pringPageReads.size() == 0 || pringCruLabels == null || pringCruLabels.size() == 0 || (pageIndex < 0 || pageIndex > pringPageReads.size())) {
			return;
		}
		if (StringUtil.isNotNull(cruPageBookMarkPids)) {
			readActionService.deleteBookMarkByPid(getUid(), ReadActivity.cruBookId, htmlIndex, cruPageBookMarkPids);
			cruPageBookMarkPids = "";
			cruHtmlBookMarkPids = null;
		} else {
			int index = BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads.get(pageIndex).BasicLabelsIndex;
			int offset = BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads.get(pageIndex).textIndex;
			Bookmark bookmark = new Bookmark();
			bookmark.setBookId(ReadActivity.cruBookId);
			bookmark.setProgressStr(BookCatalog.getInstance().getProgress(getContext(), htmlIndex, pageIndex));
			// The preview comes from the first label from the page start on that is non-blank text
			// (at most 50 chars from offset), an image or a table. For example, offset 10 and
			// length 100 give chars 10 to 60; length 55 gives 10 to 55.
			for (int i = index; i < BookCatalog.getInstance().getAllSection().get(htmlIndex).cruLabels.size(); i++) {
				if (BookCatalog.getInstance().getAllSection().get(htmlIndex).getCruLabels(getContext()).get(i).type == 0) {
					if (StringUtil.isNotNull(((TextLabel) (BookCatalog.getInstance().getAllSection().get(htmlIndex).getCruLabels(getContext()).get(i))).content.trim())) {
						String string = ((TextLabel) (BookCatalog.getInstance().getAllSection().get(htmlIndex).getCruLabels(getContext()).get(i))).content;
						if (string.length() > offset + 50) {
							string = string.substring(offset, offset + 50);
						} else {
							string = string.substring(offset, string.length());
						}
						bookmark.setContent(string);
						break;
					}
				} else if (BookCatalog.getInstance().getAllSection().get(htmlIndex).getCruLabels(getContext()).get(i).type == 1) {
					bookmark.setContent("图片");
					break;
				} else if (BookCatalog.getInstance().getAllSection().get(htmlIndex).getCruLabels(getContext()).get(i).type == 2) {
					bookmark.setContent("表格");
					break;
				}
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			bookmark.setDate(sdf.format(new Date()));
			// Stored as labelId + ":" + offset, the form hasBookMark splits on ":".
			bookmark.setPidAndOffset(BookCatalog.getInstance().getAllSection().get(htmlIndex).getCruLabels(getContext()).get(index).labelId + ":" + offset);
			bookmark.setSectionIndex(htmlIndex);
			bookmark.setUid(getUid());
			bookmark.setChapterId(BookCatalog.getInstance().getAllSection().get(htmlIndex).chapterId);
			readActionService.insertBookMark(bookmark);
			cruHtmlBookMarkPids = null;

		}
	}

	/**
	 * Returns the cached result when it is non-empty. Otherwise it loads the section's bookmarks
	 * if needed and collects those at or after the current page start and before the next page
	 * start, comparing label ids first and text offsets when the labels are equal. On the
	 * section's last page, nothing bounds the range from above.
	 */
	public boolean hasBookMark() {
		List<PageRead> pringPageReads = null;
		List<BasicLabel> pringCruLabels = null;
		try {
			pringPageReads = BookCatalog.getInstance().getAllSection().get(htmlIndex).getPageReads(getContext());
			pringCruLabels = BookCatalog.getInstance().getAllSection().get(htmlIndex).getCruLabels(getContext());
		} catch (Exception e) {
		}
		if (pringPageReads == null || pringPageReads.size() == 0 || pringCruLabels == null || pringCruLabels.size() == 0 || (pageIndex < 0 || pageIndex > pringPageReads.size())) {
			return false;
		}
		if (StringUtil.isNotNull(cruPageBookMarkPids)) {
			return true;
		} else {
			if (cruHtmlBookMarkPids == null) {
				getBookMarkPids();
			}
			int cruIndex = BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads.get(pageIndex).BasicLabelsIndex;

			int nextcruBasicLabelsIndex = -1;
			if (BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads.size() > pageIndex + 1) {
				nextcruBasicLabelsIndex = BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads.get(pageIndex + 1).BasicLabelsIndex;
			}

			// Entries that fail to split or parse are skipped by the empty catch. When none match,
			// the cache stays empty and the scan repeats on the next call.
			for (String s : cruHtmlBookMarkPids) {
				try {
					String string = s.split(":")[0];
					int offset = Integer.parseInt(s.split(":")[1]);
					if (ReadActionCruHTML.compareTo(string, BookCatalog.getInstance().getAllSection().get(htmlIndex).getCruLabels(getContext()).get(cruIndex).labelId) == 0) {
						if (offset >= BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads.get(pageIndex).textIndex) {
							if (nextcruBasicLabelsIndex == -1) {
								cruPageBookMarkPids += s + ";";
							} else {
								if (ReadActionCruHTML.compareTo(string, BookCatalog.getInstance().getAllSection().get(htmlIndex).getCruLabels(getContext()).get(nextcruBasicLabelsIndex).labelId) < 0) {
									cruPageBookMarkPids += s + ";";
								} else if (ReadActionCruHTML.compareTo(string, BookCatalog.getInstance().getAllSection().get(htmlIndex).getCruLabels(getContext()).get(nextcruBasicLabelsIndex).labelId) == 0
										&& offset < BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads.get(pageIndex + 1).textIndex) {
									cruPageBookMarkPids += s + ";";
								}
							}
						}
					} else if (ReadActionCruHTML.compareTo(string, BookCatalog.getInstance().getAllSection().get(htmlIndex).getCruLabels(getContext()).get(cruIndex).labelId) > 0) {
						if (nextcruBasicLabelsIndex == -1) {
							cruPageBookMarkPids += s + ";";
						} else {
							if (ReadActionCruHTML.compareTo(string, BookCatalog.getInstance().getAllSection().get(htmlIndex).getCruLabels(getContext()).get(nextcruBasicLabelsIndex).labelId) < 0) {
								cruPageBookMarkPids += s + ";";
							} else if (ReadActionCruHTML.compareTo(string, BookCatalog.getInstance().getAllSection().get(htmlIndex).getCruLabels(getContext()).get(nextcruBasicLabelsIndex).labelId) == 0 && offset < BookCatalog.getInstance().getAllSection().get(htmlIndex).pageReads.get(pageIndex + 1).textIndex) {
								cruPageBookMarkPids += s + ";";
							}
						}
					}
				} catch (Exception e) {
				}
			}
			if (StringUtil.isNotNull(cruPageBookMarkPids)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Loads every bookmark position of the current section for the current user and book.
	 */
	public void getBookMarkPids() {
		cruHtmlBookMarkPids = readActionService.selectBookmark2(getUid(), ReadActivity.cruBookId, htmlIndex);
	}

	private Bitmap showImageBitmap;

	/**
	 * Opens the full-screen image overlay. Inside it: a press records the start point and image
	 * bounds, a second finger switches to pinch zoom, and a one-finger drag moves the image and
	 * becomes scroll mode after 5 px. A release that never left mode none counts as a tap and
	 * closes the overlay.
	 */
	public void showImage(String path) {
		if (showImageLy == null) {
			showImageLy = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_read_show_image, null);
			imageView = (ImageView) showImageLy.findViewById(R.id.show_image);
			showImageLy.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						touchMode = MODE_NONE;
						firstStart = new float[2];
						firstStart[0] = event.getX();
						firstStart[1] = event.getY();
						downLeft = imageView.getLeft();
						downTop = imageView.getTop();
						downRight = imageView.getRight();
						downBottom = imageView.getBottom();
						break;

					case MotionEvent.ACTION_POINTER_DOWN:
						touchMode = MODE_PINCH;
						initialDistance = UIHelper.distance(event);
						break;
					case MotionEvent.ACTION_MOVE:
						// 拖动或者缩放
						if (touchMode == MODE_PINCH) {
							// 缩放模式
							currentDistance = UIHelper.distance(event);
							if (currentDistance != -1) {
								if (initialDistance == -1)
									initialDistance = currentDistance;
								else {
									float delta = currentDistance - initialDistance;
									// Each change of more than 3 px in finger distance applies one
									// zoom step and resets the baseline, so the zoom proceeds in
									// increments.
									if (Math.abs(delta) > 3) {
										if (delta > 0) {
											fangda();
										} else {
											suoxiao();
										}
										initialDistance = currentDistance;
									}
								}
							}
						} else if (touchMode == MODE_NONE || touchMode == MODE_SCROLL) {

							// 如果两点坐标相差超过一定阀值，就标示现在是滑动模式，否则看做是一般的点击事件
							int xfabs = (int) Math.abs(event.getX() - firstStart[0]);
							int yfabs = (int) Math.abs(event.getY() - firstStart[1]);
							moveImage((int) (event.getX() - firstStart[0]), (int) (event.getY() - firstStart[1]));
							if (xfabs > 5 || yfabs > 5) {
								touchMode = MODE_SCROLL;
							}

						}
						break;
					case MotionEvent.ACTION_UP:
						// 抬起，关闭图片
						if (touchMode == MODE_NONE) {
							showImageLy.setVisibility(View.INVISIBLE);
							((ViewGroup) getParent()).removeView(showImageLy);
						}
						break;

					default:
						break;
					}
					return false;
				}
			});

		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha. If decoding fails, nothing
		// is shown.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
		if (bitmap != null) {
			imgHeight = bitmap.getHeight();
			imgWidth = bitmap.getWidth();
			initImage();
			imageView.setImageBitmap(bitmap);
			// The old bitmap is recycled only after the ImageView has the new one, so the view
			// never draws a recycled bitmap.
			if (showImageBitmap != null) {
				showImageBitmap.recycle();
			}
			showImageBitmap = bitmap;
			showImageLy.setVisibility(View.VISIBLE);
			// Removing and re-adding puts the overlay last among the parent's children, so it is
			// drawn on top.
			if (showImageLy.getParent() == null) {
				((ViewGroup) this.getParent()).addView(showImageLy);
			} else {
				((ViewGroup) showImageLy.getParent()).removeView(showImageLy);
				((ViewGroup) this.getParent()).addView(showImageLy);
			}
		}
	}

	private int imgHeight;
	private int imgWidth;

	/**
	 * Shrinks the height by 1/50 of the original and derives the width from the aspect ratio,
	 * stopping at half size. For 800x600, a height of 600 becomes 588 and the width 588*800/600 =
	 * 784.
	 */
	private void suoxiao() {
		if (lp == null) {
			lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		}
		if (lp.width > imgWidth / 2 && lp.height > imgHeight / 2) {

			lp.height -= imgHeight / 50;
			lp.width = (lp.height * imgWidth) / imgHeight;
			imageView.setLayoutParams(lp);
		}
	}

	/**
	 * Grows in the same 1/50 steps until either side reaches twice the original.
	 */
	private void fangda() {
		if (lp == null) {
			lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		}
		if (lp.width < imgWidth * 2 && lp.height < imgHeight * 2) {
			lp.height += imgHeight / 50;
			lp.width = (lp.height * imgWidth) / imgHeight;
			imageView.setLayoutParams(lp);
		}
	}

	/**
	 * Each new image starts at its natural pixel size.
	 */
	private void initImage() {
		if (lp == null) {
			lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		}
		lp.height = imgHeight;
		lp.width = imgWidth;
		imageView.setLayoutParams(lp);
	}

	/**
	 * Moves only along the axes where the image is larger than this view, clamping so that each
	 * edge stays at least a margin of moveResponse * density² from the view edge. With density 2
	 * the margin is 40: downLeft -100 and x 200 give x = 40 + 100 = 140, so the left edge is 40.
	 */
	private void moveImage(int x, int y) {
		if (lp == null) {
			lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		}
		int cruWidth = lp.width;
		int cruHeight = lp.height;
		if (cruWidth > getWidth() && cruHeight > getHeight()) {
			if (downLeft + x >= moveResponse * Settings.density * Settings.density) {
				x = (int) (moveResponse * Settings.density * Settings.density - downLeft);
			}
			if (downRight + x <= getWidth() - moveResponse * Settings.density * Settings.density) {
				x = (int) (getWidth() - moveResponse * Settings.density * Settings.density - downRight);
			}
			if (downTop + y >= moveResponse * Settings.density * Settings.density) {
				y = (int) (moveResponse * Settings.density * Settings.density - downTop);
			}
			if (downBottom + y <= getHeight() - moveResponse * Settings.density * Settings.density) {
				y = (int) (getHeight() - moveResponse * Settings.density * Settings.density - downBottom);
			}
			imageView.layout(downLeft + x, downTop + y, downRight + x, downBottom + y);
		} else if (cruWidth > getWidth()) {
			if (downLeft + x >= moveResponse * Settings.density * Settings.density) {
				x = (int) (moveResponse * Settings.density * Settings.density - downLeft);
			}
			if (downRight + x <= getWidth() - moveResponse * Settings.density * Settings.density) {
				x = (int) (getWidth() - moveResponse * Settings.density * Settings.density - downRight);
			}
			imageView.layout(downLeft + x, downTop, downRight + x, downBottom);
		} else if (cruHeight > getHeight()) {
			if (downTop + y >= moveResponse * Settings.density * Settings.density) {
				y = (int) (moveResponse * Settings.density * Settings.density - downTop);
			}
			if (downBottom + y <= getHeight() - moveResponse * Settings.density * Settings.density) {
				y = (int) (getHeight() - moveResponse * Settings.density * Settings.density - downBottom);
			}
			imageView.layout(downLeft, downTop + y, downRight, downBottom + y);
		}
	}

	/**
	 * Negative values become 0; there is no upper bound. Setting the index does not rebuild the
	 * slots, which is left to a following setPageIndex.
	 */
	public void setHtmlIndex(int htmlIndex) {
		if (ReadView.htmlIndex != htmlIndex) {
			ReadView.htmlIndex = htmlIndex >= 0 ? htmlIndex : 0;
		}
	}

	/**
	 * Static variant that sets the shared section index without a view instance.
	 */
	public static void setHtmlIndexOnCreat(int htmlIndex) {
		if (ReadView.htmlIndex != htmlIndex) {
			ReadView.htmlIndex = htmlIndex >= 0 ? htmlIndex : 0;
		}
	}

	/**
	 * Clamps the shared index to 0 before returning it.
	 */
	public static int getHtmlIndex() {
		if (htmlIndex < 0) {
			htmlIndex = 0;
		}
		return htmlIndex;
	}

	/**
	 * Does nothing when the activity is finishing. The index is clamped to 0 and rounded down to
	 * even, so 5 becomes 4 and -3 becomes 0. Exceptions, including a context that is not an
	 * Activity, are swallowed and leave the position unchanged.
	 */
	public void setPageIndex(int pageIndex) {
		try {
			if (!((Activity) getContext()).isFinishing()) {

				ReadView.pageIndex = pageIndex >= 0 ? pageIndex : 0;

				ReadView.pageIndex = ReadView.pageIndex / 2 * 2;

				if (htmlIndex >= 0 && ReadView.pageIndex >= 0) {

					// The previous slot loads the previous section's marks on a section's first
					// spread and copies the current ones otherwise. The next slot does the same on
					// the last spread.
					ReadActionCruHTML.getInstance(CODE_OF_CRU_PAGE).setHtmlIndex(getUid(), getHtmlIndex());
					if (ReadView.pageIndex == 0) {
						ReadActionCruHTML.getInstance(CODE_OF_PRE_PAGE).setHtmlIndex(getUid(), getHtmlIndex() - 1);
					} else {
						ReadActionCruHTML.getInstance(CODE_OF_PRE_PAGE).copy(ReadActionCruHTML.getInstance(CODE_OF_CRU_PAGE));
					}
					if (ReadView.pageIndex >= BookCatalog.getInstance().getAllSection().get(htmlIndex).getPageReads(getContext()).size() - 2) {
						ReadActionCruHTML.getInstance(CODE_OF_NEX_PAGE).setHtmlIndex(getUid(), getHtmlIndex() + 1);
					} else {
						ReadActionCruHTML.getInstance(CODE_OF_NEX_PAGE).copy(ReadActionCruHTML.getInstance(CODE_OF_CRU_PAGE));
					}

					PageBitmap preBitmap = PageBitmap.getInstance(CODE_OF_PRE_PAGE);
					PageBitmap curBitmap = PageBitmap.getInstance(CODE_OF_CRU_PAGE);
					PageBitmap nexBitmap = PageBitmap.getInstance(CODE_OF_NEX_PAGE);
					// The target was in the previous slot, a step back: current shifts to next,
					// previous shifts to current, and a fresh previous is built, reusing the ready
					// bitmaps. Each slot is given the new current position plus any bitmaps it can
					// reuse, or null.
					if (preBitmap.htmlIndex == htmlIndex && preBitmap.pageIndex == ReadView.pageIndex) {
						PageWordRect.setValue(CODE_OF_NEX_PAGE, PageWordRect.getInstance(CODE_OF_CRU_PAGE));
						PageWordRect.setValue(CODE_OF_CRU_PAGE, PageWordRect.getInstance(CODE_OF_PRE_PAGE));
						PageWordRect.newInstance(CODE_OF_PRE_PAGE);

						nexBitmap.recyle();
						if (curBitmap.stateOfBitmap == 1) {
							nexBitmap.setIndex(getContext(), htmlIndex, ReadView.pageIndex, curBitmap.leftBitmap, curBitmap.rightBitmap);
						} else {
							nexBitmap.setIndex(getContext(), htmlIndex, ReadView.pageIndex, null, null);
						}
						if (preBitmap.stateOfBitmap == 1) {
							curBitmap.setIndex(getContext(), htmlIndex, ReadView.pageIndex, preBitmap.leftBitmap, preBitmap.rightBitmap);
						} else {
							curBitmap.setIndex(getContext(), htmlIndex, ReadView.pageIndex, null, null);
						}
						preBitmap.setIndex(getContext(), htmlIndex, ReadView.pageIndex, null, null);
					} else if (curBitmap.htmlIndex == htmlIndex && curBitmap.pageIndex == ReadView.pageIndex) {
						PageWordRect.clearAllData();
						preBitmap.recyle();
						curBitmap.recyle();
						nexBitmap.recyle();
						preBitmap.setIndex(getContext(), htmlIndex, ReadView.pageIndex, null, null);
						curBitmap.setIndex(getContext(), htmlIndex, ReadView.pageIndex, null, null);
						nexBitmap.setIndex(getContext(), htmlIndex, ReadView.pageIndex, null, null);
					} else if (nexBitmap.htmlIndex == htmlIndex && nexBitmap.pageIndex == ReadView.pageIndex) {
						PageWordRect.setValue(CODE_OF_PRE_PAGE, PageWordRect.getInstance(CODE_OF_CRU_PAGE));
						PageWordRect.setValue(CODE_OF_CRU_PAGE, PageWordRect.getInstance(CODE_OF_NEX_PAGE));
						PageWordRect.newInstance(CODE_OF_NEX_PAGE);
						preBitmap.recyle();
						if (curBitmap.stateOfBitmap == 1) {
							preBitmap.setIndex(getContext(), htmlIndex, ReadView.pageIndex, curBitmap.leftBitmap, curBitmap.rightBitmap);
						} else {
							preBitmap.setIndex(getContext(), htmlIndex, ReadView.pageIndex, null, null);
						}
						if (nexBitmap.stateOfBitmap == 1) {
							curBitmap.setIndex(getContext(), htmlIndex, ReadView.pageIndex, nexBitmap.leftBitmap, nexBitmap.rightBitmap);
						} else {
							curBitmap.setIndex(getContext(), htmlIndex, ReadView.pageIndex, null, null);
						}
						nexBitmap.setIndex(getContext(), htmlIndex, ReadView.pageIndex, null, null);
					} else if (nexBitmap.htmlIndex == htmlIndex && nexBitmap.pageIndex == ReadView.pageIndex - 1 && ReadView.pageIndex >= 1) {

						PageWordRect.setValue(CODE_OF_PRE_PAGE, PageWordRect.getInstance(CODE_OF_NEX_PAGE));
						PageWordRect.newInstance(CODE_OF_CRU_PAGE);
						PageWordRect.newInstance(CODE_OF_NEX_PAGE);
						preBitmap.recyle();
						curBitmap.recyle();
						if (nexBitmap.stateOfBitmap == 1) {
							preBitmap.setIndex(getContext(), htmlIndex, ReadView.pageIndex, nexBitmap.leftBitmap, nexBitmap.rightBitmap);
						} else {
							preBitmap.setIndex(getContext(), htmlIndex, ReadView.pageIndex, null, null);
						}
						curBitmap.setIndex(getContext(), htmlIndex, ReadView.pageIndex, null, null);
						nexBitmap.setIndex(getContext(), htmlIndex, ReadView.pageIndex, null, null);
					} else if (preBitmap.htmlIndex == htmlIndex && preBitmap.pageIndex == ReadView.pageIndex + 1) {
						PageWordRect.setValue(CODE_OF_NEX_PAGE, PageWordRect.getInstance(CODE_OF_PRE_PAGE));
						PageWordRect.newInstance(CODE_OF_PRE_PAGE);
						PageWordRect.newInstance(CODE_OF_CRU_PAGE);
						nexBitmap.recyle();
						curBitmap.recyle();
						if (preBitmap.stateOfBitmap == 1) {
							nexBitmap.setIndex(getContext(), htmlIndex, ReadView.pageIndex, preBitmap.leftBitmap, preBitmap.rightBitmap);
						} else {
							nexBitmap.setIndex(getContext(), htmlIndex, ReadView.pageIndex, null, null);
						}
						nexBitmap.setIndex(getContext(), htmlIndex, ReadView.pageIndex, preBitmap.leftBitmap, preBitmap.rightBitmap);
						preBitmap.setIndex(getContext(), htmlIndex, ReadView.pageIndex, null, null);
						curBitmap.setIndex(getContext(), htmlIndex, ReadView.pageIndex, null, null);
					} else {
						PageWordRect.clearAllData();
						preBitmap.recyle();
						curBitmap.recyle();
						nexBitmap.recyle();
						preBitmap.setIndex(getContext(), htmlIndex, ReadView.pageIndex, null, null);
						curBitmap.setIndex(getContext(), htmlIndex, ReadView.pageIndex, null, null);
						nexBitmap.setIndex(getContext(), htmlIndex, ReadView.pageIndex, null, null);
					}
				} else {
					PageWordRect.clearAllData();
					PageBitmap.getInstance(CODE_OF_PRE_PAGE).recyle();
					PageBitmap.getInstance(CODE_OF_CRU_PAGE).recyle();
					PageBitmap.getInstance(CODE_OF_NEX_PAGE).recyle();
					PageBitmap.getInstance(CODE_OF_PRE_PAGE).setIndex(getContext(), htmlIndex, ReadView.pageIndex, null, null);
					PageBitmap.getInstance(CODE_OF_CRU_PAGE).setIndex(getContext(), htmlIndex, ReadView.pageIndex, null, null);
					PageBitmap.getInstance(CODE_OF_NEX_PAGE).setIndex(getContext(), htmlIndex, ReadView.pageIndex, null, null);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Always even once setPageIndex has run.
	 */
	public static int getPageIndex() {
		return pageIndex;
	}

	/**
	 * Rebuilds marks and page images after an annotation changes, and does nothing when the
	 * catalog has no sections. The previous slot copies current marks unless this is the first
	 * spread of a later section, and the next slot copies unless this is the last spread of an
	 * earlier section; those cases keep the neighbour section's marks. All three bitmaps are then
	 * reset without reuse.
	 */
	public void refreshPageWordRect() {
		if (BookCatalog.getInstance().getAllSection().size() == 0) {
			return;
		}
		PageWordRect.clearAllData();
		ReadActionCruHTML.getInstance(CODE_OF_CRU_PAGE).refresh(getUid());
		if (pageIndex != 0 || getHtmlIndex() <= 0) {
			ReadActionCruHTML.getInstance(CODE_OF_PRE_PAGE).copy(ReadActionCruHTML.getInstance(CODE_OF_CRU_PAGE));
		}
		if (pageIndex < BookCatalog.getInstance().getAllSection().get(htmlIndex).getPageReads(getContext()).size() - 2 || getHtmlIndex() >= BookCatalog.getInstance().getAllSection().size() - 1) {
			ReadActionCruHTML.getInstance(CODE_OF_NEX_PAGE).copy(ReadActionCruHTML.getInstance(CODE_OF_CRU_PAGE));
		}
		PageBitmap.getInstance(CODE_OF_CRU_PAGE).setIndex(getContext(), htmlIndex, pageIndex, null, null);
		PageBitmap.getInstance(CODE_OF_PRE_PAGE).setIndex(getContext(), htmlIndex, pageIndex, null, null);
		PageBitmap.getInstance(CODE_OF_NEX_PAGE).setIndex(getContext(), htmlIndex, pageIndex, null, null);
	}

	/**
	 * Mode-1 animation. Each message moves the offset 1/12 of the width toward ±width and then
	 * completes the turn. With width 1200 (step 100), 950 goes to 1050 and 1150; 1150 snaps to
	 * 1200, and the next call turns to the previous spread. The turn is always completed, never
	 * cancelled, and messages are sent without delay.
	 */
	public void runUnfinishedAnim() {
		int stepLeft = Settings.deviceWidth / 12;
		if (animVector > 0 && animVector < Settings.deviceWidth - stepLeft) {
			animVector += stepLeft;
		} else if (animVector < 0 && animVector > stepLeft - Settings.deviceWidth) {
			animVector -= stepLeft;
		} else if (animVector >= Settings.deviceWidth - stepLeft && animVector < Settings.deviceWidth) {
			animVector = Settings.deviceWidth;
		} else if (animVector <= stepLeft - Settings.deviceWidth && animVector > -Settings.deviceWidth) {
			animVector = -Settings.deviceWidth;
		} else {
			handle.removeMessages(MSG_ANIM_RUN);
			if (animVector > 0) {
				turnToPre();
			} else {
				turnToNext();
			}
			animVector = 0;
			oldAnimVector = 0;
			invalidate();

			fontLeft = null;
			backLeft = null;
			fontRight = null;
			backRight = null;
			return;
		}
		invalidate();
		handle.removeMessages(MSG_ANIM_RUN);
		handle.sendEmptyMessage(MSG_ANIM_RUN);

	}

	/**
	 * Polls the mode-2 scroller. When the current x is within 1*density of a left target, or 1 px
	 * of a right target, the scroller stops and the turn happens only if the target is on the side
	 * matching the drag; otherwise the drag is cancelled. While the scroller runs, its position is
	 * copied into TurnPageAnim's touch point.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mTurnPageAnim.mScroller.computeScrollOffset()) {
			if (mTurnPageAnim.mScroller.getFinalX() < Settings.deviceWidth / 2) {
				if (mTurnPageAnim.mScroller.getFinalX() + 1 * Settings.density >= mTurnPageAnim.mScroller.getCurrX()) {
					mTurnPageAnim.mScroller.abortAnimation();
					isAnimDone = true;
					if (animVector > 0 && mTurnPageAnim.mScroller.getFinalX() > Settings.deviceWidth / 2) {
						turnToPre();
					} else if (animVector < 0 && mTurnPageAnim.mScroller.getFinalX() < Settings.deviceWidth / 2) {
						turnToNext();
					}
					animVector = 0;
					oldAnimVector = 0;
					postInvalidate();
					return;
				}
			} else if (mTurnPageAnim.mScroller.getFinalX() > Settings.deviceWidth / 2) {
				if (mTurnPageAnim.mScroller.getFinalX() - 1 <= mTurnPageAnim.mScroller.getCurrX()) {
					mTurnPageAnim.mScroller.abortAnimation();
					isAnimDone = true;
					if (animVector > 0 && mTurnPageAnim.mScroller.getFinalX() > Settings.deviceWidth / 2) {
						turnToPre();
					} else if (animVector < 0 && mTurnPageAnim.mScroller.getFinalX() < Settings.deviceWidth / 2) {
						turnToNext();
					}
					animVector = 0;
					oldAnimVector = 0;
					postInvalidate();
					return;
				}
			}

			isAnimDone = false;
			float mX = mTurnPageAnim.mScroller.getCurrX();
			float mY = mTurnPageAnim.mScroller.getCurrY();
			mTurnPageAnim.mTouch.x = mX;
			mTurnPageAnim.mTouch.y = mY + 0.01f;
			postInvalidate();
		} else {
			// The scroller finished without hitting the bounds above, so the turn is finalized
			// once here; isAnimDone guards against running it again.
			if (isAnimDone == false) {
				mTurnPageAnim.mScroller.abortAnimation();
				isAnimDone = true;
				if (animVector > 0 && mTurnPageAnim.mScroller.getFinalX() > Settings.deviceWidth / 2) {
					turnToPre();
				} else if (animVector < 0 && mTurnPageAnim.mScroller.getFinalX() < Settings.deviceWidth / 2) {
					turnToNext();
				}
				animVector = 0;
				oldAnimVector = 0;
				postInvalidate();
			}
		}
	}

	/**
	 * Signed horizontal drag offset: 0 when idle, negative toward the next spread, positive toward
	 * the previous one.
	 */
	public int animVector = 0;

	/**
	 * Last offset drawn in mode 1, used to skip redundant invalidates.
	 */
	private int oldAnimVector = 0;

	public void setAnimType(int animType) {
		this.animType = animType;
	}

	private int animType = 2;
	/**
	 * False only while the mode-2 scroller is running; onDraw skips the static spread until it is
	 * true.
	 */
	boolean isAnimDone = true;

	TurnPageAnim mTurnPageAnim;

	/**
	 * Returns false when it closed the image overlay or the share popup, and true when there was
	 * nothing to close.
	 */
	public boolean childViewBack() {
		/* 判断当前页面是否有PoPWindow ，如果有则优先删掉 */
		if (showImageLy != null && showImageLy.getVisibility() == View.VISIBLE && showImageLy.getParent() != null) {
			showImageLy.setVisibility(View.INVISIBLE);
			((ViewGroup) showImageLy.getParent()).removeView(showImageLy);
			return false;
		} else if(sharePop != null && sharePop.isShowing()) {
			sharePop.dismiss();
			return false;
		}

		return true;
	}

	private String getUid() {
		return PageExtra.getUid();
	}

	/**
	 * downAction holds downInDrop's result for the current gesture: 0 none, 1 and 2 handle drags,
	 * other values a press on the selection.
	 */
	private int downX, downY, downAction;

	private boolean isMoved;

	/**
	 * Base threshold in dp-like units, multiplied by density: at density 1.5 a drag must exceed 15
	 * px before it counts.
	 */
	private int moveResponse = 10;

	private boolean eatTouchAction = false;

	/**
	 * Bookmark positions of the current section; null means they have not been loaded since the
	 * section changed.
	 */
	public List<String> cruHtmlBookMarkPids;

	private boolean isReleased;

	private Context mContext;

	/**
	 * post() moves the work to the UI thread, since it touches views and the shared page slots.
	 * The downloaded label is matched against the label ranges of the previous, current and next
	 * spreads (the last bounded by the page after next, or the section's last label), and only
	 * that slot's bitmap is refreshed.
	 */
	@Override
	public void downLoadReady(final boolean result, final String labelId) {
		post(new Runnable() {
			@Override
			public void run() {
				if (result) {
					String lab0 = null, lab1 = null, lab2 = null, lab3 = null;
					// Any index error leaves the labels null, and then no slot is refreshed.
					try {
						int preIndex = BookCatalog.getInstance().getAllSection().get(PageBitmap.getInstance(CODE_OF_PRE_PAGE).htmlIndex).pageReads.get(PageBitmap.getInstance(CODE_OF_PRE_PAGE).pageIndex).BasicLabelsIndex;
						int cruIndex = BookCatalog.getInstance().getAllSection().get(PageBitmap.getInstance(CODE_OF_CRU_PAGE).htmlIndex).pageReads.get(PageBitmap.getInstance(CODE_OF_CRU_PAGE).pageIndex).BasicLabelsIndex;
						int nexIndex = BookCatalog.getInstance().getAllSection().get(PageBitmap.getInstance(CODE_OF_NEX_PAGE).htmlIndex).pageReads.get(PageBitmap.getInstance(CODE_OF_NEX_PAGE).pageIndex).BasicLabelsIndex;
						int nexnexIndex = BookCatalog.getInstance().getAllSection().get(PageBitmap.getInstance(CODE_OF_NEX_PAGE).htmlIndex).pageReads.size() > PageBitmap.getInstance(CODE_OF_NEX_PAGE).pageIndex + 1 ? BookCatalog.getInstance().getAllSection().get(PageBitmap.getInstance(CODE_OF_NEX_PAGE).htmlIndex).pageReads
								.get(PageBitmap.getInstance(CODE_OF_NEX_PAGE).pageIndex + 1).BasicLabelsIndex : BookCatalog.getInstance().getAllSection().get(PageBitmap.getInstance(CODE_OF_NEX_PAGE).htmlIndex).cruLabels.size() - 1;
						lab0 = PageBitmap.getInstance(CODE_OF_PRE_PAGE).htmlIndex + "-" + BookCatalog.getInstance().getAllSection().get(PageBitmap.getInstance(CODE_OF_PRE_PAGE).htmlIndex).cruLabels.get(preIndex).labelId;
						lab1 = PageBitmap.getInstance(CODE_OF_CRU_PAGE).htmlIndex + "-" + BookCatalog.getInstance().getAllSection().get(PageBitmap.getInstance(CODE_OF_CRU_PAGE).htmlIndex).cruLabels.get(cruIndex).labelId;
						lab2 = PageBitmap.getInstance(CODE_OF_NEX_PAGE).htmlIndex + "-" + BookCatalog.getInstance().getAllSection().get(PageBitmap.getInstance(CODE_OF_NEX_PAGE).htmlIndex).cruLabels.get(nexIndex).labelId;
						lab3 = PageBitmap.getInstance(CODE_OF_NEX_PAGE).htmlIndex + "-" + BookCatalog.getInstance().getAllSection().get(PageBitmap.getInstance(CODE_OF_NEX_PAGE).htmlIndex).cruLabels.get(nexnexIndex).labelId;
					} catch (Exception e) {
					}

					if (StringUtil.isNotNull(lab0) && StringUtil.isNotNull(lab1) && StringUtil.isNotNull(lab2)) {
						if (ReadActionCruHTML.compareTo(labelId, lab0) >= 0 && ReadActionCruHTML.compareTo(labelId, lab1) < 0) {
							PageBitmap.getInstance(CODE_OF_PRE_PAGE).refreshBitmap(getContext());
							invalidate();
						} else if (ReadActionCruHTML.compareTo(labelId, lab1) >= 0 && ReadActionCruHTML.compareTo(labelId, lab2) < 0) {
							PageBitmap.getInstance(CODE_OF_CRU_PAGE).refreshBitmap(getContext());
							invalidate();
						} else if (ReadActionCruHTML.compareTo(labelId, lab2) >= 0 && ReadActionCruHTML.compareTo(labelId, lab3) < 0) {
							PageBitmap.getInstance(CODE_OF_NEX_PAGE).refreshBitmap(getContext());
							invalidate();
						}
					}
				} else {
					Toast.makeText(getContext(), "图片获取失败。", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
