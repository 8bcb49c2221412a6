// Stand-in for the UnionPay SDK's payment screen: answers at once that the payment failed.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * No UnionPay service stands behind this screen. It finishes as soon as it opens, with the extra
 * "pay_result" = "fail"; only a test's own call to {@link #setAnswer(String)} can change that.
 */
public class PayActivity extends Activity {
    private static volatile String answer = "fail";

    /** For tests: the "pay_result" answered from now on ("success", "fail" or "cancel"). */
    public static void setAnswer(String payResult) {
        answer = payResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", answer);
        setResult(RESULT_OK, data);
        finish();
    }
}
