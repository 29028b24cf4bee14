/*
 * Robolectric tests of the app's people screens (notices, friend requests, profiles, the private
 * chat gate, contacts, followed circles and the Me tab), run against the in-process backend. Each
 * test first builds its data by signing users up with user() or as() and calling api(). The tests
 * rely on api() acting for whoever signed in last, so the order of those calls decides who
 * requests, creates or follows what. Each test then builds the screens with Robolectric, waits
 * with waitFor for their asynchronous replies, and checks list rows, toasts, started intents and
 * what the backend stored.
 */
package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.ui.AccountVerification;
import com.brilevia.caoqing.ui.base.MainActivity;
import com.brilevia.caoqing.ui.chumi.ConversationActivity;
import com.brilevia.caoqing.ui.create.CreateCircleAct;
import com.brilevia.caoqing.ui.create.CreateCircleDetailAct;
import com.brilevia.caoqing.ui.events.EventHostFm;
import com.brilevia.caoqing.ui.me.FollowPeopleAct;
import com.brilevia.caoqing.ui.nearby.ActivityDetailNewAct;
import com.brilevia.caoqing.ui.nearby.PeopleDetailAct;
import com.brilevia.caoqing.ui.notice.ContactsAct;
import com.brilevia.caoqing.ui.notice.NoticeAct;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SocialPeopleTest extends SocialJobTest {

    /** A free circle made on the app's create-circle screen by the logged-in user. */
    private static String circle(String name) throws Exception {
        // Goes through the create screen rather than api(), with extras for a free circle priced
        // 0, so the circle belongs to whoever is logged in at the time.
        CreateCircleAct create = Robolectric.buildActivity(CreateCircleAct.class,
                new Intent().putExtra("payType", "free").putExtra("price", "0")).setup().get();
        ((EditText) create.findViewById(R.id.et_name)).setText(name);
        create.findViewById(R.id.tv_done).performClick();
        // The upload finishes off the test thread, so this polls the backend until the circle
        // exists. The backend's lookup matches a circle's id or its name, ignoring case. The
        // helper then returns the circle's id.
        waitFor(() -> server.circle(name) != null);
        return server.circle(name)._id;
    }

    /**
     * Resolves a string resource, so toast checks compare with the exact text the app shows in the
     * current locale.
     */
    private static String toast(int id) {
        return app().getString(id);
    }

    private static PeopleDetailAct profile(String uid) throws Exception {
        PeopleDetailAct p = Robolectric.buildActivity(PeopleDetailAct.class, new Intent().putExtra("uid", uid)).setup().get();
        // Returns only once the description shows text. user() gives every profile an "About
        // <name>" text, so a non-empty field means the profile reply has been applied.
        waitFor(() -> ((TextView) p.findViewById(R.id.campaign_description)).length() > 0);
        return p;
    }

    private static void addFriend(PeopleDetailAct p) throws Exception {
        // Clearing the last toast first lets the wait below see only the toast from this attempt;
        // callers then check whether it reports success or failure.
        ShadowToast.reset();
        p.findViewById(R.id.ly_addfriend).performClick();
        // The add button asks for confirmation in a dialog, and pressing its positive button sends
        // the request.
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void noticesAndApprovingAFriendRequest() throws Exception {
        // Alice creates Picnic. Bob then asks Alice to be friends and comments on Picnic, and
        // Carol joins its group, which leaves Alice three notices: a friend request, a comment and
        // a join.
        String alice = user("alice@example.com", "Alice");
        String e = event("Picnic");
        String bob = user("bob@example.com", "Bob");
        api().addFriend(alice).execute();
        api().commitComment("Lovely", e).execute();
        user("carol@example.com", "Carol");
        api().joinRcGroup(e, "Picnic", "").execute();
        // Logging in as Alice also connects her chat, so the screens built below load her notices.
        as("alice@example.com", "Alice");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity fetches the notice count on start. The backend counts notices that have no
        // event or whose event still exists, so the request, the comment and the join give 3.
        waitFor(() -> prefs().getNotification() == 3);
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_me);
        // The badge view exists only once the Me tab's layout is shown, hence the null check
        // before its text is read.
        waitFor(() -> main.findViewById(R.id.tv_msg) != null && main.findViewById(R.id.tv_msg).isShown()
                && "3".equals(((TextView) main.findViewById(R.id.tv_msg)).getText().toString()));
        main.findViewById(R.id.rl_notice).performClick();
        NoticeAct notices = next(main, NoticeAct.class);
        ListView list = notices.findViewById(R.id.list_view);
        // Four rows: the three notices, newest first, from index 1 on, plus the row at index 0,
        // which this test doesn't check.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // A row reads the sender's name followed by the notice text, so the join row shows "Carol"
        // and then the message "Carol joined Picnic".
        assertTrue(row(list, 1).startsWith("Carol Carol joined Picnic"));
        assertTrue(row(list, 2).startsWith("Bob Lovely"));
        String accept = notices.getString(R.string.accept);
        assertTrue(row(list, 3).startsWith("Bob Bob wants to add you as a friend"));
        // While the request is open, its row ends with the accept button's text.
        assertTrue(row(list, 3).endsWith(accept));

        // Tapping the comment row opens the event's detail screen, with the event passed as a
        // serialized "bean" extra.
        click(list, 2);
        Intent detail = shadowOf(notices).getNextStartedActivity();
        assertEquals(ActivityDetailNewAct.class.getName(), detail.getComponent().getClassName());
        assertEquals("Picnic", ((Activity) detail.getSerializableExtra("bean")).getTitle());

        // Taps the accept button inside the request row. The request counts as handled once the
        // row no longer ends with the accept text.
        list.getAdapter().getView(3, null, list).findViewById(R.id.tv_btn).performClick();
        waitFor(() -> !row(list, 3).endsWith(accept));
        assertEquals(toast(R.string.load_success), ShadowToast.getTextOfLatestToast());
        // After approval the backend holds the two as friends, so Alice's list now has Bob's id.
        assertTrue(server.user("alice@example.com").friends.contains(bob));
        // Once the request is handled, tapping the same row opens Bob's profile, passed by uid.
        click(list, 3);
        assertEquals(bob, shadowOf(notices).getNextStartedActivity().getStringExtra("uid"));
    }

    @Test
    public void profileAddAndRemoveAFriend() throws Exception {
        String alice = user("alice@example.com", "Alice");
        String bob = user("bob@example.com", "Bob");
        // Bob requests and Alice approves, so the two are already friends when Bob opens Alice's
        // profile.
        api().addFriend(alice).execute();
        as("alice@example.com", "Alice");
        api().approveAddFriends(bob).execute();
        as("bob@example.com", "Bob");
        PeopleDetailAct p = profile(alice);
        // The title, description and city come from the profile user() saved. iv_man is shown
        // because that profile's gender is "Male".
        assertEquals("Alice", p.getSupportActionBar().getTitle().toString());
        assertEquals("About Alice", ((TextView) p.findViewById(R.id.campaign_description)).getText().toString());
        assertEquals("Toronto", ((TextView) p.findViewById(R.id.cityinprofile)).getText().toString());
        assertEquals(View.VISIBLE, p.findViewById(R.id.iv_man).getVisibility());

        // The backend refuses a friend request between existing friends, so the app shows the
        // failure toast.
        addFriend(p);
        assertEquals(toast(R.string.load_failed), ShadowToast.getTextOfLatestToast());
        // Defriending drops the friendship. The wait keys on the success toast because the reply
        // arrives asynchronously.
        p.findViewById(R.id.ly_defriend).performClick();
        waitFor(() -> toast(R.string.load_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.user("alice@example.com").friends.contains(bob));
        // After defriending, a new request goes through and is stored among Alice's pending
        // requests.
        addFriend(p);
        assertEquals(toast(R.string.load_success), ShadowToast.getTextOfLatestToast());
        assertTrue(server.user("alice@example.com").requests.contains(bob));
    }

    @Test
    public void privateChatNeedsAVerifiedLevel() throws Exception {
        String alice = user("alice@example.com", "Alice");
        String bob = user("bob@example.com", "Bob");
        // Bob opens Alice's profile without a raised level and without any friendship.
        as("bob@example.com", "Bob");
        PeopleDetailAct p = profile(alice);
        // At the starting level the chat button leads to AccountVerification, flagged for e-mail
        // verification, instead of opening a chat.
        p.findViewById(R.id.ly_chat).performClick();
        Intent gate = shadowOf(p).getNextStartedActivity();
        assertEquals(AccountVerification.class.getName(), gate.getComponent().getClassName());
        assertTrue(gate.getBooleanExtra("emailVerification", false));

        // Raising the stored level to 5 lets the same button open the private chat.
        prefs().setVip(5);
        p.findViewById(R.id.ly_chat).performClick();
        ConversationActivity chat = next(p, ConversationActivity.class);
        assertEquals("Alice", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        // The group icon stays hidden because this is a one-to-one chat.
        assertEquals(View.GONE, chat.findViewById(R.id.iv_group).getVisibility());
        ((EditText) chat.findViewById(android.R.id.edit)).setText("Hi Alice");
        // Sends "Hi Alice" through the chat's input field and send button.
        chat.findViewById(android.R.id.button1).performClick();

        // Logging in as Alice connects the chat for her. Her first conversation is then the
        // private one with Bob, with his one message unread.
        as("alice@example.com", "Alice");
        Conversation c = RongIMClient.getInstance().getConversationList().get(0);
        assertEquals(Conversation.ConversationType.PRIVATE, c.getConversationType());
        assertEquals(bob, c.getTargetId());
        assertEquals(1, c.getUnreadMessageCount());
    }

    @Test
    public void contactsSortedByPinyinWithTheLetterBar() throws Exception {
        String alice = user("alice@example.com", "Alice");
        // The names test the ordering: capitalised and lower-case Latin names, a Chinese name
        // placed by its pinyin initial, and one starting with a digit, which goes under #.
        String[] names = {"Zoe", "Anna", "张伟", "42", "bob"};
        for (int i = 0; i < names.length; i++) {
            // Each friend signs up in turn and, as the latest login, requests Alice. Alice then
            // approves each one by its backend id.
            user("f" + i + "@example.com", names[i]);
            api().addFriend(alice).execute();
        }
        as("alice@example.com", "Alice");
        for (int i = 0; i < names.length; i++) api().approveAddFriends(server.user("f" + i + "@example.com")._id).execute();

        MainActivity main = tab(R.id.nav_chats);
        Toolbar bar = main.findViewById(R.id.top_toolbar);
        String contact = main.getString(R.string.notice_title_contact);
        // The toolbar menu is filled after the chats tab is shown, so this waits until the first
        // item is the contacts entry before using it.
        waitFor(() -> bar.getMenu().size() > 0 && contact.equals(bar.getMenu().getItem(0).getTitle().toString()));
        MenuItem contacts = bar.getMenu().getItem(0);
        // Invokes the menu item as a tap would, which starts ContactsAct.
        bar.getMenu().performIdentifierAction(contacts.getItemId(), 0);
        ContactsAct act = next(main, ContactsAct.class);
        ListView list = act.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        String[] shown = new String[list.getAdapter().getCount()];
        for (int i = 0; i < shown.length; i++) shown[i] = row(list, i);
        // Each row shows its section letter only when it is the first row of that section, and
        // row() skips hidden text. So 张伟 sorts into Z after Zoe and shows no letter, lower-case
        // bob gets B, and 42 ends the list under #.
        assertEquals("[A Anna, B bob, Z Zoe, 张伟, # 42]", java.util.Arrays.toString(shown));

        View side = act.findViewById(R.id.sidrbar);
        // If the bar's height is split into 27 equal slots, this y coordinate lies at the middle
        // of slot 25. The test expects that slot to be Z.
        float z = side.getHeight() * 25.5f / 27;
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at x 1 and that height is enough for the bar to pick a letter.
        side.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, z, 0));
        // The bar shows the touched letter in group_dialog and moves the list to position 2, the
        // first row under Z (Zoe).
        assertEquals("Z", ((TextView) act.findViewById(R.id.group_dialog)).getText().toString());
        assertEquals(2, list.getSelectedItemPosition());

        // Row 3 is 张伟, the third friend (f2), so that user's id is expected in the profile intent.
        click(list, 3);
        assertEquals(server.user("f2@example.com")._id, shadowOf(act).getNextStartedActivity().getStringExtra("uid"));
    }

    @Test
    public void circlesIFollowAndMyOwn() throws Exception {
        // Bob creates Hikers and Readers on the create screen, and Alice then follows only Hikers.
        user("bob@example.com", "Bob");
        String hikers = circle("Hikers");
        circle("Readers");
        user("alice@example.com", "Alice");
        api().follow(hikers).execute();
        MainActivity main = tab(R.id.nav_me);
        waitFor(() -> main.findViewById(R.id.rl_follow) != null);
        main.findViewById(R.id.rl_follow).performClick();
        FollowPeopleAct follow = next(main, FollowPeopleAct.class);
        ListView list = follow.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        // The following list holds only the followed circle, not Readers.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(row(list, 0).startsWith("Hikers"));
        click(list, 0);
        Intent detail = shadowOf(follow).getNextStartedActivity();
        assertEquals(CreateCircleDetailAct.class.getName(), detail.getComponent().getClassName());
        // The circle's detail screen gets its creator's name as an extra.
        assertEquals("Bob", detail.getStringExtra("creator"));

        // Alice created no circles, so the second list shows the error panel with the no-data
        // text.
        main.findViewById(R.id.rl_followed).performClick();
        FollowPeopleAct mine = next(main, FollowPeopleAct.class);
        waitFor(() -> mine.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
        assertEquals(mine.getString(R.string.load_nodata), ((TextView) mine.findViewById(R.id.tv_error)).getText().toString());

        // After logging in as Bob, the same MainActivity opens the list again, and it now lists
        // Bob's two circles. The list therefore follows the current login, not the one at
        // start-up.
        as("bob@example.com", "Bob");
        main.findViewById(R.id.rl_followed).performClick();
        ListView own = next(main, FollowPeopleAct.class).findViewById(R.id.list_view);
        waitFor(() -> own.getAdapter() != null);
        assertEquals(2, own.getAdapter().getCount());
    }

    @Test
    public void meTabShowsProfileCountsBalanceAndSwitchesMode() throws Exception {
        // Bob creates the event Jam and the circle Hikers. Alice then creates Gala with one ticket
        // type (Entry, 12.50, 5 of them), joins Jam's group, follows Hikers and creates two
        // circles, Knitters and Painters.
        user("bob@example.com", "Bob");
        String jam = event("Jam");
        String hikers = circle("Hikers");
        user("alice@example.com", "Alice");
        String gala = event("Gala");
        api().updateTickets(gala, "Entry", "12.50", "5").execute();
        api().joinRcGroup(jam, "Jam", "").execute();
        api().follow(hikers).execute();
        circle("Knitters");
        circle("Painters");
        // Asks for the payout e-mail. The newest mail is that one, and its body carries the link
        // between "http" and " to connect".
        api().getStripeEmail().execute();
        String mail = server.mails().get(server.mails().size() - 1).body;
        // Fetching the link is what the backend treats as verification: it marks the payout
        // verified and gives Alice a connect account.
        try (InputStream in = new URL(mail.substring(mail.indexOf("http"), mail.indexOf(" to connect"))).openStream()) {
            in.readAllBytes();
        }
        // Bob logs in again and buys one Gala ticket for 1250 cents, so Alice's sales come to
        // 12.50.
        user("bob@example.com", "Bob");
        // The backend refuses every charge by default, so the purchase needs a billing that
        // accepts.
        server.setBilling((uid, source, amount, currency) -> true);
        api().buyTicket(gala, "tok_visa", "", "", "1250", "1250", "0", 1).execute();

        as("alice@example.com", "Alice");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView nav = main.findViewById(R.id.bottom_nav);
        // Waits until the reply MainActivity loads at start has stored the connect account in
        // prefs.
        waitFor(() -> prefs().getConnectAccount() != null && !prefs().getConnectAccount().isEmpty());
        nav.setSelectedItemId(R.id.nav_me);
        // the counts that the profile's reply stores show on the tab's next visit
        waitFor(() -> prefs().isGetUserInfo() && "CAD 12.5".equals(((TextView) main.findViewById(R.id.me_balance)).getText().toString()));
        // Leaving the tab and waiting until its views are gone makes the return to Me build the
        // tab again, and the rebuilt tab reads the stored counts.
        nav.setSelectedItemId(R.id.nav_explore);
        waitFor(() -> main.findViewById(R.id.me_balance) == null);
        nav.setSelectedItemId(R.id.nav_me);
        // Counts expected: one registered event (Jam), one followed circle (Hikers) and two own
        // circles (Knitters, Painters).
        waitFor(() -> main.findViewById(R.id.me_registered) != null
                && "1".equals(((TextView) main.findViewById(R.id.me_registered)).getText().toString()));
        assertEquals("Alice", ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.me_follow)).getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.my_circles)).getText().toString());

        // The withdraw row starts AccountVerification.
        main.findViewById(R.id.rl_withdraw).performClick();
        assertEquals(AccountVerification.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The host-mode switch stores host mode, adds the dashboard tab and puts EventHostFm in
        // the frame.
        main.findViewById(R.id.tv_host_mode).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof EventHostFm);
        assertTrue(prefs().isHostMode());
        assertTrue(nav.getMenu().findItem(R.id.nav_dashboard) != null);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof EventHostFm);
    }

    @Test
    public void profileThatFailsToLoadIsToldAndChatWaitsForIt() throws Exception {
        String alice = user("alice@example.com", "Alice");
        user("bob@example.com", "Bob");
        as("bob@example.com", "Bob");
        // Bob has the level that opens private chat, so only the failed profile load can keep the
        // chat from opening.
        prefs().setVip(5);
        // Until reset, the backend answers 500 on the exact path of Alice's profile request,
        // written without its leading slash.
        server.outage("uploadUserBasicInfo/u/" + alice, 500);
        PeopleDetailAct p = Robolectric.buildActivity(PeopleDetailAct.class, new Intent().putExtra("uid", alice)).setup().get();
        waitFor(() -> toast(R.string.load_failed).equals(ShadowToast.getTextOfLatestToast()));
        // With the profile never loaded, the chat button starts no screen.
        p.findViewById(R.id.ly_chat).performClick();
        assertNull(shadowOf(p).getNextStartedActivity());
    }

    @Test
    public void approvingAFriendRequestThatFailsSaysSo() throws Exception {
        String alice = user("alice@example.com", "Alice");
        String bob = user("bob@example.com", "Bob");
        api().addFriend(alice).execute();
        as("alice@example.com", "Alice");
        // The notices screen is built directly. Row 1 is Bob's request, the only notice Alice has.
        NoticeAct notices = Robolectric.buildActivity(NoticeAct.class).setup().get();
        ListView list = notices.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1 && row(list, 1).startsWith("Bob Bob wants to add you"));
        String failed = toast(R.string.load_failed);
        // Only the approval request for Bob fails with 500, so listing the notices still works.
        server.outage("member/responseToAddFriendsMessage/id/" + bob, 500);
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_btn).performClick();
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog, the one shown for the approval, is closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowToast.reset();
        // With the network down, the toast starts with the same failure text and may carry more
        // after it.
        networkDown();
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_btn).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(failed));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Neither attempt changed the backend: Bob is still not Alice's friend.
        assertFalse(server.user("alice@example.com").friends.contains(bob));
    }

    @Test
    public void followListEmptiedFilledAndOffline() throws Exception {
        user("bob@example.com", "Bob");
        String hikers = circle("Hikers");
        user("alice@example.com", "Alice");
        // The backend's follow call toggles, so the same call made a second time unfollows.
        api().follow(hikers).execute();
        MainActivity main = tab(R.id.nav_me);
        waitFor(() -> main.findViewById(R.id.rl_follow) != null);
        main.findViewById(R.id.rl_follow).performClick();
        FollowPeopleAct follow = next(main, FollowPeopleAct.class);
        ListView list = follow.findViewById(R.id.list_view);
        View panel = follow.findViewById(R.id.layout_error);
        SwipeRefreshLayout swipe = follow.findViewById(R.id.swipe_ly);
        waitFor(() -> list.getAdapter() != null);
        // unfollowed elsewhere: the refresh empties the shown list
        api().follow(hikers).execute();
        // onRefresh is the swipe-refresh callback. Called directly, it reloads the list, which is
        // now empty, so the error panel shows.
        follow.onRefresh();
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        // Following again and refreshing brings back one row and hides the panel.
        api().follow(hikers).execute();
        follow.onRefresh();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, panel.getVisibility());
        // pushing the list up at its end loads it again, each time
        for (int i = 0; i < 2; i++) {
            ListAdapter shown = list.getAdapter();
            // pushUp drags the list upward at its end. Each load sets a new adapter, so the wait
            // compares against the adapter shown before; the loop runs twice to show that the load
            // repeats.
            DiscoverBaseTest.pushUp(list);
            waitFor(() -> list.getAdapter() != shown);
        }

        networkDown();
        // Offline, the refresh ends with the error panel shown and the spinner stopped.
        follow.onRefresh();
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        assertFalse(swipe.isRefreshing());
        // The list of own circles, opened while offline, also shows the panel and does not stay
        // refreshing.
        main.findViewById(R.id.rl_followed).performClick();
        FollowPeopleAct mine = next(main, FollowPeopleAct.class);
        waitFor(() -> mine.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
        assertFalse(((SwipeRefreshLayout) mine.findViewById(R.id.swipe_ly)).isRefreshing());
    }
}
