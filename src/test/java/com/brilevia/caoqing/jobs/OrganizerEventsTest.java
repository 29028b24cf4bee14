/*
 * Robolectric tests of the organizer's event management. They cover the host-mode events list,
 * DisplayEvents, and the created list under the Me tab, CreateAct. Tapping a row in either list
 * opens an action sheet leading to ticket stats, ticket editing, check-in, payer marking or
 * deletion. Each test builds events, members and purchases on the backend through helpers, then
 * signs in as the organizer again. It drives the screens and checks both the UI and the server's
 * stored event (tiers, signedOn, paid, members). Started screens are rebuilt from the intent
 * captured with getNextStartedActivity, and asynchronous replies are awaited with waitFor.
 */
package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.ui.DisplayTicketStats;
import com.brilevia.caoqing.ui.base.MainActivity;
import com.brilevia.caoqing.ui.chumi.CreateAct;
import com.brilevia.caoqing.ui.create.CreateTicketInfoAct;
import com.brilevia.caoqing.ui.events.DisplayEvents;
import com.brilevia.caoqing.ui.me.SignIn;
import com.brilevia.caoqing.ui.me.TicketRecordList;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OrganizerEventsTest extends OrganizerTest {

    /** Taps the row, then the action sheet's item; returns the screen that item starts, if any. */
    private static Intent pick(Activity screen, ListView list, int row, String item) throws Exception {
        // Clicking with the row's own view, position and id is what makes the list show the action
        // sheet.
        list.performItemClick(row(list, row), row, row);
        ShadowAlertDialog sheet = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        List<CharSequence> items = Arrays.asList(sheet.getItems());
        sheet.clickOnItem(items.indexOf(item));
        // Delete opens a confirmation dialog instead of a screen, so there is no intent to wait
        // for; the caller presses the dialog's button.
        if (item.equals(screen.getString(R.string.delete))) return null;
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda keep the intent it finds; the polling covers actions
        // that start their screen only after a reply.
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    private static List<CharSequence> sheetItems(ListView list, int row) {
        // Opens the sheet only to read its items, then dismisses it so it does not stay open for
        // the next pick.
        list.performItemClick(row(list, row), row, row);
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        sheet.dismiss();
        return Arrays.asList(shadowOf(sheet).getItems());
    }

    @Test
    public void managingEventsShowsSalesChangesTicketsAndDeletes() throws Exception {
        signUp("org@x.com", PW);
        String gala = paidEvent("Gala");
        String picnic = event("Picnic", "priceTicket=0");
        signUp("ann@x.com", PW);
        // Two tier-0 tickets for 6000 and one tier-1 ticket for 1050; these give the sales rows
        // below.
        buy(gala, 0, 2, 6000);
        buy(gala, 1, 1, 1050);
        signUp("org@x.com", PW);
        prefs().setHostMode(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> text(main, R.id.tv_event_num).equals("2"));
        main.findViewById(R.id.ll_events).performClick();
        DisplayEvents screen = Robolectric.buildActivity(DisplayEvents.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.lv_events);

        // Row 0 is the free Picnic, whose sheet offers only delete and check-in.
        assertEquals(Arrays.asList(screen.getString(R.string.delete), screen.getString(R.string.check_in)), sheetItems(list, 0));
        DisplayTicketStats stats = Robolectric.buildActivity(DisplayTicketStats.class,
                pick(screen, list, 1, screen.getString(R.string.ticket_stats))).setup().get();
        ListView sales = stats.findViewById(R.id.lv_sale_stats);
        waitFor(() -> sales.getAdapter() != null);
        // One row for each of the two tiers, plus a total row.
        assertEquals(3, sales.getAdapter().getCount());
        assertEquals("Price: CAD30.0", rowText(sales, 0, R.id.tv_price));
        assertEquals("Sold: 2", rowText(sales, 0, R.id.tv_quantity));
        // 6000 + 1050 = 7050, shown as CAD70.5.
        assertEquals("Total sold: CAD70.5", rowText(sales, 2, R.id.tv_title));

        CreateTicketInfoAct edit = Robolectric.buildActivity(CreateTicketInfoAct.class,
                pick(screen, list, 1, screen.getString(R.string.change_ticket))).setup().get();
        ListView tickets = edit.findViewById(R.id.list_view);
        // The ticket editor lists one child per tier, and Gala has two.
        waitFor(() -> tickets.getChildCount() == 2);
        assertEquals("3", ((EditText) tickets.getChildAt(0).findViewById(R.id.et_3)).getText().toString());
        ((EditText) tickets.getChildAt(0).findViewById(R.id.et_2)).setText("35");
        edit.findViewById(R.id.tv_done).performClick();
        waitFor(() -> edit.getString(R.string.tickets_updated).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("35", server.event(gala).tiers.get(0).price);
        // The stored quantity is asserted as 5, although the form showed 3 in et_3.
        assertEquals(5, server.event(gala).tiers.get(0).quantity);

        pick(screen, list, 0, screen.getString(R.string.delete));
        // Deletion happens only after the confirmation's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "delete success!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.event(picnic));
        // The list drops the deleted row in place, without being reopened.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Gala", rowText(list, 0, R.id.tv_event_title));
    }

    /** The organizer's "created" list under the Me tab. */
    private static CreateAct created() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_me);
        waitFor(() -> main.findViewById(R.id.rl_joingroup) != null);
        main.findViewById(R.id.rl_joingroup).performClick();
        CreateAct screen = Robolectric.buildActivity(CreateAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> ((ListView) screen.findViewById(R.id.listv)).getAdapter() != null);
        return screen;
    }

    private static String meetup(String... guests) throws Exception {
        signUp("org@x.com", PW);
        // One "Door" tier priced 20 with 50 seats and mixPayment enabled; later tests count on
        // this event accepting purchases and payer marking.
        String id = event("Meetup", "priceTicket=20&ticketName=Door&ticketPrice=20&ticketQuantity=50&mixPayment=true");
        for (String g : guests) {
            // Each guest gets the lowercase name as an email address, sets a username and joins
            // the event's group. The last guest stays signed in, so callers must sign the
            // organizer in again.
            signUp(g.toLowerCase() + "@x.com", PW);
            post("uploadUserBasicInfo/", "username=" + g);
            api().joinRcGroup(id, "Meetup", "").execute();
        }
        return id;
    }

    @Test
    public void checkingInAttendees() throws Exception {
        String meetup = meetup("Ann", "Bob");
        String ann = server.user("ann@x.com")._id;
        signUp("org@x.com", PW);
        CreateAct created = created();
        ListView events = created.findViewById(R.id.listv);
        Intent checkIn = pick(created, events, 0, created.getString(R.string.check_in));
        SignIn screen = Robolectric.buildActivity(SignIn.class, checkIn).setup().get();
        ListView people = screen.findViewById(R.id.create_listView);
        waitFor(() -> people.getAdapter() != null);
        // The organizer plus Ann and Bob, in join order: the organizer first, Ann at row 1.
        assertEquals(3, people.getAdapter().getCount());
        assertEquals("Ann", rowText(people, 1, R.id.item));
        row(people, 1).findViewById(R.id.cb).performClick();
        screen.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        // Only Ann's ticked box is saved, so signedOn holds just her id.
        assertEquals(new HashSet<>(List.of(ann)), server.event(meetup).signedOn);

        // The same intent is reused so the reopened screen loads the saved state: Ann ticked, Bob
        // not.
        SignIn again = Robolectric.buildActivity(SignIn.class, checkIn).setup().get();
        ListView back = again.findViewById(R.id.create_listView);
        waitFor(() -> back.getAdapter() != null);
        assertTrue(((CheckBox) row(back, 1).findViewById(R.id.cb)).isChecked());
        assertFalse(((CheckBox) row(back, 2).findViewById(R.id.cb)).isChecked());
        assertEquals(View.VISIBLE, again.findViewById(R.id.go_to_ticket_record).getVisibility());
    }

    @Test
    public void markingPayersRemovingNonPayersAndDeleting() throws Exception {
        String meetup = meetup("Ann", "Bob", "Cat");
        // Cat, the last guest, is still signed in and buys the ticket, so she is the one who paid.
        buy(meetup, 0, 1, 2000);
        signUp("org@x.com", PW);
        String gala = paidEvent("Gala");
        CreateAct created = created();
        ListView events = created.findViewById(R.id.listv);
        // Gala was created last and sits in row 0; its sheet lacks the mark-payers item, which
        // Meetup's sheet in row 1 has.
        assertFalse(sheetItems(events, 0).contains(created.getString(R.string.mark_payers)));
        Intent payers = pick(created, events, 1, created.getString(R.string.mark_payers));
        assertEquals(meetup, payers.getStringExtra("activity_id"));

        TicketRecordList screen = Robolectric.buildActivity(TicketRecordList.class, payers).setup().get();
        ListView people = screen.findViewById(R.id.create_listView);
        waitFor(() -> people.getAdapter() != null);
        // Row 3 is Cat, whose purchase makes her box start ticked.
        assertTrue(((CheckBox) row(people, 3).findViewById(R.id.cb)).isChecked());
        // Ann is ticked by hand; Bob, left unticked, is not sent as a payer.
        row(people, 1).findViewById(R.id.cb).performClick();
        screen.findViewById(R.id.tv_confirm_purchase).performClick();
        String ann = server.user("ann@x.com")._id, cat = server.user("cat@x.com")._id;
        waitFor(() -> server.event(meetup).paid.size() == 2);
        assertTrue(server.event(meetup).paid.containsAll(List.of(ann, cat)));

        screen.findViewById(R.id.remove_members).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.event(meetup).members.size() == 3);
        // Removing non-payers takes Bob out and keeps the organizer, Ann and Cat in their original
        // order.
        assertArrayEquals(new Object[]{server.user("org@x.com")._id, ann, cat}, server.event(meetup).members.toArray());

        // The row's own delete button removes Gala at once, with no confirmation, and the list
        // refreshes so Meetup moves to row 0.
        row(events, 0).findViewById(R.id.delete_action).performClick();
        waitFor(() -> "delete success!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.event(gala));
        assertEquals("Meetup", rowText(events, 0, R.id.item));
    }

    /** A picture uploaded to the backend as the app's photo upload sends it; the name the backend gives it. */
    private static String upload() throws Exception {
        // A solid blue picture, so that once loaded the cover can be told apart by its blue
        // channel.
        Bitmap pic = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        pic.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        pic.compress(Bitmap.CompressFormat.PNG, 100, png);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("userPhoto", "cover.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray())).build();
        Request request = new Request.Builder().url(server.baseUrl() + "uploadphoto/")
                .addHeader("Cookie", app().getSharedPreferences("cookie", 0).getString("cookie", "")).post(body).build();
        // id(...) pulls out the name the backend returns, which the test stores as Gala's cover.
        return id(new OkHttpClient().newCall(request).execute().body().string());
    }

    @Test
    public void aCreatedRowReusedForAnEventWithoutACoverShowsTheDefaultImage() throws Exception {
        signUp("org@x.com", PW);
        String gala = paidEvent("Gala");
        paidEvent("Talk");
        server.event(gala).cover = upload();
        CreateAct created = created();
        ListView events = created.findViewById(R.id.listv);
        // The order of Gala and Talk is not fixed, so Gala's row index is looked up by title.
        int g = "Gala".equals(rowText(events, 0, R.id.item)) ? 0 : 1;
        View row = row(events, g);
        ImageView cover = row.findViewById(R.id.icon);
        // Waits until the blue cover has actually loaded into the row's image view.
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable
                && Color.blue(((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(0, 0)) > 240);
        // the list hands Gala's row to Talk, which has no cover, as it does on scrolling
        events.getAdapter().getView(1 - g, row, events);
        assertEquals("Talk", ((TextView) row.findViewById(R.id.item)).getText().toString());
        // The reused image view must go back to the default drawable and not keep Gala's bitmap.
        assertTrue(cover.getDrawable() instanceof GradientDrawable);
    }

    @Test
    public void removingNonPayersWhenTheServerFails() throws Exception {
        String meetup = meetup("Ann");
        signUp("org@x.com", PW);
        // Makes the remove-non-payers call fail with status 500.
        server.outage("IM/group/dismissNotPayMembers", 500);
        Intent payers = new Intent().putExtra("activity_id", meetup);
        TicketRecordList screen = Robolectric.buildActivity(TicketRecordList.class, payers).setup().get();
        screen.findViewById(R.id.remove_members).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper's pending tasks lets the failed reply be handled before the list
        // is opened again.
        shadowOf(Looper.getMainLooper()).idle();
        // the list opened again after the failed removal still holds everyone
        TicketRecordList again = Robolectric.buildActivity(TicketRecordList.class, payers).setup().get();
        ListView people = again.findViewById(R.id.create_listView);
        waitFor(() -> people.getAdapter() != null);
        // The organizer and Ann are both still members.
        assertEquals(2, people.getAdapter().getCount());
    }
}
