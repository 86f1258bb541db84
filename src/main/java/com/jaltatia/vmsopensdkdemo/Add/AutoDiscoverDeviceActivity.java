/*
 * Lets the user discover devices on the phone's Wi-Fi network and add any of them by tapping its
 * row. The project, region, server IP and port come in as intent extras and are read before the
 * views are set up. The discover button sends the phone's Wi-Fi address to the SDK discovery
 * request and shows the returned devices through DiscoverDeviceAdapter. A row's add button starts
 * three chained SDK requests: push the server address to the device, add it by the returned MAC,
 * then move the new device ID under the project and region. A failure at any step ends the chain,
 * hides the loading indicator and shows a toast.
 */
package com.jaltatia.vmsopensdkdemo.Add;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vmsopensdk.bean.VMSSDKDeviceBeanFromOnvif;
import com.jaltatia.vmsopensdk.openctx.VMSReqListener;
import com.jaltatia.vmsopensdk.openctx.VMSSDKResponse;
import com.jaltatia.vmsopensdkdemo.R;
import com.jaltatia.vmsopensdkdemo.common.BaseActivity;
import com.jaltatia.vmsopensdkdemo.common.Common;

import java.util.ArrayList;

public class AutoDiscoverDeviceActivity  extends BaseActivity implements View.OnClickListener, DiscoverDeviceAdapter.OnWifiClickListener {

    private TextView              mDiscoverDeviceTv;
    private RecyclerView          mDeviceListView;
    /**
     * The list from the last successful discovery, handed as is to the adapter, so an adapter
     * position indexes it directly in onWifiClick; it stays null until a discovery succeeds.
     */
    private ArrayList<VMSSDKDeviceBeanFromOnvif> deviceBean;
    private DiscoverDeviceAdapter deviceAdapter;

    /**
     * Copied from the launching intent in initData; regionID falls back to 1 and port to -1 when
     * the extra is absent.
     */
    private String                projectID;
    private int                   regionID;
    private String                mServerIP;
    private int                   port;



    /**
     * Passed from step to step in the add chain: mac comes from the server-address response and
     * feeds the add request; deviceID comes from the add response and feeds the move request.
     */
    private String                mac;
    private String                deviceID;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_auto_discover_device );

        initData();
        initView();
    }

    private void initView() {
        mDiscoverDeviceTv = findViewById( R.id.device_add_auto_discover_btn );
        mDiscoverDeviceTv.setOnClickListener( this );

        mDeviceListView = findViewById( R.id.device_add_auto_discover_list_view );
        // The list stays empty until a discovery succeeds, because the adapter is only attached
        // then.
        mDeviceListView.setLayoutManager( new LinearLayoutManager( this ) );
    }

    private void initData() {

        projectID = getIntent().getStringExtra( "projectID" );
        regionID = getIntent().getIntExtra( "regionID", 1 );
        mServerIP = getIntent().getStringExtra( "server_ip" );
        port = getIntent().getIntExtra( "server_port", -1 );
    }

    /**
     * These extra keys must match the ones initData reads, or the values fall back to their
     * defaults.
     */
    public static void startActivity( Activity activity, String projectID, int regionID, String serverIP, int port )
    {
        Intent intent = new Intent( activity, AutoDiscoverDeviceActivity.class );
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
        if ( id == R.id.device_add_auto_discover_btn ) {
            // The loading indicator is hidden inside the callback, whether discovery succeeds or
            // fails.
            showLoading( null );
            // If the phone has no Wi-Fi address, getWifiIPAddress returns null and that null goes
            // to the request unchanged.
            mSDKCtx.getDevAddContext().reqDevDiscover( getWifiIPAddress(this), new VMSReqListener<ArrayList<VMSSDKDeviceBeanFromOnvif>>() {
                @Override
                public int callBack( VMSSDKResponse<ArrayList<VMSSDKDeviceBeanFromOnvif>> response ) {
                    // The toast and setAdapter both touch the UI, so the callback moves its work
                    // onto the UI thread.
                    runOnUiThread( new Runnable() {
                        @Override
                        public void run()
                        {
                            dismissLoading();
                            if ( response.getErrCode() == 0 ) {
                                Toast.makeText( AutoDiscoverDeviceActivity.this, "自动发现成功", Toast.LENGTH_SHORT ).show();
                                deviceBean = response.getData();
                                // Each discovery builds a new adapter; the activity serves as both
                                // the context and the row-click listener.
                                deviceAdapter = new DiscoverDeviceAdapter( deviceBean, AutoDiscoverDeviceActivity.this, AutoDiscoverDeviceActivity.this );
                                mDeviceListView.setAdapter( deviceAdapter );
                            } else {
                                Toast.makeText( AutoDiscoverDeviceActivity.this, "自动发现失败", Toast.LENGTH_SHORT ).show();
                            }
                        }
                    } );
                    return 0;
                }
            } );
        }
    }

    /**
     * A missing WifiInfo or an address of 0 counts as not connected to Wi-Fi, and the method
     * returns null.
     */
    public static String getWifiIPAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getIpAddress() != 0) {
            //已连接WIFI
            return intToIp(wifiInfo.getIpAddress());
        } else {
            return null;
        }
    }

    private static String intToIp(int ipAddress) {
        // WifiInfo stores the address with the first octet in the lowest byte, so the bytes are
        // read from low to high; 0x0101A8C0 gives 192.168.1.1. Each shifted value is masked with
        // 255, so sign extension from >> does not reach the output.
        return (ipAddress & 255) + "." + (ipAddress >> 8 & 255) + "." + (ipAddress >> 16 & 255) + "." + (ipAddress >> 24 & 255);
    }

    @Override
    public void onWifiClick( int position ) {
        VMSSDKDeviceBeanFromOnvif vmssdkDeviceBeanFromOnvif = deviceBean.get( position );
        showLoading( null );
        // Pushes the server IP and port to the device at its discovered IP on port 80, using the
        // stored device username and password; on success the response data is the device's MAC.
        mSDKCtx.getDevAddContext().reqSetDeviceServersAddress( true, mServerIP, port, vmssdkDeviceBeanFromOnvif.getIp(), 80, "TP_LINK", Common.getDeviceAddUsername( this ), Common.getDeviceAddPassword( this ), 1, new VMSReqListener<String>() {
            @Override
            public int callBack( VMSSDKResponse<String> response ) {
                // A success here shows no toast; the next request starts straight from this
                // callback, and the loading indicator stays up until the last step or a failure.
                if ( response.getErrCode() == 0 ) {
                    //获取成功
                    mac = response.getData();
                    //下发服务器配置后获取成功
                    //调用添加设备接口
                    mSDKCtx.getDevAddContext().reqPriAddDevice( projectID, mac, Common.getDeviceAddUsername( AutoDiscoverDeviceActivity.this ), Common.getDeviceAddPassword( AutoDiscoverDeviceActivity.this ), Common.getDeviceAddUsername( AutoDiscoverDeviceActivity.this ), Common.getDeviceAddPassword( AutoDiscoverDeviceActivity.this ), new VMSReqListener<String>() {
                        @Override
                        public int callBack( VMSSDKResponse<String> response ) {
                            if ( response.getErrCode() == 0 ) {
                                // The new device ID becomes the one-element array that the move
                                // request takes.
                                deviceID = response.getData();
                                //添加成功
                                //调用移动设备接口，移动到对应的机构和区域下
                                String[] s = {deviceID};
                                // projectID fills both project arguments, and regionID is sent as
                                // its decimal string, so region 3 goes as "3".
                                mSDKCtx.getDevAddContext().reqMoveDeviceUnderProjectAndReigon( s, projectID, projectID, String.valueOf( regionID ), new VMSReqListener<Void>() {
                                    @Override
                                    public int callBack( VMSSDKResponse<Void> response ) {
                                        runOnUiThread( new Runnable() {
                                            @Override
                                            public void run()
                                            {
                                                // The last step of the chain, which hides the
                                                // loading indicator for both outcomes.
                                                dismissLoading();
                                                if ( response.getErrCode() == 0 ) {
                                                    Toast.makeText( AutoDiscoverDeviceActivity.this, "添加成功", Toast.LENGTH_SHORT ).show();
                                                } else {
                                                    Toast.makeText( AutoDiscoverDeviceActivity.this, "添加失败", Toast.LENGTH_SHORT ).show();
                                                }
                                            }
                                        } );
                                        return 0;
                                    }
                                } );
                            } else {
                                // Posting to a view runs the Runnable on the UI thread, which
                                // serves the same purpose as runOnUiThread in the other branches.
                                mDiscoverDeviceTv.post( new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        //添加结束后去掉Loading
                                        dismissLoading();
                                        Toast.makeText( AutoDiscoverDeviceActivity.this, "添加失败", Toast.LENGTH_SHORT ).show();
                                    }
                                } );
                            }
                            return 0;
                        }
                    } );
                } else {
                    //下发服务器配置失败
                    mDiscoverDeviceTv.post( new Runnable() {
                        @Override
                        public void run()
                        {
                            //添加结束后去掉Loading
                            dismissLoading();
                            // If pushing the server address fails, the chain stops here and the
                            // add and move requests are never sent.
                            Toast.makeText( AutoDiscoverDeviceActivity.this, "下发服务器配置失败", Toast.LENGTH_SHORT ).show();
                        }
                    } );
                }
                return 0;
            }
        } );

    }

}
