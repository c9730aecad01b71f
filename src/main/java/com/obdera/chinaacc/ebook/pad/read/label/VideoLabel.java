/*
 * Draws a video icon label onto a page canvas, and pageJisu runs the same placement arithmetic
 * without drawing, so the two passes move the shared position point in the same way. Each call
 * loads the icon resource and decides whether the icon stays on the current line or drops below
 * it. It then returns either the point just after the icon, shifted toward the text baseline, or a
 * sentinel point with y set to 0 when the icon would run past the page bottom. The table variants
 * return the point unchanged.
 */
package com.obdera.chinaacc.ebook.pad.read.label;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.read.entity.Settings;

/**
 * Description: 视频标签
 * 
 */
public class VideoLabel extends BasicLabel {
	public String labelSrc;
	public String pointId;
	public String cwid;
	public String videoId;
	public String videoName;
	public Bitmap bitmap;
	/**
	 * Bounds of the icon plus its trailing gap, reset on both passes each time the icon fits on
	 * the page.
	 */
	public Rect rect;
	/**
	 * Used multiplied by Settings.density in the fit test, but as raw pixels in rect and in the x
	 * advance.
	 */
	public int gapWidth = 20;

	public VideoLabel() {
		super();
	}

	@Override
	public android.graphics.Point drawContent(Context context, Canvas canvas,
		android.graphics.Point postionPoint, int endLinesNum,
			boolean isBlock, int section, int leftOrRight) {
		// A y of 0 marks the top of a page and becomes the first line's baseline: top margin plus
		// text size.
		postionPoint.y = postionPoint.y == 0 ? (Settings
				.getMaginTop() + Settings.getTextSize()) : postionPoint.y;
		// Decoded again on every call after the first, because the bitmap is recycled and nulled
		// at the end of the method.
		if (bitmap == null||bitmap.isRecycled()) {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.read_icon_video_normal);
		}
		// Icon ends before half the device width, so it stays on this line. Example: x 0, margin
		// 40, icon 48, gap 20, density 2 gives 128 < 400 on an 800-wide screen. y then moves up
		// one text size, from the baseline to the line's top; otherwise y moves down by the line
		// spacing.
		if ((postionPoint.x + Settings.getMaginLeft() + bitmap.getWidth() + gapWidth
				* Settings.density) < Settings.deviceWidth / 2) {
			postionPoint.x = Settings.getMaginLeft();
			postionPoint.y = postionPoint.y - Settings.getTextSize();
		} else {
			postionPoint.x = Settings.getMaginLeft();
			postionPoint.y = postionPoint.y + Settings.getLineSpace();
		}
		// Example: y 1200 with top margin 40 gives 1280, which overflows a 1250-high device, so
		// the sentinel point is returned and nothing is drawn.
		if (postionPoint.y + Settings.getMaginTop() + Settings.getMaginTop() > Settings.deviceHeigh) {
			// 超出页面，返回标记值
			postionPoint.x = -1987;
			postionPoint.y = 0;
		} else {
			rect = new Rect(postionPoint.x, postionPoint.y, postionPoint.x
					+ bitmap.getWidth() + gapWidth, postionPoint.y
					+ bitmap.getHeight());
			canvas.drawBitmap(bitmap, postionPoint.x, postionPoint.y, Settings.getPaint(context));
			postionPoint.x = postionPoint.x + bitmap.getWidth() + gapWidth;
			// Puts the next baseline near the icon's middle. Example: y 100, icon 48 high, text 30
			// gives 100 + 24 + 15 - 3 = 136.
			postionPoint.y = postionPoint.y + bitmap.getHeight() / 2
					+ Settings.getTextSize() / 2 - Settings.getTextSize() / 10;
		}
		if(bitmap!=null){
			bitmap.recycle();
			bitmap=null;
		}
		return postionPoint;
	}

	@Override
	public android.graphics.Point drawContentInTable(Context context, Canvas canvas,
						android.graphics.Point postionPoint, int endLinesNum, boolean isBlock,
						int section, int curRow, int curColumn, int curLines, int leftOrRight) {
		// Video labels inside table cells take no space and draw nothing.
		return postionPoint;
	}

	@Override
	public android.graphics.Point pageJisuInTable(Context context, android.graphics.Point postionPoint,
						   int endLinesNum, int curRow, int curColumn, int curLines) {
		return postionPoint;
	}

    @Override
    public android.graphics.Point pageJisu(Context context,
												android.graphics.Point postionPoint, int endLinesNum) {
        // Mirrors drawContent step for step, but uses -1988 as its overflow sentinel.
        postionPoint.y = postionPoint.y == 0 ? (Settings
				.getMaginTop() + Settings.getTextSize())
                : postionPoint.y;
        // Local bitmap, separate from the field drawContent uses.
        Bitmap bitmap = BitmapFactory.decodeResource(
                context.getResources(),
                R.drawable.read_icon_video_normal);
        if ((postionPoint.x + Settings.getMaginLeft()
                + bitmap.getWidth() + gapWidth * Settings.density) < Settings.deviceWidth / 2) {
            postionPoint.x = Settings.getMaginLeft();
            postionPoint.y = postionPoint.y
                    - Settings
                    .getTextSize();
        } else {
            postionPoint.x = Settings.getMaginLeft();
            postionPoint.y = postionPoint.y
                    + Settings
                    .getLineSpace();
        }
        if (postionPoint.y
                + Settings.getMaginTop()
                + Settings.getMaginTop() > Settings.deviceHeigh) {
            // 超出页面，返回标记值
            postionPoint.x = -1988;
            postionPoint.y = 0;
        } else {
            rect = new Rect(postionPoint.x, postionPoint.y, postionPoint.x
                    + bitmap.getWidth() + gapWidth, postionPoint.y
                    + bitmap.getHeight());
            postionPoint.x = postionPoint.x + bitmap.getWidth()+ gapWidth;
            postionPoint.y = postionPoint.y + bitmap.getHeight()
                    / 2 + Settings.getTextSize() / 2
                    - Settings.getTextSize()/10;
        }
        if(bitmap!=null){
        	bitmap.recycle();
        }
        return postionPoint;
    }

}
