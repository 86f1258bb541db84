// Stand-in of the VMS SDK's media library: TPAudioRecorder, which records the microphone into the
// talk frame queue. There is no microphone under Robolectric: it only checks that the talk stream
// has a frame queue and the rate is usable, and records nothing.
package com.jaltatia.media;

import com.jaltatia.media.jni.JNITPAVFrameQueue;

public class TPAudioRecorder {

    /** Fails when the talk stream has no frame queue (not connected) or the rate is not positive. */
    public static TPAudioRecorder newInstanse(JNITPAVFrameQueue queue, int sampleRate) {
        if (queue == null || queue.getNativePointer() == 0) {
            throw new IllegalStateException("talk frame queue not available");
        }
        if (sampleRate <= 0) {
            throw new IllegalArgumentException("bad sample rate " + sampleRate);
        }
        return new TPAudioRecorder();
    }

    public void start() {
    }

    public void stop() {
    }
}
