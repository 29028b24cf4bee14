/*
 * Shows welcome slides in a ViewPager with a row of dots under them that highlights the current
 * page. Selecting a page rebuilds the dots for that position. Tapping either mode button stores
 * host mode (true only for organizer), opens MainActivity and closes this screen.
 */
package com.brilevia.caoqing.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.ui.base.MainActivity;

/**
 * Welcome slides; the user picks attendee or organizer mode.
 */
public class WelcomeActivity extends Activity implements View.OnClickListener {

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private MyViewPagerAdapter myViewPagerAdapter;
    /**
     * Rebuilt from scratch on every page change, one dot per layout.
     */
    private TextView[] dots;
    /**
     * Slide layouts in display order; both the dot count and the adapter's page count come from
     * this array.
     */
    private int[] layouts;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);

        // layouts of all welcome sliders
        layouts = new int[]{
                R.layout.welcome_slide1,
                R.layout.welcome_slide2,
                R.layout.welcome_slide3,
                R.layout.welcome_slide4};

        // adding bottom dots
        addBottomDots(0);

        myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);


        findViewById(R.id.btn_attendee).setOnClickListener(this);
        findViewById(R.id.btn_organizer).setOnClickListener(this);
    }

    /**
     * Removes and recreates all dots in the default color, then colors the dot at currentPage
     * gray; currentPage must be below layouts.length.
     */
    private void addBottomDots(int currentPage) {
        dots = new TextView[layouts.length];

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(getResources().getColor(R.color.bg_dark));
            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0)
            dots[currentPage].setTextColor(getResources().getColor(R.color.gray));
    }


    @Override
    public void onClick(View v) {
        // Host mode is chosen by comparing the tapped button's text with the as_organizer string,
        // so the attendee button (or any other text) sets it false.
        MyPreference.getInstance(this).setHostMode(((Button) v).getText().equals(getString(R.string.as_organizer)));
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    //	viewpager change listener
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Redrawing the dots here keeps the highlight in step with both swipes and
            // programmatic page changes.
            addBottomDots(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * View pager adapter
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater is fetched again for each page created.
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = layoutInflater.inflate(layouts[position], container, false);
            // The page view is added to the container here and removed in destroyItem, and the
            // view itself serves as the page key.
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Works because instantiateItem returns the view itself as the key object.
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Removes the same view that instantiateItem added for this position.
            container.removeView(view);
        }
    }
}
