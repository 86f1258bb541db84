/*
 * Binds either projects or regions into the same row layout, depending on which constructor built
 * the adapter and the type passed in. Each row shows a name and is shifted right and shrunk by its
 * level in the tree. Project rows also get an icon that tells whether the project has children. A
 * tap is forwarded to the listener set through setmOnItemClickListener, as onProjectClick or
 * onRegionClick according to the type.
 */
package com.jaltatia.vmsopensdkdemo.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.foundation.TPUtils;
import com.jaltatia.vmsopensdk.bean.VMSSDKProject;
import com.jaltatia.vmsopensdk.bean.VMSSDKRegion;
import com.jaltatia.vmsopensdkdemo.R;

import java.util.ArrayList;

public class ProjectRegionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * mType decides which list getItemCount, binding and clicks read; it must match the
     * constructor used, since only that constructor's list is set.
     */
    public static final int TYPE_PROJECT = 1;
    public static final int TYPE_REGION = 2;


    private Context mContext;

    private ArrayList<VMSSDKProject> mProjectList;

    private ArrayList<VMSSDKRegion> mRegionList;
    private int mType;

    private OnItemClickListener mOnItemClickListener;

    //当点击事件发生的时候，回调接口
    public interface OnItemClickListener{
        void onProjectClick(VMSSDKProject project);
        void onRegionClick(VMSSDKRegion region);
    }


    /**
     * Project mode: the context comes first, and the list is kept by reference, so later changes
     * to it show after a notify.
     */
    public ProjectRegionAdapter(Context context, ArrayList<VMSSDKProject> projectList, int type){
        mProjectList = projectList;
        mContext = context;
        mType = type;

    }

    /**
     * Region mode: the list comes first, and this argument order is what tells it apart from the
     * project constructor.
     */
    public ProjectRegionAdapter(ArrayList<VMSSDKRegion> regions,Context context,int type){
        mRegionList = regions;
        mContext = context;
        mType = type;
    }
    //设置点击事件的回调
    public void setmOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    //加载每一个条目视图
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not consulted.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_item_project,parent,false);
        return new ProjectRegionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ProjectRegionViewHolder){
            if (mType == TYPE_PROJECT){
//                立即获取到当前对应的项目
                VMSSDKProject project = mProjectList.get(position);
//                加载每一个子项视图，同时缩进不一样
                int level = project.getLevel();
                // The indent grows by dp2px(5) per level and the row shrinks by a tenth per level:
                // level 0 has no padding and full size, while level 2 gets twice the indent at 80%
                // scale.
                holder.itemView.setPadding(TPUtils.dp2px(5, mContext)*level, 0,0,0);
                holder.itemView.setScaleX(1.0f - level * 0.1f);
                holder.itemView.setScaleY(1.0f - level * 0.1f);

                // Projects with children get the root icon, and leaf projects get the plain one.
                if (project.isHasChildren()){
                    ((ProjectRegionViewHolder) holder).mIconIv.setImageResource(R.drawable.project_root);
                }else{
                    ((ProjectRegionViewHolder) holder).mIconIv.setImageResource(R.drawable.project);
                }

                ((ProjectRegionViewHolder) holder).mNameTv.setText(project.getName());
            }else{
//                同样加载结构
                VMSSDKRegion region = mRegionList.get(position);
                int level = region.getLevel();
                // Same indent and scale rule as for projects; region rows keep the icon the layout
                // gives.
                holder.itemView.setPadding(TPUtils.dp2px(5,mContext)*level,0,0,0);

                holder.itemView.setScaleX(1.0f - level*0.1f);
                holder.itemView.setScaleY(1.0f - level*0.1f);

                ((ProjectRegionViewHolder) holder).mNameTv.setText(region.getName());
            }
            // The click captures the bound position; the listener must be set before any row is
            // tapped.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mType == TYPE_PROJECT){
                        mOnItemClickListener.onProjectClick(mProjectList.get(position));
                    }else{
                        mOnItemClickListener.onRegionClick(mRegionList.get(position));
                    }
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // Counts only the list for the current mode.
        return mType==TYPE_PROJECT?mProjectList.size():mRegionList.size();
    }


    static class ProjectRegionViewHolder extends RecyclerView.ViewHolder{
        ImageView mIconIv;
        TextView mNameTv;
        /**
         * Finds the icon and name views once per row, so binding does not search for them again.
         */
        private ProjectRegionViewHolder(View view){
            super(view);
            mIconIv = view.findViewById(R.id.project_icon_iv);
            mNameTv = view.findViewById(R.id.project_name_tv);
        }
    }
}
