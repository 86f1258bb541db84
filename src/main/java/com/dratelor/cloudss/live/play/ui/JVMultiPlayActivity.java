/*
 * Plays one channel in window 0. onCreate parses the PlayBean extra into a Channel and Glass, adds
 * NavPortraitFragment, registers as InitPlayer's notifier, maps the new player id to the window
 * and connects. Player events pass through onNotify into the helper's flags and then to a posted
 * UI update. Clicks run the helper's toggles and report each result to the fragment as a MsgEvent.
 */
package com.dratelor.cloudss.live.play.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dratelor.cloudss.InitPlayer;
import com.dratelor.cloudss.R;
import com.dratelor.cloudss.basic.consts.AppConsts;
import com.dratelor.cloudss.basic.play.IHandlerLikeNotify;
import com.dratelor.cloudss.bean.Channel;
import com.dratelor.cloudss.bean.Device;
import com.dratelor.cloudss.consts.JVOctConst;
import com.dratelor.cloudss.live.play.bean.Glass;
import com.dratelor.cloudss.live.play.event.MsgEvent;
import com.dratelor.cloudss.live.play.player.BasePlayHelper;
import com.dratelor.cloudss.netmodule.base.bean.PlayBean;
import com.dratelor.cloudss.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Live play of the channel given as PLAY_BEAN_LIST (a fastjson PlayBean) in glass 0, with
 * NavPortraitFragment's controls below. It is InitPlayer's current notifier: the player's events
 * for window 0 arrive in onNotify.
 */
public class JVMultiPlayActivity extends AppCompatActivity implements View.OnClickListener, IHandlerLikeNotify {

    /**
     * Intent extra whose value is a single PlayBean's JSON text, parsed in onCreate.
     */
    public static final String PLAY_BEAN_LIST = "PLAY_BEAN_LIST";
    /** MsgEvent tag the portrait fragment reads. */
    public static final int MSG_TAG_PLAY = 3;

    public boolean isHasCloudlist;
    public boolean isCloudUseing;

    private Glass mGlass;
    private View mPlayState;
    /**
     * Main-thread handler; onNotify runs on the player's thread and must post view changes here.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jv_multi_play);
        mPlayState = findViewById(R.id.tv_play_state);

        PlayBean bean = JSON.parseObject(getIntent().getStringExtra(PLAY_BEAN_LIST), PlayBean.class);
        Channel channel = new Channel(new Device(bean.getDeviceSn()), bean.getChannelId(), bean.getChannelAbility());
        // Both must agree: streamTag SD with times odd, since the stream button derives its target
        // from the parity of times.
        channel.setStreamTag(JVOctConst.STREAM_SD);
        JVOctConst.times = 1; // odd: SD, the stream it starts on
        mGlass = new Glass(0, channel, new BasePlayHelper(channel));

        View ptzBtn = findViewById(R.id.btn_ptz);
        ptzBtn.setOnClickListener(this);
        // Shown only when the channel's ability has the PTZ bit.
        ptzBtn.setVisibility(channel.isSupportPtz() ? View.VISIBLE : View.GONE);

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putInt("spanCount", 1);
            args.putInt("showSpanCount", 1);
            args.putInt("selectedGlassNo", 0);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_nav_portrait, NavPortraitFragment.newInstance(args))
                    .commit();
        }

        // The notifier and window mapping are set before connect so the first events already find
        // window 0; otherwise onNotify would drop them.
        InitPlayer.setCurrentNotifier(this);
        BasePlayHelper helper = mGlass.getPlayHelper();
        InitPlayer.playerIdWindowMap.put(helper.createPlayer(), mGlass.getNo());
        helper.connect();
    }

    @Override
    protected void onDestroy() {
        BasePlayHelper helper = mGlass.getPlayHelper();
        // The player id is read before disconnect, and both maps drop it so no entry outlives this
        // screen.
        InitPlayer.playerIdWindowMap.remove(helper.getPlayerId());
        InitPlayer.playerIdTalkMap.remove(helper.getPlayerId());
        helper.disconnect();
        super.onDestroy();
    }

    /** Player events (on the player's thread): what = event, arg1 = window, arg2 = stream. */
    @Override
    public void onNotify(int what, int arg1, int arg2, Object obj) {
        final Glass glass = getGlassByNo(arg1);
        // Events for any other window are ignored; only glass 0 exists.
        if (glass == null) {
            return;
        }
        glass.getPlayHelper().onEvent(what);
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The waiting view stays until the first I-frame and comes back when a disconnect
                // event clears that flag.
                mPlayState.setVisibility(glass.getPlayHelper().isIFrameOk() ? View.GONE : View.VISIBLE);
            }
        });
    }

    public Glass getGlassByNo(int glassNo) {
        return mGlass != null && mGlass.getNo() == glassNo ? mGlass : null;
    }

    @Override
    public void onClick(View view) {
        BasePlayHelper helper = mGlass.getPlayHelper();
        int id = view.getId();
        if (id == R.id.btn_portrait_audio) {
            // Audio needs no I-frame; the result is sent as audioOpen.
            post("switchAudio", "audioOpen", helper.switchAudio());
        } else if (id == R.id.btn_ptz || id == R.id.btn_close_ptz) {
            // With a null key the JSON carries only the type, so the false is not sent.
            post("switchPtz", null, false);
        } else if (id == R.id.btn_fullscreen) {
            setRequestedOrientation(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (id == R.id.btn_portrait_stream || id == R.id.btn_portrait_call || id == R.id.btn_land_playback) {
            // Stream, talk and record are refused with a toast until the first I-frame arrives.
            if (!helper.isIFrameOk()) {
                ToastUtils.show(this, R.string.wait_connect);
            } else if (id == R.id.btn_portrait_stream) {
                // even times: HD, odd: SD
                int stream = (JVOctConst.times + 1) % 2 == 0 ? JVOctConst.STREAM_HD : JVOctConst.STREAM_SD;
                if (helper.switchStream(stream)) {
                    // times grows only on success, keeping its parity in step with the stream
                    // shown.
                    JVOctConst.times++;
                    post("switchStream", null, false);
                    JSONObject data = new JSONObject();
                    data.put("type", "refreshStream");
                    // Index 1 of array_stream names HD, index 0 SD.
                    data.put("currentStream", getResources().getStringArray(R.array.array_stream)[stream == JVOctConst.STREAM_HD ? 1 : 0]);
                    EventBus.getDefault().post(new MsgEvent(MSG_TAG_PLAY, data.toJSONString()));
                }
            } else if (id == R.id.btn_portrait_call) {
                // mapped before talk starts: the player reports its talk event on its own thread
                InitPlayer.playerIdTalkMap.put(helper.getPlayerId(), mGlass.getNo());
                boolean calling = helper.switchCall();
                if (!calling) {
                    // A refused or ended talk drops the mapping again.
                    InitPlayer.playerIdTalkMap.remove(helper.getPlayerId());
                }
                post("switchCall", "startCall", calling);
            } else {
                Channel channel = mGlass.getChannel();
                // Example: serial AB12 on channel 1 gives APP_PATH + AB12_1_<millis>.mp4; the
                // millisecond stamp keeps recordings from overwriting each other.
                String path = AppConsts.APP_PATH + channel.getParent().getSn() + "_" + channel.getChannelId()
                        + "_" + System.currentTimeMillis() + ".mp4";
                post("switchRecord", "startRecord", helper.switchRecord(path));
            }
        }
    }

    /**
     * Builds {"type": type, key: value} and posts it with MSG_TAG_PLAY; post("switchCall",
     * "startCall", true) sends {"type":"switchCall","startCall":true}.
     */
    private void post(String type, String key, boolean value) {
        JSONObject data = new JSONObject();
        data.put("type", type);
        if (key != null) {
            data.put(key, value);
        }
        EventBus.getDefault().post(new MsgEvent(MSG_TAG_PLAY, data.toJSONString()));
    }

    public void ptzMoveStart(int pan, int tilt, int zoom) {
        // Public so fragments can reach the player through SimpleFragment's mActivity; the
        // player's result is not returned.
        mGlass.getPlayHelper().ptzMoveStart(pan, tilt, zoom);
    }

    public void ptzMoveStop() {
        mGlass.getPlayHelper().ptzMoveStop();
    }
}
