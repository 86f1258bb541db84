/*
 * Shows a QR code that carries Wi-Fi credentials for a device to scan, then waits for that device
 * to be added. The SSID and password come from the launch intent; the password goes through
 * encodeWifiPass, both go into a JSON object, and create2DCode draws the JSON text as a bitmap. A
 * 3-second timer then calls addDevice with the device serial and validation code until the first
 * successful response, which stops the timer and closes the screen. The shared subscribe field is
 * how the timer, the success handler and onDestroy coordinate stopping.
 */
package com.dratelor.cloudss;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.dratelor.cloudss.base.BaseActivity;
import com.dratelor.cloudss.basic.utils.StatusBarUtil;
import com.dratelor.cloudss.netmodule.base.bean.bean;
import com.dratelor.cloudss.netmodule.net.retrofit.impl.AppImpl;
import com.dratelor.cloudss.netmodule.net.retrofit.request.ResponseData;
import com.dratelor.cloudss.netmodule.net.retrofit.subscriber.DefaultSubscriber;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class QrCodeActivity extends BaseActivity {
    /**
     * Handle to the 3-second polling timer. It is created in startTask and cleared after
     * unsubscribing, either by a successful addDevice response or by onDestroy, so a non-null
     * value means polling is still running.
     */
    private Subscription subscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setLightStatusBarColor(QrCodeActivity.this);
        }

        Intent mIntent = getIntent();
        String wifi_name = mIntent.getStringExtra("wifi_name");
        String wifi_pas = mIntent.getStringExtra("");
        String deviceSn = mIntent.getStringExtra("deviceSn");
        String validateCode = mIntent.getStringExtra("validateCode");

        //设置顶部标签
        getTopBarView().setTopBar(R.drawable.selector_back_icon, -1, -1, this);
        ImageView iv_code = findViewById(R.id.iv_code);
        // If create2DCode fails it returns null, which leaves the image view empty while polling
        // still starts below.
        iv_code.setImageBitmap(create2DCode(QrCodeActivity.createNewWifiConfigQRStr(wifi_name, wifi_pas)));

        //开始轮询
        startTask(deviceSn, validateCode);
    }

    /**
     * Any earlier timer is cancelled first, so at most one poll loop runs for this activity.
     */
    private void startTask(String deviceSn, String validateCode) {
        if (subscribe != null) {
            subscribe.unsubscribe();
            subscribe = null;
        }

        // interval emits its first tick after 3 seconds, not at once, so the first addDevice
        // request goes out 3 s after the screen opens. Ticks are moved to the main thread because
        // the success handler finishes the activity.
        subscribe = Observable.interval(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long index) {
                        addDevice(deviceSn, validateCode);
                    }
                });
    }

    /**
     * Builds the JSON text that goes into the QR code from the SSID and the result of
     * encodeWifiPass on the password. If anything throws, including a null pwd failing inside
     * encodeWifiPass, the exception is printed and an empty string is returned.
     */
    public static String createNewWifiConfigQRStr(String ssid, String pwd) {
        String str = "";
        try {
            JSONObject wifiInfo = new JSONObject();
            wifiInfo.put("", ssid);
            wifiInfo.put("", QrCodeActivity.encodeWifiPass(pwd));
            str = wifiInfo.toString();
            Log.e("newWifiConfigQRStr", "length=" + str.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Renders str as a square QR code 500 dp on each side, converted to pixels with dip2px. It
     * uses no quiet-zone margin, UTF-8 text and the lowest (L) error correction, so more data
     * fits. Returns null if encoding fails.
     */
    public Bitmap create2DCode(String str) {
        Bitmap mb = null;
        try {
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hst.put(EncodeHintType.MARGIN, 0);
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, dip2px(this, 500), dip2px(this, 500), hst);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];

            // Only dark modules are written. Every other entry stays 0, which in ARGB_8888 is
            // fully transparent, so light areas show whatever lies behind the image view.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = Color.BLACK;
                    }
                }
            }
            mb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mb.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mb;
    }

    /**
     * XORs each password byte with the key byte at the same index, cycling through the key, then
     * Base64-encodes the result without line breaks. Bytes are taken in the platform default
     * charset.
     */
    public static String encodeWifiPass(String pass) {
        byte[] bytePass = pass.getBytes();
        int passLen = bytePass.length;
        byte[] keyBytes = "".getBytes();
        int keyLen = keyBytes.length;
        byte[] newByte = new byte[passLen];
        for (int i = 0; i < passLen; i++) {
            // When a byte equals its key byte the XOR would give zero, so that byte is kept
            // unchanged instead.
            if (bytePass[i] == keyBytes[i % keyLen]) {
                newByte[i] = bytePass[i];
            } else {
                newByte[i] = (byte) (bytePass[i] ^ keyBytes[i % keyLen]);
            }
        }
        String encodeStr = Base64.encodeToString(newByte, Base64.NO_WRAP);
        Log.e("newCreateQRStr", "encodeWifiPassStr length=" + encodeStr.length());
        return encodeStr;
    }

    /**
     * Converts dp to whole pixels, rounding to the nearest value. For example, 500 dp at density
     * 3.0 gives 1500 + 0.5, truncated to 1500; at density 2.625 it gives 1312.5 + 0.5 = 1313.
     */
    public int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.left_btn) {
            onBackPressed();

        }
    }

    /**
     * Sends one poll to the add-device request with the serial and validation code. Errors are
     * swallowed, so the timer simply retries on the next tick.
     */
    private void addDevice(String deviceSn, String validateCode) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceSn", deviceSn);
        map.put("validateCode", validateCode);
        AppImpl.getInstance(this)
                .addDevice(map)
                .subscribe(new DefaultSubscriber<ResponseData<bean>>() {
                    @Override
                    public void onNext(ResponseData<bean> objectResponseData) {
                        // The null check makes this close the screen only once. Several requests
                        // may be in flight, and the first success cancels the timer and clears the
                        // field, so later successes do nothing.
                        if (subscribe != null) {
                            subscribe.unsubscribe();
                            subscribe = null;
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so no further ticks start requests after the activity is gone.
        if (subscribe != null) {
            subscribe.unsubscribe();
            subscribe = null;
        }
    }
}
