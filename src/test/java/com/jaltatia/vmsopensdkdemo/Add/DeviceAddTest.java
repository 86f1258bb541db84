/*
 * Drives the device-add screens against the VMS SDK under Robolectric. regionList opens region
 * 13's device list and waits for its rows. fromDeviceList follows the list's add label to
 * DeviceAddActivity and then to the chosen method, checking that projectID and regionID travel
 * along. Tests type into the SmartConfig, SoftAP and discovery screens, read the toast each step
 * ends with, and reopen the region list to see whether a device was added. Because the SDK answers
 * on its worker thread, every step waits by polling the main looper.
 */
package com.jaltatia.vmsopensdkdemo.Add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vmsopensdk.VMSOpenSDK;
import com.jaltatia.vmsopensdk.bean.VMSSDKRegion;
import com.jaltatia.vmsopensdkdemo.R;
import com.jaltatia.vmsopensdkdemo.common.Common;
import com.jaltatia.vmsopensdkdemo.common.TPUtils;
import com.jaltatia.vmsopensdkdemo.device.DeviceListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Adding a device: SmartConfig step by step, SoftAP, and LAN discovery (vms-data.json's LAN). */
@RunWith(RobolectricTestRunner.class)
public class DeviceAddTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The stored project "1,总部" is what fromDeviceList later sees as projectID "1".
        TPUtils.putString(mApp, "project_bean_pref", "1,总部");
        // as LoginActivity does before these screens can be reached
        VMSOpenSDK.getInstance().getSDKContext().enableAsyncCall();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done (up to 5 s: the SDK answers on its worker). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        idle();
        // Runs at most 500 rounds of 10 ms. On timeout it returns without failing, leaving the
        // check to the caller.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Clicks and waits for the toast it leads to. */
    private static String click(View v) throws InterruptedException {
        // Reset first so a toast from an earlier step cannot end the wait; null is returned if no
        // toast comes within 5 s.
        ShadowToast.reset();
        v.performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String click(Activity a, int id) throws InterruptedException {
        return click(a.findViewById(id));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private Intent next() {
        // Pops the next start recorded on the application, so each call returns a newer intent.
        return shadowOf(mApp).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        T a = Robolectric.buildActivity(c, intent).setup().get();
        // Idles once so work posted during setup runs before the caller looks at the screen.
        idle();
        return a;
    }

    /** The row views of the list, laid out. */
    private static RecyclerView list(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // Both measure specs are 0, which is UNSPECIFIED. The layout to 1080×1920 then creates the
        // row views that row() searches.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static boolean shows(View v, String text) {
        // Matches on contains rather than equals, so a row can be found by part of its text.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View row(RecyclerView rv, String text) {
        // Only rows laid out as children are searched, not the whole adapter, and null is returned
        // when none matches.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (shows(rv.getChildAt(i), text)) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    private DeviceListActivity regionList() throws InterruptedException {
        Intent i = new Intent(mApp, DeviceListActivity.class);
        // The region id "13" becomes the regionID 13 that fromDeviceList asserts further down the
        // chain.
        i.putExtra(DeviceListActivity.EXTRA_REGION_ID, new VMSSDKRegion("13", "停车场", "0", "1", 1));
        DeviceListActivity a = start(DeviceListActivity.class, i);
        RecyclerView rv = a.findViewById(R.id.device_recycleview);
        // Rows come from the SDK's worker, so the list is polled until the adapter has items.
        await(() -> rv.getAdapter().getItemCount() > 0);
        return a;
    }

    /** DeviceListActivity's add label → DeviceAddActivity for region 13 → the button given. */
    private Intent fromDeviceList(int button) throws InterruptedException {
        regionList().findViewById(R.id.device_list_add_device_tv).performClick();
        Intent add = next();
        assertEquals(DeviceAddActivity.class.getName(), add.getComponent().getClassName());
        start(DeviceAddActivity.class, add).findViewById(button).performClick();
        Intent i = next();
        assertEquals("1", i.getStringExtra("projectID"));
        assertEquals(13, i.getIntExtra("regionID", -1));
        return i;
    }

    @Test
    public void smartConfigStepsInOrderAddTheDeviceToTheRegion() throws Exception {
        Intent i = fromDeviceList(R.id.device_add_smart_config_tv);
        assertNotNull(i.getStringExtra("server_ip"));
        SmartConfigActivity a = start(SmartConfigActivity.class, i);
        // Before any SmartConfig run, the move and server-address steps refuse with their own
        // messages.
        assertEquals("设备ID不能为空，请先添加设备", click(a, R.id.device_add_smart_config_move_device_btn));
        assertEquals("设备信息为空，请先进行SmartConfig配置", click(a, R.id.device_add_smart_config_set_server_address_btn));
        type(a, R.id.device_add_smart_config_qrcode_edt, "CAM-C230IW-1131");
        type(a, R.id.device_add_smart_config_ssid_edt, "Office");
        type(a, R.id.device_add_smart_config_pwd_edt, "wrong-pwd");
        // With a wrong password SmartConfig fails and with the right one it succeeds. Only after
        // that do the address, add and move steps succeed, in that order.
        assertEquals(a.getString(R.string.smartconfig_failure), click(a, R.id.device_add_smart_config_btn));
        type(a, R.id.device_add_smart_config_pwd_edt, "office2024");
        assertEquals(a.getString(R.string.smartconfig_success), click(a, R.id.device_add_smart_config_btn));
        assertEquals("下发服务器配置成功,可以进行添加设备", click(a, R.id.device_add_smart_config_set_server_address_btn));
        assertEquals("添加设备成功,可以进行移动设备", click(a, R.id.device_add_smart_config_add_btn));
        assertEquals("移动设备成功", click(a, R.id.device_add_smart_config_move_device_btn));
        // the device is in the VMS now: a second add of its MAC is refused
        assertEquals("添加设备失败", click(a, R.id.device_add_smart_config_add_btn));

        DeviceListActivity list = regionList();
        // The added device shows in region 13 with the text "11-31".
        assertNotNull(row(list(list, R.id.device_recycleview), "11-31"));
    }

    @Test
    public void softApListsTheNetworksAndConnectsWithTheRightPassword() throws Exception {
        SoftApActivity a = start(SoftApActivity.class, fromDeviceList(R.id.device_add_soft_ap_tv));
        // At this address the Wi-Fi list has three networks, among them Guest with security
        // "NONE".
        type(a, R.id.device_add_soft_ap_ip_edt, "127.0.1.130");
        assertEquals("获取Wifi列表成功", click(a, R.id.device_add_soft_ap_get_wifi_btn));
        RecyclerView rv = list(a, R.id.device_add_soft_ap_wifi_list_view);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertTrue(shows(row(rv, "Guest"), "NONE"));
        // Picking a network starts SoftApAddActivity with region 13 still attached.
        row(rv, "Office").performClick();
        Intent i = next();
        assertEquals(SoftApAddActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(13, i.getIntExtra("regionID", -1));

        SoftApAddActivity add = start(SoftApAddActivity.class, i);
        type(add, R.id.device_add_soft_ap_wifi_pwd_edt, "bad");
        // Sending succeeds whatever the password; only the connect check tells a wrong password
        // from the right one.
        assertEquals("发送Wifi信息成功", click(add, R.id.device_add_soft_ap_send_wifi_btn));
        assertEquals("设备Wifi连接失败", click(add, R.id.device_add_soft_ap_get_connect_btn));
        type(add, R.id.device_add_soft_ap_wifi_pwd_edt, "office2024");
        assertEquals("发送Wifi信息成功", click(add, R.id.device_add_soft_ap_send_wifi_btn));
        assertEquals("设备Wifi连接成功，请到自动发现添加设备", click(add, R.id.device_add_soft_ap_get_connect_btn));
    }

    @Test
    public void softApDeviceWithoutSupportAndUnknownIp() throws Exception {
        Intent i = fromDeviceList(R.id.device_add_soft_ap_tv);
        SoftApActivity a = start(SoftApActivity.class, i);
        // This device returns a Wi-Fi list but refuses the send, with a message saying it does not
        // support SoftAP.
        type(a, R.id.device_add_soft_ap_ip_edt, "127.0.1.131");
        click(a, R.id.device_add_soft_ap_get_wifi_btn);
        RecyclerView rv = list(a, R.id.device_add_soft_ap_wifi_list_view);
        row(rv, "Office").performClick();
        SoftApAddActivity add = start(SoftApAddActivity.class, next());
        type(add, R.id.device_add_soft_ap_wifi_pwd_edt, "office2024");
        assertEquals("设备不支持SoftAp，请将设备连接路由器，到自动发现设备中添加",
                click(add, R.id.device_add_soft_ap_send_wifi_btn));

        // A fresh screen built from the same intent; with this address the list step itself fails.
        SoftApActivity b = start(SoftApActivity.class, i);
        type(b, R.id.device_add_soft_ap_ip_edt, "10.0.0.9");
        assertEquals("获取Wifi列表失败", click(b, R.id.device_add_soft_ap_get_wifi_btn));
    }

    @Test
    public void discoveryListsTheDevicesAndAddsOneThroughTheChain() throws Exception {
        Intent i = fromDeviceList(R.id.device_add_auto_device_tv);
        AutoDiscoverDeviceActivity a = start(AutoDiscoverDeviceActivity.class, i);
        assertEquals("自动发现成功", click(a, R.id.device_add_auto_discover_btn));
        RecyclerView rv = list(a, R.id.device_add_auto_discover_list_view);
        Button added = row(rv, "127.0.1.101").findViewById(R.id.device_add_list_btn);
        assertFalse(added.isEnabled());
        assertEquals(a.getString(R.string.device_add_already), added.getText().toString());
        View nvr = row(rv, "127.0.1.121");
        assertTrue(shows(nvr, "网络硬盘录像机"));
        Button add = nvr.findViewById(R.id.device_add_list_btn);
        assertTrue(add.isEnabled());
        assertEquals(a.getString(R.string.device_add), add.getText().toString());

        assertEquals("添加成功", click(add));
        // the same device again: the address step passes, the add is refused and the chain
        // stops there (the move would reuse the last id and say 添加成功)
        assertEquals("添加失败", click(add));
        // After the first add, the device appears in region 13 with the text "11-21".
        DeviceListActivity list = regionList();
        assertNotNull(row(list(list, R.id.device_recycleview), "11-21"));
    }

    @Test
    public void addScreensShowNoIdleBackAndDiscoveryHasItsTitle() throws Exception {
        regionList().findViewById(R.id.device_list_add_device_tv).performClick();
        Activity add = start(DeviceAddActivity.class, next());
        add.findViewById(R.id.device_add_auto_device_tv).performClick();
        Intent i = next();
        Activity discovery = start(AutoDiscoverDeviceActivity.class, i);
        assertTrue(shows(discovery.getWindow().getDecorView(), mApp.getString(R.string.device_add_auto_discover)));
        // Every add screen is built from the same intent, and none may show a "返回" text.
        for (Activity a : Arrays.asList(add, discovery, start(SmartConfigActivity.class, i),
                start(SoftApActivity.class, i), start(SoftApAddActivity.class, i))) {
            assertFalse(shows(a.getWindow().getDecorView(), "返回"));
        }
    }

    @Test
    public void discoveryStopsAtAFailingServerAddressStep() throws Exception {
        Intent i = fromDeviceList(R.id.device_add_auto_device_tv);
        // the account set for adding is not the device's, and then no server address is known
        TPUtils.putString(mApp, Common.DEVICE_ADD_PASSWORD_PREF, "654321");
        // On the first pass the add password is not the device's, so the address step fails. On
        // the second pass the right password is back but the server_ip extra is gone, so it fails
        // again.
        for (int step = 0; step < 2; step++) {
            AutoDiscoverDeviceActivity a = start(AutoDiscoverDeviceActivity.class, i);
            click(a, R.id.device_add_auto_discover_btn);
            Button add = row(list(a, R.id.device_add_auto_discover_list_view), "127.0.1.120")
                    .findViewById(R.id.device_add_list_btn);
            assertEquals("下发服务器配置失败", click(add));
            TPUtils.putString(mApp, Common.DEVICE_ADD_PASSWORD_PREF, Common.DEVICE_ADD_PASSWORD);
            // removeExtra changes the shared intent, so the next pass starts without a server
            // address.
            i.removeExtra("server_ip");
        }
        // Neither pass got past the address step, so no row with "11-20" appears in the region.
        assertNull(row(list(regionList(), R.id.device_recycleview), "11-20"));
    }
}
