/*
 * Starts a BackendServer on a free port, points the caoqing.endpoint property at it, then drives
 * the app under Robolectric from its launcher intent. Each screen is built and the main looper is
 * run for about two seconds. The decor view is then laid out at 480 by 800 pixels, its visible
 * texts are printed, and a PNG is written under target/start. The welcome screen's attendee
 * button, or the organizer one when caoqing.mode is organizer, leads to the main screen, which
 * then starts the log-in screen.
 */
package com.brilevia.caoqing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README "Start"): the backend stand-in on loopback, then the app as Android
 * starts it: the launcher screen, a tap on attendee (or -Dcaoqing.mode=organizer), the main host.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is why the URL is read back from the
        // server.
        BackendServer server = BackendServer.start(0);
        System.setProperty("caoqing.endpoint", server.baseUrl());
        System.out.println("backend: " + server.baseUrl());

        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Activity welcome = open(launch, "welcome");

        boolean organizer = "organizer".equals(System.getProperty("caoqing.mode"));
        welcome.findViewById(organizer ? R.id.btn_organizer : R.id.btn_attendee).performClick();
        Activity main = open(shadowOf(welcome).getNextStartedActivity(), "main");
        // a logged-out user gets the log-in screen over the main host
        open(shadowOf(main).getNextStartedActivity(), "login");
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent, String name) throws Exception {
        // The class comes from the intent's component, so each step opens whichever activity the
        // previous one actually started.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Twenty rounds of a 100 ms sleep and a looper idle give replies from other threads time
        // to arrive and post their work before capture.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View decor = activity.getWindow().getDecorView();
        // Exact 480 by 800 specs match the mdpi screen qualifier, so the bitmap size equals the
        // laid-out size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        System.out.println("== " + cls.getSimpleName());
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
        return activity;
    }

    private void printTexts(View view) {
        // Hidden views and their subtrees are skipped. Only non-empty texts with some on-screen
        // area are printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
