/*
 * Adds a device in four steps, each started by its own button, where each SDK request stores its
 * result for the next step. SmartConfig sends the QR code, SSID, password and phone Wi-Fi IP and
 * keeps the returned device info. Set-server-address pushes the server IP and port to that
 * device's IP and keeps the returned MAC. Add registers the device by MAC and keeps the new device
 * ID. Move places that ID under the project and region. Every request shows a loading indicator;
 * its callback hides the indicator and shows a toast on the UI thread.
 */
package com.jaltatia.vmsopensdkdemo.Add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltatia.vmsopensdk.bean.VMSSDKSmartConfigDeviceInfo;
import com.jaltatia.vmsopensdk.openctx.VMSReqListener;
import com.jaltatia.vmsopensdk.openctx.VMSSDKResponse;
import com.jaltatia.vmsopensdkdemo.R;
import com.jaltatia.vmsopensdkdemo.common.BaseActivity;
import com.jaltatia.vmsopensdkdemo.common.Common;
import com.jaltatia.vmsopensdkdemo.common.TPUtils;

public class SmartConfigActivity extends BaseActivity implements View.OnClickListener {

    private EditText mSSidEt;
    private EditText mPasswordEt;
    private EditText mQRCodeEt;

    private TextView mSmartConfigTv;

    private TextView mSmartConfigAddTv;

    private TextView mMoveDeviceTv;

    private TextView mSendAddressTv;

    /**
     * Taken from the launching intent; regionID falls back to 1 and port to -1 when the extra is
     * absent.
     */
    private String   projectID;
    private int      regionID;
    private String   mServerIP;
    private int      port;

    /**
     * Carried between button presses: mac is set by the server-address step and read by the add
     * step; mDeviceID is set by the add step and checked by the move step.
     */
    private String   mac;
    private String   mDeviceID;

    /**
     * Stays null until a SmartConfig request succeeds; the server-address button checks it before
     * sending.
     */
    private VMSSDKSmartConfigDeviceInfo deviceInfo;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_smart_config );

        initData();
        initView();
    }

    private void initView() {
        ( (TextView) findViewById( R.id.title_bar_center_tv ) ).setText( "SmartConfig" );

        mQRCodeEt = findViewById( R.id.device_add_smart_config_qrcode_edt );
        mSSidEt = findViewById( R.id.device_add_smart_config_ssid_edt );
        mPasswordEt = findViewById( R.id.device_add_smart_config_pwd_edt );

        mSmartConfigTv = findViewById( R.id.device_add_smart_config_btn );
        mSmartConfigTv.setOnClickListener( this );

        mSmartConfigAddTv = findViewById( R.id.device_add_smart_config_add_btn );
        mSmartConfigAddTv.setOnClickListener( this );

        mMoveDeviceTv = findViewById( R.id.device_add_smart_config_move_device_btn );
        mMoveDeviceTv.setOnClickListener( this );

        mSendAddressTv = findViewById( R.id.device_add_smart_config_set_server_address_btn );
        mSendAddressTv.setOnClickListener( this );
    }

    private void initData() {

        projectID = getIntent().getStringExtra( "projectID" );
        regionID = getIntent().getIntExtra( "regionID", 1 );
        mServerIP = getIntent().getStringExtra( "server_ip" );
        port = getIntent().getIntExtra( "server_port", -1 );
    }

    public static void startActivity( Activity activity, String projectID, int regionID, String serverIP, int port )
    {
        Intent intent = new Intent( activity, SmartConfigActivity.class );
        intent.putExtra( "projectID" , projectID);
        intent.putExtra( "regionID" , regionID);
        intent.putExtra( "server_ip" , serverIP);
        intent.putExtra( "server_port" , port);
        activity.startActivity( intent );
    }

    @Override
    public void onClick( View v )
    {
        int id = v.getId();
        if ( id == R.id.device_add_smart_config_btn ) {
            showLoading( null );

            // Appending "" turns each Editable into a String, so an empty field is sent as an
            // empty string.
            mSDKCtx.getDevAddContext().reqSmartConfig( projectID, mQRCodeEt.getText() + "", mSSidEt.getText() + "",
                    mPasswordEt.getText() + "", TPUtils.getWifiIPAddress( SmartConfigActivity.this ), true, 60, new VMSReqListener<VMSSDKSmartConfigDeviceInfo>() {
                @Override
                public int callBack( VMSSDKResponse<VMSSDKSmartConfigDeviceInfo> response )
                {
                    runOnUiThread( new Runnable() {
                        @Override
                        public void run()
                        {
                            // The indicator is hidden before the result is checked, so it goes
                            // away on both success and failure.
                            dismissLoading();
                            if ( response.getErrCode() == 0 ) {
                                // Kept so the server-address step can read the device's IP from
                                // it.
                                deviceInfo = response.getData();
                                Toast.makeText( SmartConfigActivity.this, getString( R.string.smartconfig_success ), Toast.LENGTH_SHORT ).show();
                            } else {
                                Toast.makeText( SmartConfigActivity.this, getString( R.string.smartconfig_failure ), Toast.LENGTH_SHORT ).show();
                            }
                        }
                    } );
                    return 0;
                }
            });
        } else if (id == R.id.device_add_smart_config_set_server_address_btn) {
            // Reads the IP found by the SmartConfig step, so it stops here with a toast until that
            // step has succeeded. The device is addressed on port 80.
            if ( deviceInfo == null ) {
                Toast.makeText( SmartConfigActivity.this, "设备信息为空，请先进行SmartConfig配置", Toast.LENGTH_SHORT ).show();
                return;
            }
            showLoading( null );
            // On success the response data is the device's MAC, which the add step needs.
            mSDKCtx.getDevAddContext().reqSetDeviceServersAddress( true, mServerIP, port, deviceInfo.getIP(), 80, "TP_LINK", Common.getDeviceAddUsername( this ), Common.getDeviceAddPassword( this ), 1, new VMSReqListener<String>() {
                @Override
                public int callBack( VMSSDKResponse<String> response ) {
                    runOnUiThread( new Runnable() {
                        @Override
                        public void run()
                        {
                            dismissLoading();
                            if ( response.getErrCode() == 0 ) {
                                // The add step reads this field, so a failure leaves mac at
                                // whatever value it held before.
                                mac = response.getData();
                                Toast.makeText( SmartConfigActivity.this, "下发服务器配置成功,可以进行添加设备", Toast.LENGTH_SHORT ).show();
                            } else {
                                Toast.makeText( SmartConfigActivity.this, "下发服务器配置失败", Toast.LENGTH_SHORT ).show();
                            }
                        }
                    } );
                    return 0;
                }
            } );
        } else if (id == R.id.device_add_smart_config_add_btn) {
            showLoading( null );
            // Sends mac as it currently stands; the same stored username and password fill both
            // credential pairs.
            mSDKCtx.getDevAddContext().reqPriAddDevice( projectID, mac, Common.getDeviceAddUsername( this ), Common.getDeviceAddPassword( this ), Common.getDeviceAddUsername( this ), Common.getDeviceAddPassword( this ), new VMSReqListener<String>() {
                @Override
                public int callBack( VMSSDKResponse<String> response ) {
                    runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            if ( response.getErrCode() == 0 ) {
                                // Setting this value is what enables the move step, since that
                                // step refuses an empty ID.
                                mDeviceID = response.getData();
                                Toast.makeText( SmartConfigActivity.this, "添加设备成功,可以进行移动设备", Toast.LENGTH_SHORT ).show();
                            } else {
                                Toast.makeText( SmartConfigActivity.this, "添加设备失败", Toast.LENGTH_SHORT ).show();
                            }
                        }
                    } );
                    return 0;
                }
            } );
        } else if (id == R.id.device_add_smart_config_move_device_btn) {
            // TextUtils.isEmpty treats both null and "" as empty, so the move step stops here
            // until an add has succeeded.
            if ( TextUtils.isEmpty( mDeviceID ) ) {
                Toast.makeText( SmartConfigActivity.this, "设备ID不能为空，请先添加设备", Toast.LENGTH_SHORT ).show();
                return;
            }
            showLoading( null );

            //调用移动设备接口，移动到对应的机构和区域下
            String[] s = {mDeviceID};
            // projectID fills both project arguments, and regionID is sent as its decimal string,
            // so region 2 goes as "2".
            mSDKCtx.getDevAddContext().reqMoveDeviceUnderProjectAndReigon( s, projectID, projectID, String.valueOf( regionID ), new VMSReqListener<Void>() {
                @Override
                public int callBack( VMSSDKResponse<Void> response ) {
                    runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            // Hidden before the toast on both outcomes, ending the last step of
                            // the flow.
                            dismissLoading();
                            if ( response.getErrCode() == 0 ) {
                                Toast.makeText( SmartConfigActivity.this, "移动设备成功", Toast.LENGTH_SHORT ).show();
                            } else {
                                Toast.makeText( SmartConfigActivity.this, "移动设备失败", Toast.LENGTH_SHORT ).show();
                            }
                        }
                    } );
                    return 0;
                }
            } );
        }
    }

}
