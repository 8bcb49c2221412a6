// Stand-in for the Alipay SDK's PayTask: answers every payment as not paid (the payment failed).
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * No Alipay app or service stands behind this. pay() answers with the result string of a payment
 * that failed; only a test's own call to {@link #setAnswer(String)} can change that.
 */
public class PayTask {
    /** The result string of a payment that failed: status 4000. */
    public static final String UNPAID = "resultStatus={4000};memo={订单支付失败};result={}";

    private static volatile String answer = UNPAID;

    public PayTask(Activity activity) {
    }

    /** For tests: the result string pay() gives from now on. */
    public static void setAnswer(String result) {
        answer = result;
    }

    public String pay(String orderInfo) {
        // Returns at once; Alipay's real pay() blocks on the network.
        return answer;
    }
}
