/*
 * Checks CreateAddTagsAct, which returns its tags as a "#"-joined string in the tags extra with
 * RESULT_OK. With no user tags stored, it shows only the preset row. Once the preferences hold
 * user tags, a list of them replaces the presets, and a ticked tag plus a category make up the
 * result. The second test opens the photo picker through a popup menu and reads a PNG first from a
 * file Uri, then from a shared Uri into the next preview slot.
 */
package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupMenu;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.ui.create.CreateAddTagsAct;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The tag composer: preset categories, or the user's own tags, become "#"-joined tags. */
public class CreateTagsTest extends CreateBaseTest {

    @Test
    public void categoriesAndOwnTagsBecomeTheTags() throws Exception {
        signUp("org@example.com", "pw1");
        CreateAddTagsAct presets = Robolectric.buildActivity(CreateAddTagsAct.class).setup().get();
        // With no user tags in the preferences, the own-tags list is hidden.
        assertEquals(View.GONE, presets.findViewById(R.id.ly_usertags).getVisibility());
        // Even after tv1 is tapped, save is refused with the tags toast and the screen stays open.
        presets.findViewById(R.id.tv1).performClick();
        presets.findViewById(R.id.profile_save).performClick();
        assertEquals("Please input tags", ShadowToast.getTextOfLatestToast());
        assertFalse(presets.isFinishing());

        // The user's own tags, as the Me tab stores them, replace the preset row.
        prefs().setUserTags("music#art");
        // A new screen reads the stored "music#art" as two list rows.
        CreateAddTagsAct own = Robolectric.buildActivity(CreateAddTagsAct.class).setup().get();
        assertEquals(View.GONE, own.findViewById(R.id.ly_defaulttags).getVisibility());
        AdapterView<?> tags = own.findViewById(R.id.lv);
        assertEquals(2, tags.getAdapter().getCount());
        // Row 1 is art. Together with category tv3, the result is "#art#" followed by the meetups
        // string, each tag led by "#".
        tags.performItemClick(tags.getChildAt(1), 1, 1);
        own.findViewById(R.id.tv3).performClick();
        own.findViewById(R.id.profile_save).performClick();
        assertTrue(own.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(own).getResultCode());
        assertEquals("#art#" + own.getString(R.string.tag_meetups), shadowOf(own).getResultIntent().getStringExtra("tags"));
    }

    @Test
    public void photoFromAFileOrASharingAppShowsItsPreview() throws Exception {
        signUp("org@example.com", "pw1");
        CreateAddTagsAct act = Robolectric.buildActivity(CreateAddTagsAct.class).setup().get();
        act.findViewById(R.id.campaign_camera).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The camera button opens a popup, and its photos item starts a pick for a result, whose
        // intent is answered below.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.photos));
        Intent chooser = shadowOf(act).getNextStartedActivityForResult().intent;
        File f = new File(app().getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A 40 by 30 PNG is written to the cache so that the picked Uri points at a readable
            // file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(act).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        assertNotNull(((ImageView) act.findViewById(R.id.imageView1)).getDrawable());

        // Using the same menu item again, a shared Uri for the same file fills the second preview.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.photos));
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(shared(f)));
        assertNotNull(((ImageView) act.findViewById(R.id.imageView2)).getDrawable());
    }
}
