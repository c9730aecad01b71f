/*
 * Serializable base for items read and written by key, with the storage left to subclasses.
 */
package com.obdera.chinaacc.ebook.pad.shopping.core;

import java.io.Serializable;

public abstract class Item implements Serializable {
	/**
	 * 设置属性
	 */
	public abstract void set(Object key, Object value);
	
	/**
	 * 获取属性
	 */
	public abstract Object get(Object key);
}
