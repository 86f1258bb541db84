/*
 * Signs in to the VMS server with a user name and password from the starting intent and, on
 * success, opens the preview for the device ID also passed in. onCreate first points the SDK
 * context at the server address kept in preferences, or at the built-in defaults. It then sends
 * the login request and finishes the screen straight away, so the answer is handled after the
 * activity has closed. A successful answer selects project "1", builds a device from JSON with the
 * ID and preview capability lists, saves it the way DeviceListActivity does, and starts
 * PreviewActivity.
 */
package com.jaltatia.vmsopensdkdemo.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.jaltatia.vmsopensdk.VMSOpenSDK;
import com.jaltatia.vmsopensdk.VMSSDKContext;
import com.jaltatia.vmsopensdk.bean.VMSSDKDevice;
import com.jaltatia.vmsopensdk.openctx.VMSReqListener;
import com.jaltatia.vmsopensdk.openctx.VMSSDKResponse;
import com.jaltatia.vmsopensdkdemo.common.TPUtils;
import com.jaltatia.vmsopensdkdemo.player.PreviewActivity;

public class LoginActivity extends AppCompatActivity {
    private EditText mUserNameEdt,mPswEdt;
    /**
     * SDK context used for the login flow, fetched in onCreate.
     */
    protected VMSSDKContext mSDKCtx;
    /**
     * Separate field filled lazily by getSDKContext; onCreate works through mSDKCtx instead.
     */
    private VMSSDKContext mSdkContext;

    /**
     * Fallback server address and port, used by initData when preferences hold none.
     */
    public static final String SERVER_IP = "203.0.113.10";
    public static final int SERVER_PORT = 8888;
    public static final String USER_NAME = "demo_admin";
    public static final String PASSWORD = "<PASSWORD>";

    /**
     * Static handle to the current screen: set in onCreate, and cleared in onDestroy only if it
     * still points at the instance being destroyed, so a newer screen's value is kept.
     */
    public      static  LoginActivity INSTANCE  = null;
    /**
     * activity  的创建
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

//        加载sdk上下文
        mSDKCtx = VMSOpenSDK.getInstance().getSDKContext();
        mSDKCtx.enableAsyncCall();
        mSDKCtx.genRequestID();
//        有满屏的变化
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature is requested before any content view is set, as requestWindowFeature
        // requires.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        INSTANCE = LoginActivity.this;
        // The server address has to be set before reqLoginServer below, so initData runs first.
        initData();
//        正式的登录的开始
        Intent intent = getIntent();
        String username = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");
        final String devId = intent.getStringExtra("devId");
         // Asynchronous: the listener fires later and moves to the UI thread to start the next
         // screen.
         mSDKCtx.reqLoginServer(username, password, new VMSReqListener<Void>() {
             @Override
             public int callBack(final VMSSDKResponse<Void> vmssdkResponse) {
                 runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
//                        错误码是0，那么就进行设置
                         if (vmssdkResponse.getErrCode() == 0 ){
                             // Project "1" is fixed here rather than chosen from a list as
                             // ProjectListActivity does.
                             mSDKCtx.setCurrentProject("1");
                             // For devId "42", the JSON starts {"mID":"42","mParentID":"0",
                             // followed by the P2P, relay and stream version lists, each holding
                             // "2.0".
                             String str = "{\"mID\":\""+devId+"\",\"mParentID\":\"0\",\"mPreviewCapability\":{\"mP2PSupportVersionList\":" +
                                     "[\"2.0\"],\"mRelaySupportVersionList\":[" +
                                     "\"2.0\"],\"mStreamSupportVersionList\":[\"2.0\"]}}";
                             VMSSDKDevice device = new Gson().fromJson(str,VMSSDKDevice.class);
                             // The setters then set the ID, parent "0" and an empty name, so the
                             // string saved for devId "42" is "42,0,".
                             device.setID(devId);
                             device.setParentID("0");
                             device.setName("");
                             //保存当前设备
                             String devstr = device.getID()+","+device.getParentID()+","+device.getName();
                             TPUtils.putString(LoginActivity.this,"device_bean_pref",devstr);

                             PreviewActivity.startActivity(LoginActivity.this,device);
                         } else {
                             // This screen has already finished, so the toast goes through the app.
                             Toast.makeText(getApplicationContext(), "登录失败，错误码：" + vmssdkResponse.getErrCode(), Toast.LENGTH_SHORT).show();
                         }
                     }
                 });
                 return 0;
             }
         });
        // Called right after the request is sent, not in the callback, so the screen closes
        // whether or not the login succeeds.
        LoginActivity.this.finish();


    }

    /**
     * 设置服务器的类型，如果有多余的ip的地址的话那么就进行替换
     */
    private void  initData(){
        // The keys server_ip_pref and server_port_pref override the built-in constants when they
        // are present.
        String ip = TPUtils.getString(LoginActivity.this,"server_ip_pref",SERVER_IP);
        int port = TPUtils.getInt(LoginActivity.this,"server_port_pref",SERVER_PORT);
//        配置ip和port端口信息
        mSDKCtx.setServerAddress(ip,port);
        mSDKCtx.enableAsyncCall();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (INSTANCE == this) {
            INSTANCE = null;
        }
    }

    /**
     * Double-checked lazy fetch: the first call takes the context from VMSOpenSDK and later calls
     * return the same object; locking on this stops two threads from both assigning it.
     */
    public VMSSDKContext getSDKContext() {
        if (mSdkContext == null) {
            synchronized (this) {
                if (mSdkContext == null) {
                    mSdkContext = VMSOpenSDK.getInstance().getSDKContext();
                }
            }
        }
        return mSdkContext;
    }
}
