// Stand-in of the VMS OpenSDK's device audio capability: speaker and microphone.
package com.jaltatia.vmsopensdk.bean;

public class VMSDeviceAudioCapability {
    private AudioInfo mSpeakerInfo;
    private AudioInfo mMicrophoneInfo;

    public VMSDeviceAudioCapability(AudioInfo speakerInfo, AudioInfo microphoneInfo) {
        mSpeakerInfo = speakerInfo;
        mMicrophoneInfo = microphoneInfo;
    }

    public AudioInfo getSpeakerInfo() { return mSpeakerInfo; }
    public AudioInfo getMicrophoneInfo() { return mMicrophoneInfo; }

    public static class AudioInfo {
        /** Supported sampling rates in Hz. */
        public int[] piSamplingRate;
        private boolean mSupportFullDuplex;

        public AudioInfo(int[] samplingRates, boolean fullDuplex) {
            piSamplingRate = samplingRates;
            mSupportFullDuplex = fullDuplex;
        }

        public boolean isSupportFullDuplex() { return mSupportFullDuplex; }
    }
}
