/*
 * Lets the user draw detection geometry over a live preview of one device and save it to that
 * device. Detect type 4 edits crossing lines; any other type loads rectangular regions, and type 2
 * shows them. initData fetches the device module spec off the main thread. loadAreaOrLineInfoList
 * then fills mAreaInfo or mLineInfoList from the SDK, and updateAreaOrLineView sizes the preview
 * container mViewHolder and builds one view per info entry. Each info list stays index-aligned
 * with its view list (mAreaViews, mLines), with the last entry focused and on top. Geometry goes
 * to and from the device on a 0..10000 scale (DEV_MAX_POSITION).
 */
package com.jaltatia.vmsopensdkdemo.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.foundation.TPViewUtils;
import com.jaltatia.vmsopensdk.bean.VMSDeviceModuleSpec;
import com.jaltatia.vmsopensdk.bean.VMSSDKDevice;
import com.jaltatia.vmsopensdk.bean.VMSSDKLineCrossingDetectSetting;
import com.jaltatia.vmsopensdk.bean.VMSSDKLineCrossingRegionInfo;
import com.jaltatia.vmsopensdk.bean.VMSSDKLinkageCapability;
import com.jaltatia.vmsopensdk.bean.VMSSDKSmartDetectRegionInfo;
import com.jaltatia.vmsopensdk.bean.VMSSDKSmartDetectSetting;
import com.jaltatia.vmsopensdk.bean.VMSSDKSmartMsgPushCapability;
import com.jaltatia.vmsopensdk.openctx.VMSReqListener;
import com.jaltatia.vmsopensdk.openctx.VMSSDKResponse;
import com.jaltatia.vmsopensdkdemo.R;
import com.jaltatia.vmsopensdkdemo.common.TPUtils;
import com.jaltatia.vmsopensdkdemo.player.PlayerActivity;
import com.jaltatia.vmsopensdkdemo.widget.ChangeableAreaView;
import com.jaltatia.vmsopensdkdemo.widget.FlexibleLine;

import java.util.ArrayList;

/**
 * Listens to its own buttons, to focus and delete events from area views, and to select and
 * shortest events from lines, so every editing callback updates the lists held here.
 */
public class SettingDetectionRegionActivity extends PlayerActivity
        implements View.OnClickListener, ChangeableAreaView.AreaViewListener, FlexibleLine.OnLineSelectListener {
    /**
     * 区域入侵最大设置区域数
     * Maximum setting region count of region detection
     */
    public static final int COMMON_MAX_REGION_NUM = 4;
    public static final String TAG = "SettingDetectionRegionActivity";
    /**
     * Keys under which startActivity stores the capabilities and the detect type, and under which
     * initData reads them back.
     */
    public static final String EXTRA_MSG_PUSH_CAPABLITY = "extra_msg_push_capability";
    public static final String EXTRA_LINKAGE_CAPABLITY = "extra_linkage_capability";
    public static final String EXTRA_DETECT_TYPE = "extra_device_detect_type";
    // 不同类型条件下，区域入侵支持设置的最大区域数目
    // Maximum setting region count of region detection in different capabilities
    public static final int MD_MAX_REGION_NUM = 14;
    /**
     * Direction value given to every new line; it is also the last step of the 0, 1, 2 cycle in
     * switchCurrentLineDirection.
     */
    public static final int TPW_IPC_LCD_DIRECTION_BOTH = 2;
    /**
     * Default horizontal end points of a new line, as fractions of the width: scaled by 10000 and
     * truncated they give 1666 and 8333.
     */
    public static final double DEFAULT_RELATIVE_X1 = 1.0 / 6.0;
    public static final double DEFAULT_RELATIVE_X2 = 5.0 / 6.0;
    // IPC 预览窗口默认比例 9：16
    // preview default radio of ipc 9:16
    public static final double IPC_DEV_HEIGHT_WIDTH_RATIO_NORMAL = 9.0 / 16.0;
    /**
     * Sensitivity stored in each new line's info; nothing in this class changes it afterwards.
     */
    public static final int DEFAULT_LCD_SENSITIVITY = 50;
    /**
     * Cap on lines: addNewLine returns early once it is reached, and the add button is disabled at
     * it.
     */
    public static final int LCD_MAX_LINE_NUM = 4;
    /**
     * Full scale of device coordinates: 0 is the left or top edge and 10000 the right or bottom
     * edge of the span used for conversion.
     */
    public static final int DEV_MAX_POSITION = 10000;
    /**
     * Extra pixels (32dp) added to each area view's size so its border and touch handles fit. The
     * region math subtracts this value from the container size to get the usable span.
     */
    public static final int TOUCH_THRESHOLD = TPUtils.dp2px(32);
    /**
     * Width kept free for the landscape control bar on the right when the container is centred.
     */
    public static final int LANDSCAPE_RIGHT_CONTROL_BAR_WIDTH = TPUtils.dp2px(64);

    /**
     * Portrait-only views are looked up only in portrait. In landscape they stay null, and the
     * enable methods skip them through isLandscape().
     */
    private TextView mDetectionTitleTv;
    private TextView mDetectionDescriptionTv;
    private ImageView mAddIv;
    private TextView mAddTv;
    private ImageView mClearIv;
    private TextView mClearTv;
    private ImageView mSwitchDirectionIv;
    private TextView mSwitchDirectionTv;
    private LinearLayout mLandscapeLayout;

    /**
     * Chooses the mode: 4 edits lines and 2 edits regions. It is read from the intent, with 2 as
     * the default.
     */
    private int mDetectType;
    /**
     * Region cap, set when region data is requested. It stays zero until then, so addAreaView
     * returns at once before loading starts.
     */
    private int mMaxRegionNum;
    /**
     * Device-scale rectangles, one per entry of mAreaViews at the same index; the last one is
     * drawn on top and focused.
     */
    private ArrayList<VMSSDKSmartDetectRegionInfo> mAreaInfo = new ArrayList<>();
    private ArrayList<ChangeableAreaView> mAreaViews = new ArrayList<>();
    private ChangeableAreaView mCurrentAreaView;
    /**
     * Device-scale lines, kept at the same index as the views in mLines.
     */
    private ArrayList<VMSSDKLineCrossingRegionInfo> mLineInfoList = new ArrayList<>();
    private ArrayList<FlexibleLine> mLines = new ArrayList<>();
    private FlexibleLine mCurrentLine;
    /**
     * Fetched once in initData and passed unchanged to both save requests; it stays null if the
     * fetch fails.
     */
    private VMSDeviceModuleSpec mDeviceModuleSpec;
    private VMSSDKSmartMsgPushCapability mSmartMsgPushCapability;
    private VMSSDKLinkageCapability mLinkageCapability;
    /**
     * Pixel size of mViewHolder, set by the init*ContainerLayoutParams methods. Every pixel to
     * device conversion divides by these values, so they must be set before any view is placed.
     */
    private int mContainerWidth;
    private int mContainerHeight;

    public static void startActivity(Context context, int detectType, VMSSDKSmartMsgPushCapability smartMsgPushCapability,
                                     VMSSDKLinkageCapability linkageCapability, VMSSDKDevice device) {
        Intent intent = new Intent(context, SettingDetectionRegionActivity.class);
        intent.putExtra("EXTRA_DEVICE", device);
        intent.putExtra(EXTRA_DETECT_TYPE, detectType);
        intent.putExtra(EXTRA_MSG_PUSH_CAPABLITY, smartMsgPushCapability);
        intent.putExtra(EXTRA_LINKAGE_CAPABLITY, linkageCapability);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_setting_detection_region;
    }

    /**
     * Copies the current view geometry into the info lists before the configuration change is
     * handled. Views are laid out from those lists, and the container size changes with
     * orientation: the new layout gets its views again from those lists.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Line mode writes the current positions into the existing info objects, while region mode
        // rebuilds mAreaInfo from the views.
        if (mDetectType == 4) {
            saveAllLinesPosition();
        } else {
            convertAllAreaViewPositionToRegionInfoList(mAreaInfo);
        }
        super.onConfigurationChanged(newConfig);
        updateAreaOrLineView();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back rotates to portrait instead of leaving the screen.
        if (isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int statusBarColor() {
        return isLandscape() ? super.statusBarColor() : R.color.white;
    }

    @Override
    protected boolean needDarkFont() {
        return !isLandscape();
    }

    @Override
    protected void initData() {
        super.initData();

        // Without the extra, the screen edits regions (type 2).
        mDetectType = getIntent().getIntExtra(EXTRA_DETECT_TYPE, 2);
        mSmartMsgPushCapability = getIntent().getParcelableExtra(EXTRA_MSG_PUSH_CAPABLITY);
        mLinkageCapability = getIntent().getParcelableExtra(EXTRA_LINKAGE_CAPABLITY);

        showLoading("");
        // The spec is fetched synchronously on a worker thread. Whatever the result, loading the
        // current setting is then posted to the main handler, so the setting request always
        // follows the spec fetch.
        new Thread(new Runnable() {
            @Override
            public void run() {
                VMSSDKResponse<VMSDeviceModuleSpec> response = mSDKContext.getDeviceModuleSpec(mDevice.getID(), mDevice.getParentID());
                // On a non-zero error code the spec stays null and loading goes on.
                if (response.getErrCode() == 0) {
                    mDeviceModuleSpec = response.getData();
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        loadAreaOrLineInfoList();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void initView() {
        super.initView();

        // The two orientations use layouts with different ids. The add, clear and switch image
        // fields point at whichever set exists, so code that uses them works in both orientations.
        if (isLandscape()) {
            mAddIv = findViewById(R.id.setting_right_control_bar_add_iv);
            mClearIv = findViewById(R.id.setting_right_control_bar_clear_iv);
            mSwitchDirectionIv = findViewById(R.id.setting_right_control_bar_switch_direction_iv);
            TPViewUtils.setOnClickListenerTo(this, mAddIv, mClearIv, mSwitchDirectionIv,
                    findViewById(R.id.setting_right_control_bar_confirm_tv),
                    findViewById(R.id.setting_right_control_bar_cancel_tv),
                    findViewById(R.id.setting_right_control_bar_screen_change_iv)
            );
        } else {
            mDetectionTitleTv = findViewById(R.id.setting_detection_title_tv);
            mDetectionDescriptionTv = findViewById(R.id.setting_detection_description_tv);
            mAddIv = findViewById(R.id.setting_add_area_iv);
            mAddTv = findViewById(R.id.setting_add_area_tv);
            mClearIv = findViewById(R.id.setting_clear_area_iv);
            mClearTv = findViewById(R.id.setting_clear_area_tv);
            mSwitchDirectionIv = findViewById(R.id.setting_switch_direction_iv);
            mSwitchDirectionTv = findViewById(R.id.setting_switch_direction_tv);
            mLandscapeLayout = findViewById(R.id.setting_landscape_layout);
            TPViewUtils.setOnClickListenerTo(this, mAddIv, mAddTv, mClearIv, mClearTv, mSwitchDirectionIv, mSwitchDirectionTv, mLandscapeLayout,
                    findViewById(R.id.setting_area_title_cancel_tv),
                    findViewById(R.id.setting_area_title_finish_tv));
        }
    }

    /**
     * Requests the current setting and appends it to the matching info list. The views are rebuilt
     * on the UI thread even when the request fails, and in that case the list is left as it was.
     */
    private void loadAreaOrLineInfoList() {
        showLoading("");
        if (mDetectType == 4) {
            mSDKContext.reqGetLineCrossingDetectionSetting(true, mSmartMsgPushCapability, mLinkageCapability, mDevice.getID(), mDevice.getParentID(), new VMSReqListener<VMSSDKLineCrossingDetectSetting>() {
                @Override
                public int callBack(VMSSDKResponse<VMSSDKLineCrossingDetectSetting> lineCrossingResp) {
                    if (lineCrossingResp.getErrCode() == 0) {
                        mLineInfoList.addAll(lineCrossingResp.getData().getLineCrossingRegionInfoList());
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            updateAreaOrLineView();
                        }
                    });
                    return 0;
                }
            });
        } else {
            // Region data is trimmed to this cap below, and the add button uses the same cap.
            mMaxRegionNum = COMMON_MAX_REGION_NUM;
            mSDKContext.reqGetInstrusionDetectionSetting(mDevice.getID(), mDevice.getParentID(), mSmartMsgPushCapability, mLinkageCapability, true, new VMSReqListener<VMSSDKSmartDetectSetting>() {
                @Override
                public int callBack(VMSSDKResponse<VMSSDKSmartDetectSetting> instrusionDetectionResp) {
                    if (instrusionDetectionResp.getErrCode() == 0) {
                        ArrayList<VMSSDKSmartDetectRegionInfo> regionInfos = instrusionDetectionResp.getData().getSmartDetectRegionInfoList();
                        // Keeps only the last mMaxRegionNum regions. With 6 regions and a cap of
                        // 4, index is 2 and entries 2 to 5 are kept; with 3 regions, index is 0
                        // and all are kept.
                        int index = regionInfos.size() - mMaxRegionNum >= 0 ? regionInfos.size() - mMaxRegionNum : 0;
                        for (int i = index; i < regionInfos.size(); i++) {
                            mAreaInfo.add(regionInfos.get(i));
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            updateAreaOrLineView();
                        }
                    });
                    return 0;
                }
            });
        }
    }

    /**
     * Rebuilds the views from the info lists for the current orientation. It runs after loading
     * and after each configuration change, so it first recomputes the container size and then
     * places views from device coordinates.
     */
    private void updateAreaOrLineView() {
        if (mDetectType == 2) {
            TPViewUtils.setText(mDetectionTitleTv, getString(R.string.setting_regional_invasion_setting_region_title));
            TPViewUtils.setVisibility(View.GONE, mSwitchDirectionTv, mSwitchDirectionIv);
            TPViewUtils.setText(mDetectionDescriptionTv, getString(R.string.setting_detection_region_setting_fragment_hint_id));
            initAreaContainerLayoutParams();
            updateOperationLayoutTopMargin(2);
            TPViewUtils.setText(mClearTv, getString(R.string.setting_clear_area));
            TPViewUtils.setText(mAddTv, getString(R.string.setting_add_area));
            // One new view is made per info entry, so index i of mAreaViews matches index i of
            // mAreaInfo in the loop below.
            initAreaViews();
            removeAllAreaViews();
            //init areas and add to layout
            for (int i = 0; i <= mAreaViews.size() - 1; i++) {
                mAreaViews.get(i).setAreaViewListener(this);
                initAreaLayoutParams(mAreaViews.get(i), mAreaInfo.get(i));
                // Views are inserted at i + 1, above the container's first child and in list
                // order, so the last region draws on top.
                mViewHolder.addView(mAreaViews.get(i), i + 1);
                if (i == mAreaViews.size() - 1) {
                    // The last region gets focus. Once it is laid out, the posted runnable lets it
                    // refresh its position and size from the real measurements.
                    updateCurrentAreaView(mAreaViews.get(i));
                    mCurrentAreaView.post(new Runnable() {
                        @Override
                        public void run() {
                            mCurrentAreaView.updatePositionAndSize();
                            //update layout once again after getting the size
                            mCurrentAreaView.updateLayoutParams();
                        }
                    });
                }
            }
            updateClearAndAddBtnStatus();
        } else if (mDetectType == 4) {
            initLineContainerLayoutParams();
            // Line mode uses a larger top margin (18dp) for the operation row than region mode
            // (2dp).
            updateOperationLayoutTopMargin(18);
            TPViewUtils.setText(mDetectionTitleTv, getString(R.string.setting_line_crossing_line));
            TPViewUtils.setText(mDetectionDescriptionTv, getString(R.string.setting_line_crossing_setting_description));
            TPViewUtils.setText(mClearTv, getString(R.string.common_delete));
            TPViewUtils.setText(mSwitchDirectionTv, getString(R.string.setting_line_crossing_switch_direction));
            TPViewUtils.setText(mAddTv, getString(R.string.setting_line_crossing_add));
            // The switch-direction icon has separate normal and pressed images for each
            // orientation.
            if (isLandscape()) {
                mSwitchDirectionIv.setImageDrawable(com.jaltatia.foundation.TPUtils.getRectangularSelector(
                        getResources().getDrawable(R.drawable.line_crossing_switch_direction_landscape_nor),
                        getResources().getDrawable(R.drawable.line_crossing_switch_direction_landscape_prs),
                        null,
                        getResources().getDrawable(R.drawable.line_crossing_switch_direction_landscape_prs)
                ));
            } else {
                mSwitchDirectionIv.setImageDrawable(com.jaltatia.foundation.TPUtils.getRectangularSelector(
                        getResources().getDrawable(R.drawable.line_crossing_switch_direction_portrait_nor),
                        getResources().getDrawable(R.drawable.line_crossing_switch_direction_portrait_prs),
                        null,
                        getResources().getDrawable(R.drawable.line_crossing_switch_direction_portrait_prs)
                ));
            }
            TPViewUtils.setVisibility(View.VISIBLE, mDetectionDescriptionTv, mSwitchDirectionTv, mSwitchDirectionIv);
            updateLineCrossingOperationBtnEnable();
            initLineCrossingLines();
        }
        // Shows every view and sets each edit button's state from the list counts.
        updateAreaOrLineViewVisibility(true);
    }

    @Override
    protected void play() {
        // The live preview is started only once; mIsPlay stops a repeated call from starting it
        // again.
        super.play();
        if (!mIsPlay) {
            mIsPlay = true;
            mPlayer.startRealPlay(0);
        }
    }

    @Override
    public void onClick(View v) {
        // Portrait and landscape ids for the same action share a case, so each action behaves the
        // same in both layouts.
        switch (v.getId()) {
            case R.id.setting_landscape_layout:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.setting_right_control_bar_screen_change_iv:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.setting_right_control_bar_confirm_tv:
            case R.id.setting_area_title_finish_tv:
                if (mDetectType == 4) {
                    // The lines are copied into their infos first, because the info list holds
                    // only the positions from the last load, save or rotation.
                    saveAllLinesPosition();
                    setLineInfosToDevice(mLineInfoList);
                } else {
                    getAllAreaViewsPositionAndSizeInfo();
                }
                break;
            case R.id.setting_right_control_bar_cancel_tv:
            case R.id.setting_area_title_cancel_tv:
                finish();
                break;
            case R.id.setting_add_area_iv:
            case R.id.setting_add_area_tv:
            case R.id.setting_right_control_bar_add_iv:
                if (mDetectType == 4) {
                    addNewLine();
                } else {
                    addAreaView();
                }
                break;
            case R.id.setting_clear_area_iv:
            case R.id.setting_clear_area_tv:
            case R.id.setting_right_control_bar_clear_iv:
                if (mDetectType == 4) {
                    deleteCurrentLine();
                } else {
                    // In region mode, clear removes all regions, while in line mode it deletes
                    // only the current line.
                    showClearAllTipsDialog();
                }
                break;
            case R.id.setting_switch_direction_iv:
            case R.id.setting_switch_direction_tv:
            case R.id.setting_right_control_bar_switch_direction_iv:
                // Acts only on the current line. For type 2 the portrait switch controls are
                // hidden.
                switchCurrentLineDirection();
                break;
            default:
                break;
        }
    }

    /**
     * Called by an area view when it is touched. A view other than the current one is moved to the
     * end of both lists and to the top of the container before it gets focus.
     */
    @Override
    public void setFocusedView(ChangeableAreaView view) {
        //change the focused view to the top layer of the parent view
        if (mCurrentAreaView != view) {
            bringAreaViewToTopLayerInContainer(view);
        }
        updateCurrentAreaView(view);
    }

    @Override
    public void deleteView(ChangeableAreaView v) {
        // The info is removed by the view's index while the view is still in mAreaViews, because
        // that index is lost once the view is removed.
        mAreaInfo.remove(mAreaViews.indexOf(v));
        mViewHolder.removeView(v);
        mAreaViews.remove(v);
        if (mAreaViews != null && mAreaViews.size() > 0) {
            // Focus passes to the last remaining view, which is the top one.
            mCurrentAreaView = mAreaViews.get(mAreaViews.size() - 1);
            mCurrentAreaView.updateFocusableStatus(true);
        }
        updateClearAndAddBtnStatus();
    }

    /**
     * Moves the view and its info to the end of their lists together, keeping them aligned. The
     * view is re-added at index size, the topmost slot above the first child. Its layout params
     * are rebuilt from its current geometry, converted to device scale and back, so the re-added
     * view appears where it is now shown.
     */
    private void bringAreaViewToTopLayerInContainer(ChangeableAreaView view) {
        int index = mAreaViews.indexOf(view);
        VMSSDKSmartDetectRegionInfo info = mAreaInfo.get(index);
        VMSSDKSmartDetectRegionInfo detectRegionInfo = convertAreaViewPositionToRegionInfo(view);

        mAreaInfo.remove(index);
        mAreaInfo.add(info);
        mAreaViews.remove(view);
        mAreaViews.add(view);
        mViewHolder.removeView(view);
        initAreaLayoutParams(view, detectRegionInfo);
        mViewHolder.addView(view, mAreaViews.size());
    }

    /**
     * Maps a view's pixel box to device scale over the usable span (container minus
     * TOUCH_THRESHOLD). The view's extra TOUCH_THRESHOLD is taken off its size.
     */
    private VMSSDKSmartDetectRegionInfo convertAreaViewPositionToRegionInfo(ChangeableAreaView view) {
        //convert the current position of the view into a convenient format for the device
        int xCoor;
        int yCoor;
        int enabledWidth;
        int enabledHeight;
        //The width and height of the touch area are reduced, so the width and height that can be touched inside are as follows.
        double dx = DEV_MAX_POSITION * view.getLeft();
        // Example: with a container width of 1080 and a threshold of 96, the usable width is 984.
        // A left of 246 gives 10000*246/984 = 2500, and a view width of 588 gives
        // 10000*(588-96)/984 = 5000.
        xCoor = (int) (dx * 1.0 / (mContainerWidth - TOUCH_THRESHOLD));
        double dy = DEV_MAX_POSITION * view.getTop();
        yCoor = (int) (dy * 1.0 / (mContainerHeight - TOUCH_THRESHOLD));
        double dw = DEV_MAX_POSITION * (view.getWidth() - TOUCH_THRESHOLD);
        enabledWidth = (int) (dw * 1.0 / (mContainerWidth - TOUCH_THRESHOLD));
        double dh = DEV_MAX_POSITION * (view.getHeight() - TOUCH_THRESHOLD);
        enabledHeight = (int) (dh * 1.0 / (mContainerHeight - TOUCH_THRESHOLD));
        return new VMSSDKSmartDetectRegionInfo(xCoor, yCoor, enabledWidth, enabledHeight, false);
    }

    /**
     * Makes one fresh, unattached view per info entry; layout params are set later in
     * updateAreaOrLineView.
     */
    private void initAreaViews() {
        mAreaViews.clear();
        for (VMSSDKSmartDetectRegionInfo detectRegionInfo : mAreaInfo) {
            mAreaViews.add(new ChangeableAreaView(this));
        }
    }

    /**
     * Does the inverse of convertAreaViewPositionToRegionInfo. Example: with a usable width of
     * 984, x 2500 gives a left margin of 246, and width 5000 gives 492 + 96 = 588, which matches
     * the forward example.
     */
    private void initAreaLayoutParams(ChangeableAreaView view, VMSSDKSmartDetectRegionInfo info) {
        //init the view's layout params
        //Reduce the width and height of the touch area so that the border does not remain in the preview area
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        double xCoor = info.getXCoor();
        double usableWidth = mContainerWidth - TOUCH_THRESHOLD;
        double yCoor = info.getYCoor();
        double usableHeight = mContainerHeight - TOUCH_THRESHOLD;
        double regionWidth = info.getWidth();
        double regionHeight = info.getHeight();

        layoutParams.leftMargin = (int) (xCoor * 1.0 / DEV_MAX_POSITION * usableWidth);
        layoutParams.topMargin = (int) (yCoor * 1.0 / DEV_MAX_POSITION * usableHeight);
        layoutParams.width = (int) (regionWidth * 1.0 / DEV_MAX_POSITION * usableWidth + TOUCH_THRESHOLD);
        layoutParams.height = (int) (regionHeight * 1.0 / DEV_MAX_POSITION * usableHeight + TOUCH_THRESHOLD);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Exactly one area view is focused: the old one is cleared before the new one is set.
     */
    private void updateCurrentAreaView(ChangeableAreaView v) {
        if (mCurrentAreaView != null) {
            mCurrentAreaView.updateFocusableStatus(false);
        }
        mCurrentAreaView = v;
        mCurrentAreaView.updateFocusableStatus(true);
    }

    private void removeAllAreaViews() {
        for (ChangeableAreaView view : mAreaViews) {
            if (view != null) {
                mViewHolder.removeView(view);
            }
        }
    }

    /**
     * Returns at the cap. Otherwise it builds a view from a default region, appends the info and
     * the view together, adds the view last in the container so it draws on top, and focuses it.
     */
    private void addAreaView() {
        if (mAreaInfo.size() >= mMaxRegionNum) {
            return;
        }
        ChangeableAreaView view = new ChangeableAreaView(this);
        view.setAreaViewListener(this);

        int defaultWidth = (int) (mContainerWidth * 2500 * 1.0 / mContainerHeight);
        int defaultX = (DEV_MAX_POSITION - defaultWidth) / 2;
        int defaultY = (int) (mContainerWidth * 2500 * 1.0 / mContainerHeight);
        VMSSDKSmartDetectRegionInfo detectRegionInfo = new VMSSDKSmartDetectRegionInfo(3750, defaultX, 2500, defaultY, false);

        initAreaLayoutParams(view, detectRegionInfo);

        mAreaInfo.add(detectRegionInfo);
        mAreaViews.add(view);
        mViewHolder.addView(view);
        updateCurrentAreaView(view);
        updateClearAndAddBtnStatus();
    }

    /**
     * In portrait the label is enabled as well and greyed when disabled, since text color alone
     * shows the state.
     */
    private void enableAddBtn(boolean enable) {
        mAddIv.setEnabled(enable);
        if (!isLandscape()) {
            mAddTv.setEnabled(enable);
            mAddTv.setTextColor(enable ? getResources().getColor(R.color.black_80) : getResources().getColor(R.color.black_40));
        }
    }

    private void enableClearBtn(boolean enable) {
        mClearIv.setEnabled(enable);
        if (!isLandscape()) {
            mClearTv.setEnabled(enable);
            mClearTv.setTextColor(enable ? getResources().getColor(R.color.black_80) : getResources().getColor(R.color.black_40));
        }
    }

    /**
     * Clear is enabled while any region exists, and add while the count is below the cap.
     */
    private void updateClearAndAddBtnStatus() {
        enableClearBtn(mAreaInfo.size() > 0);
        enableAddBtn(mAreaInfo.size() < mMaxRegionNum);
    }

    private void showClearAllTipsDialog() {
        //Clears all areas directly without a confirmation dialog
        clearAreaView();
    }

    /**
     * The views are removed from the container before the lists are cleared, since the list is
     * needed to find them.
     */
    private void clearAreaView() {
        removeAllAreaViews();
        mAreaInfo.clear();
        mAreaViews.clear();
        mCurrentAreaView = null;
        updateClearAndAddBtnStatus();
    }

    /**
     * Adjusts the operation row only in portrait.
     */
    private void updateOperationLayoutTopMargin(int dp) {
        if (isLandscape()) {
            return;
        }
        RelativeLayout operationLayout = findViewById(R.id.setting_region_operation_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) operationLayout.getLayoutParams();
        layoutParams.topMargin = TPUtils.dp2px(dp, this);
        operationLayout.setLayoutParams(layoutParams);
    }

    /**
     * Sizes the region container so that its usable span (size minus TOUCH_THRESHOLD) has the 9:16
     * preview ratio. Portrait example with width 1080 and threshold 96: height = (1080-96)*9/16 +
     * 96 = 649.
     */
    private void initAreaContainerLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewHolder.getLayoutParams();
        int screenWidth = com.jaltatia.foundation.TPUtils.getRealScreenSize(this)[0];
        int screenHeight = com.jaltatia.foundation.TPUtils.getRealScreenSize(this)[1];
        // Landscape example: screen 2340x1080, bar 192. The width is (1080-96)*16/9 + 96 = 1845,
        // which fits in 2148, so the right margin is (2148-1845)/2 = 151. If the width did not
        // fit, it would be clamped, the height recomputed and the container centred vertically.
        if (isLandscape()) {
            mContainerHeight = screenHeight;
            //Ensure that the width and height are suitable for proportion, but should not exceed the screen width
            mContainerWidth = (int) ((mContainerHeight - TOUCH_THRESHOLD) * 1.0 / IPC_DEV_HEIGHT_WIDTH_RATIO_NORMAL + TOUCH_THRESHOLD);
            layoutParams.rightMargin = (screenWidth - LANDSCAPE_RIGHT_CONTROL_BAR_WIDTH - mContainerWidth) / 2;
            layoutParams.topMargin = 0;
            if (mContainerWidth > screenWidth - LANDSCAPE_RIGHT_CONTROL_BAR_WIDTH) {
                mContainerWidth = screenWidth - LANDSCAPE_RIGHT_CONTROL_BAR_WIDTH;
                mContainerHeight = (int)((mContainerWidth - TOUCH_THRESHOLD) * 1.0 * IPC_DEV_HEIGHT_WIDTH_RATIO_NORMAL + TOUCH_THRESHOLD);
                layoutParams.rightMargin = 0;
                layoutParams.topMargin = (screenHeight - mContainerHeight) / 2;
            }
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            mContainerWidth = TPUtils.getScreenSize()[0];
            mContainerHeight = (int) ((mContainerWidth - TOUCH_THRESHOLD) * 1.0
                    * IPC_DEV_HEIGHT_WIDTH_RATIO_NORMAL + TOUCH_THRESHOLD);
        }
        layoutParams.width = mContainerWidth;
        layoutParams.height = mContainerHeight;
        mViewHolder.setLayoutParams(layoutParams);
    }

    /**
     * Line selection moves the single active mark to the chosen line.
     */
    @Override
    public void onSelected(FlexibleLine line) {
        updateCurrentLine(line);
    }

    /**
     * The too-short hint exists only in the portrait layout.
     */
    @Override
    public void isLineShortest(boolean isShortest) {
        if (!isLandscape()) {
            TPViewUtils.setVisibility(isShortest ? View.VISIBLE : View.GONE, findViewById(R.id.setting_line_shortest_hint_tv));
        }
    }

    /**
     * Builds one line per info entry; when none were loaded, it adds a default line so there is
     * one to edit. Each line takes its direction and device-scale points, is added at i + 1, and
     * is left inactive except the last, which becomes current.
     */
    private void initLineCrossingLines() {
        mLines.clear();
        for (VMSSDKLineCrossingRegionInfo lineCrossingRegionInfo : mLineInfoList) {
            mLines.add(new FlexibleLine(this));
        }

        removeAllLines();
        if (mLines.size() == 0) {
            addNewLine();
        } else {
            for (int i = 0; i <= mLines.size() - 1; i++) {
                mLines.get(i).setOnLineSelectListener(this);
                mLines.get(i).setEditable(true);
                mLines.get(i).setArrowDirection(mLineInfoList.get(i).getmDirection());
                mLines.get(i).setPositionFromDevice(mLineInfoList.get(i).getmPt1_x(),
                        mLineInfoList.get(i).getmPt1_y(),
                        mLineInfoList.get(i).getmPt2_x(),
                        mLineInfoList.get(i).getmPt2_y(),
                        mContainerWidth,
                        mContainerHeight);
                mViewHolder.addView(mLines.get(i), i + 1);

                if (i == mLines.size() - 1) {
                    updateCurrentLine(mLines.get(i));
                } else {
                    mLines.get(i).setActive(false);
                }
            }
        }
    }

    /**
     * Keeps one active line: the old one is deactivated before the new one is marked.
     */
    private void updateCurrentLine(FlexibleLine line) {
        if (mCurrentLine != null) {
            mCurrentLine.setActive(false);
        }
        mCurrentLine = line;
        line.setActive(true);
    }

    private void removeAllLines() {
        for (FlexibleLine line : mLines) {
            if (line != null) {
                mViewHolder.removeView(line);
            }
        }
    }

    /**
     * Spaces new lines by how many exist: 5000 for the first, 6666 for the second, 3333 for the
     * third and 8333 for any later one.
     */
    private int getDefaultYOfLine() {
        int defaultY;
        if (mLines.size() == 0) {//the first line position
            defaultY = (int) (DEV_MAX_POSITION * 0.5);
        } else if (mLines.size() == 1) {//the second line position
            defaultY = (int) (DEV_MAX_POSITION * 2.0 / 3.0);
        } else if (mLines.size() == 2) {//the third line position
            defaultY = (int) (DEV_MAX_POSITION * 1.0 / 3.0);
        } else {//the fourth line position
            defaultY = (int) (DEV_MAX_POSITION * 5.0 / 6.0);
        }
        return defaultY;
    }

    /**
     * Returns at the cap. A new line is horizontal from x 1666 to 8333 at the spaced y, with both
     * directions and default sensitivity. Its info is appended together with the line so the
     * indexes stay aligned.
     */
    private void addNewLine() {
        if (mLines.size() >= LCD_MAX_LINE_NUM) {
            return;
        }
        FlexibleLine line = new FlexibleLine(this);
        line.setOnLineSelectListener(this);
        line.setEditable(true);

        double dX1 = DEV_MAX_POSITION * DEFAULT_RELATIVE_X1;
        double dY1 = getDefaultYOfLine();
        double dX2 = DEV_MAX_POSITION * DEFAULT_RELATIVE_X2;
        double dY2 = getDefaultYOfLine();
        VMSSDKLineCrossingRegionInfo info =
                new VMSSDKLineCrossingRegionInfo(0, (int) dX1, (int) dY1, (int) dX2, (int) dY2, DEFAULT_LCD_SENSITIVITY,
                        TPW_IPC_LCD_DIRECTION_BOTH, "", "", "", false, false);
        line.setPositionFromDevice(info.getmPt1_x(),
                info.getmPt1_y(),
                info.getmPt2_x(),
                info.getmPt2_y(),
                mContainerWidth,
                mContainerHeight);
        line.setArrowDirection(info.getmDirection());
        mLineInfoList.add(info);
        mLines.add(line);
        mViewHolder.addView(line);
        updateCurrentLine(line);
        updateLineCrossingOperationBtnEnable();
    }

    /**
     * Finds the index before removal. If the current line is not in the list (index -1), the last
     * info is removed instead, so both lists keep equal sizes.
     */
    private void deleteCurrentLine() {
        if (mLines.isEmpty()) {
            return;
        }
        int index = mLines.indexOf(mCurrentLine);
        mViewHolder.removeView(mCurrentLine);
        mLines.remove(mCurrentLine);
        // keep the info list aligned with the lines
        mLineInfoList.remove(index >= 0 ? index : mLineInfoList.size() - 1);
        if (mLines.isEmpty()) {
            mCurrentLine = null;
        } else {
            updateCurrentLine(mLines.get(mLines.size() - 1));
        }
        updateLineCrossingOperationBtnEnable();
    }

    private void switchCurrentLineDirection() {
        // A direction outside 0 to 2 matches no case and is left unchanged.
        if (mCurrentLine != null) {
            // cycles the direction 0 -> 1 -> 2 -> 0
            switch (mCurrentLine.getArrowDirection()) {
                case 0:
                    mCurrentLine.setArrowDirection(1);
                    break;
                case 1:
                    mCurrentLine.setArrowDirection(2);
                    break;
                case 2:
                    mCurrentLine.setArrowDirection(0);
                    break;
            }
        }
    }

    /**
     * Sends every line in the list along with the module spec and type 4. The result code is shown
     * as a toast on the UI thread whether the request succeeded or failed.
     */
    private void setLineInfosToDevice(ArrayList<VMSSDKLineCrossingRegionInfo> list) {
        showLoading("正在保存越界侦测的设置");
        mSDKContext.reqSetLineCrossingDetectionRegionInfos(false, mDeviceModuleSpec,  0, 0, 4,
                list, mDevice.getID(), mDevice.getParentID(), new VMSReqListener<Void>() {
            @Override
            public int callBack(final VMSSDKResponse<Void> vmssdkResponse) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        showToast(vmssdkResponse.getErrCode());
                    }
                });
                return 0;
            }
        });
    }

    /**
     * Needs mLines and mLineInfoList to have equal length. It copies each line's device-scale
     * points and direction into the info at the same index.
     */
    private void saveAllLinesPosition() {
        for (int i = 0; i < mLines.size(); i++) {
            convertLinePositionToLineInfo(mLines.get(i), mLineInfoList.get(i));
        }
    }

    private void convertLinePositionToLineInfo(FlexibleLine line, VMSSDKLineCrossingRegionInfo positionInfo) {
        positionInfo.setmPt1_x(line.getX1ForDevice());
        positionInfo.setmPt1_y(line.getY1ForDevice());
        positionInfo.setmPt2_x(line.getX2ForDevice());
        positionInfo.setmPt2_y(line.getY2ForDevice());
        positionInfo.setmDirection(line.getArrowDirection());
        // The people flag is reset to false on every copy.
        positionInfo.setmPeopleEnabled(false);
    }

    /**
     * Switch and clear need at least one line, and add needs fewer than LCD_MAX_LINE_NUM.
     */
    private void updateLineCrossingOperationBtnEnable() {
        mSwitchDirectionIv.setEnabled(!mLineInfoList.isEmpty());
        if (!isLandscape()) {
            mSwitchDirectionTv.setEnabled(!mLineInfoList.isEmpty());
            mSwitchDirectionTv.setTextColor(mLineInfoList.isEmpty() ? getResources().getColor(R.color.black_40) : getResources().getColor(R.color.black_80));
        }
        enableAddBtn(mLineInfoList.size() < LCD_MAX_LINE_NUM);
        enableClearBtn(mLineInfoList.size() > 0);
    }

    /**
     * Unlike the region container, lines use the full container as their device span, so the 9:16
     * ratio applies to the whole size. In portrait the width is the screen minus TOUCH_THRESHOLD:
     * for 1080 and 96 that is 984 wide and 553 high.
     */
    private void initLineContainerLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewHolder.getLayoutParams();
        int screenWidth = com.jaltatia.foundation.TPUtils.getRealScreenSize(this)[0];
        int screenHeight = com.jaltatia.foundation.TPUtils.getRealScreenSize(this)[1];
        if (isLandscape()) {
            mContainerHeight = screenHeight;
            //Ensure that the width and height are suitable for proportion, but should not exceed the screen width
            mContainerWidth = (int) (mContainerHeight * 1.0 / IPC_DEV_HEIGHT_WIDTH_RATIO_NORMAL);
            layoutParams.rightMargin = (screenWidth - LANDSCAPE_RIGHT_CONTROL_BAR_WIDTH - mContainerWidth) / 2;
            layoutParams.topMargin = 0;
            if (mContainerWidth > screenWidth - LANDSCAPE_RIGHT_CONTROL_BAR_WIDTH) {
                mContainerWidth = screenWidth - LANDSCAPE_RIGHT_CONTROL_BAR_WIDTH;
                mContainerHeight = (int) (mContainerWidth * 1.0 * IPC_DEV_HEIGHT_WIDTH_RATIO_NORMAL);
                layoutParams.rightMargin = 0;
                layoutParams.topMargin = (screenHeight - mContainerHeight) / 2;
            }
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            mContainerWidth = com.jaltatia.foundation.TPUtils.getScreenSize(this)[0] - TOUCH_THRESHOLD;
            mContainerHeight = (int) (mContainerWidth * 1.0 * IPC_DEV_HEIGHT_WIDTH_RATIO_NORMAL);
        }

        layoutParams.width = mContainerWidth;
        layoutParams.height = mContainerHeight;
        mViewHolder.setLayoutParams(layoutParams);
    }

    /**
     * Sends every rectangle in the list with the module spec and type 2, and toasts the result
     * code on the UI thread.
     */
    private void setRegionInfosToDevice(ArrayList<VMSSDKSmartDetectRegionInfo> list) {
        showLoading("正在保持区域入侵的设置");
        mSDKContext.reqSetInstrusionDetectionRegionInfos(mDevice.getID(),
                mDevice.getParentID(), false, mDeviceModuleSpec,
                0, 0, 2, list, new VMSReqListener<Void>() {

                    @Override
                    public int callBack(final VMSSDKResponse<Void> vmssdkResponse) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                showToast(vmssdkResponse.getErrCode());
                            }
                        });
                        return 0;
                    }
                });
    }

    private void getAllAreaViewsPositionAndSizeInfo() {
        //without any area, the whole picture is set as the region
        if (mAreaViews == null || mAreaViews.isEmpty()) {
            showEmptyAreaTipsDialog();
        } else {
            convertAllAreaViewPositionToRegionInfoList(mAreaInfo);
            setRegionInfosToDevice(mAreaInfo);
        }
    }

    /**
     * Rebuilds the list from the views in order. Clearing it first makes its length equal the view
     * count, and the entries become new objects.
     */
    private void convertAllAreaViewPositionToRegionInfoList(ArrayList<VMSSDKSmartDetectRegionInfo> infoList) {
        infoList.clear();
        for (ChangeableAreaView view : mAreaViews) {
            infoList.add(convertAreaViewPositionToRegionInfo(view));
        }
    }

    /**
     * Replaces an empty selection with one region covering 0,0 to 10000,10000.
     */
    private void showEmptyAreaTipsDialog() {
        //Sets the whole picture as the detection region
        ArrayList<VMSSDKSmartDetectRegionInfo> list = new ArrayList<>();
        list.add(new VMSSDKSmartDetectRegionInfo(0, 0, DEV_MAX_POSITION, DEV_MAX_POSITION, false));
        setRegionInfosToDevice(list);
    }

    /**
     * Hiding makes the views INVISIBLE, so they keep their layout, and disables every edit button.
     * Showing restores the button states from the list counts.
     */
    private void updateAreaOrLineViewVisibility(boolean visible) {
        if (mDetectType == 4) {
            for (FlexibleLine flexibleLine : mLines) {
                TPViewUtils.setVisibility(visible ? View.VISIBLE : View.INVISIBLE, flexibleLine);
            }
            if (visible) {
                updateLineCrossingOperationBtnEnable();
            } else {
                mSwitchDirectionIv.setEnabled(false);
                if (!isLandscape()) {
                    mSwitchDirectionTv.setEnabled(false);
                    mSwitchDirectionTv.setTextColor(getResources().getColor(R.color.black_40));
                }
                enableAddBtn(false);
                enableClearBtn(false);
            }
        } else {
            for (ChangeableAreaView areaView : mAreaViews) {
                TPViewUtils.setVisibility(visible ? View.VISIBLE : View.INVISIBLE, areaView);
            }
            if (visible) {
                updateClearAndAddBtnStatus();
            } else {
                enableClearBtn(false);
                enableAddBtn(false);
            }
        }
    }

    @Override
    protected boolean isFitSystemWindows() {
        return true;
    }
}
