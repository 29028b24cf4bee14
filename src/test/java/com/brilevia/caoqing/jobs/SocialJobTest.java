package com.brilevia.caoqing.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.JobTestBase;
import com.brilevia.caoqing.ui.JoinEventSuccess;
import com.brilevia.caoqing.ui.base.MainActivity;
import com.brilevia.caoqing.ui.chumi.ConversationActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Shared setup of the chat, group and people job tests. */
public abstract class SocialJobTest extends JobTestBase {

    /** Registers (or logs in again) through the app's calls, with a profile named name. */
    protected static String user(String email, String name) throws Exception {
        String uid = signUp(email, "secret");
        api().editUserInfo(name, "1990-05-01", "Male", "Toronto", "About " + name, "", "", "", "", "", "", "Cook", "0", "0").execute();
        prefs().setName(name);
        return uid;
    }

    /** Logs in as an existing user and connects the chat as the login screen does. */
    protected static String as(String email, String name) throws Exception {
        String uid = signUp(email, "secret");
        prefs().setName(name);
        RongIM.connect("rctoken:" + uid, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
            }

            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
        RongIM.getInstance().setCurrentUserInfo(new UserInfo(uid, name, Uri.parse("")));
        RongIM.getInstance().setMessageAttachedUserInfo(true);
        return uid;
    }

    /** A free event (and its group chat) created by the logged-in user. */
    protected static String event(String title) throws Exception {
        return api().uploadActivity(title, "About " + title, "false", "2100-01-01 10:00", "0", "0", "10", "English", "1")
                .execute().body().get(0).getMessage();
    }

    /** Opens the event's group chat from the join confirmation, as the app leads there. */
    protected static ConversationActivity joinChat(String e, String title) throws Exception {
        JoinEventSuccess joined = Robolectric.buildActivity(JoinEventSuccess.class,
                new Intent().putExtra("id", e).putExtra("title", title).putExtra("cover", "")).setup().get();
        joined.findViewById(R.id.tv_join_chat).performClick();
        return next(joined, ConversationActivity.class);
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static MainActivity tab(int item) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(item);
        return main;
    }

    /** The next screen the activity started, built and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The texts a row of the list shows, joined by spaces. */
    protected static String row(AdapterView<?> list, int i) {
        return texts(list.getAdapter().getView(i, null, list)).trim();
    }

    private static String texts(View v) {
        if (v instanceof TextView) return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + " " : "";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    protected static void click(AdapterView<?> list, int i) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }
}
