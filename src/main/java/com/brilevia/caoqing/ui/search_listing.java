/*
 * Shows a search page loaded from the bundled asset search_listings.html in a WebView with
 * JavaScript enabled, plus a back button that finishes the activity.
 */
package com.brilevia.caoqing.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import co.chumi.cq.www.R;

public class search_listing extends Activity {

    private Button seach_back_btn;
    private WebView Webview_searching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_listing);
        //Top Bar
        seach_back_btn = (Button)findViewById(R.id.search_back);
        seach_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Front Load
        initSearching();
    }

    /**
     * Called from onCreate after setContentView, because the WebView lookup needs the inflated
     * layout.
     */
    private void initSearching(){
        Webview_searching = (WebView) findViewById(R.id.search_webView);
        Webview_searching.loadUrl("file:///android_asset/search_listings.html");
        // Loading the URL in the same view and returning true keeps links the page follows inside
        // this WebView.
        Webview_searching.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        Webview_searching.getSettings().setJavaScriptEnabled(true);
    }
}
