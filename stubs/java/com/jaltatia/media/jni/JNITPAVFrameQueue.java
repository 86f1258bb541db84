// Stand-in of the VMS SDK's media library: JNITPAVFrameQueue, a handle on the native player's talk
// frame queue (VMSSDKPlayer.getFrameQueue4Talk). 0 means the talk stream is not connected.
package com.jaltatia.media.jni;

public class JNITPAVFrameQueue {

    private final long mNativePointer;
    private long mFrames;
    private long mBytes;

    public JNITPAVFrameQueue(long nativePointer) {
        mNativePointer = nativePointer;
    }

    public long getNativePointer() {
        return mNativePointer;
    }

    /** Queues one audio frame for the device (counted here: there is no device to send it to). */
    public synchronized void push(byte[] frame) {
        mFrames++;
        mBytes += frame.length;
    }
}
