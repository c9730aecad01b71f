/*
 * Base type for labels laid out on a reading page, carrying a type code, an id, a name and two
 * flags saying whether the previous or next page lies inside the label. Each layout method takes a
 * start Point and returns a Point that subclasses use either as the next start position or as an
 * overflow marker.
 */
package com.obdera.chinaacc.ebook.pad.read.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;

public abstract class BasicLabel {
	/**
	 * 图片
	 */
	public static final int TYPE_IMG = 1;
	/**
	 * 表格
	 */
	public static final int TYPE_TABLE = 2;
	/**
	 * 文本内容
	 */
	public static final int TYPE_TEXT = 0;
	/**
	 * 视频
	 */
	public static final int TYPE_VIDEO = 4;
	/**
	 * 试卷
	 */
	public static final int TYPE_PAPER =3;
	/**
	 * 标签ID
	 */
	public String labelId;
	/**
	 * 标签类型
	 */
	public int type;
	/**
	 * 标签名称
	 */
	public String labelName;
	/**
	 * 用来标记 上一页是否处于标签内部
	 */
	public boolean startTurn;
	/**
	 * 用来标记 下一页是否处于标签内部
	 */
	public boolean endTurn;
	
	public abstract Point drawContent(Context context,Canvas canvas,Point startpoint,int lineNum,boolean flag,int wichPage,int shangOrxia);
	//在表格里面的绘制
	public abstract Point drawContentInTable(Context context,Canvas canvas,Point startpoint,int lineNum,boolean flag,int wichPage,int width,int maxLine,int lineNum1,int shangOrxia);
	
	
	/**
	 * Subclasses run the same placement as drawContent here without a canvas.
	 */
	public abstract Point pageJisu(Context context,Point startpoint,int startPosition);
	
	public abstract Point pageJisuInTable(Context context,Point startpoint,int startPosition,int width,int maxLine,int lineNum1);
}
