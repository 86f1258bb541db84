/*
 * Implemented by the play screen; NativeCbTs forwards native player events through onNotify.
 */
package com.dratelor.cloudss.basic.play;

/**
 * Receives the player's events, in the shape of a Handler message.
 */
public interface IHandlerLikeNotify {

    void onNotify(int what, int arg1, int arg2, Object obj);
}
