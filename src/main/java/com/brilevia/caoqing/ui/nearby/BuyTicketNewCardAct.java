/*
 * Reads a card number, expiry and security code and checks them with the Stripe Card model. Each
 * check stops at the first failure with its own message. On success the stored card string in
 * MyPreference is rewritten: earlier entries are kept with their flag replaced, and the new card
 * is appended last, flagged "1". The screen then closes.
 */
package com.brilevia.caoqing.ui.nearby;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.stripe.android.model.Card;

/**
 * Adds a card to the stored list ("last4,number,expMonth,expYear,cvc,flag" entries joined by ";")
 * and makes it the selected one. The security code is checked but not kept, so its field stays
 * empty.
 */
public class BuyTicketNewCardAct extends BaseActivity {
    EditText etNumber, etMonth, etYear, etCvc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_buyticket_newcard);
        initAppBar(getString(R.string.new_card), R.id.top_toolbar);
        etNumber = (EditText) findViewById(R.id.et_number);
        etMonth = (EditText) findViewById(R.id.et_month);
        etYear = (EditText) findViewById(R.id.et_year);
        etCvc = (EditText) findViewById(R.id.et_cvc);
        findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private static Integer toInt(String s) {
        // An empty field becomes null instead of being parsed, so the Card gets no value for it.
        return s.isEmpty() ? null : Integer.valueOf(s);
    }

    private void save() {
        // Spaces typed between digit groups are removed before validation.
        Card card = new Card(etNumber.getText().toString().replace(" ", ""),
                toInt(etMonth.getText().toString().trim()), toInt(etYear.getText().toString().trim()),
                etCvc.getText().toString().trim());
        if (!card.validateNumber()) {
            showToast(getString(R.string.card_invalid_number));
            return;
        }
        if (!card.validateExpiryDate()) {
            showToast(getString(R.string.card_invalid_expiry));
            return;
        }
        if (!card.validateCVC()) {
            showToast(getString(R.string.card_invalid_cvc));
            return;
        }
        // The cards stored before are unselected the way BuyTicketSelectCardAct writes them.
        String cards = "";
        String old = MyPreference.getInstance(getApplicationContext()).getStripeToken();
        // With nothing stored, the new card is the whole string, with no leading separator.
        if (!old.isEmpty()) {
            for (String s : old.split(";")) {
                // Everything after the last comma, the flag, is replaced, so "a,b,c,d,,1" becomes
                // "a,b,c,d,,null;". The trailing ";" separates it from the next entry.
                cards += s.substring(0, s.lastIndexOf(',')) + ",null;";
            }
        }
        // The empty field between the expiry year and the flag sits where the security code would
        // go.
        cards += card.getLast4() + "," + card.getNumber() + "," + card.getExpMonth() + ","
                + card.getExpYear() + ",,1";
        MyPreference.getInstance(getApplicationContext()).setStripeToken(cards);
        finish();
    }
}
