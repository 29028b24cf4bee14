/*
 * Robolectric tests for three plain screens. `WebLinkDisplay` loads the address from its "link"
 * extra with JavaScript on and file access off, and it closes from the first child of the
 * WebView's parent. `campaign_detail` resolves from the manifest and stays open after setup.
 * `MyAccount` shows its title in the support action bar and finishes on the home item.
 */
package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.JobTestBase;
import com.brilevia.caoqing.ui.MyAccount;
import com.brilevia.caoqing.ui.WebLinkDisplay;
import com.brilevia.caoqing.ui.campaign_detail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class SectionScreensTest extends JobTestBase {

    @Test
    public void webLinkOpensInItsPage() {
        Intent open = new Intent(app(), WebLinkDisplay.class).putExtra("link", "https://events.example/picnic?id=7");
        WebLinkDisplay page = Robolectric.buildActivity(WebLinkDisplay.class, open).setup().get();
        WebView web = page.findViewById(R.id.wv_web);
        assertEquals("https://events.example/picnic?id=7", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertFalse(web.getSettings().getAllowFileAccess());
        ((ViewGroup) web.getParent()).getChildAt(0).performClick();
        // The view clicked above, the first child of the WebView's parent, acts as the back
        // control.
        assertTrue(page.isFinishing());
    }

    @Test
    public void eventPlaceholderAndMyAccount() {
        Intent detail = new Intent(app(), campaign_detail.class);
        // A non-null match shows that the activity is declared in the manifest.
        assertNotNull(app().getPackageManager().resolveActivity(detail, 0));
        assertFalse(Robolectric.buildActivity(campaign_detail.class, detail).setup().get().isFinishing());

        MyAccount account = Robolectric.buildActivity(MyAccount.class).setup().get();
        assertEquals("My account", account.getSupportActionBar().getTitle().toString());
        // `android.R.id.home` is the item the action bar's up button sends.
        account.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(account.isFinishing());
    }
}
