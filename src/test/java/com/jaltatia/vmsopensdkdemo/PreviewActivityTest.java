/*
 * Drives the preview screen under Robolectric from start to finish. Each test gets the Intent that
 * opens PreviewActivity through the module's preview call and the login screen, starts the
 * activity, and taps its controls. It then checks icons, visibility, toasts and the device record
 * the SDK context keeps in memory. SDK answers come from a worker thread and are posted back to
 * the main looper, so taps are followed by VmsModuleTest.settle, and timers are moved on with
 * idleFor. The device record is read by reflection, so asserts see what the screen's requests
 * changed.
 */
package com.jaltatia.vmsopensdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;


import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaltatia.vmsopensdk.VMSOpenSDK;
import com.jaltatia.vmsopensdk.VMSSDKContext;
import com.jaltatia.vmsopensdkdemo.player.PlaybackActivity;
import com.jaltatia.vmsopensdkdemo.player.PreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.locks.ReentrantLock;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    /**
     * Kept so tests can drive later lifecycle steps, such as a configuration change or pause, stop
     * and destroy, on the same activity that open created.
     */
    private ActivityController<PreviewActivity> mController;
    private PreviewActivity mActivity;

    /** TpLinkModule.preview → LoginActivity → the PreviewActivity it opens, started. */
    private void open(String devId) throws Exception {
        Intent intent = VmsModuleTest.preview(VmsModuleTest.USER, VmsModuleTest.PASSWORD, devId);
        // setup takes the activity through create, start and resume. The screen sends its first
        // requests there, and settle then waits for their answers and runs the main-thread
        // callbacks they posted.
        mController = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        mActivity = mController.get();
        VmsModuleTest.settle();
    }

    private View view(int id) {
        return mActivity.findViewById(id);
    }

    /**
     * performClick runs the listener at once, but the listener's SDK requests answer later, so
     * settle has to run before any view is checked.
     */
    private void click(int id) throws Exception {
        view(id).performClick();
        VmsModuleTest.settle();
    }

    private int icon(int id) {
        // Gives the resource id the ImageView's current drawable was built from, so icon state can
        // be compared with R.drawable values.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private void touch(View v, int action, float x, float y) {
        // Down time and event time are both now, with meta state 0. The event is dispatched
        // directly rather than queued, so the view's touch handling has run when this returns.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static String toast() {
        // Only the newest toast is visible here, so each check must come right after the action
        // that shows it, before anything else toasts.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The VMS stand-in's data. */
    private static JsonObject root() throws Exception {
        // Walks two private fields, the context's mData and then that object's root. It returns
        // the live JsonObject, so writes through it change what the SDK answers, which the spec
        // test relies on.
        VMSSDKContext ctx = VMSOpenSDK.getInstance().getSDKContext();
        Field dataField = VMSSDKContext.class.getDeclaredField("mData");
        dataField.setAccessible(true);
        Object data = dataField.get(ctx);
        Field rootField = data.getClass().getDeclaredField("root");
        rootField.setAccessible(true);
        return (JsonObject) rootField.get(data);
    }

    /** The device as the VMS stand-in holds it. */
    private static JsonObject device(String id) throws Exception {
        // Linear scan by id string. It returns null when no device matches, and callers that chain
        // get on the result would then throw.
        for (JsonElement e : root().getAsJsonArray("devices")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void playsAtStartAndTogglesPlaySoundQualityRecord() throws Exception {
        open("101");
        // Playing starts without a tap: the button already shows the pause icon, and exactly one
        // player view has been added to the holder.
        assertEquals(R.drawable.tabbar_pause, icon(R.id.player_play_btn));
        assertEquals(1, ((ViewGroup) view(R.id.player_view_holder)).getChildCount());

        click(R.id.player_sound_btn);
        assertEquals(R.drawable.tabbar_sound, icon(R.id.player_sound_btn));
        click(R.id.player_quality_btn);
        assertEquals(R.drawable.tabbar_quality_clear, icon(R.id.player_quality_btn));
        // Each tap on quality flips between the two drawables, so two taps go from clear to
        // fluency.
        click(R.id.player_quality_btn);
        assertEquals(R.drawable.tabbar_quality_fluency, icon(R.id.player_quality_btn));

        click(R.id.player_record_btn);
        assertEquals(R.drawable.tlsk_icon_video_c, icon(R.id.player_record_btn));
        // Moves the main looper's clock on by 2000 ms. The recording timer runs there, so the
        // duration label advances to two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("00:00:02", ((TextView) view(R.id.player_record_duration_tv)).getText().toString());
        click(R.id.player_record_btn);
        assertEquals(R.drawable.tlsk_icon_video_n, icon(R.id.player_record_btn));

        // While paused the snapshot button is disabled. The second tap resumes and brings the
        // pause icon back.
        click(R.id.player_play_btn);
        assertEquals(R.drawable.tabbar_play, icon(R.id.player_play_btn));
        assertFalse(view(R.id.player_snapshot_btn).isEnabled());
        click(R.id.player_play_btn);
        assertEquals(R.drawable.tabbar_pause, icon(R.id.player_play_btn));
    }

    @Test
    public void snapshotWritesTheDeviceCoverAndShowsIt() throws Exception {
        open("101");
        File cover = new File(TPOpenSDKController.getDeviceCover("101"));
        // The cover file is removed first, so a non-zero length proves this snapshot wrote it.
        // Deleting a missing file only returns false.
        cover.delete();
        click(R.id.player_snapshot_btn);
        assertTrue(cover.length() > 0);
        assertEquals("抓图成功", toast());
        // The thumbnail must now hold a BitmapDrawable. The width check ties it to the image just
        // written.
        assertEquals(16, ((BitmapDrawable) ((ImageView) view(R.id.preview_snap_record_iv)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void anOfflineCameraDoesNotPlay() throws Exception {
        open("103");
        // For 103 the screen stays on the play icon, adds no player view and keeps snapshot
        // disabled.
        assertEquals(R.drawable.tabbar_play, icon(R.id.player_play_btn));
        assertEquals(0, ((ViewGroup) view(R.id.player_view_holder)).getChildCount());
        assertFalse(view(R.id.player_snapshot_btn).isEnabled());
    }

    @Test
    public void joystickMovesTheMotorByDirectionAndStopsOnRelease() throws Exception {
        open("101");
        // The cloud button opens the second page that holds the joystick.
        click(R.id.player_cloud_btn);
        assertEquals(View.VISIBLE, view(R.id.player_second_cloud_layout).getVisibility());
        View stick = view(R.id.preview_motor_joystick);
        // The size is real because setup ran layout, so the points below fall on the stick's
        // edges.
        float w = stick.getWidth(), h = stick.getHeight();
        // Each row is x, y and the expected motorAngle: middle of the left edge gives 180, middle
        // of the top gives 90, middle of the bottom gives 270. One pixel in from the edge keeps
        // the touch inside the view.
        float[][] points = {{1, h / 2, 180}, {w / 2, 1, 90}, {w / 2, h - 1, 270}};
        for (float[] p : points) {
            touch(stick, MotionEvent.ACTION_DOWN, p[0], p[1]);
            // The press is held 50 ms past the long-press timeout before the move is expected, and
            // settle then waits for the move request's answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
            VmsModuleTest.settle();
            assertEquals("操作成功", toast());
            assertEquals((int) p[2], device("101").get("motorAngle").getAsInt());
            assertTrue(device("101").get("motorMoving").getAsBoolean());
            // Releasing sends the stop, after which the device record no longer shows the motor
            // moving while keeping the last angle.
            touch(stick, MotionEvent.ACTION_UP, p[0], p[1]);
            VmsModuleTest.settle();
            assertEquals("停止云台操作", toast());
            assertFalse(device("101").get("motorMoving").getAsBoolean());
        }
    }

    @Test
    public void manualAlarmCountsDownAndStops() throws Exception {
        open("101");
        TextView alarm = (TextView) view(R.id.player_manual_alarm_btn);
        assertEquals(View.VISIBLE, alarm.getVisibility());
        click(R.id.player_manual_alarm_btn);
        // The first tap starts the countdown at 30.
        assertEquals("30", alarm.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // One tick per second on the main looper: 30 minus 3 gives 27.
        assertEquals("27", alarm.getText().toString());
        // The second tap stops the alarm. Idling another 3 s lets any leftover tick run, so the
        // reset label proves the countdown really ended.
        click(R.id.player_manual_alarm_btn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("手动报警", alarm.getText().toString());
        assertEquals(0, device("101").get("alarmUntil").getAsLong());
    }

    @Test
    public void flipReadsTheTypeAndSetsANewOne() throws Exception {
        open("101");
        VMSSDKContext ctx = VMSOpenSDK.getInstance().getSDKContext();
        // Sets type 1 straight through the SDK before the flip page opens, so the page has to read
        // it back rather than show a default. The callback's result is ignored.
        ctx.reqSetFlipType(1, "101", "0", r -> 0);
        VmsModuleTest.settle();
        String[] types = mActivity.getResources().getStringArray(R.array.flip_type_array);

        click(R.id.player_flip_btn);
        // The 100 ms lets delayed posts from opening the page run before settle waits for the
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        VmsModuleTest.settle();
        // The label shows the entry of flip_type_array at the index equal to the stored type.
        assertEquals(types[1], ((TextView) view(R.id.flip_state_tv)).getText().toString());
        assertEquals(1, (int) ctx.getFlipType("101", "0").getData());

        ((Spinner) view(R.id.flip_setting_spinner)).setSelection(2);
        // Choosing index 2 makes the spinner send a set request. Afterwards both the label and the
        // SDK read 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        VmsModuleTest.settle();
        assertEquals(types[2], ((TextView) view(R.id.flip_state_tv)).getText().toString());
        assertEquals(2, (int) ctx.getFlipType("101", "0").getData());
    }

    @Test
    public void talkAndSpeakStartVoiceTalkOnceRecordAudioIsGranted() throws Exception {
        open("101");
        // preview granted RECORD_AUDIO, so it is revoked here to take the request path. The tap
        // must ask for it and leave the second page closed.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        click(R.id.player_talk_btn);
        assertEquals(View.GONE, view(R.id.player_controller_second_page).getVisibility());
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(mActivity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(R.id.player_talk_btn);
        View talking = view(R.id.player_second_talking_btn);
        assertEquals(View.VISIBLE, talking.getVisibility());
        assertTrue(talking.isEnabled());
        // Talking is press-and-hold: down starts it and up stops it. Touches are dispatched
        // directly, so the toasts can be checked with no settle.
        touch(talking, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals("开始对讲", toast());
        touch(talking, MotionEvent.ACTION_UP, 5, 5);
        assertEquals("停止对讲", toast());
        // Back first closes the second page instead of leaving the screen.
        mActivity.onBackPressed();
        assertEquals(View.GONE, view(R.id.player_controller_second_page).getVisibility());

        click(R.id.player_speak_btn);
        View speaking = view(R.id.player_second_speaking_btn);
        assertEquals(View.VISIBLE, speaking.getVisibility());
        assertTrue(speaking.isEnabled());
        // Tapping the speaking button ends the session and closes the second page.
        click(R.id.player_second_speaking_btn);
        assertEquals(View.GONE, view(R.id.player_controller_second_page).getVisibility());
    }

    @Test
    public void backClosesTheSecondPageFirstAndTitleOpensPlayback() throws Exception {
        open("101");
        click(R.id.player_cloud_btn);
        // With the second page open, back only closes it: the main button grid shows again and the
        // activity keeps running.
        mActivity.onBackPressed();
        assertEquals(View.GONE, view(R.id.player_controller_second_page).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.player_button_gl).getVisibility());
        assertFalse(mActivity.isFinishing());

        click(R.id.title_bar_right_tv);
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), next.getComponent().getClassName());
        // Playback is opened with play_mode 2, while the preview Intent carries 1.
        assertEquals(2, next.getIntExtra("play_mode", 0));
        // With no second page open, back finishes the activity.
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void featureButtonsFollowTheDeviceSpec() throws Exception {
        open("102"); // audio without full duplex, no motor, no manual alarm
        // Spec of 102: talk shows, but speak, cloud and manual alarm stay hidden.
        assertEquals(View.VISIBLE, view(R.id.player_talk_btn).getVisibility());
        assertEquals(View.GONE, view(R.id.player_speak_btn).getVisibility());
        assertEquals(View.GONE, view(R.id.player_cloud_btn).getVisibility());
        assertEquals(View.GONE, view(R.id.player_manual_alarm_btn).getVisibility());
    }

    @Test
    public void motorAndAlarmButtonsShowWithoutAudio() throws Exception {
        // Changes the nvr spec in the live data the SDK answers from. The SDK is a singleton, so
        // the flags are put back in finally for the tests that run after this one.
        JsonObject nvr = root().getAsJsonObject("specs").getAsJsonObject("nvr");
        nvr.addProperty("motor", true);
        nvr.addProperty("manualAlarm", true);
        try {
            open("104");
            assertEquals(View.VISIBLE, view(R.id.player_cloud_btn).getVisibility());
            assertEquals(View.VISIBLE, view(R.id.player_manual_alarm_btn).getVisibility());
        } finally {
            nvr.addProperty("motor", false);
            nvr.addProperty("manualAlarm", false);
        }
    }

    @Test
    public void anAlarmReplyAfterCloseIsDropped() throws Exception {
        open("101");
        // The test thread owns this lock, so the worker's callback blocks on lock() until unlock
        // below. That holds back every reply queued behind it.
        ReentrantLock hold = new ReentrantLock();
        hold.lock();
        // the SDK's worker waits here, so the start's reply comes after the screen closed
        VMSOpenSDK.getInstance().getSDKContext().reqGetDeviceModuleSpec("101", "0", r -> {
            hold.lock();
            return 0;
        });
        // performClick, not click: click would call settle, whose request queues behind the
        // blocked one and would wait out its latch.
        view(R.id.player_manual_alarm_btn).performClick();
        mActivity.finish();
        // The screen is fully destroyed before the worker is released, so the alarm reply arrives
        // for a closed screen.
        mController.pause().stop().destroy();
        hold.unlock();
        // There is no assert. The test passes when running that late reply on the main looper
        // throws nothing.
        VmsModuleTest.settle();
    }

    @Test
    public void turningTheScreenWithTheFlipPageOpenKeepsTheFlip() throws Exception {
        open("101");
        VMSSDKContext ctx = VMSOpenSDK.getInstance().getSDKContext();
        // Type 3 is stored before the flip page opens, so any change after turning comes from the
        // screen itself.
        ctx.reqSetFlipType(3, "101", "0", r -> 0);
        click(R.id.player_flip_btn);
        // The screen is turned to landscape and back with the flip page open. After both turns the
        // SDK must still hold 3, so rebuilding the page may not send a different type.
        for (String qualifiers : new String[]{"land", "port"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            mController.configurationChange();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            VmsModuleTest.settle();
        }
        assertEquals(3, (int) ctx.getFlipType("101", "0").getData());
    }

    @Test
    @Config(qualifiers = "land")
    public void startedInLandscapeItPlays() throws Exception {
        open("101");
        // Even when started in landscape, the player view is added.
        assertEquals(1, ((ViewGroup) view(R.id.player_view_holder)).getChildCount());
        // full screen: none of the controls bound in portrait only is there to tap
        assertNull(view(R.id.player_flip_btn));
    }
}
