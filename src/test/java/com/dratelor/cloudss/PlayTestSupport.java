/*
 * Shared helpers for the play-screen tests: polling the main looper, building a play intent and
 * forcing a fixed layout.
 */
package com.dratelor.cloudss;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dratelor.cloudss.live.play.ui.JVMultiPlayActivity;
import com.dratelor.cloudss.netmodule.base.bean.PlayBean;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

final class PlayTestSupport {

    /** Idles the main looper until the condition holds (at most 5 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls until the condition holds or 5000 ms pass. On timeout it returns quietly, so the
        // caller's next assertion reports the failure.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background threads time to post their results before the next idle.
            Thread.sleep(20);
        }
        // One last idle runs whatever was posted together with the change that made the condition
        // true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent playIntent(Class<?> activity, String sn, int ability) {
        PlayBean<Object> bean = new PlayBean<>(1, sn, 1, "前门", 1, 2, ability, 1);
        // The bean is passed as a JSON string under PLAY_BEAN_LIST, the form JVMultiPlayActivity
        // reads.
        return new Intent(RuntimeEnvironment.getApplication(), activity)
                .putExtra(JVMultiPlayActivity.PLAY_BEAN_LIST, JSONObject.toJSONString(bean));
    }

    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }
}
