/*
 * Renders a two-page book spread into a pair of half-screen RGB_565 bitmaps and keeps three shared
 * instances for the previous, current and next spread. getInstance hands out the instance for slot
 * 1, 2 or 3. setIndex takes the current spread's section and page index, shifts it back or forward
 * one spread for slots 1 and 3, then either adopts given bitmaps or draws new ones through
 * makeBitmap. makeBitmap loads the section's pages and labels from the BookCatalog singleton,
 * paints the background and has the labels draw their text. The left page is pageIndex and the
 * right page is pageIndex + 1. stateOfBitmap reports the outcome.
 */
package com.obdera.chinaacc.ebook.pad.read.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.obdera.chinaacc.ebook.pad.app.config.Preference;
import com.obdera.chinaacc.ebook.pad.read.label.BasicLabel;
import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;

import java.io.File;
import java.util.List;

public class PageBitmap {
	/**
	 * These slots are filled lazily by getInstance and cleared by recyleAll.
	 */
	private static PageBitmap prePageBitmap=null,cruPageBitmap=null,nexPageBitmap=null;
	
	public Bitmap leftBitmap,rightBitmap;
	/**
	 * Both are -1 until setIndex assigns a spread, and they return to -1 when no neighbouring
	 * spread exists.
	 */
	public int htmlIndex=-1,pageIndex=-1;
	/**
	 * Slot number 1, 2 or 3, fixed at construction. It picks the offset rule in setIndex and the
	 * PageWordRect instance used while drawing.
	 */
	private int witchPage;
	
	public static final int STATE_OF_BITMAP_INIT = 0;
	public static final int STATE_OF_BITMAP_READY = STATE_OF_BITMAP_INIT + 1;
	public static final int STATE_OF_BITMAP_NOFILE = STATE_OF_BITMAP_INIT + 2;
	public static final int STATE_OF_BITMAP_NOPAGE = STATE_OF_BITMAP_INIT + 3;
	public static final int STATE_OF_BITMAP_FAIL = STATE_OF_BITMAP_INIT + 4;
	
	/**
	 * INIT while computing, READY once both bitmaps hold pages, NOFILE when the section's htm file
	 * is absent, NOPAGE at the book's start or end, FAIL on negative input.
	 */
	public int stateOfBitmap = STATE_OF_BITMAP_INIT;
	
	private PageBitmap(int witchPage){
		this.witchPage = witchPage;
	}
	
	/**
	 * Recycles only bitmaps not already recycled and nulls both fields. Indices and state are left
	 * as they are, so setIndex must run again before the instance is shown.
	 */
	public void recyle(){
		if(leftBitmap!=null&&!leftBitmap.isRecycled())
			leftBitmap.recycle();
		leftBitmap = null;
		if(rightBitmap!=null&&!rightBitmap.isRecycled())
			rightBitmap.recycle();
		rightBitmap = null;
		System.gc();
	}
	
	/**
	 * Besides freeing the bitmaps, this drops all three slot references, so the next getInstance
	 * for each slot builds a new instance.
	 */
	public static void recyleAll(){
		if(prePageBitmap!=null){
			if(prePageBitmap.leftBitmap!=null&&!prePageBitmap.leftBitmap.isRecycled())
				prePageBitmap.leftBitmap.recycle();
			prePageBitmap.leftBitmap = null;
			if(prePageBitmap.rightBitmap!=null&&!prePageBitmap.rightBitmap.isRecycled())
				prePageBitmap.rightBitmap.recycle();
			prePageBitmap.rightBitmap = null;
			prePageBitmap = null;
		}
		if(cruPageBitmap!=null){
			if(cruPageBitmap.leftBitmap!=null&&!cruPageBitmap.leftBitmap.isRecycled())
				cruPageBitmap.leftBitmap.recycle();
			cruPageBitmap.leftBitmap = null;
			if(cruPageBitmap.rightBitmap!=null&&!cruPageBitmap.rightBitmap.isRecycled())
				cruPageBitmap.rightBitmap.recycle();
			cruPageBitmap.rightBitmap = null;
			cruPageBitmap = null;
		}
		if(nexPageBitmap!=null){
			if(nexPageBitmap.leftBitmap!=null&&!nexPageBitmap.leftBitmap.isRecycled())
				nexPageBitmap.leftBitmap.recycle();
			nexPageBitmap.leftBitmap = null;
			if(nexPageBitmap.rightBitmap!=null&&!nexPageBitmap.rightBitmap.isRecycled())
				nexPageBitmap.rightBitmap.recycle();
			nexPageBitmap.rightBitmap = null;
			nexPageBitmap = null;
		}
		System.gc();
	}
	
	/**
	 * htmlIndex and pageIndex describe the current spread. b and b1 are adopted only when both are
	 * non-null; otherwise drawing happens here on the calling thread.
	 */
	public void setIndex(Context context, int htmlIndex, int pageIndex, Bitmap b, Bitmap b1){
		stateOfBitmap = STATE_OF_BITMAP_INIT;
		if(htmlIndex<0||pageIndex<0){
			this.htmlIndex = htmlIndex;
			this.pageIndex = pageIndex;
			stateOfBitmap = STATE_OF_BITMAP_FAIL;
			this.leftBitmap = null;
			this.rightBitmap = null;
			return;
		}
		switch (witchPage) {
		// Slot 1 steps back one spread. pageIndex 5 gives page 3 of the same section. pageIndex 0
		// or 1 in section 2 moves to section 1, and if that section has 7 pages, (7-1)/2*2 = 6 is
		// the first page of its last spread.
		case 1:
			if(pageIndex>1){
				this.htmlIndex = htmlIndex;
				this.pageIndex = pageIndex - 2;
			}else if(pageIndex<=1&&htmlIndex>0){
				this.htmlIndex = htmlIndex - 1;
				this.pageIndex = (BookCatalog.getInstance().getAllSection().get(this.htmlIndex).getPageReads(context).size() - 1) / 2 * 2;
				// Keeps the start page from going below 0.
				this.pageIndex = this.pageIndex<0?0:this.pageIndex;
			}else{
				// The book's first spread has no predecessor, so this slot holds no bitmaps.
				this.htmlIndex = -1;
				this.pageIndex = -1;
				stateOfBitmap = STATE_OF_BITMAP_NOPAGE;
				this.leftBitmap = null;
				this.rightBitmap = null;
				return;
			}
			break;
		case 2:
			this.htmlIndex = htmlIndex;
			this.pageIndex = pageIndex;
			break;
		// Slot 3 steps forward one spread. With 10 pages, pageIndex 6 gives 8. From pageIndex 8,
		// the last spread, it moves to page 0 of the next section, unless this is the last
		// section, which gives NOPAGE.
		case 3:
			if(pageIndex<(BookCatalog.getInstance().getAllSection().get(htmlIndex).getPageReads(context).size()-2)){
				this.htmlIndex = htmlIndex;
				this.pageIndex = pageIndex + 2;
			}else if(pageIndex>=(BookCatalog.getInstance().getAllSection().get(htmlIndex).getPageReads(context).size()-2)&&htmlIndex<(BookCatalog.getInstance().getAllSection().size()-1)){
				this.htmlIndex = htmlIndex + 1;
				this.pageIndex = 0;
			}else{
				this.htmlIndex = -1;
				this.pageIndex = -1;
				stateOfBitmap = STATE_OF_BITMAP_NOPAGE;
				this.leftBitmap = null;
				this.rightBitmap = null;
				return;
			}
			break;
		// An unknown slot number keeps the old indices and bitmaps, with state left at INIT.
		default:
			return;
		}
		if(b!=null&&b1!=null){
			this.leftBitmap = b;
			this.rightBitmap = b1;
			stateOfBitmap = STATE_OF_BITMAP_READY;
		}else
			makeBitmap(context);
	}

	
	/**
	 * Returns null for any number other than 1, 2 or 3.
	 */
	public static PageBitmap getInstance(int witchPage){
		PageBitmap result = null;
		switch (witchPage) {
		case 1:
			if(prePageBitmap==null)
				prePageBitmap = new PageBitmap(witchPage);
			result = prePageBitmap;
			break;
		case 2:
			if(cruPageBitmap==null)
				cruPageBitmap = new PageBitmap(witchPage);
			result = cruPageBitmap;
			break;
		case 3:
			if(nexPageBitmap==null)
				nexPageBitmap = new PageBitmap(witchPage);
			result = nexPageBitmap;
			break;
		default:
			break;
		}
		return result;
	}
	
	/**
	 * An exception while loading pages or labels is swallowed; the nulls it leaves send control
	 * into the fallback branch.
	 */
	private void makeBitmap(Context context){
		List<PageRead> pages = null;
		List<BasicLabel> tempLabels = null;
		try {
			pages = BookCatalog.getInstance().getAllSection().get(htmlIndex).getPageReads(context);
			tempLabels = BookCatalog.getInstance().getAllSection().get(htmlIndex).getCruLabels(context);
		} catch (Exception e) {
		}
		if(pages==null||pages.size()==0||tempLabels==null||tempLabels.size()==0||pageIndex<0||pageIndex>pages.size()){
			// link becomes the last segment of the section link, so "a/b/c.htm" gives "c.htm". It
			// is looked for under the bought or free folder of the current book. State turns to
			// NOFILE only if that file is absent, otherwise it stays INIT. Either way, both
			// bitmaps still get a plain background.
			String link = "";
			if(BookCatalog.getInstance().getAllSection().size()>htmlIndex&&BookCatalog.getInstance().getAllSection().get(htmlIndex)!=null&&BookCatalog.getInstance().getAllSection().get(htmlIndex).link!=null){
				String path = BookCatalog.getInstance().getAllSection().get(htmlIndex).link;
				String[] temp =path.split("/");
				if(temp!=null&&temp.length>0)
					link = temp[temp.length-1];
			}
			File f = new File((ReadActivity.isBuy?ReadActivity.path:ReadActivity.freePath)+"/"+ReadActivity.cruBookId+"/htm/"+link);
			if(f==null||!f.exists())
				stateOfBitmap = STATE_OF_BITMAP_NOFILE;
			leftBitmap = Bitmap.createBitmap(Settings.deviceWidth/2, Settings.deviceHeigh, Bitmap.Config.RGB_565);
			rightBitmap = Bitmap.createBitmap(Settings.deviceWidth/2, Settings.deviceHeigh, Bitmap.Config.RGB_565);
			// In day mode with theme 0, one background image is split across the two halves so the
			// spread shows a single picture. Other modes repeat the whole image on each half.
			if(!Preference.getInstance().readReadNightModel()&&Preference.getInstance().readRreadTheme()==0){
				drawBackgroud(new Canvas(leftBitmap),1);
				drawBackgroud(new Canvas(rightBitmap),2);
			}else{
				drawBackgroud(new Canvas(leftBitmap),0);
				drawBackgroud(new Canvas(rightBitmap),0);
			}
			return;
		}
		leftBitmap = Bitmap.createBitmap(Settings.deviceWidth/2, Settings.deviceHeigh, Bitmap.Config.RGB_565);
		rightBitmap = Bitmap.createBitmap(Settings.deviceWidth/2, Settings.deviceHeigh, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(leftBitmap);
		Canvas c1 = new Canvas(rightBitmap);
		if(!Preference.getInstance().readReadNightModel()&&Preference.getInstance().readRreadTheme()==0){
			drawBackgroud(c,1);
			drawBackgroud(c1,2);
		}else{
			drawBackgroud(c,0);
			drawBackgroud(c1,0);
		}
		// drawContent returns at once when pageIndex + 1 does not exist in the section, leaving
		// the right half as background only.
		drawContent(context,c, htmlIndex, pageIndex, witchPage,1);
		// drawRect runs after each page's text, so whatever it paints lies over that text.
		PageWordRect.getInstance(witchPage).drawRect(c,1);
		drawContent(context, c1, htmlIndex, pageIndex + 1,witchPage,2);
		PageWordRect.getInstance(witchPage).drawRect(c1,2);
		stateOfBitmap = STATE_OF_BITMAP_READY;
	}
	
	// leftOrRight: 0 = whole background, 1 = left half, 2 = right half
	private void drawBackgroud(Canvas c,int leftOrRight){
		if(leftOrRight==0)
			c.drawBitmap(ReadActivity.backgroundBitmap, new Rect(0, 0, ReadActivity.backgroundBitmap.getWidth(), ReadActivity.backgroundBitmap.getHeight()), new Rect(0, 0, Settings.deviceWidth/2, Settings.deviceHeigh), new Paint());
		else if(leftOrRight==1)
			c.drawBitmap(ReadActivity.backgroundBitmap, new Rect(0, 0, ReadActivity.backgroundBitmap.getWidth()/2, ReadActivity.backgroundBitmap.getHeight()), new Rect(0, 0, Settings.deviceWidth/2, Settings.deviceHeigh), new Paint());
		else if(leftOrRight==2)
			c.drawBitmap(ReadActivity.backgroundBitmap, new Rect(ReadActivity.backgroundBitmap.getWidth()/2, 0, ReadActivity.backgroundBitmap.getWidth(), ReadActivity.backgroundBitmap.getHeight()), new Rect(0, 0, Settings.deviceWidth/2, Settings.deviceHeigh), new Paint());
	}
	
	/**
	 * The label at the page's BasicLabelsIndex starts from the page's textIndex, and every later
	 * label starts from 0. Point p carries the pen position from one label to the next, beginning
	 * at the left margin and top edge.
	 */
	private void drawContent(Context context,Canvas c, int htmlIndex,int pageIndex, int witchBitmap,int leftOrRight) {
		// Takes the isLeftClear or isRightClear value for the side being drawn and passes it to
		// each label.
		boolean unClear = false;
		if(leftOrRight==1)
			unClear = PageWordRect.getInstance(witchBitmap).isLeftClear();
		else if(leftOrRight==2)
			unClear = PageWordRect.getInstance(witchBitmap).isRightClear();
		if (!BookCatalog.SectionHtmlPageexExist(context,htmlIndex, pageIndex)){
			return;
		}
		List<PageRead> pages = BookCatalog.getInstance().getAllSection()
				.get(htmlIndex).getPageReads(context);
		List<BasicLabel> tempLabels = BookCatalog.getInstance().getAllSection()
				.get(htmlIndex).getCruLabels(context);
		if (pages == null || tempLabels == null || pages.size() == 0
				|| tempLabels.size() == 0) {
			return;
		}
		int index_BasicLabelsIndex = pages.get(pageIndex).BasicLabelsIndex;
		int startIndex = pages.get(pageIndex).textIndex;

		if (pages == null || pages.size() <= pageIndex || tempLabels == null)
			return;
		int labelsStartX = Settings.getMaginLeft();
		int labelsStartY = 0;
		Point p = new Point();
		p.x = labelsStartX;
		p.y = labelsStartY;
		do {
			p = tempLabels.get(index_BasicLabelsIndex).drawContent(context, c, p,
					startIndex, unClear, witchBitmap, leftOrRight);
			if(p.x == -1987) return;//标签返回的停止标记
			index_BasicLabelsIndex++;
			startIndex = 0;
		} while (index_BasicLabelsIndex < tempLabels.size());
	}
	
	/**
	 * Keeps htmlIndex and pageIndex but clears the section's labels, then draws both bitmaps
	 * again. The previous bitmaps are replaced, not recycled.
	 */
	public void refreshBitmap(Context context){
		List<Section> sections =  BookCatalog.getInstance().getAllSection();
		if(sections!=null&&htmlIndex<sections.size())
			sections.get(htmlIndex).clearLabels();
		makeBitmap(context);		
	}
}
