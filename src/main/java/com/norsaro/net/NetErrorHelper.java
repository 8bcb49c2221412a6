/*
 * Turns a Volley failure into user feedback: a toast chosen by error type and, for server-side
 * failures, a look at the HTTP status. A 401 or 302 sends the user to the login screen. getMessage
 * picks the branch, isServerProblem and isNetworkProblem classify the error, and handleServerError
 * reads the status code.
 */
package com.norsaro.net;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.norsaro.activity.LoginActivity;
import com.norsaro.utils.CommonUtil;
import com.sz12308.R;

/**
 * Volley网络请求异常处理
 *
 */
public class NetErrorHelper {
    static String tag = "VolleyErrorHelper";

    /**
     * 聊解Volley异常
     *
     * @param error
     * @param context
     */
    public static void getMessage(Object error, Context context) {
        // Timeouts are tested first, so they get their own toast before the broader checks run.
        if (error instanceof TimeoutError) {
            CommonUtil.showToast(context, R.string.timeout_error);
            Log.d(tag, "连接服务器超时");
        } else if (isServerProblem(error)) {
            // The server branch shows no toast of its own here; handleServerError only shows one
            // for the login case.
            handleServerError(error, context);
        } else if (isNetworkProblem(error)) {
            CommonUtil.showToast(context, R.string.mobile_net_error);
            Log.d(tag, "亲，您的手机网络不太顺畅哦~");
        } else {
            CommonUtil.showToast(context, R.string.net_error);
        }
    }

    public static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError)
                || (error instanceof NoConnectionError);
    }

    public static boolean isServerProblem(Object error) {
        return (error instanceof ServerError)
                || (error instanceof AuthFailureError);
    }

    private static void handleServerError(Object err, Context context) {
        // The cast holds because only ServerError or AuthFailureError reach this method, and both
        // are VolleyError types. networkResponse is null when no reply was received.
        VolleyError error = (VolleyError) err;
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            switch (response.statusCode) {
                //需要登录认证
                case 401:
                case 302:
                    Log.d(tag, "认证失败,请先登录");
                    CommonUtil.showToast(context, R.string.tips_net_expired);
                    Intent intent = new Intent(context, LoginActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity
                    // context, such as the application context that NetHelper passes in.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    context.startActivity(intent);
                    break;
                case 404:
                case 422:
                case 500:
                    Log.d(tag, String.format("服务器%d错误,可能原因本地请求api地址写错或者服务器不存在该api",
                            response.statusCode));
                    break;
                default:
                    Log.d(tag, "连接服务器超时");
                    break;
            }

        } else {
            Log.d(tag, "其他网络异常");
        }

    }

}
