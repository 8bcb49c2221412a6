/*
 * Shows toasts one at a time through a shared static reference, and converts dp to pixels, reads
 * the screen width and sets drawable bounds.
 */
package com.norsaro.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

/**
 * Description: 提示、尺寸换算等常用方法
 */
public class CommonUtil {

    // 当前显示的提示，新的提示会替换它
    private static Toast mToast;

    public static void showToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    /**
     * @param duration Toast.LENGTH_SHORT 或 Toast.LENGTH_LONG
     */
    public static void showToast(Context context, String msg, int duration) {
        // Cancelling the previous toast first keeps quick messages from queuing up behind each
        // other.
        cancelToast();
        mToast = Toast.makeText(context, msg, duration);
        mToast.show();
    }

    public static void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    /**
     * dp 转为 px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5 and
        // becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 按图片本身大小设置边界，供 setCompoundDrawables 使用
     */
    public static Drawable getResourceId(Drawable drawable) {
        // Drawables passed to setCompoundDrawables need bounds already set; this uses the
        // intrinsic size and returns the same object.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }
}
