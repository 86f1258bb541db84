// Stand-in of the VMS SDK's applibs: TPMessageQueueJNI, a handle on one of the native player's
// message queues. The stand-in native player (stubs/c/vmsplayer.c) also sends its events through
// here: post() queues an event on the main looper, so it reaches the player's PlayerCallback after
// the call that caused it has returned, as a device's answer would, and in a deterministic order.
package com.jaltatia.applibs.util;

import android.os.Handler;
import android.os.Looper;

public class TPMessageQueueJNI {

    public TPMessageQueueJNI(long nativePointer) {
    }

    /** Called by libvmsplayer: hands the event back to it on the main looper after delayMs. */
    static void post(final long player, final int what, final long arg1, final long arg2,
                     final String text, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                deliverNative(player, what, arg1, arg2, text);
            }
        }, delayMs);
    }

    private static native void deliverNative(long player, int what, long arg1, long arg2, String text);
}
