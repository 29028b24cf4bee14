/*
 * Shows a payment summary for either a ticket purchase or a plan payment, and submits it using the
 * card marked as selected in stored preferences. init picks the mode from the "type" extra. When
 * that extra is absent, it computes the discounted ticket price, tax, extra fee and processing fee
 * with BigDecimal, formats seat labels and keeps cent amounts in fields. Otherwise it only shows
 * the title and price extras. The buy button either opens BuyTicketSelectCardAct or calls
 * getIndex, which posts the payment and routes on the response, and onRestart re-reads the
 * selected card after the picker closes.
 */
package com.brilevia.caoqing.ui.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.ChumiUtils;
import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.models.TicketInfo;
import com.brilevia.caoqing.ui.CompleteForm;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.base.MainTabActivity;
import com.brilevia.caoqing.ui.chumi.NearbyAct;
import com.squareup.okhttp.ResponseBody;
import com.stripe.android.model.Card;

import java.math.BigDecimal;
import java.math.RoundingMode;

import retrofit.Response;

public class BuyTicketPayAct extends BaseActivity {
    TextView tv, tv1, tv2, original_price, processing_fee, tv3, tv4;
    LinearLayout paymentSetting, shipping, fee, seat;
    Activity bean;
    TextView tvBuy;
    int qty;
    /**
     * Holds the "type" extra: null selects the ticket flow in init and getIndex, and any non-null
     * value selects the plan flow.
     */
    String isCircle = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_buyticket_pay);
        init();
    }

    /**
     * Card whose stored flag is "1", set by init and onRestart; it only drives the payment label,
     * because getIndex sends the source id from preferences instead.
     */
    Card card;

    /**
     * Runs when this screen comes back after BuyTicketSelectCardAct has rewritten the stored card
     * list, so the label reflects the new choice.
     */
    @Override
    protected void onRestart() {
        final String str = MyPreference.getInstance(getApplicationContext()).getStripeToken();
        if (str != null && !"".equals(str)) {
            // Entries are separated by ";" and fields by ",": field 1 is the number, fields 2 and
            // 3 are the expiry month and year, field 4 is the security code and field 5 is the
            // flag.
            String[] strs = str.split(";");
            if (strs.length > 0) {
                for (int i = 0; i < strs.length; i++) {
                    Card card = new Card(strs[i].split(",")[1],
                            Integer.parseInt(strs[i].split(",")[2]),
                            Integer.parseInt(strs[i].split(",")[3]),
                            strs[i].split(",")[4]);
                    // If several entries carry "1", the last one wins, because the loop keeps
                    // overwriting this.card and the label.
                    if ("1".equals(strs[i].split(",")[5])) {
                        card.setName("1");
                        this.card = card;
                        tv1.setText(card.getBrand() + " " + this.card.getLast4());
                    }

                }
            }
        }
        super.onRestart();
    }

    private static final String FUNCTIONAL_SOURCE_PUBLISHABLE_KEY = "YOUR_STRIPE_PUBLISHABLE_KEY";

    private void init() {
        initAppBar(getString(R.string.payment_title), R.id.top_toolbar);
        tv = (TextView) findViewById(R.id.tv);
        paymentSetting = (LinearLayout) findViewById(R.id.paymentSetting);
        tv1 = (TextView) findViewById(R.id.tv_1);
        tv2 = (TextView) findViewById(R.id.tv_2);
        original_price = (TextView) findViewById(R.id.original_price);
        processing_fee = (TextView) findViewById(R.id.processing_fee);
        tv3 = (TextView) findViewById(R.id.tv_3);
        tv4 = (TextView) findViewById(R.id.tv_4);
        tvBuy = (TextView) findViewById(R.id.tv_buy);
        shipping = (LinearLayout) findViewById(R.id.layout_shipping);
        fee = (LinearLayout) findViewById(R.id.layout_fee);
        seat = (LinearLayout) findViewById(R.id.layout_seat);
        isCircle = getIntent().getStringExtra("type");
        String promo;
        int startCol, numPerRow;
        TicketInfo ticket;
        BigDecimal bFee, bTicketPrice, bTax;
        if (isCircle == null) {
            promo = getIntent().getStringExtra("promo");
            startCol = getIntent().getIntExtra("startCol", 0);
            numPerRow = getIntent().getIntExtra("numPerRow", 0);
            ticket = (TicketInfo) getIntent().getSerializableExtra("bean");
            bean = (Activity) getIntent().getSerializableExtra("bean1");
            qty = getIntent().getIntExtra("qty", 1);
            tv.setText(ticket.getName() + " x " + qty + " " + getString(R.string.num_tickets));
            // A missing extra fee counts as zero in every sum below.
            bFee = new BigDecimal(ticket.getExtrafeecollect() == null ? "0" : ticket.getExtrafeecollect());
            // The discounted subtotal is unit price × qty × (1 − promo/100), kept at 3 decimals;
            // price 10, qty 2 and promo "10" give 18.000. The promo extra is parsed with no
            // fallback, so it must be present and numeric.
            bTicketPrice = new
                    BigDecimal(ticket.getPrice()).multiply(new BigDecimal(qty)).multiply(
                    BigDecimal.ONE.subtract(new BigDecimal(promo).divide(new BigDecimal(100))))
                    .setScale(3, RoundingMode.HALF_UP);
            bTax = new BigDecimal(ticket.getTaxNeeded());

            // The processing fee is (subtotal + extra fee) × (1 + tax) × (0.03 + fee percentage) +
            // 0.5; subtotal 18, no fee, tax 0 and fee percentage 0 give 18 × 0.03 + 0.5 = 1.040.
            BigDecimal bProcessingFee = bTicketPrice.add(bFee).multiply(BigDecimal.ONE.add(bTax))
                    .multiply(new BigDecimal(0.03).add(new BigDecimal(ticket.getFeePercentage())))
                    .add(new BigDecimal(0.5)).setScale(3, RoundingMode.HALF_UP);
            // Amounts sent to the server are whole cents held as strings. originalPrice leaves out
            // the processing fee, so the example gives 1800.
            originalPrice = bTicketPrice.add(bFee).multiply(BigDecimal.ONE.add(bTax))
                    .multiply(new BigDecimal(100)).setScale(0, RoundingMode.HALF_UP).toString();
            // price adds the processing fee before the cent conversion, so the example gives (18 +
            // 1.04) × 100 = 1904.
            price = bTicketPrice.add(bFee).multiply(BigDecimal.ONE.add(bTax))
                    .add(bProcessingFee)
                    .multiply(new BigDecimal(100)).setScale(0, RoundingMode.HALF_UP).toString();
            original_price.setText(ticket.getDefault_currency() + " "
                    + bTicketPrice.setScale(2, RoundingMode.HALF_UP));
            // With no tax, the fee row shows only the processing fee, prefixed by the raw extra
            // fee and its title when the ticket has a non-empty title.
            if (bTax.compareTo(BigDecimal.ZERO) == 0) {
                if (!"".equals(ticket.getExtrafeecollectTitle())) {
                    TextView tvFee = (TextView) findViewById(R.id.tv_fee_text);
                    tvFee.setText(ticket.getExtrafeecollectTitle() + " + "
                            + getString(R.string.fee));
                    processing_fee.setText(ticket.getDefault_currency()
                            + " " + ticket.getExtrafeecollect()
                            + " + " + bProcessingFee.setScale(2, RoundingMode.HALF_UP));
                } else
                    processing_fee.setText(ticket.getDefault_currency()
                            + " " + bProcessingFee.setScale(2, RoundingMode.HALF_UP));
            } else {
                TextView tvFee = (TextView) findViewById(R.id.tv_fee_text);
                tvFee.setText(("".equals(ticket.getExtrafeecollectTitle()) ? ""
                        : (ticket.getExtrafeecollectTitle() + " + "))
                        + getString(R.string.tax_and_fee));
                // The first amount is the tax on (subtotal + extra fee) plus the extra fee itself;
                // subtotal 18, fee 2 and tax 0.1 give 20 × 0.1 + 2 = 4.00.
                processing_fee.setText(ticket.getDefault_currency()
                        + " " + bTicketPrice.add(bFee).multiply(bTax).add(bFee).setScale(2, RoundingMode.HALF_UP)
                        + " + " + bProcessingFee.setScale(2, RoundingMode.HALF_UP));
            }
            // The displayed total is the same sum as price before the cent conversion, rounded to
            // 2 decimals.
            tv3.setText(ticket.getDefault_currency() + " "
                    + bTicketPrice.add(bFee).multiply(BigDecimal.ONE.add(bTax)).add(bProcessingFee)
                    .setScale(2, RoundingMode.HALF_UP));
            // sectionTicket defaults to an empty string, so getIndex never sends it as null.
            sectionTicket = getIntent().getStringExtra("sectionTicket") == null ? "" : getIntent()
                    .getStringExtra("sectionTicket");
            seatIndexArray = getIntent().getStringExtra("seatIndexArray");
            seatRowIndexArray = getIntent().getStringExtra("seatRowIndexArray");

            String seatNumArray = "";
            // For row-labelled seats, each index is paired with the row entry at the same
            // position, and the column is index % numPerRow + startCol. Row "B", index 13,
            // numPerRow 10 and startCol 1 give "B4". numPerRow defaults to 0 and a remainder by
            // zero throws, so callers that send rows must also send numPerRow.
            if (seatRowIndexArray != null && !seatRowIndexArray.isEmpty()) {
                String[] sArray = seatIndexArray.split(","), rArray = seatRowIndexArray.split(",");
                // Lists of different lengths cannot be paired, so the screen closes and the user
                // has to pick seats again.
                if (sArray.length != rArray.length) {
                    showToast("Please reselect seats.");
                    finish();
                    return;
                }
                for (int i = 0; i < sArray.length; i++) {
                    seatNumArray += rArray[i]
                            + ((Integer.valueOf(sArray[i]) % numPerRow) + startCol)
                            + ",";
                }
                // substring drops the comma added after the last label; the loop ran at least
                // once, because splitting a non-empty string yields at least one element.
                tv4.setText(seatNumArray.substring(0, seatNumArray.length() - 1));
            } else if (seatIndexArray != null && !seatIndexArray.isEmpty()) {
                // Without rows, the labels are 1-based positions, so indices "0,4" show as "1,5".
                for (String index : seatIndexArray.split(",")) {
                    seatNumArray += (Integer.valueOf(index) + 1) + ",";
                }
                tv4.setText(seatNumArray.substring(0, seatNumArray.length() - 1));
            } else {
                // With no seats, the row is hidden and both arrays become empty strings, so the
                // request carries empty values.
                findViewById(R.id.layout_seat).setVisibility(View.GONE);
                seatIndexArray = seatRowIndexArray = "";
            }
        } else {
            // In the plan flow, the price extra is shown unchanged after the stored currency, and
            // the shipping, fee and seat rows are hidden because no breakdown is computed.
            tv.setText(getIntent().getStringExtra("title"));
            original_price.setText(MyPreference.getInstance(getApplicationContext())
                    .getDefaultCurrency()
                    + getIntent().getStringExtra("price"));
            tv3.setText(MyPreference.getInstance(getApplicationContext()).getDefaultCurrency()
                    + getIntent().getStringExtra("price"));
            shipping.setVisibility(View.GONE);
            fee.setVisibility(View.GONE);
            seat.setVisibility(View.GONE);
        }

        tvBuy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This text means neither init nor onRestart wrote a selected card to the label,
                // so the button opens the picker instead of paying.
                if ("Select Payment".equals(tv1.getText().toString())) {
                    startActivity(new Intent(getApplicationContext(),
                            BuyTicketSelectCardAct.class));
                } else {
                    // Disabling the button blocks a second submission while the request runs;
                    // every non-success path in getIndex re-enables it, and the success paths
                    // leave the screen.
                    tvBuy.setEnabled(false);
                    getIndex();
                }
            }
        });
        paymentSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), BuyTicketSelectCardAct.class));
            }
        });
        // Initial load of the selected card, parsed the same way as in onRestart.
        final String str = MyPreference.getInstance(getApplicationContext()).getStripeToken();
        if (str != null && !"".equals(str)) {
            String[] strs = str.split(";");
            if (strs.length > 0) {
                for (int i = 0; i < strs.length; i++) {
                    Card card = new Card(strs[i].split(",")[1],
                            Integer.parseInt(strs[i].split(",")[2]),
                            Integer.parseInt(strs[i].split(",")[3]),
                            strs[i].split(",")[4]);
                    if ("1".equals(strs[i].split(",")[5])) {
                        card.setName("1");
                        this.card = card;
                        tv1.setText(card.getBrand() + " " + this.card.getLast4());
                    }

                }
            }
        }
    }

    /**
     * These are filled only by the ticket branch of init and read only by the ticket branch of
     * getIndex.
     */
    String price, originalPrice;
    String seatIndexArray, seatRowIndexArray;
    String sectionTicket;

    /**
     * Sends the payment for the current mode asynchronously, and the callbacks update the UI.
     * Every outcome that keeps the screen open hides the loading dialog opened here.
     */
    public void getIndex() {
        showLoadingDialog();

        if (isCircle == null) {

            // Ticket purchase sends the event id, the stored source id, the seat arrays, both cent
            // amounts, the section and the quantity.
            API.get(this).getRetrofitService()
                    .buyTicket(bean.get_id(),
                            MyPreference.getInstance(getApplicationContext()).getSourceId(),
                            seatIndexArray, seatRowIndexArray, originalPrice, price, sectionTicket,
                            qty)
                    .enqueue(new retrofit.Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Response<ResponseBody> response) {
                            if (response.isSuccess()) {
                                showToast("Pay Success");
                                Intent intent;
                                // Events whose extra-info value is "formadd" go to CompleteForm
                                // with their id, title, link and cover. Others return to
                                // MainTabActivity, with CLEAR_TOP removing the screens above an
                                // existing instance, and join the event's group chat.
                                if ("formadd".equals(bean.getUploadExtraInfo())) {
                                    intent = new Intent(BuyTicketPayAct.this, CompleteForm.class);
                                    intent.putExtra("acid", bean.get_id());
                                    intent.putExtra("title", bean.getTitle());
                                    intent.putExtra("link", bean.getLink());
                                    intent.putExtra("cover", bean.getCover());
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                    return;
                                } else {
                                    intent = new Intent(BuyTicketPayAct.this,
                                            MainTabActivity.class);

                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    ChumiUtils.joinGroupChat(BuyTicketPayAct.this, bean.get_id(),
                                            bean.getTitle(), bean.getLink(), bean.getCover());
                                    finish();
                                }
                            } else if (402 == response.raw().code()) {
                                // HTTP 402 is reported as a seat conflict, and the re-enabled
                                // button lets the user retry.
                                Log.d("_DEBUG_", response.raw().toString());
                                showToast("The seat is taken, please retry.");
                                hideLoadingDialog();
                                tvBuy.setEnabled(true);
                            } else {
                                showToast("ErrorCode:" + response.raw().code());
                                hideLoadingDialog();
                                tvBuy.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            hideLoadingDialog();
                            tvBuy.setEnabled(true);
                            showToast(t.toString());
                        }
                    });
        } else {
            // The plan flow sends only the planName and planTag extras; no card or amount from
            // this screen goes with it.
            API.get(this).getRetrofitService()
                    .payCircle(getIntent().getStringExtra("planName"),
                            getIntent().getStringExtra("planTag"))
                    .enqueue(new retrofit.Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Response<ResponseBody> response) {
                            hideLoadingDialog();
                            if (response.isSuccess()) {
                                showToast("Pay Success");
                                Intent intent = new Intent(getApplicationContext(),
                                        NearbyAct.class);
                                // NearbyAct receives the plan tag as its "type" extra.
                                intent.putExtra("type", getIntent().getStringExtra("planTag"));
                                startActivity(intent);
                                finish();
                            } else if (402 == response.raw().code()) {
                                showToast("Pay failed");
                                tvBuy.setEnabled(true);
                            } else {
                                showToast("ErrorCode:" + response.raw().code());
                                tvBuy.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            hideLoadingDialog();
                            tvBuy.setEnabled(true);
                            showToast(t.toString());
                        }
                    });
        }
    }
}
