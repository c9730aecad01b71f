/*
 * Places and draws an inline image on a reader page. pageJisu runs during pagination: it positions
 * the image and stores its target rectangle. drawContent later paints the bitmap, reusing that
 * stored rectangle when one exists. Both build the image path from ReadActivity's static book
 * state, load the file at half resolution or fall back to a bundled failure drawable, and shrink
 * the result to fit half the device width and the height between the margins. Both then move the
 * shared start point past the image, or replace it with a marker value and y 0 when the image
 * would cross the bottom edge.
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
import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImgLabel extends BasicLabel {
	/**
	 * Image source; the path is built from its third character on, and values of three characters
	 * or fewer are ignored.
	 */
	public String labelSrc;
	public String HtmlSrc;
	
	/**
	 * Set true once the file has been found on disk; nothing here resets it.
	 */
	public boolean fileExists = false;
	/**
	 * Destination rectangle set by pageJisu or by the first drawContent call; once set,
	 * drawContent draws into it whatever the current start point is.
	 */
	public Rect rect;
	
	@Override
	public Point drawContent(Context context, Canvas canvas, Point startpoint,
			int lineNum, boolean flag, int wichPage,int shangOrxia) {

		if (labelSrc != null && labelSrc.length() > 3) {
			// Root is the purchased or free directory depending on isBuy, followed by a slash, the
			// current book id, and labelSrc without its first two characters.
			String photoPath = (ReadActivity.isBuy?ReadActivity.path:ReadActivity.freePath)
					+ "/" + ReadActivity.cruBookId
					+ labelSrc.substring(2);
			Bitmap bitmapImg = null;
			File file = new File(photoPath);
			if (file != null && file.exists()) {
				
				// Images start on their own line. With top margin 50, left margin 40, line space
				// 10 and text size 30: y 20 becomes 50; x 40 with y 300 keeps 300; x 200 with y
				// 300 moves to 340. x is then reset to 40.
				startpoint.y = startpoint.y < Settings.getMaginTop() ? Settings.getMaginTop() : startpoint.x == Settings.getMaginLeft()?startpoint.y:startpoint.y + Settings.getLineSpace() + Settings.getTextSize();
				startpoint.x = Settings.getMaginLeft();
				// The decoded bitmap is half the file's size in each dimension, so the fit checks
				// below work on those halved sizes.
				bitmapImg = decodeFileDIY(photoPath);
				fileExists = true;
			}else{
				startpoint.y = startpoint.y < Settings.getMaginTop() ? Settings.getMaginTop() : startpoint.x == Settings.getMaginLeft()?startpoint.y:startpoint.y + Settings.getLineSpace() + Settings.getTextSize();
				startpoint.x = Settings.getMaginLeft();
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				// A missing file still takes up space: the bundled failure image is laid out in
				// its place.
				bitmapImg = decodeStreamDIY(context, R.drawable.img_load_fail);
			}
			if (bitmapImg != null) {
				int widths = bitmapImg.getWidth();
				int heights = bitmapImg.getHeight();
				float scale = 1.0f*widths/heights;
				// With device width 1600, left margin 40, device height 1200 and top margin 50,
				// the box is 720 by 1100 (ratio about 0.65). A 1000 by 500 image has ratio 2.0, so
				// it is fitted by width to 720 by 360.
				float deviceScale = 1.0f*(Settings.deviceWidth/2-Settings.getMaginLeft()*2)/(Settings.deviceHeigh-Settings.getMaginTop()*2);
				//如果原始图片大则缩小
				if (widths>Settings.deviceWidth/2-Settings.getMaginLeft()*2||heights>Settings.deviceHeigh-Settings.getMaginTop()*2) {
					//scale比较大，则我们采取按照宽度缩放
					if (scale>deviceScale) {
						widths = Settings.deviceWidth/2-Settings.getMaginLeft()*2;
						heights = (int)(widths/scale);
					}else{
						heights = Settings.deviceHeigh-Settings.getMaginTop()*2;
						widths = (int)(heights*scale);
					}
				}
				//y+height超过屏幕下边界，则不适合绘制
				if (startpoint.y+heights+Settings.getMaginTop()>Settings.deviceHeigh) {
					// Nothing is drawn here; the caller receives this marker x with y 0 instead of
					// a position.
					startpoint.x = -1987;
					startpoint.y=0;
				}else{
					// Drawing into the rectangle from pagination keeps the painted image where the
					// page layout placed it.
					if (rect!=null) {
						canvas.drawBitmap(bitmapImg, new Rect(0,0,bitmapImg.getWidth(),bitmapImg.getHeight()), rect, Settings
								.getPaint(context));
					}else{
						rect = new Rect(startpoint.x,startpoint.y,startpoint.x+widths,startpoint.y+heights);
						canvas.drawBitmap(bitmapImg, new Rect(0,0,bitmapImg.getWidth(),bitmapImg.getHeight()), rect, Settings
								.getPaint(context));
					}
					// The next label continues at the image's bottom-right corner.
					startpoint.x = rect.right;
					startpoint.y = rect.bottom;
					
				}
				//每次使用过后都释放掉他的空间
				bitmapImg.recycle();
			}
		}
		return startpoint;
	}

	@Override
	public Point pageJisu(Context context, Point startpoint, int startPosition) {
		if (labelSrc != null && labelSrc.length() > 3) {
			String photoPath = (ReadActivity.isBuy?ReadActivity.path:ReadActivity.freePath)
					+ "/" + ReadActivity.cruBookId
					+ labelSrc.substring(2);
			Bitmap bitmapImg = null;
			File file = new File(photoPath);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (file != null && file.exists()) {
				
				startpoint.y = startpoint.y < Settings.getMaginTop() ? Settings.getMaginTop() : startpoint.x == Settings.getMaginLeft()?startpoint.y:startpoint.y + Settings.getLineSpace() + Settings.getTextSize();
				startpoint.x = Settings.getMaginLeft();
				bitmapImg = decodeFileDIY(photoPath);
				fileExists = true;
			}else{
				startpoint.y = startpoint.y < Settings.getMaginTop() ? Settings.getMaginTop() : startpoint.x == Settings.getMaginLeft()?startpoint.y:startpoint.y + Settings.getLineSpace() + Settings.getTextSize();
				startpoint.x = Settings.getMaginLeft();
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				bitmapImg = decodeStreamDIY(context, R.drawable.img_load_fail);
			}
			if (bitmapImg != null) {
				int widths = bitmapImg.getWidth();
				int heights = bitmapImg.getHeight();
				float scale = 1.0f*widths/heights;
				float deviceScale = 1.0f*(Settings.deviceWidth/2-Settings.getMaginLeft()*2)/(Settings.deviceHeigh-Settings.getMaginTop()*2);
				//如果原始图片大则缩小
				if (widths>Settings.deviceWidth/2-Settings.getMaginLeft()*2||heights>Settings.deviceHeigh-Settings.getMaginTop()*2) {
					//scale比较大，则我们采取按照宽度缩放
					if (scale>deviceScale) {
						widths = Settings.deviceWidth/2-Settings.getMaginLeft()*2;
						heights = (int)(widths/scale);
					}else{
						heights = Settings.deviceHeigh-Settings.getMaginTop()*2;
						widths = (int)(heights*scale);
					}
				}
				//y+height超过屏幕下边界，则不适合绘制
				if (startpoint.y+heights+Settings.getMaginTop()>Settings.deviceHeigh) {
					// The marker here differs from the one drawContent uses, so callers can tell
					// the two passes apart.
					startpoint.x = -1988;
					startpoint.y=0;
				}else{
					// The rectangle is replaced on every pagination pass, so a later draw follows
					// the newest layout.
					rect = new Rect(startpoint.x,startpoint.y,startpoint.x+widths,startpoint.y+heights);
					startpoint.x = rect.right;
					startpoint.y = startpoint.y+heights;
					
				}
				//每次使用过后都释放掉他的空间
				bitmapImg.recycle();
			}
		}
		return startpoint;
	}
	
	private Bitmap decodeFileDIY(String pathName){
		Bitmap bitmap = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		File file = new File(pathName);
		InputStream stream = null;
		try {
			stream = new FileInputStream(file);
			opt.inSampleSize = 2;
			bitmap = BitmapFactory.decodeStream(stream, null, opt);
			
		} catch (FileNotFoundException e) {
			// When the file is missing, null is returned and the caller draws nothing, although it
			// has already moved the start point to a new line.
			e.printStackTrace();
		}finally{
			if (stream!=null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	private Bitmap decodeStreamDIY(Context context,int id){
		Bitmap bitmap = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The failure drawable is decoded as alpha-only, which keeps its transparency but drops
		// its colours.
		opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream stream = null;
		stream = context.getResources().openRawResource(id);
		bitmap = BitmapFactory.decodeStream(stream, null, opt);
		return bitmap;
	}

	@Override
	public Point drawContentInTable(Context context, Canvas canvas,
			Point startpoint, int lineNum, boolean flag, int wichPage,
			int width, int maxLine, int lineNum1, int shangOrxia) {
		// Images inside tables take up no space: the start point is returned unchanged.
		return startpoint;
	}

	@Override
	public Point pageJisuInTable(Context context, Point startpoint,
			int startPosition, int width, int maxLine, int lineNum1) {
		return startpoint;
	}

}
