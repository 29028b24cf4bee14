package com.brilevia.caoqing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.brilevia.caoqing.app.AppApplication;
import com.brilevia.caoqing.app.SealAppContext;
import com.brilevia.caoqing.backend.BackendServer;
import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.interfaces.APIService;
import com.brilevia.caoqing.models.LoginSuccResponse;
import com.brilevia.caoqing.ui.chumi.ChumiFm;
import com.brilevia.caoqing.ui.events.EventHostFm;
import com.brilevia.caoqing.ui.events.EventPromoterFm;
import com.brilevia.caoqing.ui.events.EventsFm;
import com.brilevia.caoqing.ui.me.MeFm;
import com.brilevia.caoqing.ui.notice.ConversationListFm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the job tests: one backend stand-in per run, on loopback, with the endpoint setting pointed
 * at it; before each test its data, the app's statics and the chat stand-in's store are reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected static BackendServer server;

    @Before
    public void resetBackendAndStatics() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
        }
        System.setProperty("caoqing.endpoint", server.baseUrl());
        server.reset();
        // a late reply of an earlier test must not bind the preferences to that test's application
        MyPreference.userP = null;
        MyPreference.getInstance(app());
        Field api = API.class.getDeclaredField("instance");
        api.setAccessible(true);
        api.set(null, null);
        API.get(app());
        AppApplication.aliveActivitys.clear();
        clearStatics(RongIM.class);
        clearStatics(RongIMClient.class);
        // the chat kit's setup, as AppApplication did before the statics were cleared
        RongIM.init(app());
        SealAppContext.init(app());
        ChumiFm.recreateInstance();
        EventsFm.recreateInstance();
        ConversationListFm.recreateInstance();
        MeFm.recreateInstance();
        EventHostFm.recreateInstance();
        EventPromoterFm.recreateInstance();
    }

    private static void clearStatics(Class<?> cls) throws Exception {
        for (Field f : cls.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive() && f.getType() != boolean.class) {
                continue;
            }
            f.setAccessible(true);
            Object value = f.get(null);
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (!Modifier.isFinal(f.getModifiers())) {
                f.set(null, f.getType() == boolean.class ? Boolean.FALSE : null);
            }
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static MyPreference prefs() {
        return MyPreference.getInstance(app());
    }

    protected static APIService api() {
        return API.get(app()).getRetrofitService();
    }

    /** Points the app at a loopback port where nothing listens, as when the network is down (until the next test). */
    protected static void networkDown() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        pointAt("http://127.0.0.1:" + port + "/");
    }

    /** Points the app back at the backend stand-in after networkDown(). */
    protected static void networkUp() throws Exception {
        pointAt(server.baseUrl());
    }

    private static void pointAt(String endpoint) throws Exception {
        System.setProperty("caoqing.endpoint", endpoint);
        Field api = API.class.getDeclaredField("instance");
        api.setAccessible(true);
        api.set(null, null);
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads), for up to 10 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Registers and logs in through the app's APIService (keeping the session cookie), as the login screens store it. */
    protected static String signUp(String email, String password) throws Exception {
        api().register(email, password, "English").execute();
        List<LoginSuccResponse> reply = api().login(email, password).execute().body();
        String uid = reply.get(0).getMessage();
        prefs().setUid(uid);
        prefs().setName(reply.get(0).getUsername());
        prefs().setEmail(email);
        prefs().setLogin(true);
        return uid;
    }
}
