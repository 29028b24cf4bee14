/*
 * Common base for the app's screens. It adds the activity to the shared
 * AppApplication.aliveActivitys collection in onCreate and removes it in onDestroy. It keeps one
 * reusable, non-cancelable progress dialog, shows short toasts, and sets up a toolbar as the app
 * bar whose up arrow finishes the screen.
 */
package com.brilevia.caoqing.ui.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.brilevia.caoqing.app.AppApplication;

/**
 * Base of the app's screens: loading dialog, toasts, the app bar, and its entry in
 * AppApplication.aliveActivitys while it lives.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Created lazily on first use and then reused, so repeated show calls never stack dialogs.
     */
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppApplication.aliveActivitys.add(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window goes away so the dialog does not outlive its activity.
        hideLoadingDialog();
        AppApplication.aliveActivitys.remove(this);
        super.onDestroy();
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            // The back key cannot close it; only hideLoadingDialog does.
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * toolbarId must name a Toolbar in the current layout, or getSupportActionBar() returns null
     * on the next line.
     */
    protected void initAppBar(String title, int toolbarId) {
        Toolbar toolbar = (Toolbar) findViewById(toolbarId);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The View parameter lets a layout bind this as its onClick handler.
     */
    public void back(View view) {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow that initAppBar turns on.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
