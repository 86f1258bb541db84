/*
 * Lets the user enter a device IP, asks the SDK's device-add context to start a SoftAp session
 * with it and scan for Wi-Fi networks, and lists the results. The project and region IDs arrive as
 * intent extras through startActivity. They are passed on unchanged to SoftApAddActivity, along
 * with the network the user taps. The scan list is kept in a field so that a click position from
 * the adapter can be mapped back to a network. Each successful scan replaces both the list and the
 * adapter.
 */
package com.jaltatia.vmsopensdkdemo.Add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vmsopensdk.bean.CPEWifiScanResult;
import com.jaltatia.vmsopensdk.openctx.VMSReqListener;
import com.jaltatia.vmsopensdk.openctx.VMSSDKResponse;
import com.jaltatia.vmsopensdkdemo.R;
import com.jaltatia.vmsopensdkdemo.common.BaseActivity;

import java.util.ArrayList;

public class SoftApActivity extends BaseActivity implements View.OnClickListener, WifiListAdapter.OnWifiClickListener {

    /** 设备ip Edt */
    private EditText mDeviceIPEt;
    /** 获取WiFi list Tv */
    private TextView mGetWifiListTv;
    /** wifi列表 View */
    private RecyclerView mWifiListView;
    /** WiFi列表 Adapter */
    private WifiListAdapter mWifiListAdapter;
    /** WiFi 扫描结果 */
    private ArrayList<CPEWifiScanResult> mWifiScanResult;
    /** 项目id */
    private String projectID;
    /** 区域id */
    private int regionID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft_ap);

        initData();
        initView();
    }

    private void initView() {
        TextView centerTv = findViewById(R.id.title_bar_center_tv);
        centerTv.setText("SoftAp");
        mDeviceIPEt = findViewById(R.id.device_add_soft_ap_ip_edt);
        mGetWifiListTv = findViewById(R.id.device_add_soft_ap_get_wifi_btn);
        mGetWifiListTv.setOnClickListener(this);
        mWifiListView = findViewById(R.id.device_add_soft_ap_wifi_list_view);
        mWifiListView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initData() {
        Intent intent = getIntent();
        projectID = intent.getStringExtra("projectID");
        // A missing regionID extra falls back to 1, and a missing projectID leaves the field null.
        regionID = intent.getIntExtra("regionID", 1);
    }

    /**
     * @param projectID 项目id
     * @param regionID 区域id
     */
    public static void startActivity(Activity from, String projectID, int regionID) {
        // The extra keys written here must match the ones initData reads: "projectID" and
        // "regionID".
        Intent intent = new Intent(from, SoftApActivity.class);
        intent.putExtra("projectID", projectID);
        intent.putExtra("regionID", regionID);
        from.startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.device_add_soft_ap_get_wifi_btn) {
            // showLoading raises the base class's loading count, so this click must reach
            // dismissLoading in the callback to lower it again. Both the success and the failure
            // branch do so.
            showLoading(null);
            // The typed text is passed as given, even when empty, with the fixed arguments 80 and
            // 0. The scan request is issued straight after, in the same click.
            mSDKCtx.getDevAddContext().reqSoftApInit(String.valueOf(mDeviceIPEt.getText()),80,0);
            mSDKCtx.getDevAddContext().reqDevReqScanWifi(new VMSReqListener<ArrayList<CPEWifiScanResult>>() {
                @Override
                public int callBack(final VMSSDKResponse<ArrayList<CPEWifiScanResult>> vmssdkResponse) {
                    // The callback's work touches views and toasts, so it is moved to the UI
                    // thread with runOnUiThread, and the callback itself returns 0 at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            if (vmssdkResponse.getErrCode() == 0) {
                                Toast.makeText(SoftApActivity.this, "获取Wifi列表成功", Toast.LENGTH_SHORT).show();
                                // The field is replaced, not merged, so a position seen in
                                // onWifiClick always indexes the list that the current adapter
                                // shows.
                                mWifiScanResult = vmssdkResponse.getData();
                                mWifiListAdapter = new WifiListAdapter(mWifiScanResult, SoftApActivity.this,SoftApActivity.this);
                                mWifiListView.setAdapter(mWifiListAdapter);
                            }else {
                                Toast.makeText(SoftApActivity.this, "获取Wifi列表失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    return 0;
                }
            });
        }
    }

    @Override
    public void onWifiClick(int position) {
        // The position indexes the same list that was handed to the adapter. Clicks can only come
        // after a successful scan has filled it.
        CPEWifiScanResult wifi = mWifiScanResult.get(position);
        SoftApAddActivity.startActivity(this,projectID,regionID,wifi);
    }
}
