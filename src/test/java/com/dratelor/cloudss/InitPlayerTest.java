/*
 * Tests the two roles of InitPlayer. As the hook the host runs at app start, it posts a refresh
 * MsgEvent on the default EventBus each time the app comes to the foreground. As the player
 * callback, its OnEvent turns raw player events into notifier calls, but only for players found in
 * its maps. Each test undoes the static state it touches, namely the bus registration and the map
 * entries, in a finally block.
 */
package com.dratelor.cloudss;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.dratelor.cloudss.basic.play.IHandlerLikeNotify;
import com.dratelor.cloudss.live.play.event.MsgEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InitPlayerTest {

    public static class Events {
        final List<MsgEvent> got = new ArrayList<>();

        @Subscribe
        public void on(MsgEvent event) {
            got.add(event);
        }
    }

    @Test
    public void theHostRunsTheHookAtAppStartAndEachReturnToTheForegroundAsksForARefresh() {
        // the host read the plug-in's declared hook and ran its onCreate when the app started
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app, InitPlayer.mAppInstance);
        assertEquals(app, InitPlayer.getContext());

        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            // The first start brings the app to the foreground and posts one event; the second
            // starts while the first is still visible and posts none.
            ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
            ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
            assertEquals(1, events.got.size());
            first.pause().stop();
            second.pause().stop();
            assertEquals(1, events.got.size());
            // Both activities were stopped, so the app was in the background and this start posts
            // the second event.
            Robolectric.buildActivity(Activity.class).setup();
            assertEquals(2, events.got.size());
        } finally {
            EventBus.getDefault().unregister(events);
        }
        for (MsgEvent e : events.got) {
            assertEquals(12, e.getMsgTag());
            assertEquals(Boolean.TRUE, JSON.parseObject(e.getAttachment()).getBoolean("refresh"));
        }
    }

    static class Notes implements IHandlerLikeNotify {
        final List<String> got = new ArrayList<>();

        @Override
        public void onNotify(int what, int arg1, int arg2, Object obj) {
            got.add(what + "/" + arg1 + "/" + arg2 + "/" + obj);
        }
    }

    @Test
    public void onEventReachesTheNotifierOnlyForMappedPlayers() throws Exception {
        Notes notes = new Notes();
        InitPlayer.setCurrentNotifier(notes);
        InitPlayer.playerIdWindowMap.put(501, 0);
        InitPlayer.playerIdTalkMap.put(502, 3);
        try {
            // OnEvent's second argument arrives as the notifier's stream argument and its third as
            // the event code. Player 501 maps to window 0, so this call gives "3/0/1/{}".
            InitPlayer.getInstance().OnEvent(501, 1, 3, "{}");
            InitPlayer.getInstance().OnEvent(502, 0, 1, "{\"a\":1}");
            // Player 502 is found only in playerIdTalkMap, and its events are delivered with talk
            // window 3 for both stream values 0 and 4.
            InitPlayer.getInstance().OnEvent(502, 4, 4, "{}");
            // Id 777 is in neither map and produces no call.
            InitPlayer.getInstance().OnEvent(777, 0, 3, "{}");
        } finally {
            InitPlayer.playerIdWindowMap.remove(501);
            InitPlayer.playerIdTalkMap.remove(502);
        }
        assertEquals(Arrays.asList("3/0/1/{}", "1/3/0/{\"a\":1}", "4/3/4/{}"), notes.got);

        // another stream with no notifier: dropped
        Field notifier = InitPlayer.class.getDeclaredField("mNotifyWeakReference");
        // Clearing the static reference leaves no notifier, and the call must then drop the event
        // without throwing.
        notifier.setAccessible(true);
        notifier.set(null, null);
        InitPlayer.getInstance().OnEvent(501, 2, 1, "{}");
    }
}
