/*
 * Shared demo constants: a working folder under external storage, preference keys, and the path of
 * a device's cover image.
 */
package com.jaltatia.vmsopensdkdemo;

import android.os.Environment;

import java.io.File;

public class TPOpenSDKController {
    // demo file directory path
    public static final String FILE_PATH = new File(
            Environment.getExternalStorageDirectory(), "TPOpenSDK").toString();

    public static final String SERVER_IP_PREF = "server_ip_pref";
    public static final String SERVER_PORT_PREF = "server_port_pref";
    public static final String PROJECT_BEAN_PREF = "project_bean_pref";
    public static final String REGION_BEAN_PREF = "region_bean_pref";
    public static final String DEVICE_BEAN_PREF = "device_bean_pref";

    /**
     * get device cover file path
     */
    public static String getDeviceCover(String deviceId) {
        // Builds the path by string concatenation, for example device "42" maps to FILE_PATH +
        // "/deviceId_42.jpg".
        return FILE_PATH + "/" + "deviceId_" + deviceId + ".jpg";
    }

}
