/*
 * Robolectric tests that bind list adapters into real views and check the text, colours,
 * visibility and selection that result. RecyclerView adapters are attached to one shared list, and
 * their rows are fetched after a layout pass. The other adapters are driven straight through
 * getView, with a used row passed back to check that rebinding clears old state. Gson builds the
 * beans from short JSON strings; its lenient parsing accepts the single quotes and bare names.
 */
package com.dratelor.cloudss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.dratelor.cloudss.adapter.DeviceChooseAdapter;
import com.dratelor.cloudss.adapter.UserCloudAdapter;
import com.dratelor.cloudss.live.play.adapter.MultiScreenAdapter;
import com.dratelor.cloudss.live.play.adapter.MultiScreenPortaitAdapter;
import com.dratelor.cloudss.live.play.adapter.SelectAdapter;
import com.dratelor.cloudss.netmodule.base.bean.DeviceInfoVosBean;
import com.dratelor.cloudss.netmodule.base.bean.UserCloudBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudAdaptersTest {

    /**
     * Themed with AppTheme so theme attributes used by the row layouts resolve.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    private final RecyclerView list = new RecyclerView(context);

    /**
     * PlayTestSupport.layout runs before every lookup, so rows are fetched after any adapter
     * change, such as the notifyDataSetChanged below.
     */
    private View row(int position) {
        PlayTestSupport.layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void deviceChooseAdapterBindsDeviceAndChannelRows() {
        List<DeviceInfoVosBean> devices = new Gson().fromJson("["
                + "{deviceName:'NVR-1',deviceType:'NVR',online:true,videoChannels:["
                + "{channelName:'CH1',online:true,selected:true},"
                + "{channelName:'CH2',online:false,enable:false}]},"
                + "{deviceName:'Cam',deviceType:'IPC',online:false,selected:true}]",
                new TypeToken<List<DeviceInfoVosBean>>() { }.getType());
        // The NVR's two channels are listed under it and the camera stays collapsed, so the rows
        // are NVR, CH1, CH2 and Cam at positions 0 to 3.
        devices.get(1).setExpanded(false);
        DeviceChooseAdapter adapter = new DeviceChooseAdapter();
        adapter.setMode(DeviceChooseAdapter.DEVICE_MODE_CHECK);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        adapter.setList(new ArrayList<BaseNode>(devices));

        View nvr = row(0);
        assertEquals("NVR-1", text(nvr, R.id.tv_device_name));
        assertEquals("· 在线", text(nvr, R.id.tv_device_status));
        assertEquals(context.getColor(R.color.alarm_kind_N), ((TextView) nvr.findViewById(R.id.tv_device_status)).getCurrentTextColor());
        // In check mode a device with channels shows an expand icon instead of a checkbox, and no
        // row here can swipe.
        assertTrue(shown(nvr, R.id.image_open));
        assertFalse(shown(nvr, R.id.checkbox));
        assertFalse(((SwipeMenuLayout) nvr).isSwipeEnable());

        View ch1 = row(1);
        View ch2 = row(2);
        assertEquals("CH1", text(ch1, R.id.tv_device_name));
        assertTrue(shown(ch1, R.id.checkbox) && ((CheckBox) ch1.findViewById(R.id.checkbox)).isChecked());
        assertEquals("· 离线", text(ch2, R.id.tv_device_status));
        // CH2 was parsed with enable false, so its checkbox is disabled.
        assertFalse(ch2.findViewById(R.id.checkbox).isEnabled());

        View cam = row(3);
        assertTrue(shown(cam, R.id.checkbox) && ((CheckBox) cam.findViewById(R.id.checkbox)).isChecked());
        assertFalse(((SwipeMenuLayout) cam).isSwipeEnable());

        // Switching to uncheck mode rebinds the rows: a device without channels loses its checkbox
        // and gains swipe, while the NVR still cannot swipe.
        adapter.setMode(DeviceChooseAdapter.DEVICE_MODE_UNCHECK);
        adapter.notifyDataSetChanged();
        cam = row(3);
        assertFalse(shown(cam, R.id.checkbox));
        assertTrue(((SwipeMenuLayout) cam).isSwipeEnable());
        assertFalse(((SwipeMenuLayout) row(0)).isSwipeEnable());
    }

    @Test
    public void userCloudAdapterBindsDaysExpiryAndTheSelectedRow() {
        List<UserCloudBean> clouds = new Gson().fromJson("[{template:{storageDays:7,expireDaysStr:'剩余3天'}},"
                + "{template:{storageDays:30,expireDaysStr:'已过期'}}]", new TypeToken<List<UserCloudBean>>() { }.getType());
        UserCloudAdapter adapter = new UserCloudAdapter(R.layout.item_user_cloud, clouds);
        // Marks which row is selected, set before the adapter is attached.
        adapter.setPosition(1);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        // storageDays is shown with a day suffix; expireDaysStr is shown as given.
        assertEquals("7天", text(row(0), R.id.tv_cloud_use_date));
        assertEquals("剩余3天", text(row(0), R.id.tv_cloud_use_type));
        assertFalse(row(0).findViewById(R.id.rl_item_cloud).isSelected());
        assertTrue(row(1).findViewById(R.id.rl_item_cloud).isSelected());
    }

    @Test
    public void screenAndSelectAdaptersMarkTheSelectedRowOnRecycledViews() {
        FrameLayout parent = new FrameLayout(context);
        MultiScreenAdapter screens = new MultiScreenAdapter(context);
        screens.setData(new int[]{R.mipmap.ic_stream_sd, R.mipmap.ic_stream_hd});
        screens.setSelected(1);
        // Passing the selected cell back for an unselected position fails the test if selection is
        // only ever set and never cleared.
        View cell = screens.getView(1, null, parent);
        assertTrue(cell.findViewById(R.id.iv_image).isSelected());
        assertFalse(screens.getView(0, cell, parent).findViewById(R.id.iv_image).isSelected());

        MultiScreenPortaitAdapter counts = new MultiScreenPortaitAdapter(context);
        counts.setData(new String[]{"1", "4"});
        counts.setSelected(1);
        View label = counts.getView(1, null, parent);
        assertEquals("4", text(label, R.id.tv_view_count));
        assertEquals(context.getColor(R.color.alarm_kind_N), ((TextView) label.findViewById(R.id.tv_view_count)).getCurrentTextColor());
        // The same reuse check for text and colour on a label.
        counts.getView(0, label, parent);
        assertEquals("1", text(label, R.id.tv_view_count));
        assertEquals(context.getColor(R.color.white), ((TextView) label.findViewById(R.id.tv_view_count)).getCurrentTextColor());

        SelectAdapter select = new SelectAdapter(context);
        select.setData(new String[]{"标清", "高清"});
        // Without a setSelected call, position 0 comes up selected.
        View item = select.getView(0, null, parent);
        assertEquals("标清", text(item, R.id.tv_txt));
        assertTrue(item.findViewById(R.id.tv_txt).isSelected());
        select.setSelected(1);
        assertFalse(select.getView(0, item, parent).findViewById(R.id.tv_txt).isSelected());
    }
}
