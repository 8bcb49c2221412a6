// Stand-in for the UnionPay SDK type utils.i that hce/c.java calls: reads a string field of a JSON object.
package com.unionpay.mobile.android.utils;

import org.json.JSONObject;

public final class i {

    /** @return the field's text, or "" when the object or the field is missing */
    public static String a(JSONObject json, String name) {
        return json == null ? "" : json.optString(name, "");
    }
}
