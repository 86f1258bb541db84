/*
 * Reorders native callback arguments for the notifier: transmit(n, 1, 0, 7, json), with stream 1,
 * window 0 and event 7, calls onNotify(7, 0, 1, json).
 */
package com.dratelor.cloudss.middleware.callback;

import com.dratelor.cloudss.basic.play.IHandlerLikeNotify;

/**
 * Hands a native player event to the notifier: what = event, arg1 = window, arg2 = stream,
 * obj = the event's JSON text.
 */
public class NativeCbTs {

    public static void transmit(IHandlerLikeNotify notifier, int stream, int window, int event, String json) {
        notifier.onNotify(event, window, stream, json);
    }
}
