/*
 * Shows a single web page inside the fragment, titled with the recommand_app string and with both
 * header side areas hidden. onCreate reads the page URL from the stored "MODULES" map under key
 * "4". bindViews configures the ProgressWebView and loads that URL. If no map is stored, url stays
 * null when the load runs.
 */
package com.norsaro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.config.BaseConfig;
import com.norsaro.wedgets.ProgressWebView;
import com.sz12308.R;

import java.util.HashMap;

public class RecommandFrag extends BaseFrag {
	private FrameLayout layout_left;
	private String url;
	private FrameLayout layout_right;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseConfig<HashMap<String,String>> config = new BaseConfig<HashMap<String,String>>(activity,"MODULES");
    	HashMap<String,String> map = config.getObject(new TypeReference<HashMap<String,String>>(){});
    	if(map!=null){
    		url = map.get("4");
    	}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_webview, null);
		bindViews();
		return view;
	}

	private void bindViews() {
		((TextView)view.findViewById(R.id.tvTitle)).setText(R.string.recommand_app);
		layout_left = (FrameLayout) view.findViewById(R.id.layout_left);
		layout_right = (FrameLayout) view.findViewById(R.id.layout_right);
		// INVISIBLE hides both side areas but keeps their layout space.
		layout_left.setVisibility(View.INVISIBLE);
		layout_right.setVisibility(View.INVISIBLE);
		try {
			final ProgressWebView webview = (ProgressWebView) view.findViewById(R.id.webview);
			WebSettings webSettings = webview.getSettings();
			// The web view stores no passwords or form data, runs JavaScript and does not allow
			// zoom.
			webSettings.setSavePassword(false);
		    webSettings.setSaveFormData(false);
		    webSettings.setJavaScriptEnabled(true);
		    webSettings.setSupportZoom(false);
			// The load is posted to the view's queue so it runs after the current layout pass
			// rather than during onCreateView.
			webview.post(new Runnable() {
				@Override
				public void run() {
					webview.loadUrl(url);
				}
			});
		} catch (Exception e) {

		}

	}
	
	
}
