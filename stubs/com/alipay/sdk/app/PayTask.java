// Stand-in for the Alipay SDK's PayTask: answers every payment as not paid (cancelled by the user).
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * No Alipay app or service stands behind this. pay() answers with the result string of a payment
 * the user cancelled; only a test's own call to {@link #setAnswer(String)} can change that.
 */
public class PayTask {
    /** The result string of a payment the user cancelled: status 6001. */
    public static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";

    private static volatile String answer = UNPAID;

    public PayTask(Activity activity) {
    }

    /** For tests: the result string pay() gives from now on. */
    public static void setAnswer(String result) {
        answer = result;
    }

    public String pay(String orderInfo) {
        return answer;
    }
}
