/*
 * Shows the user's promotion invitations in a list. The launching intent passes a count plus seven
 * parallel string lists. When the count is positive and four of the lists match it in size, the
 * lists are zipped into PromoListItem objects and given to the adapter. In every other case the
 * adapter gets an empty list.
 */
package com.brilevia.caoqing.ui.events;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.PromotionAdapter;
import com.brilevia.caoqing.models.PromoListItem;
import com.brilevia.caoqing.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class DisplayPromotionList extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_promotion_list);
        initAppBar(getString(R.string.promotion_list), R.id.top_toolbar);

        ListView promoList = findViewById(R.id.lv_promotion);
        // A missing count defaults to 0. The data lists are then never read, and the empty-state
        // text stays visible.
        int promoListSize = getIntent().getIntExtra("promoListSize", 0);

        List<PromoListItem> list = new ArrayList<>();
        if (promoListSize > 0) {
            List<String> promoInviteAcids = new ArrayList<>();
            List<String> promoInviteContents = new ArrayList<>();
            List<String> promoInvitePics = new ArrayList<>();
            List<String> promoInviteDates = new ArrayList<>();
            List<String> promoInviteTitles = new ArrayList<>();
            List<String> promoInviteCommissions = new ArrayList<>();
            List<String> promoInvitePartners = new ArrayList<>();

            // Each assignment replaces the empty list created above with the one from the intent.
            promoInviteAcids = getIntent().getStringArrayListExtra("promoInviteAcids");
            promoInviteContents = getIntent().getStringArrayListExtra("promoInviteContents");
            promoInvitePics = getIntent().getStringArrayListExtra("promoInvitePics");
            promoInviteDates = getIntent().getStringArrayListExtra("promoInviteDates");
            promoInviteTitles = getIntent().getStringArrayListExtra("promoInviteTitles");
            promoInviteCommissions = getIntent().getStringArrayListExtra("promoInviteCommissions");
            promoInvitePartners = getIntent().getStringArrayListExtra("promoInvitePartners");

            // Only these four lists are compared with the count. If any of them differs, no items
            // are built and the adapter gets an empty list.
            if ((promoListSize == promoInvitePics.size())
                    && (promoListSize == promoInviteDates.size())
                    && (promoListSize == promoInviteTitles.size())
                    && (promoListSize == promoInviteCommissions.size())) {
                PromoListItem item;
                for (int i = 0; i < promoListSize; ++i) {
                    // Item i takes entry i from each of the seven lists. The argument order (id,
                    // picture, date, title, content, commission, partner) must match the
                    // PromoListItem constructor.
                    item = new PromoListItem(promoInviteAcids.get(i),
                            promoInvitePics.get(i),
                            promoInviteDates.get(i),
                            promoInviteTitles.get(i),
                            promoInviteContents.get(i),
                            promoInviteCommissions.get(i),
                            promoInvitePartners.get(i));
                    list.add(item);
                }
            }
        }
        // The empty-state text is hidden whenever the count is non-zero, even if the size check
        // above left the list empty.
        if (promoListSize != 0 ) findViewById(R.id.tv_no_promo).setVisibility(View.GONE);
        promoList.setAdapter(new PromotionAdapter(this, list));
    }
}
