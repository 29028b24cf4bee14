package com.brilevia.caoqing.jobs;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brilevia.caoqing.JobTestBase;
import com.brilevia.caoqing.ui.nearby.ActivityDetailNewAct;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/** The attendee jobs' setup: an organizer's events made through the app's own calls, and the attendee. */
public abstract class AttendBaseTest extends JobTestBase {

    /** An event of the organizer; with tiers ("name:price:quantity") its ticket types, which make it paid. */
    static String event(String title, String... tiers) throws Exception {
        signUp("org@example.com", "pw");
        String acid = api().uploadActivity(title, "About " + title, "true", "", "0", "0", "", "English", "ac")
                .execute().body().get(0).getMessage();
        if (tiers.length > 0) {
            String names = "", prices = "", qtys = "";
            for (String t : tiers) {
                String[] p = t.split(":");
                names += (names.isEmpty() ? "" : ",,") + p[0];
                prices += (prices.isEmpty() ? "" : ",,") + p[1];
                qtys += (qtys.isEmpty() ? "" : ",,") + p[2];
            }
            api().updateTickets(acid, names, prices, qtys).execute();
        }
        return acid;
    }

    /** Signs the attendee up and connects the chat with the backend's token, as the login screens do. */
    static String attendee(String email) throws Exception {
        String uid = signUp(email, "pw");
        RongIM.connect(api().getRcloudToken().execute().body().get(0).getMessage(), new RongIMClient.ConnectCallback() {
            public void onTokenIncorrect() {
            }

            public void onSuccess(String s) {
            }

            public void onError(RongIMClient.ErrorCode e) {
            }
        });
        return uid;
    }

    /** The detail screen's intent as the feeds build it. */
    static Intent detail(String acid) throws Exception {
        com.brilevia.caoqing.models.Activity bean = api().getActivityInfo(acid).execute().body();
        return new Intent(app(), ActivityDetailNewAct.class).putExtra("title", bean.getTitle())
                .putExtra("content", bean.getContent()).putExtra("id", acid).putExtra("bean", bean);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
