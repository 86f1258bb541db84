/*
 * Stand-in of the jvplayer's Java face (com.dratelor.jvplay.Jni, the native player's JNI class):
 * plain Java. It keeps each player's state (connected, stream, talk, record) and,
 * as the native side does, reports a connected channel's events on its own thread by calling the
 * registered object's OnEvent(player_id, stream_id, event, json).
 */
package com.dratelor.jvplay;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class Jni {

    /** Event numbers passed to OnEvent. */
    public static final int EVENT_CONNECTED = 1;
    public static final int EVENT_DISCONNECTED = 2;
    public static final int EVENT_I_FRAME = 3;
    public static final int EVENT_TALK = 4;
    /** Stream id of the talk channel (the main streams are 0 = HD and 1 = SD). */
    public static final int STREAM_TALK = 4;

    private static class Player {
        int stream;
        boolean connected;
        boolean talking;
        String recordPath;
    }

    private static final Map<Integer, Player> sPlayers = new ConcurrentHashMap<>();
    private static final AtomicInteger sNextId = new AtomicInteger(1);
    private static final ExecutorService sEvents = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "jvplayer-events");
        t.setDaemon(true);
        return t;
    });
    private static volatile Object sCallback;

    /** The stand-in writes no log. */
    public static void javPlayerLogConfig(String path, int level) {
    }

    /** The object whose OnEvent(int, int, int, String) receives the events. */
    public static void javPlayerInit(Object callbackObject) {
        sCallback = callbackObject;
    }

    public static int createPlayer() {
        int id = sNextId.getAndIncrement();
        sPlayers.put(id, new Player());
        return id;
    }

    public static boolean connect(int playerId, String deviceSn, int channelId, int stream) {
        Player p = sPlayers.get(playerId);
        if (p == null || deviceSn == null) {
            return false;
        }
        p.stream = stream;
        p.connected = true;
        report(playerId, stream, EVENT_CONNECTED, "{\"deviceSn\":\"" + deviceSn + "\",\"channelId\":" + channelId + "}");
        report(playerId, stream, EVENT_I_FRAME, "{\"stream\":" + stream + "}");
        return true;
    }

    public static void disconnect(int playerId) {
        Player p = sPlayers.remove(playerId);
        if (p != null && p.connected) {
            report(playerId, p.stream, EVENT_DISCONNECTED, "{}");
        }
    }

    public static boolean enableSound(int playerId, boolean enable) {
        return connected(playerId) != null;
    }

    public static boolean switchStream(int playerId, int stream) {
        Player p = connected(playerId);
        if (p == null) {
            return false;
        }
        p.stream = stream;
        report(playerId, stream, EVENT_I_FRAME, "{\"stream\":" + stream + "}");
        return true;
    }

    public static boolean startTalk(int playerId, boolean start) {
        Player p = connected(playerId);
        if (p == null || p.talking == start) {
            return false;
        }
        p.talking = start;
        report(playerId, STREAM_TALK, EVENT_TALK, "{\"talking\":" + start + "}");
        return true;
    }

    public static boolean startRecord(int playerId, String path) {
        Player p = connected(playerId);
        if (p == null || p.recordPath != null) {
            return false;
        }
        p.recordPath = path;
        return true;
    }

    /** Returns the path recorded to, or null when not recording. */
    public static String stopRecord(int playerId) {
        Player p = sPlayers.get(playerId);
        if (p == null) {
            return null;
        }
        String path = p.recordPath;
        p.recordPath = null;
        return path;
    }

    public static boolean ptzMove(int playerId, int pan, int tilt, int zoom) {
        return connected(playerId) != null;
    }

    public static boolean ptzStop(int playerId) {
        return connected(playerId) != null;
    }

    private static Player connected(int playerId) {
        Player p = sPlayers.get(playerId);
        return p != null && p.connected ? p : null;
    }

    private static void report(final int playerId, final int stream, final int event, final String json) {
        final Object callback = sCallback;
        if (callback == null) {
            return;
        }
        sEvents.execute(() -> {
            try {
                Method m = callback.getClass().getDeclaredMethod("OnEvent", int.class, int.class, int.class, String.class);
                m.setAccessible(true);
                m.invoke(callback, playerId, stream, event, json);
            } catch (NoSuchMethodException e) {
                // an object without OnEvent gets nothing, as with the native side
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
