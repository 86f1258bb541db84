/*
 * Binds a list of scanned networks to rows. Each row shows the network name and a line combining
 * security, band and signal strength. A tap on a row is passed to the listener as the row's
 * current adapter position. The adapter reads the caller's list directly, so changes to that list
 * appear only after the caller notifies the adapter.
 */
package com.jaltatia.vmsopensdkdemo.Add;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vmsopensdk.bean.CPEWifiScanResult;
import com.jaltatia.vmsopensdkdemo.R;

import java.util.ArrayList;

/**
 * Shows each Wi-Fi network a SoftAP device sees (name, security, band, signal) and reports row
 * taps to the listener by position.
 */
public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.MyVH> {
    private ArrayList<CPEWifiScanResult> mWifiList;
    private Context                      mContext;
    private OnWifiClickListener          mListener;

    /**
     * Keeps the caller's list as is, so positions index that same list.
     */
    public WifiListAdapter( ArrayList<CPEWifiScanResult> wifiList, Context context, OnWifiClickListener listener )
    {
        mWifiList = wifiList;
        mContext = context;
        mListener = listener;
    }

    @Override
    public MyVH onCreateViewHolder( ViewGroup parent, int viewType )
    {
        return new MyVH( LayoutInflater.from( mContext ).inflate( R.layout.wifi_list_item, parent, false ) );
    }

    @Override
    public void onBindViewHolder( final MyVH myVH, int position )
    {
        CPEWifiScanResult wifi = mWifiList.get( position );
        myVH.mSsidTv.setText( wifi.getSsid() );
        // The parts are joined by two spaces and the signal gets a " dBm" suffix, so the line
        // reads encryption, band, then signal.
        myVH.mInfoTv.setText( wifi.getEncryption() + "  " + wifi.getBand() + "  " + wifi.getRssi() + " dBm" );
        myVH.itemView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v )
            {
                // The position is read at tap time rather than captured at bind time, so it
                // follows later insertions or removals.
                mListener.onWifiClick( myVH.getAdapterPosition() );
            }
        } );
    }

    @Override
    public int getItemCount()
    {
        return mWifiList.size();
    }

    /**
     * Caches the row's two text views so that each bind skips the layout search.
     */
    static class MyVH extends RecyclerView.ViewHolder {
        TextView mSsidTv;
        TextView mInfoTv;

        MyVH( View itemView )
        {
            super( itemView );
            mSsidTv = itemView.findViewById( R.id.wifi_list_item_ssid_tv );
            mInfoTv = itemView.findViewById( R.id.wifi_list_item_info_tv );
        }
    }

    /**
     * Reports which network's row was tapped.
     */
    public interface OnWifiClickListener {
        void onWifiClick( int position );
    }
}
