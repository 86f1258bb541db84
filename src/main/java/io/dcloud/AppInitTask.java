/*
 * Sets up device paths and both image loaders from the activity's context, reports a pull event,
 * handles the launch intent, then starts app initialisation with a callback built from this task.
 */
package io.dcloud;

import android.os.Bundle;

import io.dcloud.common.adapter.util.DeviceInfo;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.util.ImageLoaderUtil;
import io.dcloud.feature.internal.splash.SplashManager;

/**
 * Initialises paths, image loaders and the app id for the activity, then hands off
 * to the continuation callback.
 */
class AppInitTask implements Runnable {
  final AppActivity activity;
  final Bundle      bundle;

  AppInitTask(AppActivity activity, Bundle bundle) {
    this.activity = activity;
    this.bundle = bundle;
  }

  @Override
  public void run() {
    DeviceInfo.initPath(activity.that);
    ImageLoaderUtil.initImageLoader(activity.that);
    ImageLoaderUtil.initImageLoaderL(activity.that);

    ActionReporter.reportEvent(activity, null, "ba_pull", null);
    activity.handleIntent(activity.getIntent());
    // Built after handleIntent, so it uses whatever appid is current once the intent has been
    // handled; an appid of "abc" gives "Main_Path_abc".
    activity.mainPathTag = "Main_Path_" + activity.appid;
    SplashManager.record("Main_App");
    Logger.d(activity.mainPathTag, "onCreate appid=" + activity.appid);
    activity.initApp(new InitCallback(this));
  }
}
