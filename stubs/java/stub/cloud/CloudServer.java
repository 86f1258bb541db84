// Stand-in of the cloud server: the two calls AppImpl makes (POST api/device/add and
// api/device/detail, JSON body, "token" header), answered from devices held in memory
// (loaded from cloud-devices.json), with the codes of ResponseCode / InitActivity.
package stub.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CloudServer {
    private final Gson gson = new Gson();
    private final Set<String> tokens = new HashSet<>();
    /** deviceSn -> device, as in the data file ("owner" is the token of the account it is bound to). */
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private HttpServer server;

    public CloudServer() {
        InputStream in = CloudServer.class.getClassLoader().getResourceAsStream("cloud-devices.json");
        JsonObject data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement t : data.getAsJsonArray("tokens")) {
            tokens.add(t.getAsString());
        }
        for (JsonElement d : data.getAsJsonArray("devices")) {
            devices.put(d.getAsJsonObject().get("deviceSn").getAsString(), d.getAsJsonObject());
        }
    }

    /** Listens on 127.0.0.1:port (0: any free port); returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/device/add", ex -> answer(ex, true));
        server.createContext("/api/device/detail", ex -> answer(ex, false));
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** As a camera does once it joins the Wi-Fi (or loses it). */
    public synchronized void setOnline(String deviceSn, boolean online) {
        devices.get(deviceSn).addProperty("online", online);
    }

    /** The token of the account the device is bound to, or null. */
    public synchronized String ownerOf(String deviceSn) {
        JsonElement owner = devices.get(deviceSn).get("owner");
        return owner == null || owner.isJsonNull() ? null : owner.getAsString();
    }

    private void answer(HttpExchange ex, boolean add) throws IOException {
        JsonObject params = gson.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        JsonObject reply;
        synchronized (this) {
            reply = add ? addDevice(ex.getRequestHeaders().getFirst("token"), params)
                    : deviceDetail(ex.getRequestHeaders().getFirst("token"), params);
        }
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject addDevice(String token, JsonObject params) {
        if (token == null || !tokens.contains(token)) {
            return reply(1006, "TOKEN异常", null);
        }
        JsonObject device = device(params);
        if (device == null) {
            return reply(2008, "设备序列号错误", null);
        }
        if (!device.get("validateCode").getAsString().equals(string(params, "validateCode"))) {
            return reply(2003, "设备校验码错误", null);
        }
        if (!device.get("online").getAsBoolean()) {
            return reply(2002, "设备不在线", null);
        }
        if (ownerOf(device.get("deviceSn").getAsString()) != null) {
            return reply(2005, "设备已被添加", null);
        }
        device.addProperty("owner", token);
        JsonObject data = new JsonObject();
        data.addProperty("deviceSn", device.get("deviceSn").getAsString());
        return reply(1000, "成功", data);
    }

    private JsonObject deviceDetail(String token, JsonObject params) {
        if (token == null || !tokens.contains(token)) {
            return reply(1006, "TOKEN异常", null);
        }
        JsonObject device = device(params);
        if (device == null) {
            return reply(2008, "设备序列号错误", null);
        }
        JsonArray channels = new JsonArray();
        for (JsonElement c : device.getAsJsonArray("channels")) {
            JsonObject channel = c.getAsJsonObject().deepCopy();
            channel.addProperty("deviceSn", device.get("deviceSn").getAsString());
            channels.add(channel);
        }
        JsonObject data = new JsonObject();
        data.addProperty("deviceSn", device.get("deviceSn").getAsString());
        data.addProperty("channelCount", channels.size());
        data.addProperty("streamCount", device.get("streamCount").getAsInt());
        data.add("videoChannels", channels);
        return reply(1000, "成功", data);
    }

    private JsonObject device(JsonObject params) {
        String sn = string(params, "deviceSn");
        return sn == null ? null : devices.get(sn);
    }

    private static String string(JsonObject params, String key) {
        JsonElement e = params == null ? null : params.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject reply(int code, String msg, JsonObject data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        r.add("data", data);
        return r;
    }
}
