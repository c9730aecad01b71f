/*
 * Single no-argument callback; implementers get only the notification, no data.
 */
package com.obdera.frame.player.paper;

public interface ITimelistLocalListener {
    public void onLoadLocal();
}
