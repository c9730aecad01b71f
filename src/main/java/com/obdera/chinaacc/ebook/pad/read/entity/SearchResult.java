/*
 * Holds one search hit with its chapter and section names, page index, offset and html.
 */
package com.obdera.chinaacc.ebook.pad.read.entity;

public class SearchResult {
	public String id;
	public String chapterName;
	public String sectionName;
	public int htmlIndex;
	public int offset;
	public String html;

}
