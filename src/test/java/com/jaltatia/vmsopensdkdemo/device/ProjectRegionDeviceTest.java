/*
 * Walks the selection chain from the project list through the region list to the device list. It
 * checks row order, indentation, the preferences each pick writes and the activity each tap
 * starts. Because data arrives from the SDK asynchronously, each list is awaited until its last
 * expected row has a bound holder. next takes the started intent, so the following screen can be
 * built from it. A second test covers the device rows, their buttons and the error path.
 */
package com.jaltatia.vmsopensdkdemo.device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vmsopensdk.bean.VMSSDKDevice;
import com.jaltatia.vmsopensdk.bean.VMSSDKRegion;
import com.jaltatia.vmsopensdkdemo.Add.DeviceAddActivity;
import com.jaltatia.vmsopensdkdemo.R;
import com.jaltatia.vmsopensdkdemo.common.TPUtils;
import com.jaltatia.vmsopensdkdemo.player.PreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProjectRegionDeviceTest extends DeviceTestBase {

    /**
     * Reads every row's name. It assumes each adapter position already has a bound holder, which
     * loaded guarantees only up to the count it waited for.
     */
    private static List<String> names(RecyclerView list, int nameId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(row(list, i).itemView, nameId));
        }
        return names;
    }

    /**
     * Nesting shows as left padding, so a deeper row has a larger value.
     */
    private static int indent(RecyclerView list, int position) {
        return row(list, position).itemView.getPaddingLeft();
    }

    private static RecyclerView loaded(Activity activity, int listId, int rows) throws Exception {
        RecyclerView list = activity.findViewById(listId);
        // Also waits on the holder at rows - 1, because the adapter can report items before layout
        // binds them.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= rows
                && row(list, rows - 1) != null);
        return list;
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // getNextStartedActivity consumes the intent, so each call checks the following start. If
        // nothing was started, intent is null and the next line throws a NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void projectsAndRegionsListDepthFirstAndOpenTheNext() throws Exception {
        Activity projects = Robolectric.buildActivity(ProjectListActivity.class).setup().get();
        // Four rows are expected, and by the indent checks below each of the first three sits one
        // level deeper than the one before.
        RecyclerView list = loaded(projects, R.id.project_recycleview, 4);
        assertEquals(Arrays.asList("总部", "研发中心", "实验室", "华东仓库"), names(list, R.id.project_name_tv));
        assertTrue(indent(list, 1) > indent(list, 0));
        assertTrue(indent(list, 2) > indent(list, 1));

        // Seeds an older region pick so the test can see that choosing a project resets it to the
        // empty pair ",".
        TPUtils.putString(projects, "region_bean_pref", "21,办公区");
        row(list, 0).itemView.performClick();
        // Picks are stored as comma-joined "id,name" strings.
        assertEquals("1,总部", TPUtils.getString(projects, "project_bean_pref", null));
        assertEquals(",", TPUtils.getString(projects, "region_bean_pref", null));

        // Builds the region screen from the intent that the project click started, so it sees the
        // chosen project.
        Activity regions = Robolectric.buildActivity(RegionListActivity.class, next(projects, RegionListActivity.class)).setup().get();
        list = loaded(regions, R.id.region_recycleview, 3);
        assertEquals("项目：总部", text(regions.getWindow().getDecorView(), R.id.region_select_project_tv));
        assertEquals(Arrays.asList("大厅", "前台", "停车场"), names(list, R.id.project_name_tv));
        assertTrue(indent(list, 1) > indent(list, 0));

        row(list, 2).itemView.performClick();
        assertEquals("13,停车场", TPUtils.getString(regions, "region_bean_pref", null));
        // A region pick passes the region object itself under EXTRA_REGION_ID.
        VMSSDKRegion region = next(regions, DeviceListActivity.class).getParcelableExtra(DeviceListActivity.EXTRA_REGION_ID);
        assertEquals("13", region.getID());
    }

    private static Activity devices(String id, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceListActivity.class)
                .putExtra(DeviceListActivity.EXTRA_REGION_ID, new VMSSDKRegion(id, name, "0", "1", 0));
        return Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
    }

    @Test
    public void devicesShowStatusAndCoverAndOpenTheirScreens() throws Exception {
        Activity devices = devices("13", "停车场");
        RecyclerView list = loaded(devices, R.id.device_recycleview, 2);
        assertEquals("区域：停车场", text(devices.getWindow().getDecorView(), R.id.device_list_select_region_tv));
        List<String> names = names(list, R.id.device_list_item_name_tv);
        // Rows are found by name, because this test does not assert the order of the devices.
        int offline = names.indexOf("停车场摄像机");
        int online = names.indexOf("停车场录像机");
        assertEquals("离线", text(row(list, offline).itemView, R.id.device_list_item_status_tv));
        assertEquals("在线", text(row(list, online).itemView, R.id.device_list_item_status_tv));
        assertNotNull(((ImageView) row(list, online).itemView.findViewById(R.id.device_list_item_cover_iv)).getDrawable());

        row(list, online).itemView.performClick();
        // A device pick stores three comma-joined fields: the ID first and the name last.
        assertEquals("104,0,停车场录像机", TPUtils.getString(devices, "device_bean_pref", null));
        VMSSDKDevice previewed = next(devices, PreviewActivity.class).getParcelableExtra("EXTRA_DEVICE");
        assertEquals("104", previewed.getID());

        // The settings text inside a row opens the detail screen, whereas a click on the row
        // itself opens preview.
        row(list, offline).itemView.findViewById(R.id.device_list_item_setting_tv).performClick();
        VMSSDKDevice detailed = next(devices, DeviceDetailActivity.class).getParcelableExtra(DeviceDetailActivity.EXTRA_DEVICE_INFO);
        assertEquals("103", detailed.getID());

        devices.findViewById(R.id.device_list_add_device_tv).performClick();
        next(devices, DeviceAddActivity.class);

        // an error code toasts
        devices = devices("999", "无");
        // Region 999 gets an error answer from the SDK, so the list stays empty.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("通用错误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) devices.findViewById(R.id.device_recycleview)).getAdapter().getItemCount());
    }

}
