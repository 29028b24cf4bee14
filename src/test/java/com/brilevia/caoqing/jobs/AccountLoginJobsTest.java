/*
 * Drives the app's sign-in screens end to end under Robolectric against the backend that
 * JobTestBase provides. Each test opens a screen with open and fills fields with type, then
 * clicks. It follows the intent that screen started, through next, to the following screen, and
 * checks prefs, the server's user records and the chat client. The flows covered are password
 * log-in, sign-up, the email-first pair NewLogin and NewLoginPassword, Facebook log-in through the
 * SDK's result intent, temporary-password resets, ticket buyers' first log-in, and the failure
 * toasts shown when endpoints are put into outage. The static helpers are reused by
 * AccountProfileJobsTest.
 */
package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.JobTestBase;
import com.brilevia.caoqing.backend.Store;
import com.brilevia.caoqing.ui.LoginPurchased;
import com.brilevia.caoqing.ui.NewLogin;
import com.brilevia.caoqing.ui.NewLoginPassword;
import com.brilevia.caoqing.ui.ResetPassword;
import com.brilevia.caoqing.ui.TemporaryPasswordPage;
import com.brilevia.caoqing.ui.WelcomeActivity;
import com.brilevia.caoqing.ui.base.MainActivity;
import com.brilevia.caoqing.ui.base.MainTabActivity;
import com.brilevia.caoqing.ui.campaign_profile_edit;
import com.brilevia.caoqing.ui.login;
import com.brilevia.caoqing.ui.register;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executor;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AccountLoginJobsTest extends JobTestBase {

    /**
     * setup() runs the screen through create, start and resume before returning it; tests pass a
     * null intent when the screen needs no extras.
     */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Sets the text directly rather than typing keys. The id must be in the activity's layout, or
     * findViewById returns null and setText throws.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Clicks after the screens' 1 s double-tap guard has passed. */
    static void tap(Activity a, int id) {
        // Advances the main looper's clock by two seconds, twice the guard, so a tap right after
        // opening a screen or after an earlier tap is not swallowed; tasks posted in that time
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        a.findViewById(id).performClick();
    }

    /**
     * The start may come from an asynchronous reply, so this polls until one appears; the
     * one-element array lets the lambda store the intent. getNextStartedActivity consumes what it
     * returns, so a second call waits for a later start. The returned intent carries the extras
     * the caller opens the next screen with.
     */
    static Intent next(Activity a, Class<?> expected) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void logInWithEmailAndPassword() throws Exception {
        String uid = signUp("ann@mail.example", "secret1");
        // An account exists but the session starts logged out.
        prefs().setLogin(false);
        login screen = open(login.class, null);
        type(screen, R.id.email, "ann@mail.example");
        type(screen, R.id.password, "wrong");
        screen.findViewById(R.id.login_btn).performClick();
        // The log-in reply is asynchronous, so the error toast is awaited rather than read at
        // once.
        waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs().isLogin());

        type(screen, R.id.password, "secret1");
        screen.findViewById(R.id.login_btn).performClick();
        // Success starts MainTabActivity and finishes the log-in screen.
        next(screen, MainTabActivity.class);
        assertTrue(screen.isFinishing());
        assertEquals(uid, prefs().getUid());
        assertEquals("ann@mail.example", prefs().getEmail());
        assertTrue(prefs().isLogin());
    }

    @Test
    public void registerFromTheLoginScreen() throws Exception {
        login screen = open(login.class, null);
        screen.findViewById(R.id.login_to_register).performClick();
        // Opening register with the intent the log-in screen built keeps whatever extras it
        // passed.
        register reg = open(register.class, next(screen, register.class));
        type(reg, R.id.email, "not-an-email");
        type(reg, R.id.password, "pw");
        reg.findViewById(R.id.signUpBtn).performClick();
        // Validation runs before any request, so the toast is already there without waiting.
        assertEquals("Invalid email address", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.email, "bob@mail.example");
        type(reg, R.id.password, "");
        reg.findViewById(R.id.signUpBtn).performClick();
        assertEquals("Please input password", ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt reached the server.
        assertNull(server.user("bob@mail.example"));

        type(reg, R.id.password, "pw2");
        reg.findViewById(R.id.signUpBtn).performClick();
        next(reg, campaign_profile_edit.class);
        // With no name given, the account gets a generated one: "chumi" followed by digits.
        assertTrue(server.user("bob@mail.example").name().matches("chumi\\d+"));
        assertEquals(server.user("bob@mail.example")._id, prefs().getUid());
        assertTrue(prefs().isLogin());
    }

    @Test
    public void emailFirstLogInAndSignUp() throws Exception {
        String uid = signUp("cat@mail.example", "pw1");
        prefs().setLogin(false);
        NewLogin first = open(NewLogin.class, null);
        // An address without a domain fails the local check and never leaves the screen.
        type(first, R.id.et_email, "cat@");
        tap(first, R.id.tv_next);
        assertEquals("Invalid email address", ShadowToast.getTextOfLatestToast());
        type(first, R.id.et_email, "cat@mail.example");
        tap(first, R.id.tv_next);
        Intent toPassword = next(first, NewLoginPassword.class);
        // The extra tells the password screen the address already has an account, so it logs in
        // rather than signing up.
        assertTrue(toPassword.getBooleanExtra("login", false));
        NewLoginPassword pw = open(NewLoginPassword.class, toPassword);
        type(pw, R.id.et_password, "pw1");
        tap(pw, R.id.tv_submit);
        waitFor(pw::isFinishing);
        assertEquals(2, shadowOf(pw).getResultCode());
        shadowOf(first).receiveResult(toPassword, 2, null);
        assertTrue(first.isFinishing());
        assertEquals(uid, prefs().getUid());
        assertTrue(prefs().isLogin());

        // Second half: an unknown address sends the password screen into sign-up mode.
        prefs().setLogin(false);
        first = open(NewLogin.class, null);
        type(first, R.id.et_email, "dan@mail.example");
        tap(first, R.id.tv_next);
        toPassword = next(first, NewLoginPassword.class);
        assertFalse(toPassword.getBooleanExtra("login", false));
        pw = open(NewLoginPassword.class, toPassword);
        assertEquals(pw.getString(R.string.sign_up), ((TextView) pw.findViewById(R.id.tv_submit)).getText().toString());
        tap(pw, R.id.tv_submit);
        assertEquals("Please enter a password", ShadowToast.getTextOfLatestToast());
        type(pw, R.id.et_password, "pw2");
        tap(pw, R.id.tv_submit);
        next(pw, campaign_profile_edit.class);
        assertEquals(2, shadowOf(pw).getResultCode());
        assertEquals(server.user("dan@mail.example")._id, prefs().getUid());
    }

    @Test
    public void mainHostOffersTheLogInAndShowsTheUser() throws Exception {
        String uid = signUp("hal@mail.example", "pw");
        prefs().setLogin(false);
        WelcomeActivity welcome = open(WelcomeActivity.class, null);
        welcome.findViewById(R.id.btn_attendee).performClick();
        // Built through a controller, not open, so the host can be paused, stopped and later
        // restarted.
        ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class, next(welcome, MainActivity.class)).setup();
        ((BottomNavigationView) host.get().findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_me);
        // Choosing the Me tab while logged out makes the host start NewLogin.
        NewLogin first = open(NewLogin.class, next(host.get(), NewLogin.class));
        // Sends the host to the background under the log-in screens, as on a device.
        host.pause().stop();
        type(first, R.id.et_email, "hal@mail.example");
        tap(first, R.id.tv_next);
        Intent toPassword = next(first, NewLoginPassword.class);
        NewLoginPassword pw = open(NewLoginPassword.class, toPassword);
        type(pw, R.id.et_password, "pw");
        tap(pw, R.id.tv_submit);
        waitFor(pw::isFinishing);
        shadowOf(first).receiveResult(toPassword, shadowOf(pw).getResultCode(), null);
        assertTrue(first.isFinishing());

        // Bringing the host back must reload the profile and connect the chat client as the new
        // user.
        host.restart().resume();
        TextView name = host.get().findViewById(R.id.tv_username);
        waitFor(() -> server.user("hal@mail.example").name().equals(name.getText().toString()));
        waitFor(() -> uid.equals(RongIMClient.getInstance().getCurrentUserId()));
    }

    /** The app's own Graph "me" callback (an inner class of the screen), as the SDK calls it with the reply. */
    static GraphRequest.GraphJSONObjectCallback graphMe(Activity screen) throws Exception {
        // Walks the screen's anonymous classes $1, $2 and so on until one implements the callback.
        // The loop has no bound; Class.forName throws once the numbers run out. The constructor
        // must take only the outer screen, or getDeclaredConstructor throws.
        for (int i = 1; ; i++) {
            Class<?> c = Class.forName(screen.getClass().getName() + "$" + i);
            if (GraphRequest.GraphJSONObjectCallback.class.isAssignableFrom(c)) {
                Constructor<?> k = c.getDeclaredConstructor(screen.getClass());
                k.setAccessible(true);
                return (GraphRequest.GraphJSONObjectCallback) k.newInstance(screen);
            }
        }
    }

    @Test
    public void facebookLogInRegistersTheFacebookAccount() throws Exception {
        Executor sdkExecutor = FacebookSdk.getExecutor();
        FacebookSdk.setExecutor(r -> { });
        FacebookSdk.setIsDebugEnabled(true);
        try {
            login screen = open(login.class, null);
            screen.findViewById(R.id.login_button).performClick();
            Intent fb = shadowOf(screen).getNextStartedActivity();
            assertEquals(FacebookActivity.class.getName(), fb.getComponent().getClassName());
            // FacebookActivity's answer: a token for the request it was sent
            Object request = fb.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
            // A token for Facebook user 1001 with the two permissions the log-in asks for.
            AccessToken token = new AccessToken("fbtoken", FacebookSdk.getApplicationId(), "1001",
                    List.of("public_profile", "email"), null, null, null, null, null);
            // The result type's factory is not public, so it is reached by reflection and made
            // accessible.
            Method result = Class.forName("com.facebook.login.LoginClient$Result")
                    .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
            result.setAccessible(true);
            Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, token));
            // Delivering RESULT_OK with that data is what makes the SDK store the token as
            // current.
            shadowOf(screen).receiveResult(fb, Activity.RESULT_OK, data);
            assertEquals(token, AccessToken.getCurrentAccessToken());
            // the Graph "me" request for the fields the app reads went out (Facebook can't be reached here)
            assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("graphPath: me")
                    && l.msg.contains("fields=id,name,link,gender,birthday,email,picture")));

            // Stands in for the Graph reply. Because it carries an email, the account is
            // registered under that address with the reply's name and picture URL.
            graphMe(screen).onCompleted(new JSONObject("{id:'1001',name:'Eve Fb',gender:'female',email:'eve@mail.example',"
                    + "picture:{data:{url:'http://fb.example/eve.jpg'}}}"), null);
            next(screen, MainTabActivity.class);
            assertEquals("Eve Fb", server.user("eve@mail.example").name());
            assertEquals("http://fb.example/eve.jpg", server.user("eve@mail.example").photo);
            assertEquals(server.user("eve@mail.example")._id, prefs().getUid());

            prefs().setLogin(false);
            NewLogin first = open(NewLogin.class, null);
            graphMe(first).onCompleted(new JSONObject("{id:'2002',name:'No Mail',picture:{data:{url:''}}}"), null);
            waitFor(first::isFinishing);
            assertEquals("No Mail", server.user("2002@facebook.com").name());
            assertEquals("2002@facebook.com", prefs().getEmail());
        } finally {
            // The SDK's settings and token are process-wide, so they are restored even when an
            // assertion fails.
            FacebookSdk.setIsDebugEnabled(false);
            FacebookSdk.setExecutor(sdkExecutor);
            AccessToken.setCurrentAccessToken(null);
        }
    }

    /** A paid event by an organizer, and a buyer who signed up and bought a ticket for it elsewhere; its id. */
    static String boughtTicket(String buyer) throws Exception {
        signUp("org@mail.example", "orgpw");
        // The first reply item's message holds the new event's id.
        String acid = api().uploadActivity("Jazz night", "Live jazz", "", "", "0", "0", "50", "English", "")
                .execute().body().get(0).getMessage();
        api().updateTickets(acid, "Standard", "10", "20").execute();
        signUp(buyer, "web-pw");
        // The billing stub accepts every charge.
        server.setBilling((uid, source, amount, currency) -> true);
        // Runs under the buyer's session, which the signUp just before it leaves in place.
        api().buyTicket(acid, "tok_visa", "", "", "10", "1000", "0", 1).execute();
        // Leaves the buyer logged out so the test starts from a sign-in screen.
        prefs().setLogin(false);
        return acid;
    }

    static String tempPassword(String email) {
        // Keeps the last matching mail and strips every non-digit, so a body ending "code 482913"
        // yields "482913"; null when no such mail was sent.
        String pw = null;
        for (Store.Mail m : server.mails())
            if (m.to.equals(email) && m.subject.equals("Your temporary password")) pw = m.body.replaceAll("\\D", "");
        return pw;
    }

    static void joinedTheEventChat(String acid, String email) throws Exception {
        String uid = server.user(email)._id;
        // Being logged in as this user is checked first, so the chat checks concern the right
        // account.
        assertEquals(uid, prefs().getUid());
        // Joining the group finishes asynchronously after log-in.
        waitFor(() -> RongIM.getInstance().getGroupInfo(acid) != null);
        assertEquals("Jazz night", RongIM.getInstance().getGroupInfo(acid).getName());
        assertTrue(server.event(acid).members.contains(uid));
    }

    @Test
    public void temporaryPasswordResetsThePasswordAndRejoinsTheChats() throws Exception {
        String acid = boughtTicket("fay@mail.example");
        NewLoginPassword pw = open(NewLoginPassword.class, new Intent(app(), NewLoginPassword.class)
                .putExtra("email", "fay@mail.example").putExtra("login", true));
        // The reset link asks the server to mail a temporary password, starts ResetPassword and
        // finishes the password screen.
        pw.findViewById(R.id.tv_password_reset).performClick();
        ResetPassword reset = open(ResetPassword.class, next(pw, ResetPassword.class));
        assertTrue(pw.isFinishing());
        String temp = tempPassword("fay@mail.example");
        assertEquals(6, temp.length());

        // A six-digit code sure to differ from the real one: 111111 when the real code is 000000,
        // else 000000.
        type(reset, R.id.et_temp_password, "000000".equals(temp) ? "111111" : "000000");
        type(reset, R.id.et_new_password, "fresh");
        tap(reset, R.id.tv_reset);
        waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        type(reset, R.id.et_temp_password, temp);
        tap(reset, R.id.tv_reset);
        next(reset, MainActivity.class);
        assertEquals("fresh", server.user("fay@mail.example").password);
        // The test server's chat token is "rctoken:" plus the user id.
        assertEquals("rctoken:" + prefs().getUid(), prefs().getrCloudToken());
        assertEquals(prefs().getUid(), RongIMClient.getInstance().getCurrentUserId());
        joinedTheEventChat(acid, "fay@mail.example");
    }

    @Test
    public void boughtATicketLogInJoinsTheEventChat() throws Exception {
        String acid = boughtTicket("gus@mail.example");
        login screen = open(login.class, null);
        screen.findViewById(R.id.forgot_password).performClick();
        TemporaryPasswordPage page = open(TemporaryPasswordPage.class, next(screen, TemporaryPasswordPage.class));
        page.findViewById(R.id.send_password).performClick();
        // An empty field is rejected locally with no request.
        assertEquals("Email can not be empty", ShadowToast.getTextOfLatestToast());
        type(page, R.id.email, "gus@mail.example");
        // Sends the temporary password and moves on to the buyer's log-in screen.
        page.findViewById(R.id.send_password).performClick();
        LoginPurchased bought = open(LoginPurchased.class, next(page, LoginPurchased.class));

        type(bought, R.id.email, "gus@mail.example");
        type(bought, R.id.password, "not-it");
        type(bought, R.id.new_password, "mine2");
        bought.findViewById(R.id.login_btn).performClick();
        waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        // The mailed code works as the old password; the new-password field then replaces it.
        type(bought, R.id.password, tempPassword("gus@mail.example"));
        bought.findViewById(R.id.login_btn).performClick();
        next(bought, MainActivity.class);
        assertEquals("mine2", server.user("gus@mail.example").password);
        joinedTheEventChat(acid, "gus@mail.example");
    }

    /** The screen's loading dialog is closed and the failure is told. */
    static void failed() throws Exception {
        // A screen counts as failed once the toast is up and its loading dialog is gone or hidden.
        waitFor(() -> "Failed. Try again later.".equals(ShadowToast.getTextOfLatestToast())
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
        // Clears the toast so the next call waits for a fresh one instead of matching this one.
        ShadowToast.reset();
    }

    @Test
    public void signInScreensTellAFailingLogIn() throws Exception {
        signUp("ann@mail.example", "secret1");
        prefs().setLogin(false);
        // Only log-in, the Facebook registration and the password change fail; registration and
        // the temporary-password mail still work.
        server.outage("member/login", 500);
        server.outage("member/regFromFacebook", 500);
        server.outage("member/changePasswordFromIM", 500);
        login screen = open(login.class, null);
        type(screen, R.id.email, "ann@mail.example");
        type(screen, R.id.password, "secret1");
        screen.findViewById(R.id.login_btn).performClick();
        failed();
        assertFalse(screen.isFinishing());

        // signed up, then the log-in fails
        register reg = open(register.class, null);
        type(reg, R.id.email, "bob@mail.example");
        type(reg, R.id.password, "pw2");
        reg.findViewById(R.id.signUpBtn).performClick();
        failed();
        // Registration succeeded even though the log-in that follows it failed.
        assertNotNull(server.user("bob@mail.example"));
        // Without the "login" extra the password screen signs up: the account is made, then its
        // log-in fails.
        NewLoginPassword pw = open(NewLoginPassword.class, new Intent(app(), NewLoginPassword.class).putExtra("email", "dan@mail.example"));
        type(pw, R.id.et_password, "pw3");
        tap(pw, R.id.tv_submit);
        failed();
        assertNotNull(server.user("dan@mail.example"));
        assertFalse(pw.isFinishing());

        NewLogin first = open(NewLogin.class, null);
        // The Graph reply leads to the Facebook registration call, which is in outage.
        graphMe(first).onCompleted(new JSONObject("{id:'2002',name:'No Mail',picture:{data:{url:''}}}"), null);
        failed();
        assertFalse(first.isFinishing());

        pw = open(NewLoginPassword.class, new Intent(app(), NewLoginPassword.class)
                .putExtra("email", "ann@mail.example").putExtra("login", true));
        pw.findViewById(R.id.tv_password_reset).performClick();
        ResetPassword reset = open(ResetPassword.class, next(pw, ResetPassword.class));
        // The temporary-password mail still goes out; only the password change fails.
        type(reset, R.id.et_temp_password, tempPassword("ann@mail.example"));
        type(reset, R.id.et_new_password, "fresh");
        tap(reset, R.id.tv_reset);
        failed();
        assertFalse(reset.isFinishing());
    }

    @Test
    public void signUpTellsAFailingServerOrNetwork() throws Exception {
        // Both register and the password screen's sign-up go through this endpoint.
        server.outage("member/regNoInvite", 500);
        register reg = open(register.class, null);
        type(reg, R.id.email, "bob@mail.example");
        type(reg, R.id.password, "pw2");
        reg.findViewById(R.id.signUpBtn).performClick();
        failed();
        NewLoginPassword pw = open(NewLoginPassword.class, new Intent(app(), NewLoginPassword.class).putExtra("email", "dan@mail.example"));
        type(pw, R.id.et_password, "pw3");
        tap(pw, R.id.tv_submit);
        failed();
        assertFalse(pw.isFinishing());

        // The second attempt fails at the network rather than at the server, with the same toast.
        networkDown();
        reg.findViewById(R.id.signUpBtn).performClick();
        failed();
        assertFalse(reg.isFinishing());
        assertFalse(prefs().isLogin());
    }

    @Test
    public void resetThePasswordWithATypedEmail() throws Exception {
        signUp("ida@mail.example", "old");
        prefs().setLogin(false);
        // With no stored email, ResetPassword shows a field to type one.
        prefs().setEmail(null);
        // The temporary password is requested through the API, as no screen is used to ask for it.
        api().sendTempPassword("ida@mail.example").execute();
        ResetPassword reset = open(ResetPassword.class, null);
        assertEquals(View.VISIBLE, reset.findViewById(R.id.et_email).getVisibility());
        type(reset, R.id.et_email, "ida@mail.example");
        type(reset, R.id.et_temp_password, tempPassword("ida@mail.example"));
        type(reset, R.id.et_new_password, "fresh");
        tap(reset, R.id.tv_reset);
        next(reset, MainActivity.class);
        assertEquals("fresh", server.user("ida@mail.example").password);
        // The typed address is saved as the logged-in email.
        assertEquals("ida@mail.example", prefs().getEmail());
    }
}
