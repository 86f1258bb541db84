/*
 * Shows one device passed in the intent and lets the user rename it, switch its intrusion and
 * line-crossing detection, and set intrusion alarm play times and audio type. On create, a
 * background thread queries the module spec, the linkage capability and the smart message push
 * capability in that order, while the main thread fills the views and requests the device details
 * asynchronously. When the thread finishes, it posts to the main thread to enable the detection
 * rows by capability and then fetch both detection settings, whose results set the two enable
 * flags and their labels. Each switch tap flips its flag before the request and flips it back if
 * the device reports an error.
 */
package com.jaltatia.vmsopensdkdemo.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltatia.vmsopensdk.bean.VMSDeviceModuleSpec;
import com.jaltatia.vmsopensdk.bean.VMSSDKDevice;
import com.jaltatia.vmsopensdk.bean.VMSSDKDeviceInfo;
import com.jaltatia.vmsopensdk.bean.VMSSDKLineCrossingDetectSetting;
import com.jaltatia.vmsopensdk.bean.VMSSDKLinkageCapability;
import com.jaltatia.vmsopensdk.bean.VMSSDKSmartDetectSetting;
import com.jaltatia.vmsopensdk.bean.VMSSDKSmartMsgPushCapability;
import com.jaltatia.vmsopensdk.openctx.VMSReqListener;
import com.jaltatia.vmsopensdk.openctx.VMSSDKResponse;
import com.jaltatia.vmsopensdkdemo.R;
import com.jaltatia.vmsopensdkdemo.common.BaseActivity;
import com.jaltatia.vmsopensdkdemo.common.TPViewUtils;

public class DeviceDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent key for the device: startActivity stores the VMSSDKDevice under it, and initData
     * reads it back as a Parcelable.
     */
    public static final String EXTRA_DEVICE_INFO = "extra_device_info";

    private VMSSDKDevice mVMSsdkDevice;

    private EditText mNameTv;
    private TextView mModelTv;
    private TextView mMacTv;
    private TextView mIpTv;
    private TextView mAboutTv;
    private TextView mHardVersionTv;
    private Button mSaveInfoBtn;
    private View mDetectSettingView;
    private TextView mEnableDetectSettingBtn;
    private View mLineCrossingView;
    private TextView mEnableLineCrossingBtn;
    private Spinner playTimesSpinner;
    private Spinner audioTypeSpinner;
    /**
     * Bound to the main looper, so runnables posted from the loader thread or from SDK callbacks
     * change views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Local copies of the two detection switches. They start false, are set from the fetched
     * settings, and are flipped on each tap.
     */
    private boolean mIsDetectSettingEnable;
    private boolean mIsLineCrossingEnable;
    /**
     * The three capability fields below are written by the loader thread and stay null when their
     * query returns a nonzero error code.
     */
    private VMSSDKSmartMsgPushCapability mSmartMsgPushCapability;
    private VMSDeviceModuleSpec mDeviceModuleSpec;
    private VMSSDKLinkageCapability mLinkageCapability;
    /**
     * The device is sent as a Parcelable extra under EXTRA_DEVICE_INFO, matching the
     * getParcelableExtra read in initData.
     */
    public static void startActivity(Activity activity, VMSSDKDevice device) {
        Intent intent = new Intent(activity, DeviceDetailActivity.class);
        intent.putExtra(EXTRA_DEVICE_INFO, device);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_details);
        // initData must run first because every later call reads mVMSsdkDevice. Its capability
        // loading finishes on another thread, so the detection rows are enabled only from the
        // runnable it posts, and the detection settings are read, with those capabilities, there.
        initData();
        initView();
        loadDeviceDetail();

        setInstructonPlayTimes();
        setInstructionAudioType();
    }

    private void initData() {
        // Every later method reads this device's ID and, for most requests, its parent ID.
        mVMSsdkDevice = getIntent().getParcelableExtra(EXTRA_DEVICE_INFO);
        mIsDetectSettingEnable = false;
        mIsLineCrossingEnable = false;

        // This loading indicator is dismissed in the runnable posted at the end of the loader
        // thread, after all three queries.
        showLoading("");
        // Module spec and capabilities are fetched synchronously, so load them off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                VMSSDKResponse<VMSDeviceModuleSpec> moduleSpecResponse = mSDKCtx.getDeviceModuleSpec(mVMSsdkDevice.getID(), mVMSsdkDevice.getParentID());
                // Only a zero error code stores the spec.
                if(moduleSpecResponse.getErrCode() == 0 ){
                    mDeviceModuleSpec = moduleSpecResponse.getData();
                }

                // This query takes the module spec's message-push and separate sound and light
                // alarm flags, so it must follow the spec query. A failed spec query gives none.
                VMSSDKResponse<VMSSDKLinkageCapability> linkageCapabilityResponse = mSDKCtx.getLinkageCapability(mVMSsdkDevice.getID(),
                        mVMSsdkDevice.getParentID(), mDeviceModuleSpec != null && mDeviceModuleSpec.isSupportMsgPush(),
                        mDeviceModuleSpec != null && mDeviceModuleSpec.isSupportSeparateSoundAlarm(),
                        mDeviceModuleSpec != null && mDeviceModuleSpec.isSupportSeparateLightAlarm());
                if(linkageCapabilityResponse.getErrCode() == 0){
                    mLinkageCapability = linkageCapabilityResponse.getData();

                }
                // Does not depend on the two queries above; its result decides which detection
                // rows are enabled and is passed to both setting reads.
                VMSSDKResponse<VMSSDKSmartMsgPushCapability> smartMsgPushCapabilityResponse = mSDKCtx.getSmartMsgPushCapability(mVMSsdkDevice.getID(), mVMSsdkDevice.getParentID());
                if(smartMsgPushCapabilityResponse.getErrCode() == 0){
                    mSmartMsgPushCapability = smartMsgPushCapabilityResponse.getData();
                }
                // Posting is needed because views may only be changed on the UI thread; the
                // runnable runs after onCreate returns, so the views found in initView exist by
                // then.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        TPViewUtils.setItemViewListEnable(mSmartMsgPushCapability != null && mSmartMsgPushCapability.isSupportIdPush(), mDetectSettingView);
                        TPViewUtils.setItemViewListEnable(mSmartMsgPushCapability != null && mSmartMsgPushCapability.isSupportLineCrossingDetPush(), mLineCrossingView);
                        // Called here rather than in onCreate so both reads receive the capability
                        // objects just loaded, which may still be null.
                        getDetectAndLineCrossSetting();
                    }
                });
            }
        }).start();

    }

    private void initView() {
        mNameTv = findViewById(R.id.device_detail_name_edt);
        mModelTv = findViewById(R.id.device_detail_model_tv);
        mMacTv = findViewById(R.id.device_detail_mac_tv);
        mIpTv = findViewById(R.id.device_detail_ip_tv);
        mAboutTv = findViewById(R.id.device_detail_about_tv);
        mHardVersionTv = findViewById(R.id.device_detail_version_tv);
        mSaveInfoBtn = findViewById(R.id.device_detail_save_btn);
        mDetectSettingView = findViewById(R.id.device_detail_detection_setting_ll);
        mEnableDetectSettingBtn = findViewById(R.id.device_detail_detection_setting_enable_btn);
        mLineCrossingView = findViewById(R.id.device_detail_line_crossing_ll);
        mEnableLineCrossingBtn = findViewById(R.id.device_detail_line_crossing_enable_btn);
        playTimesSpinner = findViewById(R.id.device_detail_detection_play_times_sp);
        audioTypeSpinner = findViewById(R.id.device_detail_detection_audio_type_sp);
        mSaveInfoBtn.setOnClickListener(this);
        mDetectSettingView.setOnClickListener(this);
        mLineCrossingView.setOnClickListener(this);
        mEnableLineCrossingBtn.setOnClickListener(this);
        mEnableDetectSettingBtn.setOnClickListener(this);
        // This usually runs before the loader thread has posted, so with null capabilities both
        // rows start disabled; the posted runnable applies the same checks again.
        TPViewUtils.setItemViewListEnable(mSmartMsgPushCapability != null && mSmartMsgPushCapability.isSupportIdPush(), mDetectSettingView);
        TPViewUtils.setItemViewListEnable(mSmartMsgPushCapability != null && mSmartMsgPushCapability.isSupportLineCrossingDetPush(), mLineCrossingView);
    }


    private void loadDeviceDetail() {
        // The field is filled at once from the intent's device, and onSaveClick compares edits
        // against this same name.
        mNameTv.setText(mVMSsdkDevice.getName());
        showLoading("");
        // The result is applied through runOnUiThread because it changes views.
        mSDKCtx.reqGetDeviceDetails(mVMSsdkDevice.getID(), new VMSReqListener<VMSSDKDeviceInfo>() {
            @Override
            public int callBack(final VMSSDKResponse<VMSSDKDeviceInfo> vmssdkResponse) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        // A toast is shown for every error code, success included; on failure the
                        // detail fields keep their layout text.
                        showToast(vmssdkResponse.getErrCode());
                        if(vmssdkResponse.getErrCode() == 0){
                            VMSSDKDeviceInfo deviceInfo = vmssdkResponse.getData();
                            mModelTv.setText(deviceInfo.getDeviceModel());
                            mMacTv.setText(deviceInfo.getEthernet());
                            mIpTv.setText(deviceInfo.getIp());
                            mAboutTv.setText(deviceInfo.getDeviceType());
                            mHardVersionTv.setText(deviceInfo.getFirmVersion());

                        }
                    }
                });
                return 0;
            }
        });

    }

    private void getDetectAndLineCrossSetting(){
        // Both reads are issued one after the other without waiting, so their callbacks may arrive
        // in either order; each touches only its own flag and label.
        mSDKCtx.reqGetInstrusionDetectionSetting(mVMSsdkDevice.getID(), mVMSsdkDevice.getParentID(),
                mSmartMsgPushCapability, mLinkageCapability,true, new VMSReqListener<VMSSDKSmartDetectSetting>() {
            @Override
            public int callBack(VMSSDKResponse<VMSSDKSmartDetectSetting> vmssdkResponse) {
                Log.d("DeviceDetail","reqGetInstrusionDetectionSetting "+vmssdkResponse.getErrCode());

                if(vmssdkResponse.getErrCode() == 0){
                    VMSSDKSmartDetectSetting intrusionSetting = vmssdkResponse.getData();
                    // The flag is set here on the callback thread and read by the posted runnable.
                    // After a failed read the flag stays false and the label keeps its layout
                    // text.
                    mIsDetectSettingEnable = intrusionSetting.ismEnable();
                    Log.d("DeviceDetail",intrusionSetting.ismEnable()+":"+intrusionSetting.ismSoundAlarmEnable()+":"+intrusionSetting.ismLightAlarmEnable());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mEnableDetectSettingBtn.setText(mIsDetectSettingEnable ? "开" : "关");
                        }
                    });
                }

                return 0;
            }
        });
        mSDKCtx.reqGetLineCrossingDetectionSetting(true, mSmartMsgPushCapability, mLinkageCapability, mVMSsdkDevice.getID(), mVMSsdkDevice.getParentID(),
                new VMSReqListener<VMSSDKLineCrossingDetectSetting>() {
            @Override
            public int callBack(VMSSDKResponse<VMSSDKLineCrossingDetectSetting> vmssdkResponse) {
                Log.d("DeviceDetail","reqGetLineCrossingDetectionSetting "+vmssdkResponse.getErrCode());
                if(vmssdkResponse.getErrCode() == 0){
                    VMSSDKLineCrossingDetectSetting lineCrossingSetting = vmssdkResponse.getData();
                    Log.d("DeviceDetail",lineCrossingSetting.ismEnable()+":"+lineCrossingSetting.ismLightAlarmEnable()+":"+lineCrossingSetting.ismSoundAlarmEnable());
                    // Same pattern as the intrusion read: the flag is set here, and the label is
                    // set on the main thread.
                    mIsLineCrossingEnable = lineCrossingSetting.ismEnable();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mEnableLineCrossingBtn.setText( mIsLineCrossingEnable ? "开" : "关");

                        }
                    });

                }
                return 0;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.device_detail_save_btn) {
            onSaveClick();
        } else if (vId == R.id.device_detail_detection_setting_ll) {
            // Passes 2 for the detection row and 4 for the line-crossing row, with the current
            // capabilities, which are null if they failed or have not loaded yet.
            SettingDetectionRegionActivity.startActivity(this, 2, mSmartMsgPushCapability,
                    mLinkageCapability, mVMSsdkDevice);
        } else if (vId == R.id.device_detail_line_crossing_ll) {
            SettingDetectionRegionActivity.startActivity(this, 4, mSmartMsgPushCapability,
                    mLinkageCapability, mVMSsdkDevice);
        } else if(vId == R.id.device_detail_detection_setting_enable_btn){
            // The flag is flipped before the request so that the request sends the new state. For
            // example, false becomes true; if the request fails it returns to false and the label
            // never changed.
            mIsDetectSettingEnable = !mIsDetectSettingEnable;
            updateDetectSettingState(mIsDetectSettingEnable);

        } else if(vId == R.id.device_detail_line_crossing_enable_btn){
            mIsLineCrossingEnable = !mIsLineCrossingEnable;
            updateLineCrossState(mIsLineCrossingEnable);
        }
    }

    /**
     * Sends enable as the target state; the label is updated only after the device confirms it,
     * and the callback reads the field, which already holds that state.
     */
    private void updateDetectSettingState(boolean enable){
        showLoading("正在切换区域入侵开关");
        mSDKCtx.reqSetInstrusionDetectionSwitch(enable, mVMSsdkDevice.getID(), mVMSsdkDevice.getParentID(),
                new VMSReqListener<Void>() {
            @Override
            public int callBack(VMSSDKResponse<Void> vmssdkResponse) {
                Log.d("DeviceDetail","reqSetInstrusionDetectionSwitch "+vmssdkResponse.getErrCode());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        if(vmssdkResponse.getErrCode() == 0){
                            mEnableDetectSettingBtn.setText( mIsDetectSettingEnable ? "开" : "关");
                        } else {
                            // Roll back the optimistic toggle
                            mIsDetectSettingEnable = !mIsDetectSettingEnable;
                        }
                        showToast(vmssdkResponse.getErrCode());
                    }
                });
                return 0;
            }
        });
    }

    /**
     * Same flow as updateDetectSettingState, for the line-crossing switch and its label.
     */
    private void updateLineCrossState(boolean enable){
        showLoading("正在切换越界侦测开关");
        mSDKCtx.reqSetLineCrossingDetectionSwitch(enable, mVMSsdkDevice.getID(), mVMSsdkDevice.getParentID(),
                new VMSReqListener<Void>() {
            @Override
            public int callBack(VMSSDKResponse<Void> vmssdkResponse) {
                Log.d("DeviceDetail","reqSetLineCrossingDetectionSwitch "+vmssdkResponse.getErrCode());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        if(vmssdkResponse.getErrCode() == 0){
                            mEnableLineCrossingBtn.setText(mIsLineCrossingEnable ? "开" : "关");
                        }else{
                            // Roll back the optimistic toggle
                            mIsLineCrossingEnable = !mIsLineCrossingEnable;
                        }
                        showToast(vmssdkResponse.getErrCode());
                    }
                });
                return 0;
            }
        });
    }

    private void onSaveClick() {
        String updateName = String.valueOf(mNameTv.getText());
        // An unchanged name sends nothing, shows no toast and leaves the screen open.
        if (!updateName.equals(mVMSsdkDevice.getName())) {
            showLoading("");
            mSDKCtx.reqModifyDeviceDetails(mVMSsdkDevice.getID(), updateName, new VMSReqListener<Void>() {
                @Override
                public int callBack(final VMSSDKResponse<Void> vmssdkResponse) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            showToast(vmssdkResponse.getErrCode());
                            // The screen closes after the reply whatever its error code, so a
                            // failed rename is reported only by the toast.
                            onBackPressed();
                        }
                    });
                    return 0;
                }
            });
        }
    }



    /**
     * Only registers a listener; each selection sends a request. Android spinners usually report
     * their initial selection after layout, so one request is also sent when the screen opens.
     */
    private void setInstructonPlayTimes() {

        playTimesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showLoading("正在设置播放次数");
                // Play times start at 1, spinner positions at 0
                mSDKCtx.reqSetInstrusionDetectionAlarmPlayTimes(position + 1, mVMSsdkDevice.getID(), mVMSsdkDevice.getParentID(), new VMSReqListener<Void>() {
                    @Override
                    public int callBack(final VMSSDKResponse<Void> vmssdkResponse) {
                        // Posts to the main-looper handler so the dismiss and toast run on the UI
                        // thread, like runOnUiThread in the other callbacks.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                showToast(vmssdkResponse.getErrCode());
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


    private void setInstructionAudioType() {
        audioTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showLoading("正在设置侦测类型");
                // Unlike play times, the position is sent unchanged, so the first entry sends 0.
                mSDKCtx.reqSetInstrusionDetectionAlarmAudioType(position, mVMSsdkDevice.getID(), mVMSsdkDevice.getParentID(), new VMSReqListener<Void>() {
                    @Override
                    public int callBack(final VMSSDKResponse<Void> vmssdkResponse) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                showToast(vmssdkResponse.getErrCode());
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
}
