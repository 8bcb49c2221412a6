/*
 * Shows the web page named by the "URL" extra in a ProgressWebView under the "title" extra.
 * JavaScript is on, and password saving, form saving and zoom are off. Any exception while
 * building the screen is swallowed.
 */
package com.norsaro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;

import com.norsaro.utils.StringUtils;
import com.norsaro.wedgets.ProgressWebView;
import com.sz12308.R;

@SuppressLint("SetJavaScriptEnabled")
public class Html5Activity extends BaseActivity {
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_webview);
            bindTitleViews();
            mLayout_right.setVisibility(View.GONE);
            Intent intent = getIntent();
            // url is kept in a field because the posted loader reads it later.
            url = intent.getStringExtra("URL");
            String title = intent.getStringExtra("title");
            // A missing or empty title keeps the layout's default heading.
            if (!StringUtils.isNullOrEmpty(title)) {
                mTvTitle.setText(title);
            }
            bindViews();
        } catch (Exception e) {
        }
    }

    private void bindViews() {
        final ProgressWebView webview = (ProgressWebView) findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        // Loading is posted to the view's own queue, so it starts after onCreate has returned and
        // the settings above are in place.
        webview.post(new Runnable() {
            @Override
            public void run() {
                webview.loadUrl(url);
            }
        });
    }
}
