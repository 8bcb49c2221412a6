/*
 * Reads this app's manifest meta-data, version code and version name through the PackageManager.
 * Each lookup returns a fallback instead of throwing when the package cannot be found.
 */
package com.norsaro.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Description: 读取 AndroidManifest 中的 meta-data 和版本信息
 */
public class ManifestMetaData {

    /**
     * 取 application 下的 meta-data 值，没有该项时返回 ""
     */
    public static String getString(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // String.valueOf turns non-string meta-data, such as integers or booleans, into
                // text.
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Returned both when the key is absent and when the package lookup fails, so callers
        // cannot tell the two apart.
        return "";
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Zero stands for "unknown" when the package lookup fails.
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
