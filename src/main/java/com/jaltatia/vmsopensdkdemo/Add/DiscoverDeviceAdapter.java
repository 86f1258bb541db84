/*
 * Shows discovered devices as rows, each with a fixed icon, a device-type label, the IP address
 * and an add button. The adapter keeps the list reference it is given and reads both its row count
 * and its rows from that list. A tap on the add button passes the row position to
 * OnWifiClickListener, and the listener looks the device up in its own copy of the list.
 */
package com.jaltatia.vmsopensdkdemo.Add;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vmsopensdk.bean.VMSSDKDeviceBeanFromOnvif;
import com.jaltatia.vmsopensdkdemo.R;

import java.util.ArrayList;

public class DiscoverDeviceAdapter extends RecyclerView.Adapter<DiscoverDeviceAdapter.MyVH> {
    private ArrayList<VMSSDKDeviceBeanFromOnvif> mDeviceBean;
    private Context                  mContext;
    private OnWifiClickListener      mListener;

    /**
     * The list is stored by reference, so the rows and the count follow whatever the caller's list
     * holds.
     */
    public DiscoverDeviceAdapter(ArrayList<VMSSDKDeviceBeanFromOnvif> deviceBean, Context context, OnWifiClickListener listener )
    {
        mDeviceBean = deviceBean;
        mContext = context;
        mListener = listener;
    }

    @Override
    public MyVH onCreateViewHolder( ViewGroup parent, int viewType )
    {
        return new MyVH( LayoutInflater.from( parent.getContext() )
                .inflate( R.layout.discover_deivce_item, parent, false ) );
    }

    @Override
    public void onBindViewHolder( MyVH myVH, final int position )
    {
        VMSSDKDeviceBeanFromOnvif vmssdkDeviceBeanFromOnvif = mDeviceBean.get( position );
        myVH.mCoverIv.setImageResource( R.drawable.device_add_ipc_wire );
        String type ;
        // A type of 1 gets the network video recorder label; any other value gets the network
        // camera label.
        if(vmssdkDeviceBeanFromOnvif.getType()==1){
            type = "网络硬盘录像机";
        }else{
            type = "网络摄像机";
        }
        myVH.mDeviceTypeTv.setText( type );
        myVH.mIpTv.setText(vmssdkDeviceBeanFromOnvif.getIp());

        // Both branches set the text, background and enabled state, so a recycled holder never
        // keeps the previous row's button look; a device already added gets a disabled button.
        if ( vmssdkDeviceBeanFromOnvif.isAdded() ) {
            myVH.mDeviceAddBtn.setText( mContext.getString( R.string.device_add_already ) );
            myVH.mDeviceAddBtn.setBackground( mContext.getResources().getDrawable( R.drawable.shape_device_already_add_item_button ) );
            myVH.mDeviceAddBtn.setEnabled( false );
        } else {
            myVH.mDeviceAddBtn.setText( mContext.getString( R.string.device_add ) );
            myVH.mDeviceAddBtn.setBackground( mContext.getResources().getDrawable( R.drawable.selector_device_add_item_button ) );
            myVH.mDeviceAddBtn.setEnabled( true );
        }

        myVH.mDeviceAddBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v )
            {
                // Passes the position captured when the row was bound; the listener uses it to
                // index the list.
                mListener.onWifiClick( position );
            }
        } );
    }

    @Override
    public int getItemCount()
    {
        return mDeviceBean.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does not search the view
     * tree again.
     */
    static class MyVH extends RecyclerView.ViewHolder {
        ImageView mCoverIv;
        TextView  mDeviceTypeTv;
        TextView mIpTv;
        Button    mDeviceAddBtn;

        MyVH( View itemView )
        {
            super( itemView );
            mCoverIv = itemView.findViewById( R.id.device_add_list_left_iv );
            mDeviceTypeTv = itemView.findViewById( R.id.device_add_list_type_tv );
            mIpTv = itemView.findViewById( R.id.device_add_list_ip_tv );
            mDeviceAddBtn = itemView.findViewById( R.id.device_add_list_btn );
        }
    }

    /**
     * Receives the adapter position of the row whose add button was tapped.
     */
    public interface OnWifiClickListener {
        void onWifiClick( int position );
    }
}
