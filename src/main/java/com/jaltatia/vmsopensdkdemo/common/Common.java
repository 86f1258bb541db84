package com.jaltatia.vmsopensdkdemo.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Shared constants: the device-add account (a setting, with these values by default), the storage
 * path, and intent extra keys.
 */
public class Common {

    // -------------------------------------------- 管理员账户配置 -------------------------------------------------
    /** 管理员账户名称 */
    public static final String DEVICE_ADD_USERNAME = "admin";
    /** 管理员密码-需自行修改 */
    public static final String DEVICE_ADD_PASSWORD = "123456";
    /** 设置中的管理员账户名称、密码（TPUtils 的设置），未设置时用上面的默认值 */
    public static final String DEVICE_ADD_USERNAME_PREF = "device_add_username_pref";
    public static final String DEVICE_ADD_PASSWORD_PREF = "device_add_password_pref";
    /** 文件存取路径 */
    public static final String FILE_PATH = new File(Environment.getExternalStorageDirectory(),
            "VMSCloudSDK").toString();

    /** 添加设备时登录设备、并设为设备新账户的管理员账户名称 */
    public static String getDeviceAddUsername(Context context) {
        return TPUtils.getString(context, DEVICE_ADD_USERNAME_PREF, DEVICE_ADD_USERNAME);
    }

    /** 添加设备时登录设备、并设为设备新密码的管理员密码 */
    public static String getDeviceAddPassword(Context context) {
        return TPUtils.getString(context, DEVICE_ADD_PASSWORD_PREF, DEVICE_ADD_PASSWORD);
    }

    /**
     * 获取设备封面路径
     * @param dev_id 设备ID
     */
    public static String getDeviceCover(String dev_id){
        // Joined by plain string concatenation, not as a child path. For example, dev_id "abc"
        // gives ".../VMSCloudSDK_deviceId_abc.jpg", a file beside the VMSCloudSDK directory.
        return FILE_PATH + "_deviceId_" + dev_id + ".jpg";
    }

    /**
     * IntentCode值，参数传递使用
     */
    public class IntentCode{
        /** 区域ID */
        public static final String REGION = "regionID";
        /** 项目ID */
        public static final String PROJECT = "projectID";

        /** 设备信息 */
        public static final String DEVICE_INFO = "device_info";
        /** Server地址 */
        public static final String SERVER_IP = "server_ip";
        /** Server端口号 */
        public static final String SERVER_PORT = "server_port";
        /** SoftAP 扫描Wifi 信息*/
        public static final String WIFI_INFO = "wifi_info";

    }

}
