/*
 * Binds a device node into the same row layout as channels, showing its name, type and online
 * status. It styles the row by expansion state and by the adapter's check mode. Expanded rows
 * rotate the arrow and round only the top corners, so the channel rows beneath connect to them,
 * while collapsed rows are rounded on all corners. Only NVR and DVR devices show the arrow, and
 * those never get a checkbox.
 */
package com.dratelor.cloudss.adapter.provider;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dratelor.cloudss.R;
import com.dratelor.cloudss.adapter.DeviceChooseAdapter;
import com.dratelor.cloudss.netmodule.base.bean.DeviceInfoVosBean;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

public class DeviceListProvider extends BaseNodeProvider {

    @Override
    public int getItemViewType() {
        return DeviceChooseAdapter.TYPE_DEVICE;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_device_channel_list_node;
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, BaseNode baseNode) {
        DeviceInfoVosBean item = (DeviceInfoVosBean) baseNode;
        holder.setText(R.id.tv_device_name, item.getDeviceName())
                .setText(R.id.tv_device_type, item.getDeviceTypeStr());
        holder.setText(R.id.tv_device_status, item.isOnline() ? "·"+" 在线" : "·"+" 离线");
        holder.setTextColor(R.id.tv_device_status, item.isOnline() ? getContext().getResources().getColor(R.color.alarm_kind_N) : getContext().getResources().getColor(R.color.color959595));
        DeviceChooseAdapter adapter = (DeviceChooseAdapter) getAdapter();
        ImageView image_open = holder.getView(R.id.image_open);
        // An expanded row turns the arrow 180 degrees and disables swiping in either mode.
        if (item.isExpanded()) {
            image_open.setRotation(180f);
            holder.itemView.setBackgroundResource(R.drawable.shape_white_rectangle_top_round_corner);
            // The cast requires the root view of this row layout to be a SwipeMenuLayout.
            SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.itemView;
            swipeMenuLayout.setSwipeEnable(false);
        } else {
            image_open.setRotation(0f);
            holder.itemView.setBackgroundResource(R.drawable.shape_white_rectangle_all_round_corner);
            SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.itemView;
            // A collapsed row can be swiped only outside check mode.
            if(adapter.getMode()!=DeviceChooseAdapter.DEVICE_MODE_CHECK){
                swipeMenuLayout.setSwipeEnable(true);
            }else {
                swipeMenuLayout.setSwipeEnable(false);
            }
        }

        // In check mode the checkbox takes the node's selected and enable flags, and the device
        // type sets visibility. For example, an NVR shows the arrow and hides the checkbox, while
        // any other type hides the arrow and shows the checkbox.
        if(adapter.getMode()==DeviceChooseAdapter.DEVICE_MODE_CHECK){
            AppCompatCheckBox view = holder.getView(R.id.checkbox);
            view.setChecked(item.isSelected());
            view.setEnabled(item.isEnable());
            // getDeviceType must not return null here, because equals is called on its result.
            holder.setGone(R.id.image_open,!item.getDeviceType().equals("NVR")&&!item.getDeviceType().equals("DVR"));
            holder.setGone(R.id.checkbox,item.getDeviceType().equals("NVR")||item.getDeviceType().equals("DVR"));
        }else {
            // Outside check mode the checkbox is always hidden, and only NVR and DVR rows show the
            // arrow.
            holder.setGone(R.id.image_open,!item.getDeviceType().equals("NVR")&&!item.getDeviceType().equals("DVR"));
            holder.setGone(R.id.checkbox,true);
        }
    }
}
