/*
 * Base for API calls sent through one Volley queue shared by every instance. A subclass calls
 * sendRequest with a path and a listener. setRequest prefixes BuildConfig.APIHOST and builds a
 * StringRequest that adds a "sign" parameter and time-based auth headers and decodes the reply as
 * UTF-8. Failures go either to an EventBus NetErrorEvent or to NetErrorHelper's toasts.
 * showProgress opens the loading dialog; it is closed here on error, and by ResponseFactory on
 * success when the listener is one. getDataFromCache lets a subclass answer from CacheUtils before
 * going to the network.
 */
package com.norsaro.net;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norsaro.activity.LJFApplication;
import com.norsaro.config.BaseConfig;
import com.norsaro.event.DialogEvent;
import com.norsaro.event.NetErrorEvent;
import com.norsaro.model.UserInfo;
import com.norsaro.utils.CacheUtils;
import com.norsaro.utils.Log;
import com.norsaro.utils.StringUtils;
import com.sz12308.BuildConfig;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class NetHelper {
    //网络安全码
    public static String access_token = null;
    public static final String appSource = "Android";
    public static final String secretKey = "YOUR_SECRET_KEY";// 加密密钥 不变
    /**
     * The queue is static so all instances share it; the first constructor that runs creates it.
     */
    protected static RequestQueue mQueue;

    protected int requestType = Request.Method.GET;

    // 网络请求的超时时间
    protected int timeout = 60000;

    /**
     * The stored user is read once per instance in the constructor. A helper built before login
     * therefore sends no accToken.
     */
    protected UserInfo mUser;
    Response.Listener<String> listener;
    /**
     * Every request this instance sends is kept here for cancelAllRequest; nothing in this class
     * removes entries.
     */
    private final Set<Request<?>> mCurrentRequests = new HashSet<Request<?>>();


    public NetHelper() {
        // Any exception in this block is swallowed. mUser then stays null and getHeaders sends no
        // accToken.
        try {
            if (mQueue == null) {
                mQueue = Volley.newRequestQueue(LJFApplication.getInstance().getApplicationContext());
            }
            mUser = new BaseConfig<UserInfo>(LJFApplication.getInstance()
                    .getApplicationContext(), "USERINFO")
                    .getObject(UserInfo.class);
        } catch (Exception e) {

        }

    }

    /**
     * 发送api请求
     *
     * @param requestUrl       请求的url地址
     * @param listener         请求的回调
     * @param errorListenerTag 失败回调
     * @return
     */
    protected StringRequest sendRequest(String requestUrl, Response.Listener<String> listener, String errorListenerTag, Map<String, String> params) {
        // Defaults to POST, so params travel in the request body.
        return sendRequest(Request.Method.POST, requestUrl, listener, errorListenerTag, params);
    }

    protected StringRequest sendRequest(int requestType, String requestUrl, Response.Listener<String> listener, String errorListenerTag, Map<String, String> params) {
        StringRequest request = setRequest(requestType, BuildConfig.APIHOST
                + requestUrl, listener, errorListenerTag, params);
        // timeout is the socket timeout in milliseconds. A maxNumRetries of -1 means the first
        // timeout is reported without a retry, and a backoff multiplier of 0 leaves the timeout
        // unchanged.
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, -1, 0f));
        Log.d("timeout:" + timeout);

        // Volley dispatches the request on its own threads and calls the listener on the main
        // thread.
        mQueue.add(request);
        mCurrentRequests.add(request);
        return request;
    }

    /**
     * 设置Request
     *
     * @return
     */
    private StringRequest setRequest(int requestType, String apiURL, Response.Listener<String> listener, final String errorListenerTag, final Map<String, String> params) {

        StringRequest request = new StringRequest(requestType, apiURL,
                listener, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("api", error.getMessage() + "");
                //关闭加载框
                EventBus.getDefault().post(new DialogEvent(DialogEvent.CLOSE_DIALOG));
                // With a tag, the sending page can pick the error up from EventBus by that tag and
                // handle it itself. Without one, NetErrorHelper's default toasts and login
                // redirect apply.
                if (errorListenerTag != null) {
                    EventBus.getDefault().post(new NetErrorEvent(error, errorListenerTag));
                } else {
                    NetErrorHelper.getMessage(error, LJFApplication.getInstance().getApplicationContext());
                }
            }
        }) {
            /**
             * 重载getParams()方法，以POST方式提交参数给服务器端
             */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map;
                if (params != null) {
                    // The signature is computed over the caller's map and then stored in that same
                    // map, so the caller's params gains a "sign" entry.
                    params.put("sign", getSignature(params,
                            "YOUR_SIGN_PASSWORD"));
                    map = params;
                } else {
                    // With no params the signature covers an empty map, so it is the MD5 of the
                    // sign password alone.
                    map = new HashMap<String, String>();
                    map.put("sign", getSignature(map,
                            "YOUR_SIGN_PASSWORD"));
                }
                return map;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> resp = null;

                try {
                    // The body is decoded as UTF-8 whatever charset the headers declare. On an
                    // encoding error or OutOfMemoryError, resp stays null.
                    String jsonString = new String(response.data, "UTF-8");
                    resp = Response.success(
                            jsonString,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                return resp;
            }

            /**
             * 添加accToken验证标识
             *
             * @return
             * @throws AuthFailureError
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // accToken is sent only when a stored user has a non-empty token.
                if (mUser != null && !StringUtils.isNullOrEmpty(mUser.getAccToken()))
                    headers.put("accToken", mUser.getAccToken());
                String time = System.currentTimeMillis() + "";
                headers.put("time", time);
                headers.put("source", appSource);
                // auth is the MD5 of secretKey followed by the millisecond time string, for
                // example secretKey + "1234567890123". The receiver can recompute it from the time
                // header.
                headers.put("auth", StringUtils.getMD5Str(secretKey + time));
                return headers;
            }

        };
        return request;
    }

    /**
     * 取消所有Request
     */
    public void cancelAllRequest() {
        if (mCurrentRequests != null) {
            for (Request<?> request : mCurrentRequests) {
                // A cancelled request gets no response delivered to its listener.
                request.cancel();
            }
        }
    }

    /**
     * 弹框
     *
     * @param msg
     * @param message
     */
    protected void showProgress(int msg, String message) {
        // A msg of 0 or less opens no dialog.
        if (msg > 0) {
            //打开加载框
            EventBus.getDefault().post(new DialogEvent(message, msg));
        }
    }

    /**
     * 取缓存数据
     *
     * @param key
     * @return
     */
    protected boolean getDataFromCache(String key, Response.Listener<String> lis) {
        //取出缓存数据
        String result = (String) CacheUtils.readObject(key);
        // Cached data is used only when it is non-empty and isCacheDataFailure reports false for
        // the key. The listener then receives it synchronously, and true tells the caller it may
        // skip the network call.
        if (!StringUtils.isNullOrEmpty(result)

                && !CacheUtils.isCacheDataFailure(key)) {
            lis.onResponse(result);
            return true;
        }
        return false;
    }

    /**
     * 对请求参数进行调整
     * <p>
     *
     * @param reqMap
     * @param secretKey
     * @return
     */
    public static String getSignature(Map<String, String> reqMap,
                                      String secretKey) {
        String init = "";
        List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(
                reqMap.entrySet());
        // 对所有传入参数按照字段名的 ASCII 码从小到大排序（字典序）
        Collections.sort(infoIds,
                new Comparator<Map.Entry<String, String>>() {
                    public int compare(Map.Entry<String, String> o1,
                                       Map.Entry<String, String> o2) {
                        // String.compareTo orders by UTF-16 code units, which matches ASCII order
                        // for ASCII keys; a null key throws here.
                        return (o1.getKey()).compareTo(o2.getKey());
                    }
                });
        for (Map.Entry<String, String> item : infoIds) {
            // Each entry adds key=value&, so {b=2, a=1} gives a=1&b=2& before the secret is
            // appended. A null value is written as the text null.
            init += item.getKey() + "=" + item.getValue() + "&";
        }
        init += secretKey;
        String retSignature = StringUtils.getMD5Str(init);
        // The digest string is upper-cased, so any letters in it are capitals.
        retSignature = retSignature.toUpperCase();
        return retSignature;
    }
}
