/*
 * Draws layered shapes from the public fields: a rectangle at (left_top_x, left_top_y) of width by
 * height, two small triangles at its top-left and bottom-right corners, a translucent overlay of
 * the same shapes, and a second rectangle shifted right and up by interval. ppo builds the three
 * paints once, from each constructor. onDraw rebuilds every shape from the current field values on
 * each draw.
 */
package com.obdera.chinaacc.ebook.pad.shopping.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.obdera.chinaacc.ebook.pad.R;

public class LeadMajorView extends View {
	/**
	 * mPaint1 is red with a shadow and SRC_IN mode, mPaint2 plain red, and mPaint3 takes the
	 * trans_half colour resource.
	 */
	private Paint mPaint1, mPaint2, mPaint3;

	/**
	 * With the defaults, the first rectangle spans (50,50) to (100,100) in canvas pixels.
	 */
	public int left_top_x = 50;
	public int left_top_y = 50;
	public int width = 50;
	public int height = 50;
	/**
	 * Offset of the shifted rectangle; with the defaults it spans (55,45) to (105,95).
	 */
	public int interval = 5;

	public LeadMajorView(Context context) {
		super(context);
		ppo();
	}

	public LeadMajorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ppo();
	}

	public LeadMajorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ppo();
	}

	/**
	 * Every constructor calls this, so the paints are set before onDraw runs.
	 */
	public void ppo() {
		mPaint1 = new Paint();
		mPaint2 = new Paint();
		mPaint3 = new Paint();

		mPaint1.setAntiAlias(true);
		mPaint1.setStyle(Paint.Style.FILL);
		mPaint1.setStrokeWidth(1.0f);

		mPaint2.setAntiAlias(true);
		mPaint2.setStyle(Paint.Style.FILL);
		mPaint2.setStrokeWidth(1.0f);

		mPaint3.setAntiAlias(true);
		mPaint3.setStyle(Paint.Style.FILL);
		mPaint3.setStrokeWidth(1.0f);

		mPaint1.setColor(Color.RED);
		mPaint2.setColor(Color.RED);
		mPaint3.setColor(getResources().getColor(R.color.trans_half));

		// The shadow has blur 6, is offset 5 left and 5 down, and is black. SRC_IN keeps mPaint1's
		// output only where destination pixels already exist.
		mPaint1.setShadowLayer(6.0f, -5.0f, 5.0f, Color.BLACK);
		mPaint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// With the defaults the triangle is (50,50), (55,45), (55,50), joining the top-left
		// corners of the two rectangles.
		Path path1 = new Path();
		path1.moveTo(left_top_x, left_top_y);
		path1.lineTo(left_top_x + interval, left_top_y - interval);
		path1.lineTo(left_top_x + interval, left_top_y);
		path1.close();
		canvas.drawPath(path1, mPaint1);

		// With the defaults the triangle is (105,95), (100,100), (100,95), joining the
		// bottom-right corners.
		Path path2 = new Path();
		path2.moveTo(left_top_x + width + interval, left_top_y + height
				- interval);
		path2.lineTo(left_top_x + width, left_top_y + height);
		path2.lineTo(left_top_x + width, left_top_y + height - interval);
		path2.close();
		canvas.drawPath(path2, mPaint1);

		Rect rect_second = new Rect(left_top_x, left_top_y, left_top_x + width,
				left_top_y + height);
		canvas.drawRect(rect_second, mPaint1);

		// Same bounds as rect_second, painted with the translucent mPaint3 on top of it.
		Rect rect_second2 = new Rect(left_top_x, left_top_y, left_top_x + width,
				left_top_y + height);
		canvas.drawRect(rect_second2, mPaint3);

		// Repeats both corner triangles in mPaint3, so the overlay covers the same outline as the
		// mPaint1 shapes.
		Path path1_third = new Path();
		path1_third.moveTo(left_top_x, left_top_y);
		path1_third.lineTo(left_top_x + interval, left_top_y - interval);
		path1_third.lineTo(left_top_x + interval, left_top_y);
		path1_third.close();
		canvas.drawPath(path1_third, mPaint3);

		Path path2_third = new Path();
		path2_third.moveTo(left_top_x + width + interval, left_top_y + height
				- interval);
		path2_third.lineTo(left_top_x + width, left_top_y + height);
		path2_third.lineTo(left_top_x + width, left_top_y + height - interval);
		path2_third.close();
		canvas.drawPath(path2_third, mPaint3);

		// Drawn last, it covers the overlap (55,50) to (100,95). The first rectangle stays visible
		// only as a strip interval pixels wide along its left and bottom edges.
		Rect rect_fourfh = new Rect(left_top_x + interval, left_top_y
				- interval, left_top_x + width + interval, left_top_y + height
				- interval);
		canvas.drawRect(rect_fourfh, mPaint2);

		canvas.save();

	}
}
