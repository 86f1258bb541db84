package com.jaltatia.vmsopensdkdemo.device;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vmsopensdk.VMSOpenSDK;
import com.jaltatia.vmsopensdk.VMSSDKContext;
import com.jaltatia.vmsopensdk.bean.VMSSDKDevice;
import com.jaltatia.vmsopensdk.openctx.VMSReqListener;
import com.jaltatia.vmsopensdk.openctx.VMSSDKResponse;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Shared steps of the device screens' tests: permissions, waiting, the SDK's answers. */
final class DeviceTestSupport {
    private DeviceTestSupport() {
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static VMSSDKContext sdk() {
        return VMSOpenSDK.getInstance().getSDKContext();
    }

    /** Runs the main looper until the condition holds (screens load on their own threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static void idle() throws Exception {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The answer of a req* call, waited for whether the SDK answers at once or on its worker. */
    static <T> VMSSDKResponse<T> answer(Request<T> request) throws Exception {
        final AtomicReference<VMSSDKResponse<T>> result = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        request.send(new VMSReqListener<T>() {
            @Override
            public int callBack(VMSSDKResponse<T> response) {
                result.set(response);
                latch.countDown();
                return 0;
            }
        });
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        return result.get();
    }

    static VMSSDKDevice device(String regionId, String id) throws Exception {
        for (VMSSDKDevice d : DeviceTestSupport.<List<VMSSDKDevice>>answer(l -> sdk().reqGetDeviceInRegion(regionId, null, l)).getData()) {
            if (d.getID().equals(id)) {
                return d;
            }
        }
        throw new AssertionError("no device " + id);
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position);
    }

    interface Request<T> {
        void send(VMSReqListener<T> listener);
    }
}
