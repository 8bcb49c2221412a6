/*
 * Holds one card read from a JSON object, together with a session id, a service object and a
 * ServiceConnection. The constructor reads the num, name, type and instNum fields through i.a and
 * maps the type to one of four constants of e. Getters a to d return the card fields for interface
 * d, while e, f and g return the other three values as they were passed. No code here changes any
 * field after construction.
 */
package com.unionpay.mobile.android.hce;

import android.content.ServiceConnection;

import org.json.JSONObject;

public final class c implements com.unionpay.mobile.android.model.d {
    /* JSON 字段 num */
    private String a;
    /* JSON 字段 name */
    private String b;
    /* 由 JSON 字段 type 映射得到的类型 */
    private String c;
    /* JSON 字段 instNum */
    private String d;
    private String sessionId;
    private com.unionpay.mobile.android.hce.service.a f;
    /* HCE服务连接 */
    private ServiceConnection g;
    
    public c(JSONObject cardInfo, String sessionId,
            com.unionpay.mobile.android.hce.service.a service, ServiceConnection connection) {
        this.a = com.unionpay.mobile.android.utils.i.a(cardInfo, "num");
        this.b = com.unionpay.mobile.android.utils.i.a(cardInfo, "name");
        final String type = com.unionpay.mobile.android.utils.i.a(cardInfo, "type");
        // The first of e.a to e.d that equals type picks its paired constant from e.e to e.h, and
        // any other value gives an empty string.
        this.c = e.a.equals(type) ? e.e
                : e.b.equals(type) ? e.f
                        : (e.c.equals(type) ? e.g : (e.d.equals(type)
                                ? e.h : ""));
        this.d = com.unionpay.mobile.android.utils.i.a(cardInfo, "instNum");
        
        this.sessionId = sessionId;
        this.f = service;
        this.g = connection;
    }
    
    @Override
    public final String a() {
        return this.a;
    }
    
    @Override
    public final String b() {
        return this.b;
    }
    
    @Override
    public final String c() {
        return this.c;
    }
    
    @Override
    public final String d() {
        return this.d;
    }
    
    public final String e() {
        return this.sessionId;
    }
    
    public final com.unionpay.mobile.android.hce.service.a f() {
        return this.f;
    }
    
    /**
     * 获取HCE服务连接。
     * 
     * @return HCE服务连接。
     */
    public final ServiceConnection g() {
        return this.g;
    }
}
