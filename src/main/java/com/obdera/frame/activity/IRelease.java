/*
 * Single-method contract for objects that free the resources they hold.
 */
package com.obdera.frame.activity;

/**
 * 释放资源接口
 * 
 */
public interface IRelease {
	void release();
}
