/*
 * Checks the module from the host's side under Robolectric: its two test functions, the
 * native-page round trip through startActivityForResult, the fields AppActivity derives from its
 * appid extra, and what application start-up leaves behind. host() builds an AppActivity with or
 * without an appid extra. tapText drives a page whose single tap sets a result and finishes, and
 * it returns that result so it can be fed back to the module.
 */
package com.dratelor.cloudss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.dratelor.cloudss.base.BaseApplication;
import com.dratelor.cloudss.basic.consts.AppConsts;
import com.dratelor.cloudss.basic.utils.ScreenUtils;
import com.dratelor.cloudss.utils.ErrorUtil;

import io.dcloud.AppActivity;
import io.dcloud.feature.uniapp.UniSDKInstance;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** The host's side of the cloud module: its JS methods, native page, app start. */
@RunWith(RobolectricTestRunner.class)
public class CloudModuleTest {

    private static AppActivity host(String appid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class);
        // Without the extra the activity sees a null appid, which the last check shows as
        // "Main_Path_null".
        if (appid != null) {
            intent.putExtra("appid", appid);
        }
        return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
    }

    @Test
    public void testFuncsAnswerSuccess() {
        DratelorModule module = new DratelorModule();
        List<Object> results = new ArrayList<>();
        module.testAsyncFunc(new JSONObject(), results::add);
        // A null callback is tolerated: the call neither throws nor adds to results, which stay at
        // one entry.
        module.testAsyncFunc(new JSONObject(), null);
        assertEquals(1, results.size());
        assertEquals("success", ((JSONObject) results.get(0)).getString("code"));
        assertEquals("success", module.testSyncFunc(new JSONObject()).getString("code"));
    }

    @Test
    public void gotoNativePageReturnsRespond() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DratelorModule module = new DratelorModule();
        // With only the Application behind the SDK instance, gotoNativePage starts nothing, as the
        // next assertion checks.
        module.mUniSDKInstance = new UniSDKInstance(app);
        module.gotoNativePage();
        assertNull(shadowOf(app).getNextStartedActivity());

        // as the host calls it: the module by its declared name, the result handed on by the host
        AppActivity activity = host("__UNI__A");
        // Created by the host under its declared name, the module is tied to that activity, so the
        // page is started from it for a result.
        module = (DratelorModule) activity.createModule("DratelorModule");
        module.gotoNativePage();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NativePageActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(DratelorModule.REQUEST_CODE, started.requestCode);
        Intent result = tapText(NativePageActivity.class, started.intent);

        // Cleared so the log checks below see only what the two following calls write.
        ShadowLog.clear();
        // A direct call with REQUEST_CODE_JVOSION as the request code writes nothing under
        // TestModule.
        module.onActivityResult(DratelorModule.REQUEST_CODE_JVOSION, DratelorModule.REQUEST_CODE, result);
        assertTrue(ShadowLog.getLogsForTag("TestModule").isEmpty());
        // Delivered through the host with REQUEST_CODE, the result reaches the module, which logs
        // a fixed prefix followed by the page's respond extra.
        shadowOf(activity).receiveResult(started.intent, DratelorModule.REQUEST_CODE, result);
        assertEquals("原生页面返回----我是原生页面", ShadowLog.getLogsForTag("TestModule").get(0).msg);

        assertEquals("我是原生页面", tapText(TestActivity.class, new Intent()).getStringExtra("respond"));
    }

    /** Taps the page's text; returns the result it set. */
    private static Intent tapText(Class<? extends Activity> page, Intent intent) {
        Activity activity = Robolectric.buildActivity(page, intent).setup().get();
        // The tapped view is the first child of the layout root inside the content frame, so a
        // different page layout would break this lookup.
        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        frame.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(DratelorModule.REQUEST_CODE, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void appInitTaskRunsInHostActivity() {
        AppActivity activity = host("__UNI__C10D");
        assertEquals("__UNI__C10D", activity.appid);
        // The tag is "Main_Path_" followed by the appid, as both calls show.
        assertEquals("Main_Path___UNI__C10D", activity.mainPathTag);
        assertNotNull(activity.initCallback);
        assertEquals("Main_Path_null", host(null).mainPathTag);
    }

    @Test
    public void applicationStart() {
        // BaseApplication.onCreate ran when Robolectric started the app
        assertSame(RuntimeEnvironment.getApplication(), BaseApplication.mAppInstance);
        assertTrue(new File(AppConsts.APP_PATH + ".nomedia").isFile());
        assertTrue(ScreenUtils.screenWidth > 0);
        // Start-up installs ErrorUtil's singleton as the default handler for uncaught exceptions.
        assertSame(ErrorUtil.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }
}
