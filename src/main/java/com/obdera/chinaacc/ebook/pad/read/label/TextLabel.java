/*
 * Lays out one label's text one character at a time, either drawing it (drawContent,
 * drawContentInTable) or only measuring where it would end (pageJisu, pageJisuInTable). Each
 * method takes the pen position left by the previous label in a Point and picks a Paint from
 * Settings by tag name. It measures every character with getTextWidths and wraps when a character
 * would pass the right limit. The returned Point is the pen position after the label. When the
 * page height runs out, x is set to a fixed negative marker and y usually to the index where
 * layout stopped. When drawing, each character can also get a hit rectangle, which is passed to
 * ReadActionCruHTML and stored in PageWordRect for the given page index.
 */
package com.obdera.chinaacc.ebook.pad.read.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.obdera.chinaacc.ebook.pad.read.entity.PageWordRect;
import com.obdera.chinaacc.ebook.pad.read.entity.ReadActionCruHTML;
import com.obdera.chinaacc.ebook.pad.read.entity.Settings;
import com.obdera.chinaacc.ebook.pad.read.entity.WordRect;

/**
 * 类描述：文本标签
 */

public class TextLabel extends BasicLabel {

	/**
	 * Opening marks: when one of these would end a line, the layout loops break before it so it
	 * moves down with the character after it.
	 */
	public static final String startPunctuation = "“({[<《『【（";
	/**
	 * Closing marks: these may run past the usual right limit up to half the device width, so they
	 * stay on the line and are not pushed to the start of the next one.
	 */
	public static final String endPunctuation = ",;.。，；！？”）}]>》』）】、：:";

	/**
	 * Text of the label. Every method indexes it from start to its end, and a null value fails
	 * with a NullPointerException at the width array allocation.
	 */
	public String content;

	public TextLabel() {
		super();
	}

	/**
	 * Draws content from index start at the pen in location and returns the same Point, updated,
	 * as the pen after the label. When the page is full, x becomes -1987 and y becomes either
	 * start, if the label cannot begin, or the index of the first undrawn character, which can be
	 * passed back as start. leftOrRight 1 or 2 picks the left or right PageWordRect list; any
	 * other value stores nothing.
	 */
	@Override
	public Point drawContent(Context context, Canvas canvas, Point location,
			int start, boolean canPointOn, int witchLcsPage, int leftOrRight) {
		// meta labels draw nothing and leave the pen unchanged.
		if (labelName != null && labelName.equals("meta"))
			return location;
		float startx = 0;
		float starty = 0;
		float supsubtype = 0;
		/********************确定起始位置***********************/
		if (startTurn
				|| (labelName != null
						&& (labelName.toLowerCase().equals("p")
								|| labelName.toLowerCase().equals("br")
								|| labelName.toLowerCase().equals("h3")
								|| labelName.toLowerCase().equals("h1")
								|| labelName.toLowerCase().equals("h2")
								|| labelName.toLowerCase().equals("h4")
								|| labelName.toLowerCase().equals("h5") || labelName
									.toLowerCase().equals("h6")))) {
			// Block tags, and a set startTurn, begin on a new line. A pen above the first baseline
			// jumps to it, a pen already at the left margin keeps its line, and otherwise the pen
			// moves down one line; with text size 20 and line space 10, a pen at y 200 starts at y
			// 230.
			if (location.y < Settings.getMaginTop() + Settings.getTextSize()) {
				startx = Settings.getMaginLeft();
				starty = Settings.getMaginTop() + Settings.getTextSize();
			} else if (location.x == Settings.getMaginLeft()) {
				startx = Settings.getMaginLeft();
				starty = location.y;
			} else {
				startx = Settings.getMaginLeft();
				starty = location.y + Settings.getTextSize()
						+ Settings.getLineSpace();
			}
		} else {
			// Inline labels continue where the previous one stopped; y 0 means nothing is placed
			// yet, so the first baseline (top margin plus text size) is used.
			startx = location.x;
			starty = (location.y == 0) ? Settings.getMaginTop()
					+ Settings.getTextSize() : location.y;
		}

		// The page must still hold one full line below the start (cdel_video labels skip this
		// test); otherwise nothing is drawn and start comes back in y.
		if (!labelName.toLowerCase().equals("cdel_video")
				&& starty + Settings.getTextSize() + Settings.getLineSpace()
						+ Settings.getMaginTop() > Settings.deviceHeigh) {
			location.x = -1987;
			location.y = start;
			return location;
		}

		/********************对不同的标签选择不同的Paint***********************/
		Paint paint;
		if (labelName != null
				&& (labelName.toLowerCase().equals("h3")
						|| labelName.toLowerCase().equals("h1")
						|| labelName.toLowerCase().equals("h2")
						|| labelName.toLowerCase().equals("h4")
						|| labelName.toLowerCase().equals("h5") || labelName
							.toLowerCase().equals("h6"))) {
			// Headings use the heading paint with a size scaled from the base text size; with text
			// size 30, h1 gets 48, h2 42, and h3 to h6 36.
			paint = Settings.getHPaint(context);
			if (labelName.toLowerCase().equals("h1"))
				paint.setTextSize(Settings.getTextSize() * 16 / 10);
			else if (labelName.toLowerCase().equals("h2"))
				paint.setTextSize(Settings.getTextSize() * 14 / 10);
			else
				paint.setTextSize(Settings.getTextSize() * 12 / 10);
		} else if (labelName != null && labelName.toLowerCase().equals("sub")) {
			paint = Settings.getPaintSmall(context);
			// The drawn baseline is shifted by textSize*supsubtype/4, so with text size 20 sub
			// text sits 5 lower and sup text 15 higher; hit rectangles are not shifted.
			supsubtype = 1;
		} else if (labelName != null && labelName.toLowerCase().equals("sup")) {
			paint = Settings.getPaintSmall(context);
			supsubtype = -3;
		} else if (labelName.equalsIgnoreCase("cdel_section_exam")) {
			paint = Settings.getExamPaint(context);
		} else {
			paint = Settings.getPaint(context);
		}

		/********************根据标签内容画出标签***********************/
		float[] charWidth = new float[content.length()];
		// charWidth holds one advance width per char, so index i means the same char in the array
		// and in content.
		paint.getTextWidths(content, charWidth);
		for (int i = start; i < charWidth.length; i++) {
			// 开头标点不单独留在行尾
			if (startPunctuation.contains("" + content.charAt(i))) {
				float endWidth = charWidth[i];
				int k = i + 1;
				// This local startTurn hides the inherited field inside the block and decides only
				// whether to break before the opening mark. The loop adds widths past any run of
				// opening marks up to the first other char; if everything so far still fits, the
				// line is kept.
				boolean startTurn = true;
				while (endWidth + startx < Settings.deviceWidth / 2
						- Settings.getMaginLeft() && k < charWidth.length) {
					endWidth += charWidth[i + 1];
					if (startPunctuation.contains("" + content.charAt(k))) {
						k++;
						continue;
					}
					if (endWidth + startx < Settings.deviceWidth / 2
							- Settings.getMaginLeft()) {
						startTurn = false;
					} else {
						startTurn = true;
					}
					break;
				}
				// // 换行了
				if (startTurn && k < charWidth.length) {
					// The break is skipped when k ran to the end, that is, when only opening marks
					// follow, or the mark is the last char of the label.
					startx = Settings.getMaginLeft();
					starty = starty + Settings.getTextSize()
							+ Settings.getLineSpace();
				}
				// After a forced break the page may be full; y then gets the mark's index so
				// layout can restart at it.
				if (starty + Settings.getMaginTop() > Settings.deviceHeigh) {
					location.x = -1987;
					location.y = i;
					return location;
				}
			}

			// A char stays on the line if it ends before deviceWidth/2 minus the left margin, or
			// if it is a closing mark ending before deviceWidth/2; with width 1200 and margin 40,
			// the limits are 560 and 600.
			if (charWidth[i] + startx < Settings.deviceWidth / 2
					- Settings.getMaginLeft()
					|| (endPunctuation.contains("" + content.charAt(i)) && (charWidth[i]
							+ startx < Settings.deviceWidth / 2))) {
				canvas.drawText(content, i, i + 1, startx, starty + Settings.getTextSize()*supsubtype/4, paint);
				if (canPointOn) {
					// Hit box spans the char width, from textSize-4 above the baseline to 4 below;
					// with starty 100 and text size 20 it covers 84 to 104, and it records labelId
					// and index i.
					WordRect wordRect = new WordRect(labelId, new Rect(
							(int) startx, (int) (starty - Settings
									.getTextSize() + 4), (int) (charWidth[i]
									+ startx), (int) starty + 4), i);
					// The rect goes through the four ReadActionCruHTML lookups for this page
					// before it is stored.
					ReadActionCruHTML.getInstance(witchLcsPage).getNoteId(
							wordRect);
					ReadActionCruHTML.getInstance(witchLcsPage).getWaveId(
							wordRect);
					ReadActionCruHTML.getInstance(witchLcsPage)
							.getImportantId(wordRect);
					ReadActionCruHTML.getInstance(witchLcsPage).getAskId(
							wordRect);
					// 1 stores into the left list, 2 into the right; other values draw without
					// storing.
					if (leftOrRight == 1) {
						PageWordRect.getInstance(witchLcsPage).addLeftItem(
								wordRect);
					} else if (leftOrRight == 2) {
						PageWordRect.getInstance(witchLcsPage).addRightItem(
								wordRect);
					}
				}
				startx = startx + charWidth[i];
			} else {
				// Char does not fit: wrap to the left margin one line lower and stop if that
				// baseline plus the top margin passes deviceHeigh, returning this char's index in
				// y.
				startx = Settings.getMaginLeft();
				starty = starty + Settings.getTextSize()
						+ Settings.getLineSpace();
				if (starty + Settings.getMaginTop() > Settings.deviceHeigh) {
					location.x = -1987;
					location.y = i;
					return location;
				}
				
				canvas.drawText(content, i, i + 1, startx, starty + Settings.getTextSize()*supsubtype/4, paint);
				if (canPointOn) {
					WordRect wordRect = new WordRect(labelId, new Rect(
							(int) startx, (int) (starty - Settings
									.getTextSize() + 4), (int) (charWidth[i]
									+ startx), (int) starty + 4), i);
					ReadActionCruHTML.getInstance(witchLcsPage).getNoteId(
							wordRect);
					ReadActionCruHTML.getInstance(witchLcsPage).getWaveId(
							wordRect);
					ReadActionCruHTML.getInstance(witchLcsPage)
							.getImportantId(wordRect);
					ReadActionCruHTML.getInstance(witchLcsPage).getAskId(
							wordRect);
					if (leftOrRight == 1) {
						PageWordRect.getInstance(witchLcsPage).addLeftItem(
								wordRect);
					} else if (leftOrRight == 2) {
						PageWordRect.getInstance(witchLcsPage).addRightItem(
								wordRect);
					}
				}
				startx = startx + charWidth[i];
			}

		}
		// Pen after the last char, truncated to int, is the default result.
		location.x = (int) startx;
		location.y = (int) starty;

		// Block tags and a set endTurn close their line: a pen above the first baseline goes to
		// it, and a pen right of the left margin moves to the next line start; a pen already at
		// the margin stays.
		if (endTurn
				|| (labelName != null
						&& (labelName.toLowerCase().equals("p")
								|| labelName.toLowerCase().equals("br")
								|| labelName.toLowerCase().equals("h3")
								|| labelName.toLowerCase().equals("h1")
								|| labelName.toLowerCase().equals("h2")
								|| labelName.toLowerCase().equals("h4")
								|| labelName.toLowerCase().equals("h5") || labelName
									.toLowerCase().equals("h6")))) {
			if (location.y < Settings.getMaginTop() + Settings.getTextSize()) {
				location.x = Settings.getMaginLeft();
				location.y = Settings.getMaginTop() + Settings.getTextSize();
			} else {
				if (location.x > Settings.getMaginLeft()) {
					location.x = Settings.getMaginLeft();
					location.y = location.y + Settings.getTextSize()
							+ Settings.getLineSpace();
				}
			}
		} else {
			location.x = location.x;
			// Other labels keep the pen, with y 0 again replaced by the first baseline.
			location.y = (location.y == 0) ? Settings.getMaginTop()
					+ Settings.getTextSize() : location.y;
		}
		return location;
	}

	/**
	 * Runs the same layout as drawContent without a canvas and returns where it would leave the
	 * pen, using -1988 as the x marker on overflow. Unlike drawContent, only block tags force a
	 * new line at the start, since startTurn is not read there, and sub and sup take the small
	 * paint with no baseline shift, which does not change widths.
	 */
	@Override
	public Point pageJisu(Context context, Point location, int start) {
		// meta labels are skipped as in drawContent.
		if (labelName != null && labelName.equals("meta"))
			return location;
		float startx = 0;
		float starty = 0;
		/********************确定起始位置***********************/
		if (labelName != null
				&& (labelName.toLowerCase().equals("p")
						|| labelName.toLowerCase().equals("br")
						|| labelName.toLowerCase().equals("h3")
						|| labelName.toLowerCase().equals("h1")
						|| labelName.toLowerCase().equals("h2")
						|| labelName.toLowerCase().equals("h4")
						|| labelName.toLowerCase().equals("h5") || labelName
							.toLowerCase().equals("h6"))) {
			if (location.y < Settings.getMaginTop() + Settings.getTextSize()) {
				startx = Settings.getMaginLeft();
				starty = Settings.getMaginTop() + Settings.getTextSize();
			} else if (location.x == Settings.getMaginLeft()) {
				startx = Settings.getMaginLeft();
				starty = location.y;
			} else {
				startx = Settings.getMaginLeft();
				starty = location.y + Settings.getTextSize()
						+ Settings.getLineSpace();
			}
		} else {
			startx = location.x;
			starty = (location.y == 0) ? Settings.getMaginTop()
					+ Settings.getTextSize() : location.y;
		}

		// Same room test as drawContent; here y returns start with x set to -1988.
		if (!labelName.toLowerCase().equals("cdel_video")
				&& starty + Settings.getTextSize() + Settings.getLineSpace()
						+ Settings.getMaginTop() > Settings.deviceHeigh) {
			location.x = -1988;
			location.y = start;
			return location;
		}

		/********************对不同的标签选择不同的Paint***********************/
		Paint paint;
		if (labelName != null
				&& (labelName.toLowerCase().equals("h3")
						|| labelName.toLowerCase().equals("h1")
						|| labelName.toLowerCase().equals("h2")
						|| labelName.toLowerCase().equals("h4")
						|| labelName.toLowerCase().equals("h5") || labelName
							.toLowerCase().equals("h6"))) {
			// Heading sizes must match drawContent, or measured and drawn line breaks would
			// differ.
			paint = Settings.getHPaint(context);
			if (labelName.toLowerCase().equals("h1"))
				paint.setTextSize(Settings.getTextSize() * 16 / 10);
			else if (labelName.toLowerCase().equals("h2"))
				paint.setTextSize(Settings.getTextSize() * 14 / 10);
			else
				paint.setTextSize(Settings.getTextSize() * 12 / 10);
		} else if (labelName != null && labelName.toLowerCase().equals("sub")) {
			paint = Settings.getPaintSmall(context);
		} else if (labelName != null && labelName.toLowerCase().equals("sup")) {
			paint = Settings.getPaintSmall(context);
		} else if (labelName.equalsIgnoreCase("cdel_section_exam")) {
			paint = Settings.getExamPaint(context);
		} else {
			paint = Settings.getPaint(context);
		}

		/********************根据标签内容计算位置***********************/
		float[] charWidth = new float[content.length()];
		// Widths come from the same paint choice as drawing, which keeps wraps in step.
		paint.getTextWidths(content, charWidth);
		for (int i = start; i < charWidth.length; i++) {
			// 开头标点不单独留在行尾
			if (startPunctuation.contains("" + content.charAt(i))) {
				float endWidth = charWidth[i];
				int k = i + 1;
				boolean startTurn = true;
				while (endWidth + startx < Settings.deviceWidth / 2
						- Settings.getMaginLeft() && k < charWidth.length) {
					endWidth += charWidth[i + 1];
					if (startPunctuation.contains("" + content.charAt(k))) {
						k++;
						continue;
					}
					if (endWidth + startx < Settings.deviceWidth / 2
							- Settings.getMaginLeft()) {
						startTurn = false;
					} else {
						startTurn = true;
					}
					break;
				}
				// // 换行了
				if (startTurn && k < charWidth.length) {
					startx = Settings.getMaginLeft();
					starty = starty + Settings.getTextSize()
							+ Settings.getLineSpace();
				}
				// Overflow after a forced break reports the mark's index in y.
				if (starty + Settings.getMaginTop() > Settings.deviceHeigh) {
					location.x = -1988;
					location.y = i;
					return location;
				}
			}
			// Same fit rule as drawContent: closing marks may reach deviceWidth/2.
			if (charWidth[i] + startx < Settings.deviceWidth / 2
					- Settings.getMaginLeft()
					|| (endPunctuation.contains("" + content.charAt(i)) && (charWidth[i]
							+ startx < Settings.deviceWidth / 2))) {
				startx = startx + charWidth[i];
			} else {
				startx = Settings.getMaginLeft();
				starty = starty + Settings.getTextSize()
						+ Settings.getLineSpace();
				// Wrap overflow reports the index of the char that did not fit.
				if (starty + Settings.getMaginTop() > Settings.deviceHeigh) {
					location.x = -1988;
					location.y = i;
					return location;
				}
				startx = startx + charWidth[i];
			}
		}
		location.x = (int) startx;
		location.y = (int) starty;

		// Same line closing as drawContent, keeping the next label's start identical in both
		// passes.
		if (endTurn
				|| (labelName != null
						&& (labelName.toLowerCase().equals("p")
								|| labelName.toLowerCase().equals("br")
								|| labelName.toLowerCase().equals("h3")
								|| labelName.toLowerCase().equals("h1")
								|| labelName.toLowerCase().equals("h2")
								|| labelName.toLowerCase().equals("h4")
								|| labelName.toLowerCase().equals("h5") || labelName
									.toLowerCase().equals("h6")))) {
			if (location.y < Settings.getMaginTop() + Settings.getTextSize()) {
				location.x = Settings.getMaginLeft();
				location.y = Settings.getMaginTop() + Settings.getTextSize();
			} else {
				if (location.x > Settings.getMaginLeft()) {
					location.x = Settings.getMaginLeft();
					location.y = location.y + Settings.getTextSize()
							+ Settings.getLineSpace();
				}
			}
		} else {
			location.x = location.x;
			location.y = (location.y == 0) ? Settings.getMaginTop()
					+ Settings.getTextSize() : location.y;
		}
		return location;
	}

	// // 针对table内文本数据
	@Override
	public Point drawContentInTable(Context context, Canvas canvas,
			Point location, int start, boolean canPointOn, int witchLcsPage,
			int cellStart, int cellEnd, int cellTotalLines, int leftOrRight) {
		float startx = 0;
		float starty = 0;
		int line = 1;

		startx = location.x;
		starty = location.y;
		float supsubtype = 0;

		// Block tags start on a new cell line when the pen is right of cellStart.
		if (labelName != null
				&& (labelName.toLowerCase().equals("p")
						|| labelName.toLowerCase().equals("br")
						|| labelName.toLowerCase().equals("h3")
						|| labelName.toLowerCase().equals("h1")
						|| labelName.toLowerCase().equals("h2")
						|| labelName.toLowerCase().equals("h4")
						|| labelName.toLowerCase().equals("h5") || labelName
							.toLowerCase().equals("h6"))) {
			if (startx > cellStart) {
				startx = cellStart;
				starty = starty + Settings.getTextSize()
						+ Settings.getLineSpace();
			}
		}

		// Only y is tested here; x gets -1987 and y keeps the value passed in.
		if (starty + Settings.getMaginTop() > Settings.deviceHeigh) {
			location.x = -1987;
			return location;
		}
		/********************对不同的标签选择不同的Paint***********************/
		Paint paint;
		if (labelName != null
				&& (labelName.toLowerCase().equals("h3")
						|| labelName.toLowerCase().equals("h1")
						|| labelName.toLowerCase().equals("h2")
						|| labelName.toLowerCase().equals("h4")
						|| labelName.toLowerCase().equals("h5") || labelName
							.toLowerCase().equals("h6"))) {
			paint = Settings.getHPaint(context);
			if (labelName.toLowerCase().equals("h1"))
				paint.setTextSize(Settings.getTextSize() * 16 / 10);
			else if (labelName.toLowerCase().equals("h2"))
				paint.setTextSize(Settings.getTextSize() * 14 / 10);
			else
				paint.setTextSize(Settings.getTextSize() * 12 / 10);
		} else if (labelName != null && labelName.toLowerCase().equals("sub")) {
			paint = Settings.getPaintSmall(context);
			supsubtype = 1;
		} else if (labelName != null && labelName.toLowerCase().equals("sup")) {
			paint = Settings.getPaintSmall(context);
			supsubtype = -3;
		} else if (labelName.equalsIgnoreCase("cdel_section_exam")) {
			paint = Settings.getExamPaint(context);
		} else {
			paint = Settings.getPaint(context);
		}
		/********************根据标签内容画出标签***********************/
		float[] charWidth = new float[content.length()];
		paint.getTextWidths(content, charWidth);
		for (int i = start; i < charWidth.length; i++) {
			// A char that fits before cellEnd is drawn only once the skipped lines are past; the
			// pen moves either way.
			if ((charWidth[i] + startx < cellEnd)) {
				if (line > cellTotalLines) {
					canvas.drawText(content, i, i + 1, startx, starty + Settings.getTextSize()*supsubtype/4, paint);
					if (canPointOn) {
						WordRect wordRect = new WordRect(labelId, new Rect(
								(int) startx, (int) (starty
										- Settings.getTextSize() + 4),
								(int) (charWidth[i] + startx), (int) starty + 4),
								i);
						ReadActionCruHTML.getInstance(witchLcsPage).getNoteId(
								wordRect);
						ReadActionCruHTML.getInstance(witchLcsPage).getWaveId(
								wordRect);
						ReadActionCruHTML.getInstance(witchLcsPage)
								.getImportantId(wordRect);
						ReadActionCruHTML.getInstance(witchLcsPage).getAskId(
								wordRect);
						if (leftOrRight == 1) {
							PageWordRect.getInstance(witchLcsPage).addLeftItem(
									wordRect);
						} else if (leftOrRight == 2) {
							PageWordRect.getInstance(witchLcsPage).addRightItem(
									wordRect);
						}
					}
				}
				startx = startx + charWidth[i];

			} else if (line > cellTotalLines) {
				// After the skipped lines, a wrap moves down one line at cellStart; overflow
				// returns -1987 with y holding the new baseline, not a char index.
				startx = cellStart;
				starty = starty + Settings.getTextSize()
						+ Settings.getLineSpace();
				if (starty + Settings.getMaginTop() > Settings.deviceHeigh) {
					location.x = -1987;
					location.y = (int) starty;
					return location;
				}
				canvas.drawText(content, i, i + 1, startx, starty + Settings.getTextSize()*supsubtype/4, paint);

				if (canPointOn) {
					WordRect wordRect = new WordRect(labelId, new Rect(
							(int) startx, (int) (starty
									- Settings.getTextSize() + 4),
							(int) (charWidth[i] + startx), (int) starty + 4),
							i);
					ReadActionCruHTML.getInstance(witchLcsPage).getNoteId(
							wordRect);
					ReadActionCruHTML.getInstance(witchLcsPage).getWaveId(
							wordRect);
					ReadActionCruHTML.getInstance(witchLcsPage)
							.getImportantId(wordRect);
					ReadActionCruHTML.getInstance(witchLcsPage).getAskId(
							wordRect);
					if (leftOrRight == 1) {
						PageWordRect.getInstance(witchLcsPage).addLeftItem(
								wordRect);
					} else if (leftOrRight == 2) {
						PageWordRect.getInstance(witchLcsPage).addRightItem(
								wordRect);
					}
				}
				startx = startx + charWidth[i];

			} else if (line == cellTotalLines) {
				// The wrap that ends the last skipped line counts it and draws at cellStart on the
				// unchanged starty. This draw applies no sub or sup shift and sets lineId, waveId
				// and ImportantId from labelId and i.
				line = line + 1;
				startx = cellStart;
				canvas.drawText(content, i, i + 1, startx, starty, paint);

				if (canPointOn) {
					WordRect wordRect = new WordRect(labelId, new Rect(
							(int) startx, (int) (starty
									- Settings.getTextSize() + 4),
							(int) (charWidth[i] + startx), (int) starty + 4),
							i);
					wordRect.lineId = ReadActionCruHTML.getInstance(
							witchLcsPage).getNoteId(labelId, i);
					wordRect.waveId = ReadActionCruHTML.getInstance(
							witchLcsPage).getWaveId(labelId, i);
					wordRect.ImportantId = ReadActionCruHTML.getInstance(
							witchLcsPage).getImportantId(labelId, i);
					if (leftOrRight == 1) {
						PageWordRect.getInstance(witchLcsPage).addLeftItem(
								wordRect);
					} else if (leftOrRight == 2) {
						PageWordRect.getInstance(witchLcsPage).addRightItem(
								wordRect);
					}
				}
				startx = startx + charWidth[i];

			} else {
				// Wrap inside the skipped lines: the pen goes back to cellStart with nothing drawn
				// and y unchanged.
				line = line + 1;
				startx = cellStart;
				startx = startx + charWidth[i];
			}

		}
		location.x = (int) startx;
		location.y = (int) starty;
		if (labelName != null
				&& (labelName.toLowerCase().equals("p")
						|| labelName.toLowerCase().equals("br")
						|| labelName.toLowerCase().equals("h3")
						|| labelName.toLowerCase().equals("h1")
						|| labelName.toLowerCase().equals("h2")
						|| labelName.toLowerCase().equals("h4")
						|| labelName.toLowerCase().equals("h5") || labelName
							.toLowerCase().equals("h6"))) {
			// For block tags the pen ends at cellStart, moving down one line only when drawn text
			// was left right of cellStart.
			if (location.x > cellStart && line > cellTotalLines) {
				location.y = location.y + Settings.getTextSize()
						+ Settings.getLineSpace();
			}
			location.x = cellStart;
		}

		// If the text never got past the skipped lines, y returns -line, the negative count of
		// lines used; with cellTotalLines 3 and one wrap it is -2.
		if (line <= cellTotalLines) {
			location.y = -line;
		}

		return location;
	}

	@Override
	public Point pageJisuInTable(Context context, Point location, int start,
			int cellStart, int cellEnd, int cellTotalLines) {
		// Measures the cell layout of drawContentInTable without drawing, putting -1988 in x when
		// the page runs out; skipped lines are counted in line the same way.
		float startx = 0;
		float starty = 0;
		int line = 1;

		startx = location.x;
		starty = location.y;

		if (labelName != null
				&& (labelName.toLowerCase().equals("p")
						|| labelName.toLowerCase().equals("br")
						|| labelName.toLowerCase().equals("h3")
						|| labelName.toLowerCase().equals("h1")
						|| labelName.toLowerCase().equals("h2")
						|| labelName.toLowerCase().equals("h4")
						|| labelName.toLowerCase().equals("h5") || labelName
							.toLowerCase().equals("h6"))) {
			if (startx > cellStart) {
				startx = cellStart;
				starty = starty + Settings.getTextSize()
						+ Settings.getLineSpace();
			}
		}

		// Only y is tested; x gets -1988 and y is left as passed in.
		if (starty + Settings.getMaginTop() > Settings.deviceHeigh) {
			location.x = -1988;
			return location;
		}
		/********************对不同的标签选择不同的Paint***********************/
		Paint paint;
		if (labelName != null
				&& (labelName.toLowerCase().equals("h3")
						|| labelName.toLowerCase().equals("h1")
						|| labelName.toLowerCase().equals("h2")
						|| labelName.toLowerCase().equals("h4")
						|| labelName.toLowerCase().equals("h5") || labelName
							.toLowerCase().equals("h6"))) {
			paint = Settings.getHPaint(context);
			if (labelName.toLowerCase().equals("h1"))
				paint.setTextSize(Settings.getTextSize() * 16 / 10);
			else if (labelName.toLowerCase().equals("h2"))
				paint.setTextSize(Settings.getTextSize() * 14 / 10);
			else
				paint.setTextSize(Settings.getTextSize() * 12 / 10);
		} else if (labelName != null && labelName.toLowerCase().equals("sub")) {
			paint = Settings.getPaintSmall(context);
		} else if (labelName != null && labelName.toLowerCase().equals("sup")) {
			paint = Settings.getPaintSmall(context);
		} else {
			paint = Settings.getPaint(context);
		}
		/********************根据标签内容计算位置***********************/
		float[] charWidth = new float[content.length()];
		paint.getTextWidths(content, charWidth);
		for (int i = start; i < charWidth.length; i++) {
			// A fitting char only advances the pen, whether or not its line is skipped.
			if ((charWidth[i] + startx < cellEnd)) {
				startx = startx + charWidth[i];
			} else if (line > cellTotalLines) {
				// Wrap after the skipped lines moves down one line; overflow reports the new
				// baseline in y.
				startx = cellStart;
				starty = starty + Settings.getTextSize()
						+ Settings.getLineSpace();
				if (starty + Settings.getMaginTop() > Settings.deviceHeigh) {
					location.x = -1988;
					location.y = (int) starty;
					return location;
				}
				startx = startx + charWidth[i];
			} else if (line == cellTotalLines) {
				// Wrap that ends the last skipped line: counts it and starts the shown text on the
				// same starty.
				line = line + 1;
				startx = cellStart;
				startx = startx + charWidth[i];
			} else {
				line = line + 1;
				startx = cellStart;
				startx = startx + charWidth[i];
			}

		}
		location.x = (int) startx;
		location.y = (int) starty;
		if (labelName != null
				&& (labelName.toLowerCase().equals("p")
						|| labelName.toLowerCase().equals("br")
						|| labelName.toLowerCase().equals("h3")
						|| labelName.toLowerCase().equals("h1")
						|| labelName.toLowerCase().equals("h2")
						|| labelName.toLowerCase().equals("h4")
						|| labelName.toLowerCase().equals("h5") || labelName
							.toLowerCase().equals("h6"))) {
			// Same block-tag ending as drawContentInTable, so both passes leave the pen alike.
			if (location.x > cellStart && line > cellTotalLines) {
				location.y = location.y + Settings.getTextSize()
						+ Settings.getLineSpace();
			}
			location.x = cellStart;
		}

		// Returns -line when the text stayed within the skipped lines.
		if (line <= cellTotalLines) {
			location.y = -line;
		}

		return location;
	}

}
