/*
 * Lays out one table row. Each cell gets its edges from the shared column widths and reports how
 * many text lines it takes, and the row merges these counts into one. drawContent also draws the
 * row's borders when some of its lines remain to be shown; pageJisu only counts.
 */
package com.obdera.chinaacc.ebook.pad.read.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;

import com.obdera.chinaacc.ebook.pad.read.entity.Settings;

import java.util.List;

public class TableRaw
{
	public String id;
	public List<TableRawItem> itmes;
	
	public int drawContent(Context context,
			Canvas canvas, List<Integer> widths, Point startPoint, int lineNum,
			boolean isNote, int wichPage, int shangOrxia)
	{
		int x = startPoint.x;
		
		int startPointY = startPoint.y;
		
		int result = 0;
		
		Point temp = new Point(x, startPointY);
		
		// A row starting too low for the top margin gets 0, meaning no room at all.
		if ((startPoint.y + Settings.getMaginTop()) > Settings.deviceHeigh) //考虑下面的空间
		{
			return 0;
		}
		else
		{
			for (int i = 0; i < itmes.size(); i++)
			{
				// x is the cell's right edge and temp.x its left edge.
				x = x + widths.get(i);
				temp.x = x - widths.get(i);
				temp.y = startPointY;
				int count = itmes.get(i).drawContent(context, canvas, x, temp,
						lineNum, isNote, wichPage,shangOrxia);
				
				// Negative counts stick, the most negative winning; while the result is not
				// negative, a larger positive count replaces it, so a fitting row normally takes
				// its tallest cell's count.
				if (count <= 0)// 碰到了不适合绘制的标志了
				{
					if (result >= count)
					{
						result = count;
					}
				}
				else
				{
					if (result >= 0 && result <= count)
					{
						result = count;
					}
					
				}
			}
			
			if (result == 0)
			{
				return 0;
			}
			else if (Math.abs(result) > lineNum)
			{
				int myx = Settings.getMaginLeft();
				
				int bb = startPointY-Settings.getTextSize() - Settings.getLineSpace()/2;
				if (bb < Settings.getMaginTop()) {
					bb = Settings.getMaginTop();		//不能无限在顶部绘制吧
				}
				
				for (int i = 0; i < widths.size(); i++)
				{
					myx += widths.get(i);
					canvas.drawLine(myx, 
							bb,
							myx, 
							(Math.abs(result) - 1 - (lineNum>0?lineNum:0)) * (Settings.getTextSize() + Settings.getLineSpace()) + startPointY + Settings.getLineSpace() / 2 ,
							Settings.getPaint(context));
				}
				
				canvas.drawLine(Settings.getMaginLeft(), 
						bb, 
						Settings.getMaginLeft(), 
						(Math.abs(result) - 1 - (lineNum<=0?0:lineNum)) * (Settings.getTextSize() + Settings.getLineSpace()) + startPointY + Settings.getLineSpace() / 2 ,
						Settings.getPaint(context));
				
				canvas.drawLine(Settings.getMaginLeft(), 
						bb, 
						myx, 
						bb,
						Settings.getPaint(context));
				
			}
			
			return result;
		}
		
	}

	public int pageJisu(Context context, List<Integer> widths,
			Point startPoint, int startPosition) {
		int x = startPoint.x;
		
		int startPointY = startPoint.y;
		
		int result = 0;
		
		Point temp = new Point(x, startPointY);
		
		if ((startPoint.y + Settings.getMaginTop()) > Settings.deviceHeigh) //考虑下面的空间
		{
			return 0;
		}
		else
		{
			for (int i = 0; i < itmes.size(); i++)
			{
				x = x + widths.get(i);
				temp.x = x - widths.get(i);
				temp.y = startPointY;
				int count = itmes.get(i).pageJisu(context, x, temp,
						startPosition);
				
				if (count <= 0)// 碰到了不适合绘制的标志了
				{
					if (result >= count)
					{
						result = count;
					}
				}
				else
				{
					if (result >= 0 && result <= count)
					{
						result = count;
					}
					
				}
			}
			return result==0?0:result;
		}
	}
}
