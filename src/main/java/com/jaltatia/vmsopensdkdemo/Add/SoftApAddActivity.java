/*
 * Takes a scanned Wi-Fi network from the previous screen, adds the password the user types, and
 * sends it to the device through the SDK's device-add context. A second button asks the SDK for
 * the device's connection status. Both requests show the shared loading dialog. Their callbacks
 * switch to the UI thread to dismiss it and report the outcome in a toast. The project and region
 * IDs arrive as extras but are only stored here.
 */
package com.jaltatia.vmsopensdkdemo.Add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltatia.vmsopensdk.bean.CPEWifiScanResult;
import com.jaltatia.vmsopensdk.bean.VMSSDKSendWifiResult;
import com.jaltatia.vmsopensdk.openctx.VMSReqListener;
import com.jaltatia.vmsopensdk.openctx.VMSSDKResponse;
import com.jaltatia.vmsopensdkdemo.R;
import com.jaltatia.vmsopensdkdemo.common.BaseActivity;

public class SoftApAddActivity extends BaseActivity implements View.OnClickListener {

    /** WiFi密码 Edt */
    private EditText mPwdEt;
    /** 发送wifi Tv */
    private TextView mSendWifiTv;
    /** 获取连接状态Tv */
    private TextView mGetStatusTv;
    /** 项目id */
    private String projectID;
    /** 区域ID */
    private int regionID;
    /** WiFi信息 */
    private CPEWifiScanResult wifiInfo;
    /** 发送Wifi结果 */
    private VMSSDKSendWifiResult mResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft_ap_add);
        initData();
        initView();
    }

    private void initView() {
        TextView centerTv = findViewById(R.id.title_bar_center_tv);
        centerTv.setText("SoftAp");
        mPwdEt = findViewById(R.id.device_add_soft_ap_wifi_pwd_edt);
        mSendWifiTv = findViewById(R.id.device_add_soft_ap_send_wifi_btn);
        mSendWifiTv.setOnClickListener(this);
        mGetStatusTv = findViewById(R.id.device_add_soft_ap_get_connect_btn);
        mGetStatusTv.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        projectID = intent.getStringExtra("projectID");
        regionID = intent.getIntExtra("regionID", 1);
        // The network arrives as a Serializable extra under "wifi_info", the key startActivity
        // writes. Without that extra, wifiInfo is null and the send button fails at setPassword.
        wifiInfo = (CPEWifiScanResult) intent.getSerializableExtra("wifi_info");
    }

    /**
     * @param projectID 项目id
     * @param regionID 区域id
     * @param wifiInfo wifi信息
     */
    public static void startActivity(Activity from, String projectID, int regionID,CPEWifiScanResult wifiInfo) {
        Intent intent = new Intent(from, SoftApAddActivity.class);
        intent.putExtra("projectID", projectID);
        intent.putExtra("regionID", regionID);
        // wifiInfo goes into the intent as a Serializable extra, which matches the cast in
        // initData.
        intent.putExtra("wifi_info", wifiInfo);
        from.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.device_add_soft_ap_send_wifi_btn) {
            showLoading(null);
            // The password is written into the same object on every send, so a later send
            // overwrites it. An empty field sends an empty string.
            wifiInfo.setPassword(String.valueOf(mPwdEt.getText()));
            mSDKCtx.getDevAddContext().reqSendWifiInfo(wifiInfo, new VMSReqListener<VMSSDKSendWifiResult>() {
                @Override
                public int callBack(final VMSSDKResponse<VMSSDKSendWifiResult> vmssdkResponse) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            // The data is read only when the error code is 0. isIsSupportAp then
                            // chooses between the success toast and the hint to add the device
                            // through auto-discovery instead.
                            if (vmssdkResponse.getErrCode() == 0) {
                                mResult = vmssdkResponse.getData();
                                if (mResult.isIsSupportAp()){
                                    Toast.makeText(SoftApAddActivity.this, "发送Wifi信息成功", Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(SoftApAddActivity.this, "设备不支持SoftAp，请将设备连接路由器，到自动发现设备中添加", Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                Toast.makeText(SoftApAddActivity.this, "发送Wifi信息失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    return 0;
                }
            });
        } else if (id == R.id.device_add_soft_ap_get_connect_btn){
            // Each request calls showLoading once and its callback calls dismissLoading once. This
            // keeps the base class's count balanced even if both buttons are pressed before either
            // reply arrives.
            showLoading(null);
            // The 60 is passed to the SDK as given, and the callback receives an Integer status.
            mSDKCtx.getDevAddContext().reqGetConnectStatus(60, new VMSReqListener<Integer>() {
                @Override
                public int callBack(final VMSSDKResponse<Integer> vmssdkResponse) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            dismissLoading();
                            // Success needs two checks: the error code must be 0 and the returned
                            // status must also be 0. Any other status, or a non-zero error code,
                            // shows the same failure toast.
                            if (vmssdkResponse.getErrCode() == 0) {
                                // getData is unboxed for this comparison, so a null status with
                                // error code 0 would throw here.
                                if (vmssdkResponse.getData() == 0) {
                                    Toast.makeText(SoftApAddActivity.this, "设备Wifi连接成功，请到自动发现添加设备", Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(SoftApAddActivity.this, "设备Wifi连接失败", Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                Toast.makeText(SoftApAddActivity.this, "设备Wifi连接失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    return 0;
                }
            });
        }
    }
}
