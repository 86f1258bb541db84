/*
 * Tree-style list adapter that shows devices and their video channels as nodes, and hands each row
 * to one of two providers chosen by the node's class. Both providers read the shared check mode
 * while binding to decide whether checkboxes appear. setMode only stores the value and does not
 * refresh anything, so the new mode shows only after rows are bound again.
 */
package com.dratelor.cloudss.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.dratelor.cloudss.adapter.provider.ChannelListProvider;
import com.dratelor.cloudss.adapter.provider.DeviceListProvider;
import com.dratelor.cloudss.netmodule.base.bean.DeviceInfoVosBean;
import com.dratelor.cloudss.netmodule.base.bean.VideoChannelsBean;

import java.util.List;

public class DeviceChooseAdapter extends BaseNodeAdapter implements LoadMoreModule {

    public static final int DEVICE_MODE_CHECK = 0;//选择模式
    public static final int DEVICE_MODE_UNCHECK = 1;//不可以选择模式
    public static final int TYPE_DEVICE= 1;
    public static final int TYPE_CHANNEL= 2;

    /**
     * Starts in the non-selectable mode, so checkboxes stay hidden until setMode changes it.
     */
    private int mCheckMode=DEVICE_MODE_UNCHECK;
    public DeviceChooseAdapter() {
        super(null);
        // Each provider's view type (TYPE_DEVICE or TYPE_CHANNEL) must match what getItemType
        // returns for that node class.
        addNodeProvider(new DeviceListProvider());
        addNodeProvider(new ChannelListProvider());
    }

    @Override
    protected int getItemType(@NonNull List<? extends BaseNode> data, int position) {
        BaseNode node = data.get(position);
        if (node instanceof DeviceInfoVosBean) {
            return TYPE_DEVICE;//设备
        } else if(node instanceof VideoChannelsBean){
            return TYPE_CHANNEL;//通道
        }else {
            // Any other node class gets -1, which matches neither registered provider.
            return -1;
        }
    }
    public void setMode(int checkMode){
        mCheckMode=checkMode;
    }

    public int getMode() {
        return mCheckMode;
    }
}
