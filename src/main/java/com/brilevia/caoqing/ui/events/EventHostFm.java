/*
 * A fragment that acts as the host dashboard. It shows total revenue, a seven-day earnings chart,
 * balance, follower count and the number of created events, and has entry points for creating
 * events, scanning and account verification. One static instance is shared, and its inflated view
 * is cached so repeated onCreateView calls return the same view tree. initView runs once, on first
 * inflation, to load revenue and followers and to wire the buttons. onResume reloads the
 * created-events list on every resume and rebinds the events row to open DisplayEvents with that
 * data.
 */
package com.brilevia.caoqing.ui.events;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.ChumiUtils;
import com.brilevia.caoqing.models.Circle;
import com.brilevia.caoqing.models.Created;
import com.brilevia.caoqing.models.InvoiceInfo;
import com.brilevia.caoqing.models.RecentEarning;
import com.brilevia.caoqing.models.RevData;
import com.brilevia.caoqing.ui.AccountVerification;
import com.brilevia.caoqing.ui.QRCodeScan;
import com.brilevia.caoqing.ui.create.CreateEvent;
import com.github.mikephil.charting.charts.LineChart;
import com.tencent.mm.opensdk.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;

public class EventHostFm extends Fragment {
    private Context mContext;
    /**
     * A single eagerly created instance is returned by getInstance. recreateInstance swaps in a
     * new one that has no cached view, so its next onCreateView inflates again and initView
     * reruns.
     */
    private static EventHostFm instance = new EventHostFm();

    public static EventHostFm getInstance() {
        return instance;
    }
    public static void recreateInstance() {
        instance = new EventHostFm();
    }
    /**
     * This view is cached across onCreateView calls on the same instance and reused instead of
     * being inflated again.
     */
    View rootView;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getContext();
        // A view can have only one parent, and Android throws when you add a child that already
        // has one. So the cached view is detached from its old container before it is returned
        // again.
        if(rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // The view is inflated without a parent, and initView runs only here. The revenue,
            // balance and follower requests therefore run once per instance, not on every display.
            rootView = inflater.inflate(R.layout.fragment_event_host_fm, null);
            initView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // created acids.
        API.get(mContext).getRetrofitService().getMyAllCreatedActivities().enqueue(new Callback<List<Created>>() {
            @Override
            public void onResponse(Response<List<Created>> response) {
                if (response.isSuccess()) {
                    List<Created> data = response.body();
                    final List<String> acids = new ArrayList<>();
                    final List<String> dates = new ArrayList<>();
                    final List<String> prices = new ArrayList<>();
                    final List<String> covers = new ArrayList<>();
                    final List<String> titles = new ArrayList<>();
                    final List<String> currencies = new ArrayList<>();
                    TextView tvEventNum = rootView.findViewById(R.id.tv_event_num);
                    // The count shown is the number of events returned, whether or not the size
                    // check below passes.
                    tvEventNum.setText(String.valueOf(data.size()));
                    for (Created created : data) {
                        titles.add(created.getTitle());
                        acids.add(created.get_id());
                        dates.add(created.getDeadTime());
                        prices.add(created.getPrice());
                        covers.add(created.getCover());
                        currencies.add(created.getDefault_currency());
                    }
                    // If this check fails, no new listener is set, and any listener from an
                    // earlier resume stays in place.
                    if (acids.size() == dates.size() && (acids.size() == prices.size()) && acids.size() == covers.size()) {
                        // Each resume replaces the listener, so the click always sends the lists
                        // from the latest response.
                        rootView.findViewById(R.id.ll_events).setOnClickListener(v -> {
                            Intent intent = new Intent(mContext, DisplayEvents.class);
                            // The lists are sent as String arrays because DisplayEvents reads them
                            // with getStringArrayExtra.
                            intent.putExtra("acids", acids.toArray(new String[0]));
                            intent.putExtra("dates", dates.toArray(new String[0]));
                            intent.putExtra("prices", prices.toArray(new String[0]));
                            intent.putExtra("covers", covers.toArray(new String[0]));
                            intent.putExtra("titles", titles.toArray(new String[0]));
                            intent.putExtra("currencies", currencies.toArray(new String[0]));
                            startActivity(intent);
                        });
                    } else {
                        Log.d("_DEBUG_", "Different sizes");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.d("_DEBUG_", "FILE EventHostFm.java: " + t.getLocalizedMessage());
            }
        });
    }


    private void initView(View rootView) {
        LineChart chart = rootView.findViewById(R.id.chart);
        TextView tvRev = rootView.findViewById(R.id.tv_total_rev);
        // data panel
        API.get(mContext).getRetrofitService().getRecentEarning().enqueue(new Callback<InvoiceInfo>() {
            @Override
            public void onResponse(Response<InvoiceInfo> response) {
                if (response.isSuccess()) {
                    // Data panel.
                    RevData revData = response.body().getRevData();
                    // A missing revenue block shows as 0 instead of failing.
                    int revenue = 0;
                    if (revData != null) {
                        revenue = revData.getTotalRevenue();
                    }
                    // Revenue is in hundredths of the currency unit. For example, 12345 displays
                    // as the default currency followed by "123.45", and 0 displays as "0.0".
                    tvRev.setText(MyPreference.getInstance(mContext).getDefaultCurrency() +
                            " " + String.valueOf(revenue / 100.0));
                    List<RecentEarning> recentEarnings = response.body().getRecentEarnings();
                    // There are seven chart slots. Slot 0 is the date six days before today and
                    // slot 6 is today, matching the labels from getRecentWeekDates.
                    float[] timeVal = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f};
                    if (recentEarnings != null) {
                        for (RecentEarning recentEarning : recentEarnings) {
                            String calDate = recentEarning.getCalDate();
                            // Keeps only the date part before the first 'T'. The value must
                            // contain a 'T', because indexOf would return -1 and substring would
                            // throw.
                            calDate = calDate.substring(0, calDate.indexOf('T'));
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            Calendar calendar = Calendar.getInstance();
                            // The reference date is six days before now, formatted like the
                            // trimmed calDate so the two can be compared.
                            calendar.add(Calendar.DATE, -6);
                            String formatDate = format.format(calendar.getTime());
                            int diff = ChumiUtils.diffInDays(formatDate, calDate);
                            // Entries whose offset is outside 0 to 6 are dropped. If two entries
                            // fall on the same day, the later one overwrites the earlier.
                            if (diff >= 0 && diff < 7) {
                                // Converts hundredths to units: for example, 2550 becomes 25.5 in
                                // the chart.
                                timeVal[diff] = recentEarning.getTotalRevenue() / 100f;
                            }
                        }
                    }
                    // The chart is drawn only on a successful response. On failure the chart is
                    // left as inflated.
                    ChumiUtils.initChart(chart, timeVal, ChumiUtils.getRecentWeekDates());
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
        // balance
        TextView tvBalance = rootView.findViewById(R.id.tv_balance);
        // The balance comes from stored preferences and is set only on first inflation, so it is
        // not refreshed on resume.
        tvBalance.setText(MyPreference.getInstance(mContext).getDefaultCurrency() + " " + MyPreference.getInstance(mContext).getBalance());
        // num of fans.
        API.get(mContext).getRetrofitService().getFollowed(MyPreference.getInstance(mContext).getUid()).
                enqueue(new Callback<List<Circle>>() {
                    @Override
                    public void onResponse(Response<List<Circle>> response) {
                        if (response.isSuccess()) {
                            List<Circle> res = response.body();
                            int num = 0;
                            for (Circle circle : res) {
                                num += circle.getFollowers().length;
                            }
                            TextView tvFan = rootView.findViewById(R.id.tv_fan_num);
                            tvFan.setText(String.valueOf(num));
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.d("_DEBUG_", "FILE EventHostFm.java: " + t.getLocalizedMessage());
                    }
                });

        // Both create buttons open CreateEvent with type "3" and the activity flag set. The
        // test-event button also sets "istestactivity".
        rootView.findViewById(R.id.ll_create_event).setOnClickListener(v -> {
            Intent intent = new Intent(mContext, CreateEvent.class);
            intent.putExtra("type", "3");
            intent.putExtra("isactivity", true);
            startActivity(intent);
        });
        rootView.findViewById(R.id.ll_create_test_event).setOnClickListener(v -> {
            Intent intent = new Intent(mContext, CreateEvent.class);
            intent.putExtra("type", "3");
            intent.putExtra("isactivity", true);
            intent.putExtra("istestactivity", true);
            startActivity(intent);
        });
        // Ticket distribution opens no screen here. It only shows an informational dialog that OK
        // dismisses.
        rootView.findViewById(R.id.ll_ticket_distribution).setOnClickListener(v ->
                new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.login_web))
                .setMessage(getString(R.string.login_web_text))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show());
        rootView.findViewById(R.id.ll_account).setOnClickListener(v -> {
            startActivity(new Intent(mContext, AccountVerification.class));
        });
        // Scanning opens the QR code scanner with no extras.
        rootView.findViewById(R.id.ll_scan).setOnClickListener(v -> startActivity(new Intent(mContext, QRCodeScan.class)));
    }
}
