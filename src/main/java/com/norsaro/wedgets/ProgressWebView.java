/*
 * A WebView with a thin horizontal progress bar overlaid at its top. The bar is driven by a
 * WebChromeClient that shows the loading progress and hides the bar when loading reaches 100. A
 * plain WebViewClient makes link navigation load in this view.
 */
package com.norsaro.wedgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.norsaro.utils.CommonUtil;

/**
 * 顶部带加载进度条的WebView，页面内的链接也在本控件中打开
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {
    private ProgressBar progressbar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressbar.setMax(100);
        // AbsoluteLayout params place the 3dp-tall bar at x 0, y 0, across the full width.
        addView(progressbar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                CommonUtil.dip2px(context, 3), 0, 0));
        // Without a WebViewClient, tapped links would be handed to an external browser.
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar shows while loading and hides once the page is complete.
                if (newProgress == 100) {
                    // The bar is hidden only at exactly 100; any later progress below that shows
                    // it again.
                    progressbar.setVisibility(View.GONE);
                } else {
                    progressbar.setVisibility(View.VISIBLE);
                    progressbar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }
}
