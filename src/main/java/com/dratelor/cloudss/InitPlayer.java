/*
 * Sets up the app process and routes native player events to the current screen. As a uni-app
 * hook, onCreate passes the Application to init, which configures native player logging, starts
 * the player with the Application, keeps the application context, initialises shared helpers,
 * ensures the .nomedia file and registers a foreground listener. OnEvent receives player events
 * for video streams 0 and 1 and talk stream 4. It looks up the player's window id in
 * playerIdWindowMap or playerIdTalkMap, then forwards the event through NativeCbTs to the notifier
 * last set by setCurrentNotifier. All state is static and shared with DratelorModule, which clears
 * the window map.
 */
package com.dratelor.cloudss;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dratelor.cloudss.basic.consts.AppConsts;
import com.dratelor.cloudss.basic.play.IHandlerLikeNotify;
import com.dratelor.cloudss.basic.utils.FileUtil;
import com.dratelor.cloudss.basic.utils.MySharedPreference;
import com.dratelor.cloudss.basic.utils.ScreenUtils;
import com.dratelor.cloudss.live.play.event.MsgEvent;
import com.dratelor.cloudss.middleware.callback.NativeCbTs;
import com.dratelor.cloudss.utils.AppFrontBackHelper;
import com.dratelor.cloudss.utils.BackgroundHandler;
import com.dratelor.cloudss.utils.ErrorUtil;
import com.dratelor.jvplay.Jni;

import io.dcloud.feature.uniapp.UniAppHookProxy;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class InitPlayer implements UniAppHookProxy {
    public static InitPlayer initPlayer;

    /**
     * Lazily created on first call and then reused; DratelorModule passes this instance to
     * Jni.javPlayerInit.
     */
    public static InitPlayer getInstance() {
        if (initPlayer == null) {
            initPlayer = new InitPlayer();
        }
        return initPlayer;
    }

    /**
     * Application onCreate
     */
    @Override
    public void onCreate(Application application) {
        System.out.println("=====RichAlert_AppProxy onCreate");
        init(application);
    }

    /**
     * 子进程onCreate(多进程时)
     */
    @Override
    public void onSubProcessCreate(Application application) {
        System.out.println("=====RichAlert_AppProxy onSubProcessCreate");
    }




    private static final String TAG = "BaseApplication";


    /**
     * Null until init runs; getContext returns whatever was last stored.
     */
    private static Context context;
    public static Application mAppInstance;
    public static final long CLICK_DIS_TIME = 500L;



    public static Context getContext() {
        return context;
    }

    private static AppFrontBackHelper mAppHelper;


    public static void init(Application application) {
        mAppInstance = application;
        Jni.javPlayerLogConfig(Environment.getExternalStorageDirectory().getAbsolutePath(), 1);
        // Unlike DratelorModule.initPlayer, this passes the Application to the player. context is
        // set only after this call.
        Jni.javPlayerInit(mAppInstance);//application传入context
        context = application.getApplicationContext();
        initALL(application);

    }


    private static void initALL(Application application) {
        MySharedPreference.init(application);
        ScreenUtils.init(application);
        ErrorUtil.getInstance().setmContext(application);
        initMediaIgnore();
        mAppHelper = new AppFrontBackHelper();
        // Each return to the foreground posts a MsgEvent with tag 12 and attachment
        // {"refresh":true} on the default EventBus; going to the background does nothing.
        mAppHelper.register(application, new AppFrontBackHelper.OnAppStatusListener() {
            @Override
            public void onFront() {
                //进入前台
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setMsgTag(12);
                JSONObject object = new JSONObject();
                try {
                    object.put("refresh", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                msgEvent.setAttachment(object.toString());

                EventBus.getDefault().post(msgEvent);

            }

            @Override
            public void onBack() {
                //进入后台
            }
        });
    }

    private static void initMediaIgnore() {
        FileUtil.createDirectory(AppConsts.APP_PATH);
        File media = new File(AppConsts.APP_PATH + ".nomedia");
        if (media.exists() && media.isFile()) {
        } else {
            try {
                media.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Held weakly, so a notifier screen that is no longer referenced can be collected;
     * getCurrentNotifier then returns null and events are dropped.
     */
    private static WeakReference<IHandlerLikeNotify> mNotifyWeakReference;

    public static IHandlerLikeNotify getCurrentNotifier() {
        return mNotifyWeakReference == null ? null : mNotifyWeakReference.get();
    }

    /**
     * currentNotifier must be non-null, since its class name is logged before it is wrapped; each
     * call replaces the previous notifier.
     */
    public static void setCurrentNotifier(IHandlerLikeNotify currentNotifier) {
        Log.e(TAG, "setCurrentNotifier: " + currentNotifier.getClass().getName());
        mNotifyWeakReference = new WeakReference<>(currentNotifier);
    }

    /**
     * Runs on BackgroundHandler's looper and hands each message's what, arg1, arg2 and obj to the
     * current notifier, logging and dropping the message when none is set.
     */
    private static Handler mHandler = new Handler(BackgroundHandler.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            IHandlerLikeNotify currentNotifier = getCurrentNotifier();
            if (currentNotifier == null) {
                Log.e(TAG, "null notifier");
                return;
            }
            currentNotifier.onNotify(msg.what, msg.arg1, msg.arg2, msg.obj);
        }
    };
    /**
     * Maps native player id to display window id for video streams; DratelorModule.initPlayer
     * clears it when it starts the player.
     */
    public static HashMap<Integer,Integer> playerIdWindowMap=new HashMap<>();
    // 与mHandler私有不同，可以public给外部使用
    public static HashMap<Integer,Integer> playerIdTalkMap=new HashMap<>();
    public static HashMap<Integer,Integer> getPlayerIdWindowMap(){
        return playerIdWindowMap;
    }
    public static HashMap<Integer,Integer> getPlayerIdTalkMap(){
        return playerIdTalkMap;
    }
    // 重要，jni双向通道的回调
    void OnEvent(int player_id, int stream_id, int event, String json_data) {
        Log.e(TAG, "OnEvent-player_id=" + player_id + ";event_type=" + stream_id+";event_state=" + event+";json_data=" +
                json_data);

        // -1 means no window was found; it is also the id sent on when the relevant map is empty.
        int window_id=-1;
        switch (stream_id) {
            case 0:
            case 1:
                //主窗口
                if(null!=playerIdWindowMap && playerIdWindowMap.size()>0){
                    try{
                        // For an unmapped player, get returns null and unboxing it throws
                        // NullPointerException, which is caught and leaves window_id at -1.
                        window_id=playerIdWindowMap.get(player_id);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if(window_id==-1){
                        try{
                            // A player missing from the window map is then looked up as a talk
                            // player.
                            window_id=playerIdTalkMap.get(player_id);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Example: if the window map is non-empty but player 7 is in neither map,
                    // window_id stays -1 and the event is dropped. With an empty window map the
                    // lookup is skipped and the event goes out with window -1.
                    if(window_id==-1){
                        break;
                    }
                }
                if(null!=getCurrentNotifier()){
                    Log.e(TAG,"window =="+window_id);
                    NativeCbTs.transmit(getCurrentNotifier(), stream_id, window_id, event, json_data);
                }else{
                    Log.e(TAG,"currentNotify is null!");
                }
                break;
            case 4:
                //语音对讲窗口
                if(null!=playerIdTalkMap && playerIdTalkMap.size()>0){
                    try{
                        // Talk events find their window only through playerIdTalkMap, with the
                        // same -1 and empty-map rules as the video case.
                        window_id=playerIdTalkMap.get(player_id);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if(window_id==-1){
                        try{
                            window_id=playerIdTalkMap.get(player_id);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    if(window_id==-1){
                        break;
                    }
                }
                if(null!=getCurrentNotifier()){
                    Log.e(TAG,"talk window =="+window_id);
                    NativeCbTs.transmit(getCurrentNotifier(), stream_id, window_id, event, json_data);
                }else{
                    Log.e(TAG,"currentNotify is null!");
                }

                break;
            default:
                // Needs a live notifier, like the streams above; with none set or collected the
                // event is dropped.
                if(null!=getCurrentNotifier()){
                    // Unlike the cases above, no window lookup is made: the stream id goes as what
                    // and the player id as arg1 straight to onNotify.
                    getCurrentNotifier().onNotify(stream_id, player_id, event, json_data);
                }
                break;
        }

    }
}
