/*
 * Darkens the whole layout with a semi-transparent overlay and leaves one circular hole, to
 * highlight an area of the screen. highlightArea records the circle's center and radius and adds
 * an image sized to it. On each draw, onDraw builds a bitmap the size of the layout, fills it with
 * Integer.MIN_VALUE pixels (ARGB alpha 0x80, black), clears the circle with a CLEAR paint, and
 * draws the result over the children's background.
 */
package com.obdera.chinaacc.ebook.pad.exam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdera.chinaacc.ebook.pad.R;

/**
 * 持有子View的灰色遮罩层
 * 
 * 
 */
@SuppressLint("DrawAllocation")
public class GrayRelativeLayout extends RelativeLayout {

	private Paint bitmapPaint, clearPaint;
	/**
	 * With FILL_AND_STROKE the cleared circle extends one pixel beyond radius on each side, giving
	 * a full diameter of 2r+2.
	 */
	private final int strokeWidth = 2;

	private int radius;

	private int centerX;
	private int centerY;

	/**
	 * Replaced on every call to highlightArea; earlier images stay as children.
	 */
	public ImageView maskImage;
	{
		bitmapPaint = new Paint();
		clearPaint = new Paint();
		clearPaint.setAntiAlias(true);
		clearPaint.setColor(Color.TRANSPARENT);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		clearPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		clearPaint.setStrokeWidth(strokeWidth);
		// Giving the layout a background lets this ViewGroup's own onDraw run.
		setBackgroundColor(Color.parseColor("#00000000"));
	}

	public GrayRelativeLayout(Context context) {
		super(context);
	}

	public GrayRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GrayRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private Bitmap clearBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] intBitmap = new int[width * height];

		bitmap.getPixels(intBitmap, 0, width, 0, 0, width, height);
		// x walks rows and i walks columns, so x*width+i is the row-major index; for example,
		// width 4 and pixel (row 1, column 2) gives index 6.
		for (int x = 0; x < height; x++) {
			for (int i = 0; i < width; i++) {
				intBitmap[x * width + i] = Integer.MIN_VALUE;
			}
		}
		// A bitmap created from an int array is immutable, which is why onDraw copies it to a
		// mutable one before drawing on it.
		return Bitmap.createBitmap(intBitmap, 0, width, width, height,
				Bitmap.Config.ARGB_8888);
	}

	/**
	 * 突出某个区域
	 * 
	 */
	public void highlightArea(int x, int y, int r) {
		// Center and radius are stored for drawHole; they are not drawn until the next onDraw.
		centerX = x;
		centerY = y;
		radius = r;

		maskImage = new ImageView(getContext());
		maskImage.setBackgroundResource(R.drawable.guide_mask);
		addView(maskImage);
		// addView has already given the image RelativeLayout.LayoutParams, so these margins place
		// it. For example, x=100, y=80, r=30 gives left 70, top 50 and a size of 62, matching the
		// cleared circle.
		LayoutParams params = (RelativeLayout.LayoutParams) maskImage
				.getLayoutParams();
		if (params != null) {
			params.leftMargin = x - radius;
			params.topMargin = y - radius;
			params.height = 2 * radius + 2;
			params.width = 2 * radius + 2;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		try {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			// Sizes are substituted if the view has not been measured yet, because createBitmap
			// rejects zero dimensions.
			if (width == 0) {
				width = 2048;
			}
			if (height == 0) {
				height = 1536;
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			bitmap = clearBitmap(bitmap);
			// The copy is mutable, so drawHole can wrap it in a Canvas.
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			drawHole(bitmap);
			canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void drawHole(Bitmap bitmap) {
		Canvas canvas = new Canvas(bitmap);
		// CLEAR sets every pixel under the circle to fully transparent, so the content beneath
		// shows through undimmed.
		canvas.drawCircle(centerX, centerY, radius, clearPaint);
	}
}
