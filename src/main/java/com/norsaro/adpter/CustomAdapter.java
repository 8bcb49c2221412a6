/*
 * Hides the title bar of the ShareSDK authorization page when it is created.
 */
package com.norsaro.adpter;

import android.view.View;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class CustomAdapter extends AuthorizeAdapter{

	@Override
	public void onCreate() {
		this.getTitleLayout().setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
	}

}
