// Stand-in of the uni-app runtime's InitCallback: continues the app's start once the host has
// set it up.
package io.dcloud;

public class InitCallback {
    final Runnable task;
    /** Set once the host has handed on to this callback. */
    public boolean done;

    InitCallback(Runnable task) {
        this.task = task;
    }

    public void onCallBack() {
        done = true;
    }
}
