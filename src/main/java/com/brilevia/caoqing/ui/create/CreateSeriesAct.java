/*
 * Collects a start time, an end time and a posting rule, then passes them to CreateEvent as
 * extras. Each time label is filled by a DateTimePickDialogUtil dialog, which writes the chosen
 * time straight into the label. The labels' text is therefore the only time state the next button
 * reads. Moving on is refused until both labels hold text.
 */
package com.brilevia.caoqing.ui.create;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.view.DateTimePickDialogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * First step of a series: its start and end time and who may post in it. The series itself is
 * then written and uploaded as an event by CreateEvent.
 */
public class CreateSeriesAct extends BaseActivity {
    TextView tvStart, tvEnd;
    Switch swHostOnly;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_series);
        initAppBar(getString(R.string.create_series), R.id.top_toolbar);
        tvStart = (TextView) findViewById(R.id.tv_start);
        tvEnd = (TextView) findViewById(R.id.tv_end);
        swHostOnly = (Switch) findViewById(R.id.sw_hostonly);
        tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(tvStart);
            }
        });
        tvEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(tvEnd);
            }
        });
        findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String start = tvStart.getText().toString();
                String end = tvEnd.getText().toString();
                // Both labels start empty, so this blocks until each time has been picked at least
                // once.
                if (start.isEmpty() || end.isEmpty()) {
                    showToast(getString(R.string.series_pick_time));
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), CreateEvent.class);
                intent.putExtra("type", "3");
                intent.putExtra("isactivity", true);
                // A checked switch sends "hostonly" and an unchecked one sends "all".
                intent.putExtra("serialAllowPost", swHostOnly.isChecked() ? "hostonly" : "all");
                intent.putExtra("startTime", start);
                intent.putExtra("endTime", end);
                startActivity(intent);
                // Finishing here means Back from CreateEvent does not return to this step.
                finish();
            }
        });
    }

    /**
     * The current time is formatted with the same pattern DateTimePickDialogUtil parses, so its
     * parse succeeds. The dialog then opens at now, with now as its title, and the confirmed time
     * replaces tv's text.
     */
    private void pickTime(TextView tv) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        new DateTimePickDialogUtil(this, df.format(new Date())).dateTimePicKDialog(tv);
    }
}
