/*
 * Fragment that shows a bundled HTML page from the app's assets in a WebView with JavaScript
 * enabled and keeps link navigation inside that WebView.
 */
package com.brilevia.caoqing.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import co.chumi.cq.www.R;

public class Fragment_listing extends Fragment {
    private WebView webviewlisting;
    private Button main_return_btn,main_search_btn;
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        View view=inflater.inflate(R.layout.fragment_fragment_listing,container,false);
        webviewlisting=(WebView)view.findViewById(R.id.webView);
        webviewlisting.loadUrl("file:///android_asset/room_listings.html");
        webviewlisting.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every clicked link in this WebView
                // rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webviewlisting.getSettings().setJavaScriptEnabled(true);
        return view;
    }
}
