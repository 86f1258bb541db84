/*
 * Builds and caches one Retrofit client for the cloud API and exposes its calls as RxJava 1
 * Observables. getInstance rereads the base URL setting on every call and rebuilds the client when
 * it differs. Each request passes through an interceptor that adds the token and runs on the io
 * scheduler. CheckCode then turns a code other than SUCCESS into an error, and observeOn moves
 * delivery to the main thread.
 */
package com.dratelor.cloudss.netmodule.net.retrofit.impl;

import android.content.Context;

import com.dratelor.cloudss.basic.consts.AppConsts;
import com.dratelor.cloudss.basic.utils.MySharedPreference;
import com.dratelor.cloudss.netmodule.base.bean.DeviceDetailBean;
import com.dratelor.cloudss.netmodule.base.bean.bean;
import com.dratelor.cloudss.netmodule.net.retrofit.exception.ResponseErrorException;
import com.dratelor.cloudss.netmodule.net.retrofit.request.ResponseCode;
import com.dratelor.cloudss.netmodule.net.retrofit.request.ResponseData;
import com.dratelor.cloudss.netmodule.net.retrofit.request.TokenStatic;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The cloud API. The base URL is the MySharedPreference setting AppConsts.KEY_BASE_URL
 * (AppConsts.DEFAULT_BASE_URL when unset); TokenStatic.token goes with each request as the
 * "token" header. Results arrive on the main thread; a reply whose code is not SUCCESS arrives
 * as ResponseErrorException.
 */
public class AppImpl {
    /**
     * Retrofit builds this interface's implementation; each method POSTs its params map as the
     * JSON body to a path relative to the base URL.
     */
    interface CloudApi {
        @POST("api/device/add")
        Observable<ResponseData<bean>> addDevice(@Body Map<String, Object> params);

        @POST("api/device/detail")
        Observable<ResponseData<DeviceDetailBean>> getDeviceDetail(@Body Map<String, Object> params);
    }

    private static AppImpl instance;
    private final String baseUrl;
    private final CloudApi api;

    private AppImpl(String baseUrl) {
        this.baseUrl = baseUrl;
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder();
                    // The token is read on every request, so a new token takes effect without
                    // rebuilding the client; with no token the header is left off.
                    if (TokenStatic.token != null) {
                        request.header("token", TokenStatic.token);
                    }
                    return chain.proceed(request.build());
                })
                .build();
        // Retrofit rejects a base URL that does not end in "/", so a changed setting must keep the
        // trailing slash.
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(CloudApi.class);
    }

    /**
     * Made anew when the base URL setting (set up by BaseApplication) has changed.
     */
    public static synchronized AppImpl getInstance(Context context) {
        String url = MySharedPreference.getString(AppConsts.KEY_BASE_URL, AppConsts.DEFAULT_BASE_URL);
        // synchronized together with this check means two callers racing for the same URL never
        // build two clients.
        if (instance == null || !instance.baseUrl.equals(url)) {
            instance = new AppImpl(url);
        }
        return instance;
    }

    public Observable<ResponseData<bean>> addDevice(Map<String, Object> params) {
        return api.addDevice(params).map(new CheckCode<bean>()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ResponseData<DeviceDetailBean>> getDeviceDetail(Map<String, Object> params) {
        return api.getDeviceDetail(params).map(new CheckCode<DeviceDetailBean>()).observeOn(AndroidSchedulers.mainThread());
    }

    private static class CheckCode<T> implements Func1<ResponseData<T>, ResponseData<T>> {
        @Override
        public ResponseData<T> call(ResponseData<T> data) {
            // An exception thrown inside map reaches the subscriber's onError instead of onNext.
            if (data.getCode() != ResponseCode.SUCCESS) {
                throw new ResponseErrorException(data.getCode(), data.getMsg());
            }
            return data;
        }
    }
}
