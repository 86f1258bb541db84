/*
 * Adapter for a list of recorded segments. Each row shows the segment's start as HH:mm:ss in the
 * zone PlaybackActivity.DEFAULT_TIME_ZONE, and its length as end minus start, both in seconds.
 * Clicks are wired once per holder and report the holder's current position. update swaps in a new
 * list and redraws every row.
 */
package com.jaltatia.vmsopensdkdemo.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vmsopensdk.bean.VMSSDKSearchVideoResult;
import com.jaltatia.vmsopensdkdemo.R;
import com.jaltatia.vmsopensdkdemo.common.TPUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 回放录像段列表：每行显示一段录像的起始时间和时长，点击回调所在位置
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void callback(int position);
    }

    private final Context mContext;
    private List<VMSSDKSearchVideoResult> mVideoList;
    private final OnItemClickListener mListener;
    /**
     * Built once and reused for every row instead of on each bind.
     */
    private final SimpleDateFormat mStartFormat;

    public VideoAdapter(Context context, List<VMSSDKSearchVideoResult> videoList, OnItemClickListener listener) {
        mContext = context;
        mVideoList = videoList;
        mListener = listener;
        // Start times are shown in the zone the time axis uses.
        mStartFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        mStartFormat.setTimeZone(TimeZone.getTimeZone(PlaybackActivity.DEFAULT_TIME_ZONE));
    }

    public void update(List<VMSSDKSearchVideoResult> videoList) {
        // Replaces the reference rather than copying it; notifyDataSetChanged rebinds all rows
        // because no per-item changes are worked out.
        mVideoList = videoList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_playback_video, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // Setting the listener here, once per view, avoids creating a new listener on every bind.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION occurs when the row was removed or the data changed before the next
                // layout; such taps are dropped.
                if (position != RecyclerView.NO_POSITION) {
                    mListener.callback(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VMSSDKSearchVideoResult video = mVideoList.get(position);
        long start = video.getStartTime();
        long[] length = TPUtils.getTimeFormat(video.getEndTime() - start);
        // Start times are in seconds, hence the factor of 1000 for Date: 3600 is one hour after
        // the epoch and shows as 01:00:00 when the zone is UTC.
        holder.startTv.setText(mStartFormat.format(new Date(start * 1000)));
        // The time_format string receives hours, minutes and seconds as three long values: a
        // 3725-second segment passes 1, 2 and 5.
        holder.durationTv.setText(String.format(mContext.getString(R.string.time_format), length[0], length[1], length[2]));
    }

    @Override
    public int getItemCount() {
        return mVideoList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView startTv;
        final TextView durationTv;

        ViewHolder(View itemView) {
            super(itemView);
            startTv = itemView.findViewById(R.id.item_video_start_tv);
            durationTv = itemView.findViewById(R.id.item_video_duration_tv);
        }
    }
}
