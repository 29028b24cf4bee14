/*
 * Fragment that only inflates its layout, without attaching it to the container because the
 * fragment manager adds it.
 */
package com.brilevia.caoqing.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import co.chumi.cq.www.R;

public class Fragment_creating extends Fragment {
    private WebView webView_creating;
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_fragment_creating,container,false);
    }
}
