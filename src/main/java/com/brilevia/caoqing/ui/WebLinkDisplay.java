/*
 * Shows the URL from the "link" intent extra in a WebView with JavaScript and DOM storage on and
 * file access off; back() closes the screen.
 */
package com.brilevia.caoqing.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.helpers.StatusBarUtils;

public class WebLinkDisplay extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_link_display);
        StatusBarUtils.setWindowStatusBarColor(this, Color.BLACK);
        WebView webView = (WebView) findViewById(R.id.wv_web);

        // JavaScript and DOM storage are turned on for the loaded page, while file access is
        // turned off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("link"));
    }

    public void back(View v) {
        finish();
    }
}
