/*
 * Lays out a table label as TableRaw rows sharing one set of column widths from getWidths.
 * drawContent and pageJisu walk the rows in order, tell each row how many lines to skip, and add
 * up the text lines the rows report. A row that does not fit ends the walk, and the Point then
 * carries a sentinel x and a line count in y. An empty table returns the start point untouched.
 */
package com.obdera.chinaacc.ebook.pad.read.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.obdera.chinaacc.ebook.pad.read.entity.Settings;

import java.util.ArrayList;
import java.util.List;

public class TableLabel extends BasicLabel {
	public List<TableRaw> content;

	@Override
	public Point drawContent(Context context, Canvas canvas, Point startpoint,
			int lineNum, boolean flag, int wichPage,int shangOrxia) {
		startpoint.x = Settings.getMaginLeft();
		// 这个起始点应该是这个样子的。第一次进来Y就是0，那么y就是加一个标准行间距；否则，得是上一行的结束值+行间距
		startpoint.y = startpoint.y == 0 ? Settings.getMaginTop()
				+ Settings.getTextSize() : startpoint.y + Settings.getLineSpace()
				+ Settings.getTextSize();
		// Later y values are computed from this first y rather than accumulated.
		int startPositionY = startpoint.y;
		List<Integer> widths = getWidths(context);
		if (widths == null) {
			return startpoint;
		}
		int drawCount = 0;
		int tempDrawCount = 0;
		for (int i = 0; i < content.size(); i++) {
			// lineNum - drawCount is how many table lines were already shown and must be skipped;
			// it goes negative once they are used up.
			tempDrawCount = content.get(i).drawContent(context, canvas, widths,
					startpoint, lineNum - drawCount, flag, wichPage, shangOrxia);
			// 返回值不大于0表示这一行放不下
			if (tempDrawCount <= 0) {
				// A non-positive return is minus the lines this row got through, so subtracting
				// adds them; y then holds a line count, not pixels.
				drawCount = drawCount - tempDrawCount;
				startpoint.x = -1987;
				startpoint.y = drawCount;
				return startpoint;
			}
			drawCount = drawCount + tempDrawCount;
			// y only advances once more lines are counted than skipped. E.g. lineNum 2 and a first
			// row of 3 lines give drawCount 3, so y moves one line height below startPositionY.
			if (drawCount - lineNum > 0) {
				startpoint.y = (drawCount - lineNum) * (Settings.getTextSize() + Settings.getLineSpace()) + startPositionY;
			}
		}

		int widthc = Settings.getMaginLeft();
		for (int i = 0; i < widths.size(); i++) {
			widthc += widths.get(i);
		}
		// The bottom border spans the summed column widths, one text size and half a line space
		// above the final y.
		canvas.drawLine(Settings.getMaginLeft(), startpoint.y - Settings.getTextSize() - Settings.getLineSpace()/2, widthc, startpoint.y
				- Settings.getTextSize() - Settings.getLineSpace()/2, Settings.getPaint(context));
		return startpoint;
	}

	@Override
	public Point pageJisu(Context context, Point startpoint, int startPosition) {
		startpoint.x = Settings.getMaginLeft();
		// 这个起始点应该是这个样子的。第一次进来Y就是0，那么y就是加一个标准行间距；否则，得是上一行的结束值+行间距
		startpoint.y = startpoint.y == 0 ? Settings.getMaginTop()
				+ Settings.getTextSize() : startpoint.y + Settings.getLineSpace()
				+ Settings.getTextSize();
		int startPositionY = startpoint.y;
		List<Integer> widths = getWidths(context);
		if (widths == null) {
			return startpoint;
		}
		int drawCount = 0;
		int tempDrawCount = 0;
		for (int i = 0; i < content.size(); i++) {
			tempDrawCount = content.get(i).pageJisu(context, widths,
					startpoint, startPosition - drawCount);
			// 返回值不大于0表示这一行放不下
			if (tempDrawCount <= 0) {
				drawCount = drawCount - tempDrawCount;
				startpoint.x = -1988;
				startpoint.y = drawCount;
				return startpoint;
			}
			drawCount = drawCount + tempDrawCount;
			// Same accounting as drawContent, with startPosition as the lines to skip.
			if (drawCount - startPosition > 0) {
				startpoint.y = (drawCount - startPosition) * (Settings.getTextSize() + Settings.getLineSpace()) + startPositionY;
			}
		}

		return startpoint;
	}

	/**
	 * 算出没格“齩”的宽度，然后按照比例算出我大概可以显示多少个“齩”，就得到了一个列的宽度数量
	 * 
	 * @param context
	 * @return
	 */
	private List<Integer> getWidths(Context context) {
		Paint paint = Settings.getPaint(context);
		float[] chinaWidth = new float[1];
		// Each column's width is its share of the total character count, taken from half the
		// device width minus both margins; the floor is one measured character plus 2 pixels.
		paint.getTextWidths("齩", chinaWidth);
		// 标准一个汉字宽度加2个像素
		int standardWidth = (int) chinaWidth[0] + 2;
		int totalWidth = (int) ((Settings.deviceWidth / 2 - Settings.getMaginLeft()*2) / standardWidth);
		// 按照最多的那列为准
		int maxLength = 0;
		List<Integer> average = new ArrayList<Integer>();
		for (TableRaw tr : content) {
			if (tr.itmes.size() > maxLength) {
				maxLength = tr.itmes.size();
			}
			for (int i = 0; i < tr.itmes.size(); i++) {
				if (average.size() > i) {
					int tempCount = average.get(i) + tr.itmes.get(i).content.length();
					average.remove(i);
					average.add(i, new Integer(tempCount));
				} else {
					average.add(new Integer(tr.itmes.get(i).content.length()));
				}
			}
		}
		int averageTotal = 0;
		for (Integer num : average) {
			averageTotal += num;
		}
		// 如有分母有0，就出bug。比如<table></table>
		if (averageTotal <= 0) {
			// A null result makes both callers return the start point unchanged.
			return null;
		}
		int plusLength = 0;
		List<Integer> returnsizes = new ArrayList<Integer>();
		for (Integer num : average) {
			// 总的可以绘制的像素点*自己占的比例
			int widthc = ((int) (Settings.deviceWidth / 2 - Settings.getMaginLeft()*2) * num)
					/ averageTotal;
			// 如果小于一个“齩”字的长，那将其长度弄成一个“齩”的长
			if (widthc < standardWidth) {
				// 弄成1个字的长度之后，那plusLength+差值长度
				plusLength = plusLength + standardWidth - widthc;
				widthc = standardWidth;
			} else if (plusLength != 0) {
				int mod = widthc % standardWidth;
				if (mod - plusLength >= 0) {
					widthc = widthc / standardWidth * standardWidth + mod
							- plusLength;
					plusLength = 0;
				} else {
					widthc = widthc / standardWidth * standardWidth;
					plusLength = plusLength - mod;
				}
			}
			returnsizes.add(widthc);
		}
		return returnsizes;
	}

	@Override
	public Point drawContentInTable(Context context, Canvas canvas,
			Point startpoint, int lineNum, boolean flag, int wichPage,
			int width, int maxLine, int lineNum1, int shangOrxia) {
		return startpoint;
	}

	@Override
	public Point pageJisuInTable(Context context, Point startpoint,
			int startPosition, int width, int maxLine, int lineNum1) {
		return startpoint;
	}
}
