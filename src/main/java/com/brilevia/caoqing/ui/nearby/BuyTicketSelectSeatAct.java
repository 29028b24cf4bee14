/*
 * Seat-selection screen for a ticket purchase. It reads the ticket info, the event and the
 * quantity from the launching intent. It then either draws a seat map from the ticket's seat array
 * or leaves a grid backed by BuyTicketSelectSeatAdapter visible. Seats picked on the map are held
 * as tags in seatsPicked, while grid picks are held by the adapter. The next button checks map
 * picks first, then grid picks, and forwards whichever set matches the quantity to BuyTicketPayAct
 * as comma-separated strings. init builds the map, the adapter and every listener, so it must run
 * before any click.
 */
package com.brilevia.caoqing.ui.nearby;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.BuyTicketSelectSeatAdapter;
import com.brilevia.caoqing.helpers.ChumiUtils;
import com.brilevia.caoqing.helpers.ImageUtils;
import com.brilevia.caoqing.helpers.StatusBarUtils;
import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.models.TicketInfo;
import com.brilevia.caoqing.ui.ShowSingleImageActivity;
import com.brilevia.caoqing.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class BuyTicketSelectSeatAct extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    GridView gv;
    /**
     * Number of seats to pick. It defaults to 1 when the intent carries no value, and both
     * selection paths require exactly this many.
     */
    int qty;
    LinearLayout llSeat;
    Activity bean;
    TicketInfo mTicketInfo;
    ImageView ivSeats;
    TextView tvNext;
    /**
     * Tags of seats picked on the drawn map, each a row letter followed by the seat's overall
     * index, such as "B9". The seat click listener keeps this list in step with the seat
     * backgrounds.
     */
    private List<String> seatsPicked = new ArrayList<>();
    /**
     * Grid adapter. getIndex creates it even when the map replaces the grid, so the next button
     * can always ask it for its picks.
     */
    BuyTicketSelectSeatAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nearby_buyticket_selectseat);
        StatusBarUtils.setWindowStatusBarColor(this, Color.BLACK);

        init();
    }

    private void init() {
        mTicketInfo = (TicketInfo) getIntent().getSerializableExtra("bean");
        bean = (Activity) getIntent().getSerializableExtra("bean1");
        qty = getIntent().getIntExtra("qty", 1);

        gv = (GridView)findViewById(R.id.gv);
        ivSeats = (ImageView)findViewById(R.id.iv_seats);
        llSeat = (LinearLayout) findViewById(R.id.ll_seat_map);

        int startCol = 0;
        int numPerRow = 0;
        // The map is drawn only when a per-row count is given. Otherwise the grid stays visible,
        // and startCol and numPerRow stay 0 when passed to the pay screen.
        if(mTicketInfo.getNumberPerRow() != null && !mTicketInfo.getNumberPerRow().isEmpty()) {
            numPerRow = Integer.valueOf(mTicketInfo.getNumberPerRow());
            startCol = Integer.valueOf(mTicketInfo.getStartCol());
            String startRow = mTicketInfo.getStartRow();
            generateSeats(mTicketInfo.getSeats().length, numPerRow, startRow, startCol, mTicketInfo.getSeats(), llSeat);
            gv.setVisibility(View.GONE);
        }

        tvNext = (TextView)findViewById(R.id.tv_next);
        // Final copies let the click listener capture the layout values.
        final int finalStartCol = startCol;
        final int finalNumPerRow = numPerRow;
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(seatsPicked.size() == qty) {
                    String seatIndexArray = "", seatRowIndexArray = "";
                    // Each tag is split into its first character and the rest: tag "C12" adds "12"
                    // to the index list and 'C' to the row list. Only one character is ever taken
                    // as the row.
                    for(String num : seatsPicked) {
                        seatIndexArray += num.substring(1)+",";
                        seatRowIndexArray += num.charAt(0)+",";
                    }

                    // Drops the trailing comma. With no picks the string is empty, lastIndexOf
                    // gives -1, and nothing is cut.
                    if(seatIndexArray.lastIndexOf(',') != -1 && seatIndexArray.lastIndexOf(',') == seatIndexArray.length()-1) {
                        seatIndexArray = seatIndexArray.substring(0, seatIndexArray.lastIndexOf(','));
                    }

                    if(seatRowIndexArray.lastIndexOf(',') != -1 && seatRowIndexArray.lastIndexOf(',') == seatRowIndexArray.length()-1) {
                        seatRowIndexArray = seatRowIndexArray.substring(0, seatRowIndexArray.lastIndexOf(','));
                    }

                    Intent i = new Intent(getApplicationContext(), BuyTicketPayAct.class);
                    i.putExtra("bean", mTicketInfo);
                    i.putExtra("bean1", bean);
                    i.putExtra("qty", qty);
                    i.putExtra("startCol", finalStartCol);
                    i.putExtra("numPerRow", finalNumPerRow);

                    i.putExtra("seatIndexArray", seatIndexArray);
                    i.putExtra("seatRowIndexArray", seatRowIndexArray);

                    // The section and promo extras pass through unchanged from the intent that
                    // opened this screen.
                    i.putExtra("sectionTicket", getIntent().getStringExtra("sectionTicket"));
                    i.putExtra("promo", getIntent().getStringExtra("promo"));
                    startActivity(i);
                } else if(adapter.getSeatsPicked().size() == qty){
                    String seatIndexArray = "";
                    for(String num : adapter.getSeatsPicked()) {
                        seatIndexArray += num+",";
                    }

                    if(seatIndexArray.lastIndexOf(',') != -1 && seatIndexArray.lastIndexOf(',') == seatIndexArray.length()-1) {
                        seatIndexArray = seatIndexArray.substring(0, seatIndexArray.lastIndexOf(','));
                    }

                    Intent i = new Intent(getApplicationContext(), BuyTicketPayAct.class);
                    i.putExtra("bean", mTicketInfo);
                    i.putExtra("bean1", bean);
                    i.putExtra("qty", qty);
                    i.putExtra("seatIndexArray", seatIndexArray);
                    i.putExtra("sectionTicket", getIntent().getStringExtra("sectionTicket"));
                    i.putExtra("promo", getIntent().getStringExtra("promo"));
                    startActivity(i);
                } else {
                    // Neither set matches qty, so a dialog tells the user how many seats to
                    // select.
                    new AlertDialog.Builder(BuyTicketSelectSeatAct.this)
                            .setMessage(getString(R.string.select_seats, qty))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();

                }

            }
        });

        getIndex();

    }

    /**
     * Shows the ticket's seat picture when it has one, and a tap opens it full size. It then
     * builds a fresh grid adapter. init calls it, and so does refresh, which replaces the adapter
     * and drops its picks.
     */
    public void getIndex() {

        if (!mTicketInfo.getTicketPicture().isEmpty()) {
            ivSeats.setVisibility(View.VISIBLE);
            ImageUtils.displaySimpleImage(mTicketInfo.getTicketPicture(), ivSeats);
            ivSeats.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), ShowSingleImageActivity.class);
                    i.putExtra("img", mTicketInfo.getTicketPicture());
                    startActivity(i);

                }
            });
        }

        adapter = new BuyTicketSelectSeatAdapter(this, qty, mTicketInfo);
        gv.setAdapter(adapter);
    }

    /**
     * Draws the seat map into llSeats: each logical row gets a label lettered from startRow, then
     * its seats wrapped into lines of at most six. seatsTaken has one entry per seat in row-major
     * order, and "1" marks a taken seat.
     */
    private void generateSeats(int numOfSeats, int seatsPerRow, final String startRow, int startColumnNumber, final String[] seatsTaken, LinearLayout llSeats) {
        // seat size and spacing in pixels, derived from the screen width
        int seatSize = ChumiUtils.getScreenWidth(this) / 8 + 10;
        // On a 1080-pixel-wide screen, seatSize is 1080/8+10 = 145 and each margin is
        // (1080-5*145)/8 = 44, with integer division dropping the remainder.
        int ryMargin = ( ChumiUtils.getScreenWidth(this)-5*seatSize)/8;
        int rxMargin = ryMargin;
        int remaining = numOfSeats % seatsPerRow;
        LinearLayout.LayoutParams rlp;
        int numPerRow;
        String rowNum = "";
        // size is the number of logical rows, rounded up: 14 seats at 8 per row give remaining 6
        // and size 2.
        int size = remaining != 0 ? (numOfSeats / seatsPerRow) + 1 : (numOfSeats / seatsPerRow);
        // i counts seats across the whole map and advances only in the inner loop, while row
        // advances once per logical row. Every row before the last uses exactly seatsPerRow seats,
        // so i % seatsPerRow is 0 at each row's start and a label is added.
        for(int i=0, row=0; i<numOfSeats; row++) {
            int index=0;
            if(i % seatsPerRow == 0){
                // Row letters count on from startRow's first character: startRow "A" and row 2
                // give "C".
                rowNum = String.valueOf((char) (startRow.charAt(0) + row));
                TextView tvRow = new TextView(getApplicationContext());
                rlp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                rlp.setMargins(80, 50, 0, 50);
                tvRow.setLayoutParams(rlp);
                tvRow.setText(rowNum + " " + getString(R.string.row));
                tvRow.setTextColor(Color.BLACK);
                tvRow.setTextSize(20);
                llSeats.addView(tvRow);
            }

            LinearLayout llRow = new LinearLayout(getApplicationContext());
            llRow.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            llRow.setOrientation(LinearLayout.HORIZONTAL);
            llRow.setGravity(Gravity.CENTER);

            // The last row holds the leftover seats. In the 14-seat example, row 1 gets 6 seats, i
            // 8 to 13, tagged "B8" to "B13".
            numPerRow = row == size-1 && remaining != 0 ? remaining : seatsPerRow;

            for(int j=0; j<numPerRow; ){
                TextView tv = new TextView(getApplicationContext());
                tv.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                        seatSize,
                        seatSize
                );
                llp.setMargins(0, 0, rxMargin, ryMargin);
                tv.setLayoutParams(llp);
                // The shown number is the column, counted from startColumnNumber, while the tag
                // uses the overall index i.
                tv.setText(String.valueOf(startColumnNumber + j));
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(16);

                // The background colour holds the seat's state: red for taken, white for free,
                // button_color once picked. The click listener reads it back.
                if(seatsTaken[i].equals("1")) {
                    tv.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                } else {
                    tv.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                }
                tv.setTag(rowNum+i);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A taken seat only shows a toast, and a picked seat is unpicked and its
                        // tag removed. A free seat is picked only while fewer than qty seats are
                        // held, so extra taps do nothing.
                        if(v.getBackground() instanceof ColorDrawable) {
                            ColorDrawable cd = (ColorDrawable) v.getBackground();
                            if(cd.getColor() == ContextCompat.getColor(getApplicationContext(), R.color.red)) {
                                showToast(getString(R.string.seat_taken));
                            } else if(cd.getColor() == ContextCompat.getColor(getApplicationContext(), R.color.button_color)) {
                                v.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                                seatsPicked.remove(v.getTag().toString());
                            } else {
                                if(seatsPicked.size() < qty) {
                                    v.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.button_color));
                                    seatsPicked.add(v.getTag().toString());
                                }
                            }
                        }
                    }
                });

                llRow.addView(tv);

                i++;
                index++;
                j++;

                // After six seats the current line is added and a new one started, so a logical
                // row of 8 shows as lines of 6 and 2.
                if (index == 6) {
                    llSeats.addView(llRow);
                    llRow = new LinearLayout(getApplicationContext());
                    llRow.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    ));
                    llRow.setOrientation(LinearLayout.HORIZONTAL);
                    llRow.setGravity(Gravity.CENTER);

                    index = 0;
                }
            }
            // Adds the last, possibly partial, line of the row.
            llSeats.addView(llRow);
        }
    }

    @Override
    public void onRefresh() {
        getIndex();
    }
}
