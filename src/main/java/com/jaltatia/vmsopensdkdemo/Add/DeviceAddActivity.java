/*
 * Menu screen that offers three ways to add a device and passes the current project and region to
 * whichever screen is chosen. initData reduces the project extra to its part before the first
 * comma and fetches the access-server config from the SDK once. The SmartConfig and auto-discover
 * screens also receive that config's remote server IP and port; the soft-AP screen receives only
 * the project and region.
 */
package com.jaltatia.vmsopensdkdemo.Add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltatia.vmsopensdk.bean.DeviceAccessServerConfig;
import com.jaltatia.vmsopensdkdemo.R;
import com.jaltatia.vmsopensdkdemo.common.BaseActivity;

public class DeviceAddActivity extends BaseActivity implements View.OnClickListener {

    private TextView                 mSmartConfigTv;
    private TextView                 mSoftApTv;
    private TextView                 mAutoDeviceTv;

    private EditText                 mQRCodeEt;

    private TextView                 mServerInfoTv;

    private String                   projectID;
    private int                      regionID;

    private DeviceAccessServerConfig mServerConfig;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_device_add );

        // initData reads mSDKCtx from BaseActivity and fills mServerConfig, which onClick needs.
        initData();
        initView();
    }

    private void initView() {

        ( (TextView) findViewById( R.id.title_bar_center_tv ) ).setText( R.string.device_add_device );

        mSmartConfigTv = findViewById( R.id.device_add_smart_config_tv );
        mSmartConfigTv.setOnClickListener( this );

        mSoftApTv = findViewById( R.id.device_add_soft_ap_tv );
        mSoftApTv.setOnClickListener( this );

        mAutoDeviceTv = findViewById( R.id.device_add_auto_device_tv );
        mAutoDeviceTv.setOnClickListener( this );

        mQRCodeEt = findViewById( R.id.device_add_qrcode_edt );
    }

    private void initData() {
        String temp = getIntent().getStringExtra( "projectID" );
        regionID = getIntent().getIntExtra( "regionID", 1 );
        // Keeps only the part before the first comma, so "p1,Office" becomes "p1". The extra must
        // contain a comma: without one, indexOf returns -1 and substring throws.
        projectID = temp.substring( 0, temp.indexOf( "," ) );
        // Read once per screen; each click reuses the remote IP and port from this config.
        mServerConfig = mSDKCtx.getDevAddContext().getDeviceAccessServerConfig();
    }

    public static void startActivity( Activity activity, String projectID, String regionID )
    {
        Intent intent = new Intent( activity, DeviceAddActivity.class );
        intent.putExtra( "projectID", projectID );
        // regionID comes in as a string and is parsed here; a non-numeric value throws
        // NumberFormatException before the screen starts.
        intent.putExtra( "regionID", Integer.parseInt( regionID ) );
        activity.startActivity( intent );
    }

    @Override
    public void onClick( View v )
    {
        int id = v.getId();
        if ( id == R.id.device_add_smart_config_tv ) {
            SmartConfigActivity.startActivity( DeviceAddActivity.this, projectID, regionID, mServerConfig.getRemoteServerIp(), mServerConfig.getRemoteServerPort() );
        } else if ( id == R.id.device_add_soft_ap_tv ) {
            // Soft-AP setup receives no server address, unlike the other two paths.
            SoftApActivity.startActivity( DeviceAddActivity.this, projectID, regionID );
        } else if ( id == R.id.device_add_auto_device_tv ) { //自动发现设备
            AutoDiscoverDeviceActivity.startActivity( DeviceAddActivity.this, projectID, regionID, mServerConfig.getRemoteServerIp(), mServerConfig.getRemoteServerPort() );
        }
    }

}
