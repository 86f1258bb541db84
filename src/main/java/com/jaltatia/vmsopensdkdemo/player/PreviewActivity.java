/*
 * Live preview screen for one device that adds device-specific controls below the shared player:
 * push-to-talk and full-duplex voice, pan/tilt moves, a timed manual alarm and image flip.
 * Capability replies fetched in initData decide which buttons appear. A single second-page slot,
 * tracked by mSecondPageType, swaps the main button grid for one control panel at a time. Voice
 * goes through a separate microphone player whose status callback starts a local audio recorder on
 * that player's talk frame queue. In landscape initView stops after the superclass setup, so the
 * portrait-only views stay unbound and setSecondPageVisible does nothing. Device requests answer
 * through listeners, and their view updates go back through runOnUiThread or mMainHandler.
 */
package com.jaltatia.vmsopensdkdemo.player;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jaltatia.applibs.util.TPByteArrayJNI;
import com.jaltatia.foundation.TPLog;
import com.jaltatia.media.TPAudioRecorder;
import com.jaltatia.media.jni.JNITPAVFrameQueue;
import com.jaltatia.vmsopensdk.VMSSDKPlayer;
import com.jaltatia.vmsopensdk.bean.VMSDeviceAudioCapability;
import com.jaltatia.vmsopensdk.bean.VMSDeviceModuleSpec;
import com.jaltatia.vmsopensdk.bean.VMSSDKDevice;
import com.jaltatia.vmsopensdk.openctx.VMSReqListener;
import com.jaltatia.vmsopensdk.openctx.VMSSDKResponse;
import com.jaltatia.vmsopensdkdemo.R;
import com.jaltatia.vmsopensdkdemo.common.TPCountDownTimer;
import com.jaltatia.vmsopensdkdemo.common.TPUtils;
import com.jaltatia.vmsopensdkdemo.common.TPViewUtils;
import com.jaltatia.vmsopensdkdemo.common.TouchButton;
import com.jaltatia.vmsopensdkdemo.widget.JoyStick;

/**
 * Fields such as mPlayer, mIsPlay, mDevice and mSDKContext are used here but are not declared in
 * this class; they come from PlayerActivity.
 */
public class PreviewActivity extends PlayerActivity {


    /**
     * Values held by mSecondPageType; PAGE_TYPE_INVALID means no panel is open and the main button
     * grid shows.
     */
    private static final int PAGE_TYPE_INVALID = 0;// 页面无效
    private static final int PAGE_TYPE_TALK = 1;// 语音对讲页面
    private static final int PAGE_TYPE_SPEAK = 2;// 全双工页面
    private static final int PAGE_TYPE_CLOUD = 3;// 云台页面
    private static final int PAGE_TYPE_FLIP = 4;//翻转界面

    /**
     * These stay null in landscape because initView returns before binding them.
     */
    private ImageView mTalkBtn, mSpeakBtn, mCloudBtn, mPlayBack;

    /**
     * Which panel the second page shows. It is set by setSecondPageVisible and read by the pack-up
     * button, onBackPressed and initView to close or restore the panel.
     */
    private int mSecondPageType;
    /**
     * Null until the module spec reply arrives, and every support check treats null as
     * unsupported.
     */
    private VMSDeviceModuleSpec mModuleSpec;

    /**
     * True while the alarm is on or being requested, so the flag can lead the device reply.
     */
    private boolean mManualAlarming = false;
    private TextView mManualAlaramTv;
    private TPCountDownTimer mManualAlarmCountDownTimer;

    /**
     * A separate player used only for voice. A new one is created each time a talk or speak
     * session starts, and it stays assigned after stopping.
     */
    private VMSSDKPlayer mPlayerForMicrophone;
    /**
     * Set once the microphone player reports status 2 and the recorder has started, and cleared on
     * any other status; the push-to-talk button only speaks while it is true.
     */
    private boolean mIsDuplexConnected;
    /**
     * The duplex value last passed to startVoiceTalk: 0 from the talk button, 2 from the speak
     * button.
     */
    private int mDuplexState;
    private VMSDeviceAudioCapability mAudioCapability;
    /**
     * First speaker sampling rate from the audio capability; it keeps the int default of 0 until
     * that reply arrives.
     */
    private int mSpeakerSampleRate;
    private TPAudioRecorder mAudioRecorder;
    /**
     * Kept as a field because the permission result callback has no other way to know which button
     * asked.
     */
    private int mCallMode;

    private Spinner mFlipSpinner;
    private TextView mFlipStateTv;
    /**
     * Indexed by flip type, so type 2 shows the third entry of the flip type array.
     */
    private String[] mFlipTypes;//翻转类型

    public static void startActivity(Context context, VMSSDKDevice device) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra("EXTRA_DEVICE", device);
        intent.putExtra("play_mode", PLAY_MODE_PREVIEW);
        context.startActivity(intent);
    }

    @Override
    public void doClick(View v) {
        // The superclass handles the click first; the chain below then acts on this screen's own
        // view IDs.
        super.doClick(v);
        int vId = v.getId();
        if (vId == R.id.player_play_btn) {
            togglePlay();
        } else if (vId == R.id.player_sound_btn) {
            toggleSound();
        } else if (vId == R.id.player_quality_btn) {
            toggleQuality();
        } else if (vId == R.id.player_snapshot_btn) {
            snapShot();
        } else if (vId == R.id.player_record_btn) {
            toggleRecord();
        } else if (vId == R.id.player_cloud_btn) {
            setSecondPageVisible(PAGE_TYPE_CLOUD, true);
        } else if (vId == R.id.title_bar_right_tv || vId == R.id.player_playback_btn) {
            PlaybackActivity.startActivity(this, mDevice);
        } else if (vId == R.id.player_flip_btn) {
            setSecondPageVisible(PAGE_TYPE_FLIP, true);
            reqFlipType();
        } else if (vId == R.id.player_talk_btn) {
            mCallMode = 0;
            requestTalkPermission(mCallMode);

        } else if (vId == R.id.player_speak_btn) {
            mCallMode = 2;
            requestTalkPermission(mCallMode);

        } else if (vId == R.id.player_second_pack_up_iv) {
            if (mSecondPageType != PAGE_TYPE_TALK && mSecondPageType != PAGE_TYPE_SPEAK) {
                setSecondPageVisible(mSecondPageType, false);
            } else {
                stopMicrophonePlayer();
            }

        } else if (vId == R.id.player_second_speaking_btn) {
            stopMicrophonePlayer();
        } else if (vId == R.id.player_manual_alarm_btn) {
            onManualAlarmClicked();
        }

        // Every clicked ImageView is redrawn as enabled; updateBtnStatus picks its icon from the
        // current flags, so the icon reflects whatever the handler above changed.
        if (v instanceof ImageView) {
            updateBtnStatus((ImageView) v, true);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_preview;
    }

    @Override
    protected void initData() {
        // The capability requests come after the superclass setup and dereference mDevice, which
        // must already be set.
        super.initData();

        // Two chained requests: the module spec first, then the audio capability only when the
        // spec reports audio support, since the second depends on the first's answer.
        mSDKContext.reqGetDeviceModuleSpec(mDevice.getID(), mDevice.getParentID(), new VMSReqListener<VMSDeviceModuleSpec>() {
            @Override
            public int callBack(VMSSDKResponse<VMSDeviceModuleSpec> response) {
                // On an error nothing is stored and the optional buttons stay hidden as set in
                // initView.
                if (response.getErrCode() == 0) {
                    mModuleSpec = response.getData();
                    // The motor and alarm buttons follow the spec at once; the audio reply below
                    // refreshes them again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateSupportedBtn();
                        }
                    });
                    if (response.getData().isSupportAudio()) {

                        mSDKContext.reqGetDeviceAudioCapability(mDevice.getID(),
                                mDevice.getParentID(), true, true, new VMSReqListener<VMSDeviceAudioCapability>() {
                                    @Override
                                    public int callBack(VMSSDKResponse<VMSDeviceAudioCapability> response) {
                                        if (response.getErrCode() == 0) {
                                            mAudioCapability = response.getData();
                                            // Only the first listed speaker rate is used; it feeds
                                            // startVoiceTalk and the recorder.
                                            mSpeakerSampleRate = mAudioCapability.getSpeakerInfo().piSamplingRate[0];
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    updateSupportedBtn();
                                                }
                                            });

                                        }
                                        return 0;
                                    }
                                }
                        );
                    }
                }
                return 0;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies button visibility from the stored spec and capability, so no new request is
        // needed.
        updateSupportedBtn();
    }

    /**
     * 播放重写
     */
    @Override
    protected void play() {
        super.play();
        // Real play starts only from the stopped state; mIsPlay is set first so updateBtnStatus
        // draws the pause icon.
        if (!mIsPlay) {
            mIsPlay = true;
            // In landscape the play button is not bound (see initView).
            if (mPlayBtn != null) {
                updateBtnStatus(mPlayBtn, true);
            }

            mPlayer.startRealPlay(0);
        } else {
            TPLog.d("TAG", "Debug! not get video port");
        }
    }

    @Override
    protected void stop() {
        // The voice session is stopped before the video player, so stopping playback also ends
        // talking.
        stopMicrophonePlayer();
        super.stop();
    }

    private boolean isSupportAlarm() {
        return mModuleSpec != null && mModuleSpec.bDeviceAlarm > 0;
    }

    /**
     * Binds the alarm label and builds one reusable countdown; later starts and stops only reset
     * its parameters.
     */
    private void initManualAlarmingView() {
        mManualAlarming = false;
        mManualAlaramTv = findViewById(R.id.player_manual_alarm_btn);

        mManualAlarmCountDownTimer = new TPCountDownTimer() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time, so 12500 ms left shows 12.
                mManualAlaramTv.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // When the countdown ends by itself, the label returns to the idle text and icon
                // through updateAlarmView.
                mManualAlarming = false;
                stopCountDownTimerOfManualAlarm();
                updateAlarmView();
            }
        };
    }

    /**
     * Colour, text and top icon all follow mManualAlarming; in the alarming state the text is left
     * to the countdown.
     */
    private void updateAlarmView() {
        if (mManualAlarming) {
            mManualAlaramTv.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else {
            mManualAlaramTv.setTextColor(ContextCompat.getColor(this, R.color.black_80));
            mManualAlaramTv.setText("手动报警");
        }

        Drawable top = ContextCompat.getDrawable(this, mManualAlarming ? R.drawable.feature_controller_alarming_dark_nor : R.drawable.tlsk_icon_police_n);
        // setCompoundDrawables draws with the bounds already set on the drawable, so they are set
        // to its intrinsic size or the icon would not show.
        top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
        mManualAlaramTv.setCompoundDrawables(null, top, null, null);
    }

    private void onManualAlarmClicked() {
        // The flag flips before the request is sent. The view and loading text therefore already
        // show the requested state while waiting for the device; an error flips it back.
        mManualAlarming = !mManualAlarming;

        updateAlarmView();

        showLoading(mManualAlarming ? "正在开启设备报警" : "正在关闭设备报警");
        // Start and stop each use their own request; both replies are posted to mMainHandler
        // before any view changes.
        if (mManualAlarming) {
            mSDKContext.reqStartDoManualAlarm(mDevice.getID(), mDevice.getParentID(), new VMSReqListener<Integer>() {
                @Override
                public int callBack(final VMSSDKResponse<Integer> vmssdkResponse) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            if (vmssdkResponse.getErrCode() == 0) {
                                // The reply data is used as seconds: 30 becomes a 30000 ms
                                // countdown that ticks every 1000 ms.
                                startCountDownTimerOfManualAlarm(vmssdkResponse.getData() * 1000L, 1000);
                            } else {
                                showToast(vmssdkResponse.getErrCode());
                                mManualAlarming = false;
                                updateAlarmView();
                            }
                        }
                    });
                    return 0;
                }
            });
        } else {
            mSDKContext.reqStopDoManualAlarm(mDevice.getID(), mDevice.getParentID(), new VMSReqListener<Integer>() {
                @Override
                public int callBack(final VMSSDKResponse<Integer> vmssdkResponse) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            if (vmssdkResponse.getErrCode() == 0) {
                                // A successful stop keeps the flag false and cancels the
                                // countdown; the idle label was already drawn when the button was
                                // clicked.
                                stopCountDownTimerOfManualAlarm();
                            } else {
                                showToast(vmssdkResponse.getErrCode());
                                mManualAlarming = true;
                                updateAlarmView();
                            }
                        }
                    });
                    return 0;
                }
            });
        }
    }

    private void startCountDownTimerOfManualAlarm(long millisUntilFinished, long countDownInterval) {
        // Cancels any running countdown first so that two timers never update the label at once.
        // The timer is null after onDestroy, and nothing starts in that case.
        if (mManualAlarmCountDownTimer == null) {
            return;
        }
        mManualAlarmCountDownTimer.cancel();
        mManualAlarmCountDownTimer.setTPCountDownTimerParams(millisUntilFinished, countDownInterval);
        mManualAlarmCountDownTimer.start();
    }

    private void stopCountDownTimerOfManualAlarm() {
        // The timer is null after onDestroy or when initView returned early in landscape.
        if (mManualAlarmCountDownTimer != null) {
            mManualAlarmCountDownTimer.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a running countdown is cancelled; the flag and the last shown number are left as
        // they are.
        if (mManualAlarming) {
            mManualAlarmCountDownTimer.cancel();//停止计时
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that late alarm callbacks reach the countdown's start and stop, which check
        // for null and then do nothing.
        mManualAlarmCountDownTimer = null;
    }

    /**************************************语音对讲***********************************************/

    private void initVoiceTalkView() {
        // The talk button is looked up with a null check before its callback is set.
        TouchButton talkBtn = findViewById(R.id.player_second_talking_btn);
        if (talkBtn != null) {
            talkBtn.setCallback(new TouchButton.OnUpdateButtonStatus() {
                @Override
                public void onTouchButton(View view) {

                    // Pressing speaks only in half-duplex mode once the microphone player has
                    // connected; in full duplex, speaking starts on connect instead.
                    if (mDuplexState == 0 && mIsDuplexConnected) {
                        mPlayerForMicrophone.startSpeak();
                        showToast("开始对讲");
                    }

                }

                @Override
                public void onReleaseButton(View view) {
                    // Release does not check the connection, so letting go after a press made
                    // before connecting still sends stopSpeak.
                    if (mDuplexState == 0) {
                        mPlayerForMicrophone.stopSpeak();
                        showToast("停止对讲");
                    }
                }
            });

        }
    }

    private void initMicrophonePlayer() {
        // Builds a fresh player on each call and registers the callback before
        // startMicrophonePlayer calls startVoiceTalk, so status changes from that call reach it.
        mPlayerForMicrophone = mSDKContext.createRTSPPlayer(mDevice, 3);
        mPlayerForMicrophone.init(this);
        // Only onPlayStatusChange does work; the other callbacks ignore their data and return 0.
        mPlayerForMicrophone.setPlayerCallback(new VMSSDKPlayer.PlayerCallback() {
            @Override
            public int onSnapshot(int i, String s) {
                return 0;
            }

            @Override
            public int onRecordStatusChange(int i, int i1, String s) {
                return 0;
            }

            @Override
            public int onRecordDurationUpdate(long l) {
                return 0;
            }

            @Override
            public int onPlayTimeUpdate(long l) {
                return 0;
            }

            @Override
            public int onPlayStatusChange(int status, int detailStatus) {

                Log.d("TAG", "initMicrophonePlayer onPlayStatusChange status:" + status
                        + ":" + detailStatus);
                // Any status other than 2 counts as lost: the recorder stops, the button for the
                // current mode is disabled and the connection flag clears.
                if (status != 2) {
                    setAudioRecorderEnable(false);
                    updateDuplexButtonStatus(mDuplexState == 2, false);
                    mIsDuplexConnected = false;
                } else {
                    // setAudioRecorderEnable returns true on failure; the session is then not
                    // marked connected and only a toast is shown.
                    if (setAudioRecorderEnable(true)) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getString(R.string.talk_connection_error));
                            }
                        });
                        return 0;
                    }

                    // In full duplex the first connect calls startVoiceTalk again with 2 and
                    // starts speaking at once; later status-2 reports only re-enable the speaking
                    // button.
                    if (mDuplexState == 2) {
                        if (!mIsDuplexConnected) {
                            mPlayerForMicrophone.startVoiceTalk(2, mSpeakerSampleRate);
                            mPlayerForMicrophone.startSpeak();
                            mIsDuplexConnected = true;
                        }
                        updateDuplexButtonStatus(true, true);
                    } else {
                        // Half duplex only marks the link ready and enables the push-to-talk
                        // button, whose press then calls startSpeak.
                        mIsDuplexConnected = true;
                        updateDuplexButtonStatus(false, true);
                    }
                }
                return 0;
            }

            @Override
            public int onDataStatistics(long l, double v) {
                return 0;
            }

            @Override
            public int onChangeQuality(int i) {
                return 0;
            }

            @Override
            public int onDataRecv(TPByteArrayJNI tpByteArrayJNI) {
                return 0;
            }
        });
    }

    private void startMicrophonePlayer(int duplex) {
        // Order: create the player, show the panel for mCallMode, then start voice with the given
        // duplex, storing mDuplexState last. The speak button gives duplex 2, the speaking panel
        // and startVoiceTalk(2, rate).
        initMicrophonePlayer();
        if (mCallMode == 2) {
            setSecondPageVisible(PAGE_TYPE_SPEAK, true);
        } else {
            setSecondPageVisible(PAGE_TYPE_TALK, true);
        }
        mPlayerForMicrophone.startVoiceTalk(duplex, mSpeakerSampleRate);
        mDuplexState = duplex;
    }

    private void stopMicrophonePlayer() {
        // Does nothing if no session was ever started.
        if (mPlayerForMicrophone == null) {
            return;
        }
        // Speaking and the voice session stop with the duplex the session started with; the player
        // object itself is kept.
        mPlayerForMicrophone.stopSpeak();
        mPlayerForMicrophone.stopVoiceTalk(mDuplexState);

        // Closes whichever panel is open and resets mSecondPageType to invalid, except in
        // landscape, where setSecondPageVisible returns early.
        setSecondPageVisible(mSecondPageType, false);
    }

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private int PERMISSION_RECORD_AUDIO = 1;

    private void requestTalkPermission(int duplex) {
        // Without the permission nothing starts now; if it is granted, the session begins from the
        // permission result.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                    PERMISSION_RECORD_AUDIO);
        } else {
            mCallMode = duplex;
            startMicrophonePlayer(duplex);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since one permission is requested; a denial leaves the
        // screen unchanged.
        if (requestCode == PERMISSION_RECORD_AUDIO && grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startMicrophonePlayer(mCallMode);
        }
    }

    /**
     * Returns true only when creating or starting the recorder threw; the stop branch always
     * returns false.
     */
    private boolean setAudioRecorderEnable(boolean start) {
        boolean bError = false;
        if (start) {
            TPLog.d("TAG", "microphone playing");
            try {
                // Any earlier recorder is stopped before a new one is made, so a repeated status-2
                // report does not run two recorders.
                if (mAudioRecorder != null) {
                    mAudioRecorder.stop();
                    mAudioRecorder = null;
                }
                if (mAudioRecorder == null) {
                    // Falls back to 16000 Hz when the capability reply never arrived.
                    int samplesPerSec = mAudioCapability != null ? mAudioCapability
                            .getSpeakerInfo().piSamplingRate[0] : 16000;
                    // Built on the microphone player's talk frame queue at the chosen rate, so the
                    // player must exist before this call.
                    mAudioRecorder = TPAudioRecorder.newInstanse(new JNITPAVFrameQueue(
                            mPlayerForMicrophone.getFrameQueue4Talk()), samplesPerSec);
                    mAudioRecorder.start();
                }
            } catch (Exception e) {
                TPLog.e("TAG", "Failed to create audio recorder");
                mAudioRecorder = null;
                bError = true;
            }
        } else {
            TPLog.d("TAG", "microphone stop ");
            if (mAudioRecorder != null) {
                mAudioRecorder.stop();
                mAudioRecorder = null;
            }
        }
        return bError;
    }

    /**
     * Posted to mMainHandler because it is called from the player callback; it picks the speaking
     * button for full duplex and the talking button otherwise.
     */
    private void updateDuplexButtonStatus(final boolean isFullDuplex,
                                          final boolean bConnect) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ImageView imageView = findViewById(isFullDuplex
                        ? R.id.player_second_speaking_btn
                        : R.id.player_second_talking_btn);
                imageView.setEnabled(bConnect);
            }
        });

    }

    /**************************************云台控制***********************************************/
    private JoyStick mJoyStick;

    /**
     * A long press moves in its direction, and releasing after a short or long press sends a stop;
     * a short press alone sends no move.
     */
    private void initMotorView() {
        mJoyStick = findViewById(R.id.preview_motor_joystick);
        mJoyStick.setIDirectionEventListener(new JoyStick.IDirectionEventListener() {
            @Override
            public void onLongPress(JoyStick.Direction direction) {
                onPressedJoyStick(direction);
            }

            @Override
            public void onShortPress(JoyStick.Direction direction) {

            }

            @Override
            public void onShortPressUp(JoyStick.Direction direction) {
                pressUp();
            }

            @Override
            public void onLongPressUp(JoyStick.Direction direction) {
                pressUp();
            }
        });
    }

    private void onPressedJoyStick(JoyStick.Direction direction) {
        // Direction becomes an angle in degrees; any direction without a case below keeps 0.
        int angle = 0;
        switch (direction) {
            case LEFT:
                angle = 180;
                break;
            case UP:
                angle = 90;
                break;
            case DOWN:
                angle = 270;
                break;
        }

        // Motor requests go through mSDKCtx with only the device ID, unlike the other requests
        // here, and every reply, success included, is passed to showToast.
        mSDKCtx.reqMotorMove(angle, 0, 0, mDevice.getID(), new VMSReqListener<Void>() {
            @Override
            public int callBack(final VMSSDKResponse<Void> vmssdkResponse) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(vmssdkResponse.getErrCode());
                    }
                });
                return 0;
            }
        });
    }

    private void pressUp() {
        // Sent on every release, whether or not a move request was made.
        mSDKCtx.reqMotorStop(mDevice.getID(), new VMSReqListener<Void>() {
            @Override
            public int callBack(final VMSSDKResponse<Void> vmssdkResponse) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (vmssdkResponse.getErrCode() == 0) {
                            showToast("停止云台操作");
                        } else {
                            showToast(vmssdkResponse.getErrCode());
                        }
                    }
                });
                return 0;
            }
        });
    }
    /**************************************云台控制***********************************************/

    private void initFlipTypeView() {
        // Each selection, including one made by setSelection in reqFlipType, sends a set request
        // to the device.
        mFlipStateTv = findViewById(R.id.flip_state_tv);
        mFlipSpinner = findViewById(R.id.flip_setting_spinner);
        mFlipTypes = getResources().getStringArray(R.array.flip_type_array);
        mFlipSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int type = 0;
                // Positions 0 to 3 map to the same type number; any other position falls back to
                // 0.
                switch (position) {
                    case 0:
                        type = 0;
                        break;
                    case 1:
                        type = 1;
                        break;
                    case 2:
                        type = 2;
                        break;
                    case 3:
                        type = 3;
                        break;
                }
                showLoading("正在切换翻转类型");
                // Copied to an effectively final local so the reply callback can read it.
                int finalType = type;
                mSDKContext.reqSetFlipType(type, mDevice.getID(), mDevice.getParentID(), new VMSReqListener<Void>() {
                    @Override
                    public int callBack(final VMSSDKResponse<Void> vmssdkResponse) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                showToast(vmssdkResponse.getErrCode());
                                // The label changes only after the device accepts the new type; on
                                // failure it keeps the old text while the spinner shows the new
                                // choice.
                                if (vmssdkResponse.getErrCode() == 0) {
                                    mFlipStateTv.setText(mFlipTypes[finalType]);
                                }
                            }
                        });
                        return 0;
                    }
                });

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void reqFlipType() {
        // Reads the flip type synchronously, getting the response back directly rather than
        // through a listener; the type must be a valid index into mFlipTypes.
        VMSSDKResponse<Integer> response = mSDKContext.getFlipType(mDevice.getID(), mDevice.getParentID());
        if (response.getErrCode() == 0) {
            Integer type = response.getData();
            mFlipStateTv.setText(mFlipTypes[type]);
            // The spinner starts at the device's type, so its first selection event sets that type.
            mFlipSpinner.setSelection(type);
        } else {
            showToast(response.getErrCode());
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // Landscape keeps only what the superclass set up; none of the fields below are bound.
        if (TPUtils.isLandscape(this)) {
            return;
        }

        //播放控制
        mPlayBtn = findViewById(R.id.player_play_btn);
        mSoundBtn = findViewById(R.id.player_sound_btn);
        mQualityBtn = findViewById(R.id.player_quality_btn);
        mOrientationBtn = findViewById(R.id.player_orientation_btn);
        mTimeTv = findViewById(R.id.player_time_tv);
        mFlowTv = findViewById(R.id.player_flow_tv);
        mRecordDurationTv = findViewById(R.id.player_record_duration_tv);
        // 抓拍录像
        mSnapshotBtn = findViewById(R.id.player_snapshot_btn);
        mSnapShotView = findViewById(R.id.preview_snap_record_iv);
        mRecordBtn = findViewById(R.id.player_record_btn);

        // 操作
        mCloudBtn = findViewById(R.id.player_cloud_btn);
        mTalkBtn = findViewById(R.id.player_talk_btn);
        mSpeakBtn = findViewById(R.id.player_speak_btn);
        mPlayBack = findViewById(R.id.player_playback_btn);

        // The optional buttons start hidden and appear only when updateSupportedBtn finds support.
        TPViewUtils.setVisible(mCloudBtn, View.GONE);
        TPViewUtils.setVisible(mTalkBtn, View.GONE);
        TPViewUtils.setVisible(mSpeakBtn, View.GONE);

        updateBtnStatus();
        // Reopens the panel held in mSecondPageType, or hides the second page when it is invalid.
        setSecondPageVisible(mSecondPageType, mSecondPageType != PAGE_TYPE_INVALID);
        initVoiceTalkView();
        //云台
        initMotorView();
        //手动报警
        initManualAlarmingView();
        //翻转设置
        initFlipTypeView();
        // A flip page reopened after turning the screen sets its new spinner to the device's type
        // before the spinner reports its first selection.
        if (mSecondPageType == PAGE_TYPE_FLIP) {
            reqFlipType();
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        // The right title text is handled in doClick, which opens playback.
        TPViewUtils.setText(mTitleCenter, getString(R.string.preview));

        TPViewUtils.setVisible(mTitleRight, View.VISIBLE);
        TPViewUtils.setText(mTitleRight, getString(R.string.playback));
    }

    /**
     * 更新按钮状态，此处是控件的使能状态，并非具体业务逻辑状态
     *
     * @param imageView
     * @param enable
     */
    @Override
    protected void updateBtnStatus(ImageView imageView, boolean enable) {
        // The enable flag sets the widget state and the icon variant; each icon choice also
        // follows the play, sound, quality or record flag.
        imageView.setEnabled(enable);
        int imgViewId = imageView.getId();

        // A click on the left title view closes the screen here.
        if (imgViewId == R.id.title_bar_left_tv) {
            Log.d("============", "per =============doClick: ");
            finish();
        }

        if (imgViewId == R.id.player_play_btn) {
            // 播放按钮
            if (mIsPlay) {
                imageView.setImageResource(enable ? R.drawable.tabbar_pause : R.drawable.tabbar_pause_dis);
            } else {
                imageView.setImageResource(enable ? R.drawable.tabbar_play : R.drawable.tabbar_play_dis);
            }

        } else if (imgViewId == R.id.player_sound_btn) {
            // 声音按钮
            if (mIsSoundOn) {
                imageView.setImageResource(enable ? R.drawable.tabbar_sound : R.drawable.tabbar_sound_dis);
            } else {
                imageView.setImageResource(enable ? R.drawable.tabbar_mute : R.drawable.tabbar_mute_dis);
            }

        } else if (imgViewId == R.id.player_quality_btn) {
            // 清晰度按钮
            if (mIsClear) {
                imageView.setImageResource(enable ? R.drawable.tabbar_quality_clear : R.drawable.tabbar_quality_clear_dis);
            } else {
                imageView.setImageResource(enable ? R.drawable.tabbar_quality_fluency : R.drawable.tabbar_quality_fluency_dis);
            }

        } else if (imgViewId == R.id.player_record_btn) {
            // 录像按钮
            if (mIsRecord) {
                imageView.setImageResource(enable ? R.drawable.tlsk_icon_video_c : R.drawable.recording_dis);
            } else {
                // When not recording, the same icon is used whether the button is enabled or not.
                imageView.setImageResource(R.drawable.tlsk_icon_video_n);
            }
        }
    }

    private void updateSupportedBtn() {
        // Each check treats a missing reply as unsupported, so buttons stay hidden until data
        // arrives; full duplex needs the audio capability, the others only the module spec.
        boolean isSupportAlarm = mModuleSpec != null && mModuleSpec.isSupportManualAlarm();
        boolean isSupportCloud = mModuleSpec != null && mModuleSpec.isSupportMotor();
        boolean isSupportTalk = mModuleSpec != null && mModuleSpec.isSupportAudio();
        // 全双工支持
        boolean isSupportSpeak = mAudioCapability != null && mAudioCapability.getMicrophoneInfo().isSupportFullDuplex();
        TPViewUtils.setVisible(mCloudBtn, isSupportCloud ? View.VISIBLE : View.GONE);
        TPViewUtils.setVisible(mTalkBtn, isSupportTalk ? View.VISIBLE : View.GONE);
        TPViewUtils.setVisible(mSpeakBtn, isSupportSpeak ? View.VISIBLE : View.GONE);
        TPViewUtils.setVisible(findViewById(R.id.player_manual_alarm_btn), isSupportAlarm ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置功能布局页面显示
     *
     * @param pageType
     * @param visible
     */
    private void setSecondPageVisible(int pageType, boolean visible) {

        // The views are looked up before the landscape check but used only in portrait.
        View controllerSecondPage = findViewById(R.id.player_controller_second_page);
        View controllerView = findViewById(R.id.player_button_gl);

        if (TPUtils.isLandscape(this)) {
            return;
        }

        // Showing records the page type; hiding resets it to invalid whatever type was passed.
        if (visible) {
            controllerSecondPage.setVisibility(View.VISIBLE);
            controllerView.setVisibility(View.GONE);
            mSecondPageType = pageType;
        } else {
            controllerSecondPage.setVisibility(View.GONE);
            controllerView.setVisibility(View.VISIBLE);
            mSecondPageType = PAGE_TYPE_INVALID;
        }
        // All four child panels are hidden first, so at most one shows. When hiding, the chosen
        // child is still made visible, but inside a container that is already gone.
        initSecondPage();
        switch (pageType) {
            case PAGE_TYPE_TALK:
                findViewById(R.id.player_second_talking_btn).setVisibility(View.VISIBLE);
                break;
            case PAGE_TYPE_SPEAK:
                findViewById(R.id.player_second_speaking_btn).setVisibility(View.VISIBLE);
                break;
            case PAGE_TYPE_CLOUD:
                findViewById(R.id.player_second_cloud_layout).setVisibility(View.VISIBLE);
                break;
            case PAGE_TYPE_FLIP:
                findViewById(R.id.player_second_flip_layout).setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initSecondPage() {
        findViewById(R.id.player_second_speaking_btn).setVisibility(View.GONE);
        findViewById(R.id.player_second_talking_btn).setVisibility(View.GONE);
        findViewById(R.id.player_second_cloud_layout).setVisibility(View.GONE);
        findViewById(R.id.player_second_flip_layout).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {

        // With no panel open, back leaves as usual; otherwise it closes the panel, ending voice
        // first for talk and speak.
        if (mSecondPageType == PAGE_TYPE_INVALID) {
            super.onBackPressed();
        } else {
            if (mSecondPageType == PAGE_TYPE_TALK || mSecondPageType == PAGE_TYPE_SPEAK) {
                stopMicrophonePlayer();
            } else {
                setSecondPageVisible(mSecondPageType, false);
            }
        }

    }


}
