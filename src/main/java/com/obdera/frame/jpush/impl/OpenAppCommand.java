/*
 * A PushCommand subclass that only declares a tag holding its simple class name.
 */
package com.obdera.frame.jpush.impl;

import com.obdera.frame.jpush.core.PushCommand;

/** 打开应用Activity */
public class OpenAppCommand extends PushCommand {
	private static final String TAG = OpenAppCommand.class.getSimpleName();

}
