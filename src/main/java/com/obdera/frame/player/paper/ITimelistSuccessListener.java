/*
 * Success callback taking an untyped Object, so implementers must cast it.
 */
package com.obdera.frame.player.paper;

public interface ITimelistSuccessListener {
    public void onSuccess(Object timelist);
}
