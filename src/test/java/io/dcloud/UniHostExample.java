package io.dcloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dratelor.cloudss.basic.consts.AppConsts;
import com.dratelor.cloudss.basic.utils.MySharedPreference;
import com.jaltatia.vmsopensdkdemo.common.TPUtils;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stub.cloud.CloudServer;

/**
 * The start: plays the uni-app host's part and no more (not a test; run it by name, see README).
 * -Dmodule=DratelorModule|TpLinkModule -Dmethod=NAME -Dargs='{json}', or -Dactivity=CLASS -Dextras='{json}';
 * -Dseconds=N how long the main looper runs (default 6).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UniHostExample {
    private final List<Activity> opened = new ArrayList<>();
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudServer cloud = new CloudServer();
        MySharedPreference.putString(AppConsts.KEY_BASE_URL, "http://127.0.0.1:" + cloud.start(0) + "/");
        TPUtils.putString(app, "server_ip_pref", "127.0.0.1");
        // the user allows every runtime permission the manifest asks for
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);

        Intent hostIntent = new Intent(app, AppActivity.class).putExtra("appid", System.getProperty("appid", "__UNI__EXAMPLE"));
        AppActivity host = Robolectric.buildActivity(AppActivity.class, hostIntent).setup().get();
        System.out.println("host: " + host.mainPathTag);
        opened.add(host);

        String module = System.getProperty("module", "");
        String activity = System.getProperty("activity", "");
        if (!module.isEmpty()) {
            callModule(host, module, System.getProperty("method", "testSyncFunc"), System.getProperty("args", "{}"));
        } else if (!activity.isEmpty()) {
            Intent intent = new Intent(app, Class.forName(activity));
            JSONObject extras = JSON.parseObject(System.getProperty("extras", "{}"));
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof Integer) intent.putExtra(key, (Integer) value);
                else intent.putExtra(key, String.valueOf(value));
            }
            host.startActivity(intent);
        }

        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("seconds", "6"));
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            launchStarted(app);
            printToasts();
            Thread.sleep(100);
        }
        Activity top = null;
        for (Activity a : opened) {
            if (!a.isFinishing()) top = a;
        }
        if (top != null) {
            System.out.println("top screen: " + top.getClass().getName());
            printTexts(top.getWindow().getDecorView());
            savePng(top.getWindow().getDecorView());
        }
        cloud.stop();
    }

    private void callModule(Activity host, String name, String methodName, String args) throws Exception {
        String pkg = name.equals("TpLinkModule") ? "com.jaltatia.vmsopensdkdemo." : "com.dratelor.cloudss.";
        UniModule module = (UniModule) Class.forName(name.contains(".") ? name : pkg + name).newInstance();
        module.mUniSDKInstance = new UniSDKInstance(host);
        for (Method m : module.getClass().getMethods()) {
            if (!m.getName().equals(methodName) || !m.isAnnotationPresent(UniJSMethod.class)) continue;
            Object[] params = new Object[m.getParameterTypes().length];
            for (int i = 0; i < params.length; i++) {
                Class<?> type = m.getParameterTypes()[i];
                if (type == JSONObject.class) params[i] = JSON.parseObject(args);
                else if (type == UniJSCallback.class) params[i] = (UniJSCallback) data -> System.out.println("callback: " + data);
            }
            Object result = m.invoke(module, params);
            if (m.getReturnType() != void.class) System.out.println("returned: " + result);
            return;
        }
        throw new IllegalArgumentException("no @UniJSMethod " + methodName + " on " + name);
    }

    /** Creates each activity that an opened activity (or the app) started, as the system would. */
    private void launchStarted(Application app) {
        for (int i = 0; i < opened.size(); i++) {
            Intent next;
            while ((next = shadowOf(opened.get(i)).getNextStartedActivity()) != null) open(next);
        }
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) open(next);
    }

    private void open(Intent intent) {
        if (intent.getComponent() == null) {
            System.out.println("intent: " + intent);
            return;
        }
        System.out.println("opened: " + intent.getComponent().getClassName() + " " + (intent.getExtras() == null ? "" : intent.getExtras()));
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            opened.add(Robolectric.buildActivity(cls, intent).setup().get());
        } catch (Exception e) {
            System.out.println("  failed to open: " + e);
        }
    }

    private void printToasts() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (toasts.size() > toastsSeen) {
            toastsSeen = toasts.size();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void savePng(View root) throws Exception {
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("png", "target/example-screen.png"));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen saved: " + out.getAbsolutePath());
    }
}
