/*
 * Keeps the on-screen rectangle of every laid-out word for a page shown as two halves, and turns
 * touches on those words into a text selection, annotation drawing, hit results and saved reading
 * actions. Three shared instances sit in static slots chosen by an index 1, 2 or 3, and most
 * static helpers act on slot 2. Left-half words are stored in screen coordinates, while right-half
 * words are stored relative to their half, so every right-half test adds or subtracts half the
 * device width. The selection lives in the four Drop fields: longTouch sets them, moveDrop drags
 * either end, drawDrop paints handles and records their hit boxes for downInDrop, and
 * markReadAction turns the current selection into a ReadAction whose text comes from the section's
 * labels. touchInActionType resolves a tap to an image, paper, video, annotated word or logo,
 * using logo boxes that drawRect collects while painting.
 */
package com.obdera.chinaacc.ebook.pad.read.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.obdera.chinaacc.ebook.pad.read.label.BasicLabel;
import com.obdera.chinaacc.ebook.pad.read.label.ImgLabel;
import com.obdera.chinaacc.ebook.pad.read.label.PaperLabel;
import com.obdera.chinaacc.ebook.pad.read.label.TableLabel;
import com.obdera.chinaacc.ebook.pad.read.label.TextLabel;
import com.obdera.chinaacc.ebook.pad.read.label.VideoLabel;
import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.pad.read.view.ReadView;
import com.obdera.lib.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Instances come only from the static slot methods, because the constructor is private.
 */
public class PageWordRect {

	/**
	 * Slot 2, returned by the no-argument getInstance and the only instance refreshData touches;
	 * refreshData needs it to be non-null.
	 */
	private static PageWordRect mCurPageWordRect = null;
	/**
	 * Slots 1 and 3 of getInstance(int), setValue and newInstance; they stay null until first
	 * requested or assigned.
	 */
	private static PageWordRect mPrePageWordRect = null;
	private static PageWordRect mNexPageWordRect = null;
	/**
	 * Hit boxes of the start and end handles, rebuilt on each drawDrop and read by downInDrop;
	 * until the first drawDrop they are empty rects, for which Rect.contains is always false.
	 */
	private Rect DropStartRect = new Rect();
	private Rect DropEndRect = new Rect();

	/**
	 * Selection endpoints in screen coordinates: the start is the top-left corner of the first
	 * selected word and the end is the bottom-right corner of the last one. A value of -1 means
	 * hidden, and every visibility check requires all four to be above zero.
	 */
	public int DropStartX = -1;
	public int DropStartY = -1;
	public int DropEndX = -1;
	public int DropEndY = -1;
	/**
	 * True until a word is added to the matching list; refreshData and clearAllData set it back to
	 * true.
	 */
	private boolean isLeftClear = true;
	private boolean isRightClear = true;

	/**
	 * Word boxes in layout order for each half; right-half boxes are relative to that half, so
	 * screen x is rect x plus deviceWidth/2. Selection painting and markReadAction walk these
	 * lists from first to last, so their order defines the reading order.
	 */
	private List<WordRect> mWordRectsLeft = new ArrayList<WordRect>();
	private List<WordRect> mWordRectsRight = new ArrayList<WordRect>();
	/**
	 * Tap targets for the logos drawn where an underlined or asked range ends. drawRect fills
	 * them, and touchInActionType tests them against raw touch coordinates.
	 */
	private List<WordRect> noteLogoRects = new ArrayList<WordRect>();
	private List<WordRect> askLogoRects = new ArrayList<WordRect>();

	private PageWordRect() {

	}

	/**
	 * Creates slot 2 lazily, so this overload never returns null.
	 */
	public static PageWordRect getInstance() {
		if (mCurPageWordRect == null) {
			mCurPageWordRect = new PageWordRect();
		}
		return mCurPageWordRect;
	}

	/**
	 * Maps 1, 2 and 3 to the three slots and creates the instance on first use; any other value
	 * returns slot 2 as it is, which may be null because that branch does not create it.
	 */
	public static PageWordRect getInstance(int witchPage) {
		PageWordRect preWordRect = null;
		switch (witchPage) {
		case 1:
			if (mPrePageWordRect == null) {
				mPrePageWordRect = new PageWordRect();
			}
			preWordRect = mPrePageWordRect;
			break;
		case 2:
			if (mCurPageWordRect == null) {
				mCurPageWordRect = new PageWordRect();
			}
			preWordRect = mCurPageWordRect;
			break;
		case 3:
			if (mNexPageWordRect == null) {
				mNexPageWordRect = new PageWordRect();
			}
			preWordRect = mNexPageWordRect;
			break;
		default:
			preWordRect = mCurPageWordRect;
			break;
		}
		return preWordRect;
	}

	/**
	 * Empties only the word lists and clear flags of slot 2; its logo lists and selection keep
	 * their contents.
	 */
	public static void refreshData() {
		if (mCurPageWordRect.mWordRectsLeft != null) {
			mCurPageWordRect.mWordRectsLeft.clear();
		} else {
			mCurPageWordRect.mWordRectsLeft = new ArrayList<WordRect>();
		}
		if (mCurPageWordRect.mWordRectsRight != null) {
			mCurPageWordRect.mWordRectsRight.clear();
		} else {
			mCurPageWordRect.mWordRectsRight = new ArrayList<WordRect>();
		}
		mCurPageWordRect.isLeftClear = true;
		mCurPageWordRect.isRightClear = true;
	}

	/**
	 * Replaces the instance held in a slot, so passing null empties that slot; indexes outside 1
	 * to 3 are ignored.
	 */
	public static void setValue(int witchPage, PageWordRect pageWordRect) {
		switch (witchPage) {
		case 1:
			mPrePageWordRect = pageWordRect;
			break;
		case 2:
			mCurPageWordRect = pageWordRect;
			break;
		case 3:
			mNexPageWordRect = pageWordRect;
			break;
		default:
			break;
		}
	}

	/**
	 * Gives the slot a fresh instance with empty lists and a hidden selection; unknown indexes do
	 * nothing.
	 */
	public static void newInstance(int witchPage) {
		switch (witchPage) {
		case 1:
			mPrePageWordRect = new PageWordRect();
			break;
		case 2:
			mCurPageWordRect = new PageWordRect();
			break;
		case 3:
			mNexPageWordRect = new PageWordRect();
			break;
		default:
			break;
		}
	}

	/**
	 * Resets the word lists, note logo list and clear flags of each slot that exists; the Drop
	 * selection fields keep their values.
	 */
	public static void clearAllData() {
		if (mCurPageWordRect != null) {
			if (mCurPageWordRect.mWordRectsLeft != null) {
				mCurPageWordRect.mWordRectsLeft.clear();
			} else {
				mCurPageWordRect.mWordRectsLeft = new ArrayList<WordRect>();
			}
			if (mCurPageWordRect.mWordRectsRight != null) {
				mCurPageWordRect.mWordRectsRight.clear();
			} else {
				mCurPageWordRect.mWordRectsRight = new ArrayList<WordRect>();
			}
			if (mCurPageWordRect.noteLogoRects != null) {
				mCurPageWordRect.noteLogoRects.clear();
			} else {
				mCurPageWordRect.noteLogoRects = new ArrayList<WordRect>();
			}

			if (mCurPageWordRect.askLogoRects != null) {
				mCurPageWordRect.askLogoRects.clear();
			} else {
				mCurPageWordRect.askLogoRects = new ArrayList<WordRect>();
			}
			mCurPageWordRect.isLeftClear = true;
			mCurPageWordRect.isRightClear = true;
		}

		if (mPrePageWordRect != null) {
			if (mPrePageWordRect.mWordRectsLeft != null) {
				mPrePageWordRect.mWordRectsLeft.clear();
			} else {
				mPrePageWordRect.mWordRectsLeft = new ArrayList<WordRect>();
			}
			if (mPrePageWordRect.mWordRectsRight != null) {
				mPrePageWordRect.mWordRectsRight.clear();
			} else {
				mPrePageWordRect.mWordRectsRight = new ArrayList<WordRect>();
			}
			if (mPrePageWordRect.noteLogoRects != null) {
				mPrePageWordRect.noteLogoRects.clear();
			} else {
				mPrePageWordRect.noteLogoRects = new ArrayList<WordRect>();
			}
			mPrePageWordRect.isLeftClear = true;
			mPrePageWordRect.isRightClear = true;
		}

		if (mNexPageWordRect != null) {
			if (mNexPageWordRect.mWordRectsLeft != null) {
				mNexPageWordRect.mWordRectsLeft.clear();
			} else {
				mNexPageWordRect.mWordRectsLeft = new ArrayList<WordRect>();
			}
			if (mNexPageWordRect.mWordRectsRight != null) {
				mNexPageWordRect.mWordRectsRight.clear();
			} else {
				mNexPageWordRect.mWordRectsRight = new ArrayList<WordRect>();
			}
			if (mNexPageWordRect.noteLogoRects != null) {
				mNexPageWordRect.noteLogoRects.clear();
			} else {
				mNexPageWordRect.noteLogoRects = new ArrayList<WordRect>();
			}
			mNexPageWordRect.isLeftClear = true;
			mNexPageWordRect.isRightClear = true;
		}
	}

	/**
	 * Words must be added in reading order, because selection, painting and hit testing all rely
	 * on list order.
	 */
	public void addLeftItem(WordRect wordRect) {
		isLeftClear = false;
		mWordRectsLeft.add(wordRect);
	}

	public void addRightItem(WordRect wordRect) {
		isRightClear = false;
		mWordRectsRight.add(wordRect);
	}

	/**
	 * Selects the whole visual line under the touch, searching only the list for the half that
	 * contains x. A word counts as on the line when y lies inside its box widened by half the line
	 * spacing above and below. Example: with line spacing 10, y 105 and a word box from top 90 to
	 * bottom 110, the band is 85 to 115, so the word matches. The first such word gives left, top
	 * and bottom, and end follows the right edge of each later word on the line.
	 */
	public void longTouch(int x, int y) {
		Rect rectCompared = new Rect(0, 0, 0, 0);
		int end = 0;
		if (x < Settings.deviceWidth / 2) {
			for (int i = 0; i < mWordRectsLeft.size(); i++) {
				if (mWordRectsLeft.get(i).rect.top - Settings.getLineSpace()
						/ 2 < y
						&& mWordRectsLeft.get(i).rect.bottom
								+ Settings.getLineSpace() / 2 > y) {
					// A left of 0 doubles as the nothing-found-yet marker, so only the first
					// matching word sets the start corner.
					if (rectCompared.left == 0) {
						rectCompared.left = mWordRectsLeft.get(i).rect.left;
						rectCompared.top = mWordRectsLeft.get(i).rect.top;
						rectCompared.bottom = mWordRectsLeft.get(i).rect.bottom;
					}
					end = mWordRectsLeft.get(i).rect.right;// 不停移动
				} else if (mWordRectsLeft.get(i).rect.bottom
						+ Settings.getLineSpace() / 2 > y && end != 0) {
					// Reached by a word after the line (its widened bottom is still below y) once
					// the line has been found, so it copies the line's last right edge.
					rectCompared.right = end;
				}
			}
			// When nothing matched, the previous selection stays as it was. When the touched line
			// is the last one, no later word sets right, so end is used instead.
			if (rectCompared.left != 0) {
				if (rectCompared.right == 0)
					rectCompared.right = end;
				DropStartX = rectCompared.left;
				DropStartY = rectCompared.top;
				DropEndX = rectCompared.right;
				DropEndY = rectCompared.bottom;
			}
		} else {
			for (int i = 0; i < mWordRectsRight.size(); i++) {
				if (mWordRectsRight.get(i).rect.top - Settings.getLineSpace()
						/ 2 < y
						&& mWordRectsRight.get(i).rect.bottom
								+ Settings.getLineSpace() / 2 > y) {
					if (rectCompared.left == 0) {
						// Adds half the device width to convert the right-half box to the screen
						// coordinates the Drop fields use.
						rectCompared.left = mWordRectsRight.get(i).rect.left
								+ Settings.deviceWidth / 2;
						rectCompared.top = mWordRectsRight.get(i).rect.top;
						rectCompared.bottom = mWordRectsRight.get(i).rect.bottom;
					}
					end = mWordRectsRight.get(i).rect.right
							+ Settings.deviceWidth / 2;// 不停移动
				} else if (mWordRectsRight.get(i).rect.bottom
						+ Settings.getLineSpace() / 2 > y && end != 0) {
					rectCompared.right = end;
				}
			}
			if (rectCompared.left != 0) {
				if (rectCompared.right == 0)
					rectCompared.right = end;
				DropStartX = rectCompared.left;
				DropStartY = rectCompared.top;
				DropEndX = rectCompared.right;
				DropEndY = rectCompared.bottom;
			}
		}
	}

	/**
	 * Drags one handle: witch 1 moves the start, and any other value moves the end. When the touch
	 * is on a word, the handle snaps to that word's top-left or bottom-right corner. When it is on
	 * a line but between words, the handle snaps to the line's first-word start or last-word end.
	 * A move is refused when it would put the start after the end.
	 */
	public void moveDrop(int witch, int x, int y) {
		Rect rectCompared = new Rect(0, 0, 0, 0);
		int end = 0;
		if (x < Settings.deviceWidth / 2) {
			// The end may not move into the left half while the selection starts in the right
			// half.
			if (witch == 2 && DropStartX > Settings.deviceWidth / 2)
				return;
			for (int i = 0; i < mWordRectsLeft.size(); i++) {
				if (mWordRectsLeft.get(i).rect.top - Settings.getLineSpace()
						/ 2 < y
						&& mWordRectsLeft.get(i).rect.bottom
								+ Settings.getLineSpace() / 2 > y) {
					if (mWordRectsLeft.get(i).rect.left <= x
							&& mWordRectsLeft.get(i).rect.right >= x) {
						if (witch == 1) {
							// Refuses a start that falls below the end's line while the end is in
							// the left half, or that falls right of the end on the same line.
							if ((mWordRectsLeft.get(i).rect.bottom > DropEndY && DropEndX < Settings.deviceWidth / 2)
									|| (mWordRectsLeft.get(i).rect.bottom == DropEndY && mWordRectsLeft
											.get(i).rect.right > DropEndX))
								return;
							DropStartX = mWordRectsLeft.get(i).rect.left;
							DropStartY = mWordRectsLeft.get(i).rect.top;
							return;
						}
						// Refuses an end above the start's line, left of the start on the same
						// line, or in the left half while the start is in the right half.
						if (mWordRectsLeft.get(i).rect.top < DropStartY
								|| (mWordRectsLeft.get(i).rect.top == DropStartY && mWordRectsLeft
										.get(i).rect.left < DropStartX)
								|| DropStartX > Settings.deviceWidth / 2)
							return;
						DropEndX = mWordRectsLeft.get(i).rect.right;
						DropEndY = mWordRectsLeft.get(i).rect.bottom;
						return;
					} else {
						// The touch is on the line but outside this word, so the whole line is
						// gathered as in longTouch; the result is used after the loop only if no
						// word was hit directly.
						if (rectCompared.left == 0) {
							rectCompared.left = mWordRectsLeft.get(i).rect.left;
							rectCompared.top = mWordRectsLeft.get(i).rect.top;
							rectCompared.bottom = mWordRectsLeft.get(i).rect.bottom;
						}
						end = mWordRectsLeft.get(i).rect.right;// 不停移动
					}
				} else if (mWordRectsLeft.get(i).rect.bottom
						+ Settings.getLineSpace() / 2 > y && end != 0) {
					rectCompared.right = end;
				}
			}
			if (rectCompared.left != 0) {
				if (rectCompared.right == 0)
					rectCompared.right = end;
				// The line fallback applies the same ordering rule at line level: the start takes
				// the line's first word and the end takes its last word.
				if (witch == 1) {
					if (rectCompared.bottom > DropEndY
							&& DropEndX < Settings.deviceWidth / 2)
						return;
					DropStartX = rectCompared.left;
					DropStartY = rectCompared.top;
					return;
				}
				if (rectCompared.top < DropStartY)
					return;
				DropEndX = rectCompared.right;
				DropEndY = rectCompared.bottom;
			}
		} else {
			// The start may not move into the right half while the end is still in the left half.
			if (witch == 1 && DropEndX < Settings.deviceWidth / 2)
				return;
			for (int i = 0; i < mWordRectsRight.size(); i++) {
				if (mWordRectsRight.get(i).rect.top - Settings.getLineSpace()
						/ 2 < y
						&& mWordRectsRight.get(i).rect.bottom
								+ Settings.getLineSpace() / 2 > y) {
					if (mWordRectsRight.get(i).rect.left
							+ Settings.deviceWidth / 2 <= x
							&& mWordRectsRight.get(i).rect.right
									+ Settings.deviceWidth / 2 >= x) {
						if (witch == 1) {
							// Accepts the start only when the word is on or above the end's line,
							// not right of the end on the same line, and the end is in the right
							// half; in every case the touch is consumed here.
							if (mWordRectsRight.get(i).rect.bottom <= DropEndY
									&& (mWordRectsRight.get(i).rect.bottom != DropEndY || mWordRectsRight
											.get(i).rect.right
											+ Settings.deviceWidth / 2 <= DropEndX)
									&& DropEndX >= Settings.deviceWidth / 2) {
								DropStartX = mWordRectsRight.get(i).rect.left
										+ Settings.deviceWidth / 2;
								DropStartY = mWordRectsRight.get(i).rect.top;
							}
							return;
						}
						// A right-half end is refused only when it lies above a start that is also
						// in the right half, or left of the start on the same line; any right-half
						// end comes after a left-half start.
						if ((mWordRectsRight.get(i).rect.top < DropStartY && DropStartX > Settings.deviceWidth / 2)
								|| (mWordRectsRight.get(i).rect.top == DropStartY && mWordRectsRight
										.get(i).rect.left
										+ Settings.deviceWidth / 2 < DropStartX))
							return;

						DropEndX = mWordRectsRight.get(i).rect.right
								+ Settings.deviceWidth / 2;
						DropEndY = mWordRectsRight.get(i).rect.bottom;
						return;
					} else {
						if (rectCompared.left == 0) {
							rectCompared.left = mWordRectsRight.get(i).rect.left
									+ Settings.deviceWidth / 2;
							rectCompared.top = mWordRectsRight.get(i).rect.top;
							rectCompared.bottom = mWordRectsRight.get(i).rect.bottom;
						}
						end = mWordRectsRight.get(i).rect.right
								+ Settings.deviceWidth / 2;// 不停移动
					}
				} else if (mWordRectsRight.get(i).rect.bottom
						+ Settings.getLineSpace() / 2 > y && end != 0) {
					rectCompared.right = end;
				}
			}
			if (rectCompared.left != 0) {
				if (rectCompared.right == 0)
					rectCompared.right = end;
				if (witch == 1) {
					// The line fallback compares only bottoms here, with no horizontal check.
					if (rectCompared.bottom <= DropEndY) {
						DropStartX = rectCompared.left;
						DropStartY = rectCompared.top;
					}
					return;
				}
				if (rectCompared.top < DropStartY
						&& DropStartX > Settings.deviceWidth / 2)
					return;
				DropEndX = rectCompared.right;
				DropEndY = rectCompared.bottom;
			}
		}
	}

	/**
	 * Paints the annotations of one half (1 left, 2 right; other values draw nothing) in word
	 * order: a filled box for ImportantId, a tiled wave bitmap for waveId, a line for lineId and a
	 * lower line for AskId. The offsets stack below the word bottom. Example: text size 40 and
	 * density 2 give 40/20 = 2 px for the wave, 2+12 = 14 px for the line and 2+18 = 20 px for the
	 * ask line. At a range end it also draws a logo and records its tap box.
	 */
	public void drawRect(Canvas canvas, int leftOrRight) {
		// Source window into the wave bitmap. Its left edge carries over between words, so the
		// pattern continues across consecutive waved words, and it resets to 0 after a word
		// without a wave.
		Rect rect = new Rect(0, 0, ReadActivity.wave.getWidth(),
				ReadActivity.wave.getHeight());
		int maginWave = Settings.getTextSize() / 20;
		int maginLine = maginWave + (int) (6 * Settings.density);
		int maginAsk = maginWave + (int) (9 * Settings.density);
		int noteBitmapX = ReadActivity.noteLogoBitmap.getWidth() * 9 / 10;
		int noteBitmapY = ReadActivity.noteLogoBitmap.getHeight() / 2;

		int askBitmapX = ReadActivity.faqLogoBitmap.getWidth() * 9 / 10;
		int askBitmapY = ReadActivity.faqLogoBitmap.getHeight() / 2;

		if (leftOrRight == 1) {
			for (int i = 0; i < mWordRectsLeft.size(); i++) {
				if (mWordRectsLeft.get(i).ImportantId != null) {
					canvas.drawRect(mWordRectsLeft.get(i).rect,
							Settings.getImportantPaint());
				}

				// Each word restarts the window at the full bitmap width, keeping only the left
				// offset from the previous word.
				rect.right = ReadActivity.wave.getWidth();
				if (mWordRectsLeft.get(i).waveId != null) {
					Rect rectBitmap = new Rect(mWordRectsLeft.get(i).rect);
					rectBitmap.top = rectBitmap.bottom + maginWave;
					rectBitmap.bottom = rectBitmap.bottom + maginWave
							+ rect.bottom;
					// Tiles the wave across the word width. Example: with a 30 px bitmap, a 50 px
					// word and offset 0, the first pass draws 30 px and moves the target left by
					// 30. The second pass has 20 px left, draws source 0 to 20, sets the offset to
					// 20 and stops, so the next word continues from source x 20.
					while (true) {
						if (rectBitmap.left < rectBitmap.right) {
							if ((rect.right - rect.left) > (rectBitmap.right - rectBitmap.left)) {
								rect.right = rect.left + rectBitmap.right
										- rectBitmap.left;
								canvas.drawBitmap(ReadActivity.wave,
										rect, rectBitmap, null);
								rect.left = rect.left + rectBitmap.right
										- rectBitmap.left;
								break;
							} else {
								rectBitmap.right = rectBitmap.left + rect.right
										- rect.left;
								canvas.drawBitmap(ReadActivity.wave,
										rect, rectBitmap, null);
								rectBitmap.right = mWordRectsLeft
										.get(i).rect.right;
								rectBitmap.left = rectBitmap.left + rect.right
										- rect.left;
								rect.left = 0;
							}
						} else {
							break;
						}
					}
				} else
					rect.left = 0;

				if (mWordRectsLeft.get(i).lineId != null) {
					canvas.drawLine(mWordRectsLeft.get(i).rect.left,
							mWordRectsLeft.get(i).rect.bottom + maginLine,
							mWordRectsLeft.get(i).rect.right,
							mWordRectsLeft.get(i).rect.bottom + maginLine,
							Settings.getLinePaint());

					// 线下写批注标记
					if (mWordRectsLeft.get(i).isLineEnd) {
						// The note logo is drawn at a small fixed left margin at the word's top.
						// Its tap box spans x 0 to 100 over the word's height and keeps the
						// lineId, so a tap can lead back to the underline.
						canvas.drawBitmap(ReadActivity.noteLogoBitmap,
								(7 * Settings.density),
								mWordRectsLeft.get(i).rect.top, null);
						
						Rect noteLogoRect=new Rect(0,
								mWordRectsLeft.get(i).rect.top, 100,
								mWordRectsLeft.get(i).rect.bottom);
						WordRect noteLogoWordRect=new WordRect(
								mWordRectsLeft.get(i).labelId,
								noteLogoRect, mWordRectsLeft.get(i).wordOffSet);
						noteLogoWordRect.lineId=mWordRectsLeft.get(i).lineId;
						noteLogoRects.add(noteLogoWordRect);
					}
				}

				if (mWordRectsLeft.get(i).AskId != null) {
					canvas.drawLine(mWordRectsLeft.get(i).rect.left,
							mWordRectsLeft.get(i).rect.bottom + maginAsk,
							mWordRectsLeft.get(i).rect.right,
							mWordRectsLeft.get(i).rect.bottom + maginAsk,
							Settings.getAskPaint());

					// 线下Ask批注标记
					if (mWordRectsLeft.get(i).isAskEnd) {
						// The ask logo is drawn near the centre edge of the left half; its tap box
						// covers the last 100 px before the screen centre and keeps the AskId.
						canvas.drawBitmap(
								ReadActivity.faqLogoBitmap,
								Settings.deviceWidth / 2 - 43
										* Settings.density,
								mWordRectsLeft.get(i).rect.top, null);

						Rect askLogoRect = new Rect(Settings.deviceWidth / 2
								- 100,
								mWordRectsLeft.get(i).rect.top, Settings.deviceWidth/2,
								mWordRectsLeft.get(i).rect.bottom);
						WordRect askLogoWordRect = new WordRect(
								mWordRectsLeft.get(i).labelId, askLogoRect,
								mWordRectsLeft.get(i).wordOffSet);
						askLogoWordRect.AskId=mWordRectsLeft.get(i).AskId;
						askLogoRects.add(askLogoWordRect);
					}
				}
			}
		} else if (leftOrRight == 2) {
			for (int i = 0; i < mWordRectsRight.size(); i++) {
				// Same steps as the left branch, painting the right half's boxes as stored without
				// adding half the width.
				if (mWordRectsRight.get(i).ImportantId != null)
					canvas.drawRect(mWordRectsRight.get(i).rect,
							Settings.getImportantPaint());
				rect.right = ReadActivity.wave.getWidth();
				if (mWordRectsRight.get(i).waveId != null) {
					Rect rectBitmap = new Rect(mWordRectsRight.get(i).rect);
					rectBitmap.top = rectBitmap.bottom + maginWave;
					rectBitmap.bottom = rectBitmap.bottom + maginWave
							+ rect.bottom;
					while (true) {
						if (rectBitmap.left < rectBitmap.right) {
							if ((rect.right - rect.left) > (rectBitmap.right - rectBitmap.left)) {
								rect.right = rect.left + rectBitmap.right
										- rectBitmap.left;
								canvas.drawBitmap(ReadActivity.wave,rect, rectBitmap, null);
								rect.left = rect.left + rectBitmap.right
										- rectBitmap.left;
								break;
							} else {
								rectBitmap.right = rectBitmap.left + rect.right
										- rect.left;
								canvas.drawBitmap(ReadActivity.wave,rect, rectBitmap, null);
								rectBitmap.right = mWordRectsRight.get(i).rect.right;
								rectBitmap.left = rectBitmap.left + rect.right
										- rect.left;
								rect.left = 0;
							}
						} else {
							break;
						}
					}
				} else
					rect.left = 0;

				if (mWordRectsRight.get(i).lineId != null) {
					canvas.drawLine(mWordRectsRight.get(i).rect.left,
							mWordRectsRight.get(i).rect.bottom + maginLine,
							mWordRectsRight.get(i).rect.right,
							mWordRectsRight.get(i).rect.bottom + maginLine,
							Settings.getLinePaint());

					// 线下写批注标记
					if (mWordRectsRight.get(i).isLineEnd) {
						// The right-half note tap box covers the last getMaginLeft() px of the
						// screen width, in screen coordinates.
						canvas.drawBitmap(ReadActivity.noteLogoBitmap,
								Settings.deviceWidth / 2 - 43
										* Settings.density,
								mWordRectsRight.get(i).rect.top, null);
						
						// 写批注标记的id的rect
						Rect rect1 = new Rect(Settings.deviceWidth
								- Settings.getMaginLeft(),
								mWordRectsRight.get(i).rect.top,
								Settings.deviceWidth,
								mWordRectsRight.get(i).rect.bottom);
						WordRect noteLogoWordRect2 = new WordRect(
								mWordRectsRight.get(i).labelId, rect1,
								mWordRectsRight.get(i).wordOffSet);
						noteLogoWordRect2.lineId=mWordRectsRight.get(i).lineId;
						noteLogoRects.add(noteLogoWordRect2);
					}
				}

				if (mWordRectsRight.get(i).AskId != null) {
					canvas.drawLine(mWordRectsRight.get(i).rect.left,
							mWordRectsRight.get(i).rect.bottom + maginAsk,
							mWordRectsRight.get(i).rect.right,
							mWordRectsRight.get(i).rect.bottom + maginAsk,
							Settings.getAskPaint());

					// 线下Ask批注标记
					if (mWordRectsRight.get(i).isAskEnd) {
						// The right-half ask tap box starts at the screen centre and is the ask
						// bitmap's width plus 10 px wide.
						canvas.drawBitmap(ReadActivity.faqLogoBitmap,
								7 * Settings.density,
								mWordRectsRight.get(i).rect.top, null);
						Rect rect2 = new Rect(
								Settings.deviceWidth / 2,
								mWordRectsRight.get(i).rect.top,
								Settings.deviceWidth / 2
										+ ReadActivity.faqLogoBitmap.getWidth()
										+ 10,
								mWordRectsRight.get(i).rect.bottom);

						WordRect noteLogoWordRect2 = new WordRect(
								mWordRectsRight.get(i).labelId, rect2,
								mWordRectsRight.get(i).wordOffSet);
						noteLogoWordRect2.AskId=mWordRectsRight.get(i).AskId;
						askLogoRects.add(noteLogoWordRect2);
					}
				}
			}
		}
	}

	/**
	 * Paints the highlight by walking the words in order: painting starts at the word that
	 * contains the start point and stops after the word that contains the point just inside the
	 * end corner. Android's Rect.contains excludes the right and bottom edges, so the end point is
	 * moved back by 1 to land inside the last word. The draw flag carries from the left list into
	 * the right list, so a selection across both halves is painted on both.
	 */
	public void drawSelection(Canvas canvas) {
		if (DropStartX > 0 && DropStartY > 0 && DropEndX > 0 && DropEndY > 0) {
			boolean draw = false;
			for (int i = 0; i < mWordRectsLeft.size(); i++) {
				if (mWordRectsLeft.get(i).rect.contains(DropStartX, DropStartY))
					draw = true;
				if (draw)
					canvas.drawRect(mWordRectsLeft.get(i).rect,
							Settings.getRectPaint());
				if (mWordRectsLeft.get(i).rect.contains(DropEndX - 1,
						DropEndY - 1))
					return;
			}
			for (int i = 0; i < mWordRectsRight.size(); i++) {
				if (mWordRectsRight.get(i).rect.contains(DropStartX
						- Settings.deviceWidth / 2, DropStartY))
					draw = true;
				if (draw)
					canvas.drawRect(mWordRectsRight.get(i).rect.left
							+ Settings.deviceWidth / 2,
							mWordRectsRight.get(i).rect.top,
							mWordRectsRight.get(i).rect.right
									+ Settings.deviceWidth / 2,
							mWordRectsRight.get(i).rect.bottom,
							Settings.getRectPaint());
				if (mWordRectsRight.get(i).rect.contains(DropEndX
						- Settings.deviceWidth / 2 - 1, DropEndY - 1))
					return;
			}
		}
	}

	/**
	 * Draws the start handle above the start point and the end handle below the end point, both
	 * centred horizontally, then records their boxes and paints the highlight. Example: a 40x60
	 * start handle at start (200, 300) gets the box (180, 240, 220, 300).
	 */
	public void drawDrop(Canvas canvas, Bitmap dropL, Bitmap dropR) {
		if (DropStartX > 0 && DropStartY > 0 && DropEndX > 0 && DropEndY > 0) {
			canvas.drawBitmap(dropL, DropStartX - dropL.getWidth() / 2,
					DropStartY - dropL.getHeight(), null);
			canvas.drawBitmap(dropR, DropEndX - dropR.getWidth() / 2, DropEndY, null);
			DropStartRect = new Rect(DropStartX - dropL.getWidth() / 2,
					DropStartY - dropL.getHeight(), DropStartX
							+ dropL.getWidth() / 2, DropStartY);
			DropEndRect = new Rect(DropEndX - dropR.getWidth() / 2, DropEndY,
					DropEndX + dropR.getWidth() / 2, DropEndY
							+ dropR.getHeight());
			drawSelection(canvas);
		}
	}

	public boolean DropIsShowing() {
		return DropStartX > 0 && DropStartY > 0 && DropEndX > 0 && DropEndY > 0;
	}

	/**
	 * Classifies a touch as 1 on the start handle, 2 on the end handle, 0 outside the selected
	 * area or 3 inside it. When both handles are in one half, the touch must be in that half,
	 * between the start box top and the end box bottom. When the start is in the left half and the
	 * end in the right, a left-half touch below the start top or a right-half touch above the end
	 * bottom counts as inside.
	 */
	public int downInDrop(int x, int y) {
		int r = 3;
		if (DropStartRect.contains(x, y)) {
			r = 1;
		} else if (DropEndRect.contains(x, y)) {
			r = 2;
		} else if (!((DropStartRect.left < Settings.deviceWidth / 2
				&& DropEndRect.left < Settings.deviceWidth / 2
				&& x < Settings.deviceWidth / 2 && y > DropStartRect.top && y < DropEndRect.bottom)
				|| (DropStartRect.left > Settings.deviceWidth / 2
						&& DropEndRect.left > Settings.deviceWidth / 2
						&& x > Settings.deviceWidth / 2 && y > DropStartRect.top && y < DropEndRect.bottom)
				|| (DropStartRect.left < Settings.deviceWidth / 2
						&& DropEndRect.left > Settings.deviceWidth / 2
						&& ((x < Settings.deviceWidth / 2 && y > DropStartRect.top) || (x > Settings.deviceWidth / 2 && y < DropEndRect.bottom))))) {
			// touch lies outside the selected area
			r = 0;
		}
		return r;
	}

	/**
	 * Hides the selection, after which DropIsShowing returns false and drawDrop and drawSelection
	 * draw nothing.
	 */
	public void HideDrop() {
		DropStartX = -1;
		DropStartY = -1;
		DropEndX = -1;
		DropEndY = -1;
	}

	public boolean isLeftClear() {
		return isLeftClear;
	}

	public boolean isRightClear() {
		return isRightClear;
	}

	/**
	 * Builds a ReadAction of the given type from the current selection in the section at
	 * ReadView.getHtmlIndex(). The start word and the end word, found as in drawSelection, give
	 * the label ids and offsets, and the method returns null if either is missing. Each word in
	 * the range that already carries an action of this type adds that action's id to deleteOid. An
	 * existing action under the start or end word widens the range to that action's stored ends.
	 */
	public ReadAction markReadAction(String uid, int type) {
		ReadAction action = new ReadAction();
		UUID uuid = UUID.randomUUID();
		action.oid = uuid.toString();
		Section section = (Section) BookCatalog.getInstance().getAllSection()
				.get(ReadView.getHtmlIndex());

		action.chapter_name = section.ChapterName;
		action.chapter_id = section.chapterId;
		action.piece_name = section.VolumeName;
		// section_id is filled only for sections of type 0; otherwise it is an empty string.
		if (section.type == 0)
			action.section_id = section.id;
		else
			action.section_id = "";
		action.piece_id = section.getPiece_id();
		// Minute-precision timestamp in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date();
		action.date = sdf.format(date);
		action.book_id = ReadActivity.cruBookId;
		action.user_id = uid;
		action.position = "";
		action.deleteOid = "";
		String startStr = null, endStr = null;
		String actionContent = "";
		boolean isInSelection = false;
		boolean isAllInLeft = false;
		for (int i = 0; i < mWordRectsLeft.size(); i++) {
			if (mWordRectsLeft.get(i).rect
					.contains(DropStartX, DropStartY)) {
				startStr = mWordRectsLeft.get(i).labelId + ":"
						+ mWordRectsLeft.get(i).wordOffSet;
				action.startLabel = mWordRectsLeft.get(i).labelId;
				action.startOffSet = mWordRectsLeft.get(i).wordOffSet;

				String actionIdResult = mWordRectsLeft.get(i)
						.actionIdByType(type);
				// deleteOid is semicolon-separated, and a substring check keeps each id from being
				// appended more than once even when several words carry it.
				if (actionIdResult != null
						&& !action.deleteOid.contains(actionIdResult)) {
					action.deleteOid += ((action.deleteOid.length() == 0) ? ""
							: ";") + actionIdResult;
					// The stored range is split as label:offset;label:offset, and part 0 becomes
					// the new start. Any lookup or parse failure is swallowed, which keeps this
					// word's own label and offset.
					try {
						ReadDBHelper readDBHelper = new ReadDBHelper();
						String str = readDBHelper
								.selectStartAndEndByOid(actionIdResult);

						str = str.split(";")[0];
						str = str.split(":")[0] + ":" + str.split(":")[1];
						startStr = str;
						action.startLabel = str.split(":")[0];
						action.startOffSet = Integer.parseInt(str.split(":")[1]);
					} catch (Exception e) {
						
					}
				}
				isInSelection = true;
			}
			// isInSelection is already set on the start word, so that word passes through here
			// too; the contains check stops a duplicate id.
			if (isInSelection) {
				String actionIdResult = mWordRectsLeft.get(i)
						.actionIdByType(type);
				if (actionIdResult != null
						&& !action.deleteOid.contains(actionIdResult)) {
					action.deleteOid += ((action.deleteOid.length() == 0) ? ""
							: ";") + actionIdResult;
				}
			}
			if (mWordRectsLeft.get(i).rect
					.contains(DropEndX - 1, DropEndY - 1)) {
				endStr = mWordRectsLeft.get(i).labelId + ":"
						+ mWordRectsLeft.get(i).wordOffSet;
				action.endLabel = mWordRectsLeft.get(i).labelId;
				action.endOffSet = mWordRectsLeft.get(i).wordOffSet;

				String actionIdResult = mWordRectsLeft.get(i)
						.actionIdByType(type);
				if (actionIdResult != null) {
					if (!action.deleteOid.contains(actionIdResult)) {
						action.deleteOid += ((action.deleteOid.length() == 0) ? ""
								: ";") + actionIdResult;
					}
					// Unlike the start, the end word looks up the stored range even when its id
					// was added earlier, because the same action may cover both the start and the
					// end.
					try {
						ReadDBHelper readDBHelper = new ReadDBHelper();
						String str = readDBHelper
								.selectStartAndEndByOid(actionIdResult);
						str = str.split(";")[1];
						str = str.split(":")[0] + ":" + str.split(":")[1];
						endStr = str;
						action.endLabel = str.split(":")[0];
						action.endOffSet = Integer.parseInt(str.split(":")[1]);
					} catch (Exception e) {
						
					}

				}
				// A selection that ends in the left half skips the right list. Otherwise
				// isInSelection carries into the right list, so words after a left-half start keep
				// adding ids.
				isInSelection = false;
				isAllInLeft = true;
				break;
			}
		}
		if (!isAllInLeft)
			for (int i = 0; i < mWordRectsRight.size(); i++) {
				// Right-half boxes are relative to their half, so the screen-coordinate start and
				// end points are shifted back by half the device width.
				if (mWordRectsRight
						.get(i).rect
						.contains(DropStartX - Settings.deviceWidth / 2,
								DropStartY)) {
					startStr = mWordRectsRight.get(i).labelId + ":"
							+ mWordRectsRight.get(i).wordOffSet;
					action.startLabel = mWordRectsRight.get(i).labelId;
					action.startOffSet = mWordRectsRight.get(i).wordOffSet;

					String actionIdResult = mWordRectsRight.get(i)
							.actionIdByType(type);
					if (actionIdResult != null
							&& !action.deleteOid.contains(actionIdResult)) {
						action.deleteOid += ((action.deleteOid.length() == 0) ? ""
								: ";") + actionIdResult;
						try {
							ReadDBHelper readDBHelper = new ReadDBHelper();
							String str = readDBHelper
									.selectStartAndEndByOid(actionIdResult);
							str = str.split(";")[0];
							str = str.split(":")[0] + ":" + str.split(":")[1];
							startStr = str;
							action.startLabel = str.split(":")[0];
							action.startOffSet = Integer.parseInt(str.split(":")[1]);
						} catch (Exception e) {
							
						}

					}
					isInSelection = true;
				}
				if (isInSelection) {
					String actionIdResult = mWordRectsRight.get(i)
							.actionIdByType(type);
					if (actionIdResult != null
							&& !action.deleteOid.contains(actionIdResult)) {
						action.deleteOid += ((action.deleteOid.length() == 0) ? ""
								: ";") + actionIdResult;
					}
				}
				if (mWordRectsRight.get(i).rect.contains(DropEndX
						- Settings.deviceWidth / 2 - 1, DropEndY - 1)) {
					endStr = mWordRectsRight.get(i).labelId + ":"
							+ mWordRectsRight.get(i).wordOffSet;
					action.endLabel = mWordRectsRight.get(i).labelId;
					action.endOffSet = mWordRectsRight.get(i).wordOffSet;

					String actionIdResult = mWordRectsRight.get(i)
							.actionIdByType(type);
					if (actionIdResult != null) {
						if (!action.deleteOid.contains(actionIdResult)) {
							action.deleteOid += ((action.deleteOid.length() == 0) ? ""
									: ";") + actionIdResult;
						}
						try {
							ReadDBHelper readDBHelper = new ReadDBHelper();
							String str = readDBHelper
									.selectStartAndEndByOid(actionIdResult);
							str = str.split(";")[1];
							str = str.split(":")[0] + ":" + str.split(":")[1];
							endStr = str;
							action.endLabel = str.split(":")[0];
							action.endOffSet = Integer.parseInt(str.split(":")[1]);
						} catch (Exception e) {
							
						}

					}
					break;
				}
			}
		// Walks all labels of the section in order to assemble the selected text. The start label
		// gives its content from startOffset onward, text labels in between are added whole, and
		// the end label gives its content up to and including endOffset. Example: when start and
		// end share a label with offsets 3 and 7, the text is substring(3, 8), five characters.
		List<BasicLabel> labelList = ((Section) BookCatalog.getInstance()
				.getAllSection().get(ReadView.getHtmlIndex())).cruLabels;

		// 得到表格中的数据
		boolean handle = false;
		int length = 0;
		String id = "";
		for (int i = 0; i < labelList.size(); i++) {
			// 对于表格标签，判断是否在表格的数据里面
			if (labelList.get(i).type == 2) {
				TableLabel tableLabel = (TableLabel) labelList.get(i);
				try {
					for (int j = 0; j < tableLabel.content.size(); j++) {
						for (int m = 0; m < tableLabel.content.get(j).itmes
								.size(); m++) {
							if (tableLabel.content.get(j).itmes.get(m).labels != null
									&& tableLabel.content.get(j).itmes.get(m).labels
											.size() > 0) {
								for (int n = 0; n < tableLabel.content.get(j).itmes
										.get(m).labels.size(); n++) {
									id = tableLabel.content.get(j).itmes.get(m).labels
											.get(n).labelId;
									if (action.startLabel.equals(id)
											&& tableLabel.content.get(j).itmes
													.get(m).labels.get(n).type == 0) {
										length = ((TextLabel) tableLabel.content
												.get(j).itmes.get(m).labels
												.get(n)).content.length();
										if (action.startOffSet <= 20) {
											((TextLabel) tableLabel.content
													.get(j).itmes.get(m).labels
													.get(n)).content
													.substring(0,
															action.startOffSet);

										} else
											((TextLabel) tableLabel.content
													.get(j).itmes.get(m).labels
													.get(n)).content
													.substring(
															action.startOffSet - 20,
															action.startOffSet);

										if (!action.startLabel
												.equals(action.endLabel))
											actionContent = ((TextLabel) tableLabel.content
													.get(j).itmes.get(m).labels
													.get(n)).content
													.substring(action.startOffSet, length);

										handle = true;
									}
									if (handle
											&& !action.endLabel.equals(id)
											&& !id.equals(action.startLabel)
											&& tableLabel.content.get(j).itmes
													.get(m).labels.get(n).type == 0)
										actionContent += ((TextLabel) tableLabel.content
												.get(j).itmes.get(m).labels
												.get(n)).content;
									if (action.endLabel.equals(id)
											&& tableLabel.content.get(j).itmes
													.get(m).labels.get(n).type == 0) {

										length = ((TextLabel) tableLabel.content
												.get(j).itmes.get(m).labels
												.get(n)).content.length();
										if (length - action.endOffSet <= 20) {
											((TextLabel) tableLabel.content
													.get(j).itmes.get(m).labels
													.get(n)).content
													.substring(action.endOffSet + 1,
															length);

										} else
											((TextLabel) tableLabel.content
													.get(j).itmes.get(m).labels
													.get(n)).content
													.substring(action.endOffSet + 1,
															action.endOffSet + 20);

										if (!action.startLabel
												.equals(action.endLabel))
											actionContent += ((TextLabel) tableLabel.content
													.get(j).itmes.get(m).labels
													.get(n)).content.substring(
													0, action.endOffSet + 1);
										else
											actionContent = ((TextLabel) tableLabel.content
													.get(j).itmes.get(m).labels
													.get(n)).content.substring(
													action.startOffSet,
													action.endOffSet + 1);

										handle = false;
										// Leaves only the innermost label loop; the outer loops go
										// on over the remaining entries with handle false.
										break;
									}
								}
							}
						}
					}
				} catch (Exception e) {
				}
			} else {// 非表格数据。
				// 普通文本中，判断在起始start:end区间中的数据
				if (labelList.get(i).labelId.equals(action.startLabel)
						&& labelList.get(i).type == 0) {
					length = ((TextLabel) labelList.get(i)).content.length();
					if (action.startOffSet <= 20) {
						((TextLabel) labelList.get(i)).content.substring(0,
								action.startOffSet);

					} else
						((TextLabel) labelList.get(i)).content.substring(
								action.startOffSet - 20, action.startOffSet);

					if (!action.startLabel.equals(action.endLabel))
						actionContent = ((TextLabel) labelList.get(i)).content
								.substring(action.startOffSet, length);

					// From here until the end label, handle marks later text labels as lying
					// inside the selection.
					handle = true;
				}

				// Text labels strictly between start and end are appended whole; labels of other
				// types add nothing.
				if (handle && !labelList.get(i).labelId.equals(action.endLabel)
						&& !labelList.get(i).labelId.equals(action.startLabel)
						&& labelList.get(i).type == 0)
					actionContent += ((TextLabel) labelList.get(i)).content;
				if (labelList.get(i).labelId.equals(action.endLabel)
						&& labelList.get(i).type == 0) {
					length = ((TextLabel) labelList.get(i)).content.length();
					if (length - action.endOffSet <= 20) {
						((TextLabel) labelList.get(i)).content.substring(
								action.endOffSet + 1, length);

					} else
						((TextLabel) labelList.get(i)).content.substring(
								action.endOffSet + 1, action.endOffSet + 20);

					// When start and end share a label, the slice from startOffset to endOffset
					// replaces the text, because it is the whole selection.
					if (!action.startLabel.equals(action.endLabel))
						actionContent += ((TextLabel) labelList.get(i)).content
								.substring(0, action.endOffSet + 1);
					else
						actionContent = ((TextLabel) labelList.get(i)).content
								.substring(action.startOffSet,
										action.endOffSet + 1);
					// Stops at the end label, so labels after the selection are never read.
					break;
				}
			}
		}

		action.signContent = actionContent;
		// jsonText has the same label:offset;label:offset form that the stored ranges are split by
		// above.
		if (startStr == null || endStr == null)
			action = null;
		else
			action.jsonText = startStr + ";" + endStr;
		return action;
	}

	/**
	 * Resolves a tap into a map keyed by fixed integers and returns on the first match. Left-half
	 * labels are checked first, then right-half labels: an image under key 5, a paper label's
	 * paperId under 7, 6 or 71 according to its labelName, and a video under 12. Next come word
	 * boxes, then note logo boxes (key 4) and ask logo boxes (key 11). The map is empty when
	 * nothing matches or the page is not present.
	 */
	public Map<Integer, Object> touchInActionType(Context context, int x, int y) {
		Map<Integer, Object> hashMap = new HashMap<Integer, Object>();
		if (BookCatalog.SectionHtmlPageexExist(context, ReadView.getHtmlIndex(),
				ReadView.getPageIndex())) {
			// The left half shows labels from this page's BasicLabelsIndex up to the next page's
			// start, and the right half continues up to the start of the page after that; missing
			// pages stretch the range to the end of cruLabels. Example: with page starts 10, 25
			// and 40 and page index 0, the left half gets labels 10 to 24 and the right half gets
			// 25 to 39.
			int startIndex = ((Section) BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex())).pageReads
					.get(ReadView.getPageIndex()).BasicLabelsIndex;
			int endIndex = ((Section) BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex())).cruLabels
					.size();
			int endIndex2 = endIndex;
			if (((Section) BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex())).pageReads
					.size() > ReadView.getPageIndex() + 1) {
				endIndex = ((Section) BookCatalog.getInstance()
						.getAllSection().get(ReadView.getHtmlIndex())).pageReads.get(
						ReadView.getPageIndex() + 1).BasicLabelsIndex;
			}
			if (((Section) BookCatalog.getInstance().getAllSection().get(ReadView.getHtmlIndex())).pageReads
					.size() > ReadView.getPageIndex() + 2) {
				endIndex2 = ((Section) BookCatalog.getInstance()
						.getAllSection().get(ReadView.getHtmlIndex())).pageReads.get(
						ReadView.getPageIndex() + 2).BasicLabelsIndex;
			}

			// left half page, then right half page continuing from the same index
			int labelIndex = startIndex;
			// labelIndex is declared outside the loop, so the right-half loop resumes where this
			// one stops.
			for (; labelIndex < endIndex; labelIndex++) {
				BasicLabel basicLabel = ((Section) BookCatalog.getInstance()
						.getAllSection().get(ReadView.getHtmlIndex())).cruLabels
						.get(labelIndex);
				// Null entries are skipped.
				if (basicLabel == null)
					continue;
				if (basicLabel.type == 1) {
					if (((ImgLabel) basicLabel).rect != null
							&& ((ImgLabel) basicLabel).rect.contains(x, y)) {
						hashMap.put(5, (ImgLabel) basicLabel);
						return hashMap;
					}

				}
				if (basicLabel.type == 3) {
					if (basicLabel.labelName.equals("cdel_question")) {
						if (((PaperLabel) basicLabel).rect != null
								&& ((PaperLabel) basicLabel).rect.contains(x,y)) {
							hashMap.put(7, ((PaperLabel) basicLabel).paperId);
							return hashMap;
						}
					} else if (basicLabel.labelName.equals("cdel_paper")) {
						if (((PaperLabel) basicLabel).rect != null
								&& ((PaperLabel) basicLabel).rect.contains(x,y)) {
							hashMap.put(6, ((PaperLabel) basicLabel).paperId);
							return hashMap;
						}
					} else if (basicLabel.labelName
							.equals("cdel_section_exam")) {
						if (((PaperLabel) basicLabel).rect != null
								&& ((PaperLabel) basicLabel).rect.contains(x,y)) {
							hashMap.put(71, ((PaperLabel) basicLabel).paperId);
							return hashMap;
						}
					}
				}
				if (basicLabel.type == 4) {
					if (((VideoLabel) basicLabel).rect != null
							&& ((VideoLabel) basicLabel).rect.contains(x, y)) {
						hashMap.put(12, ((VideoLabel) basicLabel));
						return hashMap;
					}
				}

			}

			// Right-half label boxes are relative to their half, so the touch x is shifted back by
			// half the device width.
			for (; labelIndex < endIndex2; labelIndex++) {
				BasicLabel basicLabel = ((Section) BookCatalog.getInstance()
						.getAllSection().get(ReadView.getHtmlIndex())).cruLabels
						.get(labelIndex);
				if (basicLabel == null)
					continue;
				if (basicLabel.type == 1) {
					if (((ImgLabel) basicLabel).rect != null
							&& ((ImgLabel) basicLabel).rect.contains(x
									- Settings.deviceWidth / 2, y)) {
						hashMap.put(5, (ImgLabel) basicLabel);
						return hashMap;
					}

				}
				if (basicLabel.type == 3) {
					if (basicLabel.labelName.equals("cdel_question")) {
						if (((PaperLabel) basicLabel).rect != null
								&& ((PaperLabel) basicLabel).rect.contains(x
										- Settings.deviceWidth / 2, y)) {
							hashMap.put(7, ((PaperLabel) basicLabel).paperId);
							return hashMap;
						}
					} else if (basicLabel.labelName.equals("cdel_paper")) {
						if (((PaperLabel) basicLabel).rect != null
								&& ((PaperLabel) basicLabel).rect.contains(x
										- Settings.deviceWidth / 2, y)) {
							hashMap.put(6, ((PaperLabel) basicLabel).paperId);
							return hashMap;
						}
					} else if (basicLabel.labelName
							.equals("cdel_section_exam")) {
						if (((PaperLabel) basicLabel).rect != null
								&& ((PaperLabel) basicLabel).rect.contains(x
										- Settings.deviceWidth / 2, y)) {
							hashMap.put(71, ((PaperLabel) basicLabel).paperId);
							return hashMap;
						}
					}
				}
				if (basicLabel.type == 4) {
					if (((VideoLabel) basicLabel).rect != null
							&& ((VideoLabel) basicLabel).rect.contains(x
									- Settings.deviceWidth / 2, y)) {
						hashMap.put(12, ((VideoLabel) basicLabel));
						return hashMap;
					}
				}
			}

			// Each word's hit box is widened by half the line spacing above and below, the same
			// line band the selection uses.
			for (int i = 0; i < mWordRectsLeft.size(); i++) {
				Rect rect = new Rect(mWordRectsLeft.get(i).rect);
				rect.top = rect.top - Settings.getLineSpace() / 2;
				rect.bottom = rect.bottom + Settings.getLineSpace() / 2;
				if (rect.contains(x, y)) {
					// Each id the word carries goes in under its own key (3 ImportantId, 2 waveId,
					// 4 lineId, 11 AskId), so one tap can report several overlapping annotations.
					if (StringUtil.isNotNull(mWordRectsLeft.get(i).ImportantId))
						hashMap.put(3, mWordRectsLeft.get(i).ImportantId);
					if (StringUtil.isNotNull(mWordRectsLeft.get(i).waveId))
						hashMap.put(2, mWordRectsLeft.get(i).waveId);
					if (StringUtil.isNotNull(mWordRectsLeft.get(i).lineId))
						hashMap.put(4, mWordRectsLeft.get(i).lineId);
					if (StringUtil.isNotNull(mWordRectsLeft.get(i).AskId))
						hashMap.put(11, mWordRectsLeft.get(i).AskId);

					// Keys 8 and 9 hold the widened box's horizontal centre and top as strings,
					// and they are present whenever a word is hit, even a word with no annotation.
					hashMap.put(8, ((rect.left + rect.right) / 2) + "");
					hashMap.put(9, (rect.top) + "");
					return hashMap;
				}
			}
			for (int i = 0; i < mWordRectsRight.size(); i++) {
				Rect rect = new Rect(mWordRectsRight.get(i).rect);

				// The box is shifted to screen x so the touch test and the reported centre both
				// use screen coordinates.
				rect.left = rect.left + Settings.deviceWidth / 2;
				rect.right = rect.right + Settings.deviceWidth / 2;
				rect.top = rect.top - Settings.getLineSpace() / 2;
				rect.bottom = rect.bottom + Settings.getLineSpace() / 2;
				if (rect.contains(x, y)) {
					if (StringUtil.isNotNull(mWordRectsRight.get(i).ImportantId))
						hashMap.put(3, mWordRectsRight.get(i).ImportantId);
					if (StringUtil.isNotNull(mWordRectsRight.get(i).waveId))
						hashMap.put(2, mWordRectsRight.get(i).waveId);
					if (StringUtil.isNotNull(mWordRectsRight.get(i).lineId))
						hashMap.put(4, mWordRectsRight.get(i).lineId);
					if (StringUtil.isNotNull(mWordRectsRight.get(i).AskId))
						hashMap.put(11, mWordRectsRight.get(i).AskId);

					hashMap.put(8, ((rect.left + rect.right) / 2) + "");
					hashMap.put(9, (rect.top) + "");
					return hashMap;
				}
			}

			// Logo boxes are already in screen coordinates, so the raw touch is tested; they are
			// checked only when no word matched.
			for (WordRect wordRect : noteLogoRects) {
				Rect rect = new Rect(wordRect.rect);
				rect.top = rect.top - Settings.getLineSpace() / 2;
				rect.bottom = rect.bottom + Settings.getLineSpace() / 2;
				if (rect.contains(x, y)) {
					hashMap.put(4, wordRect.lineId);
					return hashMap;
				}
			}
			
			for (WordRect wordRect2 : askLogoRects) {
				Rect rect = new Rect(wordRect2.rect);
				rect.top = rect.top - Settings.getLineSpace() / 2;
				rect.bottom = rect.bottom + Settings.getLineSpace() / 2;
				if (rect.contains(x, y)) {
					hashMap.put(11, wordRect2.AskId);
					return hashMap;
				}
			}
		}
		return hashMap;
	}

}
