/*
 * Holds the reading view's layout values and lazily built Paint objects as process-wide static
 * state. Text size and line spacing are read from Preference on first use and cached, with -1
 * meaning not loaded. Most pixel values are scaled by density, which callers set along with the
 * device size and centre rect. Text paints take their colour from night mode or a theme index into
 * ThemeAdapter.colors, and use the asset typeface when the text style is 1. After a font or colour
 * change, clearTextSizeAndSpace lets the next getter rebuild the text paints; getExamPaint builds
 * a fresh Paint on every call.
 */
package com.obdera.chinaacc.ebook.pad.read.entity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.obdera.chinaacc.ebook.pad.app.config.Preference;
import com.obdera.chinaacc.ebook.pad.read.adapter.ThemeAdapter;

/**
 * 如果记录阅读界面的各种配置信息
 * 
 */
public class Settings {
	/**
	 * Unscaled size from Preference; -1 means it has not been read yet.
	 */
	private static int textSize = -1;

	/**
	 * Unlike textSize, this caches a value already multiplied by density, so it is not rescaled if
	 * density changes later.
	 */
	private static int lineSpace = -1;

	/**
	 * Margins are stored unscaled and multiplied by density in their getters.
	 */
	private static int maginTop = 30;

	private static int maginLeft = 40;

	public static int deviceWidth = 720;

	public static int deviceHeigh = 1280;

	public static Rect centerRect = new Rect();

	/**
	 * Scale factor for every size here; the default of 1 leaves values unscaled until it is set.
	 */
	public static float density = 1;
	
	static Paint paintSmall;

	static Paint paintH;

	static Paint paint;
	
	static Paint signShowPaint;

	static Paint rectPaint;

	static Paint importantPaint;
	
	static Paint wavePaint;
	
	static Paint linePaint;
	
	static Paint askPaint;
	
	static Typeface typeface;
	
	//每次  字体、背景颜色的设置，都调用 clearTextSizeAndSpace()其中 包含 clearPaint()
	

	private static Typeface getTextType(Context _context) {
		// The font is loaded from assets once per process and then reused by all text paints.
		if (typeface == null) {
			typeface = Typeface.createFromAsset(_context.getAssets(),
					"fonts/FZLanTingHeiS-R-GB.TTF");
		}
		return typeface;
	}

	/**
	 * Only the four text paints are dropped; the rect, important, wave, line and ask paints keep
	 * the text size they were built with.
	 */
	public static void clearTextSizeAndSpace() {
		textSize = -1;
		lineSpace = -1;
		paint = null;
		paintH = null;
		signShowPaint = null;
		paintSmall = null;
	}

	public static int getTextSize() {
		if (textSize == -1) {
			textSize = Preference.getInstance().readReadTextSize();
		}
		// Scaled on each call, e.g. a stored 18 at density 2 returns 36.
		return (int) (textSize * density);
	}

	public static int getLineSpace() {
		if (lineSpace == -1) {
			// Spacing is a percent of the text size read directly from Preference, e.g. 50 percent
			// of 18 at density 2 gives 0.5 * 18 * 2 = 18 px.
			lineSpace = (int) ((Preference.getInstance().readReadLineSpacing() / 100.0)
					* Preference.getInstance().readReadTextSize() * density);
		}
		return lineSpace;
	}
	
	public static int getMaginTop() {
		return (int) (maginTop * density);
	}
	
	public static int getMaginLeft() {
		return (int) (maginLeft * density);
	}
	
	public static Paint getPaintSmall(Context _context) {
		if (paintSmall == null){
			paintSmall = new Paint();
			paintSmall.setDither(true);
			paintSmall.setStrokeWidth(1);
			// Integer division halves the scaled size, e.g. 36 becomes 18.
			paintSmall.setTextSize(getTextSize()/2);
			paintSmall.setFakeBoldText(false);
			String color = "#000000";
			// Night mode overrides the theme; otherwise the theme index must be within
			// ThemeAdapter.colors.
			if (Preference.getInstance().readReadNightModel()) {
				color = "#969696";
			} else {
				color = ThemeAdapter.colors[Preference.getInstance()
						.readRreadTheme()];
			}
			paintSmall.setColor(Color.parseColor(color));
			paintSmall.setAlpha(255);
			paintSmall.setAntiAlias(true);
		}
		return paintSmall;
	}

	public static Paint getHPaint(Context _context) {
		if (paintH == null) {
			paintH = new Paint();
			if (Preference.getInstance().readReadTextStyle() == 1) {
				paintH.setTypeface(getTextType(_context));
			}
			paintH.setDither(true);
			paintH.setStrokeWidth(1);
			// Headings are 2 px larger than body text, added after density scaling.
			paintH.setTextSize(getTextSize() + 2);
			paintH.setFakeBoldText(true);
			String color = "#000000";
			if (Preference.getInstance().readReadNightModel()) {
				color = "#969696";
			} else {
				color = ThemeAdapter.colors[Preference.getInstance()
						.readRreadTheme()];
			}
			paintH.setColor(Color.parseColor(color));
			paintH.setAlpha(255);
			paintH.setAntiAlias(true);
		}
		return paintH;
	}

	public static Paint getPaint(Context _context) {
		if (paint == null) {
			paint = new Paint();
			if (Preference.getInstance().readReadTextStyle() == 1) {
				paint.setTypeface(getTextType(_context));
			}
			paint.setDither(true);
			paint.setStrokeWidth(1);
			paint.setTextSize(getTextSize());
			String color = "#000000";
			if (Preference.getInstance().readReadNightModel()) {
				color = "#969696";
			} else {
				color = ThemeAdapter.colors[Preference.getInstance()
						.readRreadTheme()];
			}
			paint.setColor(Color.parseColor(color));
			paint.setAlpha(255);
			paint.setAntiAlias(true);
		}
		return paint;
	}

	public static Paint getSignShowPaint(Context _context) {
		if (signShowPaint == null) {
			signShowPaint = new Paint();
			if (Preference.getInstance().readReadTextStyle() == 1) {
				signShowPaint.setTypeface(getTextType(_context));
			}
			signShowPaint.setDither(true);
			signShowPaint.setStrokeWidth(1);
			// The size is fixed at 15 scaled units and ignores the user's text size setting.
			signShowPaint.setTextSize(getSignShowTextSize());
			signShowPaint.setColor(Color.parseColor("#666666"));
			signShowPaint.setAlpha(255);
			signShowPaint.setAntiAlias(true);
		}
		return signShowPaint;
	}
	
	public static int getSignShowTextSize () {
		return (int) (15 * density);
	}
	
	public static int getSignShowLineSpace () {
		return  getSignShowTextSize()/2;
	}
	
	public static void clearPaint() {
		paint = null;
		paintH = null;
		signShowPaint = null;
		paintSmall = null;
	}
	
	// 矩形画刷
	public static Paint getRectPaint() {
		if (rectPaint == null) {
			rectPaint = new Paint();
			rectPaint.setDither(true);
			rectPaint.setStrokeWidth(1);
			rectPaint.setTextSize(getTextSize());
			// The int carries no alpha byte, so setAlpha(128) afterwards is what makes the colour
			// show at half opacity.
			rectPaint.setColor(0xa4c46e);
			rectPaint.setAlpha(128);
			rectPaint.setAntiAlias(true);
		}
		return rectPaint;
	}

	// 重点画刷
	public static Paint getImportantPaint() {
		if (importantPaint == null) {
			importantPaint = new Paint();
			importantPaint.setDither(true);
			importantPaint.setStrokeWidth(1);
			importantPaint.setTextSize(getTextSize());
			// As with the rect paint, the alpha is supplied by the following setAlpha call.
			importantPaint.setColor(0x0f7af3);
			importantPaint.setAlpha(128);
			importantPaint.setAntiAlias(true);
		}
		return importantPaint;
	}
	
	//波浪线的画刷
	public static Paint getwavePaint(){
		if(wavePaint==null){
			wavePaint=new Paint();
			// Dashes of 8 px on and 8 px off, not scaled by density.
			PathEffect effect = new DashPathEffect(new float[] { 8, 8, 8, 8 }, 0);
			wavePaint.setAntiAlias(true);
			wavePaint.setPathEffect(effect);
			wavePaint.setDither(true);
			wavePaint.setStrokeWidth(1.5f * density);
			wavePaint.setTextSize(getTextSize());
			wavePaint.setColor(Color.RED);
			wavePaint.setAlpha(255);
		}
		return wavePaint;
	}
	
	//下划线的画刷
	public static Paint getLinePaint(){
		if(linePaint==null){
			linePaint=new Paint();
			linePaint.setAntiAlias(true);
			linePaint.setDither(true);
			linePaint.setStrokeWidth(1.5f * density);
			linePaint.setTextSize(getTextSize());
			// The alpha byte is zero here, so the setAlpha(255) that follows makes the colour
			// opaque.
			linePaint.setColor(0x69CBD1);
			linePaint.setAlpha(255);
		}
		return linePaint;
	}
	
	//考试的画刷
	public static Paint getExamPaint(Context _context) {
		// Not cached, so each call reflects the current text style, size and night mode.
		Paint tempPaint = new Paint();
		 tempPaint = new Paint();
		if (Preference.getInstance().readReadTextStyle() == 1) {
			tempPaint.setTypeface(getTextType(_context));
		}
		tempPaint.setDither(true);
		tempPaint.setStrokeWidth(1);
		// 80 percent of the scaled size, truncated, e.g. 36 gives 28.
		tempPaint.setTextSize((int) (getTextSize() * 0.8));
		String color = "#FF8C00";
		if (Preference.getInstance().readReadNightModel()) {
			color = "#969696";
		}
		tempPaint.setColor(Color.parseColor(color));
		tempPaint.setAlpha(255);
		tempPaint.setAntiAlias(true);
		return tempPaint;
	}
	
	//提问的画刷
	public static Paint getAskPaint() {
		if(askPaint==null){
			askPaint=new Paint();
			askPaint.setAntiAlias(true);
			askPaint.setDither(true);
			askPaint.setStrokeWidth(1.5f * density);
			askPaint.setTextSize(getTextSize());
			// The setAlpha(255) that follows makes this alpha-less colour opaque.
			askPaint.setColor(0xD14F4F);
			askPaint.setAlpha(255);
		}
		return askPaint;
	}

}
