/*
 * Bridges uni-app JavaScript calls to native Android screens and the native video player.
 * testAsyncFunc and testSyncFunc both answer with a {"code":"success"} object: the first through a
 * callback on the main thread, the second as a return value. dratelorConfig copies the token,
 * device serial, validate code and action into an Intent for InitActivity. On the first such call
 * in the process it also sets up the native player. gotoNativePage starts NativePageActivity for a
 * result, and onActivityResult receives and logs that result.
 */
package com.dratelor.cloudss;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.dratelor.cloudss.basic.consts.AppConsts;
import com.dratelor.cloudss.basic.utils.FileUtil;
import com.dratelor.jvplay.Jni;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.IOException;

public class DratelorModule extends UniModule {

    String TAG = "DratelorModule";

    /**
     * 在@UniJSMethod(uiThread = true)中的回调方法，都是在主线程中执行的。
     */
    @UniJSMethod(uiThread = true)
    public void testAsyncFunc(JSONObject options, UniJSCallback callback) {
        Log.e(TAG, "testAsyncFunc--" + options);
        // With a null callback the call only logs its options and returns nothing to JS.
        if (callback != null) {
            JSONObject data = new JSONObject();
            data.put("code", "success");
            //通过Callback返回数据给JS
            callback.invoke(data);
        }
    }

    /**
     * 同步执行的方法
     * 因为是有返回值，直接返回，没有回调函数使用js的同步执行代码调用
     */
    @UniJSMethod(uiThread = false)
    public JSONObject testSyncFunc(JSONObject options) {
        Log.e(TAG, "testSyncFunc--" + options);
        //options为js端主动调用方法传递的参数
        JSONObject data = new JSONObject();
        data.put("code", "success");
        return data;
    }

    /**
     * Used as the request code in gotoNativePage and matched in onActivityResult;
     * NativePageActivity also returns it as its result code.
     */
    public static int REQUEST_CODE = 1000;
    public static int REQUEST_CODE_JVOSION = 100001;



    // 在使用so库的地方调用
    static {
        // Runs once when the class loads, so the library is in place before initPlayer calls into
        // Jni.
        System.loadLibrary("jvplayer");
    }

    /**
     * 原生页面的返回值接收处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for REQUEST_CODE that carry a "respond" extra are handled here; any other
        // result, or a null Intent, goes to the superclass.
        if (requestCode == REQUEST_CODE && data != null && data.hasExtra("respond")) {
            //获取原生页面返回的参数
            String respond = data.getStringExtra("respond");
            Log.e("TestModule", "原生页面返回----" + respond);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }


    /**
     * 开启原生页面，关闭时返回数据
     */
    @UniJSMethod(uiThread = true)
    public void gotoNativePage() {
        // Does nothing unless the module has an SDK instance whose context is an Activity, because
        // starting for a result needs an Activity.
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            Intent intent = new Intent(mUniSDKInstance.getContext(), NativePageActivity.class);
            Activity activity = (Activity) mUniSDKInstance.getContext();
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }


    /**
     * Static, so the native player is set up once per process, however many module instances call
     * dratelorConfig.
     */
    public static boolean isInit=true;
    /**
     * 跳转原生页面的配置参数
     */
    @UniJSMethod(uiThread = true)
    public void dratelorConfig(JSONObject config) {


        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {


            Log.e(TAG,"-----dratelorConfig--"+config);
            //获取到js传递过来的数据
            String token = config.getString("token");
            String deviceSn = config.getString("deviceSn");
            String validateCode = config.getString("validateCode");
            // A missing "action" reads as 0. 1 adds the device; anything else shows details and
            // plays.
            int action = config.getIntValue("action");//动作 1，添加设备，其他查看设备详情并播放


            //获取到原生Activity页面
            Intent intent = new Intent(mUniSDKInstance.getContext(), InitActivity.class);
            intent.putExtra("token",token);
            intent.putExtra("action",action);
            intent.putExtra("deviceSn",deviceSn);
            intent.putExtra("validateCode",validateCode);

            // The flag is cleared only after initPlayer returns, so later calls go straight to
            // starting InitActivity.
            if (isInit) {

                initPlayer();


                isInit=false;
            }

                //启动界面
                Activity activity = (Activity) mUniSDKInstance.getContext();
                activity.startActivity(intent);


        }
    }

    /**
     * Creates the media folder and its .nomedia file, points native player logs at external
     * storage, registers InitPlayer's singleton with the player and empties the player-to-window
     * map.
     */
    private void initPlayer() {
        initMediaIgnore();
        Jni.javPlayerLogConfig(Environment.getExternalStorageDirectory().getAbsolutePath(), 1);
        Jni.javPlayerInit(InitPlayer.getInstance());
        InitPlayer.playerIdWindowMap.clear();

    }


    private  void initMediaIgnore(){
        FileUtil.createDirectory(AppConsts.APP_PATH);
        // A plain file named .nomedia is made only when one is not already there; a failed create
        // is printed and ignored.
        File media = new File(AppConsts.APP_PATH+".nomedia");
        if(media.exists() && media.isFile()){
        }else{
            try {
                media.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
