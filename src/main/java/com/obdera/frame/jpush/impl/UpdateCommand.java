package com.obdera.frame.jpush.impl;

import com.obdera.frame.jpush.core.PushCommand;

/** 升级更新程序 */
public class UpdateCommand extends PushCommand {

}
