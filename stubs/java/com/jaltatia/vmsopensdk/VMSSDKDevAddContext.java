// Stand-in of the VMS OpenSDK's device-adding context: SmartConfig, SoftAP, LAN discovery,
// pointing a device at the VMS, adding it by MAC and moving it under a project and region,
// answered from the LAN devices and Wi-Fi networks of the in-memory VMS (VMSData).
package com.jaltatia.vmsopensdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.jaltatia.vmsopensdk.bean.CPEWifiScanResult;
import com.jaltatia.vmsopensdk.bean.DeviceAccessServerConfig;
import com.jaltatia.vmsopensdk.bean.VMSSDKDeviceBeanFromOnvif;
import com.jaltatia.vmsopensdk.bean.VMSSDKSendWifiResult;
import com.jaltatia.vmsopensdk.bean.VMSSDKSmartConfigDeviceInfo;
import com.jaltatia.vmsopensdk.openctx.VMSReqListener;

import java.util.ArrayList;
import java.util.Map;

import static com.jaltatia.vmsopensdk.VMSData.*;

public class VMSSDKDevAddContext {
    private final VMSSDKContext mContext;
    private final VMSData mData;
    /** The LAN device the SoftAP calls talk to (set by reqSoftApInit). */
    private JsonObject mSoftApDevice;

    VMSSDKDevAddContext(VMSSDKContext context, VMSData data) {
        mContext = context;
        mData = data;
    }

    /** Where devices register: the VMS server address the SDK context is pointed at. */
    public DeviceAccessServerConfig getDeviceAccessServerConfig() {
        return new DeviceAccessServerConfig(mContext.getServerIp(), mContext.getServerPort());
    }

    private boolean isAdded(JsonObject lanDevice) {
        return mData.find("devices", "mac", str(lanDevice, "mac")) != null;
    }

    /** On the LAN: wired, or joined to a Wi-Fi network. */
    private static boolean isConnected(JsonObject lanDevice) {
        return bool(lanDevice, "wired") || !str(lanDevice, "wifi").isEmpty();
    }

    private JsonObject reachable(String ip) {
        JsonObject d = ip == null ? null : mData.find("lan", "ip", ip);
        return d != null && isConnected(d) ? d : null;
    }

    /**
     * Sends the Wi-Fi network to the devices listening for SmartConfig: the first device not yet
     * in the VMS that sees the network (and whose QR code matches, if one is given) joins it when
     * the password is right, and is answered with its IP.
     */
    public void reqSmartConfig(String projectID, String qrCode, String ssid, String password, String phoneIp,
                               boolean broadcast, int timeoutSeconds, VMSReqListener<VMSSDKSmartConfigDeviceInfo> listener) {
        int code = NO_DEVICE;
        VMSSDKSmartConfigDeviceInfo info = null;
        synchronized (mContext) {
            JsonObject wifi = ssid == null ? null : mData.find("wifi", "ssid", ssid);
            if (wifi == null || !str(wifi, "password").equals(password)) {
                code = AUTH;
            } else {
                for (JsonElement e : mData.list("lan")) {
                    JsonObject d = e.getAsJsonObject();
                    if (!isAdded(d) && !bool(d, "wired") && d.getAsJsonObject("sees").has(ssid)
                            && (qrCode == null || qrCode.isEmpty() || qrCode.equals(str(d, "qr")))) {
                        d.addProperty("wifi", ssid);
                        info = new VMSSDKSmartConfigDeviceInfo(str(d, "ip"));
                        code = OK;
                        break;
                    }
                }
            }
        }
        mContext.answer(listener, code, info);
    }

    /** Points the device at deviceIp to the VMS at serverIp:serverPort; answers its MAC. */
    public void reqSetDeviceServersAddress(boolean enable, String serverIp, int serverPort, String deviceIp, int devicePort,
                                           String vendor, String username, String password, int channel,
                                           VMSReqListener<String> listener) {
        int code;
        String mac = null;
        synchronized (mContext) {
            JsonObject d = reachable(deviceIp);
            if (d == null) {
                code = NO_DEVICE;
            } else if (serverIp == null || serverIp.isEmpty() || serverPort <= 0 || serverPort > 65535) {
                code = ERR;
            } else if (!str(d, "password").equals(password)) {
                code = AUTH;
            } else {
                d.addProperty("server", serverIp + ":" + serverPort);
                mac = str(d, "mac");
                code = OK;
            }
        }
        mContext.answer(listener, code, mac);
    }

    /**
     * Adds the LAN device with this MAC to the project: it must be pointed at this VMS and not be
     * in it yet. Answers the new device's id; it sits in no region until moved.
     */
    public void reqPriAddDevice(String projectID, String mac, String username, String password, String newUsername,
                                String newPassword, VMSReqListener<String> listener) {
        int code;
        String id = null;
        synchronized (mContext) {
            JsonObject d = mac == null ? null : mData.find("lan", "mac", mac);
            if (d == null || !isConnected(d)) {
                code = NO_DEVICE;
            } else if (projectID == null || mData.find("projects", "id", projectID) == null) {
                code = ERR;
            } else if (isAdded(d)) {
                code = REFUSED;
            } else if (!str(d, "server").equals(mContext.getServerIp() + ":" + mContext.getServerPort())) {
                code = NETWORK;
            } else if (!str(d, "password").equals(password)) {
                code = AUTH;
            } else {
                int max = 0;
                for (JsonElement e : mData.list("devices")) {
                    max = Math.max(max, num(e.getAsJsonObject(), "id"));
                }
                id = String.valueOf(max + 1);
                JsonObject n = mData.root.getAsJsonObject("newDevice").deepCopy();
                for (Map.Entry<String, JsonElement> e : d.entrySet()) {
                    if (n.has(e.getKey())) {
                        n.add(e.getKey(), e.getValue().deepCopy());
                    }
                }
                n.addProperty("id", id);
                n.addProperty("name", str(d, "model") + "-" + mac.substring(mac.length() - 5));
                n.addProperty("region", "0");
                n.getAsJsonArray("storages").set(0, new JsonPrimitive(9000 + max + 1));
                if (newPassword != null && !newPassword.equals(password)) {
                    d.addProperty("password", newPassword);
                }
                mData.list("devices").add(n);
                code = OK;
            }
        }
        mContext.answer(listener, code, id);
    }

    /** Moves the devices under the project and the region (which must belong to it). */
    public void reqMoveDeviceUnderProjectAndReigon(String[] devIDs, String fromProjectID, String projectID, String regionID,
                                                   VMSReqListener<Void> listener) {
        int code = OK;
        synchronized (mContext) {
            JsonObject region = regionID == null ? null : mData.find("regions", "id", regionID);
            if (region == null || !str(region, "project").equals(projectID)) {
                code = ERR;
            }
            for (String id : devIDs) {
                if (code == OK && mData.device(id) == null) {
                    code = NO_DEVICE;
                }
            }
            if (code == OK) {
                for (String id : devIDs) {
                    mData.device(id).addProperty("region", regionID);
                }
            }
        }
        mContext.answer(listener, code, null);
    }

    /** Lists the devices on the LAN, with their type and whether each is in the VMS already. */
    public void reqDevDiscover(String localIp, VMSReqListener<ArrayList<VMSSDKDeviceBeanFromOnvif>> listener) {
        ArrayList<VMSSDKDeviceBeanFromOnvif> result = new ArrayList<>();
        synchronized (mContext) {
            for (JsonElement e : mData.list("lan")) {
                JsonObject d = e.getAsJsonObject();
                if (isConnected(d)) {
                    result.add(new VMSSDKDeviceBeanFromOnvif(str(d, "ip"), num(d, "type"), isAdded(d)));
                }
            }
        }
        mContext.answer(listener, OK, result);
    }

    /** Talks to the device at ip (in SoftAP mode, reached through its own access point). */
    public int reqSoftApInit(String ip, int port, int mode) {
        synchronized (mContext) {
            mSoftApDevice = ip == null ? null : mData.find("lan", "ip", ip);
            return mSoftApDevice == null ? NO_DEVICE : OK;
        }
    }

    /** The Wi-Fi networks the SoftAP device sees. */
    public void reqDevReqScanWifi(VMSReqListener<ArrayList<CPEWifiScanResult>> listener) {
        int code;
        ArrayList<CPEWifiScanResult> result = new ArrayList<>();
        synchronized (mContext) {
            code = mSoftApDevice == null ? NO_DEVICE : OK;
            if (code == OK) {
                for (Map.Entry<String, JsonElement> e : mSoftApDevice.getAsJsonObject("sees").entrySet()) {
                    JsonObject w = mData.find("wifi", "ssid", e.getKey());
                    result.add(new CPEWifiScanResult(e.getKey(), e.getValue().getAsInt(),
                            str(w, "encryption"), str(w, "band")));
                }
            }
        }
        mContext.answer(listener, code, result);
    }

    /**
     * Sends the network and its password to the SoftAP device. A device with SoftAP support then
     * joins the network if the password is right; the answer says whether it supports SoftAP.
     */
    public void reqSendWifiInfo(CPEWifiScanResult wifiInfo, VMSReqListener<VMSSDKSendWifiResult> listener) {
        int code;
        VMSSDKSendWifiResult result = null;
        synchronized (mContext) {
            JsonObject d = mSoftApDevice;
            if (d == null) {
                code = NO_DEVICE;
            } else if (wifiInfo == null || !d.getAsJsonObject("sees").has(wifiInfo.getSsid())) {
                code = ERR;
            } else {
                boolean softAp = bool(d, "softAp");
                JsonObject wifi = mData.find("wifi", "ssid", wifiInfo.getSsid());
                if (softAp) {
                    d.addProperty("wifi", str(wifi, "password").equals(wifiInfo.getPassword()) ? wifiInfo.getSsid() : "");
                    d.addProperty("sent", wifiInfo.getSsid());
                }
                result = new VMSSDKSendWifiResult(softAp);
                code = OK;
            }
        }
        mContext.answer(listener, code, result);
    }

    /** 0 once the SoftAP device joined the network sent to it, else -1. */
    public void reqGetConnectStatus(int timeoutSeconds, VMSReqListener<Integer> listener) {
        int code;
        Integer status = null;
        synchronized (mContext) {
            JsonObject d = mSoftApDevice;
            if (d == null || str(d, "sent").isEmpty()) {
                code = ERR;
            } else {
                status = str(d, "wifi").equals(str(d, "sent")) ? 0 : -1;
                code = OK;
            }
        }
        mContext.answer(listener, code, status);
    }
}
