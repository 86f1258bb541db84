/*
 * Tests the device detail screen against the SDK's live data. The screen loads details
 * asynchronously, so open waits until the model label is filled and the detection row is enabled
 * before anything is checked. After each tap the setting is fetched again from the SDK through
 * answer, so asserts compare the stored value, not only the label. Tests that change stored data,
 * such as the rename, restore it in finally. The last test also checks that leaving the screen
 * while it loads leaves no thread running.
 */
package com.jaltatia.vmsopensdkdemo.device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vmsopensdk.bean.VMSSDKDevice;
import com.jaltatia.vmsopensdk.bean.VMSSDKLineCrossingDetectSetting;
import com.jaltatia.vmsopensdk.bean.VMSSDKRegion;
import com.jaltatia.vmsopensdk.bean.VMSSDKSmartDetectSetting;
import com.jaltatia.vmsopensdkdemo.R;
import com.jaltatia.vmsopensdkdemo.common.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DeviceDetailActivityTest extends DeviceTestBase {
    /**
     * Replaced on every open, so a test can open a second device and the helpers then act on that
     * screen.
     */
    private DeviceDetailActivity mActivity;

    private void open(Intent intent) throws Exception {
        mActivity = Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup().get();
        // Both conditions are awaited, so the checks that follow never race the screen's own
        // loading answers.
        waitFor(() -> text(R.id.device_detail_model_tv).length() > 0 && v(R.id.device_detail_detection_setting_ll).isEnabled());
        idle();
    }

    private void open(VMSSDKDevice device) throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class)
                .putExtra(DeviceDetailActivity.EXTRA_DEVICE_INFO, device));
    }

    private View v(int id) {
        return mActivity.findViewById(id);
    }

    private String text(int id) {
        return text(mActivity.getWindow().getDecorView(), id);
    }

    private void click(int id) throws Exception {
        v(id).performClick();
        idle();
    }

    private static VMSSDKSmartDetectSetting intrusion(String id) throws Exception {
        // Fetches the intrusion setting afresh and waits for the answer, so every call sees the
        // latest stored state.
        return DeviceTestBase.<VMSSDKSmartDetectSetting>answer(l -> sdk().reqGetInstrusionDetectionSetting(id, "0", null, null, true, l)).getData();
    }

    private static boolean lineCrossing(String id) throws Exception {
        // Same pattern for line crossing, but this request takes its arguments in a different
        // order, with the id fourth.
        return DeviceTestBase.<VMSSDKLineCrossingDetectSetting>answer(l -> sdk().reqGetLineCrossingDetectionSetting(true, null, null, id, "0", l)).getData().ismEnable();
    }

    @Test
    public void detailsFillInAndRowsOpenTheRegionEditor() throws Exception {
        open(device("11", "101"));
        assertEquals("大厅摄像机", text(R.id.device_detail_name_edt));
        assertEquals("Cam C540", text(R.id.device_detail_model_tv));
        assertEquals("1.1.2 Build 230601", text(R.id.device_detail_version_tv));
        assertTrue(v(R.id.device_detail_line_crossing_ll).isEnabled());

        click(R.id.device_detail_detection_setting_ll);
        Intent editor = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(SettingDetectionRegionActivity.class.getName(), editor.getComponent().getClassName());
        // The detection row opens the region editor with detect type 2.
        assertEquals(2, editor.getIntExtra(SettingDetectionRegionActivity.EXTRA_DETECT_TYPE, 0));
        click(R.id.device_detail_line_crossing_ll);
        // The line-crossing row opens it with type 4.
        assertEquals(4, shadowOf(mActivity).getNextStartedActivity().getIntExtra(SettingDetectionRegionActivity.EXTRA_DETECT_TYPE, 0));

        // device 102 has no line-crossing detection
        open(device("12", "102"));
        // For 102 the line-crossing row is disabled.
        assertFalse(v(R.id.device_detail_line_crossing_ll).isEnabled());
    }

    @Test
    public void renameIsSavedAndShownInTheList() throws Exception {
        // The list is opened for region 41, so the detail screen is reached through the row's
        // settings button the way a user gets there.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceListActivity.class)
                .putExtra(DeviceListActivity.EXTRA_REGION_ID, new VMSSDKRegion("41", "A库", "0", "4", 0));
        ActivityController<DeviceListActivity> list = Robolectric.buildActivity(DeviceListActivity.class, intent).setup();
        RecyclerView rows = list.get().findViewById(R.id.device_recycleview);
        waitFor(() -> row(rows, 0) != null);
        // The current name is kept so finally can restore it.
        String before = device("41", "401").getName();
        row(rows, 0).itemView.findViewById(R.id.device_list_item_setting_tv).performClick();
        open(shadowOf(list.get()).getNextStartedActivity());
        try {
            ((EditText) v(R.id.device_detail_name_edt)).setText("A库一号");
            click(R.id.device_detail_save_btn);
            // A successful save finishes the detail screen, which marks that the answer came back.
            waitFor(() -> mActivity.isFinishing());
            assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
            assertEquals("A库一号", device("41", "401").getName());

            // Cycling the list's lifecycle makes it load again. waitFor polls until the first row
            // shows the new name.
            list.pause().stop().restart().start().resume();
            waitFor(() -> row(rows, 0) != null && "A库一号".equals(
                    text(row(rows, 0).itemView, R.id.device_list_item_name_tv)));
        } finally {
            // Runs even when an assert failed, so device 401 keeps its name for later tests.
            ok(l -> sdk().reqModifyDeviceDetails("401", before, l));
        }
    }

    @Test
    public void switchesToggleAndARefusalRollsBack() throws Exception {
        open(device("11", "101"));
        // The test starts from whatever the SDK holds, so it works for either initial value. Each
        // tap flips the stored value and the label, and a second tap restores it.
        boolean intrusion = intrusion("101").ismEnable();
        boolean line = lineCrossing("101");
        assertEquals(intrusion ? "开" : "关", text(R.id.device_detail_detection_setting_enable_btn));
        click(R.id.device_detail_detection_setting_enable_btn);
        click(R.id.device_detail_line_crossing_enable_btn);
        assertEquals(!intrusion, intrusion("101").ismEnable());
        assertEquals(!line, lineCrossing("101"));
        assertEquals(intrusion ? "关" : "开", text(R.id.device_detail_detection_setting_enable_btn));
        assertEquals(line ? "关" : "开", text(R.id.device_detail_line_crossing_enable_btn));
        click(R.id.device_detail_detection_setting_enable_btn);
        assertEquals(intrusion, intrusion("101").ismEnable());
        click(R.id.device_detail_line_crossing_enable_btn);
        assertEquals(line, lineCrossing("101"));

        // 102 refuses line crossing: the label keeps the device's state
        open(device("12", "102"));
        // 102 refuses line crossing: a not-supported toast appears and the label stays off.
        click(R.id.device_detail_line_crossing_enable_btn);
        assertEquals("暂不支持", ShadowToast.getTextOfLatestToast());
        assertEquals("关", text(R.id.device_detail_line_crossing_enable_btn));
    }

    @Test
    public void loadingEndsForADeviceTheVmsLacksAndItsWorkerForALeftScreen() throws Exception {
        // The id is changed to 999 so the SDK lacks the device. The screen must still hide its
        // loading dialog, shown by the static DIALOG_SHOW flag.
        VMSSDKDevice gone = device("11", "101");
        gone.setID("999");
        mActivity = Robolectric.buildActivity(DeviceDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DeviceDetailActivity.class).putExtra(DeviceDetailActivity.EXTRA_DEVICE_INFO, gone)).setup().get();
        waitFor(() -> !LoadingDialog.DIALOG_SHOW);

        // the screen is left while loading: the late dismiss leaves no worker behind
        mActivity.showLoading("");
        mActivity.finish();
        // Threads are snapshotted before the dismiss. Any thread that appears afterwards must end
        // within 2 s of join.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        mActivity.dismissLoading();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t)) {
                t.join(2000);
                assertFalse(t.isAlive());
            }
        }
    }

    @Test
    public void spinnersSetPlayTimesAndAudioType() throws Exception {
        open(device("11", "101"));
        ((Spinner) v(R.id.device_detail_detection_play_times_sp)).setSelection(2);
        ((Spinner) v(R.id.device_detail_detection_audio_type_sp)).setSelection(1);
        // idle runs the spinners' selection callbacks. Play times index 2 is stored as 3 and audio
        // type index 1 as 1.
        idle();
        assertEquals(3, intrusion("101").getmAlarmPlayTimes());
        assertEquals(1, intrusion("101").getmAlarmAudioType());
    }
}
