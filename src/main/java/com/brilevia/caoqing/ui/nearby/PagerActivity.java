/*
 * Full-screen image pager for an event. It turns the event's image names, or its cover when it has
 * none, into ImageSource entries and stores them in Global. A ViewPager then shows them in
 * zoomable PinchImageViews. Each page first loads a small thumbnail, and the full image is
 * requested only when that page becomes current. Global must be filled before the adapter is set,
 * because getCount and the page lookups read from it.
 */
package com.brilevia.caoqing.ui.nearby;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import co.chumi.cq.www.R;

import com.boycy815.pinchimageview.PinchImageView;
import com.brilevia.caoqing.helpers.Global;
import com.brilevia.caoqing.images.FengNiaoImageSource;
import com.brilevia.caoqing.images.ImageSource;
import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.LinkedList;

public class PagerActivity extends BaseActivity {
    /**
     * Prefix joined to each image or cover name to form its URL.
     */
    private static final String IMAGE_BASE_URL = "http://images.example/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pager);

        Activity bean = (Activity) getIntent().getSerializableExtra("bean");
        ImageSource[] testimages;
        // An event without images still gets one page, built from its cover.
        if(bean.getImage().length == 0) {
            testimages = new ImageSource[1];
            testimages[0] = new FengNiaoImageSource(IMAGE_BASE_URL+bean.getCover(), 800, 1200,
                                    IMAGE_BASE_URL+bean.getCover(), 53, 80);
        } else {
            testimages = new ImageSource[bean.getImage().length];
            for(int i=0; i<testimages.length; i++) {
                testimages[i] = new FengNiaoImageSource(IMAGE_BASE_URL+bean.getImage()[i], 800, 1200,
                        IMAGE_BASE_URL+bean.getImage()[i], 53, 80);
            }
        }

        Global.setsTestImages(testimages);

        // Views removed by destroyItem wait here until instantiateItem reuses them, so paging back
        // and forth does not keep creating new views.
        final LinkedList<PinchImageView> viewCache = new LinkedList<PinchImageView>();
        // Thumbnails clear the view before loading and stay in the memory cache. Originals use
        // default options.
        final DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .build();
        final DisplayImageOptions originOptions = new DisplayImageOptions.Builder()
                .build();
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return Global.getTestImagesCount();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PinchImageView imageView;
                // A cached view is reset and reused, and a new one is made only when the cache is
                // empty.
                if (viewCache.size() > 0) {
                    imageView = viewCache.remove();
                    imageView.reset();
                } else {
                    imageView = new PinchImageView(PagerActivity.this);
                }

                ImageSource imageSource = Global.getTestImage(position);
                // Only the 100-by-100 thumbnail loads here. The full image waits for
                // setPrimaryItem.
                Global.getImageLoader(getApplicationContext()).displayImage(imageSource.getThumb(100, 100).url, imageView, thumbOptions);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                PinchImageView imageView = (PinchImageView) object;
                container.removeView(imageView);
                viewCache.add(imageView);
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                PinchImageView imageView = (PinchImageView) object;

                ImageSource imageSource = Global.getTestImage(position);
                Global.getImageLoader(getApplicationContext()).displayImage(imageSource.getOrigin().url, imageView, originOptions);
            }
        });
    }

}
