/*
 * Sends blocking HTTP POST requests with Apache HttpClient and returns the reply body, or an
 * error, as a String. postFile sends a multipart entity and post sends URL-encoded UTF-8 form
 * fields. Apart from the entity, both follow the same steps: build the HttpPost with optional
 * headers, create a new client with 60-second timeouts, execute the request, then read the body
 * when the status is 200. Caught failures and non-200 statuses are turned by getErrMsg into a
 * small JSON string with resultCode and resultMsg, so callers parse one shape whether the call
 * worked or not. Each call builds its own client instead of reusing one.
 */
package com.norsaro.net;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 接口请求底层类
 *
 */
public class ApiRequset {
    static String TAG = "ApiRequset ==== ";

    /**
     * MultipartEntity 类型封装参数
     *
     * @param url
     * @param multObj
     * @param header
     * @return
     */
    public static String postFile(String url, MultipartEntity multObj, Header[] header) {
        String content = null;
        HttpPost httpPost = new HttpPost(url);
        if (header != null) {
            httpPost.setHeaders(header);
        }
        // A new client is made for each call, and the connection manager it owns is shut down
        // below once the response has been handled.
        HttpClient httpClient = new DefaultHttpClient();
        // Both values are milliseconds, so 60 * 1000 = 60000. That allows one minute to open the
        // connection and one minute of silence while waiting for data.
        httpClient.getParams().setParameter("http.connection.timeout", 60 * 1000);
        httpClient.getParams().setParameter("http.socket.timeout", 60 * 1000);
        HttpResponse httpResponse = null;
        try {
            // A null multObj sends a POST with no body rather than failing.
            if (multObj != null) {
                httpPost.setEntity(multObj);
            }
            httpResponse = httpClient.execute(httpPost);
        } catch (ConnectTimeoutException hhe) {
            hhe.printStackTrace();
            content = getErrMsg("0118", "链接超时，请检查网络是否链接");
            return content;
        } catch (HttpHostConnectException hhe) {
            hhe.printStackTrace();
            content = getErrMsg("0117", "未链接到服务器，请检查网络是否链接");
            return content;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            content = getErrMsg("0111", "未找到服务器，请检查网络是否链接");
            return content;
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
            content = getErrMsg("0112", "字符编码错误");
            return content;
        } catch (ClientProtocolException cpe) {
            cpe.printStackTrace();
            content = getErrMsg("0113", "http协议错误");
            return content;
        } catch (Exception ioe) {
            ioe.printStackTrace();
            content = getErrMsg("0114", ioe.toString());
            return content;
        }

        // Only status 200 is read as a body; every other status goes to the else branch.
        if (httpResponse != null && HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
            HttpEntity httpEntity = httpResponse.getEntity();
            try {
                // EntityUtils decodes the body with the charset from the response's Content-Type
                // header. When no charset is given it falls back to ISO-8859-1.
                content = EntityUtils.toString(httpEntity);
            } catch (ParseException je) {
                je.printStackTrace();
                content = getErrMsg("0116", "数据转换");
            } catch (IOException ioe) {
                ioe.printStackTrace();
                content = getErrMsg("0114", "IO错误");
            } finally {
                if (httpPost != null)
                    httpPost.abort();
                if (httpClient != null)
                    httpClient.getConnectionManager().shutdown();
            }
        } else {
            // The status code goes into the message, so a 404 reply yields resultCode 0115 with
            // resultMsg 请求返回Code：404.
            content = getErrMsg("0115", "请求返回Code：" + httpResponse.getStatusLine().getStatusCode());
            httpClient.getConnectionManager().shutdown();
        }
        return content;
    }

    /**
     * ************** Post 请求 *****************
     * List<NameValuePair> 类型封装参数
     * 并设置http头
     *
     * @param url
     * @param formparams
     * @return
     */
    public static String post(String url, List<NameValuePair> formparams, Header[] header) {
        String content = null;
        HttpPost httpPost = new HttpPost(url);
        if (header != null) {
            httpPost.setHeaders(header);
        }

        // The steps are the same as postFile; only the entity built below differs.
        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter("http.connection.timeout", 60 * 1000);
        httpClient.getParams().setParameter("http.socket.timeout", 60 * 1000);
        HttpResponse httpResponse = null;
        try {
            if (formparams != null) {
                // Form values are URL-encoded as UTF-8, so non-ASCII text reaches the server
                // intact. A null list leaves the POST without a body.
                httpPost.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
            }
            httpResponse = httpClient.execute(httpPost);
        } catch (ConnectTimeoutException hhe) {
            hhe.printStackTrace();
            content = getErrMsg("0118", "链接超时，请检查网络是否链接");
            return content;
        } catch (HttpHostConnectException hhe) {
            hhe.printStackTrace();
            content = getErrMsg("0117", "未链接到服务器，请检查网络是否链接");
            return content;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            content = getErrMsg("0111", "未找到服务器，请检查网络是否链接");
            return content;
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
            content = getErrMsg("0112", "字符编码错误");
            return content;
        } catch (ClientProtocolException cpe) {
            cpe.printStackTrace();
            content = getErrMsg("0113", "http协议错误");
            return content;
        } catch (Exception ioe) {
            ioe.printStackTrace();
            content = getErrMsg("0114", ioe.toString());
            return content;
        }

        if (httpResponse != null && HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
            HttpEntity httpEntity = httpResponse.getEntity();
            try {
                content = EntityUtils.toString(httpEntity);
            } catch (ParseException je) {
                je.printStackTrace();
                content = getErrMsg("0116", "数据转换");
            } catch (IOException ioe) {
                ioe.printStackTrace();
                content = getErrMsg("0114", "IO错误");
            } finally {
                if (httpPost != null)
                    httpPost.abort();
                if (httpClient != null)
                    httpClient.getConnectionManager().shutdown();
            }
        } else {
            content = getErrMsg("0115", "请求返回Code：" + httpResponse.getStatusLine().getStatusCode());
            httpClient.getConnectionManager().shutdown();
        }
        return content;
    }

    /**
     * Backslashes are escaped before quotes, because doing quotes first would double the
     * backslashes just added for them. For example, the message a"b becomes
     * {"resultCode":"0114","resultMsg":"a\"b"}.
     */
    private static String getErrMsg(String code, String message) {
        // JSON like the server's replies, which the callers parse as WebResult
        return "{\"resultCode\":\"" + code + "\"," +
                "\"resultMsg\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }
}
