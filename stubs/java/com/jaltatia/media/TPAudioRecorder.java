// Stand-in of the VMS SDK's media library: TPAudioRecorder, which records the microphone into the
// talk frame queue. There is no microphone under Robolectric: start() queues one 20 ms frame of
// silence (16-bit mono PCM at the given rate) to open the talk stream, and records nothing real.
package com.jaltatia.media;

import com.jaltatia.media.jni.JNITPAVFrameQueue;

public class TPAudioRecorder {

    private final JNITPAVFrameQueue mQueue;
    private final int mSampleRate;
    private boolean mRunning;

    private TPAudioRecorder(JNITPAVFrameQueue queue, int sampleRate) {
        mQueue = queue;
        mSampleRate = sampleRate;
    }

    /** Fails when the talk stream has no frame queue (not connected) or the rate is not positive. */
    public static TPAudioRecorder newInstanse(JNITPAVFrameQueue queue, int sampleRate) {
        if (queue == null || queue.getNativePointer() == 0) {
            throw new IllegalStateException("talk frame queue not available");
        }
        if (sampleRate <= 0) {
            throw new IllegalArgumentException("bad sample rate " + sampleRate);
        }
        return new TPAudioRecorder(queue, sampleRate);
    }

    public synchronized void start() {
        if (!mRunning) {
            mRunning = true;
            mQueue.push(new byte[mSampleRate / 50 * 2]);
        }
    }

    public synchronized void stop() {
        mRunning = false;
    }
}
