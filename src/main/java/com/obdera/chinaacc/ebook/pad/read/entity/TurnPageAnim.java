package com.obdera.chinaacc.ebook.pad.read.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * 翻页动画(平移覆盖式)。
 * mTouch.x 为正在移动的页(font)右边缘的位置：向后翻时从屏幕右边缘开始，
 * 翻完为0；向前翻时从0开始，翻完为屏幕宽度。
 */
public class TurnPageAnim {

	private static final int DURATION = 400;

	public Scroller mScroller;
	public PointF mTouch = new PointF();

	private Bitmap mFontLeft, mFontRight, mBackLeft, mBackRight;
	/** 按下翻页时，触点与移动页边缘的差 */
	private float mOffsetX;
	private Paint mPaint = new Paint();
	private Paint mShadowPaint = new Paint();

	public TurnPageAnim(Context context) {
		mScroller = new Scroller(context);
		mShadowPaint.setColor(0x55000000);
	}

	/**
	 * font为移动的页，back为其下面的页
	 */
	public void setBitmaps(Bitmap fontLeft, Bitmap fontRight, Bitmap backLeft, Bitmap backRight) {
		mFontLeft = fontLeft;
		mFontRight = fontRight;
		mBackLeft = backLeft;
		mBackRight = backRight;
	}

	/**
	 * 开始翻页时记下触点，animVector<0向后翻(下一页)，>0向前翻(上一页)
	 */
	public void calcCornerXY(float x, float y, int animVector) {
		float cornerX = animVector < 0 ? Settings.deviceWidth : 0;
		mOffsetX = cornerX - x;
		mTouch.x = cornerX;
		mTouch.y = y;
	}

	public void doTouchEvent(View view, MotionEvent event, int animVector) {
		int width = Settings.deviceWidth;
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			mTouch.x = Math.max(0, Math.min(width, event.getX() + mOffsetX));
			mTouch.y = event.getY();
			view.postInvalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// 拖动方向反转(animVector被置为±1)时取消翻页，否则翻完
			boolean finish = Math.abs(animVector) > 1;
			int target;
			if (animVector < 0) {
				target = finish ? 0 : width;
			} else {
				target = finish ? width : 0;
			}
			int startX = (int) mTouch.x;
			int startY = (int) mTouch.y;
			mScroller.startScroll(startX, startY, target - startX, 0,
					DURATION * Math.abs(target - startX) / Math.max(1, width) + 1);
			view.postInvalidate();
		}
	}

	public void pageDraw(Canvas canvas) {
		int width = Settings.deviceWidth;
		if (mBackLeft != null && !mBackLeft.isRecycled() && mBackRight != null && !mBackRight.isRecycled()) {
			canvas.drawBitmap(mBackLeft, 0, 0, mPaint);
			canvas.drawBitmap(mBackRight, width / 2, 0, mPaint);
		}
		if (mFontLeft != null && !mFontLeft.isRecycled() && mFontRight != null && !mFontRight.isRecycled()) {
			float left = mTouch.x - width;
			canvas.drawBitmap(mFontLeft, left, 0, mPaint);
			canvas.drawBitmap(mFontRight, left + width / 2, 0, mPaint);
			// 移动页边缘的阴影
			canvas.drawRect(mTouch.x, 0, mTouch.x + 8 * Settings.density, Settings.deviceHeigh, mShadowPaint);
		}
	}

	public void abortAnimation() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
	}
}
