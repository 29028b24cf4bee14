/*
 * Lists the cards stored as a delimited string in preferences and lets the user mark one as the
 * payment card. getIndex parses that string into Card objects and binds them to SelectCardAdapter.
 * On a tap it flags only the chosen card, writes the whole list back in the same format and
 * closes, so BuyTicketPayAct can read the choice. The add row opens BuyTicketNewCardAct, and
 * onRestart reloads the list on return.
 */
package com.brilevia.caoqing.ui.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.SelectCardAdapter;
import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.stripe.android.model.Card;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BuyTicketSelectCardAct extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener {
    private ListView createListview;
    LinearLayout lyAdd;
    List<Card> list = new ArrayList<Card>();
    final List<HashMap<String, Object>> listCb = new ArrayList<HashMap<String, Object>>();
    SelectCardAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_buyticket_selectcard);
        init();
    }

    @Override
    protected void onRestart() {
        // Reloading from preferences picks up a card added in BuyTicketNewCardAct; getIndex also
        // clears the list itself.
        list.clear();
        getIndex();
        super.onRestart();
    }

    private void init() {
        initAppBar(getString(R.string.payment), R.id.top_toolbar);
        createListview = (ListView) findViewById(R.id.create_listView);
        lyAdd = (LinearLayout) findViewById(R.id.ly_add);
        lyAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), BuyTicketNewCardAct.class));
            }
        });

        getIndex();
    }

    public void getIndex() {
        list.clear();
        String str = MyPreference.getInstance(getApplicationContext()).getStripeToken();
        if (str != null && !str.isEmpty()) {
            String[] strs = str.split(";");
            if (strs.length > 0) {
                for (int i = 0; i < strs.length; i++) {
                    // Field 0 is skipped; fields 1 to 4 give the number, expiry month, expiry year
                    // and security code, and a field 5 of "1" marks the selected card through its
                    // name.
                    Card card = new Card(strs[i].split(",")[1],
                            Integer.parseInt(strs[i].split(",")[2]),
                            Integer.parseInt(strs[i].split(",")[3]),
                            strs[i].split(",")[4]);
                    if ("1".equals(strs[i].split(",")[5])) {
                        card.setName("1");
                    }

                    list.add(card);
                }
            }
        }
        // Each reload builds a new adapter and item listener over the rebuilt list.
        adapter = new SelectCardAdapter(this, list, listCb);
        createListview.setAdapter(adapter);
        createListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemv, int pos, long id) {
                // only the chosen card stays marked as selected
                for (Card other : list) {
                    other.setName(null);
                }
                list.get(pos).setName("1");
                String strs = "";
                // Cards are written back in the order the reader expects: last4, number, month,
                // year, an empty field and the flag. An unselected card's null name becomes the
                // text "null", which readers treat as not selected.
                for (int i = 0; i < list.size(); i++) {
                    strs += list.get(i).getLast4()
                    + "," + list.get(i).getNumber()
                    + "," + list.get(i).getExpMonth()
                    + "," + list.get(i).getExpYear()
                    // the security code is not kept
                    + ","
                    + "," + list.get(i).getName()
                    + ";";
                }
                // Drops the final ";". The list cannot be empty here, because an item was tapped.
                MyPreference.getInstance(getApplicationContext()).setStripeToken(strs.substring(0, strs.length() - 1));
                finish();
            }
        });
    }

    @Override
    public void onRefresh() {
        getIndex();
    }
}
