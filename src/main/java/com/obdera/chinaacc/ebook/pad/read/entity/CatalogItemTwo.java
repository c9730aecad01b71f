/*
 * Describes one node of an online book's table of contents as a tree: each node holds its title,
 * link, level and child list, plus flags for expand state, free preview and exam content. Children
 * sit in ExpandItem, which stays null until setExpandItem is called, so code walking the tree must
 * check for null. The chapter and section fields start as empty strings rather than null.
 */
package com.obdera.chinaacc.ebook.pad.read.entity;

import java.util.List;

/**
 * 在线书目录- 自定义实体类 不会和xml混用
 * 
 */
public class CatalogItemTwo {
	/**
	 * Level values for type; type itself starts at 0, which matches none of them until setType is
	 * called.
	 */
	public static final int TYPE_OF_ONE = 1;
	public static final int TYPE_OF_THREE = 3;
	public static final int TYPE_OF_TWO = 2;

	private String name;  // 目录名（节点名）
	private List<CatalogItemTwo> ExpandItem; // 树型扩展列表
	private String link;
    /**
     * expandable says whether the node may open and isExpand whether it is open; the two are set
     * independently.
     */
    private boolean expandable = false;  // 是否可以展开
    private boolean isExpand = false; // 是否已展开
	private int type; //目录等级
	private boolean showFree = false; //是否显示为试读
	private boolean examAble = false;//是否是试题节点
	private boolean hasExam = false;//该节下是否有试题
	private String chapterID = "";//章节ID
	private String sectionId = "";//小节ID
	private String chapterName = "";//章节名称

    public String getChapterID() {
		return chapterID;
	}
	public void setChapterID(String chapterID) {
		this.chapterID = chapterID;
	}
	public String getSectionId() {
		return sectionId;
	}
	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}
	public String getChapterName() {
		return chapterName;
	}
	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

    public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/** 获取链接，没有链接时返回“”*/
	public String getLink() {
		// A null link comes back as an empty string, so callers can test its length instead of
		// checking for null.
		return link==null?"":link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	/** 获取目录的等级 */
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	/** 获取下级目录列表 */
	public List<CatalogItemTwo> getExpandItem() {
		return ExpandItem;
	}
	public void setExpandItem(List<CatalogItemTwo> expandItem) {
		ExpandItem = expandItem;
	}
   
	public boolean isExpandable() {
	    return expandable;
	}
	public void setExpandable(boolean expandable) {
	    this.expandable = expandable;
	}
	public boolean isExpand() {
	    return isExpand;
	}
	public void setExpand(boolean isExpand) {
	    this.isExpand = isExpand;
	}

	public boolean isShowFree() {
		return showFree;
	}
	public void setShowFree(boolean showFree) {
		this.showFree = showFree;
	}
	
	
	/*是否为试题节点*/
	public boolean isExamAble() {
		return examAble;
	}
	
	public void setexamAble(boolean examAble) {
		this.examAble = examAble;
	}

	public boolean isHasExam() {
		return hasExam;
	}

	public void setHasExam(boolean hasExam) {
		this.hasExam = hasExam;
	}

	
   
}
