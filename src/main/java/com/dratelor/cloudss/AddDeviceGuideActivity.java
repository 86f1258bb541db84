/*
 * Second step of adding a device: shows the guide, then hands the deviceSn and validateCode extras
 * it was started with, unchanged, to SettingNetActivity and closes itself. onCreate reads both
 * extras and makes this activity the listener for both the top bar and the next button, so onClick
 * handles both.
 */
package com.dratelor.cloudss;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dratelor.cloudss.base.BaseActivity;
import com.dratelor.cloudss.basic.utils.StatusBarUtil;

/**
 * Tells the user to power the camera and get it ready to join the Wi-Fi; "next" goes on to
 * SettingNetActivity with the serial and validation code.
 */
public class AddDeviceGuideActivity extends BaseActivity {
    private String deviceSn;
    private String validateCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_guide);
        StatusBarUtil.setLightStatusBarColor(this);
        // Either extra may be missing; a null is passed on as it is.
        deviceSn = getIntent().getStringExtra("deviceSn");
        validateCode = getIntent().getStringExtra("validateCode");
        getTopBarView().setTopBar(R.drawable.selector_back_icon, R.string.add_device_guide_title, -1, this);
        findViewById(R.id.tv_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_btn) {
            onBackPressed();
        } else if (v.getId() == R.id.tv_next) {
            Intent intent = new Intent(this, SettingNetActivity.class);
            intent.putExtra("deviceSn", deviceSn);
            intent.putExtra("validateCode", validateCode);
            startActivity(intent);
            // Finishing takes the guide off the back stack, so pressing back in SettingNetActivity
            // skips it.
            finish();
        }
    }
}
