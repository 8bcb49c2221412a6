/*
 * Single-method callback that receives a Volley request error.
 */
package com.norsaro.impl;

import com.android.volley.VolleyError;

public interface IErrorListener {

	public abstract void onErrorResponse(VolleyError error);
}
