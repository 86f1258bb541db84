/*
 * Runs the live-play flow end to end against a local CloudServer under Robolectric. Before each
 * test the server starts on a free port and the base URL preference is pointed at it, so the app's
 * requests go there. Tests call the module's dratelorConfig as the host's JavaScript would, pop
 * the InitActivity intent it starts and build that activity, then poll the main looper until
 * InitActivity starts the play screen. The play screen is built from that intent to check the
 * first window, the stream toggle and talk events, or, for an unknown serial, that only an error
 * toast appears.
 */
package com.dratelor.cloudss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dratelor.cloudss.basic.consts.AppConsts;
import com.dratelor.cloudss.basic.play.IHandlerLikeNotify;
import com.dratelor.cloudss.basic.utils.MySharedPreference;
import com.dratelor.cloudss.consts.JVOctConst;
import com.dratelor.cloudss.live.play.player.BasePlayHelper;
import com.dratelor.cloudss.live.play.ui.JVMultiPlayActivity;
import com.dratelor.jvplay.Jni;

import io.dcloud.AppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class CloudLivePlayTest {

    /**
     * Created for every test and stopped after it, so no test sees another's server.
     */
    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = new CloudServer();
        // Port 0 lets the server take any free port, and the returned port is the only way to
        // reach it.
        int port = server.start(0);
        // Must be stored before any activity is built, because the activities read this base URL
        // for their requests.
        MySharedPreference.putString(AppConsts.KEY_BASE_URL, "http://127.0.0.1:" + port + "/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** dratelorConfig with a non-adding action, as the host's JavaScript calls it. */
    private InitActivity showDetails(String deviceSn) throws Exception {
        return showDetails(deviceSn, 2);
    }

    /**
     * A null action leaves the key out of the config entirely, which differs from sending 0; the
     * first test checks that InitActivity still receives action 0 then.
     */
    private InitActivity showDetails(String deviceSn, Integer action) throws Exception {
        AppActivity host = Robolectric.buildActivity(AppActivity.class).setup().get();
        DratelorModule module = (DratelorModule) host.createModule("DratelorModule");
        DratelorModule.isInit = true;
        JSONObject config = new JSONObject();
        config.put("token", "token-alice");
        config.put("deviceSn", deviceSn);
        config.put("validateCode", "");
        if (action != null) {
            config.put("action", action);
        }
        module.dratelorConfig(config);
        // getNextStartedActivity removes the intent from the shadow's queue, so each call sees
        // only starts made since the previous one.
        Intent init = shadowOf(host).getNextStartedActivity();
        assertEquals(InitActivity.class.getName(), init.getComponent().getClassName());
        return Robolectric.buildActivity(InitActivity.class, init).setup().get();
    }

    /** The play screen's intent that InitActivity starts once the details have loaded. */
    private Intent playIntent(String deviceSn) throws Exception {
        InitActivity init = showDetails(deviceSn);
        // A one-element array lets the lambda keep the intent it popped, since captured locals
        // must be effectively final.
        Intent[] play = new Intent[1];
        // Each poll pops one started intent. waitFor gives up after 5 s without failing, so a
        // missing start leaves null and the caller then fails on getComponent.
        PlayTestSupport.waitFor(() -> (play[0] = shadowOf(init).getNextStartedActivity()) != null);
        return play[0];
    }

    @Test
    public void detailsOpenThePlayScreenWhichPlaysTheFirstChannel() throws Exception {
        Intent play = playIntent("JV10003");
        assertEquals(JVMultiPlayActivity.class.getName(), play.getComponent().getClassName());
        JSONObject bean = JSON.parseObject(play.getStringExtra("PLAY_BEAN_LIST"));
        assertEquals("JV10003", bean.getString("deviceSn"));
        assertEquals("仓库一", bean.getString("channelName"));
        assertEquals(2, bean.getIntValue("channelCount"));
        assertEquals(2, bean.getIntValue("streamCount"));

        JVMultiPlayActivity activity = Robolectric.buildActivity(JVMultiPlayActivity.class, play).setup().get();
        BasePlayHelper helper = activity.getGlassByNo(0).getPlayHelper();
        // InitPlayer routes player events by this map, so the helper's id must already map to
        // window 0 once setup returns.
        assertEquals(Integer.valueOf(0), InitPlayer.playerIdWindowMap.get(helper.getPlayerId()));
        PlayTestSupport.waitFor(helper::isIFrameOk);
        assertTrue(helper.isConnected());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_play_state).getVisibility());
        // Only one glass is created even though the bean reports two channels.
        assertNull(activity.getGlassByNo(1));

        // no action given: details and play as well
        assertEquals(0, showDetails("JV10003", null).getIntent().getIntExtra("action", -1));
    }

    @Test
    public void eachPlayScreenStartsOnSdAndItsTalkEventsReachItsWindow() throws Exception {
        // Each pass runs the whole dratelorConfig, InitActivity and play-screen path again. This
        // checks that the second screen also starts on SD, rather than on the first screen's HD.
        for (int screen = 0; screen < 2; screen++) { // a second dratelorConfig call, a second play screen
            JVMultiPlayActivity activity = Robolectric.buildActivity(JVMultiPlayActivity.class, playIntent("JV10003")).setup().get();
            BasePlayHelper helper = activity.getGlassByNo(0).getPlayHelper();
            PlayTestSupport.waitFor(helper::isIFrameOk);
            ImageButton stream = activity.findViewById(R.id.btn_portrait_stream);
            stream.performClick();
            assertEquals(JVOctConst.STREAM_HD, activity.getGlassByNo(0).getChannel().getStreamTag());
            assertEquals(R.mipmap.ic_stream_hd, shadowOf(stream.getDrawable()).getCreatedFromResId());

            List<Integer> talkWindows = new CopyOnWriteArrayList<>();
            // Records the window of each talk-stream event and still forwards every event to the
            // activity, so the screen behaves normally while being observed.
            IHandlerLikeNotify notes = (what, window, streamId, json) -> {
                if (streamId == Jni.STREAM_TALK) talkWindows.add(window);
                activity.onNotify(what, window, streamId, json);
            };
            InitPlayer.setCurrentNotifier(notes);
            activity.findViewById(R.id.btn_portrait_call).performClick();
            PlayTestSupport.waitFor(() -> !talkWindows.isEmpty());
            assertEquals(Arrays.asList(0), talkWindows);
            // The second click ends the call, which must remove the player from the talk map.
            activity.findViewById(R.id.btn_portrait_call).performClick();
            assertFalse(InitPlayer.playerIdTalkMap.containsKey(helper.getPlayerId()));
        }
    }

    @Test
    public void unknownSerialToastsTheErrorAndOpensNothing() throws Exception {
        InitActivity init = showDetails("JV99999");
        // The error is shown asynchronously, so the test waits for a toast instead of checking at
        // once.
        PlayTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("设备序列号错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(init).getNextStartedActivity());
    }
}
