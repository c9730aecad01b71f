/*
 * A PushCommand subclass holding only an empty inner class, TestBean.
 */
package com.obdera.frame.jpush.impl;

import com.obdera.frame.jpush.core.PushCommand;

public class TestCommand extends PushCommand {

	/*
	 * 假如测试命令携带的是一个对象（或json串）
	 */
	public class TestBean {

	}

}
