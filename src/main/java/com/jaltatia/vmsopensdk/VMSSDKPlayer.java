/*
 * Wraps a native player reached through a long handle, passing each live-view, playback, record,
 * snapshot, talk and sound control to a matching native method and returning its int result. Call
 * init or initPlayback before anything else. Each one sets up the native side with a path (empty
 * for live view), then builds a RenderComponent over four message queues taken from the native
 * player, hands its render adapter back and starts its thread. When the render component reports a
 * new program, the given TPTextureVideoView is swapped into the view holder on the holder's UI
 * thread. release stops playback if needed, tears down the render component, the native player and
 * the view, then sets the handle to zero.
 */
package com.jaltatia.vmsopensdk;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.jaltatia.applibs.util.TPByteArrayJNI;
import com.jaltatia.applibs.util.TPMessageQueueJNI;
import com.jaltatia.media.common.TPTextureVideoView;
import com.jaltatia.media.rendercomponent.RenderComponent;

/**
 * VMS OpenSDK 渲染播放器
 */
public class VMSSDKPlayer {

    private static String TAG = "VMSSDKPlayer";
    private final static String URI_PREFIX_FILE = "file://";
    /**
     * Handle to the native player; every native call gets it and release sets it to 0. The
     * constructor is private, so the handle comes from whoever builds the instance inside this
     * class's reach.
     */
    private long mNativePointer;
    private RenderComponent mRenderComponent;

    private ViewGroup mViewHolder;    // player's display view holder
    private Context mContext;
    /**
     * Current texture view; onProgramAdd replaces it, and setViewHolder and release detach it.
     */
    private TPTextureVideoView mView; // textureView
    private ProgramChangeImpl mProgramChangeCallback;
    private View mBackgroundView;   // background view of player
    private PlayerCallback mPlayerCallback;

    private VMSSDKPlayer(long nativePointer) {
        mNativePointer = nativePointer;
    }

    /**
     * Live-view setup: initNative must run before initRC, because initRC reads the queue handles
     * from the initialized native player.
     */
    public void init(Context context) {
        mContext = context;
        mProgramChangeCallback = new ProgramChangeImpl();
        initNative(mNativePointer, "");
        initRC();
    }

    /**
     * 初始化回放
     */
    public void initPlayback(Context context, String filePath) {
        // Same order as init, but the native side gets the recorded file path instead of an empty
        // one.
        mContext = context;
        mProgramChangeCallback = new ProgramChangeImpl();
        initNative(mNativePointer, filePath);
        initRC();
    }

    public void setPlayerCallback(PlayerCallback callback) {
        this.mPlayerCallback = callback;
        // The callback is stored here and also registered with the native player, which reports
        // status, time, data, record and snapshot events through it.
        registerPlayerCallbackNative(mNativePointer, callback);
    }

    /**
     * 设置窗口的图像持有者
     */
    public VMSSDKPlayer setViewHolder(ViewGroup viewHolder) {
        // Replacing a holder first releases the current view from the old holder, so the view does
        // not stay in two parents.
        if (mViewHolder != null) {
            Log.w(TAG, "view holder is already exists, replace it!");
            if (mView != null) {
                mView.release(mViewHolder);
            }
        }
        mViewHolder = viewHolder;
        // If onProgramAdd has already delivered a view, attach it now; otherwise it is attached
        // when that callback arrives.
        if (mView != null) {
            mViewHolder.addView(mView);
        }
        return this;
    }

    /**
     * 设置通道的背景view
     */
    public VMSSDKPlayer setBackground(View backgroundView) {
        // Stored only; it is applied to the next view delivered by onProgramAdd, not to a view
        // already shown.
        this.mBackgroundView = backgroundView;
        return this;
    }

    public int startRealPlay(int channelNo) {
        return startRealPlayNative(mNativePointer, channelNo);
    }

    /**
     * 请求回放数据
     */
    public int startPlayback(String playbackToken, int[] codeArray, long startTime, long endTime) {
        // Starts at the default rate, passing speed 1 and speed unit 1.
        return startPlaybackNative(mNativePointer, playbackToken, codeArray, startTime, endTime, 1, 1);
    }

    /**
     * 请求回放数据
     */
    public int startPlaybackWithSpeedRate(String playbackToken, int[] codeArray, long startTime, long endTime, int speed, int speedUnit) {
        return startPlaybackNative(mNativePointer, playbackToken, codeArray, startTime, endTime, speed, speedUnit);
    }

    public void setSpeed(int speed, int speedUnit) {
        // Unlike the other native calls, the handle is the last argument here.
        setSpeedNative(speed, speedUnit, mNativePointer);
    }

    public void setSpeed(int speed) {
        // The single-argument form always uses speed unit 1.
        setSpeed(speed, 1);
    }

    public int resume() {
        return resumeNative(mNativePointer);
    }

    public int pause() {
        return pauseNative(mNativePointer);
    }

    public int stop() {
        return stopNative(mNativePointer);
    }

    public int changeQuality(int quality) {
        return changeQualityNative(mNativePointer, quality);
    }

    /**
     * 回放定位
     */
    public int seek(long position) {
        return seekNative(mNativePointer, position);
    }

    /**
     * 图片抓拍
     * @param path 图片路径
     */
    public int snapshot(String path) {
        return snapshotNative(mNativePointer, path);
    }

    /**
     * 录像
     */
    public int startRecord(String path) {
        return startRecordNative(mNativePointer, path);
    }

    /**
     * 停止录像
     */
    public int stopRecord() {
        return stopRecordNative(mNativePointer);
    }

    /**
     * 喊话
     */
    public int startSpeak() {
        return startSpeakNative(mNativePointer);
    }

    public int stopSpeak() {
        return stopSpeakNative(mNativePointer);
    }

    /**
     * 对讲
     */
    public int startVoiceTalk(int channelNo, int isServerTalk) {
        return startVoiceTalkNative(mNativePointer, channelNo, isServerTalk);
    }

    public int stopVoiceTalk(int channelNo) {
        return stopVoiceTalkNative(mNativePointer, channelNo);
    }

    public int getAudioSampleRate4Talk() {
        return getAudioSampleRate4TalkNative(mNativePointer);
    }

    public long getFrameQueue4Talk() {
        return getFrameQueue4TalkNative(mNativePointer);
    }

    /**
     * 音频开关
     */
    public int turnOnSound() {
        return turnOnSoundNative(mNativePointer);
    }

    public int turnOffSound() {
        return turnOffSoundNative(mNativePointer);
    }

    /**
     * 设置取流模式
     * @param decodeMode 取流模式
     */
    public void setDecodeMode(int decodeMode) {
        setDecodeModeNative(mNativePointer, decodeMode);
    }

    public void release() {
        // Stops first only when the native player is not already stopped, so a second stop is
        // never sent.
        if (!isInStoppedStatusNative(mNativePointer)) {
            Log.d(TAG, "stop player");
            stopNative(mNativePointer);
        }

        // The render component goes before deinitNative, because its queues and adapter come from
        // the native player.
        if (mRenderComponent != null) {
            mRenderComponent.release();
            mRenderComponent = null;
        }
        deinitNative(mNativePointer);
        // release textureView
        if (mView != null) {
            mView.release(mViewHolder);
        }
        mView = null;
        // After release, later calls pass a zero handle to native code.
        mNativePointer = 0;
    }

    private native void initNative(long nativePointer, String path);
    private native void registerPlayerCallbackNative(long nativePointer, PlayerCallback cb);
    private native void deinitNative(long nativePointer);
    private native void setUriNative(long nativePointer, String uri, int streamType);
    private native void setRenderAdapterNative(long nativePointer, long renderAdapter);
    private native long getMsgQueueToRC4RENative(long nativePointer);
    private native long getMsgQueueFromRC4RENative(long nativePointer);
    private native long getMsgQueueToRC4PENative(long nativePointer);
    private native long getMsgQueueFromRC4PENative(long nativePointer);
    private native int startRealPlayNative(long nativePointer, int channelNo);
    private native int startPlaybackNative(long nativePointer, String uri, int[] codeArray, long startTime, long endTime, int playbackSpeed, int playbackSpeedUnit);
    private native int resumeNative(long nativePointer);
    private native int seekNative(long nativePointer, long seekTimeStamp);
    private native int stopNative(long nativePointer);
    private native boolean isInStoppedStatusNative(long nativePointer);
    private native int startSpeakNative(long nativePointer);
    private native int stopSpeakNative(long nativePointer);
    private native int startVoiceTalkNative(long nativePointer, int intercomChordStatus, int serverTalkStatus);
    private native int stopVoiceTalkNative(long nativePointer, int serverTalkStatus);
    private native int getAudioSampleRate4TalkNative(long nativePointer);
    private native int changeQualityNative(long nativePointer, int videoQuality);
    private native long getFrameQueue4TalkNative(long nativePointer);
    private native int pauseNative(long nativePointer);
    private native int snapshotNative(long nativePointer, String path);
    private native int startRecordNative(long nativePointer, String path);
    private native int stopRecordNative(long nativePointer);
    private native int turnOnSoundNative(long nativePointer);
    private native int turnOffSoundNative(long nativePointer);
    private native void setDecodeModeNative(long nativePointer, int decodeMode);
    private native void setSpeedNative(int speed, int speedUnit, long nativePointer);

    /**
     * Links the render component to the native player. There are two queue pairs, one for RE and
     * one for PE, each with a to-RC queue and a from-RC queue.
     */
    private void initRC() {
        // 得到RE队列的nativePointer
        long msgQueueToRC4REPointer = getMsgQueueToRC4RENative(mNativePointer);
        long msgQueueFromRC4REPointer = getMsgQueueFromRC4RENative(mNativePointer);
        // 得到PE队列的nativePointer
        long msgQueueToRC4PEPointer = getMsgQueueToRC4PENative(mNativePointer);
        long msgQueueFromRC4PEPointer = getMsgQueueFromRC4PENative(mNativePointer);
        // 构建RC
        mRenderComponent = new RenderComponent(
                new TPMessageQueueJNI(msgQueueToRC4REPointer),
                new TPMessageQueueJNI(msgQueueFromRC4REPointer),
                new TPMessageQueueJNI(msgQueueToRC4PEPointer),
                new TPMessageQueueJNI(msgQueueFromRC4PEPointer),
                mProgramChangeCallback,
                mContext
        );
        // Returns the adapter to the native side. The thread is started last, after all wiring is
        // done.
        setRenderAdapterNative(mNativePointer, mRenderComponent.getRenderAdapter());
        mRenderComponent.startThread();
    }

    // callback of program change
    private class ProgramChangeImpl implements RenderComponent.OnProgramChangeListener {

        @Override
        public void onProgramAdd(final TPTextureVideoView view, int channel, RenderComponent renderComponent) {
            // With no holder, the view from this callback is dropped, and mView stays unchanged; a
            // holder set later shows nothing until the next callback.
            if (mViewHolder == null) {
                Log.e(TAG, "view holder is null!");
                return;
            }
            // Posting runs the view swap on the holder's UI thread.
            mViewHolder.post(new Runnable() {
                @Override
                public void run() {
                    // release old textureView
                    if (mView != null) {
                        mView.release(mViewHolder);
                    }
                    mView = view;
                    mView.setBackgroundView(mBackgroundView);
                    mView.setScaleMode(0);
                    mView.start();
                    mViewHolder.addView(mView);
                    Log.d(TAG, "onProgramAdd callback");
                }
            });
        }
    }

    /**
     * 播放器回调接口
     */
    public interface PlayerCallback {
        /**
         * Implemented by the app and called from native code via setPlayerCallback; every method
         * returns an int to the caller.
         */
        int onPlayStatusChange(int status, int needGetData);
        int onPlayTimeUpdate(long timestamp);
        int onDataRecv(TPByteArrayJNI array);
        int onDataStatistics(long flow, double streamRate);
        int onRecordStatusChange(int status, int type,String path);
        int onRecordDurationUpdate(long duration);
        int onChangeQuality(int videoQuality);
        int onSnapshot(int channelNo,String fullFilePath);
    }
}
