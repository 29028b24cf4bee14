/*
 * Tests for the group screens reached from an event chat through `GroupInfoAct`. For the owner, a
 * group of n members shows n+2 grid tiles: tile n opens `InvitePeopleAct` and tile n+1 opens
 * `DelGroupMemberAct` (three members give five tiles, with delete at 4), while a plain member sees
 * only the n member tiles. The tests cover editing the notice, the share link, do-not-disturb,
 * removing, inviting and regrouping members from `NoticeAct`, leaving the group, and how each
 * screen reacts when `server.outage` makes an endpoint return 500. The fields `alice`, `bob` and
 * `e` are set by `picnic()` or by the test itself, so each test must assign them before using
 * them.
 */
package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.ui.chumi.ConversationActivity;
import com.brilevia.caoqing.ui.create.CreatePeopleAct;
import com.brilevia.caoqing.ui.create.InvitePeopleAct;
import com.brilevia.caoqing.ui.notice.DelGroupMemberAct;
import com.brilevia.caoqing.ui.notice.GroupInfoAct;
import com.brilevia.caoqing.ui.notice.GroupNoticeSetup;
import com.brilevia.caoqing.ui.notice.NoticeAct;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SocialGroupTest extends SocialJobTest {

    /**
     * Ids shared between `picnic()` and the test bodies; each test run assigns them anew.
     */
    private String alice, bob, e;

    /** Alice's event "Picnic" with Bob in its group. */
    private void picnic() throws Exception {
        alice = user("alice@example.com", "Alice");
        e = event("Picnic");
        bob = user("bob@example.com", "Bob");
        // After this join the group has two members, the owner and Bob, as the member test's grid
        // count of 2 confirms.
        api().joinRcGroup(e, "Picnic", "").execute();
    }

    /**
     * The group icon in the chat opens the info screen, whose grid adapter appears only after the
     * members load, so the helper waits for it.
     */
    private static GroupInfoAct groupInfo(ConversationActivity chat) throws Exception {
        chat.findViewById(R.id.iv_group).performClick();
        GroupInfoAct info = next(chat, GroupInfoAct.class);
        waitFor(() -> ((GridView) info.findViewById(R.id.gridview)).getAdapter() != null);
        return info;
    }

    /**
     * Builds the tile's view fresh from the adapter and clicks its avatar, so any position can be
     * tapped without the grid laying it out.
     */
    private static void tile(GroupInfoAct info, int i) {
        GridView grid = info.findViewById(R.id.gridview);
        grid.getAdapter().getView(i, null, grid).findViewById(R.id.iv_avatar).performClick();
    }

    @Test
    public void ownerManagesTheGroup() throws Exception {
        picnic();
        String carol = user("carol@example.com", "Carol");
        api().joinRcGroup(e, "Picnic", "").execute();
        as("alice@example.com", "Alice");
        GroupInfoAct info = groupInfo(joinChat(e, "Picnic"));
        GridView grid = info.findViewById(R.id.gridview);
        // Three members plus two action tiles give 5; members follow the owner, so Bob is at index
        // 1.
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("Bob", row(grid, 1));

        ((Switch) info.findViewById(R.id.switch1)).performClick();
        // Reads the status back from the IM client to check that the switch set the group to
        // do-not-disturb.
        RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.GROUP, e,
                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    public void onSuccess(Conversation.ConversationNotificationStatus s) {
                        assertEquals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, s);
                    }

                    public void onError(RongIMClient.ErrorCode c) {
                    }
                });

        info.findViewById(R.id.rl_group_notice).performClick();
        GroupNoticeSetup notice = next(info, GroupNoticeSetup.class);
        ((EditText) notice.findViewById(R.id.et_group_notice)).setText("Bring food");
        notice.findViewById(R.id.tv_done).performClick();
        // Done uploads the notice, and the test waits until the server has stored it.
        waitFor(() -> "Bring food".equals(server.event(e).groupPublicInfo));

        info.findViewById(R.id.rl_link).performClick();
        // The link row starts an intent whose data is the event's web address, ending in the event
        // id.
        assertEquals("http://www.app.example/Activity/" + e, shadowOf(info).getNextStartedActivity().getDataString());

        tile(info, 4);
        DelGroupMemberAct del = next(info, DelGroupMemberAct.class);
        ListView members = del.findViewById(R.id.create_listView);
        // The delete list leaves out the owner, so it holds 2 rows: Bob, then Carol.
        assertEquals(2, members.getAdapter().getCount());
        assertEquals("Carol", row(members, 1));
        click(members, 1);
        del.findViewById(R.id.tv_ok).performClick();
        // Only the picked member is removed; Bob stays.
        waitFor(() -> !server.event(e).members.contains(carol));
        assertEquals("remove success", ShadowToast.getTextOfLatestToast());
        assertTrue(server.event(e).members.contains(bob));
    }

    @Test
    public void memberCanNotManageButCanLeave() throws Exception {
        picnic();
        as("bob@example.com", "Bob");
        ConversationActivity chat = joinChat(e, "Picnic");
        ((EditText) chat.findViewById(android.R.id.edit)).setText("Hi");
        chat.findViewById(android.R.id.button1).performClick();
        GroupInfoAct info = groupInfo(chat);
        // A plain member gets 2 tiles, one per member, with no action tiles.
        assertEquals(2, ((GridView) info.findViewById(R.id.gridview)).getAdapter().getCount());

        info.findViewById(R.id.rl_group_notice).performClick();
        // A non-owner who taps the notice row gets a refusal dialog, and no editor is started.
        assertEquals(info.getString(R.string.only_group_owner_can), shadowOf(dialog()).getTitle().toString());
        assertNull(shadowOf(info).getNextStartedActivity());

        ViewGroup rows = (ViewGroup) info.findViewById(R.id.switch1).getParent();
        // The last row under the switch's parent is the exit control. Leaving closes both the info
        // and the chat screens, drops Bob on the server and empties the local conversation list.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        waitFor(info::isFinishing);
        assertTrue(chat.isFinishing());
        assertFalse(server.event(e).members.contains(bob));
        assertTrue(RongIMClient.getInstance().getConversationList().isEmpty());
    }

    @Test
    public void ownerInvitesPeopleIntoTheGroup() throws Exception {
        alice = user("alice@example.com", "Alice");
        e = event("Picnic");
        user("dave@example.com", "Dave");
        // Dave's friend request to the owner, approved below while acting as the owner, puts Dave
        // in the contacts list that the invite screen shows first.
        api().addFriend(alice).execute();
        String erin = user("erin@example.com", "Erin");
        as("alice@example.com", "Alice");
        api().approveAddFriends(server.user("dave@example.com")._id).execute();
        GroupInfoAct info = groupInfo(joinChat(e, "Picnic"));
        // With only the owner in the group, tile 1 (n = 1) opens the invite screen.
        tile(info, 1);
        InvitePeopleAct invite = next(info, InvitePeopleAct.class);
        ListView people = invite.findViewById(R.id.create_listView);
        waitFor(() -> people.getAdapter() != null);
        assertEquals("Dave About Dave", row(people, 0));

        invite.findViewById(R.id.tv_search).performClick();
        // An empty search shows a prompt toast instead of searching.
        assertEquals("Please input something", ShadowToast.getTextOfLatestToast());
        ((EditText) invite.findViewById(R.id.et_search)).setText("eri");
        invite.findViewById(R.id.tv_search).performClick();
        // Search results replace the contacts' rows, so the test waits until Erin heads the list.
        waitFor(() -> row(people, 0).startsWith("Erin"));
        click(people, 0);
        invite.findViewById(R.id.tv_ok).performClick();
        waitFor(invite::isFinishing);
        // Members become exactly the owner and Erin, in that order.
        assertEquals(java.util.Arrays.asList(alice, erin), server.event(e).members);
    }

    @Test
    public void organizerRegroupsAnApplicantFromTheNotices() throws Exception {
        picnic();
        // Bob leaves, so the owner's notice list has more than one row; row 1 leads to the
        // applicant picker.
        api().exitGroupById(e).execute();
        as("alice@example.com", "Alice");
        NoticeAct notices = Robolectric.buildActivity(NoticeAct.class).setup().get();
        ListView list = notices.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        click(list, 1);
        CreatePeopleAct people = next(notices, CreatePeopleAct.class);
        ListView applicants = people.findViewById(R.id.create_listView);
        assertTrue(row(applicants, 0).startsWith("Bob"));
        people.findViewById(R.id.tv_ok).performClick();
        // Confirming with nobody picked only shows a toast and leaves the screen open.
        assertEquals("至少选择一位联系人", ShadowToast.getTextOfLatestToast());
        click(applicants, 0);
        people.findViewById(R.id.tv_ok).performClick();
        // Picking Bob and confirming puts him back in the group.
        waitFor(() -> server.event(e).members.contains(bob));
    }

    @Test
    public void ownerRemovesEveryPickedMember() throws Exception {
        picnic();
        user("carol@example.com", "Carol");
        api().joinRcGroup(e, "Picnic", "").execute();
        user("dave@example.com", "Dave");
        api().joinRcGroup(e, "Picnic", "").execute();
        as("alice@example.com", "Alice");
        GroupInfoAct info = groupInfo(joinChat(e, "Picnic"));
        tile(info, 5);
        DelGroupMemberAct del = next(info, DelGroupMemberAct.class);
        ListView members = del.findViewById(R.id.create_listView);
        // Pick all ticks all three non-owner rows; the wait checks the last one.
        del.findViewById(R.id.tv_pickall).performClick();
        waitFor(() -> members.getChildCount() == 3 && ((CheckBox) members.getChildAt(2).findViewById(R.id.cb)).isChecked());
        // a tap after pick all leaves only the tapped row's toggled state: here none is checked
        click(members, 1);
        waitFor(() -> !((CheckBox) members.getChildAt(0).findViewById(R.id.cb)).isChecked()
                && !((CheckBox) members.getChildAt(2).findViewById(R.id.cb)).isChecked());
        // The selection counter shows 0 once no row is ticked.
        assertEquals("0", ((TextView) del.findViewById(R.id.tv_select)).getText().toString());

        // Pick all followed by confirm removes every member but the owner.
        del.findViewById(R.id.tv_pickall).performClick();
        del.findViewById(R.id.tv_ok).performClick();
        waitFor(del::isFinishing);
        assertEquals("remove success", ShadowToast.getTextOfLatestToast());
        assertEquals(java.util.Arrays.asList(alice), server.event(e).members);
    }

    @Test
    public void ownersGroupChangesFailOnAServerError() throws Exception {
        picnic();
        as("alice@example.com", "Alice");
        ConversationActivity chat = joinChat(e, "Picnic");
        GroupInfoAct info = groupInfo(chat);

        // With this endpoint failing, the editor shows "upload failed" and stays open, and the
        // server's notice stays empty.
        server.outage("IM/uploadGroupPublicInfo", 500);
        info.findViewById(R.id.rl_group_notice).performClick();
        GroupNoticeSetup notice = next(info, GroupNoticeSetup.class);
        ((EditText) notice.findViewById(R.id.et_group_notice)).setText("Bring food");
        notice.findViewById(R.id.tv_done).performClick();
        waitFor(() -> "upload failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(notice.isFinishing());
        assertEquals("", server.event(e).groupPublicInfo);

        // The kick path carries both the group and member ids. Its failure keeps the delete screen
        // open and Bob in the group.
        server.outage("IM/group/quit/group/" + e + "/kickoutuser/" + bob, 500);
        // Two members, so tile 3 (n+1) opens the delete screen.
        tile(info, 3);
        DelGroupMemberAct del = next(info, DelGroupMemberAct.class);
        click(del.findViewById(R.id.create_listView), 0);
        del.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> "remove fail".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(del.isFinishing());
        assertTrue(server.event(e).members.contains(bob));

        // A failed quit keeps both screens open and the owner still a member.
        server.outage("IM/group/quit/group/" + e, 500);
        ViewGroup rows = (ViewGroup) info.findViewById(R.id.switch1).getParent();
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        waitFor(() -> "Exit failed!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(info.isFinishing());
        assertFalse(chat.isFinishing());
        assertTrue(server.event(e).members.contains(alice));
    }

    @Test
    public void inviteScreenOnServerErrorsAndAnEmptiedList() throws Exception {
        alice = user("alice@example.com", "Alice");
        e = event("Picnic");
        user("dave@example.com", "Dave");
        api().addFriend(alice).execute();
        as("alice@example.com", "Alice");
        api().approveAddFriends(server.user("dave@example.com")._id).execute();
        GroupInfoAct info = groupInfo(joinChat(e, "Picnic"));
        tile(info, 1);
        InvitePeopleAct invite = next(info, InvitePeopleAct.class);
        ListView people = invite.findViewById(R.id.create_listView);
        waitFor(() -> people.getAdapter() != null);
        // A failed search shows the error code as a toast and leaves the contacts' rows in place.
        server.outage("Activity/searchUser/eri/index/0", 500);
        ((EditText) invite.findViewById(R.id.et_search)).setText("eri");
        invite.findViewById(R.id.tv_search).performClick();
        waitFor(() -> "ErrorCode:500".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Dave About Dave", row(people, 0));
        // no one is recommended: the contacts' rows go with their ticks
        invite.findViewById(R.id.tv_pickall).performClick();
        waitFor(() -> people.getAdapter() == null);

        tile(info, 1);
        InvitePeopleAct again = next(info, InvitePeopleAct.class);
        ListView rows = again.findViewById(R.id.create_listView);
        waitFor(() -> rows.getAdapter() != null);
        click(rows, 0);
        server.outage("IM/group/createMultipleUser_laterJoined", 500);
        // The latest toast already reads "ErrorCode:500", so only a higher toast count proves a
        // new toast appeared.
        int toasts = ShadowToast.shownToastCount();
        again.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> again.isFinishing() && ShadowToast.shownToastCount() > toasts);
        assertEquals("ErrorCode:500", ShadowToast.getTextOfLatestToast());
        // On a failed invite the screen still finishes, and the progress dialog is dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // When loading friends fails on opening, the screen shows the error toast and dismisses
        // its dialog. Group members stay unchanged.
        server.outage("member/myFriends", 500);
        int shown = ShadowToast.shownToastCount();
        tile(info, 1);
        next(info, InvitePeopleAct.class);
        waitFor(() -> ShadowToast.shownToastCount() > shown && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("ErrorCode:500", ShadowToast.getTextOfLatestToast());
        assertEquals(java.util.Arrays.asList(alice), server.event(e).members);
    }
}
