package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.WebResourceRequest;
import android.widget.EditText;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.JobTestBase;
import com.brilevia.caoqing.device.MediaStoreProvider;
import com.brilevia.caoqing.ui.base.MainActivity;
import com.brilevia.caoqing.ui.create.CreateEvent;
import com.brilevia.caoqing.ui.create.CreateSendToTypeAct;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared steps of the create jobs: a gallery on the device, the dashboard's create rows, the form fields. */
public abstract class CreateBaseTest extends JobTestBase {

    @Before
    public void gallery() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The app's main host, which loads the user's circles (the tags offered when posting). */
    static MainActivity startApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> prefs().getVipTags() != null);
        return main;
    }

    /** Signs up, opens the organizer dashboard and taps one of its create rows. */
    static CreateEvent openForm(int row) throws Exception {
        signUp("org@example.com", "pw1");
        prefs().setHostMode(true);
        MainActivity main = startApp();
        main.findViewById(row).performClick();
        return Robolectric.buildActivity(CreateEvent.class, next(main)).setup().get();
    }

    static Intent next(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    static void fill(android.app.Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Picks a new picture in the gallery, which hands its Uri back. */
    static void pickPhoto(android.app.Activity form, int button) throws Exception {
        form.findViewById(button).performClick();
        Intent pick = next(form);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File f = new File(app().getCacheDir(), "pic" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap pic = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            pic.eraseColor(Color.BLUE);
            pic.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /** A 40x30 JPEG whose EXIF says it is to be turned 90 degrees. */
    static File sidewaysJpeg() throws Exception {
        File jpg = new File(app().getCacheDir(), "sideways" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(jpg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return jpg;
    }

    /** A picture handed over by a file-sharing app, whose provider's row names it but gives no path. */
    static Uri shared(File picture) {
        AccountProfileJobsTest.Gallery.picture = picture;
        MatrixCursor named = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
        named.addRow(new Object[]{picture.getName()});
        AccountProfileJobsTest.Cloud.cursor = named;
        Robolectric.setupContentProvider(AccountProfileJobsTest.Cloud.class, "cloud.example");
        return Uri.parse("content://cloud.example/images/1");
    }

    static void pickTime(android.app.Activity form) throws Exception {
        pickTime(form, R.id.tv_time);
    }

    static void pickTime(android.app.Activity form, int field) throws Exception {
        form.findViewById(field).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ((android.widget.TextView) form.findViewById(field)).length() > 0);
    }

    /** Posts from the send-to screen, which closes at once; the server's answer comes later. */
    static void post(CreateSendToTypeAct send) {
        shadowOf(send).clickMenuItem(R.id.one_item);
        assertTrue(send.isFinishing());
    }

    /** The next screen the activity opens, once it has opened one. */
    static Intent opened(android.app.Activity a) throws Exception {
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        return next(a);
    }

    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
