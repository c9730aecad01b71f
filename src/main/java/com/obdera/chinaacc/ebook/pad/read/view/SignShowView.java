/*
 * A view that draws one saved sign (a bookmark-style annotation) as text that wraps one character
 * at a time inside 5-pixel margins. setSign() stores the sign and asks for a redraw, and onDraw()
 * lays it out. Type 4 draws only its content string. Any other type draws startStr, midStr and
 * endStr one after another on shared x/y coordinates, so they flow as one passage. Under the
 * middle part, type 3 adds a filled box behind each character and type 2 tiles the shared
 * ReadActivity.wave bitmap as an underline.
 */
package com.obdera.chinaacc.ebook.pad.read.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.obdera.chinaacc.ebook.pad.read.entity.Settings;
import com.obdera.chinaacc.ebook.pad.read.entity.Sign;
import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;

@SuppressLint("NewApi")
public class SignShowView extends View {

	Sign sign;
	/**
	 * 内边距
	 */
	int maginTop = 5;
	int maginleft = 5;
	Context context;

	/**
	 * setLayerType only exists from API level 11, so each constructor parses the SDK string and
	 * switches to a software layer only when the level is 11 or higher.
	 */
	public SignShowView(Context context) {
		super(context);
		this.context = context;
		if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public SignShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public SignShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * invalidate() schedules onDraw, so the new sign shows on the next frame.
	 */
	public void setSign(Sign sign) {
		this.sign = sign;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The sign is drawn before the View's own drawing.
		drawSign(canvas);
		super.onDraw(canvas);
	}

	private void drawSign(Canvas canvas) {
		if (sign != null) {

			Paint paint = Settings.getSignShowPaint(context);

			// y is a text baseline, so the first line sits one text size below the top margin.
			float x = maginleft;
			float y = maginTop + Settings.getSignShowTextSize();
			if (sign.type == 4) {
				float widths[] = new float[sign.content.length()];
				paint.getTextWidths(sign.content, widths);
				for (int i = 0; i < widths.length; i++) {
					// A character is drawn on the current line only when its right edge stays
					// short of the right margin. Example: width 200, margin 5, x 190 and a
					// 10-pixel glyph give 200 < 195, which is false, so x goes back to 5 and y
					// moves down one line.
					if (widths[i] + x < getWidth() - maginleft) {
						canvas.drawText(sign.content, i, i + 1, x, y, paint);
						x += widths[i];
					} else {
						x = maginleft;
						y += Settings.getSignShowTextSize()
								+ Settings.getSignShowLineSpace();
						// The loop stops once the new line's baseline plus the margin would pass
						// the bottom edge.
						if (y + maginTop > getHeight()) {
							break;
						}
						canvas.drawText(sign.content, i, i + 1, x, y, paint);
						x += widths[i];
					}
				}
			} else {
				// 绘制文字开始的一部分原文
				float widths[] = new float[sign.startStr.length()];
				paint.getTextWidths(sign.startStr, widths);
				for (int i = 0; i < widths.length; i++) {
					if (widths[i] + x < getWidth() - maginleft) {
						canvas.drawText(sign.startStr, i, i + 1, x, y, paint);
						x += widths[i];
					} else {
						x = maginleft;
						y += Settings.getSignShowTextSize()
								+ Settings.getSignShowLineSpace();
						if (y + maginTop > getHeight()) {
							break;
						}
						canvas.drawText(sign.startStr, i, i + 1, x, y, paint);
						x += widths[i];
					}
				}
				// 绘制文字中间的一部分原文
				 widths = new float[sign.midStr.length()];
				paint.getTextWidths(sign.midStr, widths);
				
				Rect src = null;
				// dst holds the whole wave bitmap's bounds. It is passed to drawBitmap as the
				// source region, and src as the canvas target. Its left edge carries over between
				// characters, so the wave pattern runs on without restarting.
				Rect dst = new Rect(0, 0, ReadActivity.wave.getWidth(), ReadActivity.wave.getHeight());
				// 波浪线画在文字下方的位置
				int maginWave = Settings.getSignShowTextSize() / 20 + (int) (4 * Settings.density);
				
				for (int i = 0; i < widths.length; i++) {
					if (widths[i] + x < getWidth() - maginleft) {
						canvas.drawText(sign.midStr, i, i + 1, x, y, paint);
						
						// The box runs from three density pixels below the text top to three below
						// the baseline, covering the character's full advance width.
						if (sign.type == 3) {
							canvas.drawRect((int) x, (int) ( y - Settings.getSignShowTextSize() + 3 * Settings.density), 
									(int) ( x + widths[i]), (int) y + 3 * Settings.density, Settings.getImportantPaint());
						}else if(sign.type == 2) {
							// Restores the full bitmap width for each character, and sets a target
							// strip maginWave below the baseline that is exactly as tall as the
							// bitmap.
							dst.right = ReadActivity.wave.getWidth();
							src = new Rect();
							src.left = (int) ( x);
							src.right =(int) ( x + widths[i]);
							src.top = (int) ( y + maginWave);
							src.bottom = (int) ( y + maginWave +dst.bottom);
							
							// Tiles the bitmap across the character's width. Example: wave 12
							// wide, dst.left 8, glyph 10 at x 100. Only 4 columns are left (not
							// more than 10), so bitmap 8–12 draws to 100–104 and dst.left resets
							// to 0. Next, 12 > 6, so bitmap 0–6 draws to 104–110 and dst.left
							// becomes 6 for the next character.
							while(src.left<src.right){
								if((dst.right-dst.left)>(src.right - src.left)) {
									dst.right = dst.left + src.right - src.left;
									canvas.drawBitmap(ReadActivity.wave, dst, src, null);
									dst.left = dst.left + src.right - src.left;
									break;
								}else {
									
									src.right = src.left + dst.right - dst.left;
									canvas.drawBitmap(ReadActivity.wave, dst, src, null);
									src.right = (int) ( x + widths[i]);
									src.left = src.left + dst.right - dst.left;
									dst.left = 0;
								}
							}
						}
						x += widths[i];
					} else {
						x = maginleft;
						y += Settings.getSignShowTextSize()
								+ Settings.getSignShowLineSpace();
						if (y + maginTop > getHeight()) {
							// When the middle part runs past the bottom, the method returns, so
							// none of endStr is drawn.
							return;
						}
						canvas.drawText(sign.midStr, i, i + 1, x, y, paint);
						if (sign.type == 3) {
							canvas.drawRect((int) x, (int) ( y - Settings.getSignShowTextSize() + 3 * Settings.density), 
									(int) ( x + widths[i]), (int) y + 3 * Settings.density, Settings.getImportantPaint());
						}else if(sign.type == 2) {
							
							dst.right = ReadActivity.wave.getWidth();
							src = new Rect();
							src.left = (int) ( x);
							src.right =(int) ( x + widths[i]);
							src.top = (int) ( y + maginWave);
							src.bottom = (int) ( y + maginWave +dst.bottom);
							
							while(src.left<src.right){
								if((dst.right-dst.left)>(src.right - src.left)) {
									dst.right = dst.left + src.right - src.left;
									canvas.drawBitmap(ReadActivity.wave, dst, src, null);
									dst.left = dst.left + src.right - src.left;
									break;
								}else {
									
									src.right = src.left + dst.right - dst.left;
									canvas.drawBitmap(ReadActivity.wave, dst, src, null);
									src.right = (int) ( x + widths[i]);
									src.left = src.left + dst.right - dst.left;
									dst.left = 0;
								}
							}
						}
						x += widths[i];
					}
				}

				// 绘制文字结尾的一部分原文
				widths = new float[sign.endStr.length()];
				paint.getTextWidths(sign.endStr, widths);
				for (int i = 0; i < widths.length; i++) {
					if (widths[i] + x < getWidth() - maginleft) {
						canvas.drawText(sign.endStr, i, i + 1, x, y, paint);
						x += widths[i];
					} else {
						x = maginleft;
						y += Settings.getSignShowTextSize()
								+ Settings.getSignShowLineSpace();
						if (y + maginTop > getHeight()) {
							break;
						}
						canvas.drawText(sign.endStr, i, i + 1, x, y, paint);
						x += widths[i];
					}
				}
			}
		}
	}
}
