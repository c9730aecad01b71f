/*
 * Plug-in callback; PhoneCallListener also fires it when the call state returns to idle.
 */
package com.obdera.frame.player.listener;

public interface IPlugInListener {
	public void plugIn();
}
