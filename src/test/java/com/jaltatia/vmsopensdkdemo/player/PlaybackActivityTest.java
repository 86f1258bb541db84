/*
 * Tests the playback screen for device 101, whose recordings are described above. open starts the
 * activity in play mode 2 and waits until the day's search fills the list or a toast appears. play
 * advances the main looper's clock, so progress, the seek bar and the time stamp can be checked
 * per simulated second. The time axis is read by drawing it into a shadow canvas and listing its
 * rectangles, and touches on it emulate drops. Each test runs with the default zone forced to UTC,
 * so the day boundaries must come from GMT+8 explicitly.
 */
package com.jaltatia.vmsopensdkdemo.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vmsopensdk.bean.VMSSDKDevice;
import com.jaltatia.vmsopensdk.bean.VMSSDKSearchVideoResult;
import com.jaltatia.vmsopensdkdemo.R;
import com.jaltatia.vmsopensdkdemo.widget.TimeAxisLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * Device 101 of the VMS stand-in's data has four recordings today (00:10 timing 30 min, 01:00
 * motion 20 min, 02:00 both 15 min, 06:30 timing 1 h) and two yesterday (10:00 motion 30 min,
 * 14:00 timing 40 min), none two days ago. Days are read in GMT+8, the app's zone, with the JVM
 * in UTC.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackActivityTest {
    /**
     * Every day computed in these tests uses this zone, so it matches the activity's days whatever
     * the JVM default is.
     */
    private static final TimeZone GMT8 = TimeZone.getTimeZone(PlaybackActivity.DEFAULT_TIME_ZONE);
    private TimeZone mZone;
    private PlaybackActivity mActivity;

    @Before
    public void setUp() {
        // Saved here so tearDown can restore the default zone for other tests.
        mZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    private void open(String devId) throws Exception {
        start(devId);
        // Either outcome ends the wait. If neither happens, the wait still ends after 5 s without
        // failing, because await does not assert.
        await(() -> list().getAdapter().getItemCount() > 0 || ShadowToast.getTextOfLatestToast() != null);
    }

    private void start(String devId) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only the ID is set, and it is what the search for recordings uses.
        VMSSDKDevice device = new VMSSDKDevice();
        device.setID(devId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaybackActivity.class)
                .putExtra("EXTRA_DEVICE", device).putExtra("play_mode", 2);
        mActivity = Robolectric.buildActivity(PlaybackActivity.class, intent).setup().get();
    }

    private static void idle() {
        // Runs only tasks that are already due; unlike play, it does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done, up to 5 s: the search answers on the SDK's worker thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // A timeout does not fail here; the caller's next assertion does.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        // One more pass runs anything posted by the answer that ended the wait.
        idle();
    }

    /** Plays for the given seconds of looper time. */
    private static void play(int seconds) {
        // idleFor moves the looper clock forward and fires every timed task due within that span.
        // At 1x, as the tests assert, each looper second adds one to the seek bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private <T extends View> T view(int id) {
        return mActivity.findViewById(id);
    }

    private RecyclerView list() {
        return view(R.id.player_video_list);
    }

    private SeekBar seekBar() {
        return view(R.id.player_seek_bar);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    /** The segments the time axis draws, as "colour:left" with left in seconds from the cursor. */
    private String drawnSegments() {
        TimeAxisLayout axis = view(R.id.playback_time_axis_layout);
        // Drawing into a canvas backed by a bitmap lets ShadowCanvas record each rectangle
        // together with its paint.
        Canvas canvas = new Canvas(Bitmap.createBitmap(axis.getWidth(), axis.getHeight(), Bitmap.Config.ARGB_8888));
        axis.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // Gives axis pixels per second of the day, since the 86400 s span covers width times zoom.
        // For example, an 864 px axis at zoom 1 gives 0.01 px/s, so a rectangle 30 px right of the
        // centre reads as 3000.
        float pxPerSecond = axis.getWidth() * axis.getZoomRation() / 86400f;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
            ShadowCanvas.RectPaintHistoryEvent rect = drawn.getDrawnRect(i);
            // Alpha is masked off so only RGB prints, as six hex digits, and left is measured from
            // the centre line where the cursor stands.
            out.append(String.format("%06X:%d ", rect.paint.getColor() & 0xFFFFFF,
                    Math.round((rect.left - axis.getWidth() / 2f) / pxPerSecond)));
        }
        return out.toString().trim();
    }

    private String row(int position) {
        View item = list().findViewHolderForAdapterPosition(position).itemView;
        // Joins the start and duration texts with a space, for example "00:10:00 00:30:00".
        return ((TextView) item.findViewById(R.id.item_video_start_tv)).getText() + " "
                + ((TextView) item.findViewById(R.id.item_video_duration_tv)).getText();
    }

    private void touch(View v, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Sends single-pointer events at the vertical middle, so only x varies.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, v.getHeight() / 2f, 0));
    }

    @Test
    public void dayWithRecordingsIsListedDrawnAndItsFirstSegmentPlays() throws Exception {
        open("101");
        assertEquals(4, list().getAdapter().getItemCount());
        assertEquals("00:10:00 00:30:00", row(0));
        assertEquals("01:00:00 00:20:00", row(1));
        // the axis stands at the first recording (00:10); timing blue, motion (also "both") orange
        assertEquals("00:10:00", text(R.id.playback_time_stamp));
        // Offsets are relative to the cursor at 00:10. The 06:30 run is 22800 s later, the 01:00
        // run is 3000 s later and the 02:00 run is 6600 s later.
        assertEquals("1E88E5:0 1E88E5:22800 FB8C00:3000 FB8C00:6600", drawnSegments());
        // The seek bar spans the playing segment's length in seconds, so 30 min gives 1800.
        assertEquals(1800, seekBar().getMax());
        assertEquals("00:30:00", text(R.id.player_seek_duration_tv));
        assertTrue(mActivity.mIsPlay);
        assertEquals(R.drawable.tabbar_pause, icon(R.id.player_play_btn));
        play(10);
        assertEquals(10, seekBar().getProgress());
        assertEquals("00:10:10", text(R.id.playback_time_stamp));
    }

    /** Picks the day (0 today, -1 yesterday...) in the date dialog. */
    private void pickDay(int offset) {
        click(R.id.player_date_pick_tv);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Takes today in GMT+8 rather than the UTC default, then shifts it by the offset.
        Calendar day = Calendar.getInstance(GMT8);
        day.add(Calendar.DAY_OF_MONTH, offset);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Confirming the dialog starts the search for the picked day.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void dayWithoutRecordingsToastsAndADropPlaysNothing() throws Exception {
        open("101");
        pickDay(-2);
        // Two days ago has no recordings, so the list empties, nothing is drawn and playback
        // stops.
        await(() -> list().getAdapter().getItemCount() == 0);
        assertEquals("无录像", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals("", drawnSegments());
        assertFalse(mActivity.mIsPlay);

        TimeAxisLayout axis = view(R.id.playback_time_axis_layout);
        int before = axis.getCurrentTime();
        // Dragging from the centre to a quarter of the width brings later time under the cursor,
        // so the current time grows. There is no recording there, so playback does not start.
        touch(axis, MotionEvent.ACTION_DOWN, axis.getWidth() / 2f);
        touch(axis, MotionEvent.ACTION_MOVE, axis.getWidth() / 4f);
        touch(axis, MotionEvent.ACTION_UP, axis.getWidth() / 4f);
        idle();
        assertTrue(axis.getCurrentTime() > before);
        assertFalse(mActivity.mIsPlay);
    }

    @Test
    public void aTappedSegmentPlaysAndThePlayAndSpeedButtonsWork() throws Exception {
        open("101");
        // Row 1 is the 01:00 recording, 20 min long, hence a maximum of 1200.
        list().findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals(1200, seekBar().getMax());
        assertEquals("00:20:00", text(R.id.player_seek_duration_tv));
        play(5);
        assertEquals(5, seekBar().getProgress());
        assertEquals("01:00:05", text(R.id.playback_time_stamp));

        // While paused, looper time passes without moving the seek bar.
        click(R.id.player_play_btn); // pause
        assertTrue(mActivity.mIsPause);
        assertEquals(R.drawable.tabbar_play, icon(R.id.player_play_btn));
        play(3);
        assertEquals(5, seekBar().getProgress());
        click(R.id.player_play_btn); // resume
        assertTrue(mActivity.mIsPlay);
        assertEquals(R.drawable.tabbar_pause, icon(R.id.player_play_btn));
        play(1);
        assertEquals(6, seekBar().getProgress());

        // Speed presses cycle through 2x, 4x, 8x, 16x and back to 1x, and one looper second then
        // moves the seek bar by that many units.
        int[] icons = {R.drawable.playback_speed_2x_light, R.drawable.playback_speed_4x_light,
                R.drawable.playback_speed_8x_light, R.drawable.playback_speed_16x_light,
                R.drawable.playback_speed_1x_light};
        int[] steps = {2, 4, 8, 16, 1};
        for (int i = 0; i < icons.length; i++) {
            click(R.id.player_speed_btn);
            assertEquals(icons[i], icon(R.id.player_speed_btn));
            int progress = seekBar().getProgress();
            play(1);
            assertEquals(progress + steps[i], seekBar().getProgress());
        }
    }

    @Test
    public void theSeekBarSeeksAndAnotherDateIsSearched() throws Exception {
        open("101");
        SeekBar bar = seekBar();
        // setProgress alone does not seek; the stop-tracking callback does. It moves playback 600
        // s into the 00:10 segment, which gives 00:20:00.
        bar.setProgress(600);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
        assertEquals("00:20:00", text(R.id.playback_time_stamp));
        play(1);
        assertEquals(601, bar.getProgress());

        pickDay(-1);
        // Yesterday has two recordings. The date label shows year-month-day in GMT+8, and playback
        // jumps to the first recording at 10:00, which is drawn at the cursor.
        await(() -> list().getAdapter().getItemCount() == 2);
        Calendar yesterday = Calendar.getInstance(GMT8);
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(String.format("%d-%02d-%02d", yesterday.get(Calendar.YEAR),
                yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DAY_OF_MONTH)), text(R.id.player_date_pick_tv));
        assertEquals("10:00:00 00:30:00", row(0));
        assertEquals("FB8C00:0", drawnSegments().split(" ")[1]);
        assertEquals(1800, seekBar().getMax());
        assertEquals("10:00:00", text(R.id.playback_time_stamp));
    }

    @Test
    public void aDropOnTheTimeAxisPlaysFromThere() throws Exception {
        open("101");
        TimeAxisLayout axis = view(R.id.playback_time_axis_layout);
        touch(axis, MotionEvent.ACTION_DOWN, axis.getWidth() / 2f);
        // Dragging the centre to the left edge pushes the cursor forward by half the visible span,
        // past the 00:10 start of 600 s.
        touch(axis, MotionEvent.ACTION_MOVE, 0);
        touch(axis, MotionEvent.ACTION_UP, 0);
        int dropped = axis.getCurrentTime();
        assertTrue(dropped > 600);
        idle();
        assertTrue(mActivity.mIsPlay);
        play(3);
        // Three looper seconds add three to the axis time.
        assertEquals(dropped + 3, axis.getCurrentTime());
        // the run goes on past the segment's seek bar, which stays where the tapped segment left it
        assertEquals(0, seekBar().getProgress());
    }

    @Test
    @Config(qualifiers = "land")
    public void startedInLandscapeTheDayIsFoundAndPlays() throws Exception {
        start("101");
        // Even when started in landscape, the day's search runs and playback begins.
        await(() -> mActivity.mIsPlay);
        play(2);
        assertTrue(mActivity.mIsPlay);
        // full screen: none of the controls bound in portrait only is there to tap
        assertNull(view(R.id.player_date_pick_tv));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRecordingFromTheDayBeforeEndsOnTheAxisWhereItEnds() throws Exception {
        open("101");
        Calendar midnight = Calendar.getInstance(GMT8);
        midnight.set(midnight.get(Calendar.YEAR), midnight.get(Calendar.MONTH), midnight.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // Gives today's GMT+8 midnight as epoch seconds. set leaves the milliseconds as they were,
        // and dividing by 1000 drops them.
        long day = midnight.getTimeInMillis() / 1000;
        // 23:30 the day before to 00:30, as a server may answer the search
        Method update = PlaybackActivity.class.getDeclaredMethod("updateTimeAxis", List.class, boolean.class);
        update.setAccessible(true);
        // The recording starts 1800 s before midnight. The axis must clip it to today and store
        // [0, 1800] rather than a negative start.
        update.invoke(mActivity, Collections.singletonList(new VMSSDKSearchVideoResult(day - 1800, day + 1800, new int[]{1})), false);
        Field times = TimeAxisLayout.class.getDeclaredField("mRecordTimes");
        times.setAccessible(true);
        assertArrayEquals(new int[]{0, 1800}, ((List<int[]>) times.get(view(R.id.playback_time_axis_layout))).get(0));
    }

    @Test
    public void theLastSegmentMovesTheSeekBarAndAPickAfterADropMovesTheAxis() throws Exception {
        open("101");
        // Row 3, the 06:30 recording, may not have a holder yet, so the list scrolls and lays out
        // before the holder is asked for.
        list().scrollToPosition(3);
        idle();
        list().findViewHolderForAdapterPosition(3).itemView.performClick();
        idle();
        play(5);
        assertEquals(5, seekBar().getProgress());

        TimeAxisLayout axis = view(R.id.playback_time_axis_layout);
        // After a drop, a tap on row 1 must move the axis back to that recording, so five seconds
        // in it reads 01:00:05.
        touch(axis, MotionEvent.ACTION_DOWN, axis.getWidth() / 2f);
        touch(axis, MotionEvent.ACTION_MOVE, 0);
        touch(axis, MotionEvent.ACTION_UP, 0);
        list().scrollToPosition(1);
        idle();
        list().findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        play(5);
        assertEquals("01:00:05", text(R.id.playback_time_stamp));
    }
}
