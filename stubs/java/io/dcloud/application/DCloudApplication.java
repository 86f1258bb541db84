// Stand-in of the uni-app runtime's DCloudApplication: the Application class apps extend.
package io.dcloud.application;

import android.app.Application;

public class DCloudApplication extends Application {
}
