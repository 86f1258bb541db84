// Stand-in of the uni-app runtime's AppActivity: the host's activity, which runs AppInitTask when
// it is created, creates the plug-ins' modules by their declared names and hands its activity
// results on to them.
package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.dcloud.application.DCloudApplication;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;

public class AppActivity extends Activity {
    public Activity that = this;
    public String appid;
    public String mainPathTag;
    /** The callback initApp was given; null before. */
    public InitCallback initCallback;
    private final List<UniModule> modules = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AppInitTask(this, savedInstanceState).run();
    }

    public void handleIntent(Intent intent) {
        if (intent != null && intent.hasExtra("appid")) {
            appid = intent.getStringExtra("appid");
        }
    }

    public void initApp(InitCallback callback) {
        initCallback = callback;
    }

    /** The module declared under name, created in an instance on this activity. */
    public UniModule createModule(String name) throws ReflectiveOperationException {
        UniModule module = (UniModule) Class.forName(DCloudApplication.MODULES.get(name)).newInstance();
        module.mUniSDKInstance = new UniSDKInstance(this);
        modules.add(module);
        return module;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (UniModule module : modules) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }
}
