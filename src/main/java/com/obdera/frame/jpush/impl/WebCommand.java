/*
 * A PushCommand subclass that adds no fields or methods of its own.
 */
package com.obdera.frame.jpush.impl;

import com.obdera.frame.jpush.core.PushCommand;

public class WebCommand extends PushCommand {

}
