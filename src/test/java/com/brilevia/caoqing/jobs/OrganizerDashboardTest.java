/*
 * Robolectric tests of the host-mode dashboard in MainActivity and the ticket check-in screen it
 * opens. The backend is filled through sign-ups, events, a followed circle and ticket purchases
 * made as different users, and then the organizer signs in again. Host mode is switched on in
 * prefs before each MainActivity is built. The tests check the earnings total, follower and event
 * counts, the seven-day earnings chart, and the events list that opens from the dashboard. They
 * also cover QR check-in from a camera photo, including repeat scans, photos without a code,
 * non-organizers, and a daylight-saving change in the default time zone.
 */
package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.ListView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.ui.QRCodeScan;
import com.brilevia.caoqing.ui.base.MainActivity;
import com.brilevia.caoqing.ui.events.DisplayEvents;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class OrganizerDashboardTest extends OrganizerTest {

    private MainActivity dashboard() throws Exception {
        // Host mode has to be set before the activity is built, since building it runs its setup.
        prefs().setHostMode(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void dashboardShowsEarningsFollowersAndEvents() throws Exception {
        signUp("org@x.com", PW);
        String gala = paidEvent("Gala");
        event("Picnic", "priceTicket=0");
        String circle = id(post("uploadCircle/createCircle", "channelId=Jazz&des=music"));
        signUp("ann@x.com", PW);
        api().follow(circle).execute();
        // The two purchases add up to the total on the dashboard: 3000 + 1050 = 4050, shown as CAD
        // 40.5.
        buy(gala, 0, 1, 3000);
        signUp("bob@x.com", PW);
        api().follow(circle).execute();
        buy(gala, 1, 1, 1050);
        signUp("org@x.com", PW);

        MainActivity main = dashboard();
        // Two followers (ann and bob) and two events (Gala and Picnic); the circle is not counted
        // as an event.
        waitFor(() -> text(main, R.id.tv_total_rev).equals("CAD 40.5") && text(main, R.id.tv_fan_num).equals("2")
                && text(main, R.id.tv_event_num).equals("2"));
        List<Entry> week = ((LineChart) main.findViewById(R.id.chart)).getData().getDataSets().get(0).getValues();
        // One point for each of the last seven days; index 6 is today and holds everything bought
        // in this test.
        assertEquals(7, week.size());
        assertEquals(40.5f, week.get(6).getY(), 0.001f);
        assertEquals(0f, week.get(5).getY(), 0f);

        main.findViewById(R.id.ll_events).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The events screen gets the titles latest first, so Picnic comes before Gala.
        assertArrayEquals(new String[]{"Picnic", "Gala"}, next.getStringArrayExtra("titles"));
        ListView list = Robolectric.buildActivity(DisplayEvents.class, next).setup().get().findViewById(R.id.lv_events);
        assertEquals("Gala", rowText(list, 1, R.id.tv_event_title));
        // Picnic was created with priceTicket=0, so its price reads "Free".
        assertEquals(list.getContext().getString(R.string.price) + " Free", rowText(list, 0, R.id.tv_event_price));
    }

    private static Bitmap photo(String text) throws Exception {
        // A 200×200 white picture; with text, the QR code's set modules are painted black at the
        // same size, and with null it stays blank.
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        if (text != null) {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            for (int x = 0; x < 200; x++)
                for (int y = 0; y < 200; y++) if (m.get(x, y)) b.setPixel(x, y, Color.BLACK);
        }
        return b;
    }

    /** Takes a photo as the camera would hand it back to the scan screen. */
    private static void scan(QRCodeScan screen, Bitmap photo) {
        // The scan button must launch the camera capture action. Its result is then fed back with
        // the bitmap in the "data" extra, the key that camera thumbnail results use.
        screen.findViewById(R.id.tv_scan).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    @Test
    public void scanningATicketChecksItInOnce() throws Exception {
        signUp("org@x.com", PW);
        String gala = paidEvent("Gala");
        signUp("ann@x.com", PW);
        // Two tickets of tier 0 are bought at once, so one check-in reads "2 x VIP".
        String ticket = buy(gala, 0, 2, 6000);
        signUp("org@x.com", PW);

        MainActivity main = dashboard();
        main.findViewById(R.id.ll_scan).performClick();
        QRCodeScan screen = Robolectric.buildActivity(QRCodeScan.class, shadowOf(main).getNextStartedActivity()).setup().get();
        scan(screen, photo(ticket));
        waitFor(() -> text(screen, R.id.tv_result).equals("success: 2 x VIP"));
        // A single scan adds the buyer once to the event's signedOn set.
        assertEquals(1, server.event(gala).signedOn.size());

        scan(screen, photo(ticket));
        waitFor(() -> text(screen, R.id.tv_result).equals("error: This ticket was already checked in"));
        // A photo with no code is caught on the device, which reports it with a toast.
        scan(screen, photo(null));
        assertEquals(screen.getString(R.string.qr_not_found), ShadowToast.getTextOfLatestToast());

        signUp("ann@x.com", PW);
        // checkIn is called directly while ann is signed in, so the server's organizer-only rule
        // is what stops it.
        screen.checkIn(ticket);
        waitFor(() -> text(screen, R.id.tv_result).equals("error: Only the organizer can check tickets"));
    }

    @Test
    public void todaysEarningsAfterTheClocksWentForward() throws Exception {
        signUp("org@x.com", PW);
        String gala = paidEvent("Gala");
        signUp("ann@x.com", PW);
        buy(gala, 0, 1, 3000);
        signUp("org@x.com", PW);
        TimeZone zone = TimeZone.getDefault();
        // "spring" is three days ago in UTC and "fall" is thirty days before it. The zone below
        // starts daylight time at 02:00 on the spring date and ends it on the earlier fall date.
        // SimpleTimeZone treats an end before the start as daylight time spanning the turn of the
        // year, so daylight time holds from three days ago onward.
        Calendar spring = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        spring.add(Calendar.DATE, -3);
        Calendar fall = (Calendar) spring.clone();
        fall.add(Calendar.DATE, -30);
        // a zone whose clocks went forward an hour three days ago
        TimeZone.setDefault(new SimpleTimeZone(0, "Test/Spring", spring.get(Calendar.MONTH), spring.get(Calendar.DAY_OF_MONTH), 0,
                2 * 3600000, fall.get(Calendar.MONTH), fall.get(Calendar.DAY_OF_MONTH), 0, 2 * 3600000));
        try {
            MainActivity main = dashboard();
            LineChart chart = main.findViewById(R.id.chart);
            // The 3000 purchase must land in today's slot, index 6, even though one day this week
            // was 23 hours long.
            waitFor(() -> chart.getData() != null && chart.getData().getDataSets().get(0).getValues().get(6).getY() == 30f);
            assertEquals(0f, chart.getData().getDataSets().get(0).getValues().get(5).getY(), 0f);
        } finally {
            // The default zone is process-wide, so it is restored even on failure.
            TimeZone.setDefault(zone);
        }
    }
}
