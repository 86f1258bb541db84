/*
 * Drives the app under Robolectric in place of a uni-app host. It points the app at a local
 * CloudServer, opens AppActivity, and then does one of two things chosen by system properties: it
 * invokes one @UniJSMethod of a module by reflection, or it starts one activity. A polling loop
 * then acts as the Android system every 100 ms. It drains the main looper, builds every started
 * activity, tears down finished ones and hands back their results, turns the screen on request and
 * performs queued taps. Along the way it prints toasts, warnings and EventBus MsgEvents as they
 * appear. The opened list and the callers map are the state these steps share. At the end the top
 * screen's texts are printed and the screen is drawn to a PNG before the server stops.
 */
package io.dcloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dratelor.cloudss.basic.consts.AppConsts;
import com.dratelor.cloudss.basic.utils.MySharedPreference;
import com.dratelor.cloudss.live.play.event.MsgEvent;
import com.jaltatia.vmsopensdk.bean.VMSSDKDevice;
import com.jaltatia.vmsopensdkdemo.common.TPUtils;
import com.jaltatia.vmsopensdkdemo.player.PlayerActivity;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stub.cloud.CloudServer;

/**
 * The start: plays the uni-app host's part and no more (not a test; run it by name, see README).
 * -Dmodule=DratelorModule|TpLinkModule -Dmethod=NAME -Dargs='{json}', or -Dactivity=CLASS -Dextras='{json}'
 * (an "EXTRA_DEVICE" extra gives the VMS screens the device of that id);
 * -Dseconds=N how long the main looper runs (default 6); -Dtap=TEXT,TEXT.. taps the first view showing or
 * described by each TEXT in turn (a screen that asks for the other orientation is turned); -Dbackground=true at the end takes the app to the background and back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UniHostExample {
    /**
     * Every controller built, in start order, with the host at index 0. Finished ones stay in the
     * list, because entries are only ever added. top() and rotateAsRequested read its tail.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    /** The screen that started each opened screen; it gets the result when that one finishes. */
    private final Map<Activity, Activity> callers = new HashMap<>();
    /**
     * Number of shown toasts already reported, so each poll reports only new ones.
     */
    private int toastsSeen;
    /**
     * Index of the next ShadowLog entry to examine; printLogs moves it past every entry, printed
     * or not.
     */
    private int logsSeen;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudServer cloud = new CloudServer();
        // The value start(0) returns becomes the port of the base URL stored for the app, so the
        // app's HTTP calls reach this local CloudServer.
        MySharedPreference.putString(AppConsts.KEY_BASE_URL, "http://127.0.0.1:" + cloud.start(0) + "/");
        TPUtils.putString(app, "server_ip_pref", "127.0.0.1");
        // the user allows every runtime permission the manifest asks for
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);

        Intent hostIntent = new Intent(app, AppActivity.class).putExtra("appid", System.getProperty("appid", "__UNI__EXAMPLE"));
        // setup() runs create, start, resume and visible, so the host is on screen before any
        // module is called or activity started.
        opened.add(Robolectric.buildActivity(AppActivity.class, hostIntent).setup());
        AppActivity host = (AppActivity) opened.get(0).get();
        System.out.println("host: " + host.mainPathTag);
        // Registered only after the host is up; onMsgEvent then prints every MsgEvent posted on
        // the default bus from here on.
        EventBus.getDefault().register(this);

        String module = System.getProperty("module", "");
        String activity = System.getProperty("activity", "");
        // A module call takes precedence: -Dactivity is ignored whenever -Dmodule is set, and
        // -Dmethod defaults to testSyncFunc.
        if (!module.isEmpty()) {
            callModule(host, module, System.getProperty("method", "testSyncFunc"), System.getProperty("args", "{}"));
        } else if (!activity.isEmpty()) {
            Intent intent = new Intent(app, Class.forName(activity));
            JSONObject extras = JSON.parseObject(System.getProperty("extras", "{}"));
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // Integer values stay ints, and the key equal to PlayerActivity.EXTRA_DEVICE gets
                // a VMSSDKDevice. Every other value, including booleans, decimals and nested JSON,
                // is passed in its string form. For example, that key with the string value "7"
                // gives a device whose id is "7", and {"n":2} gives an int extra 2.
                if (value instanceof Integer) intent.putExtra(key, (Integer) value);
                else if (key.equals(PlayerActivity.EXTRA_DEVICE)) intent.putExtra(key, device(String.valueOf(value)));
                else intent.putExtra(key, String.valueOf(value));
            }
            // Started like any other screen, so the loop's launchStarted builds it on its first
            // pass.
            host.startActivity(intent);
        }

        List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("tap", "").split(",")));
        // An unset -Dtap splits into [""], which this drops so no tap is tried. remove(Object)
        // drops only the first empty entry; -Dtap=OK,Play gives [OK, Play].
        taps.remove("");
        // The run lasts a wall-clock span, not a number of polls; the default of 6 s gives at most
        // about 60 polls of 100 ms each.
        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("seconds", "6"));
        while (System.currentTimeMillis() < end) {
            // Main-thread work, such as callbacks posted from other threads during the last sleep,
            // runs only here.
            shadowOf(Looper.getMainLooper()).idle();
            launchStarted(app);
            closeFinished();
            printToasts();
            printLogs();
            // Only the head of the tap list is tried, and only on the top screen. A tap that finds
            // no match is retried on later polls, so it waits until its text appears.
            if (!taps.isEmpty() && top() != null && tap(top().getWindow().getDecorView(), taps.get(0))) {
                System.out.println("tapped: " + taps.remove(0));
            }
            rotateAsRequested();
            // The sleep gives the server and other background threads time to run between polls.
            Thread.sleep(100);
        }
        if (Boolean.getBoolean("background")) {
            // the user leaves the app (every screen stops) and comes back to the top screen
            for (int i = opened.size() - 1; i >= 0; i--) {
                // Screens stop newest first, as on a back stack. Finishing ones are skipped, since
                // closeFinished tears them down.
                if (!opened.get(i).get().isFinishing()) opened.get(i).pause().stop();
            }
            System.out.println("app in the background");
            // Only the newest unfinished screen comes back, which is the same one top() returns;
            // those below it stay stopped.
            for (int i = opened.size() - 1; i >= 0; i--) {
                if (!opened.get(i).get().isFinishing()) {
                    opened.get(i).restart().resume();
                    break;
                }
            }
            // Runs the work posted during restart and resume before the texts are read and the
            // screen is drawn.
            shadowOf(Looper.getMainLooper()).idle();
        }
        Activity top = top();
        if (top != null) {
            System.out.println("top screen: " + top.getClass().getName());
            printTexts(top.getWindow().getDecorView());
            savePng(top.getWindow().getDecorView());
        }
        cloud.stop();
    }

    /**
     * Returns the last controller in start order whose activity is not finishing, or null when all
     * are. For example, with [host, A, B] where B is finishing, it returns A.
     */
    private Activity top() {
        Activity top = null;
        for (ActivityController<? extends Activity> c : opened) {
            if (!c.get().isFinishing()) top = c.get();
        }
        return top;
    }

    /**
     * EventBus's default POSTING mode calls this on whatever thread posted the event, so these
     * lines may come from outside the main thread.
     */
    @Subscribe
    public void onMsgEvent(MsgEvent event) {
        System.out.println("event: " + event.getMsgTag() + " " + event.getAttachment());
    }

    private void callModule(AppActivity host, String name, String methodName, String args) throws Exception {
        UniModule module = host.createModule(name);
        for (Method m : module.getClass().getMethods()) {
            if (!m.getName().equals(methodName) || !m.isAnnotationPresent(UniJSMethod.class)) continue;
            Object[] params = new Object[m.getParameterTypes().length];
            for (int i = 0; i < params.length; i++) {
                Class<?> type = m.getParameterTypes()[i];
                if (type == JSONObject.class) params[i] = JSON.parseObject(args);
                else if (type == UniJSCallback.class) params[i] = (UniJSCallback) data -> System.out.println("callback: " + data);
            }
            // An exception thrown by the module arrives wrapped in InvocationTargetException and
            // ends the run.
            Object result = m.invoke(module, params);
            if (m.getReturnType() != void.class) System.out.println("returned: " + result);
            return;
        }
        throw new IllegalArgumentException("no @UniJSMethod " + methodName + " on " + name);
    }

    /** The VMS device of that id, as the VMS screens receive it (their EXTRA_DEVICE). */
    private static VMSSDKDevice device(String id) {
        VMSSDKDevice device = new VMSSDKDevice();
        device.setID(id);
        return device;
    }

    /** Creates each activity that an opened activity (or the app) started, as the system would. */
    private void launchStarted(Application app) {
        // open appends to opened while this loop runs, and the size is read again on each pass, so
        // screens started during this call are drained too.
        for (int i = 0; i < opened.size(); i++) {
            Intent next;
            while ((next = shadowOf(opened.get(i).get()).getNextStartedActivity()) != null) open(next, opened.get(i).get());
        }
        // Starts made through the application context record no caller, so no result is ever
        // delivered for them.
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) open(next, null);
    }

    /** Destroys each finished screen and hands its result to the screen that started it, as the system does. */
    private void closeFinished() {
        for (ActivityController<? extends Activity> c : opened) {
            Activity a = c.get(), caller = callers.get(a);
            // isDestroyed marks a screen already torn down, so each finished screen is handled
            // only once across polls.
            if (!a.isFinishing() || a.isDestroyed()) continue;
            c.pause().stop().destroy();
            // A result is delivered only when the screen set a result intent; setResult(code)
            // without data delivers nothing. The finished screen's own starting intent is passed
            // as the request, so the caller's shadow can match it to the request code it started
            // with.
            if (caller != null && shadowOf(a).getResultIntent() != null) {
                shadowOf(caller).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
        }
    }

    /** Turns the screen when the top screen asks for the other orientation, as the system does. */
    private void rotateAsRequested() {
        // Reads the newest controller rather than top(); the list is never empty here, because the
        // host is added first.
        ActivityController<? extends Activity> c = opened.get(opened.size() - 1);
        int requested = c.get().getRequestedOrientation();
        boolean land = c.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Any requested value other than LANDSCAPE counts as asking for portrait, and UNSPECIFIED
        // asks for nothing. For example, a LANDSCAPE request while in portrait gives land=false
        // against true, so the check fails and the screen turns to landscape.
        if (c.get().isFinishing() || requested == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                || land == (requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) return;
        // Qualifiers are global to the Robolectric environment, so every later resource lookup
        // sees the new orientation. configurationChange then passes the new configuration to the
        // activity.
        RuntimeEnvironment.setQualifiers(land ? "port" : "land");
        c.configurationChange();
        System.out.println("rotated: " + (land ? "portrait" : "landscape"));
    }

    /** Taps the first view showing or described by text, or the clickable view holding it. */
    private static boolean tap(View view, String text) {
        // A hidden or gone view is never tapped, and neither is anything beneath it.
        if (view.getVisibility() != View.VISIBLE) return false;
        // A TextView, and so any subclass such as a Button, matches on its text; other views match
        // on their content description. The match is a case-sensitive substring test.
        CharSequence label = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (label != null && label.toString().contains(text)) {
            // Walks up from the match to the nearest clickable view, itself included. The result
            // of performClick decides the tap, so a false return fails it without searching
            // further. When no ancestor is clickable, the search continues in this view's
            // children.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable()) return v.performClick();
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private void open(Intent intent, Activity caller) {
        // An intent with no component is only printed, because no activity is resolved for it.
        if (intent.getComponent() == null) {
            System.out.println("intent: " + intent);
            return;
        }
        System.out.println("opened: " + intent.getComponent().getClassName() + " " + (intent.getExtras() == null ? "" : intent.getExtras()));
        try {
            // Any failure, from an unknown class to an exception thrown during setup, is printed
            // and the screen is skipped; a screen whose setup throws is never added to opened.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            opened.add(Robolectric.buildActivity(cls, intent).setup());
            // Keyed by the new activity instance, which is how closeFinished finds the caller
            // later.
            if (caller != null) callers.put(opened.get(opened.size() - 1).get(), caller);
        } catch (Exception e) {
            System.out.println("  failed to open: " + e);
        }
    }

    private void printToasts() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Only the latest toast's text is printed, even when several appeared since the last poll.
        // For example, two new toasts raise toastsSeen by two but print one line.
        if (toasts.size() > toastsSeen) {
            toastsSeen = toasts.size();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The app's log from level WARN up, as logcat shows it. */
    private void printLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            // Entries below WARN are skipped but still counted, so each entry is examined once.
            if (logs.get(logsSeen).type >= Log.WARN) System.out.println("log: " + logs.get(logsSeen).tag + ": " + logs.get(logsSeen).msg);
        }
    }

    private static void printTexts(View view) {
        // Prints every non-empty TextView text in the visible tree, depth first, and skips hidden
        // subtrees.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void savePng(View root) throws Exception {
        // A view that was never laid out has zero size, and createBitmap rejects zero, so each
        // side is at least 1 pixel.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode on the class is what makes this canvas produce real pixels.
        root.draw(new Canvas(bitmap));
        // -Dpng sets the output file. FileOutputStream does not create missing folders, so the
        // default target folder must already exist.
        File out = new File(System.getProperty("png", "target/example-screen.png"));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen saved: " + out.getAbsolutePath());
    }
}
