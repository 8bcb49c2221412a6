// Stand-in for the UnionPay SDK type hce.service.a that hce/c.java holds: an HCE service handle, empty here.
package com.unionpay.mobile.android.hce.service;

public interface a {
}
