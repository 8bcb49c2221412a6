// Stand-in for the UnionPay SDK type hce.e that hce/c.java reads: card-type values and the names they map to.
package com.unionpay.mobile.android.hce;

/**
 * a..d are card-type values as they come in the JSON; e..h are the types they stand for, in the
 * same order. The values are this stand-in's own.
 */
public final class e {
    public static final String a = "1";
    public static final String b = "2";
    public static final String c = "3";
    public static final String d = "4";
    public static final String e = "debit";
    public static final String f = "credit";
    public static final String g = "quasi-credit";
    public static final String h = "prepaid";
}
