/*
 * Lays out the text of one table-cell item in one of two ways: it hands the work to each child
 * label in turn, or, when there are no labels, it wraps the plain content one character at a time
 * against a right edge. drawContent paints the text and can record each character's rectangle
 * through addRect into the per-page PageWordRect. pageJisu repeats the same wrapping arithmetic
 * without drawing, so it reports how many lines the item needs. Both methods pass over the lines
 * before startLine without moving down. They stop at the device height minus the top margin and
 * return a negated line count when the page overflows.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 表格单元格中的文字项，可包含子标签，否则按纯文本逐字绘制。
 */
public class TableRawItem {

	/**
	 * When this list is null or empty, both methods fall back to content, which must then be
	 * non-null.
	 */
	public List<BasicLabel> labels = new ArrayList<BasicLabel>();// 没有内容的可能没有这个。
	public String id;// rawitem标签的id
	public String content;// 内容。

	/**
	 * 在表格单元格中绘制本项。
	 * 
	 * @param right
	 *            超出的话，即换行。
	 * @param startPoint
	 *            起始的x，y坐标。
	 * @param startLine
	 *            int 从startLine行算页高。
	 * @param returnRect
	 *            是否记录每个字符的区域。
	 * @return 占用的行数，超出页高时为负的行数。
	 */
	public int drawContent(Context context, Canvas canvas, int right, Point startPoint, int startLine, boolean returnRect,
			int witchPage, int leftOrRight) {

		// Lines used so far across the child labels; each label gets startLine minus this value,
		// so it skips only the lines not already consumed.
		int resultCount = 0;
		// 特殊标签的处理方式比较多，直接在此返回。
		if (labels != null && labels.size() != 0) {
			if (startLine < 0) {
				startLine = 0;
			}
			int startX = startPoint.x;
			int beginY = startPoint.y;

			// If the start is already below the usable page height, nothing fits and the method
			// reports zero lines.
			if ((beginY + Settings.getMaginTop()) > Settings.deviceHeigh) {
				return 0;
			}

			for (BasicLabel label : labels) {

				startPoint = label.drawContentInTable(context, canvas, startPoint, 0, returnRect,
						witchPage, startX, right, startLine - resultCount, leftOrRight);
				// 表格嵌套表格处理，标准页高之外则不绘制
				if (startPoint.x == -1987) {
					// Ceiling division of the height used by the line pitch: with text size 20 and
					// spacing 10 the pitch is 30, so 45 pixels down gives (45+29)/30 = 2 lines,
					// plus startLine.
					resultCount = ((startPoint.y - beginY + Settings.getTextSize() + Settings.getLineSpace() - 1) / (Settings
							.getTextSize() + Settings.getLineSpace())) + startLine;
					return -resultCount;
				}
				// A negative y from the label carries skipped lines rather than a position. Its
				// magnitude is added to resultCount, plus one if the label ended part way along a
				// line, and layout restarts at beginY.
				if (startPoint.y < 0) {
					if (startPoint.x > startX) {
						startPoint.y++;
					}
					resultCount -= startPoint.y;
					startPoint.y = beginY;
					continue;
				}

				resultCount = ((startPoint.y - beginY + Settings.getTextSize() + Settings.getLineSpace() - 1) / (Settings
						.getTextSize() + Settings.getLineSpace())) + startLine;
			}
			// A partly filled last line counts as a whole line.
			if (startPoint.x > startX) {
				resultCount++;
			}
			return resultCount;
		}

		Paint pt = Settings.getPaint(context);
		// getTextWidths fills one advance per char, so each entry of widths matches the content
		// index used by drawText and addRect.
		float[] widths = new float[this.content.length()];
		// 计算每个字符的宽度。
		pt.getTextWidths(this.content, widths);
		// 每次输出的位置都是startPoint的左边。
		int curX = startPoint.x;
		int curY = startPoint.y;

		// 行计数从1开始。
		int count = 1;
		// 起始位置已超出页高时不绘制。
		if ((curY + Settings.getMaginTop()) > Settings.deviceHeigh) {
			return 0;
		}

		for (int i = 0; i < widths.length; i++) {
			// The character fits on the current line; it is drawn only once the skipped lines are
			// behind.
			if (curX + widths[i] < right) {
				if (count > startLine) {
					canvas.drawText(this.content, i, i + 1, curX, curY, pt);

					if (returnRect) {
						// The rectangle covers one text height above the baseline, shifted down by
						// 4 pixels.
						Rect textRect = new Rect(curX, curY - Settings.getTextSize() + 4, (int) (curX + widths[i]), curY + 4);
						addRect(i, textRect, witchPage, leftOrRight);
					}
				}
				curX += widths[i];
				continue;
			}
			// 换行
			else if (count > startLine) {
				// Wrapping while drawing: move down one pitch, and stop with the negated count if
				// the new baseline passes the page limit.
				curY += Settings.getTextSize() + Settings.getLineSpace();
				// 此时页高已经大于标准页高，不绘制。后面不用算了。
				if ((curY + Settings.getMaginTop()) > Settings.deviceHeigh) {
					return -count;
				}
				count++;

				curX = startPoint.x;
				canvas.drawText(this.content, i, i + 1, curX, curY, pt);
				if (returnRect) {
					Rect textRect = new Rect(curX, curY - Settings.getTextSize() + 4, (int) (curX + widths[i]), curY + 4);
					addRect(i, textRect, witchPage, leftOrRight);
				}
				curX += widths[i];
				continue;

			}
			// 等于startLine时，新的一行从这个字符画起。
			else if (count == startLine) {
				count++;
				curX = startPoint.x;
				canvas.drawText(this.content, i, i + 1, curX, curY, pt);
				if (returnRect) {
					Rect textRect = new Rect(curX, curY - Settings.getTextSize() + 4, (int) (curX + widths[i]), curY + 4);
					addRect(i, textRect, witchPage, leftOrRight);
				}
				curX += widths[i];
				continue;
			}
			// 小于startLine时，跳过这个字符。
			else {
				count++;
				curX = (int) (startPoint.x + widths[i]);
			}

		}

		// count is the 1-based number of the last line reached, skipped lines included.
		return count;
	}

	/**
	 * 计算本项占用的行数，超出页高时返回负的行数。
	 * 
	 * @param context
	 *            用于获取Settings的相关参数。
	 * @param right
	 *            超出的话，即换行。
	 * @param startPoint
	 *            起始的x，y坐标。
	 * @param startLine
	 *            从startLine行算页高。
	 */
	public int pageJisu(Context context, int right, Point startPoint, int startLine) {

		// 特殊标签的处理方式比较多，直接在此返回。
		if (labels != null && labels.size() != 0) {
			int resultCount = 0;
			if (startLine < 0) {
				startLine = 0;
			}
			int startX = startPoint.x;
			int beginY = startPoint.y;
			if ((beginY + Settings.getMaginTop()) > Settings.deviceHeigh) {
				return 0;
			}

			for (BasicLabel label : labels) {

				// Same delegation as drawContent, but measuring only; the marker checked below is
				// -1988 here rather than -1987.
				startPoint = label.pageJisuInTable(context, startPoint, 0, startX, right, startLine - resultCount);
				// 表格嵌套表格处理，标准页高之外则不绘制
				if (startPoint.x == -1988) {
					resultCount = ((startPoint.y - beginY + Settings.getTextSize() + Settings.getLineSpace() - 1) / (Settings
							.getTextSize() + Settings.getLineSpace())) + startLine;
					return -resultCount;
				}
				if (startPoint.y < 0) {
					if (startPoint.x > startX) {
						startPoint.y++;
					}
					resultCount -= startPoint.y;
					startPoint.y = beginY;
					continue;
				}

				resultCount = ((startPoint.y - beginY + Settings.getTextSize() + Settings.getLineSpace() - 1) / (Settings
						.getTextSize() + Settings.getLineSpace())) + startLine;
			}
			if (startPoint.x > startX) {
				resultCount++;
			}
			return resultCount;
		}

		Paint pt = Settings.getPaint(context);
		float[] widths = new float[this.content.length()];
		// 计算每个字符的宽度。
		pt.getTextWidths(this.content, widths);
		// 每次输出的位置都是startPoint的左边。
		int curX = startPoint.x;
		int curY = startPoint.y;

		// 行计数从1开始。
		int count = 1;
		// 起始位置已超出页高时不计算。
		if ((curY + Settings.getMaginTop()) > Settings.deviceHeigh) {
			return 0;
		}

		for (int i = 0; i < widths.length; i++) {
			// The wrapping decisions mirror drawContent, so both methods reach the same line count
			// for the same content and width.
			if (curX + widths[i] < right) {
				curX += widths[i];
				continue;
			}

			// 换行
			else if (count > startLine) {
				curY += (Settings.getTextSize() + Settings.getLineSpace());
				// 此时页高已经大于标准页高，不绘制。后面不用算了。
				if ((curY + Settings.getMaginTop()) > Settings.deviceHeigh) {
					return -count;
				}
				count++;

				// The wrapped character becomes the first on the new line, so x starts just past
				// its width.
				curX = (int) (startPoint.x + widths[i]);
				continue;

			}
			// 等于startLine时，新的一行从这个字符算起。
			else if (count == startLine) {
				count++;
				curX = startPoint.x;
				curX += widths[i];
				continue;
			}
			// 小于startLine时，跳过这个字符。
			else {
				count++;
				curX = (int) (startPoint.x + widths[i]);
			}

		}

		return count;
	}

	/**
	 * 生成字符区域对象，并加入PageWordRect中。
	 * 
	 * @param charaIndex
	 *            从0开始。
	 */
	private void addRect(int charaIndex, Rect textRect, int witchPage, int leftOrRight) {
		WordRect rectInfo = new WordRect(this.id, textRect, charaIndex);

		// The note, wave and important ids for each character are looked up by item id and
		// character index in that page's ReadActionCruHTML.
		String temId = ReadActionCruHTML.getInstance(witchPage).getNoteId(this.id, charaIndex);
		rectInfo.lineId = temId;
		temId = ReadActionCruHTML.getInstance(witchPage).getWaveId(this.id, charaIndex);
		rectInfo.waveId = temId;
		temId = ReadActionCruHTML.getInstance(witchPage).getImportantId(this.id, charaIndex);
		rectInfo.ImportantId = temId;
		// A value of 1 stores the rect in the left list and 2 in the right list; any other value
		// builds the rect but stores nothing.
		if (leftOrRight == 1) {
			PageWordRect.getInstance(witchPage).addLeftItem(rectInfo);
		} else if (leftOrRight == 2) {
			PageWordRect.getInstance(witchPage).addRightItem(rectInfo);
		}

	}

}
