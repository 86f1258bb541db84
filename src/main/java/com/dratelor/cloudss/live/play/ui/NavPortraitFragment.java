/*
 * Drives the portrait control panel for one live video pane, chosen by a glass number: audio,
 * stream and fullscreen buttons, a talk panel, a pan-tilt panel and a grid of function items.
 * Clicks are passed to the host activity's onClick, sometimes after the clicked view's id is
 * rewritten. State changes come back as JSON MsgEvents on the main thread and update icons and
 * item flags. updateAfterSpan looks up the glass, channel and device again and reapplies the edit
 * state; it touches views, so onCreateView must run first. Pan-tilt moves go through the host's
 * ptzMoveStart and ptzMoveStop, using the speed from the seek bar.
 */
package com.dratelor.cloudss.live.play.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dratelor.cloudss.R;
import com.dratelor.cloudss.bean.Channel;
import com.dratelor.cloudss.bean.Device;
import com.dratelor.cloudss.consts.JVOctConst;
import com.dratelor.cloudss.live.play.bean.Glass;
import com.dratelor.cloudss.live.play.bean.PlayFunctionItem;
import com.dratelor.cloudss.live.play.event.MsgEvent;
import com.dratelor.cloudss.live.play.player.BasePlayHelper;
import com.dratelor.cloudss.utils.ToastUtils;
import com.dratelor.cloudss.view.VerticalSeekBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class NavPortraitFragment extends SimpleFragment implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG               = "NavPortraitFragment";
    /**
     * Argument keys read by newInstance, onCreate and updateAfterSpan and written by setEdit; the
     * "showSpanCount" key is written as a literal at each use.
     */
    private static final String SPAN_COUNT        = "spanCount";
    private static final String GLASS_NO          = "selectedGlassNo";
    private LinearLayout        llVideoControl;
    private View                mRootView;
    private VerticalSeekBar     mPtzSeekBar;
    private ImageButton         mAudioBtn;
    private ImageButton         mFullScreen;
    private ImageButton         mStreamTxt;
    /**
     * Stream names from R.array.array_stream; entry 1 is compared with the reported current stream
     * to decide between the HD and SD icons.
     */
    private String[]            mStreamTypeResArrayVer2;

    private ImageView                        mPtzCenterImg;
    private ImageView                        mPtzImg;
    private ImageView                        mBtnCall;
    private BaseQuickAdapter<PlayFunctionItem, BaseViewHolder> mAdapter;
    private View                             mCallLayout;
    private View                             mPtzLayout;
    private RecyclerView                     mRecyclerView;
    /**
     * Backing list of the function grid, built once in onCreateView with one item per drawable.
     * The click handler, event handler and updateAfterSpan reach items by fixed position in this
     * list.
     */
    private ArrayList<PlayFunctionItem>      mItems       = new ArrayList<>();
    /**
     * Edit mode flag; while true, the top buttons and grid items are disabled and the greyed icon
     * variants are shown.
     */
    private boolean                          mIsEdit      = false;
    private int                              mSpanCount   = 1;
    private int                              mShowSpanCount   = 1;
    private int                              mGlassNo;
    private Device                           mDevice;
    private Channel                          mChannel;
    private Glass                            mGlass;
    /**
     * Filled only by isIFrameOk from the current glass.
     */
    private BasePlayHelper                   mPlayHelper;
    /**
     * Copies only the three int values; a key missing from the given bundle is stored as 0,
     * because Bundle.getInt returns 0 by default.
     */
    public static NavPortraitFragment newInstance(Bundle bundle) {

        NavPortraitFragment fragment = new NavPortraitFragment();
        Bundle              args     = new Bundle();
        args.putInt(SPAN_COUNT, bundle.getInt(SPAN_COUNT));
        args.putInt(GLASS_NO, bundle.getInt(GLASS_NO));
        args.putInt("showSpanCount", bundle.getInt("showSpanCount"));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events reach the fragment for its
        // whole lifetime, including while its view is gone.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            mSpanCount = getArguments().getInt(SPAN_COUNT);
            mShowSpanCount = getArguments().getInt("showSpanCount");
            mGlassNo = getArguments().getInt(GLASS_NO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated root is kept in mRootView and returned again on later calls, so listeners,
        // grid items and the adapter are set up only once per fragment instance.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_play_nav_portrait, container, false);

            mAudioBtn = mRootView.findViewById(R.id.btn_portrait_audio);
            mStreamTxt = mRootView.findViewById(R.id.btn_portrait_stream);
            mFullScreen = mRootView.findViewById(R.id.btn_fullscreen);
            llVideoControl = mRootView.findViewById(R.id.ll_video_control);

            // These buttons report to the host activity, which tells them apart by view id.
            mAudioBtn.setOnClickListener(mActivity);
            mStreamTxt.setOnClickListener(mActivity);
            mFullScreen.setOnClickListener(mActivity);

            mStreamTypeResArrayVer2 = getResources().getStringArray(R.array.array_stream);
            mRecyclerView = mRootView.findViewById(R.id.rv_function);

            // 对讲布局
            mCallLayout = mRootView.findViewById(R.id.layout_portrait_call);
            mIvCalling = mRootView.findViewById(R.id.iv_calling);
            // The talking indicator's background is cast to AnimationDrawable; a background of
            // another type makes the cast throw, and a null background skips the start.
            AnimationDrawable animationDrawable = (AnimationDrawable) mIvCalling.getBackground();
            if (animationDrawable != null) {
                animationDrawable.start();
            }
            mBtnCall = mRootView.findViewById(R.id.btn_portrait_call);
            mPtzCenterImg = mRootView.findViewById(R.id.ptz_center_img);
            mPtzImg = mRootView.findViewById(R.id.ptz_img);
            mPtzSeekBar = mRootView.findViewById(R.id.ptz_seekBar);
            mBtnCall.setOnClickListener(mActivity);
            // 云台
            mPtzLayout = mRootView.findViewById(R.id.layout_portrait_ptz);
            View ptzCloseBtn = mRootView.findViewById(R.id.btn_close_ptz);
            ptzCloseBtn.setOnClickListener(mActivity);
            // The centre knob is dragged as a joystick through this fragment's onTouch. The ten
            // ids below share one PTZLongClickListener, which only moves for the four direction
            // ids and consumes touches on the other six.
            mPtzCenterImg.setOnTouchListener(this);
            PTZLongClickListener longClickListener = new PTZLongClickListener();
            mRootView.findViewById(R.id.bbd_img).setOnTouchListener(longClickListener);
            mRootView.findViewById(R.id.bbx_img).setOnTouchListener(longClickListener);
            mRootView.findViewById(R.id.bjd_img).setOnTouchListener(longClickListener);
            mRootView.findViewById(R.id.bjx_img).setOnTouchListener(longClickListener);
            mRootView.findViewById(R.id.gqd_img).setOnTouchListener(longClickListener);
            mRootView.findViewById(R.id.gqx_img).setOnTouchListener(longClickListener);
            mRootView.findViewById(R.id.ptz_left).setOnTouchListener(longClickListener);
            mRootView.findViewById(R.id.ptz_right).setOnTouchListener(longClickListener);
            mRootView.findViewById(R.id.ptz_up).setOnTouchListener(longClickListener);
            mRootView.findViewById(R.id.ptz_down).setOnTouchListener(longClickListener);
            // 底部功能
            mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            // The order of this array fixes the item positions used elsewhere: 0 is talk, 1 is
            // local playback.
            Integer[] resIdList = {R.drawable.selector_play_portrait_call,
                    R.drawable.selector_play_portrait_playback_local};
            for (int i = 0; i < resIdList.length; i++) {
                PlayFunctionItem item = new PlayFunctionItem();
                item.setResId(resIdList[i]);
                mItems.add(item);
            }
            // Binds each item's drawable, selected state and enabled state (the inverse of
            // disabled) onto the same image view.
            mAdapter = new BaseQuickAdapter<PlayFunctionItem, BaseViewHolder>(R.layout.item_play_function, mItems) {
                @Override
                protected void convert(BaseViewHolder helper, PlayFunctionItem item) {
                    helper.setImageResource(R.id.iv_image, item.getResId());
                    helper.getView(R.id.iv_image)
                          .setSelected(item.isSelected());
                    helper.getView(R.id.iv_image).setEnabled(!item.isDisabled());
                    // The status label appears only at layout position 5, and only when the host
                    // reports a cloud list; isCloudUseing picks which of the two texts is shown.
                    // Every other row hides the label, so a recycled view never keeps a stale one.
                    if (helper.getLayoutPosition() == 5 && mActivity.isHasCloudlist) {
                        helper.getView(R.id.tv_status).setVisibility(View.VISIBLE);
                        ((TextView) helper.getView(R.id.tv_status)).setText((mActivity.isCloudUseing) ? "使用中" : "过期");
                    } else {
                        helper.getView(R.id.tv_status).setVisibility(View.GONE);
                    }
                }
            };
            mRecyclerView.setAdapter(mAdapter);

            mAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                    // Disabled items swallow clicks, matching the greyed image that convert shows.
                    if (mItems.get(position)
                              .isDisabled()) {
                        return;
                    }
                    switch (position) {
                        case 0:// 对讲
                            // The item view takes the id of the matching button, so the host's
                            // id-based onClick treats it as that button. The view keeps the new id
                            // afterwards.
                            view.setId(R.id.btn_portrait_call);
                            mActivity.onClick(view);
                            break;
                        case 1:// 本地回放
                            view.setId(R.id.btn_land_playback);
                            mActivity.onClick(view);
                            break;
                    }
                }
            });
            mPtzSeekBar.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                            // Stored speed is used as the magnitude of every later pan or tilt
                            // command, from both the joystick and the direction buttons.
                            mCurrentPTZSpeed = progress;
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Runs once the host activity exists, because updateAfterSpan needs it to find the glass;
        // it reuses the same arguments that onCreate read.
        updateAfterSpan(getArguments());
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEventBus(MsgEvent msgEvent) {

        System.out.println("mIsEdit:" + mIsEdit);
        // Only play-tagged events are handled. Their attachment is a JSON object whose "type"
        // field picks the update.
        if (msgEvent.getMsgTag() == JVMultiPlayActivity.MSG_TAG_PLAY) {
            String str;
            try {
                JSONObject data = new JSONObject(msgEvent.getAttachment());
                String     type = data.optString("type");
                System.out.println("port type:" + type);
                switch (type) {
                    case "switchCall":
                        // getBoolean throws when "startCall" is missing or not a boolean; the
                        // catch below then leaves the talk panel unchanged.
                        boolean startCall = data.getBoolean("startCall");
                        displayCallLayout(startCall);
                        break;
                    case "switchPtz":
                        // Toggles the pan-tilt panel, then hides the video control row while the
                        // panel is showing and restores the row when it closes.
                        displayPtzLayout(mPtzLayout.getVisibility() != View.VISIBLE);
                        llVideoControl.setVisibility(mPtzLayout.getVisibility() == View.VISIBLE ? View.GONE :
                                View.VISIBLE);
                        break;
                    case "switchStream":
                        System.out.println("JVOctConst.times :" + JVOctConst.times);
                        // Parity of the shared counter picks the icon: for example, times 2 gives
                        // the HD icon and times 3 the SD icon.
                        if (JVOctConst.times % 2 == 0) {
                            mStreamTxt.setImageResource(R.mipmap.ic_stream_land_hd);
                        } else {
                            mStreamTxt.setImageResource(R.mipmap.ic_stream_land_sd);
                        }
                        break;
                    case "switchRecord":
                        boolean isRecording = data.getBoolean("startRecord");
                        // Recording state is shown as the selected state of grid item 1, and only
                        // that row is rebound.
                        mItems.get(1)
                              .setSelected(isRecording);
                        mAdapter.notifyItemChanged(1);
                        break;
                    case "switchAudio":
                        // optBoolean returns false when the key is missing, which shows the audio
                        // button as off.
                        boolean isAudioOpen = data.optBoolean("audioOpen");
                        mAudioBtn.setSelected(isAudioOpen);
                        break;
                    case "refreshStream":
                        str = data.optString("currentStream");
                        // HD icons are used only when the reported stream equals entry 1 of the
                        // stream names. An empty or different value, or no value, falls through to
                        // SD, and each choice has a greyed variant for edit mode.
                        if (!TextUtils.isEmpty(str) && TextUtils.equals(str, mStreamTypeResArrayVer2[1])) {
                            if (mIsEdit) {
                                mStreamTxt.setImageResource(R.mipmap.ic_stream_hd_disable);
                            } else {
                                mStreamTxt.setImageResource(R.mipmap.ic_stream_hd);
                            }
                        } else if (mIsEdit) {
                            mStreamTxt.setImageResource(R.mipmap.ic_stream_sd_disable);
                        } else {
                            mStreamTxt.setImageResource(R.mipmap.ic_stream_sd);
                        }
                        break;
                    case "favor":
                        // Favourite state is written to the grid item at index 4 and that row is
                        // rebound.
                        boolean isFavo = data.optBoolean("favor");
                        // 4是收藏
                        mItems.get(4)
                              .setSelected(isFavo);
                        mAdapter.notifyItemChanged(4);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reapplies the current span and glass values through updateAfterSpan, so the new flag reaches
     * the buttons and grid right away. The view must already exist.
     */
    public void setEdit(boolean bEdit) {

        mIsEdit = bEdit;

        Bundle bundle = new Bundle();
        bundle.putInt(SPAN_COUNT, mSpanCount);
        bundle.putInt("showSpanCount", mShowSpanCount);
        bundle.putInt(GLASS_NO, mGlassNo);
        updateAfterSpan(bundle);
    }

    public boolean isEdit() {

        return mIsEdit;
    }

    // 切屏后调用
    public void updateAfterSpan(Bundle bundle) {

        mSpanCount = bundle.getInt(SPAN_COUNT);
        mShowSpanCount = bundle.getInt("showSpanCount");
        mGlassNo = bundle.getInt(GLASS_NO);
        mGlass = mActivity.getGlassByNo(mGlassNo);
        if (mGlass != null) {
            mChannel = mGlass.getChannel();
        } else {
            mChannel = null;
        }
        if (mChannel != null) {
            // The channel's stream tag is reset to SD on every call, matching the SD icon set
            // below.
            mChannel.setStreamTag(JVOctConst.STREAM_SD);
            mDevice = mChannel.getParent();
        } else {
            mDevice = null;
        }
        // Audio, stream and fullscreen buttons are enabled only outside edit mode, and their icons
        // switch to the greyed variants in edit mode.
        mAudioBtn.setEnabled(!mIsEdit);
        mStreamTxt.setEnabled(!mIsEdit);
        if (mIsEdit) {
            mStreamTxt.setImageResource(R.mipmap.ic_stream_sd_disable);
        } else {
            mStreamTxt.setImageResource(R.mipmap.ic_stream_sd);
        }
        mFullScreen.setEnabled(!mIsEdit);
        if (mIsEdit) {
            mFullScreen.setImageResource(R.mipmap.ic_play_fullscreen_disable);
        } else {
            mFullScreen.setImageResource(R.mipmap.ic_play_fullscreen);
        }
        // Position 0 (call) is disabled when editing or when the channel supports neither call nor
        // NVR call. Position 3 is disabled when editing or without PTZ support. With no channel,
        // only the edit flag decides. Every other position also loses its selected state.
        for (int i = 0; i < mItems.size(); i++) {
            if (i == 0) {
                if (mChannel != null) {
                    if (mIsEdit || (!mChannel.isSupportCall() && !mChannel.isSupportNvrCall())) {
                        mItems.get(i)
                              .setDisabled(true);
                    } else {
                        mItems.get(i)
                              .setDisabled(false);
                    }
                } else {
                    mItems.get(i)
                          .setDisabled(mIsEdit);
                }
            } else if (i == 3) {
                if (mChannel != null) {
                    if (mIsEdit || !mChannel.isSupportPtz()) {
                        mItems.get(i)
                              .setDisabled(true);
                    } else {
                        mItems.get(i)
                              .setDisabled(false);
                    }
                } else {
                    mItems.get(i)
                          .setDisabled(mIsEdit);
                }
            } else {
                mItems.get(i)
                      .setSelected(false);
                mItems.get(i)
                      .setDisabled(mIsEdit);
            }
        }
        // Rebinds every row, because any item's flags may have changed in the loop.
        mAdapter.notifyDataSetChanged();

        // Closing talk first and then pan-tilt brings the grid back. displayCallLayout shows the
        // grid only when pan-tilt is hidden, and displayPtzLayout shows it once talk is gone.
        if (mCallLayout.getVisibility() == View.VISIBLE) {
            displayCallLayout(false);
        }
        if (mPtzLayout.getVisibility() == View.VISIBLE) {
            displayPtzLayout(false);
        }
    }

    /**
     * Returns false when there is no glass or no play helper, without a message. A toast appears
     * only when the helper exists but reports that its I-frame is not ready. The helper found is
     * cached in mPlayHelper.
     */
    private boolean isIFrameOk() {

        if (mGlass == null) {
            return false;
        }
        mPlayHelper = mGlass.getPlayHelper();
        if (mPlayHelper == null) {
            return false;
        }
        if (!mPlayHelper.isIFrameOk()) {
            ToastUtils.show(mActivity, R.string.wait_connect);
            return false;
        }
        return true;
    }

    /**
     * Click debounce state: the id and time of the last click that was let through.
     */
    private long lastClickTime;
    private int lastClickId;
    private long CLICK_INTERVAL = 300L;

    @Override
    public void onClick(View view) {
        // A repeat click on the same id within CLICK_INTERVAL ms is dropped without updating the
        // time. For example, taps at 1000, 1200 and 1350 ms: the 1200 tap is dropped (200 < 300)
        // and the 1350 tap passes (350 ≥ 300). A different id always passes.
        if (view.getId() == lastClickId) {
            if (System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL) {
                return;
            }
        }
        lastClickId = view.getId();
        lastClickTime = System.currentTimeMillis();
        switch (view.getId()) {
            case R.id.bbd_img:
            case R.id.bbx_img:
            case R.id.bjd_img:
            case R.id.bjx_img:
        }

    }

    /**
     * Offset between the finger's raw position and the knob's margins at ACTION_DOWN, so later
     * margins follow the drag relative to where it started.
     */
    private int xDelta, yDelta;
    /**
     * The knob's margins are clamped to ±maxLen pixels in each axis.
     */
    private int maxLen = 85;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw screen coordinates keep the drag maths unaffected by the knob's own movement inside
        // its parent.
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        Log.d(TAG, "onTouch: xsss= " + X + "y=" + Y);
        switch (view.getId()) {
            case R.id.ptz_center_img:
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        FrameLayout.LayoutParams lParams =
                                (FrameLayout.LayoutParams) view.getLayoutParams();
                        xDelta = X - lParams.leftMargin;
                        yDelta = Y - lParams.topMargin;
                        break;
                    case MotionEvent.ACTION_UP:
                        FrameLayout.LayoutParams layoutParams2 =
                                (FrameLayout.LayoutParams) view.getLayoutParams();
                        // On release, the knob snaps back to zero margins, the direction image is
                        // reset, movement stops and mDirection is cleared, so the next drag sends
                        // a fresh start.
                        layoutParams2.leftMargin = 0;
                        layoutParams2.topMargin = 0;
                        view.setLayoutParams(layoutParams2);
                        mPtzImg.setImageResource(R.mipmap.device_live_ptz_bg);
                        mActivity.ptzMoveStop();
                        mDirection = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                        // Example: finger down at raw X 500 with leftMargin 0 gives xDelta 500;
                        // moving to 620 gives xD 120, which is clamped to 85.
                        int xD = X - xDelta;
                        int yD = Y - yDelta;
                        Log.e(TAG, "move xD = " + xD + ", yD = " + yD);
                        if (xD > maxLen) {
                            xD = maxLen;
                        }
                        if (xD < -maxLen) {
                            xD = -maxLen;
                        }
                        if (yD > maxLen) {
                            yD = maxLen;
                        }
                        if (yD < -maxLen) {
                            yD = -maxLen;
                        }
                        layoutParams.leftMargin = xD;
                        layoutParams.topMargin = yD;
                        view.setLayoutParams(layoutParams);
                        showDirection(xD, yD);
                        break;
                }
                // Redraws the background so the direction image set by showDirection is shown.
                mPtzImg.invalidate();
                break;
        }
        // Every touch is consumed, so this view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Thresholds of ±50 px inside the ±85 clamp make a dead zone around the centre where no
     * direction is chosen.
     */
    int leftx = -50;
    int rightx = 50;
    int upy = -50;
    int downy = 50;
    /**
     * Last direction sent: 0 none, 1 left, 2 right, 3 up, 4 down. The joystick and the direction
     * buttons both reset it on release.
     */
    int mDirection = 0;
    private int mCurrentPTZSpeed = 120;

    /**
     * Picks one direction from the knob offset. Horizontal wins a tie (>=), while vertical needs a
     * strictly larger |y|. Left sends a positive pan and right a negative one; up sends a positive
     * tilt and down a negative one. It returns early when the direction is unchanged, so the host
     * gets one start per change. Example at speed 120: x -70, y 30 gives left with pan +120; x 60,
     * y -60 gives right. Moving back into the dead zone sends nothing; only ACTION_UP stops.
     */
    private void showDirection(int x, int y) {

        int panSpeed = 0;
        int tiltSpeed = 0;
        int zoom = 0;

        if (x < leftx) {
            if (Math.abs(x) >= Math.abs(y)) {
                if (mDirection == 1) {
                    return;
                }
                panSpeed = mCurrentPTZSpeed;
                mDirection = 1;
                mPtzImg.setImageResource(R.mipmap.device_live_ptz_left);
            }
        }
        if (x > rightx) {
            if (Math.abs(x) >= Math.abs(y)) {
                if (mDirection == 2) {
                    return;
                }
                panSpeed = -mCurrentPTZSpeed;
                mDirection = 2;
                mPtzImg.setImageResource(R.mipmap.device_live_ptz_right);
            }
        }
        if (y < upy) {
            if (Math.abs(y) > Math.abs(x)) {
                if (mDirection == 3) {
                    return;
                }
                tiltSpeed = mCurrentPTZSpeed;
                mDirection = 3;
                mPtzImg.setImageResource(R.mipmap.device_live_ptz_up);
            }
        }
        if (y > downy) {
            if (Math.abs(y) > Math.abs(x)) {
                if (mDirection == 4) {
                    return;
                }
                tiltSpeed = -mCurrentPTZSpeed;
                mDirection = 4;
                mPtzImg.setImageResource(R.mipmap.device_live_ptz_down);
            }
        }
        // Zoom is always 0 here, and a call is made only when a new direction set a speed.
        if (panSpeed != 0 || tiltSpeed != 0) {
            mActivity.ptzMoveStart(panSpeed, tiltSpeed, zoom);
        }
    }

    private ImageView mIvCalling;

    /**
     * Shows or hides the talk panel and runs or stops its indicator animation. The grid is hidden
     * while either panel is visible and reappears only when both are hidden.
     */
    private void displayCallLayout(boolean display) {

        if (display) {
            mCallLayout.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) mIvCalling.getBackground();
            if (animationDrawable != null) {
                animationDrawable.start();
            }
            mRecyclerView.setVisibility(View.GONE);
        } else {
            if (mPtzLayout.getVisibility() != View.VISIBLE) {
                mRecyclerView.setVisibility(View.VISIBLE);
            }
            mCallLayout.setVisibility(View.GONE);
            AnimationDrawable animationDrawable = (AnimationDrawable) mIvCalling.getBackground();
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
        }
    }

    /**
     * Stores the panel state on the current channel, when there is one, before changing the
     * visibility. The grid follows the same rule as for the talk panel.
     */
    private void displayPtzLayout(boolean display) {
        if (mChannel != null) {
            mChannel.setPtzLayoutShow(display);
        }
        if (display) {
            mPtzLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            if (mCallLayout.getVisibility() != View.VISIBLE) {
                mRecyclerView.setVisibility(View.VISIBLE);
            }
            mPtzLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebinds every grid row, for callers that change shared state read by convert, such as the
     * host's cloud flags.
     */
    public void refreashAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 云台相关长按响应
     */
    private class PTZLongClickListener implements View.OnTouchListener {

        /**
         * On press, a direction button starts a move with the same sign rules as the joystick and
         * is marked selected; the other six ids do nothing on press. On release, any of the ten
         * views stops movement and clears mDirection, then deselects its own direction button.
         * Other actions, including cancel, do nothing.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.e(TAG, "onTouch: " + event.getAction());
            final int viewId = v.getId();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (viewId == R.id.ptz_up) {
                        mActivity.ptzMoveStart(0, mCurrentPTZSpeed, 0);
                        mRootView.findViewById(R.id.ptz_up)
                                 .setSelected(true);
                    } else if (viewId == R.id.ptz_down) {
                        mActivity.ptzMoveStart(0, -mCurrentPTZSpeed, 0);
                        mRootView.findViewById(R.id.ptz_down)
                                 .setSelected(true);
                    } else if (viewId == R.id.ptz_left) {
                        mActivity.ptzMoveStart(mCurrentPTZSpeed, 0, 0);
                        mRootView.findViewById(R.id.ptz_left)
                                 .setSelected(true);
                    } else if (viewId == R.id.ptz_right) {
                        mActivity.ptzMoveStart(-mCurrentPTZSpeed, 0, 0);
                        mRootView.findViewById(R.id.ptz_right)
                                 .setSelected(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mActivity.ptzMoveStop();
                    mDirection = 0;
                    if (viewId == R.id.ptz_up) {
                        mRootView.findViewById(R.id.ptz_up)
                                 .setSelected(false);
                    } else if (viewId == R.id.ptz_down) {
                        mRootView.findViewById(R.id.ptz_down)
                                 .setSelected(false);
                    } else if (viewId == R.id.ptz_left) {
                        mRootView.findViewById(R.id.ptz_left)
                                 .setSelected(false);
                    } else if (viewId == R.id.ptz_right) {
                        mRootView.findViewById(R.id.ptz_right)
                                 .setSelected(false);
                    }
                    break;
                default:
                    break;
            }
            // Consuming the press is what lets the matching ACTION_UP reach this listener and stop
            // the move.
            return true;
        }
    }
}
