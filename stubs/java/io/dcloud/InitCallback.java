// Stand-in of the uni-app runtime's InitCallback: what continues the app's start once the host has
// set it up (AppActivity.initApp keeps it).
package io.dcloud;

public class InitCallback {
    InitCallback(Runnable task) {
    }
}
