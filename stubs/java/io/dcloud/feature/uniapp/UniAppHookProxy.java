// Stand-in of the uni-app runtime's UniAppHookProxy: a plug-in's hook into the app's start.
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
