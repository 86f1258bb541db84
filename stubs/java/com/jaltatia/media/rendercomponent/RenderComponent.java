// Stand-in of the VMS SDK's media library: RenderComponent, which renders the native player's
// programs. No renderer can be had: once its thread is started, each program the native player
// reports (stubs/c/vmsplayer.c: when real play or playback starts, on the main looper, keyed by the
// render adapter the player was given) gets one plain video view, handed over through
// OnProgramChangeListener.onProgramAdd as a renderer does. So the player's view holder may be set
// after init(), as long as it is set before play starts.
package com.jaltatia.media.rendercomponent;

import android.content.Context;

import com.jaltatia.applibs.util.TPMessageQueueJNI;
import com.jaltatia.media.common.TPTextureVideoView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class RenderComponent {

    private static final AtomicLong sNextAdapter = new AtomicLong(1);
    private static final Map<Long, RenderComponent> sRunning = new ConcurrentHashMap<>();

    private final OnProgramChangeListener mListener;
    private final Context mContext;
    private final long mRenderAdapter;

    public RenderComponent(TPMessageQueueJNI toRC4RE, TPMessageQueueJNI fromRC4RE,
                           TPMessageQueueJNI toRC4PE, TPMessageQueueJNI fromRC4PE,
                           OnProgramChangeListener listener, Context context) {
        mListener = listener;
        mContext = context;
        mRenderAdapter = sNextAdapter.getAndIncrement();
    }

    public long getRenderAdapter() {
        return mRenderAdapter;
    }

    public void startThread() {
        sRunning.put(mRenderAdapter, this);
    }

    public void release() {
        sRunning.remove(mRenderAdapter);
    }

    /** Called by libvmsplayer when the player bound to renderAdapter starts a program. */
    static void programAdded(long renderAdapter, int channel) {
        RenderComponent rc = sRunning.get(renderAdapter);
        if (rc != null && rc.mListener != null) {
            rc.mListener.onProgramAdd(new TPTextureVideoView(rc.mContext), channel, rc);
        }
    }

    public interface OnProgramChangeListener {
        void onProgramAdd(TPTextureVideoView view, int channel, RenderComponent renderComponent);
    }
}
