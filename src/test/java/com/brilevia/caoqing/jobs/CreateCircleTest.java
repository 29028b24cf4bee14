/*
 * Checks circle creation from the listings tab's share chooser. The chooser shows how many free
 * circles remain, each circle is free or paid, a paid one passes through a price screen, and the
 * circle form saves to the test server. The helpers chain the screens in that order, each built
 * from the intent the previous screen started. Both tests log in through CreatePostTest.host, and
 * they wait for the expected free count before tapping.
 */
package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.backend.Store;
import com.brilevia.caoqing.ui.base.MainTabActivity;
import com.brilevia.caoqing.ui.create.CreateCircleAct;
import com.brilevia.caoqing.ui.create.CreateCircleFreeSelectAct;
import com.brilevia.caoqing.ui.create.CreateCircleSetPriceAct;
import com.brilevia.caoqing.ui.create.ShareContentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Circles: the share chooser's free quota, the free/paid choice, the price and the circle form. */
public class CreateCircleTest extends CreateBaseTest {

    /** Opens the share chooser and waits for its free-circle count. */
    private static ShareContentActivity chooser(MainTabActivity host, String left) throws Exception {
        // Reaches the chooser through the host's share button, as CreatePostTest does.
        ShareContentActivity share = CreatePostTest.openShare(host);
        TextView circle = share.findViewById(R.id.tv_circle);
        // The label is polled until its last line reads, for example, "2 left". Waiting on the
        // exact number also proves how many free circles earlier steps used.
        waitFor(() -> circle.getText().toString().endsWith("\n" + left + " left"));
        return share;
    }

    /** Chooser, circle option, then free or paid. */
    private static CreateCircleFreeSelectAct freeOrPaid(MainTabActivity host, String left) throws Exception {
        ShareContentActivity share = chooser(host, left);
        // The circle option must close the chooser and hand on to the free/paid screen.
        share.findViewById(R.id.tv_circle).performClick();
        assertTrue(share.isFinishing());
        return Robolectric.buildActivity(CreateCircleFreeSelectAct.class, next(share)).setup().get();
    }

    /**
     * Taps done, then polls for the given toast, because the save result is shown only once the
     * request has been answered.
     */
    private static void done(android.app.Activity a, String toast) throws Exception {
        a.findViewById(R.id.tv_done).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Runs the free path to a form with only the name filled, leaving the caller to tap done and
     * check the outcome.
     */
    private static CreateCircleAct freeCircle(MainTabActivity host, String left, String name) throws Exception {
        CreateCircleFreeSelectAct select = freeOrPaid(host, left);
        select.findViewById(R.id.tv_free).performClick();
        CreateCircleAct form = Robolectric.buildActivity(CreateCircleAct.class, next(select)).setup().get();
        fill(form, R.id.et_name, name);
        return form;
    }

    @Test
    public void paidCircleGetsItsPriceFirst() throws Exception {
        MainTabActivity host = CreatePostTest.host("owner@example.com");
        CreateCircleFreeSelectAct select = freeOrPaid(host, "2");
        select.findViewById(R.id.tv_paid).performClick();
        assertTrue(select.isFinishing());
        CreateCircleSetPriceAct price = Robolectric.buildActivity(CreateCircleSetPriceAct.class, next(select)).setup().get();
        // The price screen shows the currency, and its hint gives the lowest price allowed.
        assertEquals("CAD", ((TextView) price.findViewById(R.id.tv)).getText().toString());
        assertEquals(">=2.5", ((EditText) price.findViewById(R.id.et)).getHint().toString());
        // Three inputs are refused with toasts: empty input, 2 (below 2.5), and a lone "." that is
        // no number. None of them starts the next screen, as the null check confirms.
        done(price, app().getString(R.string.pleaseEnterPrice));
        fill(price, R.id.et, "2");
        done(price, app().getString(R.string.lowestCircle) + " CAD2.5");
        fill(price, R.id.et, ".");
        done(price, app().getString(R.string.pleaseEnterPrice));
        assertNull(shadowOf(price).getNextStartedActivityForResult());
        fill(price, R.id.et, "12");
        price.findViewById(R.id.tv_done).performClick();
        assertTrue(price.isFinishing());
        // payType travels as the string "true" for a paid circle.
        Intent next = next(price);
        assertEquals("true", next.getStringExtra("payType"));

        CreateCircleAct form = Robolectric.buildActivity(CreateCircleAct.class, next).setup().get();
        // The name is checked first: done on an empty form gives the name toast even though
        // content and cover are also missing.
        done(form, app().getString(R.string.pleaseEnterName));
        fill(form, R.id.et_name, "Jazz lovers");
        fill(form, R.id.et_content, "Paid jazz circle");
        pickPhoto(form, R.id.iv_cover);
        done(form, app().getString(R.string.addsuccessfully));
        assertTrue(form.isFinishing());
        Store.Circle c = server.circle("Jazz lovers");
        // The 12 typed on the price screen is stored as the string "12".
        assertEquals("12", c.price);
        assertEquals("Paid jazz circle", c.des);
        assertEquals(prefs().getUid(), c.creator);
        // The cover uploaded from the picked photo must exist as a file on the server.
        assertNotNull(server.file(c.cover));
        // A paid circle leaves the two free ones.
        chooser(host, "2");
    }

    @Test
    public void freeCirclesUseUpTheQuotaAndNamesAreTaken() throws Exception {
        MainTabActivity host = CreatePostTest.host("owner@example.com");
        done(freeCircle(host, "2", "Book club"), app().getString(R.string.addsuccessfully));
        // A free circle is stored with price "0" and uses one of the two free slots, so the next
        // chooser shows 1.
        assertEquals("0", server.circle("Book club").price);
        // The name clash ignores case: "book club" is refused against "Book club", and the form
        // stays open for another name.
        CreateCircleAct again = freeCircle(host, "1", "book club");
        done(again, "This circle name is taken");
        assertFalse(again.isFinishing());
        fill(again, R.id.et_name, "Chess");
        done(again, app().getString(R.string.addsuccessfully));
        // After two free circles the quota is 0, and tapping the circle option no longer leaves
        // the chooser.
        ShareContentActivity share = chooser(host, "0");
        share.findViewById(R.id.tv_circle).performClick();
        assertFalse(share.isFinishing());
    }
}
