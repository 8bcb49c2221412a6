/*
 * Carries a Volley error together with a tag; BaseFrag reacts only when this tag equals its own
 * listener tag.
 */
package com.norsaro.event;

import com.android.volley.VolleyError;

public class NetErrorEvent {
	private VolleyError mVolleyError;
	private String tag;

	public NetErrorEvent(VolleyError mVolleyError, String tag) {
		this.mVolleyError = mVolleyError;
		this.tag = tag;
	}

	public VolleyError getmVolleyError() {
		return mVolleyError;
	}

	public String getTag() {
		return tag;
	}

}
