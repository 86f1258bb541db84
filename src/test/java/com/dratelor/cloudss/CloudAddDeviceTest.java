/*
 * Robolectric tests for adding a camera. They cover the host module call that starts InitActivity,
 * the add request and the toasts for its outcomes, the guide, the Wi-Fi form, the polling QR
 * screen, and how two screens exit. Each test gets a fresh CloudServer whose address is saved as
 * the base URL in preferences, and tearDown stops it. Outcomes of network calls are awaited with
 * waitFor, then read from ShadowToast, the started-activity queue and the server's owner records.
 */
package com.dratelor.cloudss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.dratelor.cloudss.basic.consts.AppConsts;
import com.dratelor.cloudss.basic.utils.MySharedPreference;
import com.dratelor.cloudss.netmodule.net.retrofit.request.TokenStatic;

import io.dcloud.AppActivity;
import io.dcloud.feature.uniapp.UniSDKInstance;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import stub.cloud.CloudServer;

/** dratelorConfig action 1 and the screens of adding a camera, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudAddDeviceTest {
    private CloudServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new CloudServer();
        // The port returned by start goes into the base URL before any screen reads it.
        MySharedPreference.putString(AppConsts.KEY_BASE_URL, "http://127.0.0.1:" + server.start(0) + "/");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** dratelorConfig action 1 as the host's JavaScript calls it; returns the InitActivity it starts. */
    private Activity add(String token, String deviceSn, String validateCode) {
        // The host activity backs the UniSDKInstance the module needs; the field is set directly
        // on the module.
        AppActivity host = Robolectric.buildActivity(AppActivity.class).setup().get();
        DratelorModule module = new DratelorModule();
        module.mUniSDKInstance = new UniSDKInstance(host);
        JSONObject args = new JSONObject();
        args.put("token", token);
        args.put("deviceSn", deviceSn);
        args.put("validateCode", validateCode);
        args.put("action", 1);
        module.dratelorConfig(args);
        // The module only starts InitActivity by intent; the test builds that activity from the
        // intent, because Robolectric records started activities instead of launching them.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(InitActivity.class, intent).setup().get();
    }

    /** Runs the main looper until done, at most ms. */
    private static void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        // Times out silently; the asserts after it then fail on whatever state was reached.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // The sleep gives other threads time between passes; idle alone runs only work already
            // posted to the main looper.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    @Test
    public void addGoodDeviceToastsAndCloses() throws Exception {
        Activity init = add("token-alice", "JV10001", "ABCDEF");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        // Success shows a toast, closes InitActivity and records the token as owner of the serial.
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(init.isFinishing());
        assertEquals("token-alice", server.ownerOf("JV10001"));
    }

    @Test
    public void addErrorsToastOrOpenGuide() throws Exception {
        // Each row holds token, serial, validation code and expected toast; the toast is reset
        // before each case so an earlier one cannot satisfy the wait.
        String[][] toasts = {{"token-alice", "JV10001", "WRONG", "设备校验码错误"},
                {"token-alice", "JV99999", "ABCDEF", "设备不存在"},
                {"token-nobody", "JV10001", "ABCDEF", "TOKEN异常"}};
        for (String[] c : toasts) {
            ShadowToast.reset();
            add(c[0], c[1], c[2]);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        // offline; bound already (to another account)
        String[][] guides = {{"JV10002", "QWERTY"}, {"JV10003", "ZXCVBN"}};
        for (String[] g : guides) {
            add("token-alice", g[0], g[1]);
            // These cases open AddDeviceGuideActivity with serial and code passed on, instead of
            // toasting.
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
            Intent guide = shadowOf(app).getNextStartedActivity();
            assertEquals(AddDeviceGuideActivity.class.getName(), guide.getComponent().getClassName());
            assertEquals(g[0], guide.getStringExtra("deviceSn"));
            assertEquals(g[1], guide.getStringExtra("validateCode"));
        }
        // server down: a failed request, no screen
        MySharedPreference.putString(AppConsts.KEY_BASE_URL, "http://127.0.0.1:1/");
        add("token-alice", "JV10001", "ABCDEF");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
        // A failed request toasts and starts no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void guideThenWifiSetting() {
        Intent intent = new Intent(app, AddDeviceGuideActivity.class)
                .putExtra("deviceSn", "JV10002").putExtra("validateCode", "QWERTY");
        // tv_next on the guide passes the serial and code on to SettingNetActivity.
        Robolectric.buildActivity(AddDeviceGuideActivity.class, intent).setup().get()
                .findViewById(R.id.tv_next).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingNetActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("JV10002", next.getStringExtra("deviceSn"));
        assertEquals("QWERTY", next.getStringExtra("validateCode"));

        // no location permission: no Wi-Fi name
        Robolectric.buildActivity(SettingNetActivity.class, next).setup();
        // Without location permission the screen toasts and asks for it; Robolectric records that
        // request as a started intent.
        assertEquals(app.getString(R.string.input_wifi_no_tip), ShadowToast.getTextOfLatestToast());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // as from Android 10: no configured networks, the connection names its network
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("Office");
        shadowOf(wm).setConnectionInfo(joined);
        // With no configured networks, the name field takes the connection's own SSID.
        EditText office = Robolectric.buildActivity(SettingNetActivity.class, next).setup().get().findViewById(R.id.et_wifi_name);
        assertEquals("Office", office.getText().toString());

        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = "\"HomeNet\"";
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The connection points at a configured network by id, whose SSID is stored in quotes; the
        // field shows it without them.
        shadowOf(info).setNetworkId(wm.addNetwork(conf));
        // 5180 MHz lies in the 5 GHz band, so the form refuses this network.
        shadowOf(info).setFrequency(5180);
        shadowOf(wm).setConnectionInfo(info);
        SettingNetActivity net = Robolectric.buildActivity(SettingNetActivity.class, next).setup().get();
        EditText name = net.findViewById(R.id.et_wifi_name);
        EditText pas = net.findViewById(R.id.et_wifi_pas);
        assertEquals("HomeNet", name.getText().toString());

        View go = net.findViewById(R.id.tv_go);
        go.performClick();
        // Each click shows a tip for the form's current problem: missing password, then the 5 GHz
        // network, then an empty name.
        assertEquals(app.getString(R.string.input_wifi_pas_tip), ShadowToast.getTextOfLatestToast());
        pas.setText("secret");
        go.performClick();
        assertEquals(app.getString(R.string.input_wifi_5g_tip), ShadowToast.getTextOfLatestToast());
        name.setText("");
        go.performClick();
        assertEquals(app.getString(R.string.input_wifi_tip), ShadowToast.getTextOfLatestToast());

        ImageView eye = net.findViewById(R.id.iv_pas_status);
        // The eye toggles the password between shown and hidden and swaps its icon each time.
        eye.performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pas.getInputType());
        assertEquals(R.drawable.cloud_pas_eye_shown, shadowOf(eye.getDrawable()).getCreatedFromResId());
        eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pas.getInputType());
        assertEquals(R.drawable.cloud_pas_eye, shadowOf(eye.getDrawable()).getCreatedFromResId());

        name.setText("HomeNet");
        // 2412 MHz is in the 2.4 GHz band; with name and password set, the form goes on.
        shadowOf(info).setFrequency(2412);
        shadowOf(wm).setConnectionInfo(info);
        go.performClick();
        Intent qr = shadowOf(app).getNextStartedActivity();
        // QrCodeActivity gets the Wi-Fi name, password, serial and code, and the form screen
        // finishes.
        assertEquals(QrCodeActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("HomeNet", qr.getStringExtra("wifi_name"));
        assertEquals("secret", qr.getStringExtra(""));
        assertEquals("JV10002", qr.getStringExtra("deviceSn"));
        assertEquals("QWERTY", qr.getStringExtra("validateCode"));
        assertTrue(net.isFinishing());
    }

    /**
     * The QR screen's intent, built with the extras the Wi-Fi form sends.
     */
    private static Intent qrIntent(String deviceSn, String validateCode) {
        return new Intent(RuntimeEnvironment.getApplication(), QrCodeActivity.class).putExtra("wifi_name", "HomeNet")
                .putExtra("", "secret").putExtra("deviceSn", deviceSn).putExtra("validateCode", validateCode);
    }

    @Test
    public void qrCodePollsUntilAddedAndStopsWhenDestroyed() throws Exception {
        // The server later records this token as the owner.
        TokenStatic.token = "token-alice";
        // online and free, but its screen is closed at once: never added
        Robolectric.buildActivity(QrCodeActivity.class, qrIntent("JV10001", "ABCDEF")).setup().destroy();
        // offline until the camera joins the Wi-Fi
        QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class, qrIntent("JV10002", "QWERTY")).setup().get();
        // Runs the looper for 3.6 s with the camera offline; the screen must still be open.
        waitFor(() -> false, 3600);
        assertFalse(qr.isFinishing());
        server.setOnline("JV10002", true);
        // Once the server reports the camera online, polling adds it and the screen closes within
        // 8 s.
        waitFor(qr::isFinishing, 8000);
        assertTrue(qr.isFinishing());
        assertEquals("token-alice", server.ownerOf("JV10002"));
        assertNull(server.ownerOf("JV10001"));
    }

    @Test
    public void settingHidesTopBarAndBackTwiceLeaves() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, setting.getTopBarView().getVisibility());
        backTwiceGoesHome(setting);
        backTwiceGoesHome(Robolectric.buildActivity(InitActivity.class).setup().get());
    }

    /**
     * Checks the double-back rule both screens share: the first press only toasts, the second
     * starts home, finishes and exits.
     */
    private void backTwiceGoesHome(Activity activity) {
        activity.onBackPressed();
        assertEquals(app.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // the second press ends the process: stopped at System.exit
        SecurityManager old = System.getSecurityManager();
        // Blocks only System.exit, by throwing; the empty checkPermission lets everything else
        // through, including restoring the old manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onBackPressed();
            fail("no exit");
        } catch (SecurityException expected) {
            // System.exit(0) was called
        } finally {
            System.setSecurityManager(old);
        }
        // These asserts show that the home intent and finish ran before the exit call.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }
}
