package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.ui.create.CreateAddTagsAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The tag composer: preset categories, or the user's own tags, become "#"-joined tags. */
public class CreateTagsTest extends CreateBaseTest {

    @Test
    public void categoriesAndOwnTagsBecomeTheTags() throws Exception {
        signUp("org@example.com", "pw1");
        CreateAddTagsAct presets = Robolectric.buildActivity(CreateAddTagsAct.class).setup().get();
        assertEquals(View.GONE, presets.findViewById(R.id.ly_usertags).getVisibility());
        presets.findViewById(R.id.tv1).performClick();
        presets.findViewById(R.id.profile_save).performClick();
        assertEquals("Please input tags", ShadowToast.getTextOfLatestToast());
        assertFalse(presets.isFinishing());

        // The user's own tags, as the Me tab stores them, replace the preset row.
        prefs().setUserTags("music#art");
        CreateAddTagsAct own = Robolectric.buildActivity(CreateAddTagsAct.class).setup().get();
        assertEquals(View.GONE, own.findViewById(R.id.ly_defaulttags).getVisibility());
        AdapterView<?> tags = own.findViewById(R.id.lv);
        assertEquals(2, tags.getAdapter().getCount());
        tags.performItemClick(tags.getChildAt(1), 1, 1);
        own.findViewById(R.id.tv3).performClick();
        own.findViewById(R.id.profile_save).performClick();
        assertTrue(own.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(own).getResultCode());
        assertEquals("#art#" + own.getString(R.string.tag_meetups), shadowOf(own).getResultIntent().getStringExtra("tags"));
    }
}
