/*
 * Screen for setting a circle's price, showing the default currency beside the input and a hint of
 * five times the minimum charge stored in MyPreference. Tapping done checks the trimmed text, then
 * opens CreateCircleAct with "payType" set to "true" and the price, and closes this screen.
 */
package com.brilevia.caoqing.ui.create;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.ui.base.BaseActivity;

public class CreateCircleSetPriceAct extends BaseActivity{
    TextView tv,tvDone;
    EditText et;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_circle_setprice);
        init();
    }
    void add(){

    }
    private void init() {
        tv= (TextView) findViewById(R.id.tv);
        tvDone=(TextView) findViewById(R.id.tv_done);
        tv.setText(MyPreference.getInstance(getApplicationContext()).getDefaultCurrency());
        et=(EditText)findViewById(R.id.et);

        // The hint is five times the stored minimum charge, so a minimum of "2" shows ">=10.0".
        // The stored value must parse as a double or parseDouble throws here.
        et.setHint(">="+(Double.parseDouble(MyPreference.getInstance(getApplicationContext()).getMinimumCharge()))*5);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String price=et.getText().toString().trim();
                // Text that is empty after trimming shows the please-enter-price toast.
                if (price!=null&&!"".equals(price)){
                    // Prices below five times the minimum charge show a toast and keep this screen
                    // open; non-numeric text goes to the please-enter-price toast.
                    try {
                        Double.parseDouble(price);
                    } catch (NumberFormatException e) {
                        showToast(getString(R.string.pleaseEnterPrice));
                        return;
                    }
                    // The floor is worked out the same way as the hint. With a minimum of "2", an
                    // entry of "9.5" is below 10.0, so the toast shows the lowest-price text, the
                    // currency and 10.0.
                    if(Double.parseDouble(price)<(Double.parseDouble(MyPreference.getInstance(getApplicationContext()).getMinimumCharge()))*5){
                        showToast(getString(R.string.lowestCircle)+" "+MyPreference.getInstance(getApplicationContext()).getDefaultCurrency()+(Double.parseDouble(MyPreference.getInstance(getApplicationContext()).getMinimumCharge()))*5);
                        return;
                    }
                    Intent intent=new Intent(CreateCircleSetPriceAct.this,CreateCircleAct.class);
                    intent.putExtra("payType","true");
                    // The price is passed as the trimmed text the user typed, not the parsed
                    // number, so "12.50" stays "12.50".
                    intent.putExtra("price",price);
                    startActivity(intent);
                    finish();
                }else{
                    showToast(getString(R.string.pleaseEnterPrice));
                }
            }
        });

    }
}
