/*
 * Tests the portrait control panel of JVMultiPlayActivity through a subclass that records every
 * PTZ call. open() sets InitPlayer, or nothing, as the player callback, then builds the screen for
 * JV10001. It waits for the first I-frame only when the player reports, and it lays the window out
 * at 480×1600 so clicks, touches and the function grid have real views. Tests click buttons and
 * grid items, or send raw touches to the PTZ joystick and hold buttons, then check visibility,
 * selection, drawables and the recorded calls.
 */
package com.dratelor.cloudss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dratelor.cloudss.consts.JVOctConst;
import com.dratelor.cloudss.live.play.ui.JVMultiPlayActivity;
import com.dratelor.jvplay.Jni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavPortraitFragmentTest {

    /**
     * Each call is recorded as "pan,tilt,zoom" or "stop" before the real method runs, so the
     * screen still behaves as usual.
     */
    public static class PtzNotingActivity extends JVMultiPlayActivity {
        final List<String> ptz = new ArrayList<>();

        @Override
        public void ptzMoveStart(int pan, int tilt, int zoom) {
            ptz.add(pan + "," + tilt + "," + zoom);
            super.ptzMoveStart(pan, tilt, zoom);
        }

        @Override
        public void ptzMoveStop() {
            ptz.add("stop");
            super.ptzMoveStop();
        }
    }

    private PtzNotingActivity activity;

    private void open(boolean playerReports) throws InterruptedException {
        // Passing null leaves the player without a callback, so no I-frame is ever reported and
        // the screen stays waiting to connect.
        Jni.javPlayerInit(playerReports ? InitPlayer.getInstance() : null);
        activity = Robolectric.buildActivity(PtzNotingActivity.class,
                PlayTestSupport.playIntent(PtzNotingActivity.class, "JV10001", 7)).setup().get();
        if (playerReports) {
            PlayTestSupport.waitFor(() -> activity.getGlassByNo(0).getPlayHelper().isIFrameOk());
        }
        // Without this explicit measure and layout the views have no size and the grid binds no
        // items.
        PlayTestSupport.layout(activity.getWindow().getDecorView());
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private View gridIcon(int position) {
        // Laid out again before each lookup, because findViewHolderForAdapterPosition returns null
        // for items that are not bound.
        PlayTestSupport.layout(activity.getWindow().getDecorView());
        return ((RecyclerView) view(R.id.rv_function)).findViewHolderForAdapterPosition(position)
                .itemView.findViewById(R.id.iv_image);
    }

    private static void touch(View v, int action, int x, int y) {
        // Down time, event time and meta state are all 0; only the action and coordinates vary.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void audioStreamCallRecordAndFullScreen() throws Exception {
        open(true);
        view(R.id.btn_portrait_audio).performClick();
        assertTrue(view(R.id.btn_portrait_audio).isSelected());

        ImageButton stream = (ImageButton) view(R.id.btn_portrait_stream);
        assertEquals(R.mipmap.ic_stream_sd, shadowOf(stream.getDrawable()).getCreatedFromResId());
        stream.performClick();
        assertEquals(R.mipmap.ic_stream_hd, shadowOf(stream.getDrawable()).getCreatedFromResId());

        AnimationDrawable calling = (AnimationDrawable) view(R.id.iv_calling).getBackground();
        ((View) gridIcon(0).getParent()).performClick();
        // Grid item 0 opens the call panel in place of the grid, and its animation runs until the
        // call is ended.
        assertEquals(View.VISIBLE, view(R.id.layout_portrait_call).getVisibility());
        assertEquals(View.GONE, view(R.id.rv_function).getVisibility());
        assertTrue(calling.isRunning());
        view(R.id.btn_portrait_call).performClick();
        assertEquals(View.GONE, view(R.id.layout_portrait_call).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rv_function).getVisibility());
        assertFalse(calling.isRunning());

        ((View) gridIcon(1).getParent()).performClick();
        // Grid item 1 toggles its selection with each click.
        assertTrue(gridIcon(1).isSelected());
        ((View) gridIcon(1).getParent()).performClick();
        assertFalse(gridIcon(1).isSelected());

        view(R.id.btn_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void ptzPanelJoystickAndHoldButtons() throws Exception {
        open(true);
        view(R.id.btn_ptz).performClick();
        assertEquals(View.VISIBLE, view(R.id.layout_portrait_ptz).getVisibility());
        assertEquals(View.GONE, view(R.id.rv_function).getVisibility());
        assertEquals(View.GONE, view(R.id.ll_video_control).getVisibility());
        ((SeekBar) view(R.id.ptz_seekBar)).setProgress(200);

        // The seek bar at 200 sets the speed, which is why every recorded pan or tilt is ±200.
        View knob = view(R.id.ptz_center_img);
        // The expected sequence has one start for the three moves to the right ("-200,0,0") and
        // one start for the move upward ("0,200,0"). Release gives "stop", and further moves in
        // the same direction add no call.
        touch(knob, MotionEvent.ACTION_DOWN, 400, 400);
        touch(knob, MotionEvent.ACTION_MOVE, 440, 400);
        touch(knob, MotionEvent.ACTION_MOVE, 460, 400);
        touch(knob, MotionEvent.ACTION_MOVE, 480, 410);
        touch(knob, MotionEvent.ACTION_MOVE, 400, 330);
        touch(knob, MotionEvent.ACTION_UP, 400, 330);
        // The hold buttons start on down and stop on up: left gives "200,0,0" and down gives
        // "0,-200,0".
        touch(view(R.id.ptz_left), MotionEvent.ACTION_DOWN, 5, 5);
        assertTrue(view(R.id.ptz_left).isSelected());
        touch(view(R.id.ptz_left), MotionEvent.ACTION_UP, 5, 5);
        assertFalse(view(R.id.ptz_left).isSelected());
        touch(view(R.id.ptz_down), MotionEvent.ACTION_DOWN, 5, 5);
        touch(view(R.id.ptz_down), MotionEvent.ACTION_UP, 5, 5);
        assertEquals(Arrays.asList("-200,0,0", "0,200,0", "stop", "200,0,0", "stop", "0,-200,0", "stop"), activity.ptz);

        view(R.id.btn_close_ptz).performClick();
        assertEquals(View.GONE, view(R.id.layout_portrait_ptz).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rv_function).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ll_video_control).getVisibility());
        // Closing the panel also clears the channel's PTZ flag, not only the views.
        assertFalse(activity.getGlassByNo(0).getChannel().isPtzLayoutShow());
    }

    @Test
    public void beforeTheFirstIFrameStreamCallAndRecordOnlyAskToWait() throws Exception {
        open(false);
        String wait = RuntimeEnvironment.getApplication().getString(R.string.wait_connect);
        for (int id : new int[]{R.id.btn_portrait_stream, R.id.btn_portrait_call}) {
            // Reset before each click so a toast from the previous button cannot satisfy the
            // check.
            ShadowToast.reset();
            view(id).performClick();
            assertEquals(wait, ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        ((View) gridIcon(1).getParent()).performClick();
        assertEquals(wait, ShadowToast.getTextOfLatestToast());
        // The refused grid click leaves the item unselected and the call panel hidden.
        assertFalse(gridIcon(1).isSelected());
        assertEquals(View.GONE, view(R.id.layout_portrait_call).getVisibility());
        assertEquals(1, JVOctConst.times);
    }
}
