/*
 * Covers joining an event: a free join that adds the attendee to the event and its group chat, the
 * login and payment checks before a join, and the registration form whose answers are sent with
 * it. Each test sets fields on the server's stored event to shape the flow, taps the join button
 * and follows the started Intents into the next screens. Results are checked in the server's
 * members and answers and in the chat client's group info and messages.
 */
package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.backend.Store;
import com.brilevia.caoqing.ui.CompleteForm;
import com.brilevia.caoqing.ui.JoinEventSuccess;
import com.brilevia.caoqing.ui.chumi.ConversationActivity;
import com.brilevia.caoqing.ui.login;
import com.brilevia.caoqing.ui.nearby.ActivityDetailAct;
import com.brilevia.caoqing.ui.nearby.ActivityDetailNewAct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.InformationNotificationMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AttendJoinTest extends AttendBaseTest {

    @Test
    public void attendeeJoinsAFreeEventAndItsGroupChat() throws Exception {
        String acid = event("Picnic");
        String uid = attendee("ann@example.com");
        // The stored name is what the group notice uses: "Ann, joined the chat".
        prefs().setName("Ann");
        ActivityDetailNewAct act = Robolectric.buildActivity(ActivityDetailNewAct.class, detail(acid)).setup().get();
        act.findViewById(R.id.tv_join).performClick();
        // The detail screen finishes once the join has succeeded.
        waitFor(act::isFinishing);
        assertTrue(server.event(acid).members.contains(uid));
        assertEquals("Picnic", RongIM.getInstance().getGroupInfo(acid).getName());
        List<Message> latest = new ArrayList<>();
        // The assertion right after reads the list, so it relies on this callback having run
        // before the call returns.
        RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.GROUP, acid, 1,
                new RongIMClient.ResultCallback<List<Message>>() {
                    public void onSuccess(List<Message> l) {
                        latest.addAll(l);
                    }

                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
        assertEquals("Ann, joined the chat", ((InformationNotificationMessage) latest.get(0).getContent()).getMessage());

        // The success screen is built from the Intent the detail screen started and labels the
        // ticket with the event title.
        JoinEventSuccess done = Robolectric.buildActivity(JoinEventSuccess.class, shadowOf(act).getNextStartedActivity()).setup().get();
        assertEquals("Picnic - Ticket", text(done, R.id.tv_ticket));
        done.findViewById(R.id.tv_join_chat).performClick();
        Intent chat = shadowOf(done).getNextStartedActivity();
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
        assertEquals("Picnic", text(conversation, R.id.tv_title));
        // The chat Intent's Uri carries the event id as the group's targetId.
        assertEquals(acid, chat.getData().getQueryParameter("targetId"));
    }

    @Test
    public void joiningNeedsALoginAndATicketForPaidEvents() throws Exception {
        // The ticket type given here makes Gala a paid event.
        String acid = event("Gala", "Seat:30:10");
        server.event(acid).link = "http://gala.example/page";
        ActivityDetailAct act = Robolectric.buildActivity(ActivityDetailAct.class,
                new Intent(app(), ActivityDetailAct.class).putExtra("bean", api().getActivityInfo(acid).execute().body())).setup().get();
        // Logging out after the screen is built makes the join tap open the login screen.
        prefs().setLogin(false);
        act.findViewById(R.id.tv_join).performClick();
        assertEquals(login.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        // Once logged in, the join reaches the server, which answers 402. The attendee is not
        // added and the screen stays open.
        String uid = attendee("ann@example.com");
        act.findViewById(R.id.tv_join).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Join failed!402", ShadowToast.getTextOfLatestToast());
        assertFalse(server.event(acid).members.contains(uid));
        assertFalse(act.isFinishing());
    }

    @Test
    public void attendeeFillsInTheRegistrationForm() throws Exception {
        String acid = event("Workshop");
        Store.Event e = server.event(acid);
        // questions, types and options are parallel arrays indexed by question. uploadExtraInfo
        // "formadd" sends the join through the form screen.
        e.questions = new String[]{"Size", "Diet", "Badge name"};
        e.types = new String[]{"singleSelect", "multipleSelect", "text"};
        e.options = new String[][]{{"S", "M"}, {"Veg", "Vegan", "None"}, {}};
        e.uploadExtraInfo = "formadd";
        String uid = attendee("ann@example.com");
        ActivityDetailNewAct act = Robolectric.buildActivity(ActivityDetailNewAct.class, detail(acid)).setup().get();
        act.findViewById(R.id.tv_join).performClick();
        CompleteForm form = Robolectric.buildActivity(CompleteForm.class, shadowOf(act).getNextStartedActivity()).setup().get();
        LinearLayout questions = form.findViewById(R.id.ll_questions);
        waitFor(() -> questions.getChildCount() == 3);
        // Question titles are numbered from 1.
        assertEquals("2. Diet", ((TextView) questions.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        ((RadioGroup) questions.getChildAt(0).findViewById(R.id.rg_choices)).getChildAt(1).performClick();
        LinearLayout diet = (LinearLayout) questions.getChildAt(1);
        // As the answers below show, children 2 and 3 of the multiple-select block are Veg and
        // Vegan.
        diet.getChildAt(2).performClick();
        diet.getChildAt(3).performClick();
        ((EditText) questions.getChildAt(2).findViewById(R.id.et_content)).setText("Annie");
        // The menu item submits the form and the join together.
        shadowOf(form).clickMenuItem(R.id.one_item);
        waitFor(form::isFinishing);

        // Answers are keyed answers[question][pick], with both counted from 0.
        Map<String, String> answers = server.event(acid).answers.get(uid);
        assertEquals("M", answers.get("answers[0][0]"));
        assertEquals("Veg", answers.get("answers[1][0]"));
        assertEquals("Vegan", answers.get("answers[1][1]"));
        assertEquals("Annie", answers.get("answers[2][0]"));
        assertTrue(server.event(acid).members.contains(uid));
        assertEquals(JoinEventSuccess.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }


    @Test
    public void longFormSubmittedAgainAfterAFailureSendsEachPickOnce() throws Exception {
        String acid = event("Retreat");
        Store.Event e = server.event(acid);
        // Eleven questions give the multiple-select an index of 10, so its keys are checked with a
        // two-digit index.
        e.questions = new String[11];
        e.types = new String[11];
        e.options = new String[11][];
        for (int i = 0; i < 10; i++) {
            e.questions[i] = "Question " + i;
            e.types[i] = "text";
            e.options[i] = new String[0];
        }
        e.questions[10] = "Diet";
        e.types[10] = "multipleSelect";
        e.options[10] = new String[]{"Veg", "Vegan", "None"};
        e.uploadExtraInfo = "formadd";
        String uid = attendee("ann@example.com");
        ActivityDetailNewAct act = Robolectric.buildActivity(ActivityDetailNewAct.class, detail(acid)).setup().get();
        act.findViewById(R.id.tv_join).performClick();
        CompleteForm form = Robolectric.buildActivity(CompleteForm.class, shadowOf(act).getNextStartedActivity()).setup().get();
        LinearLayout questions = form.findViewById(R.id.ll_questions);
        waitFor(() -> questions.getChildCount() == 11);
        LinearLayout diet = (LinearLayout) questions.getChildAt(10);
        diet.getChildAt(2).performClick();
        diet.getChildAt(3).performClick();
        // The first submit fails with the network off. The second must send each pick once, so
        // answers[10][2] must be absent.
        networkDown();
        shadowOf(form).clickMenuItem(R.id.one_item);
        networkUp();
        shadowOf(form).clickMenuItem(R.id.one_item);
        waitFor(form::isFinishing);

        Map<String, String> answers = server.event(acid).answers.get(uid);
        assertEquals("Veg", answers.get("answers[10][0]"));
        assertEquals("Vegan", answers.get("answers[10][1]"));
        assertFalse(answers.containsKey("answers[10][2]"));
        // An unanswered text question is sent as an empty string.
        assertEquals("", answers.get("answers[1][0]"));
    }
}
