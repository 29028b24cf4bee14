/*
 * Exercises the app's money screens against the test backend: a promoter's earnings, promotions
 * and cash-out requests, a buyer's invoices and a seller's balance entries, and the bank screen's
 * balance, rank and withdrawals. Each test first builds its data by switching users with signUp
 * and creating events, partnerships and purchases through OrganizerTest's helpers, then signs in
 * as the user whose screens it drives. Screens are reached through MainActivity's bottom
 * navigation with host mode set in preferences, and an activity started by a click is built from
 * the intent its shadow recorded. Replies arrive asynchronously, so assertions on loaded data sit
 * inside waitFor.
 */
package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.ui.base.MainActivity;
import com.brilevia.caoqing.ui.chumi.MyBankAct;
import com.brilevia.caoqing.ui.events.DisplayPromotionList;
import com.brilevia.caoqing.ui.events.EventPromoterFm;
import com.brilevia.caoqing.ui.me.DisplayAccountActivities;
import com.brilevia.caoqing.ui.me.MeFm;
import com.brilevia.caoqing.ui.nearby.ActivityDetailNewAct;
import com.brilevia.caoqing.ui.view.CustomDialog;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrganizerMoneyTest extends OrganizerTest {

    private static MainActivity tab(boolean host, int item) throws Exception {
        // Host mode is stored before the activity is built so it is already in place when
        // MainActivity sets itself up; selecting the item then switches the tab.
        prefs().setHostMode(host);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(item);
        return main;
    }

    /**
     * Opens the promoter tab in host mode and returns the fragment's view only once its promotions
     * row has a click listener, so callers never click a row that is not yet wired.
     */
    private static View promoter() throws Exception {
        tab(true, R.id.nav_promoter);
        waitFor(() -> EventPromoterFm.getInstance().getView() != null
                && EventPromoterFm.getInstance().getView().findViewById(R.id.ll_list).hasOnClickListeners());
        return EventPromoterFm.getInstance().getView();
    }

    /**
     * Taps cash-out, then fills and confirms the newest alert dialog, taken to be the amount form
     * the tap opened; the amount goes in as text, so decimal or too-large values reach the app as
     * typed.
     */
    private static void cashOut(View promoter, String amount) {
        promoter.findViewById(R.id.ll_cashout).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_amount)).setText(amount);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Pat owns Jam and one 30-dollar seat is sold, so the promoter total is CAD 30.0; org's two
     * partnerships with pat, a fixed 5 on Gala and 10 percent on Fair, give the count of 2 and the
     * two commission rows.
     */
    @Test
    public void promoterSeesEarningsPromotionsAndCashesOut() throws Exception {
        String pat = signUp("pat@x.com", PW);
        String jam = event("Jam", "priceTicket=30&ticketName=Seat&ticketPrice=30&ticketQuantity=9");
        signUp("org@x.com", PW);
        String gala = paidEvent("Gala");
        String fair = event("Fair", "priceTicket=0");
        post("stripeCustomer/partnerPartnership", "acid=" + gala + "&partner=pat@x.com&numberOrPercentage=number&digit=5");
        post("stripeCustomer/partnerPartnership", "acid=" + fair + "&partner=pat@x.com&numberOrPercentage=percentage&digit=10");
        signUp("ann@x.com", PW);
        // One ticket of section 0 paid as 3000 cents, the 30.00 that shows up as pat's revenue.
        buy(jam, 0, 1, 3000);
        signUp("pat@x.com", PW);

        View v = promoter();
        waitFor(() -> ((TextView) v.findViewById(R.id.tv_total_rev)).getText().toString().equals("CAD 30.0"));
        assertEquals("2", ((TextView) v.findViewById(R.id.tv_event_num)).getText().toString());
        // The list is started from the fragment's activity, so its next started intent is read
        // there and replayed into a built DisplayPromotionList.
        v.findViewById(R.id.ll_list).performClick();
        DisplayPromotionList list = Robolectric.buildActivity(DisplayPromotionList.class,
                shadowOf(EventPromoterFm.getInstance().getActivity()).getNextStartedActivity()).setup().get();
        ListView promos = list.findViewById(R.id.lv_promotion);
        assertEquals("Gala", rowText(promos, 0, R.id.tv_title));
        assertEquals("Commission CAD 5", rowText(promos, 0, R.id.tv_commission));
        assertEquals("Commission 10%", rowText(promos, 1, R.id.tv_commission));
        View gal = row(promos, 0);
        gal.findViewById(R.id.tv_promote).performClick();
        waitFor(() -> list.getFragmentManager().findFragmentByTag("Share") != null);
        DialogFragment share = (DialogFragment) list.getFragmentManager().findFragmentByTag("Share");
        // The share link ends in the event id, then /thirdparty/, then the promoter id returned by
        // signUp, so sales through it point back to pat.
        assertTrue(share.getArguments().getString("shareurl").endsWith(gala + "/thirdparty/" + pat));
        share.dismiss();
        // With the share dialog dismissed, the same row's event area starts ActivityDetailNewAct
        // with the Gala id as its "id" extra; the intent is polled because it may be started only
        // after a reply.
        gal.findViewById(R.id.ll_event).performClick();
        Intent[] detail = new Intent[1];
        waitFor(() -> (detail[0] = shadowOf(list).getNextStartedActivity()) != null);
        assertEquals(ActivityDetailNewAct.class.getName(), detail[0].getComponent().getClassName());
        assertEquals(gala, detail[0].getStringExtra("id"));

        // A one-slot array lets the waitFor lambda store the dialog it found, as a lambda can only
        // capture effectively final locals.
        AlertDialog[] shown = {null};
        // 50 is more than the 30 earned and 12.5 is within it; only the second leaves a request
        // behind, as the single request row below shows.
        cashOut(v, "50");
        cashOut(v, "12.5");
        // Right after the second cash-out the newest dialog is still its form; waiting for a
        // different newest dialog catches the one shown once the request is answered.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> (shown[0] = ShadowAlertDialog.getLatestAlertDialog()) != form);
        assertTrue(shown[0].isShowing());

        // Recreating the fragment makes promoter() load the tab again, so the request list and
        // balance come from fresh replies instead of the old view.
        EventPromoterFm.recreateInstance();
        LinearLayout requests = promoter().findViewById(R.id.ll_requests);
        waitFor(() -> requests.getChildCount() > 0);
        assertEquals(1, requests.getChildCount());
        assertEquals("Request for CA$12.5 payout, Status: In Process", ((TextView) requests.getChildAt(0)).getText().toString());
        // 30 earned minus the 12.5 request leaves 17.5; the stored balance is awaited first, then
        // a fresh fragment must show it as CAD 17.5.
        waitFor(() -> "17.5".equals(prefs().getPromoBalance()));
        EventPromoterFm.recreateInstance();
        TextView balance = promoter().findViewById(R.id.tv_balance);
        waitFor(() -> balance.getText().toString().equals("CAD 17.5"));
    }

    /**
     * Ann pays 6000 cents for two Gala seats of section 0 and 500 for one Fair entry; her invoices
     * show the later Fair purchase first and the Gala payment as -CAD 60.0, while org's balance
     * shows that payment as +CAD 60.0 with Ann's username ending the date line.
     */
    @Test
    public void invoicesAndBalanceEntries() throws Exception {
        signUp("org@x.com", PW);
        String gala = paidEvent("Gala");
        String fair = event("Fair", "priceTicket=5&ticketName=Entry&ticketPrice=5&ticketQuantity=9");
        signUp("ann@x.com", PW);
        post("uploadUserBasicInfo/", "username=Ann");
        buy(gala, 0, 2, 6000);
        buy(fair, 0, 1, 500);

        // Guest mode (host false) is where the invoices row sits on the Me tab.
        MainActivity main = tab(false, R.id.nav_me);
        waitFor(() -> main.findViewById(R.id.rl_invoices) != null);
        main.findViewById(R.id.rl_invoices).performClick();
        DisplayAccountActivities mine = Robolectric.buildActivity(DisplayAccountActivities.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rows = mine.findViewById(R.id.list_view);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Fair", rowText(rows, 0, R.id.tv_title));
        assertEquals("-CAD 60.0", rowText(rows, 1, R.id.tv_amount));

        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_tickets);
        // Each purchase is one entry on the tickets tab; tapping the first opens
        // DisplayAccountActivities for that purchase alone, hence a single row.
        waitFor(() -> main.findViewById(R.id.ll_my_tickets) != null
                && ((LinearLayout) main.findViewById(R.id.ll_my_tickets)).getChildCount() == 2);
        ((LinearLayout) main.findViewById(R.id.ll_my_tickets)).getChildAt(0).performClick();
        DisplayAccountActivities one = Robolectric.buildActivity(DisplayAccountActivities.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView oneRows = one.findViewById(R.id.list_view);
        waitFor(() -> oneRows.getAdapter() != null);
        assertEquals(1, oneRows.getAdapter().getCount());

        signUp("org@x.com", PW);
        // A connect account set on the server user is what the host dashboard stores in
        // preferences; MeFm is recreated so a new Me tab is built for org.
        server.user("org@x.com").connectAccount = "acct_org";
        MeFm.recreateInstance();
        MainActivity host = tab(true, R.id.nav_dashboard);
        // The balance row is looked up only after the stored connect account matches, so the Me
        // tab opens with it in place.
        waitFor(() -> "acct_org".equals(prefs().getConnectAccount()));
        ((BottomNavigationView) host.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_me);
        waitFor(() -> host.findViewById(R.id.rl_mybalance) != null);
        host.findViewById(R.id.rl_mybalance).performClick();
        DisplayAccountActivities sales = Robolectric.buildActivity(DisplayAccountActivities.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The same activity as the invoices screen, told apart here by its title, which must be
        // the balance notice string.
        assertEquals(sales.getString(R.string.notice_balance), text(sales, R.id.account_activity_name));
        ListView saleRows = sales.findViewById(R.id.list_view);
        waitFor(() -> saleRows.getAdapter() != null);
        assertEquals(2, saleRows.getAdapter().getCount());
        assertTrue(rowText(saleRows, 1, R.id.tv_date).endsWith(" Ann"));
        assertEquals("+CAD 60.0", rowText(saleRows, 1, R.id.tv_amount));
    }

    /**
     * Fills the withdrawal dialog's email and amount, then clicks the first view in its window
     * whose text matches the confirm label, finding the button by that text.
     */
    private static void withdraw(CustomDialog d, String email, String amount) {
        d.getEtEmail().setText(email);
        d.getEtMoney().setText(amount);
        ArrayList<View> ok = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
    }

    /**
     * Ann pays 30 for Gala and 50 for rio's Ball, so org's bank shows $30.00 and the rank reads 2
     * with rio's 50 above it; the history's first row is the Gala ticket at +30.00.
     */
    @Test
    public void bankShowsBalanceRankAndWithdraws() throws Exception {
        signUp("org@x.com", PW);
        String gala = paidEvent("Gala");
        signUp("rio@x.com", PW);
        String ball = event("Ball", "priceTicket=50&ticketName=A&ticketPrice=50&ticketQuantity=9");
        signUp("ann@x.com", PW);
        buy(gala, 0, 1, 3000);
        buy(ball, 0, 1, 5000);
        signUp("org@x.com", PW);

        MyBankAct bank = Robolectric.buildActivity(MyBankAct.class).setup().get();
        waitFor(() -> text(bank, R.id.tv_money).equals("$30.00"));
        assertEquals("2", text(bank, R.id.tv_paiming));
        ListView history = bank.findViewById(R.id.create_listView);
        assertEquals("Ticket: Gala", rowText(history, 0, R.id.tv_title));
        assertEquals("+30.00", rowText(history, 0, R.id.tv_amount));

        bank.findViewById(R.id.btn).performClick();
        CustomDialog d = (CustomDialog) ShadowDialog.getLatestDialog();
        // The same dialog takes the first two tries: a malformed email and an empty amount each
        // give a toast and leave it open, so it can be reused.
        withdraw(d, "org", "10");
        assertEquals("email address is error", ShadowToast.getTextOfLatestToast());
        withdraw(d, "org@x.com", "");
        assertEquals("money cannot be empty", ShadowToast.getTextOfLatestToast());
        // 100 exceeds the $30.00 balance: the dialog closes but no success toast appears; the
        // dialog is then opened again for 12, which succeeds.
        withdraw(d, "org@x.com", "100");
        waitFor(() -> !d.isShowing());
        assertFalse("commit success".equals(ShadowToast.getTextOfLatestToast()));
        bank.findViewById(R.id.btn).performClick();
        withdraw((CustomDialog) ShadowDialog.getLatestDialog(), "org@x.com", "12");
        waitFor(() -> "commit success".equals(ShadowToast.getTextOfLatestToast()));

        // A new bank screen reloads: 30 minus 12 gives $18.00, and the history gains a second row
        // of -12 while the refused 100 adds none.
        MyBankAct again = Robolectric.buildActivity(MyBankAct.class).setup().get();
        waitFor(() -> text(again, R.id.tv_money).equals("$18.00"));
        ListView rows = again.findViewById(R.id.create_listView);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("-12", rowText(rows, 1, R.id.tv_amount));
    }

    /**
     * With showDetails answering 500, the loading dialog must still close, the rank reads 1 and
     * the balance stays empty; with the network down, a withdrawal shows the same loading dialog
     * again, which must close once the request fails.
     */
    @Test
    public void bankStopsLoadingWhenItsRequestsFail() throws Exception {
        signUp("org@x.com", PW);
        server.outage("Activity/showDetails", 500);
        MyBankAct bank = Robolectric.buildActivity(MyBankAct.class).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertEquals("1", text(bank, R.id.tv_paiming));
        assertEquals("", text(bank, R.id.tv_money));

        networkDown();
        MyBankAct offline = Robolectric.buildActivity(MyBankAct.class).setup().get();
        Dialog waiting = ShadowDialog.getLatestDialog();
        waitFor(() -> !waiting.isShowing());
        offline.findViewById(R.id.btn).performClick();
        withdraw((CustomDialog) ShadowDialog.getLatestDialog(), "org@x.com", "5");
        // The withdrawal reuses the screen's loading dialog, so the one taken right after setup is
        // showing again.
        assertTrue(waiting.isShowing());
        waitFor(() -> !waiting.isShowing());
    }

    /**
     * Reads the payout history from the API synchronously and returns its size; an IOException
     * becomes an AssertionError so the method throws no checked exception and fits in a waitFor
     * condition.
     */
    private static int payouts() {
        try {
            return api().getPayoutHistory().execute().body().size();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Replies asked for on the promoter tab may arrive after the tab is left; they must still land
     * in its kept view, and a cash-out confirmed just before leaving must leave the tab usable on
     * return.
     */
    @Test
    public void promoterRepliesComingAfterTheTabIsLeft() throws Exception {
        signUp("pat@x.com", PW);
        String jam = event("Jam", "priceTicket=30&ticketName=Seat&ticketPrice=30&ticketQuantity=9");
        signUp("org@x.com", PW);
        String gala = paidEvent("Gala");
        post("stripeCustomer/partnerPartnership", "acid=" + gala + "&partner=pat@x.com&numberOrPercentage=number&digit=5");
        signUp("ann@x.com", PW);
        buy(jam, 0, 1, 3000);
        signUp("pat@x.com", PW);

        MainActivity main = tab(true, R.id.nav_promoter);
        BottomNavigationView nav = main.findViewById(R.id.bottom_nav);
        // Running pending transactions makes EventPromoterFm's view exist now, so it can be kept
        // before its data arrives.
        main.getSupportFragmentManager().executePendingTransactions();
        View v = EventPromoterFm.getInstance().getView();
        nav.setSelectedItemId(R.id.nav_dashboard);
        main.getSupportFragmentManager().executePendingTransactions();
        // the promotions that came after leaving are there on the next visit
        waitFor(() -> ((TextView) v.findViewById(R.id.tv_event_num)).getText().toString().equals("1"));

        nav.setSelectedItemId(R.id.nav_promoter);
        waitFor(() -> EventPromoterFm.getInstance().isResumed());
        // the cash-out is confirmed and the tab left before the stand-in answers
        synchronized (server) {
            cashOut(v, "5");
            // Idling the main looper runs the work the confirm posted before the tab changes.
            shadowOf(Looper.getMainLooper()).idle();
            nav.setSelectedItemId(R.id.nav_chats);
            main.getSupportFragmentManager().executePendingTransactions();
        }
        // payouts() asks the server directly, so this waits until the cash-out request has been
        // recorded once.
        waitFor(() -> payouts() == 1);
        // a reply asked for after the cash-out's has come, so the cash-out's has too
        prefs().setGetUserInfo(false);
        nav.setSelectedItemId(R.id.nav_me);
        waitFor(() -> prefs().isGetUserInfo());
        nav.setSelectedItemId(R.id.nav_promoter);
        waitFor(() -> EventPromoterFm.getInstance().isResumed());
        // A second cash-out after coming back must still bring up a dialog beyond its form,
        // showing the late reply left the fragment working.
        AlertDialog[] shown = {null};
        cashOut(v, "5");
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> (shown[0] = ShadowAlertDialog.getLatestAlertDialog()) != form);
        assertTrue(shown[0].isShowing());
    }
}
