/*
 * Runs one device request handed over from the JS side and then closes itself. onCreate reads the
 * token, device serial, validate code and action from its Intent and stores the token in
 * TokenStatic. Action 1 adds the device; any other action fetches the device's details and opens
 * JVMultiPlayActivity on its first channel. Failures to add are shown as toasts, except two codes
 * that open AddDeviceGuideActivity with the same serial and code. A Timer finishes the activity
 * one millisecond after onCreate, whether or not the requests have finished.
 */
package com.dratelor.cloudss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dratelor.cloudss.basic.utils.TUtils;
import com.dratelor.cloudss.live.play.ui.JVMultiPlayActivity;
import com.dratelor.cloudss.netmodule.base.Utils;
import com.dratelor.cloudss.netmodule.base.bean.DeviceDetailBean;
import com.dratelor.cloudss.netmodule.base.bean.PlayBean;
import com.dratelor.cloudss.netmodule.base.bean.VideoChannelsBean;
import com.dratelor.cloudss.netmodule.base.bean.bean;
import com.dratelor.cloudss.netmodule.net.retrofit.exception.ResponseErrorException;
import com.dratelor.cloudss.netmodule.net.retrofit.impl.AppImpl;
import com.dratelor.cloudss.netmodule.net.retrofit.request.ResponseCode;
import com.dratelor.cloudss.netmodule.net.retrofit.request.ResponseData;
import com.dratelor.cloudss.netmodule.net.retrofit.request.TokenStatic;
import com.dratelor.cloudss.netmodule.net.retrofit.subscriber.DefaultSubscriber;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class InitActivity extends Activity {

    private static final int RC_PERM = 123;
    private long exitTime = 0;
    private boolean isKillProcess;
    String deviceSn;
    String validateCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);
        //拿到跳转到此处的intent
        Intent intent = getIntent();
        String token = intent.getStringExtra("token");
        deviceSn = intent.getStringExtra("deviceSn");
        validateCode = intent.getStringExtra("validateCode");
        // Defaults to 1, adding the device, when the extra is absent; DratelorModule always
        // supplies it.
        int action = intent.getIntExtra("action", 1);//动作
        // Stored statically before either request is started.
        TokenStatic.token = token;
        if (action == 1) {
            addDevice(deviceSn, validateCode);
        } else {
            getDeviceDetails(deviceSn, "IPC");
        }


        // finish is called from the Timer's own thread, not the main thread, one millisecond after
        // scheduling.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                finish();
            }
        }, 1);
    }


    /**
     * 添加设备接口
     */
    private void addDevice(String deviceSn, String validateCode) {

        HashMap<String, Object> params = new HashMap<>();
        //必要入参
        params.put("deviceSn", deviceSn);
        params.put("validateCode", validateCode);
        // On success it shows a toast and finishes; errors go to onError below.
        AppImpl.getInstance(this).addDevice(params).subscribe(new DefaultSubscriber<ResponseData<bean>>() {
            @Override
            public void onNext(ResponseData<bean> deviceBeanResponseData) {
                Toast.makeText(Utils.getApp(), "添加成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onError(Throwable t) {
                // A server's ResponseErrorException is told by its code; any other error as a
                // failed request.
                if (t instanceof ResponseErrorException) {
                    // msg stays empty for the two codes that open AddDeviceGuideActivity, so the
                    // check below shows no toast for them.
                    String msg = "";
                    if (((ResponseErrorException) t).getCodeInt() == ResponseCode.REQUEST_ERROR) {
                        msg = "服务器请求异常";
                    } else if (((ResponseErrorException) t).getCodeInt() == ResponseCode.PARAM_ERROR) {
                        msg = "参数错误";
                    } else if (((ResponseErrorException) t).getCodeInt() == ResponseCode.APPKEY_ERROR) {
                        msg = "AK SK异常";
                    } else if (((ResponseErrorException) t).getCodeInt() == ResponseCode.INVALID_TOKEN) {
                        msg = "TOKEN异常";
                    } else if (((ResponseErrorException) t).getCodeInt() == ResponseCode.DEVICE_ID_ERROR) {
                        msg = "设备不存在";
                    } else if (((ResponseErrorException) t).getCodeInt() == ResponseCode.DEVICE_OUTLINE) {
                        //前往添加设备引导页
                        Intent intent = new Intent(InitActivity.this, AddDeviceGuideActivity.class);
                        // Passes the same serial and validate code on to the guide page.
                        intent.putExtra("deviceSn", deviceSn);
                        intent.putExtra("validateCode", validateCode);
                        startActivity(intent);
                    } else if (((ResponseErrorException) t).getCodeInt() == 2003) {
                        msg = "设备校验码错误";
                    } else if (((ResponseErrorException) t).getCodeInt() == 2005) {
                        //前往添加设备引导页
                        Intent intent = new Intent(InitActivity.this, AddDeviceGuideActivity.class);
                        intent.putExtra("deviceSn", deviceSn);
                        intent.putExtra("validateCode", validateCode);
                        startActivity(intent);
                    } else if (((ResponseErrorException) t).getCodeInt() == 2007) {
                        msg = "设备属于专属项目，无添加权限";
                    } else if (((ResponseErrorException) t).getCodeInt() == 2010) {
                        msg = "超过基础套餐路数限额";
                    } else {
                        // Any code not listed above falls back to a generic failure message.
                        msg = "请求失败";
                    }
                    if (!TextUtils.isEmpty(msg)) {
                        Toast.makeText(Utils.getApp(), msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Errors of any other type get the generic failure toast without their cause
                    // being inspected.
                    Toast.makeText(Utils.getApp(), "请求失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 查询设备详情
     *
     * @param deviceSn   设备序列号
     * @param deviceType 设备类型
     */
    public void getDeviceDetails(String deviceSn, String deviceType) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceSn", deviceSn);

        // Only onNext is overridden, so failures are left to DefaultSubscriber's own handling.
        AppImpl.getInstance(this).getDeviceDetail(params)
                .subscribe(new DefaultSubscriber<ResponseData<DeviceDetailBean>>() {

                    @Override
                    public void onNext(ResponseData<DeviceDetailBean> deviceDetalsBeanResponseData) {

                        List<VideoChannelsBean> videoChannelsList = deviceDetalsBeanResponseData.getData().getVideoChannels();
                        // Each channel gets the serial passed in and the device-wide channel and
                        // stream counts, so one channel bean carries everything PlayBean needs.
                        for (VideoChannelsBean videoChannels:videoChannelsList) {
                            videoChannels.setDeviceSn(deviceSn);
                            videoChannels.setChannelCount(deviceDetalsBeanResponseData.getData().getChannelCount());
                            videoChannels.setStreamCount(deviceDetalsBeanResponseData.getData().getStreamCount());
                        }
                        // Only the first channel is played; an empty channel list makes get(0)
                        // throw IndexOutOfBoundsException.
                        VideoChannelsBean value = videoChannelsList.get(0);

                        // isOnline becomes 1 or 0 for the last argument.
                        PlayBean<VideoChannelsBean> playBean = new PlayBean(1, value.getDeviceSn(), value.getChannelId(),value.getChannelName(),value.getChannelCount(),value.getStreamCount(),value.getChannelAbility(),value.isOnline()?1:0);

                        Intent playIntent = new Intent(InitActivity.this, JVMultiPlayActivity.class);
                        // The single PlayBean is sent as a fastjson string under the
                        // "PLAY_BEAN_LIST" key.
                        playIntent.putExtra("PLAY_BEAN_LIST", JSONObject.toJSONString(playBean));
                        startActivity(playIntent);
                    }

                });
    }

    /**
     * 返回桌面
     */
    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms leave the app. With exitTime 7000, a press at t=10000 is 3000
        // ms later, so it only shows the exit hint and sets exitTime to 10000. A press at 11500 is
        // 1500 ms later and goes home.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            this.isKillProcess = false;
            TUtils.show(getApplicationContext(), R.string.exit);
            exitTime = System.currentTimeMillis();
        } else {
            // isKillProcess stops a further quick press from starting the home screen and the exit
            // a second time.
            if (this.isKillProcess) {
                return;
            }
            isKillProcess = true;
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 如果是服务里调用，必须加入new
            // task标识
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            this.finish();
            // System.exit(0) then ends the whole process, not just this activity.
            System.exit(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initPlayer() {
    }

}
