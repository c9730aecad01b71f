/*
 * A PushCommand whose constructor blanks the inherited name and description fields.
 */
package com.obdera.frame.jpush.impl;

import com.obdera.frame.jpush.core.PushCommand;

/** 默认命令类 */
public class DefaultCommand extends PushCommand {
	public DefaultCommand() {
		name = "";
		description = "";
	}
}
