/*
 * Confirmation screen after joining an event: it shows the cover image and a "<title> - <ticket>"
 * label from the intent extras, and its button opens the event's group chat through RongIM, then
 * closes.
 */
package com.brilevia.caoqing.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.helpers.ImageUtils;
import com.brilevia.caoqing.helpers.StatusBarUtils;

import io.rong.imkit.RongIM;

public class JoinEventSuccess extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_event_success);
        StatusBarUtils.setWindowStatusBarColor(this, Color.BLACK);
        init();
    }

    private void init() {
        ImageUtils.displaySimpleImage(getIntent().getStringExtra("cover"), (ImageView) findViewById(R.id.iv_cover));
        ((TextView) findViewById(R.id.tv_ticket)).setText(getIntent().getStringExtra("title") + " - " + getString(R.string.ticket));
        findViewById(R.id.tv_join_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat is keyed by the "id" extra, and its title is the "title" extra prefixed
                // with a fixed string.
                RongIM.getInstance().startGroupChat(JoinEventSuccess.this, getIntent().getStringExtra("id"), "@#$%" + getIntent().getStringExtra("title"));
                // Finishing here takes this screen off the back stack, so leaving the chat does
                // not return to it.
                JoinEventSuccess.this.finish();
            }
        });
    }
}
