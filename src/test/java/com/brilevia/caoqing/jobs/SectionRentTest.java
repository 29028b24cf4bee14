/*
 * Robolectric tests for the rent-house screen and its profile card. The listing WebView loads a
 * bundled HTML page, and its client loads a tapped search link itself; the search screen has its
 * own WebView and a back button. The `photo` helper drives the card's picture flow in a fixed
 * order: click the photo line, choose a popup-menu item, take the intent started for a result,
 * check its action, then feed a result back to the activity. The profile test follows the edit
 * button into `profile_edit` and checks that its toggle buttons act as one choice per group.
 */
package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupMenu;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.JobTestBase;
import com.brilevia.caoqing.ui.profile_edit;
import com.brilevia.caoqing.ui.search_listing;
import com.brilevia.caoqing.ui.chumi.RentHouseAct;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

public class SectionRentTest extends JobTestBase {

    /**
     * Reads a whole asset as one string: the "\\A" delimiter matches only at the start of input,
     * so `next()` returns every byte as one token. An empty asset makes `next()` throw
     * `NoSuchElementException`.
     */
    private static String asset(String name) throws Exception {
        try (InputStream in = app().getAssets().open(name)) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void roomListingsAndSearchPages() throws Exception {
        RentHouseAct rent = Robolectric.buildActivity(RentHouseAct.class).setup().get();
        WebView listing = rent.findViewById(R.id.webView);
        // Setup alone loads the listing page from the app's assets.
        assertEquals("file:///android_asset/room_listings.html", shadowOf(listing).getLastLoadedUrl());
        assertTrue(asset("room_listings.html").contains("Room listings"));
        assertTrue(listing.getSettings().getJavaScriptEnabled());
        // A true return means the client handles the navigation itself; the next assert shows it
        // does so by loading the link into the same WebView.
        assertTrue(shadowOf(listing).getWebViewClient().shouldOverrideUrlLoading(listing, "file:///android_asset/search_listings.html"));
        assertEquals("file:///android_asset/search_listings.html", shadowOf(listing).getLastLoadedUrl());

        search_listing search = Robolectric.buildActivity(search_listing.class).setup().get();
        assertEquals("file:///android_asset/search_listings.html", shadowOf((WebView) search.findViewById(R.id.search_webView)).getLastLoadedUrl());
        assertTrue(asset("search_listings.html").contains("<form"));
        search.findViewById(R.id.search_back).performClick();
        assertTrue(search.isFinishing());
    }

    /** Taps the photo line, picks the menu item and hands back what the camera or gallery answers. */
    private static void photo(RentHouseAct rent, int item, int resultCode, Intent result, String action) {
        rent.findViewById(R.id.camera).performClick();
        // This works only because the click above has just shown the menu; otherwise the latest
        // menu could be a stale one.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        ShadowActivity.IntentForResult asked = shadowOf(rent).getNextStartedActivityForResult();
        // A chooser wraps the real request under `EXTRA_INTENT`. When that extra is absent, the
        // started intent carries the action itself.
        Intent inner = asked.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, (inner == null ? asked.intent : inner).getAction());
        // The result is matched to the intent that was started, so it reaches the activity's
        // result handler as a real answer would.
        shadowOf(rent).receiveResult(asked.intent, resultCode, result);
    }

    @Test
    public void profileCardPhotoAndEdit() throws Exception {
        RentHouseAct rent = Robolectric.buildActivity(RentHouseAct.class).setup().get();
        SectionPickTest.tab(rent, "Me").performClick();
        // The card's views exist only after the tab switch, so the test waits before looking up
        // the image view.
        waitFor(() -> rent.findViewById(R.id.imageView) != null);
        ImageView card = rent.findViewById(R.id.imageView);
        // The card stays hidden until a picture has been set.
        assertEquals(View.GONE, card.getVisibility());

        Bitmap shot = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // The camera answers with an 8×6 bitmap in the "data" extra, and the card must show that
        // very object.
        photo(rent, R.id.camera, Activity.RESULT_OK, new Intent().putExtra("data", shot), MediaStore.ACTION_IMAGE_CAPTURE);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertSame(shot, ((BitmapDrawable) card.getDrawable()).getBitmap());

        // A cancelled gallery pick must leave the camera picture in place.
        photo(rent, R.id.photos, Activity.RESULT_CANCELED, null, Intent.ACTION_GET_CONTENT);
        assertSame(shot, ((BitmapDrawable) card.getDrawable()).getBitmap());

        // Builds a real 20×10 PNG and registers it for the picked content URI, so the app decodes
        // these bytes. Its width of 20 tells it apart from the 8-wide camera shot.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(rent.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        photo(rent, R.id.photos, Activity.RESULT_OK, new Intent().setData(picked), Intent.ACTION_GET_CONTENT);
        Bitmap shown = ((BitmapDrawable) card.getDrawable()).getBitmap();
        assertEquals(20, shown.getWidth());
        // Replacing the card's picture recycles the earlier camera bitmap.
        assertTrue(shot.isRecycled());

        rent.findViewById(R.id.me_edit).performClick();
        Intent next = shadowOf(rent).getNextStartedActivity();
        // The edit button starts `profile_edit`, which is then built from that same intent.
        assertEquals(profile_edit.class.getName(), next.getComponent().getClassName());
        profile_edit edit = Robolectric.buildActivity(profile_edit.class, next).setup().get();
        edit.findViewById(R.id.night_owl).performClick();
        edit.findViewById(R.id.share_interests).performClick();
        edit.findViewById(R.id.best_friend).performClick();
        edit.findViewById(R.id.rarely).performClick();
        assertTrue(on(edit, R.id.night_owl) && !on(edit, R.id.early_bird));
        assertTrue(on(edit, R.id.best_friend) && !on(edit, R.id.share_interests) && !on(edit, R.id.people_live_with));
        assertTrue(on(edit, R.id.rarely) && !on(edit, R.id.sometimes));
    }

    /**
     * A button counts as selected when the fill colour of its `GradientDrawable` background equals
     * this constant. Any other background type throws `ClassCastException`.
     */
    private static boolean on(Activity a, int button) {
        return ((GradientDrawable) a.findViewById(button).getBackground()).getColor().getDefaultColor() == 0xFFFFCC80;
    }
}
