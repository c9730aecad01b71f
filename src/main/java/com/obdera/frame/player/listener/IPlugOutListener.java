/*
 * Plug-out callback; PhoneCallListener also fires it on ringing and off-hook states.
 */
package com.obdera.frame.player.listener;

public interface IPlugOutListener {
	public void plugOut();
}
