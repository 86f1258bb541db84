// Stand-in of the VMS OpenSDK's SDK context: the login, project, region, device, setting,
// storage and recording calls, answered from the in-memory VMS (VMSData). req* calls answer
// through their listener, from one worker thread once enableAsyncCall() was called and at once
// before; get* calls answer directly.
package com.jaltatia.vmsopensdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.jaltatia.vmsopensdk.bean.VMSDeviceAudioCapability;
import com.jaltatia.vmsopensdk.bean.VMSDeviceModuleSpec;
import com.jaltatia.vmsopensdk.bean.VMSSDKDevice;
import com.jaltatia.vmsopensdk.bean.VMSSDKDeviceInfo;
import com.jaltatia.vmsopensdk.bean.VMSSDKLineCrossingDetectSetting;
import com.jaltatia.vmsopensdk.bean.VMSSDKLineCrossingRegionInfo;
import com.jaltatia.vmsopensdk.bean.VMSSDKLinkageCapability;
import com.jaltatia.vmsopensdk.bean.VMSSDKProject;
import com.jaltatia.vmsopensdk.bean.VMSSDKRegion;
import com.jaltatia.vmsopensdk.bean.VMSSDKSearchVideoResult;
import com.jaltatia.vmsopensdk.bean.VMSSDKSmartDetectRegionInfo;
import com.jaltatia.vmsopensdk.bean.VMSSDKSmartDetectSetting;
import com.jaltatia.vmsopensdk.bean.VMSSDKSmartMsgPushCapability;
import com.jaltatia.vmsopensdk.bean.VMSSDKStorage;
import com.jaltatia.vmsopensdk.bean.VMSSDKStorageList;
import com.jaltatia.vmsopensdk.openctx.VMSReqListener;
import com.jaltatia.vmsopensdk.openctx.VMSSDKResponse;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import static com.jaltatia.vmsopensdk.VMSData.*;

public class VMSSDKContext {
    private final VMSData mData = new VMSData();
    private final VMSSDKDevAddContext mDevAddContext = new VMSSDKDevAddContext(this, mData);
    private final AtomicLong mNextPlayer = new AtomicLong(1);
    private final Map<Long, String> mPlayerDevices = new ConcurrentHashMap<>();
    private ExecutorService mWorker;
    private int mRequestId;
    private String mServerIp;
    private int mServerPort;

    VMSSDKContext() {
        JsonObject server = mData.root.getAsJsonObject("server");
        mServerIp = str(server, "ip");
        mServerPort = num(server, "port");
    }

    public synchronized void enableAsyncCall() {
        if (mWorker == null) {
            mWorker = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "VMSSDK-worker");
                t.setDaemon(true);
                return t;
            });
        }
    }

    public synchronized int genRequestID() {
        return ++mRequestId;
    }

    public synchronized void setServerAddress(String ip, int port) {
        mServerIp = ip;
        mServerPort = port;
    }

    synchronized String getServerIp() {
        return mServerIp;
    }

    synchronized int getServerPort() {
        return mServerPort;
    }

    /** Nothing here depends on the current project, so it is not kept. */
    public void setCurrentProject(String projectID) {
    }

    public VMSSDKDevAddContext getDevAddContext() {
        return mDevAddContext;
    }

    /** Answers the listener: on the worker thread once async calls are enabled, else at once. */
    <T> void answer(final VMSReqListener<T> listener, int code, T data) {
        final VMSSDKResponse<T> response = new VMSSDKResponse<>(code, code == OK ? data : null);
        ExecutorService worker;
        synchronized (this) {
            worker = mWorker;
        }
        if (worker == null) {
            listener.callBack(response);
        } else {
            worker.execute(() -> listener.callBack(response));
        }
    }

    public void reqLoginServer(String username, String password, VMSReqListener<Void> listener) {
        int code;
        synchronized (this) {
            JsonObject account = username == null ? null : mData.find("accounts", "username", username);
            if (mServerIp == null || mServerIp.isEmpty() || mServerPort <= 0) {
                code = NETWORK;
            } else if (account == null || !str(account, "password").equals(password)) {
                code = AUTH;
            } else {
                code = OK;
            }
        }
        answer(listener, code, null);
    }

    // ------------------------------------------------------------------ projects and regions

    public synchronized VMSSDKResponse<List<VMSSDKProject>> getRootProjects() {
        return getChildrenProjects("0");
    }

    public synchronized VMSSDKResponse<List<VMSSDKProject>> getChildrenProjects(String parentID) {
        if (!"0".equals(parentID) && mData.find("projects", "id", parentID) == null) {
            return new VMSSDKResponse<>(ERR, null);
        }
        List<VMSSDKProject> result = new ArrayList<>();
        for (JsonElement e : mData.list("projects")) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, "parent").equals(parentID)) {
                result.add(new VMSSDKProject(str(p, "id"), str(p, "name"), mData.level("projects", p),
                        mData.find("projects", "parent", str(p, "id")) != null));
            }
        }
        return new VMSSDKResponse<>(OK, result);
    }

    public synchronized VMSSDKResponse<List<VMSSDKRegion>> getRootRegions(String projectID, int sysType) {
        if (projectID == null || mData.find("projects", "id", projectID) == null) {
            return new VMSSDKResponse<>(ERR, null);
        }
        return new VMSSDKResponse<>(OK, regions(projectID, "0"));
    }

    public synchronized VMSSDKResponse<List<VMSSDKRegion>> getChildrenRegions(String parentID) {
        JsonObject parent = parentID == null ? null : mData.find("regions", "id", parentID);
        if (parent == null) {
            return new VMSSDKResponse<>(ERR, null);
        }
        return new VMSSDKResponse<>(OK, regions(str(parent, "project"), parentID));
    }

    private List<VMSSDKRegion> regions(String projectID, String parentID) {
        List<VMSSDKRegion> result = new ArrayList<>();
        for (JsonElement e : mData.list("regions")) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "project").equals(projectID) && str(r, "parent").equals(parentID)) {
                result.add(new VMSSDKRegion(str(r, "id"), str(r, "name"), parentID, projectID, mData.level("regions", r)));
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ devices

    public void reqGetDeviceInRegion(String regionID, List<Integer> deviceTypes, VMSReqListener<List<VMSSDKDevice>> listener) {
        int code = OK;
        List<VMSSDKDevice> result = new ArrayList<>();
        synchronized (this) {
            if (regionID == null || mData.find("regions", "id", regionID) == null) {
                code = ERR;
            } else {
                for (JsonElement e : mData.list("devices")) {
                    JsonObject d = e.getAsJsonObject();
                    if (str(d, "region").equals(regionID) && (deviceTypes == null || deviceTypes.contains(num(d, "type")))) {
                        result.add(toDevice(d));
                    }
                }
            }
        }
        answer(listener, code, result);
    }

    private VMSSDKDevice toDevice(JsonObject d) {
        VMSSDKDevice device = new VMSSDKDevice();
        device.setID(str(d, "id"));
        device.setParentID("0");
        device.setName(str(d, "name"));
        device.setDeviceStatus(bool(d, "online") ? TPSDKCommon.DevState.IPC_DEV_STATE_ONLINE : TPSDKCommon.DevState.IPC_DEV_STATE_OFFLINE);
        return device;
    }

    public void reqGetDeviceDetails(String devID, VMSReqListener<VMSSDKDeviceInfo> listener) {
        VMSSDKDeviceInfo info = null;
        synchronized (this) {
            JsonObject d = mData.device(devID);
            if (d != null) {
                info = new VMSSDKDeviceInfo(str(d, "model"), str(d, "mac"), str(d, "ip"),
                        num(d, "type") == 1 ? "NVR" : "IPC", str(d, "firmware"));
            }
        }
        answer(listener, info == null ? NO_DEVICE : OK, info);
    }

    public void reqModifyDeviceDetails(String devID, String name, VMSReqListener<Void> listener) {
        int code;
        synchronized (this) {
            JsonObject d = mData.device(devID);
            if (d == null) {
                code = NO_DEVICE;
            } else if (name == null || name.trim().isEmpty()) {
                code = ERR;
            } else {
                d.addProperty("name", name);
                code = OK;
            }
        }
        answer(listener, code, null);
    }

    public synchronized VMSSDKResponse<VMSDeviceModuleSpec> getDeviceModuleSpec(String devID, String parentID) {
        JsonObject d = mData.device(devID);
        if (d == null) {
            return new VMSSDKResponse<>(NO_DEVICE, null);
        }
        JsonObject s = mData.spec(d);
        return new VMSSDKResponse<>(OK, new VMSDeviceModuleSpec(num(s, "alarmOut"), bool(s, "audio"), bool(s, "manualAlarm"),
                bool(s, "motor"), bool(s, "msgPush"), bool(s, "separateSound"), bool(s, "separateLight")));
    }

    public void reqGetDeviceModuleSpec(String devID, String parentID, VMSReqListener<VMSDeviceModuleSpec> listener) {
        VMSSDKResponse<VMSDeviceModuleSpec> r = getDeviceModuleSpec(devID, parentID);
        answer(listener, r.getErrCode(), r.getData());
    }

    public synchronized VMSSDKResponse<VMSSDKLinkageCapability> getLinkageCapability(String devID, String parentID,
            boolean supportMsgPush, boolean supportSeparateSoundAlarm, boolean supportSeparateLightAlarm) {
        JsonObject d = mData.device(devID);
        if (d == null) {
            return new VMSSDKResponse<>(NO_DEVICE, null);
        }
        return new VMSSDKResponse<>(OK, new VMSSDKLinkageCapability());
    }

    public synchronized VMSSDKResponse<VMSSDKSmartMsgPushCapability> getSmartMsgPushCapability(String devID, String parentID) {
        JsonObject d = mData.device(devID);
        if (d == null) {
            return new VMSSDKResponse<>(NO_DEVICE, null);
        }
        JsonObject s = mData.spec(d);
        return new VMSSDKResponse<>(OK, new VMSSDKSmartMsgPushCapability(bool(s, "msgPush") && bool(s, "intrusion"),
                bool(s, "msgPush") && bool(s, "lineCrossing")));
    }

    public void reqGetDeviceAudioCapability(String devID, String parentID, boolean speaker, boolean microphone,
                                            VMSReqListener<VMSDeviceAudioCapability> listener) {
        VMSDeviceAudioCapability capability = null;
        int code;
        synchronized (this) {
            JsonObject d = mData.device(devID);
            code = d == null ? NO_DEVICE : !bool(mData.spec(d), "audio") ? UNSUPPORTED : OK;
            if (code == OK) {
                JsonObject s = mData.spec(d);
                JsonArray rates = s.getAsJsonArray("sampleRates");
                int[] sampleRates = new int[rates.size()];
                for (int i = 0; i < sampleRates.length; i++) {
                    sampleRates[i] = rates.get(i).getAsInt();
                }
                capability = new VMSDeviceAudioCapability(new VMSDeviceAudioCapability.AudioInfo(sampleRates, false),
                        new VMSDeviceAudioCapability.AudioInfo(sampleRates, bool(s, "fullDuplex")));
            }
        }
        answer(listener, code, capability);
    }

    /**
     * The device a command goes to: NO_DEVICE if unknown, NETWORK if offline, UNSUPPORTED if its
     * spec lacks the feature (null: no feature needed), else OK.
     */
    private int reach(JsonObject d, String feature) {
        if (d == null) {
            return NO_DEVICE;
        }
        if (!bool(d, "online")) {
            return NETWORK;
        }
        return feature == null || bool(mData.spec(d), feature) ? OK : UNSUPPORTED;
    }

    // ------------------------------------------------------------------ live-view commands

    /**
     * A player with a fresh native pointer (VMSSDKPlayer's constructor is private). The stand-in
     * native player streams nothing, so it needs neither the device's address nor the stream type;
     * it asks isPlayable whether the device plays.
     */
    public VMSSDKPlayer createRTSPPlayer(VMSSDKDevice device, int streamType) {
        long player = mNextPlayer.getAndIncrement();
        mPlayerDevices.put(player, device.getID());
        try {
            Constructor<VMSSDKPlayer> c = VMSSDKPlayer.class.getDeclaredConstructor(long.class);
            c.setAccessible(true);
            return c.newInstance(player);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Called by libvmsplayer when play starts: whether the VMS reaches the player's device. */
    static boolean isPlayable(long player) {
        VMSSDKContext ctx = VMSOpenSDK.getInstance().getSDKContext();
        synchronized (ctx) {
            return ctx.reach(ctx.mData.device(ctx.mPlayerDevices.get(player)), null) == OK;
        }
    }

    public void reqStartDoManualAlarm(String devID, String parentID, VMSReqListener<Integer> listener) {
        int code;
        Integer seconds = null;
        synchronized (this) {
            JsonObject d = mData.device(devID);
            code = reach(d, "manualAlarm");
            if (code == OK) {
                seconds = num(d, "alarmSeconds");
                d.addProperty("alarmUntil", System.nanoTime() / 1000000 + seconds * 1000L);
            }
        }
        answer(listener, code, seconds);
    }

    /** Stops the alarm; the data is the seconds it still had to run. */
    public void reqStopDoManualAlarm(String devID, String parentID, VMSReqListener<Integer> listener) {
        int code;
        Integer left = null;
        synchronized (this) {
            JsonObject d = mData.device(devID);
            code = reach(d, "manualAlarm");
            if (code == OK) {
                long until = d.has("alarmUntil") ? d.get("alarmUntil").getAsLong() : 0;
                left = (int) Math.max(0, (until - System.nanoTime() / 1000000) / 1000);
                d.addProperty("alarmUntil", 0);
            }
        }
        answer(listener, code, left);
    }

    /** Starts the motor turning towards the angle (degrees counterclockwise from the right). */
    public void reqMotorMove(int angle, int speed, int stepMode, String devID, VMSReqListener<Void> listener) {
        int code;
        synchronized (this) {
            JsonObject d = mData.device(devID);
            code = reach(d, "motor");
            if (code == OK) {
                d.addProperty("motorAngle", ((angle % 360) + 360) % 360);
                d.addProperty("motorMoving", true);
            }
        }
        answer(listener, code, null);
    }

    public void reqMotorStop(String devID, VMSReqListener<Void> listener) {
        int code;
        synchronized (this) {
            JsonObject d = mData.device(devID);
            code = reach(d, "motor");
            if (code == OK) {
                d.addProperty("motorMoving", false);
            }
        }
        answer(listener, code, null);
    }

    public synchronized VMSSDKResponse<Integer> getFlipType(String devID, String parentID) {
        JsonObject d = mData.device(devID);
        int code = reach(d, null);
        return new VMSSDKResponse<>(code, code == OK ? num(d, "flip") : null);
    }

    /** Flip types 0 none, 1 horizontal, 2 vertical, 3 both. */
    public void reqSetFlipType(int type, String devID, String parentID, VMSReqListener<Void> listener) {
        int code;
        synchronized (this) {
            JsonObject d = mData.device(devID);
            code = reach(d, null);
            if (code == OK && (type < 0 || type > 3)) {
                code = ERR;
            }
            if (code == OK) {
                d.addProperty("flip", type);
            }
        }
        answer(listener, code, null);
    }

    // ------------------------------------------------------------------ detection settings

    public void reqGetInstrusionDetectionSetting(String devID, String parentID, VMSSDKSmartMsgPushCapability msgPushCapability,
            VMSSDKLinkageCapability linkageCapability, boolean withRegions, VMSReqListener<VMSSDKSmartDetectSetting> listener) {
        VMSSDKSmartDetectSetting setting = null;
        int code;
        synchronized (this) {
            JsonObject d = mData.device(devID);
            code = reach(d, "intrusion");
            if (code == OK) {
                JsonObject s = d.getAsJsonObject("intrusion");
                ArrayList<VMSSDKSmartDetectRegionInfo> areas = new ArrayList<>();
                for (JsonElement e : s.getAsJsonArray("areas")) {
                    JsonArray a = e.getAsJsonArray();
                    areas.add(new VMSSDKSmartDetectRegionInfo(a.get(0).getAsInt(), a.get(1).getAsInt(),
                            a.get(2).getAsInt(), a.get(3).getAsInt(), false));
                }
                setting = new VMSSDKSmartDetectSetting(bool(s, "enable"), bool(s, "sound"), bool(s, "light"),
                        num(s, "playTimes"), num(s, "audioType"), areas);
            }
        }
        answer(listener, code, setting);
    }

    public void reqGetLineCrossingDetectionSetting(boolean withRegions, VMSSDKSmartMsgPushCapability msgPushCapability,
            VMSSDKLinkageCapability linkageCapability, String devID, String parentID,
            VMSReqListener<VMSSDKLineCrossingDetectSetting> listener) {
        VMSSDKLineCrossingDetectSetting setting = null;
        int code;
        synchronized (this) {
            JsonObject d = mData.device(devID);
            code = reach(d, "lineCrossing");
            if (code == OK) {
                JsonObject s = d.getAsJsonObject("lineCrossing");
                ArrayList<VMSSDKLineCrossingRegionInfo> lines = new ArrayList<>();
                int id = 0;
                for (JsonElement e : s.getAsJsonArray("lines")) {
                    JsonArray l = e.getAsJsonArray();
                    lines.add(new VMSSDKLineCrossingRegionInfo(id++, l.get(0).getAsInt(), l.get(1).getAsInt(),
                            l.get(2).getAsInt(), l.get(3).getAsInt(), l.get(5).getAsInt(), l.get(4).getAsInt(),
                            "", "", "", false, false));
                }
                setting = new VMSSDKLineCrossingDetectSetting(bool(s, "enable"), bool(s, "sound"), bool(s, "light"), lines);
            }
        }
        answer(listener, code, setting);
    }

    /** Sets one property of the device's detection setting ("intrusion" or "lineCrossing"). */
    private void setDetection(String devID, String setting, String key, JsonElement value, boolean valid, VMSReqListener<Void> listener) {
        int code;
        synchronized (this) {
            JsonObject d = mData.device(devID);
            code = reach(d, setting);
            if (code == OK && !valid) {
                code = ERR;
            }
            if (code == OK) {
                d.getAsJsonObject(setting).add(key, value);
            }
        }
        answer(listener, code, null);
    }

    public void reqSetInstrusionDetectionSwitch(boolean enable, String devID, String parentID, VMSReqListener<Void> listener) {
        setDetection(devID, "intrusion", "enable", new JsonPrimitive(enable), true, listener);
    }

    public void reqSetLineCrossingDetectionSwitch(boolean enable, String devID, String parentID, VMSReqListener<Void> listener) {
        setDetection(devID, "lineCrossing", "enable", new JsonPrimitive(enable), true, listener);
    }

    /** How often the alarm sound plays: 1 to 10. */
    public void reqSetInstrusionDetectionAlarmPlayTimes(int times, String devID, String parentID, VMSReqListener<Void> listener) {
        setDetection(devID, "intrusion", "playTimes", new JsonPrimitive(times), times >= 1 && times <= 10, listener);
    }

    /** The alarm sound: 0 to 5. */
    public void reqSetInstrusionDetectionAlarmAudioType(int type, String devID, String parentID, VMSReqListener<Void> listener) {
        setDetection(devID, "intrusion", "audioType", new JsonPrimitive(type), type >= 0 && type <= 5, listener);
    }

    /** Saves the areas (at most 14) of the device's intrusion detection. */
    public void reqSetInstrusionDetectionRegionInfos(String devID, String parentID, boolean withLinkage, VMSDeviceModuleSpec spec,
            int arg1, int arg2, int detectType, List<VMSSDKSmartDetectRegionInfo> infos, VMSReqListener<Void> listener) {
        JsonArray areas = new JsonArray();
        for (VMSSDKSmartDetectRegionInfo info : infos) {
            JsonArray a = new JsonArray();
            a.add(info.getXCoor());
            a.add(info.getYCoor());
            a.add(info.getWidth());
            a.add(info.getHeight());
            areas.add(a);
        }
        setDetection(devID, "intrusion", "areas", areas, infos.size() <= 14, listener);
    }

    /** Saves the lines (at most 4) of the device's line-crossing detection. */
    public void reqSetLineCrossingDetectionRegionInfos(boolean withLinkage, VMSDeviceModuleSpec spec, int arg1, int arg2,
            int detectType, List<VMSSDKLineCrossingRegionInfo> infos, String devID, String parentID, VMSReqListener<Void> listener) {
        JsonArray lines = new JsonArray();
        boolean valid = infos.size() <= 4;
        for (VMSSDKLineCrossingRegionInfo info : infos) {
            JsonArray l = new JsonArray();
            l.add(info.getmPt1_x());
            l.add(info.getmPt1_y());
            l.add(info.getmPt2_x());
            l.add(info.getmPt2_y());
            l.add(info.getmDirection());
            l.add(info.getmSensitivity());
            lines.add(l);
            valid &= info.getmDirection() >= 0 && info.getmDirection() <= 2;
        }
        setDetection(devID, "lineCrossing", "lines", lines, valid, listener);
    }

    // ------------------------------------------------------------------ storages and recordings

    public void reqGetStorageById(List<Long> devIDs, VMSReqListener<List<VMSSDKStorageList>> listener) {
        int code = OK;
        List<VMSSDKStorageList> result = new ArrayList<>();
        synchronized (this) {
            for (Long id : devIDs) {
                JsonObject d = mData.device(String.valueOf(id));
                if (d == null) {
                    code = NO_DEVICE;
                    break;
                }
                List<VMSSDKStorage> storages = new ArrayList<>();
                for (JsonElement e : d.getAsJsonArray("storages")) {
                    storages.add(new VMSSDKStorage(e.getAsLong()));
                }
                result.add(new VMSSDKStorageList(storages));
            }
        }
        answer(listener, code, result);
    }

    /**
     * The device's recordings in the storage that start within [startTime, endTime) (epoch
     * seconds; endTime 0: one day from startTime) and whose type shares a bit with videoTypes
     * (1 timing, 2 motion detection), by start time. Recordings are kept in the data file by day
     * relative to today (0 today, -1 yesterday...) and second of that day, in the VMS server's
     * time zone (the data file's timeZone).
     */
    public void reqSearchVideo(String devID, String storageID, long startTime, long endTime, int videoTypes,
                               VMSReqListener<List<VMSSDKSearchVideoResult>> listener) {
        int code = OK;
        List<VMSSDKSearchVideoResult> result = new ArrayList<>();
        long end = endTime > 0 ? endTime : startTime + 24 * 3600;
        synchronized (this) {
            JsonObject d = mData.device(devID);
            JsonElement storage = null;
            if (d != null) {
                for (JsonElement e : d.getAsJsonArray("storages")) {
                    if (e.getAsString().equals(storageID)) {
                        storage = e;
                    }
                }
            }
            if (d == null) {
                code = NO_DEVICE;
            } else if (storage == null || end <= startTime) {
                code = ERR;
            } else {
                for (JsonElement e : d.getAsJsonArray("recordings")) {
                    JsonObject r = e.getAsJsonObject();
                    Calendar day = Calendar.getInstance(TimeZone.getTimeZone(str(mData.root, "timeZone")));
                    day.add(Calendar.DAY_OF_MONTH, num(r, "day"));
                    day.set(Calendar.HOUR_OF_DAY, 0);
                    day.set(Calendar.MINUTE, 0);
                    day.set(Calendar.SECOND, 0);
                    day.set(Calendar.MILLISECOND, 0);
                    long start = day.getTimeInMillis() / 1000 + num(r, "start");
                    if (str(r, "storage").equals(storageID) && start >= startTime && start < end
                            && (num(r, "type") & videoTypes) != 0) {
                        result.add(new VMSSDKSearchVideoResult(start, start + num(r, "length"), new int[]{num(r, "type")}));
                    }
                }
                Collections.sort(result, (a, b) -> Long.compare(a.getStartTime(), b.getStartTime()));
            }
        }
        answer(listener, code, result);
    }
}
