/*
 * Binds a list of devices to the rows of a RecyclerView. Each row shows the device name, an online
 * or offline label coloured by state, and a cover image loaded from a path that
 * TPOpenSDKController supplies. The adapter keeps the caller's list by reference and reads it on
 * every count and bind, so the caller edits that list and then notifies the adapter. Taps on a row
 * and on its settings text are passed, with that row's device, to the listener registered through
 * setmOnItemClickListener, which is read when the tap happens rather than at bind time.
 */
package com.jaltatia.vmsopensdkdemo.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jaltatia.vmsopensdk.TPSDKCommon;
import com.jaltatia.vmsopensdk.bean.VMSSDKDevice;
import com.jaltatia.vmsopensdkdemo.R;
import com.jaltatia.vmsopensdkdemo.TPOpenSDKController;

import java.util.ArrayList;

public class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context mContext;
    private OnItemClickListener mOnItemClickListener;


    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    /**
     * Assigned from the constructor argument without copying and must be non-null, since
     * getItemCount calls size on it.
     */
    private ArrayList<VMSSDKDevice> mDeviceList;

    public DeviceAdapter(ArrayList<VMSSDKDevice> deviceList, Context context) {
        mDeviceList = deviceList;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mDeviceList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent gives the row its layout params, but attachToRoot is false because
        // the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_item_device, parent, false);
        return new DeviceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DeviceViewHolder) {
            DeviceViewHolder viewHolder = (DeviceViewHolder) holder;
            VMSSDKDevice device = mDeviceList.get(position);
            viewHolder.mNameTv.setText(device.getName());
            // Only the online state gets the online label and blue; every other status value falls
            // to the offline label.
            if (device.getDeviceStatus() == TPSDKCommon.DevState.IPC_DEV_STATE_ONLINE) {
                viewHolder.mStatusTv.setText(mContext.getString(R.string.device_list_online));
                viewHolder.mStatusTv.setTextColor(ContextCompat.getColor(mContext, R.color.blue_dark));
            } else {
                viewHolder.mStatusTv.setText(mContext.getString(R.string.device_list_offline));
                viewHolder.mStatusTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            }
            String path = TPOpenSDKController.getDeviceCover(device.getID());
            // Both the memory and disk caches are skipped, so each bind reads the file at path
            // again and a cover rewritten at the same path shows up; the placeholder is shown
            // until loading completes.
            Glide.with(mContext).load(path).placeholder(R.drawable.ipc_120_120).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(viewHolder.mCoverIv);
            // Both listeners are replaced on every bind, so a recycled holder reports the device
            // it currently shows rather than the one it was first bound to.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onPreview(device);
                }
            });

            viewHolder.mSettingTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onModify(device);
                }
            });
        }
    }

    /**
     * Looks up the four child views once per inflated row so that later binds reuse them without
     * searching the view tree.
     */
    static class DeviceViewHolder extends RecyclerView.ViewHolder {

        TextView mNameTv;

        TextView mSettingTv;

        TextView mStatusTv;

        ImageView mCoverIv;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            mNameTv = itemView.findViewById(R.id.device_list_item_name_tv);
            mSettingTv = itemView.findViewById(R.id.device_list_item_setting_tv);
            mStatusTv = itemView.findViewById(R.id.device_list_item_status_tv);
            mCoverIv = itemView.findViewById(R.id.device_list_item_cover_iv);
        }
    }

    /**
     * onPreview is raised for a tap anywhere on the row, onModify for a tap on the settings text.
     */
    public interface OnItemClickListener {
        void onModify(VMSSDKDevice ipcInfo);

        void onPreview(VMSSDKDevice vmssdkDevice);
    }
}
