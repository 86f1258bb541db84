/*
 * Shows the devices of one region, handed in as a parcelable extra by startActivity, in a
 * RecyclerView. loadDeviceList empties the shared mDeviceList and asks the SDK context inherited
 * from BaseActivity for the region's devices of types 0 and 1. When the answer arrives, it refills
 * the list on the UI thread. The adapter holds the same list object, so a refresh only needs
 * notifyDataSetChanged. Rows lead to the device details or to the preview, and the add button
 * opens DeviceAddActivity with the stored project and this region's ID.
 */
package com.jaltatia.vmsopensdkdemo.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vmsopensdk.bean.VMSSDKDevice;
import com.jaltatia.vmsopensdk.bean.VMSSDKRegion;
import com.jaltatia.vmsopensdk.openctx.VMSReqListener;
import com.jaltatia.vmsopensdk.openctx.VMSSDKResponse;
import com.jaltatia.vmsopensdkdemo.Add.DeviceAddActivity;
import com.jaltatia.vmsopensdkdemo.R;
import com.jaltatia.vmsopensdkdemo.common.BaseActivity;
import com.jaltatia.vmsopensdkdemo.common.TPUtils;
import com.jaltatia.vmsopensdkdemo.player.PreviewActivity;

import java.util.ArrayList;
import java.util.List;

public class DeviceListActivity extends BaseActivity implements View.OnClickListener{


    /**
     * Intent key for the VMSSDKRegion parcelable; initData reads it back with the same key.
     */
    public static final String EXTRA_REGION_ID = "extra_region_id";

    private TextView mAddDeviceTv;
    private RecyclerView mRecyclerView;
    private DeviceAdapter mDeviceAdapter;
    private VMSSDKRegion mRootRegion;
    /**
     * Created once and never reassigned: the adapter keeps this reference, so every update must
     * change the list in place rather than assign a new one.
     */
    private ArrayList<VMSSDKDevice> mDeviceList = new ArrayList<>();
    /**
     * Taken from the region extra in initData and used both for the device query and for the add
     * screen.
     */
    private String mRegionID;

    /**
     * Activity的开始方法
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        // initData reads the region extra and calls getName() on it at once, so this activity must
        // be started with a region, as startActivity does.
        initData();
    }

    /**
     * Back from the details or the preview: the name or the cover may have changed.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadDeviceList();
        // the list was emptied in place: tell the adapter before the answer refills it
        mDeviceAdapter.notifyDataSetChanged();
    }

    /**
     * 数据的获取
     */
    private void initData(){

//        获取显示的组件
        mRecyclerView = findViewById(R.id.device_recycleview);

//       更新界面
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

//        获取当前点击的区域
        mRootRegion = getIntent().getParcelableExtra(EXTRA_REGION_ID);

//       将标题内容呀上去
        TextView projectNameTv = findViewById(R.id.device_list_select_region_tv);

//        获取字符串
        String content = getString(R.string.region_select_title, mRootRegion.getName());
        projectNameTv.setText(content);

//        获取ID
        mRegionID = mRootRegion.getID();

//        添加设备
        mAddDeviceTv = findViewById(R.id.device_list_add_device_tv);
        // The activity itself handles the add button; see onClick.
        mAddDeviceTv.setOnClickListener(this);

//        将设备里面的内容和条目放在列表上
        mDeviceAdapter = new DeviceAdapter(mDeviceList,this);
        mRecyclerView.setAdapter(mDeviceAdapter);
        // The listener is set before loadDeviceList runs, so rows are clickable as soon as they
        // are bound.
        mDeviceAdapter.setmOnItemClickListener(new DeviceAdapter.OnItemClickListener() {
            @Override
            public void onModify(VMSSDKDevice device) {
                DeviceDetailActivity.startActivity(DeviceListActivity.this,device);
            }

            @Override
            public void onPreview(VMSSDKDevice device) {
                //保存当前设备
                String str = device.getID()+","+device.getParentID()+","+device.getName();
                // Saves the chosen device as "ID,parentID,name" under device_bean_pref, the same
                // layout LoginActivity writes, before the preview opens.
                TPUtils.putString(DeviceListActivity.this,"device_bean_pref",str);

                //进入预览界面
                PreviewActivity.startActivity(DeviceListActivity.this,device);
            }
        });

//		加载设备列表

        this.loadDeviceList();
    }

    /**
     * 加载各个设备
     */
    private void loadDeviceList(){
        // Emptying first keeps a reload from appending a second copy of every device; onRestart
        // relies on this.
        mDeviceList.clear();
        // Dismissed inside the UI-thread runnable on both the error and the success path.
        showLoading("正在加载设备列表");
        ArrayList<Integer> deviceTypeList = new ArrayList<>();
        // Two device type codes passed as they are to the query.
        deviceTypeList.add(0);
        deviceTypeList.add(1);

        // Asynchronous: the call returns at once and the listener delivers the answer later,
        // handing its work to the UI thread so the list and adapter are only changed there.
        mSDKCtx.reqGetDeviceInRegion(mRegionID, deviceTypeList, new VMSReqListener<List<VMSSDKDevice>>() {
            @Override
            public int callBack(final VMSSDKResponse<List<VMSSDKDevice>> response) {
                //将设备放上去
                DeviceListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        //如果错误，那么就显示出来
                        if (response.getErrCode() != 0){
                            // On an error the list stays as cleared, so the screen shows no
                            // devices and only the code is reported.
                            showToast(response.getErrCode());
                        }else{
//                            获取所有的设备信息
                            List<VMSSDKDevice> deviceList = response.getData();
                            // addAll on the shared list, followed by notifyDataSetChanged, is what
                            // makes the rows appear.
                            mDeviceList.addAll(deviceList);

                            mDeviceAdapter.notifyDataSetChanged();

                        }

                    }
                });

                return 0;
            }
        });
    }

    /**
     * 开始Activity
     * @param activity
     * @param region
     */
    public static void startActivity(Activity activity, VMSSDKRegion region) {
        // The region travels as a parcelable under EXTRA_REGION_ID; initData depends on it being
        // present.
        Intent intent = new Intent(activity,DeviceListActivity.class);
        intent.putExtra(EXTRA_REGION_ID,region);
        activity.startActivity(intent);
    }

    //点击添加设备的时候
    @Override
    public void onClick(View v) {

        // Only the add button is registered with this listener, so the switch has a single case.
        switch (v.getId()){
//            添加设备的操作
            case R.id.device_list_add_device_tv:
                // Reads the project that ProjectListActivity saved as "ID,name"; "0" is passed
                // when none has been stored yet.
                String projectBean = TPUtils.getString(this, "project_bean_pref","0");
//                立即进入添加的界面进行添加
                DeviceAddActivity.startActivity(this,projectBean,mRegionID);

                break;
        }
    }
}
