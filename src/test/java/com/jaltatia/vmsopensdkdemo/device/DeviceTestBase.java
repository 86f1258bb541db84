/*
 * Helpers that the device-screen tests extend. A @Before hook grants storage permissions. Static
 * helpers reach the SDK context and pump the Robolectric main looper until a condition holds. They
 * also turn listener-based req* calls into blocking returns through a latch, and read views.
 * answer is the core that ok and device both go through, and idle is built from repeated waitFor
 * calls.
 */
package com.jaltatia.vmsopensdkdemo.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vmsopensdk.VMSOpenSDK;
import com.jaltatia.vmsopensdk.VMSSDKContext;
import com.jaltatia.vmsopensdk.bean.VMSSDKDevice;
import com.jaltatia.vmsopensdk.openctx.VMSReqListener;
import com.jaltatia.vmsopensdk.openctx.VMSSDKResponse;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Shared steps of the device screens' tests: permissions, waiting, the SDK's answers. */
abstract class DeviceTestBase {
    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static VMSSDKContext sdk() {
        return VMSOpenSDK.getInstance().getSDKContext();
    }

    /**
     * Alternates 20 ms of looper time with 20 ms of real sleep, so work posted from other threads
     * lands and then runs. Once the condition has stayed false for more than 5 s of wall time, the
     * assertion fails the test. The condition is checked only after idling, so even a condition
     * that is already true costs one idle pass.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Runs five rounds of a real 20 ms sleep plus one looper pass. Since waitFor with an
     * always-true condition returns after a single idleFor, background answers get about 100 ms to
     * be posted and drained.
     */
    static void idle() throws Exception {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            waitFor(() -> true);
        }
    }

    /** The answer of a req* call, at once or from the SDK's worker. */
    static <T> VMSSDKResponse<T> answer(Request<T> request) throws Exception {
        // The one-slot array exists because the lambda can only capture effectively final locals.
        // The latch makes the caller wait whether the listener fires synchronously inside send or
        // later on another thread. A missing answer fails after 5 s rather than returning null.
        final Object[] result = new Object[1];
        final CountDownLatch latch = new CountDownLatch(1);
        request.send(response -> {
            result[0] = response;
            latch.countDown();
            return 0;
        });
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        // The unchecked cast holds because the listener handed to send was typed
        // VMSReqListener<T>.
        return (VMSSDKResponse<T>) result[0];
    }

    static void ok(Request<Void> request) throws Exception {
        // These tests take error code 0 as success.
        assertEquals(0, answer(request).getErrCode());
    }

    static VMSSDKDevice device(String regionId, String id) throws Exception {
        // Lists the region's devices with a null second argument and scans them for an equal ID.
        // If none matches, the caller gets null rather than a failure. The explicit type witness
        // on answer lets the for-each see a List.
        for (VMSSDKDevice d : DeviceTestBase.<List<VMSSDKDevice>>answer(l -> sdk().reqGetDeviceInRegion(regionId, null, l)).getData()) {
            if (d.getID().equals(id)) {
                return d;
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Returns null while the position has no bound holder, for example before layout; callers
        // wait until it is there.
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Adapts any req* call whose last argument is the listener, so answer can take a lambda such
     * as l -> sdk().reqX(..., l).
     */
    interface Request<T> {
        void send(VMSReqListener<T> listener);
    }
}
