/*
 * Single success callback that receives the paper as a String.
 */
package com.obdera.frame.player.paper;

public interface IPaperSuccessListener {
    public void onSuccess(String paper);
}
