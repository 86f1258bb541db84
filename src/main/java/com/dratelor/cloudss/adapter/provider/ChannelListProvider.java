/*
 * Binds a video channel node into the row layout it shares with device rows, showing its name,
 * type and online status. It reads the parent adapter's check mode to decide whether a checkbox
 * appears. Channel rows hide the expand arrow in both modes.
 */
package com.dratelor.cloudss.adapter.provider;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dratelor.cloudss.R;
import com.dratelor.cloudss.adapter.DeviceChooseAdapter;
import com.dratelor.cloudss.netmodule.base.bean.VideoChannelsBean;

public class ChannelListProvider extends BaseNodeProvider {

    @Override
    public int getItemViewType() {
        return DeviceChooseAdapter.TYPE_CHANNEL;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_device_channel_list_node;
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, BaseNode baseNode) {
        VideoChannelsBean item = (VideoChannelsBean) baseNode;
        // Forced to 0 on every bind, so a channel row has no top gap whatever margin the layout or
        // a reused view had.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.topMargin = 0;
        holder.itemView.setLayoutParams(layoutParams);
        holder.setText(R.id.tv_device_name, item.getChannelName())
                .setText(R.id.tv_device_type, item.getChannelTypeStr());
        // Status text is a dot followed by 在线 when online or 离线 when offline; the next line
        // colours it to match.
        holder.setText(R.id.tv_device_status, item.isOnline() ? "·"+" 在线" : "·"+" 离线");
        holder.setTextColor(R.id.tv_device_status, item.isOnline() ? getContext().getResources().getColor(R.color.alarm_kind_N) : getContext().getResources().getColor(R.color.color959595));
        // The cast assumes this provider is registered on a DeviceChooseAdapter; any other adapter
        // throws ClassCastException.
        int mMode = ((DeviceChooseAdapter) getAdapter()).getMode();
        // In check mode the checkbox is shown, disabled when the channel's enable flag is false,
        // and ticked from its selected flag.
        if(mMode==DeviceChooseAdapter.DEVICE_MODE_CHECK){
            holder.setGone(R.id.image_open,true);
            holder.setGone(R.id.checkbox,false);
            AppCompatCheckBox checkbox=holder.getView(R.id.checkbox);
            checkbox.setEnabled(item.isEnable());
            checkbox.setChecked(item.isSelected());
        }else {
            // Outside check mode both the arrow and the checkbox are hidden, leaving only the
            // text.
            holder.setGone(R.id.image_open,true);
            holder.setGone(R.id.checkbox,true);
        }
    }

}
