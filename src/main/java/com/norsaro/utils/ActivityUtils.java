/*
 * Keeps a static list of activities registered by addActivity and dropped by removeActivity, so
 * finishAll can close them together and exit can end the process after that.
 */
package com.norsaro.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 记录打开的 Activity，用于退出登录时关闭全部页面或退出程序
 */
public class ActivityUtils {

    private static List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有记录的页面
     */
    public static void finishAll() {
        // 复制一份再关闭，onDestroy 中的 removeActivity 不影响遍历
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing the list drops every reference, even for activities whose removeActivity call
        // has not run yet.
        activities.clear();
    }

    /**
     * 退出程序
     */
    public static void exit() {
        finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
