/*
 * Shows the regions of one project, handed in as a parcelable extra, as an indented flat tree, and
 * opens the device list for the region tapped. A worker thread makes the project current in the
 * SDK context and loads the root regions for system type 0. It then loads every descendant
 * depth-first with blocking calls, and only afterwards posts to the UI thread to dismiss the
 * loading dialog and create the adapter over mRegionList. Tapping a region saves it as "ID,name"
 * and starts DeviceListActivity with it.
 */
package com.jaltatia.vmsopensdkdemo.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vmsopensdk.bean.VMSSDKProject;
import com.jaltatia.vmsopensdk.bean.VMSSDKRegion;
import com.jaltatia.vmsopensdk.openctx.VMSSDKResponse;
import com.jaltatia.vmsopensdkdemo.R;
import com.jaltatia.vmsopensdkdemo.common.BaseActivity;
import com.jaltatia.vmsopensdkdemo.common.TPUtils;

import java.util.ArrayList;
import java.util.List;

public class RegionListActivity extends BaseActivity {
    /**
     * System type passed to getRootRegions.
     */
    private static final int SYS_TYPE_VMS = 0;
    /**
     * Intent key for the project parcelable, written by startActivity and read in initData.
     */
    public static final String EXTRA_PROJECT_ID = "extra_project_id";

    private RecyclerView mRecyclerView;
    private ProjectRegionAdapter mRegionAdapter;
    private VMSSDKProject mRootProject;
    private ArrayList<VMSSDKRegion> mRegionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_list);
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData(){
//        获取到界面
        mRecyclerView = findViewById(R.id.region_recycleview);

//        更新UI结构
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

//        获取当前点击的项目，并且显示在最上方
        mRootProject = getIntent().getParcelableExtra(EXTRA_PROJECT_ID);

//        写入标题
        TextView projectNameTv = findViewById(R.id.region_select_project_tv);

        // getName() is called on the extra directly, so the activity needs the project that
        // startActivity puts in.
        String content = getString(R.string.porject_select_title, mRootProject.getName());
//        显示到界面上
        projectNameTv.setText(content);

//        获取id信息
        final String rootProjectID = mRootProject.getID();

//        显示加载的框
        this.showLoading("正在加载区域");

        // The SDK calls in loadRegions block, so they run on this thread; the adapter reads
        // mRegionList only after the walk ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RegionListActivity.this.loadRegions(rootProjectID);

                RegionListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RegionListActivity.this.dismissLoading();

//                        设置各个设置的回调
                        mRegionAdapter = new ProjectRegionAdapter(mRegionList,RegionListActivity.this,ProjectRegionAdapter.TYPE_REGION);
                        // The adapter wraps the list that the worker thread has filled.
                        mRecyclerView.setAdapter(mRegionAdapter);

                        mRegionAdapter.setmOnItemClickListener(new ProjectRegionAdapter.OnItemClickListener() {
                            @Override
                            public void onProjectClick(VMSSDKProject project) {

                            }

                            @Override
                            public void onRegionClick(VMSSDKRegion region) {
                                String str = region.getID()+","+region.getName();
                                // Replaces the "," that ProjectListActivity stored, using the same
                                // "ID,name" layout.
                                TPUtils.putString(RegionListActivity.this, "region_bean_pref", str);

                                DeviceListActivity.startActivity(RegionListActivity.this, region);

                            }
                        });
                    }
                });
            }
        }).start();

    }

    /**
     * The project is made current before any region request, so the queries below run against it.
     */
    private void loadRegions(String projectID){
//        设置当前的项目
        mSDKCtx.setCurrentProject(projectID);

//        获取根区域
        VMSSDKResponse<List<VMSSDKRegion>> rootRegions = mSDKCtx.getRootRegions(projectID,SYS_TYPE_VMS);
        if (rootRegions.getErrCode() == 0){
            List<VMSSDKRegion> regionList = rootRegions.getData();
            if (regionList.size()>0){
                for (VMSSDKRegion region: regionList){
                    mRegionList.add(region);
                    // Each root is followed by all its descendants before the next root is added,
                    // so the adapter's level indent draws the tree.
                    this.loadChildRegions(region.getID());
                }
            }
        }
    }

    /**
     * A failed child request only ends that branch; earlier and later regions still load.
     */
    private void loadChildRegions(String parentID){
//        如果有子区域的话那么子区域加载出来
        VMSSDKResponse<List<VMSSDKRegion>> childRegions = mSDKCtx.getChildrenRegions(parentID);
        if (childRegions.getErrCode() == 0){
            List<VMSSDKRegion> regionList = childRegions.getData();
            for (VMSSDKRegion region: regionList){
                mRegionList.add(region);
                this.loadChildRegions(region.getID());
            }
        }
    }

    /**
     * Passes the project as a parcelable under EXTRA_PROJECT_ID.
     */
    public static void startActivity(Activity activity, VMSSDKProject project) {
        Intent intent = new Intent(activity,RegionListActivity.class);
        intent.putExtra(EXTRA_PROJECT_ID,project);
        activity.startActivity(intent);
    }


}
