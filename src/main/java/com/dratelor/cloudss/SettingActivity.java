/*
 * Holds the device serial and validation code passed in the launch intent and hides the top bar.
 * Its add-device handler turns server error codes into a toast or a jump to another screen. It
 * also closes itself when a result with RC_PERM comes back without the storage and phone-state
 * permissions, and it exits the whole app on a second back press within two seconds.
 */
package com.dratelor.cloudss;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dratelor.cloudss.base.BaseActivity;
import com.dratelor.cloudss.basic.utils.StatusBarUtil;
import com.dratelor.cloudss.basic.utils.TUtils;
import com.dratelor.cloudss.netmodule.base.Utils;
import com.dratelor.cloudss.netmodule.base.bean.bean;
import com.dratelor.cloudss.netmodule.net.retrofit.exception.ResponseErrorException;
import com.dratelor.cloudss.netmodule.net.retrofit.impl.AppImpl;
import com.dratelor.cloudss.netmodule.net.retrofit.request.ResponseCode;
import com.dratelor.cloudss.netmodule.net.retrofit.request.ResponseData;
import com.dratelor.cloudss.netmodule.net.retrofit.subscriber.DefaultSubscriber;

import java.util.HashMap;

import pub.devrel.easypermissions.EasyPermissions;

public class SettingActivity extends BaseActivity {

    /**
     * Results carrying this request code are checked for the storage-write and phone-state
     * permissions in onActivityResult.
     */
    private static final int RC_PERM = 123;
    String deviceSn;
    String validateCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setLightStatusBarColor(SettingActivity.this);
        }

        getTopBarView().setVisibility(View.GONE);

        Intent mIntent = getIntent();
        deviceSn = mIntent.getStringExtra("deviceSn");
        validateCode = mIntent.getStringExtra("validateCode");
    }


    /**
     * On success this shows a toast and closes the screen. On failure only ResponseErrorException
     * is handled; any other Throwable is ignored with no feedback.
     */
    private void addDevice(String deviceSn, String validateCode) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceSn", deviceSn);
        map.put("validateCode", validateCode);
        AppImpl.getInstance(this)
                .addDevice(map)
                .subscribe(new DefaultSubscriber<ResponseData<bean>>() {
                    @Override
                    public void onNext(ResponseData<bean> objectResponseData) {
                        Toast.makeText(Utils.getApp(), "", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        String msg = "";
                        // Each branch either sets a toast message or navigates. DEVICE_OUTLINE
                        // opens AddDeviceGuideActivity and code 2005 opens SettingNetActivity,
                        // both forwarding the same serial and validation code, while this activity
                        // stays open underneath.
                        if (throwable instanceof ResponseErrorException) {
                            ResponseErrorException exception = (ResponseErrorException) throwable;
                            if (exception.getCodeInt() == ResponseCode.REQUEST_ERROR) {
                                msg = "";
                            } else if (exception.getCodeInt() == ResponseCode.PARAM_ERROR) {
                                msg = "";
                            } else if (exception.getCodeInt() == ResponseCode.APPKEY_ERROR) {
                                msg = "";
                            } else if (exception.getCodeInt() == ResponseCode.INVALID_TOKEN) {
                                msg = "";
                            } else if (exception.getCodeInt() == ResponseCode.DEVICE_ID_ERROR) {
                                msg = "";
                            } else if (exception.getCodeInt() == ResponseCode.DEVICE_OUTLINE) {
                                System.out.println("");
                                Intent intent = new Intent(SettingActivity.this, AddDeviceGuideActivity.class);
                                intent.putExtra("deviceSn", deviceSn);
                                intent.putExtra("validateCode", validateCode);
                                startActivity(intent);
                            } else if (exception.getCodeInt() == 2003) {
                                msg = "";
                            } else if (exception.getCodeInt() == 2005) {
                                System.out.println("=============设备已被添加");
                                msg = "设备已被添加";
                                Intent intent = new Intent(SettingActivity.this, SettingNetActivity.class);
                                intent.putExtra("deviceSn", deviceSn);
                                intent.putExtra("validateCode", validateCode);
                                startActivity(intent);
                            } else if (exception.getCodeInt() == 2007) {
                                msg = "设备属于专属项目，无添加权限";
                            } else if (exception.getCodeInt() == 2010) {
                                msg = "";
                            } else {
                                msg = "";
                            }

                            // Branches whose message is empty skip the toast. Code 2005 both shows
                            // its message and navigates.
                            if (!TextUtils.isEmpty(msg)) {
                                Toast.makeText(Utils.getApp(), msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the request code matches, the activity stays only if both permissions are now
        // granted; otherwise it finishes.
        if (requestCode == RC_PERM) {
            //如果得到了权限就不走下边的逻辑了
            if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)) {
                return;
            }
            finish();
        }
    }

    /**
     * Set once the exit sequence starts, so a further back press during it does nothing.
     */
    private boolean isKillProcess;

    @Override
    public void onBackPressed() {
        // This implements a double-press exit. exitTime starts at 0, so the first press always
        // takes this branch, shows the hint and stamps the time. A press at t followed by another
        // at t+1500 ms exits; one at t+2500 ms only shows the hint again and restarts the window.
        if (System.currentTimeMillis() - exitTime > 2000) {
            isKillProcess = false;
            TUtils.show(getApplicationContext(), R.string.exit);
            exitTime = System.currentTimeMillis();
        } else {
            if (isKillProcess)
                return;
            isKillProcess = true;
            // Sends the user to the home screen, finishes this activity, then ends the whole
            // process with System.exit(0).
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            finish();
            System.exit(0);
        }
    }

    /**
     * Time of the last back press that showed the exit hint, in milliseconds since the epoch.
     */
    private long exitTime = 0;

    /**
     * 当activity获得焦点的时候，调用这个函数
     */
    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {

    }
}
