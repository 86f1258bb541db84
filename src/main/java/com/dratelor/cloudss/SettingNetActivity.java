/*
 * Collects the Wi-Fi name and password a device should join and passes them to QrCodeActivity,
 * together with the device serial and validation code received in the intent. Each time the screen
 * resumes, it refills the name field from the phone's current connection. The go button checks
 * that both fields are filled and that the phone is not on a 5 GHz network, then launches the QR
 * screen and closes this one. An eye icon toggles whether the password is shown.
 */
package com.dratelor.cloudss;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dratelor.cloudss.base.BaseActivity;
import com.dratelor.cloudss.basic.utils.StatusBarUtil;
import com.dratelor.cloudss.netmodule.base.Utils;
import com.dratelor.cloudss.utils.ToastUtils;

import java.util.List;

public class SettingNetActivity extends BaseActivity {

    private TextView tv_go;
    /**
     * True while the password is displayed in plain text; it drives both the input type and the
     * eye icon.
     */
    private boolean isShow = false;
    private ImageView iv_pas_status;
    private EditText et_wifi_name, et_wifi_pas;
    private String deviceSn;
    private String validateCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_net);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setLightStatusBarColor(SettingNetActivity.this);
        }

        Intent mIntent = getIntent();
        deviceSn = mIntent.getStringExtra("deviceSn");
        validateCode = mIntent.getStringExtra("validateCode");

        //设置顶部标签
        getTopBarView().setTopBar(R.drawable.selector_back_icon, -1, -1, this);

        //初始控件
        et_wifi_name = findViewById(R.id.et_wifi_name);
        et_wifi_pas = findViewById(R.id.et_wifi_pas);
        iv_pas_status = findViewById(R.id.iv_pas_status);
        tv_go = findViewById(R.id.tv_go);

        //设置控件监听
        tv_go.setOnClickListener(this);
        iv_pas_status.setOnClickListener(this);
    }


    /**
     * 当activity获得焦点的时候，调用这个函数
     */
    @Override
    protected void onResume() {
        super.onResume();
        //首先清除原有wifi name
        et_wifi_name.setText("");

        // The name is refilled on every resume, so returning from system settings or the location
        // permission dialog picks up the current network. An empty result, including the case
        // where permission is still missing, shows a hint instead.
        String wifiName = getWIFIName();
        if (TextUtils.isEmpty(wifiName)) {
            ToastUtils.show(this, getText(R.string.input_wifi_no_tip));
        } else {
            if (et_wifi_name != null) {
                et_wifi_name.setText(wifiName);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_btn) {
            onBackPressed();
        } else if (v.getId() == R.id.iv_pas_status) {
            // Switches between a masked text password and a visible-password input type.
            if (isShow) {
                isShow = false;
                et_wifi_pas.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                isShow = true;
                et_wifi_pas.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            iv_pas_status.setImageResource(isShow ? R.drawable.cloud_pas_eye_shown : R.drawable.cloud_pas_eye);

        } else if (v.getId() == R.id.tv_go) {
            //配置WiFi，展示二维码
            String wifiName = et_wifi_name.getText().toString();
            String wifiPwd = et_wifi_pas.getText().toString();

            // Checks run in order and stop at the first failure: missing name, missing password,
            // then a 5 GHz connection, each with its own hint.
            if (TextUtils.isEmpty(wifiName)) {
                ToastUtils.show(this, getText(R.string.input_wifi_tip));
            } else if (TextUtils.isEmpty(wifiPwd)) {
                ToastUtils.show(this, getText(R.string.input_wifi_pas_tip));
            } else if (isWifi5G(this)) {
                ToastUtils.show(this, getText(R.string.input_wifi_5g_tip));
            } else {
                Intent mIntent = new Intent(this, QrCodeActivity.class);
                mIntent.putExtra("wifi_name", wifiName);
                mIntent.putExtra("", wifiPwd);
                mIntent.putExtra("deviceSn", deviceSn);
                mIntent.putExtra("validateCode", validateCode);
                startActivity(mIntent);
                // This screen is closed, so going back from the QR screen skips this form.
                finish();
            }
        }
    }

    /**
     * Returns the current network's SSID without surrounding quotes. It returns an empty string
     * when location permission is not yet granted; in that case permission is requested and the
     * name is read again when the screen resumes. It also returns an empty string when the
     * configured-network list is null.
     */
    public String getWIFIName() {
        String ssid = "";
        WifiManager wm = (WifiManager) Utils.getApp().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            WifiInfo info = wm.getConnectionInfo();
            int netID = info.getNetworkId();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                return "";
            }
            // From Android 10 normal apps are given no configured networks: the connection names
            // its own network, when it knows it.
            if (!WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
                ssid = info.getSSID();
            }
            // A configured network whose id matches the connection overrides the name from
            // getSSID. When the list is null, the method returns empty even if getSSID already
            // gave a name.
            List<WifiConfiguration> configs = wm.getConfiguredNetworks();
            if (configs == null) {
                return "";
            }
            for (WifiConfiguration wifiConfiguration : configs) {
                if (wifiConfiguration.networkId == netID) {
                    ssid = wifiConfiguration.SSID;
                }
            }
        }
        // Android reports SSIDs wrapped in double quotes, so "Home" becomes Home. Each quote is
        // stripped on its own, so a name with a single leading or trailing quote still loses it.
        if (ssid != null && ssid.startsWith("\"")) {
            ssid = ssid.substring(1);
        }
        if (ssid != null && ssid.endsWith("\"")) {
            ssid = ssid.substring(0, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * 判断手机所连接的WIFI是否是 5g 信号。此方法必须在wifi连接上后调用才可以正常工作
     */

    public static boolean isWifi5G(Context context) {
        WifiManager wifiManager = (WifiManager)
                context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        int frequency = 0;
        // Above API 21 the frequency comes straight from the connection. On older versions it is
        // looked up in the scan results by the SSID with its surrounding quotes removed, and it
        // stays 0 if no result matches.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            frequency = wifiinfo.getFrequency();
        } else {
            String ssid = wifiinfo.getSSID();
            if (ssid != null && ssid.length() > 2) {
                String ssidTemp = ssid.substring(1, ssid.length() - 1);
                //热点列表（5g,2.4g）
                List<ScanResult> scanResultList = wifiManager.getScanResults();

                for (ScanResult scanResult : scanResultList) {
                    if (scanResult.SSID.equals(ssidTemp)) {
                        frequency = scanResult.frequency;
                        break;
                    }
                }
            }
        }
        // Treats 4900–5900 MHz, both ends excluded, as 5 GHz. For example, 5180 gives true, 2437
        // gives false, and an unknown frequency of 0 gives false.
        if (frequency > 4900 && frequency < 5900) {
            return true;
        } else {
            return false;
        }
    }


}
