/*
 * Robolectric tests of paying for event tickets and for a paid circle. Events come from
 * AttendBaseTest.event(), and tests then edit the test server's event state directly: promo codes,
 * seating, forms, tax and fees. Screens are walked by building each activity from the intent the
 * previous one started: detail, ticket types, optional seat grid, pay, card selection. The
 * server's billing callback set through setBilling decides whether a charge succeeds and records
 * the amount charged. The last two tests rebind one adapter view to other positions to check that
 * rows and seats fully reset their state.
 */
package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.models.TicketInfo;
import com.brilevia.caoqing.ui.CircleRecommendation;
import com.brilevia.caoqing.ui.CompleteForm;
import com.brilevia.caoqing.ui.JoinEventSuccess;
import com.brilevia.caoqing.ui.base.MainTabActivity;
import com.brilevia.caoqing.ui.chumi.NearbyAct;
import com.brilevia.caoqing.ui.create.CreateCircleAct;
import com.brilevia.caoqing.ui.create.CreateCircleDetailAct;
import com.brilevia.caoqing.ui.nearby.ActivityDetailNewAct;
import com.brilevia.caoqing.ui.nearby.BuyTicketAct;
import com.brilevia.caoqing.ui.nearby.BuyTicketNewCardAct;
import com.brilevia.caoqing.ui.nearby.BuyTicketPayAct;
import com.brilevia.caoqing.ui.nearby.BuyTicketSelectCardAct;
import com.brilevia.caoqing.ui.nearby.BuyTicketSelectSeatAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AttendBuyTest extends AttendBaseTest {

    /**
     * A card string stored as the Stripe token, so the pay screen already has a card and no card
     * has to be added.
     */
    private static final String VISA = "4242,4242424242424242,12,2030,123,1";

    /** From the event's detail to its ticket types; returns the list once loaded. */
    private static ListView ticketTypes(String acid) throws Exception {
        // A paid event labels its join button "Buy ticket". Ticket types load asynchronously, so
        // the wait lasts until the list has an adapter.
        ActivityDetailNewAct act = Robolectric.buildActivity(ActivityDetailNewAct.class, detail(acid)).setup().get();
        assertEquals("Buy ticket", text(act, R.id.tv_join));
        act.findViewById(R.id.tv_join).performClick();
        BuyTicketAct buy = Robolectric.buildActivity(BuyTicketAct.class, shadowOf(act).getNextStartedActivity()).setup().get();
        ListView types = buy.findViewById(R.id.list_view);
        waitFor(() -> types.getAdapter() != null);
        return types;
    }

    /**
     * Takes the next intent started from the application and consumes it; it returns null when
     * none was started, which the recycled-row test relies on.
     */
    private static Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void attendeeBuysATicketWithANewCard() throws Exception {
        String acid = event("Concert", "Adult:20:5", "VIP:50:12");
        // The promo code is set on the server's event model: with it, two Adult tickets of 20 show
        // 36.00 instead of 40.
        server.event(acid).promoCodes.put("EARLY", "10");
        String uid = attendee("ann@example.com");
        ListView types = ticketTypes(acid);
        assertEquals(2, types.getAdapter().getCount());
        View adult = types.getAdapter().getView(0, null, types);
        assertEquals("Ticket: Adult\nPrice: CAD 20\nQuantity: 5", ((TextView) adult.findViewById(R.id.tv_info)).getText().toString());
        assertEquals("Ticket: VIP\nPrice: CAD 50\n", ((TextView) types.getAdapter().getView(1, null, types)
                .findViewById(R.id.tv_info)).getText().toString());
        // Quantity choice item i means i+1 tickets, so item 1 gives the "x 2 tickets" seen on the
        // pay screen.
        adult.findViewById(R.id.qty).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((EditText) ((View) types.getParent()).findViewById(R.id.et_promo)).setText("EARLY");
        adult.findViewById(R.id.tv_buy).performClick();
        // The pay intent is kept so a fresh pay screen can be built for the retry.
        Intent toPay = next();
        ActivityController<BuyTicketPayAct> payCtl = Robolectric.buildActivity(BuyTicketPayAct.class, toPay).setup();
        BuyTicketPayAct pay = payCtl.get();
        assertEquals("Adult x 2 tickets", text(pay, R.id.tv));
        assertEquals("CAD 36.00", text(pay, R.id.original_price));
        // The total is 1.58 above the discounted 36.00, and the billing check below shows that
        // exactly 37.58 is charged.
        assertEquals("CAD 37.58", text(pay, R.id.tv_3));

        // With no card stored, paying opens the card selection screen.
        pay.findViewById(R.id.tv_buy).performClick();
        ActivityController<BuyTicketSelectCardAct> cardsCtl = Robolectric.buildActivity(BuyTicketSelectCardAct.class, next()).setup();
        cardsCtl.get().findViewById(R.id.ly_add).performClick();
        BuyTicketNewCardAct card = Robolectric.buildActivity(BuyTicketNewCardAct.class, next()).setup().get();
        ((EditText) card.findViewById(R.id.et_number)).setText("4242 4242 4242 4241");
        ((EditText) card.findViewById(R.id.et_month)).setText("12");
        ((EditText) card.findViewById(R.id.et_year)).setText("2030");
        ((EditText) card.findViewById(R.id.et_cvc)).setText("123");
        // The number ending 4241 is refused with card_invalid_number, and the card screen stays
        // open for correction.
        card.findViewById(R.id.tv_done).performClick();
        assertEquals(card.getString(R.string.card_invalid_number), ShadowToast.getTextOfLatestToast());
        ((EditText) card.findViewById(R.id.et_number)).setText("4242 4242 4242 4242");
        card.findViewById(R.id.tv_done).performClick();
        assertTrue(card.isFinishing());
        // Cycling the card list through restart makes it reload and show the card just saved.
        cardsCtl.pause().stop().restart().resume();
        ListView cards = cardsCtl.get().findViewById(R.id.create_listView);
        assertEquals("Visa Ending In 4242", ((TextView) cards.getAdapter().getView(0, null, cards)
                .findViewById(R.id.item)).getText().toString());
        cards.performItemClick(null, 0, 0);
        assertTrue(cardsCtl.get().isFinishing());
        // the card's security code is not stored
        assertFalse(prefs().getStripeToken().contains("123"));
        // Cycling the pay screen makes it pick up the card chosen in the list.
        payCtl.pause().stop().restart().resume();
        assertEquals("Visa 4242", text(pay, R.id.tv_1));

        // No billing callback is set yet, so the charge fails with 403. Afterwards there is no
        // invoice, the Adult stock is still 5 and the attendee is not a member.
        pay.findViewById(R.id.tv_buy).performClick();
        waitFor(() -> "ErrorCode:403".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertTrue(api().getInvoices().execute().body().isEmpty());
        assertEquals("5", api().getBuyticket(acid).execute().body().getQuantity()[0]);
        assertFalse(server.event(acid).members.contains(uid));

        // A one-element array lets the lambda record the amount, since a captured local must be
        // effectively final.
        double[] charged = {0};
        server.setBilling((who, source, amount, currency) -> {
            charged[0] = amount;
            // The charge succeeds only for the attendee's uid.
            return who.equals(uid);
        });
        // A new pay screen is built from the saved intent, because the first one stayed open after
        // the refusal.
        BuyTicketPayAct again = Robolectric.buildActivity(BuyTicketPayAct.class, toPay).setup().get();
        again.findViewById(R.id.tv_buy).performClick();
        // Peeking leaves the intent queued, so the checks below can still consume it in order.
        waitFor(() -> {
            Intent started = shadowOf(app()).peekNextStartedActivity();
            return started != null && JoinEventSuccess.class.getName().equals(started.getComponent().getClassName());
        });
        assertEquals("Pay Success", ShadowToast.getTextOfLatestToast());
        assertEquals(37.58, charged[0], 1e-9);
        assertTrue(server.event(acid).members.contains(uid));
        // Discards the JoinEventSuccess intent; MainTabActivity must be the one started after it.
        next();
        assertEquals(MainTabActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void attendeePicksSeatsAndATakenSeatIsRefused() throws Exception {
        // With no tiers the event starts unpaid; seating and the form flag are then set on the
        // server model before its single tier is added.
        String acid = event("Opera");
        server.event(acid).seatSelection = "true";
        server.event(acid).uploadExtraInfo = "formadd";
        // One tier with quantity 6, which yields a grid of 6 seats.
        api().updateTickets(acid, "Stalls", "15", "6").execute();
        // Every charge succeeds in this test, so only seat conflicts can fail.
        server.setBilling((who, source, amount, currency) -> true);
        attendee("ann@example.com");
        prefs().setStripeToken(VISA);
        ListView types = ticketTypes(acid);
        types.getAdapter().getView(0, null, types).findViewById(R.id.tv_buy).performClick();
        BuyTicketSelectSeatAct seats = Robolectric.buildActivity(BuyTicketSelectSeatAct.class, next()).setup().get();
        GridView grid = seats.findViewById(R.id.gv);
        assertEquals(6, grid.getAdapter().getCount());
        // Going on with no seat picked shows a dialog asking for 1 seat, matching the quantity of
        // one.
        seats.findViewById(R.id.tv_next).performClick();
        assertEquals("Please select 1 seats", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        grid.getAdapter().getView(3, null, grid).performClick();
        seats.findViewById(R.id.tv_next).performClick();
        Intent toPay = next();
        // Seats travel as zero-based indexes, and the pay screen shows index 3 as seat "4".
        assertEquals("3", toPay.getStringExtra("seatIndexArray"));
        BuyTicketPayAct pay = Robolectric.buildActivity(BuyTicketPayAct.class, toPay).setup().get();
        assertEquals("4", text(pay, R.id.tv_4));

        // A second attendee buys seat 3 through the API. After ann signs in again, her pending
        // payment for that seat must be refused.
        attendee("bob@example.com");
        api().buyTicket(acid, "", "3", "", "1500", "1595", "0", 1).execute();
        attendee("ann@example.com");
        pay.findViewById(R.id.tv_buy).performClick();
        waitFor(() -> "The seat is taken, please retry.".equals(ShadowToast.getTextOfLatestToast()));

        types = ticketTypes(acid);
        types.getAdapter().getView(0, null, types).findViewById(R.id.tv_buy).performClick();
        seats = Robolectric.buildActivity(BuyTicketSelectSeatAct.class, next()).setup().get();
        GridView fresh = seats.findViewById(R.id.gv);
        fresh.getAdapter().getView(3, null, fresh).performClick();
        // A fresh grid marks seat 3 as taken, so clicking it only shows a toast.
        assertEquals("This seat is taken", ShadowToast.getTextOfLatestToast());
        fresh.getAdapter().getView(4, null, fresh).performClick();
        seats.findViewById(R.id.tv_next).performClick();
        pay = Robolectric.buildActivity(BuyTicketPayAct.class, next()).setup().get();
        pay.findViewById(R.id.tv_buy).performClick();
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent form = next();
        // Since the event asks for extra info, a successful payment opens CompleteForm for this
        // event instead of the success screen.
        assertEquals(CompleteForm.class.getName(), form.getComponent().getClassName());
        assertEquals(acid, form.getStringExtra("acid"));
        // The server now marks seat index 4 as taken with "1".
        assertEquals("1", server.event(acid).tiers.get(0).seats[4]);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void attendeeSubscribesToAPaidCircle() throws Exception {
        // The organizer creates a circle priced at 10, and the test waits for the create screen to
        // finish its asynchronous save.
        signUp("org@example.com", "pw");
        CreateCircleAct create = Robolectric.buildActivity(CreateCircleAct.class,
                new Intent(app(), CreateCircleAct.class).putExtra("payType", "true").putExtra("price", "10")).setup().get();
        ((EditText) create.findViewById(R.id.et_name)).setText("Hikers");
        create.findViewById(R.id.tv_done).performClick();
        waitFor(create::isFinishing);
        String uid = attendee("ann@example.com");
        prefs().setStripeToken(VISA);

        CircleRecommendation circles = Robolectric.buildActivity(CircleRecommendation.class).setup().get();
        ListView list = circles.findViewById(R.id.list_view);
        // The recommendations load asynchronously; the wait lasts until the one circle just
        // created is listed.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        CreateCircleDetailAct circle = Robolectric.buildActivity(CreateCircleDetailAct.class, next()).setup().get();
        circle.findViewById(R.id.tv_join).performClick();
        Intent toPay = next();
        BuyTicketPayAct pay = Robolectric.buildActivity(BuyTicketPayAct.class, toPay).setup().get();
        assertEquals("Hikers", text(pay, R.id.tv));
        pay.findViewById(R.id.tv_buy).performClick();
        // Without a billing callback the circle payment shows "Pay failed" and adds no follower.
        waitFor(() -> "Pay failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.circle("Hikers").followers.contains(uid));

        double[] charged = {0};
        server.setBilling((who, source, amount, currency) -> {
            charged[0] = amount;
            return true;
        });
        pay = Robolectric.buildActivity(BuyTicketPayAct.class, toPay).setup().get();
        pay.findViewById(R.id.tv_buy).performClick();
        waitFor(pay::isFinishing);
        assertTrue(server.circle("Hikers").followers.contains(uid));
        // The circle is charged exactly its price of 10, with no processing fee on top as in the
        // ticket total above.
        assertEquals(10.0, charged[0], 1e-9);
        Intent feed = next();
        assertEquals(NearbyAct.class.getName(), feed.getComponent().getClassName());
        // After paying, the circle's feed opens with its name as the type extra.
        assertEquals("Hikers", feed.getStringExtra("type"));
    }

    @Test
    public void taxAndExtraFeeAddUpAndARefusedPaymentCanBeRetried() throws Exception {
        String acid = event("Concert", "Adult:20:5");
        server.event(acid).tax = "0.1";
        server.event(acid).extraFee = "2";
        server.event(acid).extraFeeTitle = "Venue";
        attendee("ann@example.com");
        prefs().setStripeToken(VISA);
        ListView types = ticketTypes(acid);
        types.getAdapter().getView(0, null, types).findViewById(R.id.tv_buy).performClick();
        BuyTicketPayAct pay = Robolectric.buildActivity(BuyTicketPayAct.class, next()).setup().get();
        // The default quantity is one ticket, so the base price is a single 20.
        assertEquals("CAD 20.00", text(pay, R.id.original_price));
        assertEquals("Venue + " + pay.getString(R.string.tax_and_fee), text(pay, R.id.tv_fee_text));
        // tax on ticket and fee plus the fee, then the processing fee: 20 + 4.20 + 1.23
        assertEquals("CAD 4.20 + 1.23", text(pay, R.id.processing_fee));
        assertEquals("CAD 25.43", text(pay, R.id.tv_3));

        pay.findViewById(R.id.tv_buy).performClick();
        waitFor(() -> "ErrorCode:403".equals(ShadowToast.getTextOfLatestToast()));
        // After the refused payment the buy button is enabled again, so the attendee can retry.
        assertTrue(pay.findViewById(R.id.tv_buy).isEnabled());
    }

    /**
     * Reads a TextView's text inside a list row or grid cell.
     */
    private static String shown(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aTicketRowReusedByTheListFollowsItsNewTicket() throws Exception {
        // The Late tier has a quantity of 0, so it is sold out.
        String acid = event("Gala", "Adult:20:5", "Late:10:0");
        attendee("ann@example.com");
        ListView types = ticketTypes(acid);
        View row = types.getAdapter().getView(0, null, types);
        row.findViewById(R.id.qty).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("3", shown(row, R.id.qty_text));
        // the list hands the same row to the sold-out ticket, as it does on scrolling: nothing to buy there
        types.getAdapter().getView(1, row, types);
        // Rebinding to the sold-out ticket shows 0, and its buy button starts nothing.
        assertEquals("0", shown(row, R.id.qty_text));
        row.findViewById(R.id.tv_buy).performClick();
        assertNull(next());
        // and back to the ticket in stock: one ticket, a buy button in its own colour
        types.getAdapter().getView(0, row, types);
        // Rebinding to the ticket in stock resets the quantity to 1 rather than keeping the 3
        // chosen before.
        assertEquals("1", shown(row, R.id.qty_text));
        assertEquals(app().getResources().getColor(R.color.black), ((TextView) row.findViewById(R.id.tv_buy)).getCurrentTextColor());
        row.findViewById(R.id.tv_buy).performClick();
        Intent toPay = next();
        assertEquals(BuyTicketPayAct.class.getName(), toPay.getComponent().getClassName());
        // The pay intent carries the quantity and the ticket shown by the row at click time.
        assertEquals(1, toPay.getIntExtra("qty", 0));
        assertEquals("Adult", ((TicketInfo) toPay.getSerializableExtra("bean")).getName());
    }

    @Test
    public void aSeatReusedByTheGridShowsItsOwnState() throws Exception {
        String acid = event("Ballet");
        server.event(acid).seatSelection = "true";
        api().updateTickets(acid, "Stalls", "15", "6").execute();
        // Seat index 2 is marked taken directly on the server before the grid loads.
        server.event(acid).tiers.get(0).seats[2] = "1";
        attendee("ann@example.com");
        ListView types = ticketTypes(acid);
        types.getAdapter().getView(0, null, types).findViewById(R.id.tv_buy).performClick();
        BuyTicketSelectSeatAct seats = Robolectric.buildActivity(BuyTicketSelectSeatAct.class, next()).setup().get();
        GridView grid = seats.findViewById(R.id.gv);
        TextView seat = (TextView) grid.getAdapter().getView(2, null, grid);
        // A taken seat shows red text.
        assertEquals(app().getResources().getColor(R.color.red), seat.getCurrentTextColor());
        // the grid hands the taken seat's view to free seat 1, as it does on scrolling
        grid.getAdapter().getView(0, seat, grid);
        // Rebinding to a free seat resets the text colour to black.
        assertEquals(app().getResources().getColor(R.color.black), seat.getCurrentTextColor());
        seat.performClick();
        // Clicking a free seat selects it and fills its background with button_color.
        assertEquals(app().getResources().getColor(R.color.button_color), ((ColorDrawable) seat.getBackground()).getColor());
        grid.getAdapter().getView(1, seat, grid);
        // Seat index 1 is not selected, so the reused view turns white.
        assertEquals(app().getResources().getColor(R.color.white), ((ColorDrawable) seat.getBackground()).getColor());
        TextView first = (TextView) grid.getAdapter().getView(0, null, grid);
        // The selection belongs to seat index 0 rather than to the view, so a fresh view for that
        // seat still shows it selected.
        assertEquals(app().getResources().getColor(R.color.button_color), ((ColorDrawable) first.getBackground()).getColor());
    }
}
