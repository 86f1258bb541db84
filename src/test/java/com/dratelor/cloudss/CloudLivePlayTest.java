package com.dratelor.cloudss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dratelor.cloudss.basic.consts.AppConsts;
import com.dratelor.cloudss.basic.utils.MySharedPreference;
import com.dratelor.cloudss.live.play.player.BasePlayHelper;
import com.dratelor.cloudss.live.play.ui.JVMultiPlayActivity;

import io.dcloud.AppActivity;
import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class CloudLivePlayTest {

    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = new CloudServer();
        int port = server.start(0);
        MySharedPreference.putString(AppConsts.KEY_BASE_URL, "http://127.0.0.1:" + port + "/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** dratelorConfig with a non-adding action, as the host's JavaScript calls it. */
    private InitActivity showDetails(String deviceSn) {
        AppActivity host = Robolectric.buildActivity(AppActivity.class).setup().get();
        DratelorModule module = new DratelorModule();
        module.mUniSDKInstance = new UniSDKInstance(host);
        DratelorModule.isInit = true;
        JSONObject config = new JSONObject();
        config.put("token", "token-alice");
        config.put("deviceSn", deviceSn);
        config.put("validateCode", "");
        config.put("action", 2);
        module.dratelorConfig(config);
        Intent init = shadowOf(host).getNextStartedActivity();
        assertEquals(InitActivity.class.getName(), init.getComponent().getClassName());
        return Robolectric.buildActivity(InitActivity.class, init).setup().get();
    }

    @Test
    public void detailsOpenThePlayScreenWhichPlaysTheFirstChannel() throws Exception {
        InitActivity init = showDetails("JV10003");
        Intent[] play = new Intent[1];
        PlayTestSupport.waitFor(() -> (play[0] = shadowOf(init).getNextStartedActivity()) != null);
        assertEquals(JVMultiPlayActivity.class.getName(), play[0].getComponent().getClassName());
        JSONObject bean = JSON.parseObject(play[0].getStringExtra("PLAY_BEAN_LIST"));
        assertEquals("JV10003", bean.getString("deviceSn"));
        assertEquals("仓库一", bean.getString("channelName"));
        assertEquals(2, bean.getIntValue("channelCount"));
        assertEquals(2, bean.getIntValue("streamCount"));

        JVMultiPlayActivity activity = Robolectric.buildActivity(JVMultiPlayActivity.class, play[0]).setup().get();
        BasePlayHelper helper = activity.getGlassByNo(0).getPlayHelper();
        assertEquals(Integer.valueOf(0), InitPlayer.playerIdWindowMap.get(helper.getPlayerId()));
        PlayTestSupport.waitFor(helper::isIFrameOk);
        assertTrue(helper.isConnected());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_play_state).getVisibility());
        assertNull(activity.getGlassByNo(1));
    }

    @Test
    public void unknownSerialToastsTheErrorAndOpensNothing() throws Exception {
        InitActivity init = showDetails("JV99999");
        PlayTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("设备序列号错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(init).getNextStartedActivity());
    }
}
