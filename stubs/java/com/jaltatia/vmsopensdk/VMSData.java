// Stand-in of the VMS OpenSDK's server side: the in-memory VMS (accounts, projects, regions,
// devices and their settings, storages and recordings, devices and Wi-Fi on the LAN), loaded once
// from the class-path data file vms-data.json and changed by the SDK calls.
package com.jaltatia.vmsopensdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

class VMSData {
    static final int OK = 0;
    static final int ERR = -1;
    static final int NETWORK = -3;
    static final int UNSUPPORTED = -5;
    static final int NO_DEVICE = -6;
    static final int REFUSED = -8;
    static final int AUTH = -13;

    final JsonObject root;

    VMSData() {
        try (InputStream in = VMSData.class.getClassLoader().getResourceAsStream("vms-data.json")) {
            root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("vms-data.json not readable", e);
        }
    }

    JsonArray list(String name) {
        return root.getAsJsonArray(name);
    }

    /** The entry of the named list whose key equals value, or null. */
    JsonObject find(String name, String key, String value) {
        for (JsonElement e : list(name)) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject device(String id) {
        return id == null ? null : find("devices", "id", id);
    }

    JsonObject spec(JsonObject device) {
        return root.getAsJsonObject("specs").getAsJsonObject(str(device, "spec"));
    }

    /** Depth of an entry in a tree list (0 for a root, whose parent is "0"). */
    int level(String name, JsonObject o) {
        int level = 0;
        JsonObject p = find(name, "id", str(o, "parent"));
        while (p != null) {
            level++;
            p = find(name, "id", str(p, "parent"));
        }
        return level;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static int num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }
}
