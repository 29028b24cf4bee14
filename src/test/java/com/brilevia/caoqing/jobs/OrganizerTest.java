package com.brilevia.caoqing.jobs;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilevia.caoqing.JobTestBase;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the organizer tests share: events, sales and web-side posts set up through the backend stand-in. */
public abstract class OrganizerTest extends JobTestBase {

    static final String PW = "secret1";

    /** A form post as the organizer's web pages send it, with the app's session cookie. */
    static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.setRequestProperty("Cookie", app().getSharedPreferences("cookie", 0).getString("cookie", ""));
        c.getOutputStream().write(form.getBytes(UTF_8));
        return new String(c.getInputStream().readAllBytes(), UTF_8);
    }

    static String id(String reply) {
        Matcher m = Pattern.compile("\"message\":\"([^\"]*)\"").matcher(reply);
        return m.find() ? m.group(1) : null;
    }

    /** An event of the signed-in user; form holds its ticket fields. */
    static String event(String title, String form) throws Exception {
        return id(post("Activity/uploadActivityNoImage", "title=" + title + "&content=About+" + title + "&" + form));
    }

    static String paidEvent(String title) throws Exception {
        return event(title, "priceTicket=10.5&ticketName=VIP,,General&ticketPrice=30,,10.5&ticketQuantity=5,,20");
    }

    /** The signed-in user buys qty tickets of the section with a card the test's billing accepts. */
    static String buy(String acid, int section, int qty, int cents) throws Exception {
        server.setBilling((uid, source, amount, currency) -> true);
        return id(api().buyTicket(acid, "tok_visa", "", "", String.valueOf(cents), String.valueOf(cents),
                String.valueOf(section), qty).execute().body().string());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    static String rowText(ListView lv, int i, int id) {
        return ((TextView) row(lv, i).findViewById(id)).getText().toString();
    }
}
