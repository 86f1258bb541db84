/*
 * Tests the detection-region editor in both its modes: areas with type 2 and lines with type 4.
 * Each test first seeds device 101's saved settings directly through the SDK. It then opens the
 * activity with that device and type, and waits until the player holder has the expected number of
 * ChangeableAreaView or FlexibleLine children. The editor is driven with clicks and synthetic
 * touches, and the saved result is read back from the SDK. The controller is kept so configuration
 * changes can be replayed for the orientation tests.
 */
package com.jaltatia.vmsopensdkdemo.device;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jaltatia.media.common.TPTextureVideoView;
import com.jaltatia.vmsopensdk.bean.VMSSDKLineCrossingDetectSetting;
import com.jaltatia.vmsopensdk.bean.VMSSDKLineCrossingRegionInfo;
import com.jaltatia.vmsopensdk.bean.VMSSDKSmartDetectRegionInfo;
import com.jaltatia.vmsopensdk.bean.VMSSDKSmartDetectSetting;
import com.jaltatia.vmsopensdkdemo.R;
import com.jaltatia.vmsopensdkdemo.widget.ChangeableAreaView;
import com.jaltatia.vmsopensdkdemo.widget.FlexibleLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingDetectionRegionActivityTest extends DeviceTestBase {
    private ActivityController<SettingDetectionRegionActivity> mController;
    private SettingDetectionRegionActivity mActivity;

    /**
     * Device 101 is looked up in region 11, and any other ID in region 12. The wait counts only
     * shapes of the type being edited, and the idle afterwards lets any trailing posted work
     * settle.
     */
    private void open(String id, int type, int shown) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingDetectionRegionActivity.class)
                .putExtra("EXTRA_DEVICE", device(id.equals("101") ? "11" : "12", id))
                .putExtra(SettingDetectionRegionActivity.EXTRA_DETECT_TYPE, type);
        mController = Robolectric.buildActivity(SettingDetectionRegionActivity.class, intent).setup();
        mActivity = mController.get();
        waitFor(() -> (type == 2 ? areas() : lines()).size() == shown);
        idle();
    }

    /**
     * Filters the holder's direct children by class and keeps their order, so the video view is
     * skipped.
     */
    private <T> List<T> children(Class<T> kind) {
        ViewGroup holder = mActivity.findViewById(R.id.player_view_holder);
        List<T> list = new ArrayList<>();
        for (int i = 0; i < holder.getChildCount(); i++) {
            View child = holder.getChildAt(i);
            if (kind.isInstance(child)) {
                list.add(kind.cast(child));
            }
        }
        return list;
    }

    private List<ChangeableAreaView> areas() {
        return children(ChangeableAreaView.class);
    }

    private List<FlexibleLine> lines() {
        return children(FlexibleLine.class);
    }

    private View view(int id) {
        return mActivity.findViewById(id);
    }

    private void click(int id) throws Exception {
        view(id).performClick();
        idle();
    }

    /**
     * Uses the same down time and event time, and coordinates in the view's own space.
     */
    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * A single move goes straight to the end point, so the view sees one jump of (toX - x, toY -
     * y).
     */
    private static void drag(View v, float x, float y, float toX, float toY) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_MOVE, toX, toY);
        touch(v, MotionEvent.ACTION_UP, toX, toY);
    }

    /**
     * Takes flat x, y, width, height quadruples, one area per four ints, so the length must be a
     * multiple of four.
     */
    private static void seedAreas(int... xywh) throws Exception {
        ArrayList<VMSSDKSmartDetectRegionInfo> list = new ArrayList<>();
        for (int i = 0; i < xywh.length; i += 4) {
            list.add(new VMSSDKSmartDetectRegionInfo(xywh[i], xywh[i + 1], xywh[i + 2], xywh[i + 3], false));
        }
        // Saves the areas with type 2, the same type open uses for areas, and requires error code
        // 0 back.
        ok(l -> sdk().reqSetInstrusionDetectionRegionInfos("101", "0", false, null, 0, 0, 2, list, l));
    }

    private static ArrayList<VMSSDKSmartDetectRegionInfo> savedAreas() throws Exception {
        return DeviceTestBase.<VMSSDKSmartDetectSetting>answer(l -> sdk().reqGetInstrusionDetectionSetting("101", "0", null, null, true, l))
                .getData().getSmartDetectRegionInfoList();
    }

    private static void seedLine(int x1, int y1, int x2, int y2, int direction) throws Exception {
        ArrayList<VMSSDKLineCrossingRegionInfo> list = new ArrayList<>();
        // Builds one line from (x1, y1) to (x2, y2) with the given arrow direction; the remaining
        // fields are fixed.
        list.add(new VMSSDKLineCrossingRegionInfo(0, x1, y1, x2, y2, 50, direction, "", "", "", false, false));
        // Saves the line with type 4, the same type open uses for lines.
        ok(l -> sdk().reqSetLineCrossingDetectionRegionInfos(false, null, 0, 0, 4, list, "101", "0", l));
    }

    private static ArrayList<VMSSDKLineCrossingRegionInfo> savedLines() throws Exception {
        return DeviceTestBase.<VMSSDKLineCrossingDetectSetting>answer(l -> sdk().reqGetLineCrossingDetectionSetting(true, null, null, "101", "0", l))
                .getData().getLineCrossingRegionInfoList();
    }

    @Test
    public void areasLastFourDeleteAddDragClearSaveWhole() throws Exception {
        // Five areas are seeded but open waits for four, so one of them is not shown. The add icon
        // starts disabled at that count.
        seedAreas(0, 0, 2000, 2000, 1000, 1000, 2000, 2000, 2000, 2000, 2000, 2000, 3000, 3000, 2000, 2000, 4000, 4000, 2000, 2000);
        open("101", 2, 4);
        assertTrue(areas().get(0).getLeft() > 0);
        assertFalse(view(R.id.setting_add_area_iv).isEnabled());

        ChangeableAreaView last = areas().get(3);
        for (int i = 0; i < 2; i++) {
            // Two taps near the last area's top-right corner together remove it, which leaves
            // three areas.
            touch(last, MotionEvent.ACTION_DOWN, last.getWidth() - 4, 4);
            touch(last, MotionEvent.ACTION_UP, last.getWidth() - 4, 4);
        }
        idle();
        assertEquals(3, areas().size());

        // The text button arms adding and the icon adds one area, which brings the count back to
        // four and disables the icon again.
        click(R.id.setting_add_area_tv);
        click(R.id.setting_add_area_iv);
        assertEquals(4, areas().size());
        assertFalse(view(R.id.setting_add_area_iv).isEnabled());

        ChangeableAreaView added = areas().get(3);
        int left = added.getLeft();
        // Drags from the centre by (10, 6) px. The whole body moves, so left grows by exactly 10.
        float cx = added.getWidth() / 2f, cy = added.getHeight() / 2f;
        drag(added, cx, cy, cx + 10, cy + 6);
        idle();
        assertEquals(left + 10, added.getLeft());

        // In area mode, clear removes every area on screen and disables the clear icon.
        click(R.id.setting_clear_area_tv);
        assertEquals(0, areas().size());
        assertFalse(view(R.id.setting_clear_area_iv).isEnabled());
        // Saving after clearing still succeeds, and the SDK then holds one area of height 10000
        // rather than no areas at all.
        click(R.id.setting_area_title_finish_tv);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, savedAreas().size());
        assertEquals(10000, savedAreas().get(0).getHeight());
    }

    @Test
    public void linesAddTurnDeleteSaveAndReadBack() throws Exception {
        // Starts from one saved line. Three of the four add presses reach the cap of four lines,
        // so the last press adds nothing and the add icon is disabled.
        seedLine(1000, 2000, 9000, 2000, 0);
        open("101", 4, 1);
        for (int i = 0; i < 4; i++) {
            click(R.id.setting_add_area_tv);
        }
        assertEquals(4, lines().size());
        assertFalse(view(R.id.setting_add_area_iv).isEnabled());

        FlexibleLine current = lines().get(3);
        // A new line starts at direction 2. Each switch press steps it to 0, then 1, then 2, then
        // wraps back to 0.
        assertEquals(2, current.getArrowDirection());
        for (int direction : new int[]{0, 1, 2, 0}) {
            click(R.id.setting_switch_direction_tv);
            assertEquals(direction, current.getArrowDirection());
        }
        // In line mode, clear removes only the current line, not every shape.
        click(R.id.setting_clear_area_tv);
        assertEquals(3, lines().size());

        click(R.id.setting_area_title_finish_tv);
        List<VMSSDKLineCrossingRegionInfo> saved = savedLines();
        assertEquals(3, saved.size());
        // The seeded line comes back unchanged. The lines added in the editor get pt1 y values of
        // 6666 and 3333 in device units. The untouched added line keeps its default direction of
        // 2.
        assertEquals(1000, saved.get(0).getmPt1_x());
        assertEquals(0, saved.get(0).getmDirection());
        assertEquals(6666, saved.get(1).getmPt1_y());
        assertEquals(3333, saved.get(2).getmPt1_y());
        assertEquals(2, saved.get(2).getmDirection());
        // Reopening the editor shows the three saved lines.
        open("101", 4, 3);

        // no saved line: one default line
        open("102", 4, 1);
        // Device 102 has no saved line, so the editor shows one default line at device y 5000.
        assertEquals(5000, lines().get(0).getY1ForDevice());
    }

    @Test
    public void lineDragsByBodyAndEndsNotBelowMinimum() throws Exception {
        seedLine(2000, 5000, 8000, 5000, 2);
        open("101", 4, 1);
        FlexibleLine line = lines().get(0);
        float w = line.getWidth(), h = line.getHeight();
        // Dragging the body down by a tenth of the view height moves y from 5000 to about 6000, so
        // the height spans 10000 device units; x does not change.
        drag(line, w / 2, h / 2, w / 2, h * 0.6f);
        assertEquals(6000, line.getY1ForDevice(), 20);
        assertEquals(2000, line.getX1ForDevice());

        View hint = view(R.id.setting_line_shortest_hint_tv);
        // Dragging the left end from 0.2 to 0.78 of the width would put it about 200 units short
        // of x2 = 8000. That is below the minimum length, so the hint shows and x1 stays at 2000.
        // Moving out to 0.1 hides the hint on release and sets x1 to about 1000.
        touch(line, MotionEvent.ACTION_DOWN, w * 0.2f, h * 0.6f);
        touch(line, MotionEvent.ACTION_MOVE, w * 0.78f, h * 0.6f);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(2000, line.getX1ForDevice());
        touch(line, MotionEvent.ACTION_MOVE, w * 0.1f, h * 0.6f);
        touch(line, MotionEvent.ACTION_UP, w * 0.1f, h * 0.6f);
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(1000, line.getX1ForDevice(), 20);
    }

    @Test
    public void theVideoIsChildZeroBelowAreasAndLinesInBothOrientations() throws Exception {
        // One area and one line are seeded, so either mode shows exactly one shape. The holder
        // must then contain the video at index 0 plus that shape, both before and after each
        // rotation.
        seedAreas(1000, 1000, 3000, 3000);
        seedLine(1000, 2000, 9000, 2000, 0);
        for (int type : new int[]{2, 4}) {
            open("101", type, 1);
            for (String orientation : new String[]{"+land", "+port"}) {
                ViewGroup holder = mActivity.findViewById(R.id.player_view_holder);
                assertTrue(holder.getChildAt(0) instanceof TPTextureVideoView);
                assertEquals(2, holder.getChildCount());
                RuntimeEnvironment.setQualifiers(orientation);
                mController.configurationChange();
                idle();
            }
        }
    }

    @Test
    public void landscapeKeepsAreasAndBackReturnsFirst() throws Exception {
        seedAreas(1000, 1000, 3000, 3000, 5000, 5000, 3000, 3000);
        open("101", 2, 2);
        // The landscape button only requests the orientation. The qualifier change and
        // configurationChange below replay the rotation that would follow.
        click(R.id.setting_landscape_layout);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mActivity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        mController.configurationChange();
        idle();
        // The landscape layout has its own right-hand control bar, and the areas survive the
        // recreation.
        assertNotNull(view(R.id.setting_right_control_bar_add_iv));
        assertEquals(2, areas().size());

        // Back in landscape requests portrait instead of finishing; only a second back press, made
        // from portrait, finishes the activity.
        mActivity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
        assertFalse(mActivity.isFinishing());
        RuntimeEnvironment.setQualifiers("+port");
        mController.configurationChange();
        idle();
        assertEquals(2, areas().size());
        click(R.id.setting_area_title_finish_tv);
        // After two rotations the second area's x is still 5000, within 60, the tolerance allowed
        // for the mapping between view and device units.
        assertEquals(5000, savedAreas().get(1).getXCoor(), 60);
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }
}
