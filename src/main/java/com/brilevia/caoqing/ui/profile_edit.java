/*
 * Makes the profile editing screen's option groups (gender, sleep time, smoking, relationship,
 * cleanliness, noise, hosting) act as single-choice segmented controls. onCreate inflates the
 * layout and caches each option Button in a field. Each group's click handler reads the clicked
 * view's id, gives that button the highlighted background and resets its siblings. The highlighted
 * background is the only record of a choice here; no field stores the selected value. onCreate
 * must have run before any handler, because the handlers use the cached fields directly.
 */
package com.brilevia.caoqing.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import co.chumi.cq.www.R;

import java.text.SimpleDateFormat;

public class profile_edit extends AppCompatActivity {
    private EditText date;
    private EditText editDescription;
    private Button save, edit_back;
    private Button male, female;
    private Button earlyBird, nightOwl;
    private Button yesSmoke, noSmoke;
    private Button friend, peopleLiveWith, shareInterest;
    private Button impeccable, dustFine, notCare;
    private Button reasonableNoise,quiet,band;
    private Button never, sometimes, often;
    private DatePickerDialog datePickerDialog;
    private SimpleDateFormat dateFormatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated first, because every findViewById below searches it; an id
        // missing from it would leave the field null and make the matching click handler throw.
        setContentView(R.layout.activity_profile_edit);

        //Male Female
        male = (Button) findViewById(R.id.gender_male);
        // Each lookup is cast to Button, so a different view type at that id would fail with a
        // cast error while the activity starts.
        female = (Button)findViewById(R.id.gender_female);

        //Edit EditText
        editDescription = (EditText)findViewById(R.id.edit_description);

        //Sleeping Schedule
        earlyBird = (Button)findViewById(R.id.early_bird);
        nightOwl = (Button)findViewById(R.id.night_owl);

        //Smoking Habbit
        yesSmoke = (Button)findViewById(R.id.yes_smoke);
        noSmoke = (Button)findViewById(R.id.no_smoke);

        //Relationship with roommate
        friend = (Button)findViewById(R.id.best_friend);
        shareInterest = (Button)findViewById(R.id.share_interests);
        peopleLiveWith = (Button)findViewById(R.id.people_live_with);

        //Cleaniness
        impeccable = (Button)findViewById(R.id.impeccable);
        dustFine = (Button)findViewById(R.id.dust_fine);
        notCare = (Button)findViewById(R.id.not_care);

        //Tolerability of Noise level
        reasonableNoise = (Button)findViewById(R.id.reasonable_amount);
        quiet = (Button)findViewById(R.id.quiet);
        band = (Button) findViewById(R.id.band);

        //Host frequency
        never = (Button)findViewById(R.id.rarely);
        sometimes = (Button)findViewById(R.id.sometimes);
        often = (Button)findViewById(R.id.often);
                }

    /**
     * Two-option group: the clicked id gets segment_button_left_on and the other button gets
     * segment_button_left, so after a click on either exactly one looks selected. An id matching
     * neither case falls through the switch and changes nothing. The public signature with a
     * single View argument is the form a layout's android:onClick attribute looks up.
     */
    public void sleepTimeClick(View view){
        switch (view.getId()){
            case R.id.early_bird:
                earlyBird.setBackgroundResource(R.drawable.segment_button_left_on);
                nightOwl.setBackgroundResource(R.drawable.segment_button_left);
                break;
            case R.id.night_owl:
                nightOwl.setBackgroundResource(R.drawable.segment_button_left_on);
                earlyBird.setBackgroundResource(R.drawable.segment_button_left);
                break;
        }
    }

    /**
     * Smoking works like sleepTimeClick: yes_smoke and no_smoke swap the highlighted drawable
     * between yesSmoke and noSmoke.
     */
    public void smokeClick(View view){
        switch(view.getId()){
            case R.id.yes_smoke:
                yesSmoke.setBackgroundResource(R.drawable.segment_button_left_on);
                noSmoke.setBackgroundResource(R.drawable.segment_button_left);
                break;
            case R.id.no_smoke:
                noSmoke.setBackgroundResource(R.drawable.segment_button_left_on);
                yesSmoke.setBackgroundResource(R.drawable.segment_button_left);
                break;
        }
    }

    /**
     * Each three-option case sets all three backgrounds, not just the new and old ones, so the
     * result does not depend on what was highlighted before. For example, clicking share_interests
     * while best_friend is lit leaves friend and peopleLiveWith plain and shareInterest on.
     */
    public void relationshipClick(View view){
        switch(view.getId()){
            case R.id.best_friend:
                friend.setBackgroundResource(R.drawable.segment_button_left_on);
                peopleLiveWith.setBackgroundResource(R.drawable.segment_button_left);
                shareInterest.setBackgroundResource(R.drawable.segment_button_left);
                break;
            case R.id.people_live_with:
                friend.setBackgroundResource(R.drawable.segment_button_left);
                peopleLiveWith.setBackgroundResource(R.drawable.segment_button_left_on);
                shareInterest.setBackgroundResource(R.drawable.segment_button_left);
                break;
            case R.id.share_interests:
                friend.setBackgroundResource(R.drawable.segment_button_left);
                peopleLiveWith.setBackgroundResource(R.drawable.segment_button_left);
                shareInterest.setBackgroundResource(R.drawable.segment_button_left_on);
                break;
        }
    }

    /**
     * Cleanliness follows the same three-way pattern; the handler never reads the current
     * backgrounds, it only overwrites them.
     */
    public void cleanClick(View view){
        switch(view.getId()){
            case R.id.impeccable:
                impeccable.setBackgroundResource(R.drawable.segment_button_left_on);
                dustFine.setBackgroundResource(R.drawable.segment_button_left);
                notCare.setBackgroundResource(R.drawable.segment_button_left);
                break;
            case R.id.dust_fine:
                impeccable.setBackgroundResource(R.drawable.segment_button_left);
                dustFine.setBackgroundResource(R.drawable.segment_button_left_on);
                notCare.setBackgroundResource(R.drawable.segment_button_left);
                break;
            case R.id.not_care:
                impeccable.setBackgroundResource(R.drawable.segment_button_left);
                dustFine.setBackgroundResource(R.drawable.segment_button_left);
                notCare.setBackgroundResource(R.drawable.segment_button_left_on);
                break;
        }
    }

    /**
     * Noise tolerance uses the same scheme, with id reasonable_amount mapped to the
     * reasonableNoise field.
     */
    public void noiseClick(View view){
        switch(view.getId()){
            case R.id.reasonable_amount:
                reasonableNoise.setBackgroundResource(R.drawable.segment_button_left_on);
                quiet.setBackgroundResource(R.drawable.segment_button_left);
                band.setBackgroundResource(R.drawable.segment_button_left);
                break;
            case R.id.quiet:
                reasonableNoise.setBackgroundResource(R.drawable.segment_button_left);
                quiet.setBackgroundResource(R.drawable.segment_button_left_on);
                band.setBackgroundResource(R.drawable.segment_button_left);
                break;
            case R.id.band:
                reasonableNoise.setBackgroundResource(R.drawable.segment_button_left);
                quiet.setBackgroundResource(R.drawable.segment_button_left);
                band.setBackgroundResource(R.drawable.segment_button_left_on);
                break;
        }
    }

    /**
     * The field named never is bound to R.id.rarely in onCreate, so the rarely case highlights it.
     * For example, clicking sometimes sets never and often to plain and sometimes to on.
     */
    public void hostClick(View view){
        switch(view.getId()){
            case R.id.rarely:
                never.setBackgroundResource(R.drawable.segment_button_left_on);
                sometimes.setBackgroundResource(R.drawable.segment_button_left);
                often.setBackgroundResource(R.drawable.segment_button_left);
                break;
            case R.id.sometimes:
                never.setBackgroundResource(R.drawable.segment_button_left);
                sometimes.setBackgroundResource(R.drawable.segment_button_left_on);
                often.setBackgroundResource(R.drawable.segment_button_left);
                break;
            case R.id.often:
                never.setBackgroundResource(R.drawable.segment_button_left);
                sometimes.setBackgroundResource(R.drawable.segment_button_left);
                often.setBackgroundResource(R.drawable.segment_button_left_on);
                break;
        }
    }

    /**
     * Female is checked first, but case order has no effect because each id matches exactly one
     * case.
     */
    public void genderClick(View view){
        switch(view.getId()){
            case R.id.gender_female:
                female.setBackgroundResource(R.drawable.segment_button_left_on);
                male.setBackgroundResource(R.drawable.segment_button_left);
                break;
            case R.id.gender_male:
                male.setBackgroundResource(R.drawable.segment_button_left_on);
                female.setBackgroundResource(R.drawable.segment_button_left);
                break;
        }
    }
}
