// Stand-in of the uni-app runtime's AppActivity: the host's activity, which runs AppInitTask when
// it is created.
package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AppActivity extends Activity {
    public Activity that = this;
    public String appid;
    public String mainPathTag;
    /** The callback initApp was given; null before. */
    public InitCallback initCallback;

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
}
