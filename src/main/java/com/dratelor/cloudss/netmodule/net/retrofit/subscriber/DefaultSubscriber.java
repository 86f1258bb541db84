/*
 * Base RxJava subscriber for Retrofit calls that logs completion and gives every subclass one
 * shared error handler, leaving onNext to the subclass. On error it prints the stack trace and,
 * for a ResponseErrorException, turns the server code into a Chinese message shown as a short
 * toast on the application context.
 */
package com.dratelor.cloudss.netmodule.net.retrofit.subscriber;

import android.util.Log;
import android.widget.Toast;

import com.dratelor.cloudss.netmodule.base.Utils;
import com.dratelor.cloudss.netmodule.net.retrofit.exception.ResponseErrorException;
import com.dratelor.cloudss.netmodule.net.retrofit.request.ResponseCode;

import rx.Subscriber;

/**
 * Retrofit用到的Subscriber，默认实现了onError并进行了统一的错误处理（还可根据需要继续完善）
 */
public abstract class DefaultSubscriber<T> extends Subscriber<T> {
    private String TAG = "DefaultSubscriber";

    @Override
    public void onCompleted() {
        Log.d(TAG, "onCompleted: ");
    }

    /**
     * 默认错误处理
     * @param e 错误
     */
    @Override
    public void onError(Throwable e) {
        e.printStackTrace();

        if (e instanceof ResponseErrorException) {
            //服务器返回的错误
            ResponseErrorException responseException = (ResponseErrorException) e;
            // Codes not listed here, SUCCESS included, fall through to the generic "请求失败" text;
            // for example code 2002 yields "设备不在线".
            String error_msg = responseException.getCodeInt() == ResponseCode.REQUEST_ERROR ? "服务器请求异常" :
                    responseException.getCodeInt() == ResponseCode.PARAM_ERROR ? "参数错误" :
                    responseException.getCodeInt() == ResponseCode.APPKEY_ERROR ? "AK SK异常" :
                    responseException.getCodeInt() == ResponseCode.INVALID_TOKEN ? "TOKEN异常" :
                    responseException.getCodeInt() == ResponseCode.DEVICE_NO_EXISTENT ? "设备不存在" :
                    responseException.getCodeInt() == ResponseCode.DEVICE_OUTLINE ? "设备不在线" :
                    responseException.getCodeInt() == ResponseCode.DEVICE_ABILITY_NO ? "设备能力不支持" :
                    responseException.getCodeInt() == ResponseCode.DEVICE_ID_ERROR ? "设备序列号错误" :
                    responseException.getCodeInt() == ResponseCode.VIDEO_CHANNEL_ERROR ? "视频通道号不合法" :
                    "请求失败";

            Toast.makeText(Utils.getApp(), error_msg, Toast.LENGTH_SHORT).show();
        }

        // Runs for every error, so failures that are not server errors are only printed and
        // logged, with no toast.
        Log.e(TAG, "onError: msg = " + e.getMessage());
    }

}
