/*
 * Places one marker icon for a paper label, right-aligned against half the device width, and keeps
 * its bounds in rect. drawContent decodes the icon by the submit flag, positions and draws it,
 * then recycles it. pageJisu repeats the same placement with a temporary bitmap and draws nothing,
 * so both passes must agree on positions. Both table variants return the start point unchanged.
 */
package com.obdera.chinaacc.ebook.pad.read.label;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.read.entity.Settings;

public class PaperLabel extends BasicLabel {
	private int paperType = 0;
	public String labelSrc;
	public String paperId;
	/**
	 * Icon bounds from the last placement that fit; not updated when the icon moves to the next
	 * page.
	 */
	public Rect rect;
	public Bitmap bitmap;
	private boolean submit;
	private boolean examhasdone;

	public int getPaperType() {
		return paperType;
	}

	public void setPaperType(int paperType) {
		this.paperType = paperType;
	}

	public boolean isSubmit() {
		return submit;
	}

	public void setSubmit(boolean submit) {
		this.submit = submit;
	}

	public boolean isExamhasdone() {
		return examhasdone;
	}

	public void setExamhasdone(boolean examhasdone) {
		this.examhasdone = examhasdone;
	}

	@Override
	public Point drawContent(Context context, Canvas canvas, Point startpoint,
			int lineNum, boolean flag, int wichPage, int shangOrxia) {
		// 根据是否已提交设置题目标识图片
		startpoint.y = startpoint.y == 0 ? Settings.getMaginTop()
				+ Settings.getTextSize() : startpoint.y;
		// The bitmap is recycled and nulled at the end of every call, so each drawContent decodes
		// it again.
		if (bitmap == null || bitmap.isRecycled()) {
			if (isSubmit()) {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						 R.drawable.read_btn_write_highlight);
			} else {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.btn_read_zt_highlight);
			}
		}
		// Both branches give the same x and differ only in y: if the icon fits after the current x
		// it sits on the previous text line, otherwise it drops a line space lower. E.g.
		// deviceWidth 1600, margin 40, icon 60, x 700: 800 is not below 800, so the else branch
		// runs and x becomes 700.
		if (startpoint.x + Settings.getMaginLeft() + bitmap.getWidth() < Settings.deviceWidth / 2) {
			startpoint.x = Settings.deviceWidth / 2 - Settings.getMaginLeft()
					- bitmap.getWidth();
			startpoint.y = startpoint.y - Settings.getTextSize();
		} else {
			startpoint.x = Settings.deviceWidth / 2 - Settings.getMaginLeft()
					- bitmap.getWidth();
			startpoint.y = startpoint.y + Settings.getLineSpace();
		}
		// Without two top margins of room left, the icon goes to the next page: x becomes the
		// sentinel -1987 and y resets to 0.
		if (startpoint.y + Settings.getMaginTop() + Settings.getMaginTop() > Settings.deviceHeigh) {
			startpoint.x = -1987;
			startpoint.y = 0;
		} else {
			rect = new Rect(startpoint.x, startpoint.y, startpoint.x
					+ bitmap.getWidth(), startpoint.y + bitmap.getHeight());
			canvas.drawBitmap(bitmap, startpoint.x, startpoint.y,
					Settings.getPaint(context));
			// With x at the full device width, a following paper icon fails the fit test and takes
			// the line-break branch.
			startpoint.x = Settings.deviceWidth;
			startpoint.y = startpoint.y + bitmap.getHeight();
		}
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		return startpoint;
	}

	@Override
	public Point pageJisu(Context context, Point startpoint, int startPosition) {

		startpoint.y = startpoint.y == 0 ? Settings.getMaginTop()
				+ Settings.getTextSize() : startpoint.y;
		Bitmap tempBitmap = null;
		if (labelName.equals("cdel_question")) {
			tempBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.btn_read_zt_highlight);
		} else {
			tempBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.btn_read_zt_highlight);
		}
		if (startpoint.x + Settings.getMaginLeft() + tempBitmap.getWidth() < Settings.deviceWidth / 2) {
			startpoint.x = Settings.deviceWidth / 2 - Settings.getMaginLeft()
					- tempBitmap.getWidth();
			startpoint.y = startpoint.y - Settings.getTextSize();
		} else {
			startpoint.x = Settings.deviceWidth / 2 - Settings.getMaginLeft()
					- tempBitmap.getWidth();
			startpoint.y = startpoint.y + Settings.getLineSpace();
		}
		// Same overflow rule as drawContent, marked with -1988 instead of -1987.
		if (startpoint.y + Settings.getMaginTop() + Settings.getMaginTop() > Settings.deviceHeigh) {
			startpoint.x = -1988;
			startpoint.y = 0;
		} else {
			rect = new Rect(startpoint.x, startpoint.y, startpoint.x
					+ tempBitmap.getWidth(), startpoint.y + tempBitmap.getHeight());
			startpoint.x = Settings.deviceWidth;
			startpoint.y = startpoint.y + tempBitmap.getHeight();
		}
		if (tempBitmap != null) {
			tempBitmap.recycle();
			tempBitmap = null;
		}
		return startpoint;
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
