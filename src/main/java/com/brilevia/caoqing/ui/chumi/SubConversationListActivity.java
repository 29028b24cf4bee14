/*
 * Hosts the messaging library's sub-conversation list fragment with a custom adapter and titles
 * the screen from the "type" query parameter of the launch intent's data URI. The values "group",
 * "private", "discussion" and "system" each select their own title and any other value the default
 * one; with no data URI or no parameter the title is left untouched. The screen finishes itself
 * whenever it stops.
 */
package com.brilevia.caoqing.ui.chumi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.SubConversationListAdapterEx;

import io.rong.imkit.RongContext;
import io.rong.imkit.fragment.SubConversationListFragment;

public class SubConversationListActivity extends FragmentActivity {

    TextView tvTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rong);

        tvTitle = ((TextView) findViewById(R.id.tv_title));

        SubConversationListFragment subConversationListFragment = new SubConversationListFragment();
        SubConversationListAdapterEx adapterEx = new SubConversationListAdapterEx(RongContext.getInstance());
        subConversationListFragment.setAdapter(adapterEx);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.rong_content, subConversationListFragment);
        transaction.commit();


        Intent intent = getIntent();
        // The fragment is already added before this check, so a launch without a URI still shows
        // the list, just without a title.
        if (intent.getData() == null) {
            return;
        }
        String type = intent.getData().getQueryParameter("type");

        if (type == null) {
            return;
        }
        if (type.equals("group")) {
            tvTitle.setText(R.string.de_actionbar_sub_group);
        } else if (type.equals("private")) {
            tvTitle.setText(R.string.de_actionbar_sub_private);
        } else if (type.equals("discussion")) {
            tvTitle.setText(R.string.de_actionbar_sub_discussion);
        } else if (type.equals("system")) {
            tvTitle.setText(R.string.de_actionbar_sub_system);
        } else {
            tvTitle.setText(R.string.de_actionbar_sub_defult);
        }
    }

    /**
     * Finishing on stop means that once the screen is hidden it is gone, and returning to it
     * starts a fresh instance.
     */
    @Override
    protected void onStop() {
        finish();
        super.onStop();
    }

    /**
     * Closes the screen; the View parameter matches the signature of a click handler.
     */
    public void back(View view) {
        finish();
    }
}
