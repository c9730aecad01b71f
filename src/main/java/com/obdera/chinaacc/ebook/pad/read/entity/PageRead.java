/*
 * Pairs two public ints that locate a page start, always set together through the constructor.
 */
package com.obdera.chinaacc.ebook.pad.read.entity;

public class PageRead {
	public int BasicLabelsIndex;//叶内开始标签索引
	public int textIndex;//此页开始是标签中内容的位置下标
	
	public PageRead(int BasicLabelsIndex,int textIndex) {
		super();
		this.BasicLabelsIndex=BasicLabelsIndex;
		this.textIndex=textIndex;
	}
}
