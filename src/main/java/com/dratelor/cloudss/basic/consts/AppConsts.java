package com.dratelor.cloudss.basic.consts;

import android.os.Environment;

import java.io.File;

/**
 * 常量
 */
public class AppConsts {
    /** The module's folder on external storage; ends with a separator. */
    public static final String APP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "cloudss" + File.separator;

    /** MySharedPreference key of the cloud API's base URL. */
    public static final String KEY_BASE_URL = "cloud_base_url";
    /** The cloud API's base URL when none is set; ends with "/". */
    public static final String DEFAULT_BASE_URL = "https://cloud.dratelor.com/";
}
