/*
 * End-to-end chat tests against the test server and the Rong IM kit, using helpers from
 * `SocialJobTest`. They cover the group notice dialog shown when a member enters an event chat,
 * the @-mention member picker, sent-message rows, and the chats tab that sums up a group with its
 * unread count. They also cover a normal log-in that connects the IM client, system chats folded
 * into one row that opens a sub-list, and the removal of a destroyed chat screen from
 * `AppApplication.aliveActivitys`.
 */
package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.app.AppApplication;
import com.brilevia.caoqing.ui.JoinEventSuccess;
import com.brilevia.caoqing.ui.base.MainActivity;
import com.brilevia.caoqing.ui.base.MainTabActivity;
import com.brilevia.caoqing.ui.login;
import com.brilevia.caoqing.ui.chumi.ConversationActivity;
import com.brilevia.caoqing.ui.chumi.SubConversationListActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SocialChatTest extends SocialJobTest {

    /**
     * Types into the kit's input field (`android.R.id.edit`) and presses its send button
     * (`android.R.id.button1`).
     */
    private static void send(ConversationActivity chat, String text) {
        ((EditText) chat.findViewById(android.R.id.edit)).setText(text);
        chat.findViewById(android.R.id.button1).performClick();
    }

    /** The chat kit's conversation list, once the screen shows it. */
    private static ListView chats(android.app.Activity a) throws Exception {
        // The kit adds its list as the first child of `rong_content` only after the screen is up.
        // The wait guards the cast below against an empty container.
        waitFor(() -> a.findViewById(R.id.rong_content) != null && ((android.view.ViewGroup) a.findViewById(R.id.rong_content)).getChildCount() > 0);
        return (ListView) ((android.view.ViewGroup) a.findViewById(R.id.rong_content)).getChildAt(0);
    }

    @Test
    public void chatInTheEventGroup() throws Exception {
        String alice = user("alice@example.com", "Alice");
        String e = event("Picnic");
        // The notice uploaded here is the text the member must later see in a dialog on entering
        // the chat.
        api().uploadGroupPublicInfo(e, "Bring food").execute();
        String bob = user("bob@example.com", "Bob");
        api().joinRcGroup(e, "Picnic", "").execute();
        as("bob@example.com", "Bob");

        ConversationActivity chat = joinChat(e, "Picnic");
        assertEquals("Picnic", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        // The notice arrives as a dialog some time after the chat opens, not at once.
        waitFor(() -> dialog() != null);
        AlertDialog notice = dialog();
        assertEquals("Bring food", shadowOf(notice).getMessage().toString());
        notice.dismiss();

        EditText input = chat.findViewById(android.R.id.edit);
        input.append("Hi ");
        // A lone "@" opens the member picker. The wait compares against `notice` so that the
        // dismissed notice dialog is not taken for it.
        input.append("@");
        waitFor(() -> dialog() != notice);
        AlertDialog members = dialog();
        assertEquals(2, shadowOf(members).getItems().length);
        // Each mention entry is the member id followed by "test". Choosing it appends that text
        // and a trailing space after the "@".
        assertEquals(alice + "test", shadowOf(members).getItems()[0].toString());
        shadowOf(members).clickOnItem(0);
        assertEquals("Hi @" + alice + "test ", input.getText().toString());
        chat.findViewById(android.R.id.button1).performClick();
        ListView messages = chat.findViewById(android.R.id.list);
        // The row prefixes the sender's name and drops the trailing space. The input is cleared
        // once the message is sent.
        assertEquals("Bob: Hi @" + alice + "test", row(messages, 0));
        assertEquals("", input.getText().toString());

        user("carol@example.com", "Carol");
        api().joinRcGroup(e, "Picnic", "").execute();
        as("carol@example.com", "Carol");
        send(joinChat(e, "Picnic"), "Hello Bob");

        as("bob@example.com", "Bob");
        MainActivity main = tab(R.id.nav_chats);
        ListView chats = chats(main);
        assertEquals(1, chats.getAdapter().getCount());
        // The group row shows the group id, the unread count in brackets (one message from Carol)
        // and the last message text.
        assertEquals(e + " (1) Hello Bob", row(chats, 0));
        click(chats, 0);
        ListView again = next(main, ConversationActivity.class).findViewById(android.R.id.list);
        // Opening the chat lists both messages, with Carol's second at index 1.
        assertEquals(2, again.getAdapter().getCount());
        assertEquals("Carol: Hello Bob", row(again, 1));
    }

    @Test
    public void chatAfterAnOrdinaryLogIn() throws Exception {
        user("alice@example.com", "Alice");
        String e = event("Picnic");
        String bob = user("bob@example.com", "Bob");
        // Clears the stored log-in flag so that the login screen takes its full path instead of
        // skipping ahead.
        prefs().setLogin(false);
        login screen = Robolectric.buildActivity(login.class).setup().get();
        ((TextView) screen.findViewById(R.id.email)).setText("bob@example.com");
        ((TextView) screen.findViewById(R.id.password)).setText("secret");
        screen.findViewById(R.id.login_btn).performClick();
        // Log-in finishes asynchronously, so the test waits for the next activity before opening
        // it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        next(screen, MainTabActivity.class);
        // A completed log-in must also connect the IM client as Bob's id before the chat can send.
        waitFor(() -> bob.equals(RongIMClient.getInstance().getCurrentUserId()));

        ConversationActivity chat = joinChat(e, "Picnic");
        send(chat, "Hi all");
        assertEquals("Bob: Hi all", row(chat.findViewById(android.R.id.list), 0));
    }

    @Test
    public void systemChatsAreFoldedIntoOneRow() throws Exception {
        String bob = user("bob@example.com", "Bob");
        as("bob@example.com", "Bob");
        for (String from : new String[]{"news", "tips"}) {
            // Sends to two SYSTEM conversations, "news" and "tips". The callback ignores every
            // outcome because the test checks only the list afterwards.
            RongIM.getInstance().sendMessage(Message.obtain(from, Conversation.ConversationType.SYSTEM, TextMessage.obtain("From " + from)),
                    null, null, new IRongCallback.ISendMessageCallback() {
                        public void onAttached(Message m) {
                        }

                        public void onSuccess(Message m) {
                        }

                        public void onError(Message m, RongIMClient.ErrorCode c) {
                        }
                    });
        }
        MainActivity main = tab(R.id.nav_chats);
        ListView chats = chats(main);
        // Both system chats fold into a single row on the chats tab.
        assertEquals(1, chats.getAdapter().getCount());
        click(chats, 0);
        SubConversationListActivity sub = next(main, SubConversationListActivity.class);
        assertEquals(sub.getString(R.string.de_actionbar_sub_system), ((TextView) sub.findViewById(R.id.tv_title)).getText().toString());
        ListView list = (ListView) ((android.view.ViewGroup) sub.findViewById(R.id.rong_content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        // "tips", sent last, is listed first, and its row shows the sender id and then the text.
        assertEquals("tips From tips", row(list, 0));
        click(list, 1);
        ConversationActivity chat = next(sub, ConversationActivity.class);
        // Row 1 is the "news" chat, and its title is the sender id.
        assertEquals("news", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aClosedChatIsNoLongerALiveScreen() throws Exception {
        user("alice@example.com", "Alice");
        String e = event("Picnic");
        as("alice@example.com", "Alice");
        JoinEventSuccess joined = Robolectric.buildActivity(JoinEventSuccess.class,
                new Intent().putExtra("id", e).putExtra("title", "Picnic").putExtra("cover", "")).setup().get();
        // The join button starts the chat; the controller is built from that exact intent so the
        // lifecycle can be driven by hand.
        joined.findViewById(R.id.tv_join_chat).performClick();
        ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(joined).getNextStartedActivity()).setup();
        // A chat screen is listed in `aliveActivitys` while it lives.
        assertTrue(AppApplication.aliveActivitys.contains(chat.get()));
        chat.get().back(null);
        // Removal is checked only after the full pause, stop and destroy sequence that follows
        // `back(null)`.
        chat.pause().stop().destroy();
        assertFalse(AppApplication.aliveActivitys.contains(chat.get()));
    }
}
