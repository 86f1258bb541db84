/*
 * A UniModule whose UniJSMethod methods can be called from uni-app JavaScript. Two test methods
 * reply with {"code":"success"}, one through a callback on the UI thread and one as a direct
 * return value. preview opens the native LoginActivity with username, password and devId taken
 * from the options. onActivityResult logs a "respond" extra for REQUEST_CODE and passes every
 * other result to the base class.
 */
package com.jaltatia.vmsopensdkdemo;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.jaltatia.vmsopensdkdemo.device.LoginActivity;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class TpLinkModule extends UniModule {

    public static int REQUEST_CODE = 1000;
    public static int REQUEST_CODE_JVOSION = 100001;
    public static boolean isInit = true;

    @UniJSMethod(
            uiThread = true
    )
    public void testAsyncFunc(JSONObject options, UniJSCallback callback) {
        Log.e("tp testAsyncFunc", "=========================");
        // With a null callback, the method only logs and the script gets no reply.
        if (callback != null) {
            JSONObject data = new JSONObject();
            data.put("code", "success");
            callback.invoke(data);
        }
    }


    /**
     * uiThread is false and the result is returned directly, so the script receives it
     * synchronously.
     */
    @UniJSMethod(
            uiThread = false
    )
    public JSONObject testSyncFunc(JSONObject options) {
        Log.e("tp testSyncFunc", "=========================");
        JSONObject data = new JSONObject();
        data.put("code", "success");
        return data;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with REQUEST_CODE that carry a "respond" extra are handled here; any other
        // result goes to the base class.
        if (requestCode == REQUEST_CODE && data != null && data.hasExtra("respond")) {
            Log.e("TestModule", "原生页面返回----" + data.getStringExtra("respond"));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @UniJSMethod(
            uiThread = true
    )
    public void preview(JSONObject options) {
        Log.e("tp preview", "=========================:"+options);


        // 获取上下文对象
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            String username = options.getString("username");
            String password = options.getString("password");
            String devId= options.getString("devId");
            // 打开本地页面
            Intent intent = new Intent(mUniSDKInstance.getContext(), LoginActivity.class);
            intent.putExtra("username", username);
            intent.putExtra("password", password);
            intent.putExtra("devId", devId);
            mUniSDKInstance.getContext().startActivity(intent);
        }
    }

}
