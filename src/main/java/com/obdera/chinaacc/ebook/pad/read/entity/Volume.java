/*
 * Volume entry holding an id, link, name, size and its chapter list; printOut calls each chapter's
 * printOut in list order.
 */
package com.obdera.chinaacc.ebook.pad.read.entity;

import java.util.List;

//卷  包含了  章；  Volumes 是因为可能一开始就有几个 类似与推荐的卷内容。章是指章，会有节。

public class Volume {
	public String id;
	
	public String link;
	
	public String name;
	
	public String size;
	
	public List<Chapter> Chapters;

	public void printOut() {
		for(Chapter Chapter1:Chapters){
			Chapter1.printOut();
		}
	}
}
