/*
 * Binds a list of UserCloudBean items to rows. Each row shows the template's storage days with a 天
 * suffix and its expiry text, and one row is marked selected by its index.
 */
package com.dratelor.cloudss.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dratelor.cloudss.R;
import com.dratelor.cloudss.netmodule.base.bean.UserCloudBean;

import java.util.List;

public class UserCloudAdapter extends BaseQuickAdapter<UserCloudBean, BaseViewHolder> {

    /**
     * Index of the highlighted row, defaulting to the first row. setPosition does not refresh
     * rows, so the highlight moves only after rows are bound again.
     */
    private int position=0;
    public UserCloudAdapter(int layoutResId, @Nullable List<UserCloudBean> data) {
        super(layoutResId, data);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected void convert(BaseViewHolder helper, UserCloudBean item) {
        helper.setText(R.id.tv_cloud_use_date,item.getTemplate().getStorageDays()+"天");
        helper.setText(R.id.tv_cloud_use_type,item.getTemplate().getExpireDaysStr());
        // Only the row whose layout position equals position is selected; for example, position 2
        // selects the third row.
        helper.getView(R.id.rl_item_cloud).setSelected(position==helper.getLayoutPosition());
    }
}
