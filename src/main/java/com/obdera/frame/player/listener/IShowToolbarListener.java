/*
 * Callback told whether a toolbar is being shown or hidden.
 */
package com.obdera.frame.player.listener;

public interface IShowToolbarListener {
    public void onShow(boolean isShow);
}
