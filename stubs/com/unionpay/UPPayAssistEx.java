// Stand-in for the UnionPay SDK's UPPayAssistEx: opens the stand-in UnionPay payment screen for a result.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
    /** The request code the payment screen answers under, in the caller's onActivityResult. */
    private static final int REQUEST_CODE = 10;

    /**
     * Opens the payment screen class given (the stand-in {@code com.unionpay.uppay.PayActivity})
     * for a result; it answers with a "pay_result" extra.
     */
    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
            String tn, String mode) {
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
