/*
 * Wraps one jvplayer instance for a channel. createPlayer gets the id, connect opens the channel's
 * serial, id and stream tag, and onEvent records what the player reports. The toggle methods call
 * Jni first and flip their flag only on success, so the flags follow what the player accepted.
 * Calls go in the order createPlayer, connect, toggles, disconnect.
 */
package com.dratelor.cloudss.live.play.player;

import com.dratelor.cloudss.bean.Channel;
import com.dratelor.jvplay.Jni;

/**
 * Plays one channel through the jvplayer and keeps what the player reported: connected, and the
 * first I-frame (from then on the stream can be switched, talked to and recorded).
 */
public class BasePlayHelper {

    private final Channel mChannel;
    /**
     * -1 until createPlayer; calls made before then pass -1 to Jni.
     */
    private int mPlayerId = -1;
    /**
     * volatile: written by onEvent on the player's thread and read on the UI thread.
     */
    private volatile boolean mConnected;
    private volatile boolean mIFrameOk;
    private boolean mAudioOpen;
    private boolean mCalling;
    private boolean mRecording;

    public BasePlayHelper(Channel channel) {
        mChannel = channel;
    }

    /** Makes the player; its id must be mapped to a window before connect. */
    public int createPlayer() {
        mPlayerId = Jni.createPlayer();
        return mPlayerId;
    }

    public int getPlayerId() {
        return mPlayerId;
    }

    public boolean connect() {
        return Jni.connect(mPlayerId, mChannel.getParent().getSn(), mChannel.getChannelId(), mChannel.getStreamTag());
    }

    public void disconnect() {
        Jni.disconnect(mPlayerId);
        // The flags are cleared at once rather than after EVENT_DISCONNECTED, so the UI stops
        // allowing stream, talk and record right away.
        mConnected = false;
        mIFrameOk = false;
    }

    /** An event of this helper's player. */
    public void onEvent(int event) {
        switch (event) {
            case Jni.EVENT_CONNECTED:
                mConnected = true;
                break;
            case Jni.EVENT_I_FRAME:
                mIFrameOk = true;
                break;
            case Jni.EVENT_DISCONNECTED:
                mConnected = false;
                mIFrameOk = false;
                break;
            default:
                break;
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isIFrameOk() {
        return mIFrameOk;
    }

    /** Returns whether the sound is on afterwards. */
    public boolean switchAudio() {
        if (Jni.enableSound(mPlayerId, !mAudioOpen)) {
            mAudioOpen = !mAudioOpen;
        }
        return mAudioOpen;
    }

    /** Returns whether the talk is on afterwards. */
    public boolean switchCall() {
        if (Jni.startTalk(mPlayerId, !mCalling)) {
            mCalling = !mCalling;
        }
        return mCalling;
    }

    /** Starts recording to path, or stops; returns whether it records afterwards. */
    public boolean switchRecord(String path) {
        if (mRecording) {
            Jni.stopRecord(mPlayerId);
            mRecording = false;
        } else {
            // startRecord's result becomes the state, so a failed start leaves recording off.
            mRecording = Jni.startRecord(mPlayerId, path);
        }
        return mRecording;
    }

    public boolean switchStream(int stream) {
        if (!Jni.switchStream(mPlayerId, stream)) {
            return false;
        }
        // The tag changes only after the player accepts, so a later connect uses the stream
        // actually shown.
        mChannel.setStreamTag(stream);
        return true;
    }

    public boolean ptzMoveStart(int pan, int tilt, int zoom) {
        return Jni.ptzMove(mPlayerId, pan, tilt, zoom);
    }

    public boolean ptzMoveStop() {
        return Jni.ptzStop(mPlayerId);
    }
}
