/*
 * Tests the plugin module's entry points and holds the helpers the preview tests share. module
 * builds TpLinkModule on a host activity, preview walks a JavaScript-style call through the
 * LoginActivity it starts, and settle keeps step with the SDK's worker thread. Data goes from a
 * JSONObject of arguments into TpLinkModule.preview, which starts LoginActivity. LoginActivity
 * logs in against the server in preferences and starts the preview of the device, or starts
 * nothing and shows a failure toast.
 */
package com.jaltatia.vmsopensdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.jaltatia.vmsopensdk.VMSOpenSDK;
import com.jaltatia.vmsopensdk.bean.VMSSDKDevice;
import com.jaltatia.vmsopensdkdemo.common.TPUtils;
import com.jaltatia.vmsopensdkdemo.device.LoginActivity;
import com.jaltatia.vmsopensdkdemo.player.PreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.dcloud.AppActivity;
import io.dcloud.feature.uniapp.UniSDKInstance;

@RunWith(RobolectricTestRunner.class)
public class VmsModuleTest {
    /** the account of stubs/resources/vms-data.json */
    static final String USER = "demo_admin";
    /**
     * USER and PASSWORD together must match the account in that data file. Changing one without
     * the other makes every preview return null.
     */
    static final String PASSWORD = "vms@2024";

    /** The host's part: its activity, the module made on it. */
    static TpLinkModule module() {
        // The module needs a UniSDKInstance built on a live activity, so a host activity is fully
        // set up first and the instance field is assigned directly.
        AppActivity host = Robolectric.buildActivity(AppActivity.class).setup().get();
        TpLinkModule module = new TpLinkModule();
        module.mUniSDKInstance = new UniSDKInstance(host);
        return module;
    }

    /**
     * Calls preview as JavaScript would, runs the LoginActivity it opens against the server set in
     * the preferences, and returns what LoginActivity opened (null: nothing).
     */
    static Intent preview(String username, String password, String devId) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before anything starts, so neither the login screen nor the preview stops to ask
        // for a permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        TPUtils.putString(app, TPOpenSDKController.SERVER_IP_PREF, "127.0.0.1");
        // Host and port are written before the call because LoginActivity reads them. The port
        // goes through an editor with commit, so it is stored synchronously as an int.
        app.getSharedPreferences(TPUtils.PREF_NAME, 0).edit().putInt(TPOpenSDKController.SERVER_PORT_PREF, 8888).commit();

        JSONObject args = new JSONObject();
        args.put("username", username);
        args.put("password", password);
        args.put("devId", devId);
        module().preview(args);
        // getNextStartedActivity removes the Intent it returns. Taking the login Intent here means
        // the call below yields only what login itself started.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Only create is run. That is enough for the login request to go out, and settle then
        // delivers its answer.
        Robolectric.buildActivity(LoginActivity.class, login).create();
        settle();
        // Null when login failed, since nothing else was started.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Waits until the SDK's worker has answered what was asked before (twice, for chained
     * requests), then runs what the answers posted to the main thread.
     */
    static void settle() throws InterruptedException {
        // Each round sends a cheap spec request for 101 and waits for its callback, then runs the
        // main-looper posts. The second round covers requests sent by those posts.
        for (int i = 0; i < 2; i++) {
            final CountDownLatch latch = new CountDownLatch(1);
            VMSOpenSDK.getInstance().getSDKContext().reqGetDeviceModuleSpec("101", "0", r -> {
                latch.countDown();
                return 0;
            });
            // await gives up after 5 seconds without failing, so a stuck worker shows up as a
            // later failed assertion, not here.
            latch.await(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void testFunctionsAnswerSuccess() {
        TpLinkModule module = module();
        // A one-element array lets the lambda store the callback's data. Reading it right after
        // the call means the callback must run before testAsyncFunc returns.
        final Object[] result = new Object[1];
        module.testAsyncFunc(new JSONObject(), data -> result[0] = data);
        assertEquals("success", ((JSONObject) result[0]).getString("code"));
        assertEquals("success", module.testSyncFunc(new JSONObject()).getString("code"));
    }

    @Test
    public void previewLogsInAndOpensThePreviewOfTheDevice() throws Exception {
        Intent intent = preview(USER, PASSWORD, "101");
        assertNotNull(intent);
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        VMSSDKDevice device = intent.getParcelableExtra("EXTRA_DEVICE");
        assertEquals("101", device.getID());
        // The Intent must carry the parcelled device for 101 and play_mode 1.
        assertEquals(1, intent.getIntExtra("play_mode", 0));
        // A successful login also leaves the device bean preference set, starting with the device
        // id.
        assertEquals("101,0,", TPUtils.getString(RuntimeEnvironment.getApplication(),
                TPOpenSDKController.DEVICE_BEAN_PREF, null));
    }

    @Test
    public void wrongPasswordOrUnknownUserOpensNothing() throws Exception {
        assertNull(preview(USER, "wrong", "101"));
        // A wrong password opens nothing and shows a toast that begins with the login-failure
        // text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
        assertNull(preview("nobody", PASSWORD, "101"));
        // Neither failed login stored the device bean, so the preference is still unset.
        assertNull(TPUtils.getString(RuntimeEnvironment.getApplication(), TPOpenSDKController.DEVICE_BEAN_PREF, null));
    }
}
