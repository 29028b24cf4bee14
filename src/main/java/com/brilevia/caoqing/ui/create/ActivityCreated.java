/*
 * Shows a screen with a skip button and a share button. Skip closes it at once, while share reads
 * extras from the launching intent, hands them to ChumiUtils.shareURL and sets a flag so onResume
 * closes the screen when it comes back to the front.
 */
package com.brilevia.caoqing.ui.create;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.helpers.ChumiUtils;

public class ActivityCreated extends Activity {
    ImageView ivSkip;
    Button share;
    /**
     * Stays false until share is tapped and is never reset afterwards.
     */
    boolean isFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_created);

        ivSkip = (ImageView) findViewById(R.id.iv_skip);
        share = (Button) findViewById(R.id.share);

        ivSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getIntent().getStringExtra("title");
                String content = getIntent().getStringExtra("content");
                String acId = getIntent().getStringExtra("acid");
                boolean isActivity = true;
                boolean isVideo = false;
                String link = getIntent().getStringExtra("link");
                // A null or empty link extra leaves isVideo false; any non-empty link marks the
                // share as a video.
                if (link != null && !link.isEmpty()) {
                    isVideo = true;
                }
                // The link value itself is not passed, only whether it exists; isActivity is
                // always true here.
                ChumiUtils.shareURL( ActivityCreated.this, title, content, acId, isActivity, isVideo);
                isFinished = true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Close this screen once the user comes back from sharing
        if (isFinished) {
            finish();
        }

    }
}
