package io.dcloud.base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "io.dcloud.base";
    public static final String BUILD_TYPE = "release";
    public static final String V ="";
    public static final String innerVersion ="1.9.9.81501";
    public static final String t ="1663320025032";
    public static final boolean isSDK =false;
    public static final boolean isUniMPSdk =false;
    public static final boolean isOnlinePackage =true;
}
