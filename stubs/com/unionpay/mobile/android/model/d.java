// Stand-in for the UnionPay SDK type model.d that hce/c.java implements: a card's number, name, type, institution.
package com.unionpay.mobile.android.model;

public interface d {

    String a();

    String b();

    String c();

    String d();
}
