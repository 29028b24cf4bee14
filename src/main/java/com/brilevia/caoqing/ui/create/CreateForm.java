package com.brilevia.caoqing.ui.create;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;

import java.util.Locale;

public class CreateForm extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_form);
        changeLocale();
        init();
    }

    private void init() {
        WebView wv = (WebView) findViewById(R.id.wv_form);
        String acid = getIntent().getStringExtra("acid");
        // The last segment is a float sum, so a vip level of 3 gives "10003.0".
        String url = "https://www.app-host.example/registrationform/" + MyPreference.getInstance(this).getUid() + "/acid/" + acid + "/random/" + (10000f + MyPreference.getInstance(this).getVip());
        // JavaScript and DOM storage are turned on so the form page can run its scripts.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The flag ensures that a repeated done URL does not start ActivityCreated a
                // second time.
                if (!clicked) {
                    if (request.getUrl().toString().equals("inapp://doneregisterform")) {
                        clicked = true;
                        Intent intent = new Intent(CreateForm.this, ActivityCreated.class);
                        intent.putExtra("title", getIntent().getStringExtra("title"));
                        intent.putExtra("content", getIntent().getStringExtra("content"));
                        intent.putExtra("acid", getIntent().getStringExtra("acid"));
                        intent.putExtra("link", getIntent().getStringExtra("link"));
                        startActivity(intent);
                        finish();
                    }
                }
                // Returning true for every URL keeps the WebView from loading any page the form
                // links to; only the done URL has an effect.
                return true;
            }

        });
        wv.setWebChromeClient(new WebChromeClient() {
            // OK confirms the alert and cancelling cancels it, so the page's script resumes either
            // way. Returning true stops the WebView from showing its own alert.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(CreateForm.this)
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        }).show();
                return true;
            };
        });

        wv.loadUrl(url);

    }

    private void changeLocale() {
        // Only a preference of 1 changes the locale; otherwise the configuration is left alone.
        // This runs after setContentView, so only strings looked up later, such as the alert's OK
        // label, follow the new locale.
        if (MyPreference.getInstance(this).getLanguageChinese() == 1) {
            Resources resources = getResources();
            Configuration config = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();
            config.locale = Locale.CHINA;
            resources.updateConfiguration(config, dm);
        }
    }

    /**
     * Set on the first done URL and never cleared while this screen lives.
     */
    boolean clicked=false;
}
