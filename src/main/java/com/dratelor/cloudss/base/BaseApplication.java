/*
 * Application subclass whose startup stores a static reference to itself and initialises
 * MySharedPreference, ErrorUtil's context and ScreenUtils. It then makes sure the app directory
 * contains a .nomedia file.
 */
package com.dratelor.cloudss.base;

import com.dratelor.cloudss.basic.consts.AppConsts;
import com.dratelor.cloudss.basic.utils.FileUtil;
import com.dratelor.cloudss.basic.utils.MySharedPreference;
import com.dratelor.cloudss.basic.utils.ScreenUtils;
import com.dratelor.cloudss.utils.ErrorUtil;

import io.dcloud.application.DCloudApplication;

import java.io.File;
import java.io.IOException;

public class BaseApplication extends DCloudApplication {

    // 保存Application的对象
    public static BaseApplication mAppInstance;

    @Override
    public void onCreate() {
        // The parent onCreate runs before any of this app's setup.
        super.onCreate();
        mAppInstance = this;
        MySharedPreference.init(this); // 初始化SharedPreference
        ErrorUtil.getInstance().setmContext(this);
        ScreenUtils.init(this);
        initMediaIgnore();
    }


    /**
     * 判断APP_PATH下的".nomedia"文件是否存在，不存在则创建
     */
    private void initMediaIgnore() {
        // The directory is created first so that the file below has a parent folder.
        FileUtil.createDirectory(AppConsts.APP_PATH);
        // The path is joined by plain concatenation, so APP_PATH must end with a separator for the
        // file to land inside the directory.
        File fEndMedia = new File(AppConsts.APP_PATH + ".nomedia");
        // Also attempts creation when the path exists but is not a regular file; for a directory
        // createNewFile returns false and nothing changes.
        if (!fEndMedia.exists() || !fEndMedia.isFile()) {
            try {
                fEndMedia.createNewFile();
            } catch (IOException e) {
                // A failure is only printed, and startup continues without the file.
                e.printStackTrace();
            }
        }
    }

}
