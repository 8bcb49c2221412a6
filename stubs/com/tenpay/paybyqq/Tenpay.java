// Stand-in for the Tenpay (QQ wallet) SDK's Tenpay: mobile QQ counts as not installed, so nothing is ever paid.
package com.tenpay.paybyqq;

import android.content.Context;

public class Tenpay {

    public static boolean checkMobileQQ(Context context) {
        return false;
    }

    /** @return null: there is no mobile QQ */
    public static String getMobileQQVersion(Context context) {
        return null;
    }

    /** Does nothing: there is no mobile QQ to pay in. */
    public static void startQQPay(Context context, String tokenId) {
    }
}
