/*
 * Draws the image into an offscreen layer the size of the canvas, then strokes a light gray
 * rectangle around the canvas edges with SRC_ATOP, so the border shows only where the image has
 * already painted pixels.
 */
package com.obdera.chinaacc.ebook.pad.exam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带边框的ImageView
 * 
 *
 */
public class BorderImageView extends ImageView {
	/**
	 * Stroke width in pixels; it is read only once, in initPaint, so changing it afterwards does
	 * not change the drawn border.
	 */
	private float borderWidth = 2;
	private Paint strokePaint;
	private PorterDuffXfermode xfermode;

	public BorderImageView(Context context) {
		this(context, null);
	}

	public BorderImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BorderImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initPaint();
	}

	private void initPaint() {
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(borderWidth);
		strokePaint.setColor(Color.parseColor("#cccccc"));
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		int saved = canvas.saveLayer(0, 0, width, height, strokePaint,
				Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
						| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
						| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		super.onDraw(canvas);

		// SRC_ATOP keeps the stroke only over pixels with alpha in the layer, so where the image
		// is fully transparent no border appears.
		strokePaint.setXfermode(xfermode);
		canvas.drawRect(0, 0, width, height, strokePaint);
		// Resetting the paint prevents the next saveLayer call from compositing the whole layer
		// with SRC_ATOP.
		strokePaint.setXfermode(null);
		canvas.restoreToCount(saved);
	}
}
