/*
 * Holds one chapter read from XML in public fields; printOut prints each Section and needs
 * Sections to be non-null.
 */
package com.obdera.chinaacc.ebook.pad.read.entity;

import java.util.List;

/**
 * xml 转换的对象 章
 */
public class Chapter{
	public String id;
	public String name;	
	public boolean flag;
	public List<Section> Sections;
	public String link;
	public String size;
	public String piece_id;
	public String piece_name;
	//提供打印出Sections的方法
	public void printOut()
	{
		for(Section sc : Sections)
			sc.printOut();
	}
}
