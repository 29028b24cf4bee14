/*
 * Shows one circle from the values passed in the intent: cover, description, creator, price and
 * follower count. The join button acts by state. A member (a follower or the creator) enters the
 * circle feed. A logged-out user is sent to login. A free circle is followed through the API, and
 * a paid one goes to BuyTicketPayAct in circle mode. Share passes the title, description and id to
 * ChumiUtils.shareURL.
 */
package com.brilevia.caoqing.ui.create;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.ChumiUtils;
import com.brilevia.caoqing.helpers.ImageUtils;
import com.brilevia.caoqing.models.CommitResponse;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.chumi.NearbyAct;
import com.brilevia.caoqing.ui.login;
import com.brilevia.caoqing.ui.nearby.BuyTicketPayAct;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;

/**
 * A circle's page. Members enter its feed; others join it, following a free circle or paying for
 * a paid one.
 */
public class CreateCircleDetailAct extends BaseActivity {
    /**
     * All three come from the intent; "_id" is the circle id sent to follow and passed as the plan
     * name.
     */
    String id, title, price;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_circle_detail);
        id = getIntent().getStringExtra("_id");
        title = getIntent().getStringExtra("title");
        price = getIntent().getStringExtra("price");
        initAppBar(title, R.id.top_toolbar);
        // The "followers" extra must be present, and a stored uid must exist, because both are
        // used below without a null check.
        ArrayList<String> followers = getIntent().getStringArrayListExtra("followers");
        final String uid = MyPreference.getInstance(getApplicationContext()).getUid();
        // Only a missing price or exactly "0" counts as free; "0.00" is shown and handled as a
        // paid circle.
        final boolean free = price == null || "0".equals(price);
        ImageUtils.displaySimpleImage(getIntent().getStringExtra("cover"), (ImageView) findViewById(R.id.iv_cover));
        ((TextView) findViewById(R.id.tv_content)).setText(getIntent().getStringExtra("content"));
        ((TextView) findViewById(R.id.tv_creator)).setText(getIntent().getStringExtra("creator"));
        ((TextView) findViewById(R.id.tv_price)).setText(free ? getString(R.string.chumi_event_free)
                : MyPreference.getInstance(getApplicationContext()).getDefaultCurrency() + " " + price);
        ((TextView) findViewById(R.id.tv_followers)).setText(followers.size() + " " + getString(R.string.circle_followers));
        // The creator counts as a member even when not in the followers list.
        final boolean member = followers.contains(uid) || uid.equals(getIntent().getStringExtra("creator_id"));
        TextView tvJoin = (TextView) findViewById(R.id.tv_join);
        tvJoin.setText(member ? R.string.circle_enter : R.string.circle_join);
        tvJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Membership is checked before login, so a member goes straight to the feed.
                if (member) {
                    enter();
                } else if (!MyPreference.getInstance(getApplicationContext()).isLogin()) {
                    startActivity(new Intent(getApplicationContext(), login.class));
                } else if (free) {
                    follow();
                } else {
                    // BuyTicketPayAct's circle mode: the plan is the circle, its tag the circle's name.
                    Intent intent = new Intent(getApplicationContext(), BuyTicketPayAct.class);
                    intent.putExtra("type", "circle");
                    intent.putExtra("title", title);
                    intent.putExtra("price", price);
                    // The circle id travels as the plan name so the payment screen can tell which
                    // circle is being paid for.
                    intent.putExtra("planName", id);
                    intent.putExtra("planTag", title);
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChumiUtils.shareURL(CreateCircleDetailAct.this, title, getIntent().getStringExtra("content"), id, false, false);
            }
        });
    }

    /**
     * The feed is opened by circle title, not by id, through the "type" extra.
     */
    private void enter() {
        Intent intent = new Intent(getApplicationContext(), NearbyAct.class);
        intent.putExtra("type", title);
        startActivity(intent);
    }

    private void follow() {
        showLoadingDialog();
        API.get(this).getRetrofitService().follow(id).enqueue(new Callback<List<CommitResponse>>() {
            @Override
            public void onResponse(Response<List<CommitResponse>> response) {
                hideLoadingDialog();
                if (response.isSuccess()) {
                    // After a successful follow the feed opens and this page closes, so going back
                    // skips the page with the old join state.
                    enter();
                    finish();
                } else {
                    // response.raw().code() gives the HTTP status, e.g. "ErrorCode:403".
                    showToast("ErrorCode:" + response.raw().code());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideLoadingDialog();
                showToast(t.toString());
            }
        });
    }
}
