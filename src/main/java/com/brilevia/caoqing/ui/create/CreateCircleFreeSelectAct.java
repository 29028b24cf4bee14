/*
 * Screen with two choices; each opens the next creation step and then closes, so Back skips this
 * chooser. A free circle goes straight to CreateCircleAct with its pay type and price already
 * filled in. A paid one goes to the price screen with no extras.
 */
package com.brilevia.caoqing.ui.create;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.ui.base.BaseActivity;

/**
 * Chooses between a free circle and a paid one. A paid circle gets its price first.
 */
public class CreateCircleFreeSelectAct extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_circle_free_select);
        initAppBar(getString(R.string.create_circle), R.id.top_toolbar);
        findViewById(R.id.tv_free).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateCircleFreeSelectAct.this, CreateCircleAct.class);
                // Both values are passed as strings, "false" and "0", not as a boolean and a
                // number.
                intent.putExtra("payType", "false");
                intent.putExtra("price", "0");
                startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.tv_paid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CreateCircleFreeSelectAct.this, CreateCircleSetPriceAct.class));
                finish();
            }
        });
    }
}
