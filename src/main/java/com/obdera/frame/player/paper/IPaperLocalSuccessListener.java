/*
 * Single no-argument success callback; implementers receive no result data.
 */
package com.obdera.frame.player.paper;

public interface IPaperLocalSuccessListener {
    public void onSuccess();
}
