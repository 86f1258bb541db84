// Stand-in of the VMS SDK's media library: JNITPAVFrameQueue, a handle on the native player's talk
// frame queue (VMSSDKPlayer.getFrameQueue4Talk). 0 means the talk stream is not connected.
package com.jaltatia.media.jni;

public class JNITPAVFrameQueue {

    private final long mNativePointer;

    public JNITPAVFrameQueue(long nativePointer) {
        mNativePointer = nativePointer;
    }

    public long getNativePointer() {
        return mNativePointer;
    }
}
