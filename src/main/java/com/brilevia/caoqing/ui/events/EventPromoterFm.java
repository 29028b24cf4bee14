/*
 * Builds a promoter dashboard from three server requests and one stored value. The recent-earnings
 * request fills a total-revenue label and a seven-day chart. The promotion-list request fills an
 * event count and sets up a tap that opens the list screen. The payout-history request adds one
 * text row per payout. The balance label comes from stored preferences. The cash-out row opens a
 * form dialog whose confirm button sends the request. The view is inflated and wired once per
 * fragment instance and then reused, so these requests run only when the view is first built.
 */
package com.brilevia.caoqing.ui.events;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.ChumiUtils;
import com.brilevia.caoqing.models.InvoiceInfo;
import com.brilevia.caoqing.models.PayoutRequest;
import com.brilevia.caoqing.models.PromoInvite;
import com.brilevia.caoqing.models.RecentEarning;
import com.brilevia.caoqing.models.RevData;
import com.github.mikephil.charting.charts.LineChart;
import com.squareup.okhttp.ResponseBody;
import com.tencent.mm.opensdk.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.Callback;

public class EventPromoterFm extends Fragment {

    /**
     * Shared single instance; recreateInstance swaps in a new fragment, which has no cached view,
     * so the next getInstance caller gets a fresh view and fresh requests.
     */
    private static EventPromoterFm instance = new EventPromoterFm();
    View rootView;
    private Context mContext;

    public static EventPromoterFm getInstance() {
        return instance;
    }

    public static void recreateInstance() {
        instance = new EventPromoterFm();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getContext();
        // A reused view may still be attached to the container it was shown in before, so it is
        // detached first; returning a view that still has a parent would fail when the new
        // container adds it.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_event_promoter_fm, null);
            initView(rootView);
        }

        return rootView;

    }

    private void initView(View v) {

        final TextView tvRev = v.findViewById(R.id.tv_total_rev);
        final LineChart chart = v.findViewById(R.id.chart);
        final LinearLayout llRequestss = v.findViewById(R.id.ll_requests);

        // Callbacks capture the TextView and chart found above and write to them when the response
        // arrives, on whatever view was built the first time.
        API.get(mContext).getRetrofitService().getRecentEarning().enqueue(new Callback<InvoiceInfo>() {
            @Override
            public void onResponse(retrofit.Response<InvoiceInfo> response) {
                if (response.isSuccess()) {
                    RevData rev = response.body().getRevData();
                    // A missing revenue block counts as zero, so the label still shows a value.
                    int totalRev = (rev!=null)?rev.getTotalRevenue():0;
                    // Revenue arrives in hundredths and is divided by a double, so 1234 is shown
                    // as 12.34 after the currency.
                    tvRev.setText(MyPreference.getInstance(getActivity()).getDefaultCurrency() + " " + String.valueOf(totalRev/100.0));

                    List<RecentEarning> recent = response.body().getRecentEarnings();
                    // Seven slots, oldest first: slot 0 is six days ago and slot 6 is today; days
                    // with no record stay at 0.
                    float[] weeklyRev = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f};

                    if(recent != null) {
                        for (RecentEarning record: recent) {
                            String dateTime = record.getCalDate();
                            // The server timestamp is expected to hold a 'T' between date and
                            // time, and only the part before it is kept, in yyyy-MM-dd form to
                            // match the formatter below.
                            String date = dateTime.substring(0, dateTime.indexOf('T'));
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                            Calendar c = Calendar.getInstance();
                            // Going back six days from now gives the first day of the seven-day
                            // window; on day 10 of a month the window starts on day 4.
                            c.add(Calendar.DAY_OF_MONTH, -6);
                            String dateSixDayAgo = df.format(c.getTime());
                            // The day difference from the window start picks the slot, and any
                            // record outside 0 to 6 is dropped. If two records map to the same
                            // day, the later one replaces the earlier.
                            int index = ChumiUtils.diffInDays(dateSixDayAgo, date);
                            if (index >= 0 && index < 7) {
                                weeklyRev[index] = (float) record.getTotalRevenue() / 100.0f;
                            }
                        }
                    }

                    // The seven values are drawn against labels from getRecentWeekDates, so both
                    // must run oldest first for each point to match its label.
                    ChumiUtils.initChart(chart, weeklyRev, ChumiUtils.getRecentWeekDates());

                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });

        final TextView tvBalance = v.findViewById(R.id.tv_balance);
        // The balance comes from saved preferences rather than a request, so it shows whatever
        // value was last stored.
        String balanceText = MyPreference.getInstance(getActivity()).getDefaultCurrency() + " " + MyPreference.getInstance(getActivity()).getPromoBalance();
        tvBalance.setText(balanceText);

        // Click cash out
        v.findViewById(R.id.ll_cashout).setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();

            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int id) {
                    // The confirm handler gets the generic DialogInterface and casts it back, so
                    // it can reach the form fields added with setView further down.
                    final AlertDialog dialogFromInterface = (AlertDialog) dialog;
                    final EditText etCashoutAmt = dialogFromInterface.findViewById(R.id.et_amount);
                    final EditText etCashoutNote = dialogFromInterface.findViewById(R.id.et_note);

                    // The amount is sent exactly as typed, together with the note and the stored
                    // default currency.
                    API.get(mContext).getRetrofitService().cashout(MyPreference.getInstance(mContext).getDefaultCurrency(), etCashoutNote.getText().toString(), etCashoutAmt.getText().toString()).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(retrofit.Response<ResponseBody> response) {
                            // The activity check stops the success dialog from being built after
                            // the fragment has detached while the request was still running.
                            if (response.isSuccess() && getActivity() != null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                final AlertDialog dialog = builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_success, null))
                                        .setPositiveButton(R.string.ok, (d, w) -> {
                                        }).create();
                                dialog.show();

                                // AlertDialog creates its buttons only when shown, so the button
                                // is looked up after show() and then stretched to full width.
                                final Button confirmButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                final LinearLayout.LayoutParams confirmButtonLL = (LinearLayout.LayoutParams) confirmButton.getLayoutParams();
                                confirmButtonLL.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                confirmButton.setLayoutParams(confirmButtonLL);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            Log.d("_DEBUG_", t.getLocalizedMessage());
                        }
                    });
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog alertDialog = builder.create();
            // The form layout is set on the built dialog before show(), and that is why the
            // confirm handler can find et_amount and et_note through the dialog.
            alertDialog.setView(inflater.inflate(R.layout.dialog_cashout, null));
            alertDialog.show();
        });


        API.get(mContext).getRetrofitService().getPromotionList().enqueue(new Callback<List<PromoInvite>>() {
            @Override
            public void onResponse(retrofit.Response<List<PromoInvite>> response) {
                if (response.isSuccess()) {
                    List<PromoInvite> list = response.body();
                    List<String> acidList = new ArrayList<String>();
                    List<String> contentList = new ArrayList<String>();
                    List<String> coverList = new ArrayList<String>();
                    List<String> dateList = new ArrayList<String>();
                    List<String> titleList = new ArrayList<String>();
                    List<String> commList = new ArrayList<>();
                    List<String> parList = new ArrayList<>();

                    // Counts promotions with no acid object; these are skipped, so the count shown
                    // is the list size minus this. With 5 promotions and 2 without acid, 3 is
                    // shown.
                    int num = 0;

                    if(list != null) {

                        for(PromoInvite promo : list){
                            if(promo.getAcid() != null) {
                                acidList.add(promo.getAcid().get_id());
                                contentList.add(promo.getAcid().getContent());
                                coverList.add(promo.getAcid().getCover());
                                dateList.add(promo.getPostDate().substring(0, promo.getPostDate().indexOf('T')));
                                titleList.add(promo.getAcid().getTitle());
                                parList.add(promo.getPartner());
                                // The commission text depends on the type: "number" puts the
                                // currency before the digit, "percentage" puts a % after it, and
                                // any other value gives "0". Each promotion that is kept adds one
                                // entry to all seven lists, so matching indexes refer to the same
                                // promotion.
                                if(promo.getNumberOrPercentage().equals("number")) {
                                    commList.add(mContext.getString(R.string.commission) + " " +
                                            promo.getAcid().getDefault_currency()
                                            + " " + promo.getDigit());
                                } else if(promo.getNumberOrPercentage().equals("percentage")){
                                    commList.add(mContext.getString(R.string.commission) + " " +
                                            promo.getDigit() + "%");
                                }
                                else commList.add("0");
                            } else {
                                num++;
                            }
                        }
                        final TextView tvNumEvent = v.findViewById(R.id.tv_event_num);
                        tvNumEvent.setText(String.valueOf(list.size()-num));

                    }

                    // Copied to a final local because the click lambda below can only capture
                    // effectively final variables.
                    final int numCnt = num;

                    // The tap handler is attached only after a successful response, so the lists
                    // it sends are already filled.
                    v.findViewById(R.id.ll_list).setOnClickListener(view -> {
                        Intent intent = new Intent(getActivity(), DisplayPromotionList.class);
                        intent.putExtra("promoListSize", (list == null)?0:list.size()-numCnt);
                        if(list != null) {
                            // These casts hold because every list was built as an ArrayList above.
                            intent.putStringArrayListExtra("promoInviteAcids", (ArrayList<String>) acidList);
                            intent.putStringArrayListExtra("promoInviteContents", (ArrayList<String>) contentList);
                            intent.putStringArrayListExtra("promoInvitePics", (ArrayList<String>) coverList);
                            intent.putStringArrayListExtra("promoInviteDates", (ArrayList<String>) dateList);
                            intent.putStringArrayListExtra("promoInviteTitles", (ArrayList<String>) titleList);
                            intent.putStringArrayListExtra("promoInvitePartners", (ArrayList<String>) parList);
                            intent.putStringArrayListExtra("promoInviteCommissions", (ArrayList<String>) commList);
                        }
                        startActivity(intent);
                    });
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.d("_DEBUG_", t.getLocalizedMessage());
            }
        });

        API.get(mContext).getRetrofitService().getPayoutHistory().enqueue(new Callback<List<PayoutRequest>>() {
            @Override
            public void onResponse(retrofit.Response<List<PayoutRequest>> response) {
                if (response.isSuccess()) {
                    List<PayoutRequest> list = response.body();
                    for(PayoutRequest request : list){
                        TextView tvText = new TextView(mContext);
                        // CAD is shown as CA$ and any other code as it arrives; a null amount
                        // reads 0.0, and the approval flag picks Complete or In Process.
                        String reqTxt = "Request for " + (request.getCurrency().equals("CAD")?"CA$":request.getCurrency()) +
                                (request.getAmount()==null?"0.0":request.getAmount()) + " payout, Status: " +
                                (request.isApprovestatus()?"Complete":"In Process");
                        tvText.setText(reqTxt);
                        LinearLayout.LayoutParams trlp = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Converts a 20dp bottom margin to pixels: at density 2.0 it becomes 40
                        // pixels.
                        float scale = mContext.getResources().getDisplayMetrics().density;
                        trlp.setMargins(0, 0, 0, (int)(20*scale));
                        tvText.setLayoutParams(trlp);
                        tvText.setTextColor(Color.BLACK);
                        llRequestss.addView(tvText);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.d("_DEBUG_", t.getLocalizedMessage());
            }
        });

    }

}
