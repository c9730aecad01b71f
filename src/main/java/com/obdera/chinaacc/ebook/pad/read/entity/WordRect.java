/*
 * Records one character drawn on the view: its parent label id, screen rect and offset, plus ids
 * of any line, highlight, wave or question marking on it.
 */
package com.obdera.chinaacc.ebook.pad.read.entity;

import android.graphics.Rect;

/**
 * 记录单个文字的信息
 * 
 * 
 */
public class WordRect {
	public String labelId;// 该字所在父节点的id

	public String lineId;// 画线id

	public String ImportantId;// 画兴趣点id

	public String waveId;//画波浪线id
	
	public String AskId;// 提问的id
	
	public int wordOffSet;

	public Rect rect;// 该字在view上的范围

	public Rect askRect;
	
	public Rect lineRect;
	
	public boolean isLineEnd;
	
	public boolean isAskEnd;
	
	/**
	 * Only rect, labelId and offset are set; the marking ids stay null and the flags false until
	 * assigned.
	 */
	public WordRect(String _labelId, Rect _rect,int _wordOffSet) {
		this.rect = _rect;
		this.labelId = _labelId;
		this.wordOffSet= _wordOffSet;
	}

	public boolean used;// 是否画线或重点已经使用过

	/**
	 * Maps type 4 to lineId, 3 to ImportantId, 2 to waveId and 11 to AskId; any other type returns
	 * null.
	 */
	public String actionIdByType(int type) {
		String id = null;
		switch (type) {
		case 4:
			id = lineId;
			break;
		case 3:
			id = ImportantId;
			break;
		case 2:
			id = waveId;
			break;
		case 11:
			id = AskId;
			break;
		
		}
		return id;
	}
}
