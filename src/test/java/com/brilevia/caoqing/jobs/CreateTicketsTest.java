/*
 * Drives the ticket-type screens of event creation through Robolectric and checks what the server
 * ends up storing. The first test opens the event form and then the ticket editor, and adds one
 * type on the add screen. It copies that type into a second row, hits each validation toast in
 * turn, returns the editor's result to the form, publishes the event, and reads back both the
 * stored event and the buy-ticket offer. The second test opens the editor in update mode on an
 * event owned by another user and expects the server to refuse the change. Shared helpers fill one
 * list row's three fields and open the editor from a fresh form.
 */
package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.backend.Store;
import com.brilevia.caoqing.models.BuyTicket;
import com.brilevia.caoqing.models.TicketInfo;
import com.brilevia.caoqing.ui.create.CreateEvent;
import com.brilevia.caoqing.ui.create.CreateSendToTypeAct;
import com.brilevia.caoqing.ui.create.CreateTicketInfoAct;
import com.brilevia.caoqing.ui.create.CreateTicketInfoAddAct;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Ticket types: defined for a new event (CreateTicketInfoAct, its rows, CreateTicketInfoAddAct) and changed later. */
public class CreateTicketsTest extends CreateBaseTest {

    /**
     * Row i is looked up with getChildAt, which counts laid-out child views rather than adapter
     * positions, so only rows currently on screen can be filled.
     */
    private static void row(ListView rows, int i, String name, String price, String quantity) {
        fill(rows.getChildAt(i), R.id.et_1, name);
        fill(rows.getChildAt(i), R.id.et_2, price);
        fill(rows.getChildAt(i), R.id.et_3, quantity);
    }

    private static void fill(android.view.View row, int id, String text) {
        ((EditText) row.findViewById(id)).setText(text);
    }

    /** A verified organizer (payouts set up) opens the ticket editor of a new event. */
    private static CreateTicketInfoAct editor(CreateEvent form) {
        prefs().setVip(7f);
        form.findViewById(R.id.rl_ticket).performClick();
        // The editor is built from the intent that the ticket-row tap started, so the click has to
        // come before this call.
        return Robolectric.buildActivity(CreateTicketInfoAct.class, next(form)).setup().get();
    }

    @Test
    public void newEventSellsTwoTicketTypes() throws Exception {
        CreateEvent form = openForm(R.id.ll_create_event);
        CreateTicketInfoAct editor = editor(form);
        editor.findViewById(R.id.tv_add_ticket).performClick();
        Intent addIntent = next(editor);
        CreateTicketInfoAddAct add = Robolectric.buildActivity(CreateTicketInfoAddAct.class, addIntent).setup().get();
        // Before anything is typed, the price field's hint shows the event currency.
        assertEquals("CAD", ((EditText) add.findViewById(R.id.et_2)).getHint().toString());
        fill(add, R.id.et_1, "VIP");
        // A price of 0.2 is below the minimum, so the toast names the lowest price (CAD0.5 here)
        // and the add screen stays open.
        fill(add, R.id.et_2, "0.2");
        fill(add, R.id.et_3, "10");
        add.findViewById(R.id.tv_done).performClick();
        assertEquals(app().getString(R.string.lowestPrice) + " CAD0.5", ShadowToast.getTextOfLatestToast());
        // A lone dot is not a number, so it gives the enter-price toast instead of the
        // minimum-price one.
        fill(add, R.id.et_2, ".");
        add.findViewById(R.id.tv_done).performClick();
        assertEquals(app().getString(R.string.pleaseEnterPrice), ShadowToast.getTextOfLatestToast());
        fill(add, R.id.et_2, "30");
        add.findViewById(R.id.tv_done).performClick();
        // At 30 the add screen finishes, and its result intent is handed to the editor by hand
        // with receiveResult, paired with the intent that launched it.
        assertTrue(add.isFinishing());
        shadowOf(editor).receiveResult(addIntent, android.app.Activity.RESULT_OK, shadowOf(add).getResultIntent());
        ListView rows = editor.findViewById(R.id.list_view);
        // Rows are added asynchronously, so the test polls until the list shows the new one.
        waitFor(() -> rows.getChildCount() == 1);
        // Tapping the first row's tv_1 adds a second row, and after that the first row's tv_1 is
        // disabled.
        rows.getChildAt(0).findViewById(R.id.tv_1).performClick();
        waitFor(() -> rows.getChildCount() == 2);
        assertFalse(rows.getChildAt(0).findViewById(R.id.tv_1).isEnabled());
        // With the second row still blank, Done stops at the name check; the price check comes
        // next and the tax check only after every row passes.
        editor.findViewById(R.id.tv_done).performClick();
        assertEquals(app().getString(R.string.pleaseEnterName), ShadowToast.getTextOfLatestToast());
        row(rows, 1, "Standard", ".", "100");
        editor.findViewById(R.id.tv_done).performClick();
        assertEquals(app().getString(R.string.pleaseEnterPrice), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        row(rows, 1, "Standard", "15", "100");
        // The tax field is validated on its own after the rows, so a lone dot here gives the tax
        // toast while the rows are valid.
        fill(editor, R.id.et_tax, ".");
        editor.findViewById(R.id.tv_done).performClick();
        assertEquals(app().getString(R.string.ticket_tax), ShadowToast.getTextOfLatestToast());
        // Tax is typed as a percentage, so 15 is stored later as 0.15.
        fill(editor, R.id.et_tax, "15");
        ((Switch) editor.findViewById(R.id.sw_selection)).setChecked(true);
        pickPhoto(editor, R.id.tv_seat_picture);
        editor.findViewById(R.id.tv_done).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(form).receiveResult(new Intent(form, CreateTicketInfoAct.class), android.app.Activity.RESULT_OK,
                shadowOf(editor).getResultIntent());
        // The form's summary counts editor rows: two rows read as 2 tickets.
        assertEquals("2 tickets", ((TextView) form.findViewById(R.id.numberTicketsSet)).getText().toString());

        fill(form, R.id.et_title, "Gala");
        fill(form, R.id.description, "Dinner and dance");
        pickTime(form);
        pickPhoto(form, R.id.campaign_camera);
        // This menu item moves on to the send-to screen, whose post publishes the event.
        shadowOf(form).clickMenuItem(R.id.one_item);
        CreateSendToTypeAct send = Robolectric.buildActivity(CreateSendToTypeAct.class, next(form)).setup().get();
        post(send);
        Store.Event e = server.event(opened(send).getStringExtra("acid"));
        // The event's price is the lowest tier (15 of 15 and 30) and priceMax the highest; seat
        // selection is stored as the string true.
        assertEquals("15", e.price);
        assertEquals("30", e.fields.get("priceMax"));
        assertEquals("0.15", e.tax);
        assertEquals("true", e.seatSelection);
        assertNotNull(server.file(e.ticketPicture));
        BuyTicket offer = api().getBuyticket(e._id).execute().body();
        // The offer's name, price and quantity arrays line up by index and keep row order, so VIP
        // comes first.
        assertEquals(List.of("VIP", "Standard"), List.of(offer.getName()));
        assertEquals(List.of("30", "15"), List.of(offer.getPrice()));
        assertEquals(List.of("10", "100"), List.of(offer.getQuantity()));
    }

    @Test
    public void onlyTheOrganizerChangesTicketsAndEveryRowNeedsAQuantity() throws Exception {
        // The event is created under a different account, so the organizer who signs in next does
        // not own it.
        signUp("other@example.com", "pw2");
        // The upload's reply is a list whose first message carries the new event id.
        String theirs = api().uploadActivity("Their gala", "x", "true", "", "0", "0", "0", "English", "ac")
                .execute().body().get(0).getMessage();
        signUp("org@example.com", "pw1");
        TicketInfo door = new TicketInfo();
        door.setName("Door");
        door.setPrice("20");
        // The empty quantity is what the first Done rejects, before anything is sent.
        door.setQuantity("");
        ArrayList<TicketInfo> list = new ArrayList<>(List.of(door));
        // The update flag and aid make Done send the tiers to the server for that event instead of
        // just returning them.
        Intent intent = new Intent(app(), CreateTicketInfoAct.class).putExtra("listInfo", list)
                .putExtra("update", true).putExtra("aid", theirs);
        CreateTicketInfoAct edit = Robolectric.buildActivity(CreateTicketInfoAct.class, intent).setup().get();
        edit.findViewById(R.id.tv_done).performClick();
        assertEquals(app().getString(R.string.enterQuantity), ShadowToast.getTextOfLatestToast());
        row(edit.findViewById(R.id.list_view), 0, "Door", "20", "50");
        edit.findViewById(R.id.tv_done).performClick();
        // The refusal arrives as a toast with the server's message; the event keeps no tiers and
        // the editor stays open.
        waitFor(() -> "Only the organizer can do this".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.event(theirs).tiers.isEmpty());
        assertFalse(edit.isFinishing());
    }
}
