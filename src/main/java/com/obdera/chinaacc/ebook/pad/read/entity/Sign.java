package com.obdera.chinaacc.ebook.pad.read.entity;

/**
 * 记录数据的一般字段
 * 包括记笔记、画线、颜色、提问这些标记信息字段
 */
public class Sign {
	public String id;

	public String oid;

	public String chapterId;

	public String content;
	
	public String jsonText;//笔记要显示的内容
	
	public boolean forShowChapter = false; //该记录 ，是否用于 章节提问 的 显示
	//是否是 章节笔记问答的 sign？？？ 当一章的同一个位置 既 有笔记 又 有提问时，章节笔记的 sign显示 提问 的 塞子，并显示jsonText
	//否则 和 原先的 一样， 显示笔记、提问

	public String html_index;

	public String date;

	public int type;

	public int offset;

	public String chapterName;

	public String startStr = "";
	
	public String midStr = "";

	public String endStr = "";
	
	public String noteContent;// 笔记内容

	public void splitContent() {
		if (content != null) {
			String[] ss = content.split("<gg>");
			int i = 0;
			for (String s : ss) {
				if (i == 0) {
					startStr = s;
				} else if (i == 1) {
					midStr = s;
				} else if (i == 2) {
					endStr = s;
				} 
				i++;
			}
		}
	}
}
