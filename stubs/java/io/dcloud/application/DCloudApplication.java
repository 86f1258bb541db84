// Stand-in of the uni-app runtime's DCloudApplication: the Application class apps extend. At start it
// reads the plug-ins' declarations (assets/dcloud_uniplugins.json), as the runtime does: it keeps each
// module's class by its declared name and calls each declared hook's onCreate.
package io.dcloud.application;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniAppHookProxy;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class DCloudApplication extends Application {
    /** Module class names by the names the host's JavaScript uses. */
    public static final Map<String, String> MODULES = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        try (InputStream in = getAssets().open("dcloud_uniplugins.json")) {
            for (Object p : JSON.<JSONObject>parseObject(in, JSONObject.class).getJSONArray("nativePlugins")) {
                JSONObject plugin = (JSONObject) p;
                for (Object m : plugin.getJSONArray("plugins")) {
                    MODULES.put(((JSONObject) m).getString("name"), ((JSONObject) m).getString("class"));
                }
                if (plugin.containsKey("hooksClass")) {
                    ((UniAppHookProxy) Class.forName(plugin.getString("hooksClass")).newInstance()).onCreate(this);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("dcloud_uniplugins.json", e);
        }
    }
}
