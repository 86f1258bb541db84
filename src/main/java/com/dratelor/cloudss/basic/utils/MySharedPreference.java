/*
 * Static access to the private cloudss preferences file; init must run first, since sp is null
 * until then. putString applies asynchronously, but later reads already see the value.
 */
package com.dratelor.cloudss.basic.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The module's preferences.
 */
public class MySharedPreference {
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("cloudss", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
