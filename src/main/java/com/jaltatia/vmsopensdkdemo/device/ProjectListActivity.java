/*
 * Lists every project on the server as a flat, indented tree and opens the region list for the
 * project tapped. initData shows a loading dialog and starts a worker thread that walks the tree
 * with blocking SDK calls. The walk adds root projects first, each followed by its descendants
 * depth-first, to mProjectList. Only after the walk does it post back to the UI thread to dismiss
 * the dialog and create the adapter over that list. Tapping a project stores it in preferences,
 * resets the stored region and starts RegionListActivity.
 */
package com.jaltatia.vmsopensdkdemo.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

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

public class ProjectListActivity extends BaseActivity {

    private static final String TAG = "ProjectListActivity";
//    recycleview的结构
    private RecyclerView mRecyclerView;
//    项目列表的适配器
    private ProjectRegionAdapter mProjectAdapter;
//    显示所有的项目
    private ArrayList<VMSSDKProject> mProjectList = new ArrayList<>();


    /**
     * 文件开始的时候
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projects_list);
        initData();
    }


    private void initData(){
//        更新界面
        mRecyclerView = findViewById(R.id.project_recycleview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

//        加载所有的视图项目
        this.showLoading("正在加载项目");

        // The calls in loadProjects block, so they run off the UI thread; the adapter only reads
        // the list after this thread has finished filling it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ProjectListActivity.this.loadProjects();
                
                ProjectListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProjectListActivity.this.dismissLoading();
//                        将投影的项目添加到界面上去
                        mProjectAdapter = new ProjectRegionAdapter(ProjectListActivity.this,mProjectList,ProjectRegionAdapter.TYPE_PROJECT);
                        mRecyclerView.setAdapter(mProjectAdapter);

                        mProjectAdapter.setmOnItemClickListener(new ProjectRegionAdapter.OnItemClickListener() {
                            @Override
                            public void onProjectClick(VMSSDKProject project) {
                                // Stored as "ID,name"; DeviceListActivity later reads this key
                                // when a device is added.
                                String str = project.getID()+","+project.getName();
                                TPUtils.putString(ProjectListActivity.this, "project_bean_pref", str);
                                // "," puts the region key in the same "ID,name" layout with both
                                // parts empty, so no region from an earlier project stays
                                // selected.
                                TPUtils.putString(ProjectListActivity.this, "region_bean_pref", ",");
                                RegionListActivity.startActivity(ProjectListActivity.this,project);
                            }

                            // Regions never appear in this list, so this callback stays empty.
                            @Override
                            public void onRegionClick(VMSSDKRegion region) {

                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * 加载所有的项目及其子项目
     */
    private void loadProjects(){
        // A failed root request leaves the list empty, and the screen shows no rows.
        VMSSDKResponse<List<VMSSDKProject>> rootProjects = mSDKCtx.getRootProjects();
        if (rootProjects.getErrCode() == 0){
//            得到所有的项目列表
            List<VMSSDKProject> projectList = rootProjects.getData();

//            如果项目列表大于0的话，那么就进行处理
            if (projectList.size() > 0 ){
                for (VMSSDKProject project: projectList){
                    mProjectList.add(project);
                    // Each project is added before its descendants: for root A with children B and
                    // C, and D under B, the list is A, B, D, C.
                    this.loadChildProjects(project.getID());
                }
            }
        }
    }

    /**
     * Recurses once per project; a child whose request fails adds no descendants, while the rest
     * of the tree still loads.
     */
    private void loadChildProjects(String parentID){
        VMSSDKResponse<List<VMSSDKProject>> childProjects = mSDKCtx.getChildrenProjects(parentID);
        if (childProjects.getErrCode() == 0){
            List<VMSSDKProject> projectList = childProjects.getData();

            for (VMSSDKProject project : projectList){
                mProjectList.add(project);
                this.loadChildProjects(project.getID());
            }
        }
    }

    /**
     * 进入项目的列表
     * @param activity
     */
    public static void startActivity(Activity activity){
        activity.startActivity(new Intent(activity, ProjectListActivity.class));
    }
}
