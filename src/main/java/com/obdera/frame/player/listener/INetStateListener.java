/*
 * Callback pair for network connectivity gained and lost.
 */
package com.obdera.frame.player.listener;

public interface INetStateListener {
	public void connected();
	public void disconnected();
}
