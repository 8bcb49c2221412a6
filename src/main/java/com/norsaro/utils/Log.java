/*
 * Debug logging that forwards to android.util.Log only when BuildConfig.LOG_DEBUG is true.
 */
package com.norsaro.utils;

import com.sz12308.BuildConfig;

/**
 * Description: 调试日志，只在 BuildConfig.LOG_DEBUG 为 true 时输出到 android.util.Log
 */
public class Log {

    private static final String TAG = "sz12308";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) {
            android.util.Log.d(tag, msg);
        }
    }
}
